package com.dalvaza.gwt.bconsole.client.model.relevance;

import java.util.ArrayList;
import java.util.List;

/**
 * Hits, in rank order, pushed to the top for the queries of the set.
 */
public class BoostedHitSet {

	private final List<Query> queries = new ArrayList<Query>();
	private final List<String> hits = new ArrayList<String>();

	public List<Query> getQueries() {
		return queries;
	}

	public List<String> getHits() {
		return hits;
	}
}

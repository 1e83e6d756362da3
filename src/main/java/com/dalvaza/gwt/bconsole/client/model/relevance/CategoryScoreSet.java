package com.dalvaza.gwt.bconsole.client.model.relevance;

import java.util.ArrayList;
import java.util.List;

/**
 * Category scores applied to the queries of the set.
 */
public class CategoryScoreSet {

	private final List<CategoryScore> categoryScores = new ArrayList<CategoryScore>();
	private final List<Query> queries = new ArrayList<Query>();

	public List<CategoryScore> getCategoryScores() {
		return categoryScores;
	}

	public List<Query> getQueries() {
		return queries;
	}
}

/*
 * Holds an application's boosted hit sets in a list fixed at construction, which callers edit
 * through its getter. It also holds a last-modified value that stays 0 until it is set.
 */
package com.dalvaza.gwt.bconsole.client.model.relevance;

import com.dalvaza.cv360.config.ConfigurationFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The boosted hit sets of an application.
 */
@ConfigurationFile(filename = "BoostedHits.xml")
public class BoostedHits {

	private final List<BoostedHitSet> boostedHitSets = new ArrayList<BoostedHitSet>();
	private long lastModifiedDate;

	public List<BoostedHitSet> getBoostedHitSets() {
		return boostedHitSets;
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}

/*
 * Holds an application's per-query category score sets and one built-in set. Both are final and
 * are edited through their getters. A last-modified value stays 0 until it is set.
 */
package com.dalvaza.gwt.bconsole.client.model.relevance;

import com.dalvaza.cv360.config.ConfigurationFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The category scores of an application: per query sets, and built-in scores applied to every query.
 */
@ConfigurationFile(filename = "RelevanceTuning.xml")
public class RelevanceTuning {

	private final List<CategoryScoreSet> categoryScoreSets = new ArrayList<CategoryScoreSet>();
	/**
	 * Created empty with the instance, so getBuiltInCategoryScoreSet never returns null.
	 */
	private final CategoryScoreSet builtInCategoryScoreSet = new CategoryScoreSet();
	private long lastModifiedDate;

	public List<CategoryScoreSet> getCategoryScoreSets() {
		return categoryScoreSets;
	}

	public CategoryScoreSet getBuiltInCategoryScoreSet() {
		return builtInCategoryScoreSet;
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}

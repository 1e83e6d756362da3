package com.dalvaza.gwt.bconsole.client.model.relevance;

import com.dalvaza.cv360.config.ConfigurationFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The synonym groups of an application: each group lists expressions that mean the same.
 */
@ConfigurationFile(filename = "Synonyms.xml")
public class Synonyms {

	private final List<List<String>> synonymSet = new ArrayList<List<String>>();
	private long lastModifiedDate;

	public List<List<String>> getSynonymSet() {
		return synonymSet;
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}

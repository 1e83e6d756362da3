package com.dalvaza.gwt.bconsole.client.model.generalconf;

import java.util.HashMap;
import java.util.Map;

/**
 * String properties of one Business Console component (synonyms, boosted hits, relevance tuning).
 */
public abstract class ComponentConfiguration {

	private final Map<String, String> properties = new HashMap<String, String>();

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
}

/*
 * Holds, for one application, an on/off flag and a settings object for each of three components:
 * synonyms, boosted hits and relevance tuning. The flags default to false and have setters. Each
 * settings object is created with the instance and has only a getter, so callers change its
 * properties in place and never replace it.
 */
package com.dalvaza.gwt.bconsole.client.model.generalconf;

import com.dalvaza.cv360.config.ConfigurationFile;

/**
 * Which parts of the Business Console an application uses, with the configuration of each.
 */
@ConfigurationFile(filename = "BusinessConsoleConfiguration.xml")
public class BusinessConsoleConfiguration {

	/**
	 * The settings object beside each flag exists whether or not the flag is set.
	 */
	private boolean synonymsConfigurationActive;
	private SynonymsConfiguration synonymsConfiguration = new SynonymsConfiguration();
	private boolean boostedHitsConfigurationActive;
	private BoostedHitsConfiguration boostedHitsConfiguration = new BoostedHitsConfiguration();
	private boolean relevanceTuningConfigurationActive;
	private RelevanceTuningConfiguration relevanceTuningConfiguration = new RelevanceTuningConfiguration();

	public boolean isSynonymsConfigurationActive() {
		return synonymsConfigurationActive;
	}

	public void setSynonymsConfigurationActive(boolean synonymsConfigurationActive) {
		this.synonymsConfigurationActive = synonymsConfigurationActive;
	}

	/**
	 * Returns the same instance on every call, so properties set on it stay part of this
	 * configuration.
	 */
	public SynonymsConfiguration getSynonymsConfiguration() {
		return synonymsConfiguration;
	}

	public boolean isBoostedHitsConfigurationActive() {
		return boostedHitsConfigurationActive;
	}

	public void setBoostedHitsConfigurationActive(boolean boostedHitsConfigurationActive) {
		this.boostedHitsConfigurationActive = boostedHitsConfigurationActive;
	}

	public BoostedHitsConfiguration getBoostedHitsConfiguration() {
		return boostedHitsConfiguration;
	}

	public boolean isRelevanceTuningConfigurationActive() {
		return relevanceTuningConfigurationActive;
	}

	public void setRelevanceTuningConfigurationActive(boolean relevanceTuningConfigurationActive) {
		this.relevanceTuningConfigurationActive = relevanceTuningConfigurationActive;
	}

	public RelevanceTuningConfiguration getRelevanceTuningConfiguration() {
		return relevanceTuningConfiguration;
	}
}

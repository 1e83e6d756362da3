/*
 * Settings for the relevance tuning component, held in the inherited string property map.
 */
package com.dalvaza.gwt.bconsole.client.model.generalconf;

public class RelevanceTuningConfiguration extends ComponentConfiguration {
}

/*
 * Settings for the boosted hits component, held in the inherited string property map.
 */
package com.dalvaza.gwt.bconsole.client.model.generalconf;

public class BoostedHitsConfiguration extends ComponentConfiguration {
}

/*
 * Settings for the synonyms component, held in the inherited string property map.
 */
package com.dalvaza.gwt.bconsole.client.model.generalconf;

public class SynonymsConfiguration extends ComponentConfiguration {
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

/** A value matched as it is. */
public class AlphanumValue extends Node {
    public final String value;
    public IndexOptions indexOptions;

    public AlphanumValue(String value, int flags) {
        this.value = value;
    }

    @Override
    public String toString() {
        return indexOptions == null ? value : value + indexOptions;
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

/** A node matched in the field or prefix it names. */
public class PrefixNode extends Node {
    public final String prefix;
    public final Node node;

    public PrefixNode(String prefix, Node node) {
        this.prefix = prefix;
        this.node = node;
    }

    @Override
    public String toString() {
        return prefix + ":" + node;
    }
}

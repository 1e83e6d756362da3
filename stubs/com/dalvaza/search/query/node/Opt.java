// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

/** An optional node: it adds to the score of a hit, but no hit needs it. */
public class Opt extends Node {
    public final Node node;

    public Opt(Node node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return "OPT(" + node + ")";
    }
}

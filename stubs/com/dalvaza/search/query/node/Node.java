// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import com.dalvaza.search.query.QueryProcessingException;

/** A node of a query tree. */
public abstract class Node {

    /** Lets the visitor rewrite this node; returns the node that takes its place. */
    public Node accept(NodeVisitor visitor) throws QueryProcessingException {
        return this;
    }
}

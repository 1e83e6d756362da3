// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import com.dalvaza.search.query.QueryProcessingException;

/** Rewrites the user query chunks of a tree. */
public abstract class NodeVisitor {

    /** Returns the node that replaces the chunk. */
    public abstract Node visit(UserQueryChunk node) throws QueryProcessingException;
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import com.dalvaza.search.query.QueryProcessingException;

/** The root of a query tree: holds its top node. */
public class RootNode extends Node {
    private Node content;

    public Node getContent() {
        return content;
    }

    public void setContent(Node content) {
        this.content = content;
    }

    @Override
    public Node accept(NodeVisitor visitor) throws QueryProcessingException {
        content = content.accept(visitor);
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(content);
    }
}

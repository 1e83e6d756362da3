// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import com.dalvaza.search.query.QueryProcessingException;

import java.util.ArrayList;
import java.util.List;

/** A node over children, written out as NAME(child, child). */
public abstract class NodeList extends Node {
    private final List<Node> content = new ArrayList<Node>();

    public void addChild(Node child) {
        content.add(child);
    }

    public List<Node> getContent() {
        return content;
    }

    public int getContentSize() {
        return content.size();
    }

    @Override
    public Node accept(NodeVisitor visitor) throws QueryProcessingException {
        for (int i = 0; i < content.size(); i++) {
            content.set(i, content.get(i).accept(visitor));
        }
        return this;
    }

    @Override
    public String toString() {
        String children = content.toString();
        return getClass().getSimpleName().toUpperCase() + "(" + children.substring(1, children.length() - 1) + ")";
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query;

import com.dalvaza.search.query.node.Node;
import com.dalvaza.search.query.node.RootNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the pipeline knows of a query while its processors run. */
public class QueryContext {
    public String currentQueryName;
    public Query query;
    /** The root of the tree of the current query. */
    public RootNode currentNode = new RootNode();
    /** Further named query trees. */
    public Map<String, Node> queryNodes = new LinkedHashMap<String, Node>();
}

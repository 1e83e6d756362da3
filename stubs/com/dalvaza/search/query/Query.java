// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query;

import com.dalvaza.search.v30.SortConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A query as sent to the platform. */
public class Query {

    /** Query name to query text. */
    public Map<String, String> uqlQueries = new LinkedHashMap<String, String>();
    public Parameters parameters = new Parameters();
    public Ranking ranking = new Ranking();
    public Map<String, QueryUQLConfig> uqlConfigs = new LinkedHashMap<String, QueryUQLConfig>();

    /** The query parameters, by name. */
    public static class Parameters extends HashMap<String, String> {
        public String getParameterValue(String name) {
            return get(name);
        }
    }

    public static class Ranking {
        /** Null until a sort is asked for. */
        public SortConfig sortConfig;
    }

    /** How a named query is used. */
    public static class QueryUQLConfig {
        public boolean useForHighlight = true;
    }
}

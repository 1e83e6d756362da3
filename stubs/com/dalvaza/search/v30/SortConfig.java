// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.v30;

import java.util.ArrayList;
import java.util.List;

/** The sort criteria of a query, the first one first. */
public class SortConfig {
    private final List<SortBy> sortBy = new ArrayList<SortBy>();

    public List<SortBy> getSortBy() {
        return sortBy;
    }
}

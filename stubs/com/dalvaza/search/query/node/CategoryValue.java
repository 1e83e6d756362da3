// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

/** A category path of a category field. */
public class CategoryValue extends Node {
    public final String field;
    public final String path;
    public IndexOptions indexOptions;

    public CategoryValue(String field, String path) {
        this.field = field;
        this.path = path;
    }

    @Override
    public String toString() {
        return field + ":" + path + (indexOptions == null ? "" : indexOptions);
    }
}

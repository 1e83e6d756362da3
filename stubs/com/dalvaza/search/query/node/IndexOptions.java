// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import java.util.ArrayList;
import java.util.List;

/** Raw index options of a value, each "name=" followed by its value. */
public class IndexOptions {
    private final List<String> rawOptions = new ArrayList<String>();

    public void addRawOptions(String name, String value) {
        rawOptions.add(name + value);
    }

    @Override
    public String toString() {
        return rawOptions.toString().replace(" ", "");
    }
}

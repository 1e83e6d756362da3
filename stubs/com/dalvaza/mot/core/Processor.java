// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.core;

import com.dalvaza.mot.v10.AnnotatedToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/** A runtime processor of a pipe; this one passes the tokens through unchanged. */
public class Processor {
    private final String name;

    public Processor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Loads the processor's resources. */
    public void init() throws IOException {
    }

    public void process(AnnotatedToken[] tokens) {
    }

    /** The rows of a resource file written as lines of tab-separated fields (the last field may hold tabs). */
    protected static List<String[]> readRows(String dir, String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : FileUtils.readLines(new File(dir, file), "UTF-8")) {
            rows.add(line.split("\t", fields));
        }
        return rows;
    }
}

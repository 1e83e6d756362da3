// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.core;

import com.dalvaza.mot.v10.AnnotatedToken;

import java.io.IOException;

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
}

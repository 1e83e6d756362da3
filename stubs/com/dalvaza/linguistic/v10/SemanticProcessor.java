// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.linguistic.v10;

import com.dalvaza.mot.core.Processor;

/** The configuration of a processor of a pipe. */
public abstract class SemanticProcessor {
    protected String name;
    protected String resourceDir;

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    /** The runtime processor; by default one that passes the tokens through (its resources are the platform's own). */
    public Processor createProcessor() {
        return new Processor(name);
    }
}

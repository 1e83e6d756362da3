// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.components;

import com.dalvaza.mot.core.MOTPipe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/** Collects identity rules, their expressions normalized with the pipe, and writes them for an IdentityMatcher. */
public class IdentityMatcherBuilder {
    static final String RULES_FILE = "identities.tsv";

    private final MOTPipe pipe;
    private final List<String> rules = new ArrayList<String>();

    public IdentityMatcherBuilder(MOTPipe pipe) {
        this.pipe = pipe;
    }

    /** A rule with altForms also matches a longer text holding all its tokens. */
    public void addRule(String expr, IdentityMatcherAtom[] atoms, int tag, int bitmap, String value, boolean altForms, int weight) {
        rules.add(altForms + "\t" + String.join(" ", MOTPipe.normalizedForms(pipe.process(expr, 0))) + "\t" + value);
    }

    public void compile(String dir) throws IOException {
        FileUtils.writeLines(new File(dir, RULES_FILE), "UTF-8", rules);
    }
}

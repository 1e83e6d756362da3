// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.components;

import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.core.Processor;
import com.dalvaza.mot.v10.AnnotatedToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the rules of its resource folder that match the last text processed. */
public class IdentityMatcher extends Processor {
    private final String resourceDir;
    private final List<String[]> rules = new ArrayList<String[]>();
    private List<IdentityMatcherResult> results = new ArrayList<IdentityMatcherResult>();

    public IdentityMatcher(String name, String resourceDir) {
        super(name);
        this.resourceDir = resourceDir;
    }

    @Override
    public void init() throws IOException {
        rules.addAll(readRows(resourceDir, IdentityMatcherBuilder.RULES_FILE, 3));
    }

    @Override
    public void process(AnnotatedToken[] tokens) {
        List<String> forms = MOTPipe.normalizedForms(tokens);
        List<IdentityMatcherResult> matched = new ArrayList<IdentityMatcherResult>();
        for (String[] rule : rules) {
            List<String> ruleForms = Arrays.asList(rule[1].split(" "));
            boolean exact = ruleForms.equals(forms);
            if (exact || (Boolean.parseBoolean(rule[0]) && forms.size() > ruleForms.size() && forms.containsAll(ruleForms))) {
                matched.add(new IdentityMatcherResult(!exact, ruleForms.size(), rule[2]));
            }
        }
        // A new list, so that a list handed out earlier stays as it was.
        results = matched;
    }

    public List<IdentityMatcherResult> results() {
        return results;
    }
}

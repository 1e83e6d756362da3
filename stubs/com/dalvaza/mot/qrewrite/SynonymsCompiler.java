// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.qrewrite;

import com.dalvaza.gwt.bconsole.client.model.relevance.Synonyms;
import com.dalvaza.mot.core.MOTPipe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/** Writes the synonym groups, each expression with its form normalized by the pipe, for a SynonymsMatcher. */
public class SynonymsCompiler {
    static final String SYNONYMS_FILE = "synonyms.tsv";

    private final Synonyms synonyms;
    private final File dir;

    public SynonymsCompiler(Synonyms synonyms, File dir) {
        this.synonyms = synonyms;
        this.dir = dir;
    }

    public void compile(MOTPipe pipe) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (int group = 0; group < synonyms.getSynonymSet().size(); group++) {
            for (String expr : synonyms.getSynonymSet().get(group)) {
                lines.add(group + "\t" + String.join(" ", MOTPipe.normalizedForms(pipe.process(expr, 0))) + "\t" + expr);
            }
        }
        FileUtils.writeLines(new File(dir, SYNONYMS_FILE), "UTF-8", lines);
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.qrewrite;

import com.dalvaza.mot.core.Processor;
import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.mot.v10.Annotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a run of consecutive word tokens is an expression of a synonym group (the longest run wins),
 * puts on the run's first token one "synonym" annotation per other expression of the group.
 */
public class SynonymsMatcher extends Processor {
    private final String resourceDir;
    /** Group, normalized form and written form of each expression. */
    private final List<String[]> expressions = new ArrayList<String[]>();

    public SynonymsMatcher(String name, String resourceDir) {
        super(name);
        this.resourceDir = resourceDir;
    }

    @Override
    public void init() throws IOException {
        expressions.addAll(readRows(resourceDir, SynonymsCompiler.SYNONYMS_FILE, 3));
    }

    @Override
    public void process(AnnotatedToken[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            String[] longest = null;
            int length = 0;
            for (String[] expression : expressions) {
                String[] forms = expression[1].split(" ");
                if (forms.length > length && startsWith(tokens, i, forms)) {
                    longest = expression;
                    length = forms.length;
                }
            }
            if (longest != null) {
                for (String[] other : expressions) {
                    if (other != longest && other[0].equals(longest[0])) {
                        tokens[i].addAnnotation(new Annotation(other[2], "synonym", length));
                    }
                }
                i += length - 1;
            }
        }
    }

    private static boolean startsWith(AnnotatedToken[] tokens, int start, String[] forms) {
        if (start + forms.length > tokens.length) {
            return false;
        }
        for (int k = 0; k < forms.length; k++) {
            AnnotatedToken token = tokens[start + k];
            if (token.kind == AnnotatedToken.QUOTE || !token.annotations[0].displayForm.equals(forms[k])) {
                return false;
            }
        }
        return true;
    }
}

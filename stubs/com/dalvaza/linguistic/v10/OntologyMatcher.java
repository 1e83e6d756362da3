// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.linguistic.v10;

import com.dalvaza.mot.core.Processor;
import com.dalvaza.mot.qrewrite.SynonymsMatcher;

/** Matches the synonyms compiled in its resource folder. */
public class OntologyMatcher extends SemanticProcessor {

    /** Taken as given: the longest match always wins. */
    public OntologyMatcher withKeepLongestMatchInterTag(boolean keepLongestMatchInterTag) {
        return this;
    }

    @Override
    public Processor createProcessor() {
        return new SynonymsMatcher(name, resourceDir);
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.linguistic.v10;

import com.dalvaza.mot.core.Processor;

/** Matches the identity rules compiled in its resource folder; every matching rule is listed. */
public class IdentityMatcher extends SemanticProcessor {

    /** Taken as given: the callers rank the matches themselves. */
    public void setKeepLongestMatchOnly(boolean keepLongestMatchOnly) {
    }

    /** Taken as given: the stand-in knows no link words. */
    public void setLinkWordTag(String linkWordTag) {
    }

    @Override
    public Processor createProcessor() {
        return new com.dalvaza.mot.components.IdentityMatcher(name, resourceDir);
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.v10;

/** What a processor found at a token: a tag, a form and the number of tokens it spans. */
public class Annotation {
    public final String displayForm;
    public final String tag;
    public final int nbTokens;

    public Annotation(String displayForm, String tag, int nbTokens) {
        this.displayForm = displayForm;
        this.tag = tag;
        this.nbTokens = nbTokens;
    }
}

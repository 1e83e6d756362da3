// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.components;

/** A rule that matched a text: whether it matched only a part of the text, and how many tokens it covers. */
public class IdentityMatcherResult {
    public final boolean partial;
    /** The stand-in matches whole tokens only, so the distance is always 0. */
    public final float distance = 0f;
    public final int covering;
    public final int coveringIncludingOpt;
    public final int coveringIncludingOptNoLinkWord;
    private final String value;

    public IdentityMatcherResult(boolean partial, int covering, String value) {
        this.partial = partial;
        this.covering = covering;
        this.coveringIncludingOpt = covering;
        this.coveringIncludingOptNoLinkWord = covering;
        this.value = value;
    }

    public String displayForm() {
        return value;
    }
}

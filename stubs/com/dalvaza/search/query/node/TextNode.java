// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

/** A node of text to match. */
public abstract class TextNode extends Node {

    /** How the text is matched. */
    public static class TextProcessingOptions {
        public enum MatchingMode { DEFAULT, NORMALIZED_ONLY }

        public boolean isPhrase;
        public MatchingMode matchingMode = MatchingMode.DEFAULT;
        public boolean exact;
        /** Negative when unset. */
        public double weight = -1d;

        public void setExact() {
            exact = true;
        }

        @Override
        public String toString() {
            return "[" + matchingMode + (exact ? ",exact" : "") + (weight >= 0 ? ",weight=" + weight : "") + "]";
        }
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.node;

import com.dalvaza.search.query.QueryProcessingException;

/** Text the user typed, with its processing options. */
public class UserQueryChunk extends TextNode {
    public String value;
    private final TextProcessingOptions options;
    /** Language code, null when unknown. */
    public String lang;

    public UserQueryChunk(String value, TextProcessingOptions options) {
        this.value = value;
        this.options = options;
    }

    public TextProcessingOptions getOptions() {
        return options;
    }

    public String getLang() {
        return lang;
    }

    @Override
    public Node accept(NodeVisitor visitor) throws QueryProcessingException {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return options == null ? value : value + options;
    }
}

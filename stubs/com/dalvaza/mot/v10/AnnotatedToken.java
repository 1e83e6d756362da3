// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.v10;

import java.util.Arrays;

/** A token of a text with the annotations the pipe's processors put on it. */
public class AnnotatedToken {
    public static final int QUOTE = 16;
    public static final int NUMBER = 128;
    public static final int ALPHANUM = 256;
    public static final int WORD = 512;

    public final String token;
    public final int kind;
    public final int lang;
    public final int offset;
    public Annotation[] annotations = new Annotation[0];

    public AnnotatedToken(String token, int kind, int lang, int offset) {
        this.token = token;
        this.kind = kind;
        this.lang = lang;
        this.offset = offset;
    }

    public void addAnnotation(Annotation annotation) {
        annotations = Arrays.copyOf(annotations, annotations.length + 1);
        annotations[annotations.length - 1] = annotation;
    }

    public static String nameOfKind(int kind) {
        switch (kind) {
            case QUOTE: return "QUOTE";
            case NUMBER: return "NUMBER";
            case ALPHANUM: return "ALPHANUM";
            case WORD: return "WORD";
            default: return "UNKNOWN";
        }
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.lang;

import java.util.Arrays;
import java.util.List;

/** Language codes and their numbers; 0 is the unknown language. */
public class Language {
    private static final List<String> CODES = Arrays.asList("xx", "en", "fr", "de", "es", "it");

    public static int code(String code) {
        return Math.max(CODES.indexOf(code), 0);
    }

    public static String name(int code) {
        return code > 0 && code < CODES.size() ? CODES.get(code) : CODES.get(0);
    }
}

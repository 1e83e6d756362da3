// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.bee;

/** Process settings, read from the Java system properties. */
public class Queen {

    public static String getMandatoryStringKey(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("Missing mandatory setting '" + key + "'");
        }
        return value;
    }
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.cv360.config;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;

/** Reads a configuration bean written in the java.beans XML form. */
public class ConfigurationSerializer {

    public static <T> T deserializeConfiguration(byte[] content, Class<T> klass) {
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(content))) {
            return klass.cast(decoder.readObject());
        }
    }
}

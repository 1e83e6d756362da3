// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.cv360.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The file name a configuration class is stored under. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigurationFile {
    String filename();
}

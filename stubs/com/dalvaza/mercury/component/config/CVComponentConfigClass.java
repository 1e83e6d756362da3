// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mercury.component.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The configuration class a component is created with. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CVComponentConfigClass {
    Class<? extends CVComponentConfig> configClass();
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mercury.component.config;

/** The configuration object handed to a component. */
public interface CVComponentConfig {
}

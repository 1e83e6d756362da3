// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mercury.component.config;

/** The configuration of a component that takes none. */
public class CVComponentConfigNone implements CVComponentConfig {
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.components;

/** A part of an identity rule; the stand-in's rules have none. */
public class IdentityMatcherAtom {
}

// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.processors;

/** What the pipeline shares with its query processors. */
public class QueryProcessorContext {
}

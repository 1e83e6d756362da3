// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.query.processors;

import com.dalvaza.mercury.component.config.CVComponentConfig;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;

/** A query processor of the pipeline: initialized once, called for each query, released on shutdown. */
public abstract class CustomQueryProcessor {

    public CustomQueryProcessor(CVComponentConfig config) {
    }

    public void onInit(QueryProcessorContext ctx) throws Exception {
    }

    public void onDeinit(boolean allInstances) throws Exception {
    }

    public abstract void process(QueryContext context) throws QueryProcessingException;
}

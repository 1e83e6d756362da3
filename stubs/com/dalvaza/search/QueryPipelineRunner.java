// Stand-in for the search platform's query pipeline (the platform itself is not available here).
package com.dalvaza.search;

import com.dalvaza.gwt.bconsole.search.BusinessProcessor;
import com.dalvaza.mercury.component.config.CVComponentConfigNone;
import com.dalvaza.search.query.Query;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.node.Node;
import com.dalvaza.search.query.node.UserQueryChunk;
import com.dalvaza.search.query.processors.QueryProcessorContext;
import com.dalvaza.search.v30.SortBy;

import java.util.Map;

import org.apache.log4j.BasicConfigurator;

/**
 * Does the platform's part for one query: creates and initializes the processor, hands it the
 * default query, prints the rewritten query and releases the processor.
 * Arguments: the query text, then parameters as name=value (applicationId, stagingMode).
 */
public class QueryPipelineRunner {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        BusinessProcessor processor = new BusinessProcessor(new CVComponentConfigNone());
        processor.onInit(new QueryProcessorContext());
        try {
            QueryContext context = defaultQuery(args);
            processor.process(context);
            System.out.println("query: " + context.currentNode);
            for (Map.Entry<String, Node> queryNode : context.queryNodes.entrySet()) {
                System.out.println("query node " + queryNode.getKey() + ": " + queryNode.getValue());
            }
            if (context.query.ranking.sortConfig != null) {
                for (SortBy sortBy : context.query.ranking.sortConfig.getSortBy()) {
                    System.out.println("sort by: " + sortBy.getExpr() + " " + sortBy.getOrder());
                }
            }
        } finally {
            processor.onDeinit(true);
        }
    }

    /** The context of the default query, as the platform builds it: the text, then name=value parameters. */
    public static QueryContext defaultQuery(String... args) {
        QueryContext context = new QueryContext();
        context.currentQueryName = "_default_";
        context.query = new Query();
        context.query.uqlQueries.put("_default_", args[0]);
        for (int i = 1; i < args.length; i++) {
            String[] parameter = args[i].split("=", 2);
            context.query.parameters.put(parameter[0], parameter[1]);
        }
        context.currentNode.setContent(new UserQueryChunk(args[0], null));
        return context;
    }
}

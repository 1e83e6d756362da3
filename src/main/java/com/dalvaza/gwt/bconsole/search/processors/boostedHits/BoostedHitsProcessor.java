/*
 * Rewrites a query so that documents named by boosted hits are added as alternatives and ranked
 * first. On each call, process takes a pipe from the lazily built MOT pool and passes the default
 * query to BoostedHitsFinder with the identity matcher's name. It returns the pipe in a finally
 * block. When hits come back, it puts a descending boosted-hit sort at the head of the sort list
 * and ORs one prefixed clause per hit into the current node. createMOTPool builds the pipeline, in
 * order: lemmatizer, stop-word dictionary, then an identity matcher reading this processor's
 * resource file.
 */
package com.dalvaza.gwt.bconsole.search.processors.boostedHits;

import com.dalvaza.gwt.bconsole.client.model.generalconf.BoostedHitsConfiguration;
import com.dalvaza.gwt.bconsole.search.processors.MOTBasedQueryProcessor;
import com.dalvaza.linguistic.MOTPool;
import com.dalvaza.linguistic.ProcessingMode;
import com.dalvaza.linguistic.v10.IdentityMatcher;
import com.dalvaza.linguistic.v10.Lemmatizer;
import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.linguistic.v10.WordDictionary;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.node.AlphanumValue;
import com.dalvaza.search.query.node.IndexOptions;
import com.dalvaza.search.query.node.Or;
import com.dalvaza.search.query.node.PrefixNode;
import com.dalvaza.search.query.processors.QueryProcessorContext;
import com.dalvaza.search.v30.SortBy;
import com.dalvaza.search.v30.SortConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A query processor that computes boosted hit query provided in parameters and transforms the query to include these
 * boosted hits.
 */
public class BoostedHitsProcessor extends MOTBasedQueryProcessor {
    /**
     * Each added hit clause carries a bc_boostedHit option, and results are sorted on this
     * expression in descending order.
     */
    public static final String BOOSTED_HIT_SORT_BY_EXPR = "@bc_boostedHit?=0";

    /**
     * BoostedHitsFinder finds the matcher by comparing processor names with this value, so the
     * name set in createMOTPool and the name passed to find must stay the same.
     */
    private static final String PROC_IM_NAME = "bc.bHIdentityMatcher";
    private static final String PROC_SW_NAME = "bc.bHStopWord";
    private static final String PROC_LEMMA_NAME = "bc.bHLemmatizer";
    private final String documentQueryPrefix;

    /**
     * Constructor.
     * 
     * @param resourceFile the resource dir for this {@link BoostedHitsProcessor}
     * @param boostedHitsConfiguration the Boosted Hits configuration
     * @throws QueryProcessingException
     */
    public BoostedHitsProcessor(String resourceFile, BoostedHitsConfiguration boostedHitsConfiguration)
            throws QueryProcessingException {

        super(resourceFile);
        
        if (boostedHitsConfiguration == null) {
            throw new QueryProcessingException("Boosted Hits configuration can not be null");
        }

        documentQueryPrefix = boostedHitsConfiguration.getProperty("documentQueryPrefix");

        // Both a missing and an empty prefix are rejected here, so process can always build
        // PrefixNode clauses.
        if (documentQueryPrefix == null || documentQueryPrefix.length() == 0) {
            throw new QueryProcessingException("Missing 'documentQueryPrefix' property in Boosted Hits configuration");
        }
    }

    /**
     * Transform the specified query to match boosted hit query.
     * 
     * @param context the context of the query
     * @throws QueryProcessingException on an error while processing the query
     */
    @Override
    public void process(QueryProcessorContext procContext, QueryContext context) throws QueryProcessingException {
        MOTPipe motPipe;
        try {
            // Grab a pipe from the pool.
            motPipe = getMotPool(procContext).acquirePipe();
        } catch (Exception e) {
            // The first call may build the pool, so a pipeline configuration failure shows up here
            // as a QueryProcessingException.
            throw new QueryProcessingException(e.getMessage(), e);
        }
        List<String> foundBoostedHits;
        try {
            // Find the boosted hits matching the default query
            foundBoostedHits = BoostedHitsFinder.find(motPipe, PROC_IM_NAME,
                    context.query.uqlQueries.get("_default_"));
        } finally {
            try {
                // The pipe goes back to the pool even when find throws, so a failed query does not
                // use up the pool's pipes.
                getMotPool(procContext).releasePipe(motPipe);
            } catch (Exception e) {
                // An exception thrown from this finally block replaces any exception already
                // raised by find.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        // Modify the query to manage boosted hits
        if (foundBoostedHits != null && foundBoostedHits.size() > 0) {
            // This runs only when at least one hit was found, so queries without hits keep their
            // existing sort config unchanged.
            createSortByConfiguration(context);

            Or orNode = null;
            // An existing Or is reused, so the hit clauses become its siblings instead of nesting
            // a second Or.
            if (context.currentNode.getContent() instanceof Or) {
                orNode = (Or) context.currentNode.getContent();
            } else {
                orNode = new Or();
                orNode.addChild(context.currentNode.getContent());
            }

            for (int i = 0; i < foundBoostedHits.size(); i++) {
                // The more specific match, the more important score
                AlphanumValue hitQuery = new AlphanumValue(foundBoostedHits.get(i), 0);
                // hitQuery -> $documentQueryPrefix$
                if (hitQuery.indexOptions == null) {
                    hitQuery.indexOptions = new IndexOptions();
                }
                // Weights count down from the list size, so the first hit ranks highest: with
                // three hits, they get 3, 2 and 1.
                hitQuery.indexOptions.addRawOptions("bc_boostedHit=", String.valueOf(foundBoostedHits.size() - i));
                orNode.addChild(new PrefixNode(documentQueryPrefix, hitQuery));
            }
            // Replacing the content matters only in the new-Or case, because a reused Or was
            // already changed in place.
            context.currentNode.setContent(orNode);
        }
    }

    /**
     * The three processors are added in order: lemmatizer, stop-word dictionary, then identity
     * matcher.
     */
    @Override
    protected MOTPool createMOTPool(QueryProcessorContext procContext) throws Exception {
        // Create His own processing chain
        List<SemanticProcessor> processors = new ArrayList<SemanticProcessor>();

        Lemmatizer lemmatizer = new Lemmatizer();
        lemmatizer.setName(PROC_LEMMA_NAME);
        processors.add(lemmatizer);

        WordDictionary wordDictionnary = new WordDictionary();
        wordDictionnary.setName(PROC_SW_NAME);
        // Stop words come from a bundled resource, while identity data comes from the
        // constructor's resource file.
        wordDictionnary.setResourceDir("resource:///stopwords/dict");
        wordDictionnary.setPrefix(true);
        processors.add(wordDictionnary);

        IdentityMatcher identityMatcher = new IdentityMatcher();
        identityMatcher.setName(PROC_IM_NAME);
        identityMatcher.setResourceDir(getResourceFile());
        identityMatcher.setKeepLongestMatchOnly(true);
        identityMatcher.setLinkWordTag("worddictionary");
        // The identity matcher uses the dictionary's tag as its link-word tag, so stop words
        // flagged earlier in the chain can link identity terms.
        processors.add(identityMatcher);

        return new MOTPool(new ArrayList<String>(), new NormalizerConfig(), processors, ProcessingMode.QUERY,
                0, 5);
    }

    private void createSortByConfiguration(QueryContext context) {
        SortBy boostedHitSortBy = new SortBy();
        boostedHitSortBy.setExpr(BOOSTED_HIT_SORT_BY_EXPR);
        boostedHitSortBy.setOrder("desc");
        if (context.query.ranking.sortConfig == null) {
            context.query.ranking.sortConfig = new SortConfig();
        }
        // Inserting at index 0 makes the boosted-hit ordering take precedence over any sort
        // criteria already configured.
        context.query.ranking.sortConfig.getSortBy().add(0, boostedHitSortBy);
    }
}

/*
 * Turns category scores matched against the default query into an optional relevance-tuning query
 * node and extra sort rules. For each query, process borrows a pipe from the pool built by
 * createMOTPool and gets scores from CategoryScoresFinder through the identity matcher named
 * PROC_IM_NAME. It then appends any default scores and returns the pipe to the pool. Each nonzero
 * score becomes an optional categories clause marked as a negative boost, a positive boost or a
 * top hit, and all clauses go under one And node. createSortByConfiguration inserts a top-hit sort
 * and a scoring sort built from the three expressions read by the constructor.
 */
package com.dalvaza.gwt.bconsole.search.processors.relevanceTuning;

import com.dalvaza.gwt.bconsole.client.model.generalconf.RelevanceTuningConfiguration;
import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScore;
import com.dalvaza.gwt.bconsole.search.processors.MOTBasedQueryProcessor;
import com.dalvaza.gwt.bconsole.search.processors.boostedHits.BoostedHitsProcessor;
import com.dalvaza.linguistic.MOTPool;
import com.dalvaza.linguistic.ProcessingMode;
import com.dalvaza.linguistic.v10.IdentityMatcher;
import com.dalvaza.linguistic.v10.Lemmatizer;
import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.linguistic.v10.WordDictionary;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.search.query.Query;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.node.And;
import com.dalvaza.search.query.node.CategoryValue;
import com.dalvaza.search.query.node.IndexOptions;
import com.dalvaza.search.query.node.Opt;
import com.dalvaza.search.query.processors.QueryProcessorContext;
import com.dalvaza.search.v30.SortBy;
import com.dalvaza.search.v30.SortConfig;

import java.util.ArrayList;
import java.util.List;

public class RelevanceTuningProcessor extends MOTBasedQueryProcessor {

    public static final int                 BIT_NEG_BOOST                 = 29;
    public static final int                 BIT_POS_BOOST                 = 30;
    public static final int                 BIT_TOP_HIT                   = 31;

    private static final String             QUERY_NAME                    = "relevance_tuning";
    /**
     * Shared by every instance and query; the static block turns highlighting off for it once, at
     * class load.
     */
    private static final Query.QueryUQLConfig QUERY_UQL_CONFIG            = new Query.QueryUQLConfig();

    /**
     * The matcher name is set on the processor in createMOTPool and looked up in process, so the
     * two must stay equal or no scores are found.
     */
    private static final String             PROC_IM_NAME                  = "bc.rTIdentityMatcher";
    private static final String             PROC_SW_NAME                  = "bc.rTStopWord";
    private static final String             PROC_LEMMA_NAME               = "bc.rTLemmatizer";
    private final List<CategoryScore>       defaultCategoryScores;
    private String                          vField;
    private String                          positiveBoostExpr;
    private String                          negativeBoostExpr;

    static {
        QUERY_UQL_CONFIG.useForHighlight = false;
    }

    /**
     * All three properties must be present and non-empty, and each is normalized by cleanExpr
     * before it is spliced into the scoring sort expression. A null configuration also throws.
     */
    public RelevanceTuningProcessor(String resourceFile, List<CategoryScore> defaultCategoryScores, RelevanceTuningConfiguration rTConfiguration) throws QueryProcessingException {
        super(resourceFile);
        this.defaultCategoryScores = defaultCategoryScores;
        if (rTConfiguration != null) {
            vField = rTConfiguration.getProperty("vField");
            if (vField == null || vField.length() == 0)
                throw new QueryProcessingException("Missing 'vField' property in Boosted Facets configuration");
            vField = cleanExpr(vField);

            negativeBoostExpr = rTConfiguration.getProperty("negativeBoostExpr");
            if (negativeBoostExpr == null || negativeBoostExpr.length() == 0)
                throw new QueryProcessingException("Missing 'negativeBoostExpr' property in Boosted Facets configuration");
            negativeBoostExpr = cleanExpr(negativeBoostExpr);

            positiveBoostExpr = rTConfiguration.getProperty("positiveBoostExpr");
            if (positiveBoostExpr == null || positiveBoostExpr.length() == 0)
                throw new QueryProcessingException("Missing 'positiveBoostExpr' property in Boosted Facets configuration");
            positiveBoostExpr = cleanExpr(positiveBoostExpr);
        } else {
            throw new QueryProcessingException("Boosted Facets configuration not found");
        }
    }

    @Override
    public void process(QueryProcessorContext procContext, QueryContext context) throws QueryProcessingException {
        List<CategoryScore> foundCategoryScores = null;

        MOTPipe motPipe;
        try {
            motPipe = getMotPool(procContext).acquirePipe();
        } catch (Exception e) {
            throw new QueryProcessingException(e.getMessage(), e);
        }
        try {
            // The query text is the UQL query stored under _default_.
            foundCategoryScores = CategoryScoresFinder.find(motPipe, PROC_IM_NAME, context.query.uqlQueries.get("_default_"));

            // Add default category scores
            if (defaultCategoryScores != null) {
                // Default scores are appended after the matched ones on every call, so the same
                // path may appear twice.
                foundCategoryScores.addAll(defaultCategoryScores);
            }
        } finally {
            try {
                // The pipe is returned even when find throws; a release failure is rethrown
                // unchecked and, raised inside finally, replaces any exception thrown by find.
                getMotPool(procContext).releasePipe(motPipe);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        // Sort rules are added as soon as any score is present, even if every score is 0 and no
        // node gets registered.
        if (foundCategoryScores.size() > 0) {
            createSortByConfiguration(context);
            And andNode = new And();
            for (CategoryScore catScore : foundCategoryScores) {
                if (catScore.getScore() != 0) {
                    CategoryValue catBoost = new CategoryValue("categories", catScore.getPath());
                    if (catBoost.indexOptions == null) {
                        catBoost.indexOptions = new IndexOptions();
                    }
                    // Only -1, 1 and 2 are valid nonzero scores; each sets one raw index option
                    // whose name matches @bc_negBoost, @bc_posBoost or @bc_topHit in the sort
                    // expressions. Any other value aborts processing of the whole query.
                    switch (catScore.getScore()) {
                        case -1:
                            catBoost.indexOptions.addRawOptions("bc_negBoost=", "1");
                            break;
                        case 1:
                            catBoost.indexOptions.addRawOptions("bc_posBoost=", "1");
                            break;
                        case 2:
                            catBoost.indexOptions.addRawOptions("bc_topHit=", "1");
                            break;
                        default:
                            throw new QueryProcessingException("Invalid category score format ['" + catScore.getPath() + "']");
                    }
                    catBoost.indexOptions.addRawOptions("hl=", "0");
                    andNode.addChild(new Opt(catBoost));
                }
            }

            if (andNode.getContent().size() > 0) {
                context.query.uqlConfigs.put(QUERY_NAME, QUERY_UQL_CONFIG);
                context.queryNodes.put(QUERY_NAME, andNode);
            }
        }
    }

    @Override
    protected MOTPool createMOTPool(QueryProcessorContext procContext) throws Exception {
        List<SemanticProcessor> processors = new ArrayList<SemanticProcessor>();

        Lemmatizer lemmatizer = new Lemmatizer();
        lemmatizer.setName(PROC_LEMMA_NAME);
        processors.add(lemmatizer);

        WordDictionary wordDictionnary = new WordDictionary();
        wordDictionnary.setName(PROC_SW_NAME);
        wordDictionnary.setResourceDir("resource:///stopwords/dict");
        wordDictionnary.setPrefix(true);
        processors.add(wordDictionnary);

        IdentityMatcher identityMatcher = new IdentityMatcher();
        identityMatcher.setName(PROC_IM_NAME);
        identityMatcher.setResourceDir(getResourceFile());
        // The matcher reads its identities from the resource file given to the constructor and
        // keeps only the longest match.
        identityMatcher.setKeepLongestMatchOnly(true);
        identityMatcher.setLinkWordTag("worddictionary");
        processors.add(identityMatcher);

        return new MOTPool(new ArrayList<>(), new NormalizerConfig(), processors, ProcessingMode.QUERY, 0, 5);
    }

    private String cleanExpr(String expr) {
        return expr.replace(" ", "").trim().toLowerCase();
    }

    /**
     * Creates the sort config if it is absent, then inserts two descending sorts ahead of the
     * existing ones. When a sort with BoostedHitsProcessor's expression is present, both go one
     * slot later, at 1 and 2, so whatever sits at position 0 stays first; otherwise they take 0
     * and 1.
     */
    private void createSortByConfiguration(QueryContext context) {
        if (context.query.ranking.sortConfig == null) {
            context.query.ranking.sortConfig = new SortConfig();
        }
        boolean foundBoostedHitsSortBy = false;
        for (SortBy sBy : context.query.ranking.sortConfig.getSortBy()) {
            if (sBy.getExpr() != null && sBy.getExpr().equals(BoostedHitsProcessor.BOOSTED_HIT_SORT_BY_EXPR)) {
                foundBoostedHitsSortBy = true;
                break;
            }
        }

        SortBy topHitSortBy = new SortBy();
        topHitSortBy.setExpr("@bc_topHit");
        topHitSortBy.setOrder("desc");
        context.query.ranking.sortConfig.getSortBy().add(foundBoostedHitsSortBy ? 1 : 0, topHitSortBy);

        SortBy scoringSortBy = new SortBy();
        // A hit whose @bc_boostedHit plus @bc_topHit is nonzero scores vField alone. Otherwise,
        // with a positive boost it scores posBoost times the positive expression, minus the
        // negative expression divided by negBoost when negBoost is above 0. With only a negative
        // boost it scores that quotient, and with neither it scores vField. For example, posBoost
        // 1 and negBoost 0 give 1 times the positive expression minus 0.
        scoringSortBy.setExpr("(@bc_boostedHit?=0 + @bc_topHit?=0 == 0 ? (" + "@bc_posBoost?=0 > 0 ? " + "(@bc_posBoost * (" + positiveBoostExpr + ")) - "
                + "((@bc_negBoost?=0 > 0 ? ((" + negativeBoostExpr + ") / @bc_negBoost) : 0)) : " + "((@bc_negBoost?=0 > 0 ? ((" + negativeBoostExpr + ") / @bc_negBoost) : 0)) + "
                + "(@bc_negBoost?=0 + @bc_posBoost?=0 == 0 ? " + vField + " : 0)) : " + vField + ")");
        scoringSortBy.setOrder("desc");
        context.query.ranking.sortConfig.getSortBy().add(foundBoostedHitsSortBy ? 2 : 1, scoringSortBy);
    }

}

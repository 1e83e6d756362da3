/*
 * Looks up category scores for a query by running it through a MOT pipe and reading the results of
 * the named identity matcher in that pipe. Each result's display form is a JSON array that is
 * deserialized into CategoryScore objects. An exact result (not partial, distance 0, covering
 * equal to the count of NORMALIZE-tagged query tokens) is returned at once. Otherwise the best
 * partial result whose stored query's tokens are found among the query's tokens is kept. The
 * pipe's document is opened before processing and ended before either return.
 */
package com.dalvaza.gwt.bconsole.search.processors.relevanceTuning;

import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScore;
import com.dalvaza.gwt.bconsole.search.utils.MOTUtils;
import com.dalvaza.mot.components.IdentityMatcher;
import com.dalvaza.mot.components.IdentityMatcherResult;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.core.Processor;
import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.search.query.QueryProcessingException;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CategoryScoresFinder {

    private static final Logger logger = Logger.getLogger(CategoryScoresFinder.class);
    /**
     * Shared by all calls; the values mapping turns each JSON array element into a CategoryScore.
     */
    private static final JSONDeserializer<ArrayList<CategoryScore>> jsonDeserializer = new JSONDeserializer<ArrayList<CategoryScore>>().use("values", CategoryScore.class);

    /**
     * Returns an empty list when no processor carries the given name or no result qualifies; the
     * returned list is mutable, and the caller appends to it.
     */
    public static List<CategoryScore> find(MOTPipe motPipe, String iMProc, String query) throws QueryProcessingException {

        List<CategoryScore> categoryScores = new ArrayList<CategoryScore>();
        // Both checks run before newDocument, so a null argument leaves the pipe untouched.
        if (motPipe == null)
            throw new QueryProcessingException("MOTPipe can not be null");

        if (iMProc == null)
            throw new QueryProcessingException("Identity Matcher Processor name can not be null");

        motPipe.newDocument();
        AnnotatedToken[] tokens = motPipe.process(query, 0);
        if (logger.isTraceEnabled())
            MOTUtils.trace(logger, tokens);
        // This count is the covering a result needs to be an exact match; for example, a query
        // yielding three NORMALIZE-tagged tokens needs covering 3.
        long normalizedTokens = MOTUtils.countTagTokens(tokens, "NORMALIZE");
        for (int i = 0; i < motPipe.Processor.size(); ++i) {
            Processor currProc = motPipe.Processor.get(i);
            if (currProc.getName().equals(iMProc)) {
                IdentityMatcher identityMatcher = (IdentityMatcher) currProc;
                // These start values mean a first partial result is kept when its covering is
                // above 0, or, at covering 0, when its distance is below 0 or it passes the tie
                // test.
                int lastCategoryScoreSetCovering = 0;
                float lastCategoryScoreSetDistance = 0f;
                for (IdentityMatcherResult res : identityMatcher.results()) {

                    // An exact match returns its whole deserialized list as it stands, without the
                    // removal of the first entry done for the other results.
                    if (!res.partial && res.distance == 0 && res.covering == normalizedTokens) {
                        categoryScores = jsonDeserializer.deserialize(res.displayForm());
                        motPipe.endDocument();
                        return categoryScores;
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("--");
                        logger.debug("Matched Identity = " + res.displayForm());
                        logger.debug("Matched Identity.covering = " + res.covering + " / " + res.coveringIncludingOpt + " / " + res.coveringIncludingOptNoLinkWord);
                        logger.debug("Matched Identity.distance = " + res.distance);
                        logger.debug("--");
                    }

                    List<CategoryScore> scores = jsonDeserializer.deserialize(res.displayForm());
                    // The first entry carries the matched query, not a category score
                    CategoryScore fakeCS = scores.remove(0);
                    String rTQuery = fakeCS.getPath();

                    // Non-partial results that are not exact are only logged, never chosen. A
                    // partial result's stored query is run through the same pipe so its tokens can
                    // be checked against the query's tokens.
                    if (res.partial) {
                        AnnotatedToken[] matchedTokens = motPipe.process(rTQuery, 0);
                        if (MOTUtils.hasTokens(matchedTokens, tokens)) {
                            // Keeps the best partial match: higher covering wins, then lower
                            // distance. On a full tie, a later result replaces the kept one only
                            // if the lowercased query contains its lowercased stored query. For
                            // example, covering 2 at distance 0.5 beats covering 1 at distance 0.
                            if (res.covering > lastCategoryScoreSetCovering
                                    || (res.covering == lastCategoryScoreSetCovering && res.distance < lastCategoryScoreSetDistance)
                                    || (res.covering == lastCategoryScoreSetCovering && res.distance == lastCategoryScoreSetDistance && query.toLowerCase().contains(rTQuery.toLowerCase()))) {

                                lastCategoryScoreSetCovering = res.covering;
                                lastCategoryScoreSetDistance = res.distance;
                                categoryScores = scores;
                            }
                        }
                    }
                }
                // Only the first processor with the matching name is read.
                break;
            }
        }
        motPipe.endDocument();
        return categoryScores;
    }

}

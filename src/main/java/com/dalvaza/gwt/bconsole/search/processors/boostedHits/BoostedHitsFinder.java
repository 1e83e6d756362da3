package com.dalvaza.gwt.bconsole.search.processors.boostedHits;

import com.dalvaza.gwt.bconsole.search.utils.MOTUtils;
import com.dalvaza.mot.components.IdentityMatcher;
import com.dalvaza.mot.components.IdentityMatcherResult;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.core.Processor;
import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.search.query.QueryProcessingException;

import flexjson.JSONDeserializer;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Picks the boosted hits for a query from the results of the identity matcher with the given name.
 */
public class BoostedHitsFinder {
    private static final Logger logger = Logger.getLogger(BoostedHitsFinder.class);
    private static final JSONDeserializer<List<String>> jsonDeserializer = new JSONDeserializer<List<String>>();

    /**
     * Returns null when no processor has that name or no result qualifies.
     */
    public static List<String> find(MOTPipe motPipe, String iMProc, String query) throws QueryProcessingException {
        List<String> boostedHits = null;

        if (motPipe == null) {
            throw new QueryProcessingException("MOTPipe can not be null");
        }
        if (iMProc == null) {
            throw new QueryProcessingException("Identity Matcher Processor name can not be null");
        }

        // Every document opened here is closed by endDocument before either return.
        motPipe.newDocument();

        // Basic tokenization of the query
        AnnotatedToken[] tokens = motPipe.process(query, 0);
        if (logger.isTraceEnabled()) {
            MOTUtils.trace(logger, tokens);
        }
        // The number of NORMALIZE-tagged tokens is the covering an exact match must reach.
        long normalizedTokens = MOTUtils.countTagTokens(tokens, "NORMALIZE");

        // Find associated identity
        for (int i = 0; i < motPipe.Processor.size(); i++) {
            Processor currProc = motPipe.Processor.get(i);
            if (currProc.getName().equals(iMProc)) {
                IdentityMatcher identityMatcher = (IdentityMatcher) currProc;

                // To get the selected IdentityMatcher, we compute a score for each result :
                // -> It covers every tokens (IM does not provide the "before stop word removal" covering)
                // -> It's not a partial match
                // -> It's distance is 0
                int lastBoostedHitSetCovering = 0;
                float lastBoostedHitSetDistance = 0F;

                for (IdentityMatcherResult res : identityMatcher.results()) {
                    // An exact match needs full covering, distance 0 and no partial flag. It is
                    // taken at once and replaces any partial match chosen earlier. Non-partial
                    // results that are not exact are only logged.
                    if (!res.partial && res.distance == 0 && normalizedTokens == res.covering) {
                        List<String> displayForm = jsonDeserializer.deserialize(res.displayForm());
                        // A display form of ["iphone","h1","h2"] yields boosted hits ["h1","h2"].
                        displayForm.remove(0); // Remove the first element which is always the Identity
                        boostedHits = displayForm;
                        break;
                        // We are sure the next IM result will not be better than this one (this is definitely the better)
                        // So we stop there
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("--");
                            logger.debug("Matched Identity = " + res.displayForm());
                            logger.debug("Matched Identity.covering = " + res.covering + " / " + res.coveringIncludingOpt
                                    + " / " + res.coveringIncludingOptNoLinkWord);
                            logger.debug("Matched Identity.distance = " + res.distance);
                            logger.debug("--");
                        }

                        List<String> displayForm = jsonDeserializer.deserialize(res.displayForm());
                        // Remove the first element which is always the Identity
                        String boostedHitQuery = displayForm.remove(0);

                        // Is the identity could be a part of the query ?
                        if (res.partial) {
                            // Check if there's an overlapping between the query and this suggestion
                            // Example : Iphone is suggested when typing "Iph"
                            AnnotatedToken[] complementaryTokens = motPipe.process(boostedHitQuery, 0);
                            // A partial match counts only if its own tokens overlap the query's
                            // tokens.
                            if (MOTUtils.hasTokens(complementaryTokens, tokens)) {

                                // Higher covering wins. On equal covering, lower distance wins. On
                                // a full tie, the later result wins if the lowercased query
                                // contains the lowercased identity text. The starting values of 0
                                // and 0 mean a result with covering 0 needs that containment to be
                                // chosen.
                                if ((res.covering > lastBoostedHitSetCovering) // Better covering
                                        || (res.covering == lastBoostedHitSetCovering
                                                && res.distance < lastBoostedHitSetDistance) // Same covering but lower distance
                                        || (res.covering == lastBoostedHitSetCovering
                                                && res.distance == lastBoostedHitSetDistance
                                                && query.toLowerCase().contains(boostedHitQuery.toLowerCase()))) // Same score but the
                                                                                                   // overlapping, the
                                                                                                   // identity match a
                                                                                                   // complete boosted
                                                                                                   // hit query in the
                                                                                                   // current query
                                {
                                    lastBoostedHitSetCovering = res.covering;
                                    lastBoostedHitSetDistance = res.distance;
                                    boostedHits = displayForm;
                                }
                            }
                        }
                    }
                }
                // Only the first processor with the matching name is used.
                motPipe.endDocument();
                return boostedHits;
            }
        }
        // Reached only when no processor has the requested name, so boostedHits is still null.
        motPipe.endDocument();
        return boostedHits;
    }
}

/*
 * Checks which rule the boosted hits finder and the category score finder pick when several rules
 * match one query. Each test compiles rules into a temporary folder with a resources builder,
 * takes a pipe from the matching processor's pool, and calls the finder with the identity matcher
 * name. The rule expressions share words, so exact and partial matches compete: an exact match
 * wins, and otherwise the partial rule that covers more of the query wins.
 */
package com.dalvaza.gwt.bconsole.search.processors;

import static org.junit.Assert.assertEquals;

import com.dalvaza.gwt.bconsole.client.model.generalconf.BoostedHitsConfiguration;
import com.dalvaza.gwt.bconsole.client.model.relevance.BoostedHitSet;
import com.dalvaza.gwt.bconsole.client.model.relevance.BoostedHits;
import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScore;
import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScoreSet;
import com.dalvaza.gwt.bconsole.client.model.relevance.Query;
import com.dalvaza.gwt.bconsole.client.model.relevance.RelevanceTuning;
import com.dalvaza.gwt.bconsole.search.processors.boostedHits.BoostedHitsFinder;
import com.dalvaza.gwt.bconsole.search.processors.boostedHits.BoostedHitsProcessor;
import com.dalvaza.gwt.bconsole.search.processors.relevanceTuning.CategoryScoresFinder;
import com.dalvaza.gwt.bconsole.search.processors.relevanceTuning.RelevanceTuningProcessor;
import com.dalvaza.gwt.bconsole.search.resources.BoostedHitsResourcesBuilder;
import com.dalvaza.gwt.bconsole.search.resources.RelevanceTuningResourcesBuilder;
import com.dalvaza.mot.core.MOTPipe;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How the finders choose among the identity rules that match a query. */
public class FindersTest {

	/** The queries of the rules, in rule order: two partial ones, then an exact one. */
	private static final String[] EXPRS = { "home cinema", "home", "home cinema system" };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static Query query(String expr, Query.MatchingMode mode) {
		Query query = new Query();
		query.setExpr(expr);
		query.setMatchingMode(mode);
		return query;
	}

	static Query.MatchingMode mode(int rule) {
		return rule < 2 ? Query.MatchingMode.PARTIAL : Query.MatchingMode.EXACT;
	}

	/**
	 * Compiles the rules as application app, version 1, under dir, and builds a processor on the
	 * resulting cache. defaults are the built-in scores, and the configuration sets every required
	 * property.
	 */
	static RelevanceTuningProcessor relevanceTuning(String dir, RelevanceTuning relevanceTuning, List<CategoryScore> defaults) throws Exception {
		RelevanceTuningResourcesBuilder builder = new RelevanceTuningResourcesBuilder(dir, "test");
		builder.compile("app", false, 1, relevanceTuning);
		return new RelevanceTuningProcessor(builder.getCacheFilePath(), defaults, ProcessorsTest.relevanceTuningConfiguration(null));
	}

	@Test
	public void boostedHitsFinderPrefersTheExactMatchThenTheHigherCovering() throws Exception {
		BoostedHits boostedHits = new BoostedHits();
		for (int rule = 0; rule < EXPRS.length; rule++) {
			BoostedHitSet set = new BoostedHitSet();
			set.getQueries().add(query(EXPRS[rule], mode(rule)));
			set.getHits().add("hit" + rule);
			boostedHits.getBoostedHitSets().add(set);
		}
		BoostedHitsResourcesBuilder builder = new BoostedHitsResourcesBuilder(temp.getRoot().getPath(), "test");
		builder.compile("app", false, 1, boostedHits);
		BoostedHitsConfiguration configuration = new BoostedHitsConfiguration();
		// documentQueryPrefix is required; the processor constructor rejects a configuration
		// without it.
		configuration.setProperty("documentQueryPrefix", "docid");
		MOTPipe pipe = new BoostedHitsProcessor(builder.getCacheFilePath(), configuration).getMotPool(null).acquirePipe();

		// home cinema system matches rule 2 exactly and also contains rules 0 and 1; the exact
		// rule wins, and only its hit is returned.
		assertEquals(Arrays.asList("hit2"), BoostedHitsFinder.find(pipe, "bc.bHIdentityMatcher", "home cinema system"));
		// cheap home cinema has no exact rule but contains both home cinema and home; the two-word
		// rule is chosen over the one-word rule.
		assertEquals(Arrays.asList("hit0"), BoostedHitsFinder.find(pipe, "bc.bHIdentityMatcher", "cheap home cinema"));
	}

	@Test
	public void categoryScoresFinderPrefersTheExactMatchThenTheHigherCovering() throws Exception {
		RelevanceTuning relevanceTuning = new RelevanceTuning();
		for (int rule = 0; rule < EXPRS.length; rule++) {
			CategoryScoreSet set = new CategoryScoreSet();
			set.getQueries().add(query(EXPRS[rule], mode(rule)));
			set.getCategoryScores().add(new CategoryScore("category" + rule, 1));
			relevanceTuning.getCategoryScoreSets().add(set);
		}
		// null defaults means no built-in scores.
		MOTPipe pipe = relevanceTuning(temp.getRoot().getPath(), relevanceTuning, null).getMotPool(null).acquirePipe();

		assertEquals("category2", CategoryScoresFinder.find(pipe, "bc.rTIdentityMatcher", "home cinema system").get(0).getPath());
		// Only the chosen set's score comes back, not a merge of both partial matches.
		List<CategoryScore> partial = CategoryScoresFinder.find(pipe, "bc.rTIdentityMatcher", "cheap home cinema");
		assertEquals(1, partial.size());
		assertEquals("category0", partial.get(0).getPath());
	}

	@Test
	public void eachPartialQueryOfASetGetsOnlyTheSetsScores() throws Exception {
		// One set with two partial queries and a single score.
		CategoryScoreSet set = new CategoryScoreSet();
		set.getQueries().add(query("home", Query.MatchingMode.PARTIAL));
		set.getQueries().add(query("cinema", Query.MatchingMode.PARTIAL));
		set.getCategoryScores().add(new CategoryScore("category", 1));
		RelevanceTuning relevanceTuning = new RelevanceTuning();
		relevanceTuning.getCategoryScoreSets().add(set);
		MOTPipe pipe = relevanceTuning(temp.getRoot().getPath(), relevanceTuning, null).getMotPool(null).acquirePipe();

		// Compiling must not add entries to the set: it still holds one score after the builder
		// has read it.
		assertEquals(1, set.getCategoryScores().size());
		// cheap cinema matches only the second query, and the set's single score comes back once.
		List<CategoryScore> partial = CategoryScoresFinder.find(pipe, "bc.rTIdentityMatcher", "cheap cinema");
		assertEquals(1, partial.size());
		assertEquals("category", partial.get(0).getPath());
	}
}

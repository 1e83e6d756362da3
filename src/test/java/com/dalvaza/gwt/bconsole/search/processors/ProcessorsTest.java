/*
 * Checks that RelevanceTuningProcessor and BoostedHitsProcessor reject incomplete configurations,
 * and where relevance tuning inserts its sort criteria into an existing sort configuration.
 * Processors are built through FindersTest.relevanceTuning on an empty RelevanceTuning, so only
 * the default category scores passed in take effect.
 */
package com.dalvaza.gwt.bconsole.search.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvaza.gwt.bconsole.client.model.generalconf.BoostedHitsConfiguration;
import com.dalvaza.gwt.bconsole.client.model.generalconf.RelevanceTuningConfiguration;
import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScore;
import com.dalvaza.gwt.bconsole.client.model.relevance.RelevanceTuning;
import com.dalvaza.gwt.bconsole.search.processors.boostedHits.BoostedHitsProcessor;
import com.dalvaza.gwt.bconsole.search.processors.relevanceTuning.RelevanceTuningProcessor;
import com.dalvaza.search.QueryPipelineRunner;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.v30.SortBy;
import com.dalvaza.search.v30.SortConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The configuration the processors require, the category scores they accept and where they sort. */
public class ProcessorsTest {

	/**
	 * The properties a relevance tuning configuration must have; the rejection test leaves out
	 * each in turn.
	 */
	private static final String[] RT_PROPERTIES = { "vField", "negativeBoostExpr", "positiveBoostExpr" };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Sets each property to its own name prefixed with @, except the one named by missing; null
	 * leaves none out.
	 */
	static RelevanceTuningConfiguration relevanceTuningConfiguration(String missing) {
		RelevanceTuningConfiguration configuration = new RelevanceTuningConfiguration();
		for (String property : RT_PROPERTIES) {
			if (!property.equals(missing)) {
				configuration.setProperty(property, "@" + property);
			}
		}
		return configuration;
	}

	@Test
	public void eachMissingPropertyIsRejected() throws Exception {
		// Each missing property raises a QueryProcessingException that names it; the message calls
		// the component Boosted Facets.
		for (String missing : RT_PROPERTIES) {
			try {
				new RelevanceTuningProcessor("dir", null, relevanceTuningConfiguration(missing));
				fail(missing);
			} catch (QueryProcessingException e) {
				assertEquals("Missing '" + missing + "' property in Boosted Facets configuration", e.getMessage());
			}
		}
		try {
			// An empty configuration lacks documentQueryPrefix.
			new BoostedHitsProcessor("dir", new BoostedHitsConfiguration());
			fail();
		} catch (QueryProcessingException e) {
			assertEquals("Missing 'documentQueryPrefix' property in Boosted Hits configuration", e.getMessage());
		}
	}

	/**
	 * Starts a tv query whose sort configuration holds sortExprs in order, then runs relevance
	 * tuning with the given defaults.
	 */
	private QueryContext process(List<CategoryScore> defaults, String... sortExprs) throws Exception {
		QueryContext context = QueryPipelineRunner.defaultQuery("tv");
		context.query.ranking.sortConfig = new SortConfig();
		for (String expr : sortExprs) {
			SortBy sortBy = new SortBy();
			sortBy.setExpr(expr);
			context.query.ranking.sortConfig.getSortBy().add(sortBy);
		}
		FindersTest.relevanceTuning(temp.newFolder().getPath(), new RelevanceTuning(), defaults).process(null, context);
		return context;
	}

	private String sortExprs(QueryContext context) {
		StringBuilder exprs = new StringBuilder();
		for (SortBy sortBy : context.query.ranking.sortConfig.getSortBy()) {
			// Scoring expressions start with a parenthesis and are shown as scoring, so the
			// comparisons don't depend on their full text.
			exprs.append(sortBy.getExpr().startsWith("(") ? "scoring" : sortBy.getExpr()).append(' ');
		}
		return exprs.toString().trim();
	}

	@Test
	public void sortCriteriaFollowTheBoostedHitCriterionOrComeFirst() throws Exception {
		List<CategoryScore> scores = Arrays.asList(new CategoryScore("promotions", 1));
		// With only @price present, bc_topHit and the scoring expression are placed ahead of it.
		assertEquals("@bc_topHit scoring @price", sortExprs(process(scores, "@price")));
		// With the boosted hit criterion present, they go right after it and still ahead of
		// @price.
		assertEquals("@bc_boostedHit?=0 @bc_topHit scoring @price", sortExprs(process(scores, "@bc_boostedHit?=0", "@price")));
	}

	@Test
	public void aScoreOtherThanMinusOneOneOrTwoAbortsTheQuery() throws Exception {
		try {
			// Scores must be -1, 1 or 2; the score 3 aborts processing, and the message names the
			// offending path.
			process(Arrays.asList(new CategoryScore("promotions", 1), new CategoryScore("bad", 3)));
			fail();
		} catch (QueryProcessingException e) {
			assertEquals("Invalid category score format ['bad']", e.getMessage());
		}
	}
}

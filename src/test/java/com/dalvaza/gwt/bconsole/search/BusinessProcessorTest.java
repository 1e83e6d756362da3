/*
 * Exercises BusinessProcessor end to end: the per-application caches it compiles at startup, and
 * how it rewrites a query for application store with synonyms, boosted hits and relevance tuning.
 * One processor is built and initialized once for the whole class, and most tests share it. Tests
 * that change system properties build their own processor and restore the properties afterwards,
 * because the shared processor and later tests depend on them.
 */
package com.dalvaza.gwt.bconsole.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvaza.gwt.bconsole.client.model.generalconf.SynonymsConfiguration;
import com.dalvaza.gwt.bconsole.search.processors.MOTBasedQueryProcessorList;
import com.dalvaza.gwt.bconsole.search.processors.synonyms.SynonymsProcessor;
import com.dalvaza.linguistic.MOTPool;
import com.dalvaza.mercury.component.config.CVComponentConfigNone;
import com.dalvaza.search.QueryPipelineRunner;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.node.Node;
import com.dalvaza.search.query.processors.QueryProcessorContext;
import com.dalvaza.search.v30.SortBy;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The production jobs, run as the platform's runner joins them. */
public class BusinessProcessorTest {

	/**
	 * The folder and cache names checked below use test and production_1, the values that
	 * staleProductionCachesAreRemoved restores processName and configVersion to.
	 */
	static final File CACHE_DIR = new File(System.getenv("NGDATADIR"), "businessConsole/test");

	private static BusinessProcessor processor;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// onInit compiles the caches here, before any test queries the processor.
		processor = new BusinessProcessor(new CVComponentConfigNone());
		processor.onInit(new QueryProcessorContext());
	}

	@AfterClass
	public static void stop() throws Exception {
		processor.onDeinit(true);
	}

	/**
	 * Builds a default query context from the query text followed by key=value settings such as
	 * applicationId, then runs the processor on it and returns the rewritten context.
	 */
	static QueryContext run(BusinessProcessor processor, String... args) throws Exception {
		QueryContext context = QueryPipelineRunner.defaultQuery(args);
		processor.process(context);
		return context;
	}

	@Test
	public void initCompilesEachBusinessConsoleApplicationAndReusesItsCaches() throws Exception {
		// Lays out three copies of the store application: store unchanged, one named .hidden, and
		// partial with its Synonyms.xml deleted.
		File master = temp.newFolder();
		File apps = new File(master, "360/applications");
		File store = new File("config/master/360/applications/store");
		FileUtils.copyDirectory(store, new File(apps, "store"));
		FileUtils.copyDirectory(store, new File(apps, ".hidden"));
		FileUtils.copyDirectory(store, new File(apps, "partial"));
		new File(apps, "partial/Synonyms.xml").delete();
		// Points masterFolder at the temporary tree; the previous value comes back in finally so
		// that later tests are not affected.
		String previous = System.setProperty("masterFolder", master.getPath());
		try {
			new BusinessProcessor(new CVComponentConfigNone()).onInit(new QueryProcessorContext());
			// A fresh processor compiles every component of store, and each cache ends up with a
			// .ready marker file.
			for (String kind : new String[] { "synonyms", "boosted_hits", "relevance_tuning" }) {
				assertTrue(new File(CACHE_DIR, "cache_store_" + kind + "_production_1/.ready").exists());
			}
			// partial lacks its synonyms file and .hidden starts with a dot; neither gets a
			// synonyms cache.
			assertFalse(new File(CACHE_DIR, "cache_partial_synonyms_production_1").exists());
			assertFalse(new File(CACHE_DIR, "cache_.hidden_synonyms_production_1").exists());

			// A file planted in a ready cache survives a second initialization, so the cache was
			// reused rather than rebuilt; delete returning true proves the file was still there.
			File marker = new File(CACHE_DIR, "cache_store_synonyms_production_1/marker");
			marker.createNewFile();
			new BusinessProcessor(new CVComponentConfigNone()).onInit(new QueryProcessorContext());
			assertTrue(marker.delete());
		} finally {
			System.setProperty("masterFolder", previous);
		}
	}

	@Test
	public void synonymsExpandEachMatchedRun() throws Exception {
		// tv gains television and home cinema gains home theater. Each added term is
		// normalized-only, exact and weighted 0.5, and the original run stays the first branch of
		// its OR.
		assertEquals("AND(OR(tv, television[NORMALIZED_ONLY,exact,weight=0.5]), "
				+ "OR(AND(home, cinema), AND(home[NORMALIZED_ONLY,exact,weight=0.5], theater[NORMALIZED_ONLY,exact,weight=0.5])))",
				run(processor, "tv home cinema", "applicationId=store").currentNode.toString());
		// A query with no synonym keeps the very same content node, not an equal copy.
		QueryContext noSynonym = QueryPipelineRunner.defaultQuery("radio", "applicationId=store");
		Node chunk = noSynonym.currentNode.getContent();
		processor.process(noSynonym);
		assertSame(chunk, noSynonym.currentNode.getContent());
	}

	@Test
	public void boostedHitsAreAddedAndSortedFirst() throws Exception {
		// The three tv hits are OR-ed after the query with bc_boostedHit 3, 2, 1, so the value
		// counts down from the number of hits and the first listed hit ranks highest.
		QueryContext exact = run(processor, "tv", "applicationId=store");
		assertTrue(exact.currentNode.toString(), exact.currentNode.toString()
				.endsWith(", docid:tv-1001[bc_boostedHit=3], docid:tv-1002[bc_boostedHit=2], docid:tv-1003[bc_boostedHit=1])"));
		// The boosted hit field becomes the first sort criterion, in descending order.
		SortBy first = exact.query.ranking.sortConfig.getSortBy().get(0);
		assertEquals("@bc_boostedHit?=0 desc", first.getExpr() + " " + first.getOrder());

		// Two hits get the values 2 and 1, following the same countdown.
		assertEquals("OR(cheap soundbar, docid:sb-2001[bc_boostedHit=2], docid:sb-2002[bc_boostedHit=1])",
				run(processor, "cheap soundbar", "applicationId=store").currentNode.toString());
	}

	@Test
	public void relevanceTuningAddsTheCategoryQueryAndItsSortCriteria() throws Exception {
		// The category query is stored under relevance_tuning as an AND of optional clauses, one
		// per category. Each clause is tagged by its score as bc_topHit, bc_posBoost or
		// bc_negBoost, and carries hl=0.
		QueryContext context = run(processor, "tv", "applicationId=store");
		assertEquals("AND(OPT(categories:electronics/tv[bc_topHit=1,hl=0]), OPT(categories:electronics/tv/accessories[bc_posBoost=1,hl=0]), "
				+ "OPT(categories:electronics/refurbished[bc_negBoost=1,hl=0]), OPT(categories:promotions[bc_posBoost=1,hl=0]))",
				context.queryNodes.get("relevance_tuning").toString());
		// The category query is also kept out of highlighting.
		assertFalse(context.query.uqlConfigs.get("relevance_tuning").useForHighlight);
		List<SortBy> sortBy = context.query.ranking.sortConfig.getSortBy();
		// Index 0 is the boosted hit criterion from the previous test; bc_topHit comes next, then
		// a scoring expression that ends with @popularity.
		assertEquals(3, sortBy.size());
		assertEquals("@bc_topHit", sortBy.get(1).getExpr());
		assertTrue(sortBy.get(2).getExpr().endsWith(": @popularity)"));
	}

	@Test
	public void otherQueriesAreLeftAlone() throws Exception {
		// Three cases must pass through untouched: a query whose currentQueryName was changed, one
		// without applicationId, and one for an application other than store.
		QueryContext otherName = QueryPipelineRunner.defaultQuery("tv", "applicationId=store");
		otherName.currentQueryName = "other";
		processor.process(otherName);
		for (QueryContext context : new QueryContext[] { otherName, run(processor, "tv"), run(processor, "tv", "applicationId=shop") }) {
			assertEquals("tv", context.currentNode.toString());
			assertTrue(context.queryNodes.isEmpty());
			assertNull(context.query.ranking.sortConfig);
		}
	}

	@Test
	public void stagingQueriesUseTheAdministrationServiceConfiguration() throws Exception {
		// Points the administration service at a local folder as a file URL; staging queries read
		// their configuration from there.
		System.setProperty("360-administration-service", "file:" + new File("config/staging").getAbsolutePath());
		try {
			// In the staging configuration phone gains smartphone and the boosted hit ph-3001.
			assertEquals("OR(AND(OR(phone, smartphone[NORMALIZED_ONLY,exact,weight=0.5])), docid:ph-3001[bc_boostedHit=1])",
					run(new BusinessProcessor(new CVComponentConfigNone()), "phone", "applicationId=store", "stagingMode=true").currentNode.toString());
		} finally {
			// Cleared in finally so that the next test finds the service unknown.
			System.clearProperty("360-administration-service");
		}
		// The shared processor still uses the production caches, which have no rule for phone.
		assertEquals("phone", run(processor, "phone", "applicationId=store").currentNode.toString());
	}

	@Test
	public void aStagingQueryFailsWhenTheServiceIsNotKnown() throws Exception {
		try {
			// Without the service property, a staging query aborts with the message of the failed
			// service lookup.
			run(new BusinessProcessor(new CVComponentConfigNone()), "tv", "applicationId=store", "stagingMode=true");
			fail();
		} catch (QueryProcessingException e) {
			assertEquals("Service '360-administration-service' is not known", e.getMessage());
		}
		// A failed staging query leaves production queries working.
		assertTrue(run(processor, "tv", "applicationId=store").currentNode.toString().contains("docid:tv-1001"));
	}

	@Test
	public void staleProductionCachesAreRemoved() throws Exception {
		// Five caches of one application: production versions 1, 2, 3 and 5, plus staging 7.
		File dir = new File(System.getenv("NGDATADIR"), "businessConsole/cleanup");
		for (String version : new String[] { "production_1", "production_2", "production_3", "production_5", "staging_7" }) {
			new File(dir, "cache_app_synonyms_" + version).mkdirs();
		}
		// With configVersion 3, cleanup keeps production 3 and 2, removes the older 1 and the
		// newer 5, and leaves the staging cache alone.
		System.setProperty("processName", "cleanup");
		System.setProperty("configVersion", "3");
		try {
			processor.clearStaleProductionCache();
		} finally {
			// Restored to the values that the shared processor's cache paths rely on.
			System.setProperty("processName", "test");
			System.setProperty("configVersion", "1");
		}
		String[] left = dir.list();
		Arrays.sort(left);
		assertEquals("[cache_app_synonyms_production_2, cache_app_synonyms_production_3, cache_app_synonyms_staging_7]", Arrays.toString(left));
	}

	@Test
	public void releaseDropsEachProcessorsPool() throws Exception {
		// Reads the synonyms.bin compiled by the shared processor at startup, so this test relies
		// on start having run.
		SynonymsProcessor synonyms = new SynonymsProcessor(new File(CACHE_DIR, "cache_store_synonyms_production_1/synonyms.bin").getPath(),
				new SynonymsConfiguration());
		MOTBasedQueryProcessorList list = new MOTBasedQueryProcessorList();
		list.addProcessor(synonyms);
		// Running a query makes the processor create its pool; after release, getMotPool returns a
		// different pool.
		list.process(null, QueryPipelineRunner.defaultQuery("tv"));
		MOTPool pool = synonyms.getMotPool(null);
		list.release();
		assertNotSame(pool, synonyms.getMotPool(null));
	}
}

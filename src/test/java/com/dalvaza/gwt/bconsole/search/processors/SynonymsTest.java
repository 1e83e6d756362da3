/*
 * Tests SynonymSetter against a cache compiled from one synonym group, home cinema and home
 * theater. Each pipe comes from the pool of a SynonymsProcessor over that cache, and visit
 * rewrites a single user query chunk.
 */
package com.dalvaza.gwt.bconsole.search.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvaza.gwt.bconsole.client.model.relevance.Synonyms;
import com.dalvaza.gwt.bconsole.search.processors.synonyms.SynonymSetter;
import com.dalvaza.gwt.bconsole.search.processors.synonyms.SynonymsProcessor;
import com.dalvaza.gwt.bconsole.search.resources.SynonymsResourcesBuilder;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.search.query.node.TextNode;
import com.dalvaza.search.query.node.UserQueryChunk;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SynonymSetter and the cache it reads, as SynonymsResourcesBuilder compiles it. */
public class SynonymsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Compiles into the temporary root as application app, version 1, and returns the builder so
	 * tests can find the cache path or compile again.
	 */
	private SynonymsResourcesBuilder compile(Synonyms synonyms) throws Exception {
		SynonymsResourcesBuilder builder = new SynonymsResourcesBuilder(temp.getRoot().getPath(), "test");
		builder.compile("app", false, 1, synonyms);
		return builder;
	}

	private MOTPipe pipe() throws Exception {
		Synonyms synonyms = new Synonyms();
		synonyms.getSynonymSet().add(Arrays.asList("home cinema", "home theater"));
		return new SynonymsProcessor(compile(synonyms).getCacheFilePath()).getMotPool(null).acquirePipe();
	}

	@Test
	public void aPhraseChunkIsLeftAlone() throws Exception {
		TextNode.TextProcessingOptions phrase = new TextNode.TextProcessingOptions();
		phrase.isPhrase = true;
		UserQueryChunk chunk = new UserQueryChunk("home cinema", phrase);
		// A phrase chunk comes back as the same object, with no synonyms added.
		assertSame(chunk, new SynonymSetter(pipe()).visit(chunk));
	}

	@Test
	public void aMultiTokenRunWithoutWeightKeepsTheDefaultWeight() throws Exception {
		// This processor gets no configuration and the added terms carry no weight option; cheap
		// has no synonym and stays a plain term.
		assertEquals("AND(cheap, OR(AND(home, cinema), AND(home[NORMALIZED_ONLY,exact], theater[NORMALIZED_ONLY,exact])))",
				new SynonymSetter(pipe()).visit(new UserQueryChunk("cheap home cinema", null)).toString());
	}

	@Test
	public void quotedWordsAreKeptWithoutSynonyms() throws Exception {
		// The quoted home cinema stays as two plain words with no synonym branch.
		assertEquals("AND(OR(AND(home, cinema), AND(home[NORMALIZED_ONLY,exact], theater[NORMALIZED_ONLY,exact])), home, cinema)",
				new SynonymSetter(pipe()).visit(new UserQueryChunk("home cinema \"home cinema\"", null)).toString());
	}

	@Test
	public void aReadyCacheIsReusedAndAnUnfinishedOneRebuilt() throws Exception {
		SynonymsResourcesBuilder builder = compile(new Synonyms());
		File ready = new File(new File(builder.getCacheFilePath()).getParentFile(), ".ready");
		// compile returns false while a .ready cache exists.
		assertFalse(builder.compile("app", false, 1, new Synonyms()));
		assertTrue(ready.delete());
		// Once the marker is removed, compile rebuilds the cache, returns true and writes .ready
		// again.
		assertTrue(builder.compile("app", false, 1, new Synonyms()));
		assertTrue(ready.exists());
	}
}

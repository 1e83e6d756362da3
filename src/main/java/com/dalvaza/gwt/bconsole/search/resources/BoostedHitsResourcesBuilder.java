/*
 * Compiles boosted-hit rules into an on-disk matcher cache for one application configuration.
 * compile first asks the inherited createCache whether a new cache directory was just created.
 * Only then does it build a pipe with a lemmatizer and a prefix stop-word dictionary, and add one
 * identity-matcher rule per query of each set that has both queries and hits. It then compiles the
 * rules into the cache directory and writes the .ready marker last. Once initialised, the pipe is
 * released in a finally block.
 */
package com.dalvaza.gwt.bconsole.search.resources;

import com.dalvaza.gwt.bconsole.client.model.relevance.BoostedHitSet;
import com.dalvaza.gwt.bconsole.client.model.relevance.BoostedHits;
import com.dalvaza.gwt.bconsole.client.model.relevance.Query;
import com.dalvaza.linguistic.LinguisticFactory;
import com.dalvaza.linguistic.v10.Lemmatizer;
import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.linguistic.v10.Tokenizer;
import com.dalvaza.linguistic.v10.WordDictionary;
import com.dalvaza.mot.components.IdentityMatcherAtom;
import com.dalvaza.mot.components.IdentityMatcherBuilder;
import com.dalvaza.mot.core.MOTPipe;

import flexjson.JSONSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoostedHitsResourcesBuilder extends ResourcesBuilder {
	
	/**
	 * Excluding the class property keeps type metadata out of the serialized rule values.
	 */
	private JSONSerializer jsonSerializer = new JSONSerializer().exclude("class");
	
	public BoostedHitsResourcesBuilder(String bCConfigDirectory, String processDirectory) {
		super(bCConfigDirectory, processDirectory);
	}
	
	public boolean compile(String appId, boolean isStagingConfiguration, int configVersion, BoostedHits boostedHits) throws Exception {
		createDataDirectory();
		// Returns false without building when a ready cache for this configuration exists or its
		// directory could not be created.
		if (createBoostedHitsCache(appId, isStagingConfiguration, configVersion, boostedHits.getLastModifiedDate())) {
			MOTPipe motPipe = getMOTPipe();
			motPipe.init();

			try {
				IdentityMatcherBuilder identityMatcherBuilder = new IdentityMatcherBuilder(motPipe);
				for (BoostedHitSet boostedHitSet : boostedHits.getBoostedHitSets()) {
					// Sets lacking either queries or hits produce no rules.
					if (boostedHitSet.getQueries().size() > 0 && boostedHitSet.getHits().size() > 0) {
						for (Query q : boostedHitSet.getQueries()) {
							List<String> displayForm = new ArrayList<String>();
							// first element of the displayForm is the query expression
							displayForm.add(q.getExpr());
							displayForm.addAll(boostedHitSet.getHits());
							// Each rule is keyed on the query expression, and its value is a JSON
							// array such as ["tv","hit1","hit2"] for expression tv with two hits.
							identityMatcherBuilder.addRule(
									q.getExpr(),
									new IdentityMatcherAtom[0],
									// original tag
									2,
									// bitmap
									0,
									// value
									jsonSerializer.serialize(displayForm),
									// alt forms only when matching is not exact
									!q.getMatchingMode().equals(Query.MatchingMode.EXACT)
									// weight
									,100);
						}
					}
				}
				identityMatcherBuilder.compile(getCacheFilePath());
				// The marker is written only after compilation succeeds, so a directory a failed
				// build leaves without it is deleted and rebuilt by createCache on the next call.
				new File(cacheFilePath, ".ready").createNewFile();

				LOGGER.debug("Boosted Hits cache is ready");
			} finally {
				motPipe.release();
				motPipe = null;
			}
			return true;
		} else {
			return false;
		}
	}
	
	private MOTPipe getMOTPipe() throws Exception {
		List<SemanticProcessor> processors = new ArrayList<SemanticProcessor>();

		Lemmatizer lemmatizer = new Lemmatizer();
		lemmatizer.setName("bc.bHLemmatizer");
		processors.add(lemmatizer);

		WordDictionary wordDictionnary = new WordDictionary();
		wordDictionnary.setName("bc.bHStopWord");
		wordDictionnary.setResourceDir("resource:///stopwords/dict");
		wordDictionnary.setPrefix(true);
		processors.add(wordDictionnary);

		return LinguisticFactory.buildQueryPipe(
				new ArrayList<Tokenizer>(),
				new NormalizerConfig(),
				processors);
	}

	private boolean createBoostedHitsCache(String appId, boolean isStagingConfiguration, int configVersion, long lastModifiedDate) throws Exception {
		return createCache(appId + "_boosted_hits", configVersion, lastModifiedDate, isStagingConfiguration);
	}
	
}

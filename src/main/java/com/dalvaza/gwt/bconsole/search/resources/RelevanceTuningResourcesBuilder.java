/*
 * Compiles relevance-tuning category scores into an on-disk matcher cache for one application
 * configuration. createCache decides whether a build is needed, and only then is a pipe with a
 * lemmatizer and a prefix stop-word dictionary created and initialised. One identity-matcher rule
 * is added per query, with the set's category scores serialized as the rule value. The rules are
 * compiled into the cache directory, and the .ready marker is written last. Once initialised, the
 * pipe is released in a finally block.
 */
package com.dalvaza.gwt.bconsole.search.resources;

import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScore;
import com.dalvaza.gwt.bconsole.client.model.relevance.CategoryScoreSet;
import com.dalvaza.gwt.bconsole.client.model.relevance.Query;
import com.dalvaza.gwt.bconsole.client.model.relevance.RelevanceTuning;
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

public class RelevanceTuningResourcesBuilder extends ResourcesBuilder {
	
	/**
	 * Excluding the class property keeps type metadata out of the serialized scores.
	 */
	private JSONSerializer jsonSerializer = new JSONSerializer().exclude("class");
	
	public RelevanceTuningResourcesBuilder(String bCConfigDirectory, String processDirectory) {
		super(bCConfigDirectory, processDirectory);
	}
	
	public boolean compile(String appId, boolean isStagingConfiguration, int configVersion, RelevanceTuning relevanceTuning) throws Exception {
		createDataDirectory();
		// A build happens only when createCache has just created the directory; an existing ready
		// cache yields false.
		if (createRelevanceTuningCache(appId, isStagingConfiguration, configVersion, relevanceTuning.getLastModifiedDate())) {
			MOTPipe motPipe = getMOTPipe();
			motPipe.init();

			try {
				IdentityMatcherBuilder identityMatcherBuilder = new IdentityMatcherBuilder(motPipe);
				for (CategoryScoreSet cSSet : relevanceTuning.getCategoryScoreSets()) {
					// Sets without category scores are skipped, and a set with scores but no
					// queries adds nothing either.
					if (cSSet.getCategoryScores().size() > 0) {
						for (Query query : cSSet.getQueries()) {
							// For a partial query, the expression itself is inserted at index 0
							// with score 0 into a copy of the set's scores, which is serialized as
							// the rule value; the set itself is left as it is.
							List<CategoryScore> categoryScores = new ArrayList<CategoryScore>(cSSet.getCategoryScores());
							if (query.getMatchingMode() == Query.MatchingMode.PARTIAL)
								categoryScores.add(0, new CategoryScore(query.getExpr(), 0));
							// deepSerialize follows the nested CategoryScore objects and
							// collections that a shallow serialize would leave out.
							identityMatcherBuilder.addRule(
									query.getExpr(),
									new IdentityMatcherAtom[0],
									// original tag
									2,
									// bitmap
									0,
									// value
									jsonSerializer.deepSerialize(categoryScores),
									// alt forms only when matching is not exact
									!query.getMatchingMode().equals(Query.MatchingMode.EXACT)
									// weight
									,100);
						}
					}
				}
				identityMatcherBuilder.compile(getCacheFilePath());
				// The marker comes after compilation, so a directory a failed build leaves without
				// it is cleared and rebuilt by createCache next time.
				new File(cacheFilePath, ".ready").createNewFile();

				LOGGER.debug("Boosted Facets cache is ready");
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

	private boolean createRelevanceTuningCache(String appId, boolean isStagingConfiguration, int configVersion, long lastModifiedDate) throws Exception {
		return createCache(appId + "_relevance_tuning", configVersion, lastModifiedDate, isStagingConfiguration);
	}
	
}

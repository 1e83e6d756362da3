/*
 * Compiles a Synonyms configuration into a binary synonyms resource inside a versioned cache
 * directory. compile relies on the inherited createCache to decide whether to build. It then runs
 * SynonymsCompiler with a pipe that has no tokenizers or semantic processors, and writes the
 * .ready marker once compilation returns.
 */
package com.dalvaza.gwt.bconsole.search.resources;

import com.dalvaza.gwt.bconsole.client.model.relevance.Synonyms;
import com.dalvaza.linguistic.LinguisticFactory;
import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.linguistic.v10.StandardTokenizer;
import com.dalvaza.linguistic.v10.Tokenizer;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.qrewrite.SynonymsCompiler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SynonymsResourcesBuilder extends ResourcesBuilder {
	
	private static final String SYNONYMS_DIR = "synonyms.bin";
	
	public SynonymsResourcesBuilder(String bCConfigDirectory, String processDirectory) {
		super(bCConfigDirectory, processDirectory);
	}
	
	@Override
	public String getCacheFilePath() {
		// Points at synonyms.bin inside the cache directory, and only means something after
		// createCache has set cacheFilePath.
		return cacheFilePath + File.separator + SYNONYMS_DIR;
	}
	
	public boolean compile(String appId, boolean isStagingConfiguration, int configVersion, Synonyms synonyms) throws Exception {
		createDataDirectory();
		if (createSynonymsCache(appId, isStagingConfiguration, configVersion, synonyms.getLastModifiedDate())) {
			MOTPipe motPipe = getMOTPipe();
			motPipe.init();
	
			try {
				// The compiler writes to synonyms.bin, while the .ready marker below goes in the
				// cache directory itself through the field rather than the overridden getter.
				SynonymsCompiler sCompiler = new SynonymsCompiler(synonyms, new File(getCacheFilePath()));
				sCompiler.compile(motPipe);
	
			    new File(cacheFilePath, ".ready").createNewFile();
	
			    LOGGER.debug("Synonyms cache is ready");
			} finally {
				// Releasing in finally frees the initialised pipe even when compilation throws.
				motPipe.release();
				motPipe = null;
			}
			return true;
		} else {
			return false;
		}
	}
	
	private MOTPipe getMOTPipe() throws Exception {
		
		List<Tokenizer> tokenizers = new ArrayList<Tokenizer>();
		tokenizers.add(new StandardTokenizer());

		return LinguisticFactory.buildQueryPipe(
				new ArrayList<Tokenizer>(),
				new NormalizerConfig(),
				new ArrayList<SemanticProcessor>());
	}
	
	private boolean createSynonymsCache(String appId, boolean isStagingConfiguration, int configVersion, long lastModifiedDate) throws Exception {
		// The _synonyms suffix keeps this cache apart from the other builders' caches for the same
		// application under the same process directory.
		return createCache(appId + "_synonyms", configVersion, lastModifiedDate, isStagingConfiguration);
	}
	
}

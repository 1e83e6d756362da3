/*
 * Applies synonym expansion to the current query tree with a pipe borrowed from a pool. The
 * constructor reads an optional numeric "weight" property from the synonyms configuration.
 * createMOTPool builds a pool whose pipes run an ontology matcher over the configured resource
 * file. process borrows one pipe per call, runs a SynonymSetter over context.currentNode, and
 * hands the pipe back to the pool even when the visit throws.
 */
package com.dalvaza.gwt.bconsole.search.processors.synonyms;

import com.dalvaza.gwt.bconsole.client.model.generalconf.SynonymsConfiguration;
import com.dalvaza.gwt.bconsole.search.processors.MOTBasedQueryProcessor;
import com.dalvaza.linguistic.MOTPool;
import com.dalvaza.linguistic.ProcessingMode;
import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.OntologyMatcher;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.linguistic.v10.StandardTokenizer;
import com.dalvaza.linguistic.v10.Tokenizer;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.processors.QueryProcessorContext;

import java.util.ArrayList;
import java.util.List;

public class SynonymsProcessor extends MOTBasedQueryProcessor {

	private static final String PROC_OM_NAME = "bc.synonymsMatcher";
	
	private final double synonymWeight;

	
	public SynonymsProcessor(String resourceFile) throws QueryProcessingException {
		this(resourceFile, null);
	}

	public SynonymsProcessor(String resourceFile, SynonymsConfiguration synonymsConfiguration) throws QueryProcessingException {
		super(resourceFile);
		
		// A missing configuration or weight property leaves the -1 sentinel, which SynonymSetter
		// reads as keeping default weights; a non-numeric value such as "abc" fails construction
		// with a QueryProcessingException.
		if (synonymsConfiguration != null) {
			String configWeight = synonymsConfiguration.getProperty("weight");
			if (configWeight != null) {
				try {
					this.synonymWeight = Double.valueOf(configWeight);
				} catch (NumberFormatException ex) {
					throw new QueryProcessingException(ex.getMessage(), ex);
				}
			} else {
				this.synonymWeight = -1d;
			}
		} else {
			this.synonymWeight = -1d;
		}
	}

	@Override
	public void process(QueryProcessorContext procContext, QueryContext context) throws QueryProcessingException {
		MOTPipe motPipe;
		try {
			// Pool failures are rewrapped, so acquisition only surfaces QueryProcessingException.
			motPipe = getMotPool(procContext).acquirePipe();
		} catch (Exception e) {
			throw new QueryProcessingException(e.getMessage(), e);
		}

		try {
			SynonymSetter synonymSetter = new SynonymSetter(motPipe, this.synonymWeight);
			context.currentNode.accept(synonymSetter);
		} finally {
			// Release runs in finally so a failed visit still returns the pipe; a release failure
			// becomes a RuntimeException that replaces any exception thrown by the visit.
			try {
				getMotPool(procContext).releasePipe(motPipe);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}
	
	@Override
	protected MOTPool createMOTPool(QueryProcessorContext procContext) throws Exception {
		List<Tokenizer> tokenizers = new ArrayList<Tokenizer>();
		tokenizers.add(new StandardTokenizer());

		List<SemanticProcessor> processors = new ArrayList<SemanticProcessor>();
		OntologyMatcher ontologyMatcher = new OntologyMatcher();
		ontologyMatcher.setName(PROC_OM_NAME);
		ontologyMatcher.setResourceDir(getResourceFile());
		// Asks the matcher to keep the longest match across tags when matches overlap.
		ontologyMatcher.withKeepLongestMatchInterTag(true);
		processors.add(ontologyMatcher);

		// The pool's pipes get an empty tokenizer list, a default normalizer config and the
		// ontology matcher as their only semantic processor, in query mode.
		return new MOTPool(
				new ArrayList<Tokenizer>(),
				new NormalizerConfig(),
				processors,
				ProcessingMode.QUERY,
				0,
				5);
	}
}

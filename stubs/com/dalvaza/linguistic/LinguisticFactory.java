// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.linguistic;

import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.core.Processor;

import java.util.ArrayList;
import java.util.List;

/** Builds pipes; every pipe tokenizes and normalizes the same way, whatever tokenizers are given. */
public class LinguisticFactory {

    public static MOTPipe buildQueryPipe(List<?> tokenizers, NormalizerConfig normalizer, List<SemanticProcessor> processors) {
        List<Processor> runtime = new ArrayList<Processor>();
        for (SemanticProcessor processor : processors) {
            runtime.add(processor.createProcessor());
        }
        return new MOTPipe(runtime);
    }
}

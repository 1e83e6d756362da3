// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.linguistic;

import com.dalvaza.linguistic.v10.NormalizerConfig;
import com.dalvaza.linguistic.v10.SemanticProcessor;
import com.dalvaza.mot.core.MOTPipe;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** Hands out ready pipes of one configuration, reusing those given back. */
public class MOTPool {
    private final List<?> tokenizers;
    private final NormalizerConfig normalizer;
    private final List<SemanticProcessor> processors;
    private final Deque<MOTPipe> idlePipes = new ArrayDeque<MOTPipe>();

    public MOTPool(List<?> tokenizers, NormalizerConfig normalizer, List<SemanticProcessor> processors, ProcessingMode mode, int minPipes, int maxPipes) {
        this.tokenizers = tokenizers;
        this.normalizer = normalizer;
        this.processors = processors;
    }

    public synchronized MOTPipe acquirePipe() throws Exception {
        MOTPipe pipe = idlePipes.poll();
        if (pipe == null) {
            pipe = LinguisticFactory.buildQueryPipe(tokenizers, normalizer, processors);
            pipe.init();
        }
        return pipe;
    }

    public synchronized void releasePipe(MOTPipe pipe) {
        idlePipes.push(pipe);
    }

    public synchronized void release() {
        for (MOTPipe pipe : idlePipes) {
            pipe.release();
        }
        idlePipes.clear();
    }
}

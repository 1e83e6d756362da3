package com.dalvaza.gwt.bconsole.search.processors;

import com.dalvaza.linguistic.MOTPool;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.processors.QueryProcessorContext;

import org.apache.log4j.Logger;

/**
 * Super-class for query processors using a MOT pool.
 *
 */
public abstract class MOTBasedQueryProcessor {
    protected static final Logger logger = Logger.getLogger(MOTBasedQueryProcessor.class);
    //Volatile as we try to do a double-checking inside getMotPool()
    private volatile MOTPool motPool = null;
    private final String resourceFile;

    /**
     * Constructor.
     * 
     * @param resourceFile the resource dir for this {@link MOTBasedQueryProcessor}
     */
    public MOTBasedQueryProcessor(String resourceFile) {
        super();
        this.resourceFile = resourceFile;
    }

    /**
     * Get the MOT pool and create it if it is not initialized.
     *
     * @return the MOT pool
     * @throws Exception on an exception during the MOTProcessor configuration.
     */
    public MOTPool getMotPool(QueryProcessorContext procContext) throws Exception {
        // Read the volatile field once into a local, so the fast path costs a single volatile read
        // and returns the same reference it tested.
        MOTPool res = motPool;
        if (res == null) {
            synchronized (this) {
                // Re-read under the lock. Another thread may have created the pool while this one
                // waited, and skipping this check would build a second pool.
                res = motPool;
                if (res == null) {
                    // The field is set only after createMOTPool returns. If creation throws, it
                    // stays null and the next call tries again.
                    motPool = res = createMOTPool(procContext);
                }
            }
        }
        return res;
    }

    /**
     * Get the resource file for this {@link MOTBasedQueryProcessor}.
     * @return the resource file
     */
    public String getResourceFile() {
        return resourceFile;
    }

    /**
     * Create a MOT Pool for this processor.
     * 
     * @param procContext the execution context for this processor
     * @return the created MOTPool
     * @throws Exception on an exception during the MOTProcessor configuration.
     */
    abstract protected MOTPool createMOTPool(QueryProcessorContext procContext) throws Exception;
    
    /**
     * Release the MOTPool, and reset it to null.
     *
     */
    public void release() {
        //Double-checked locking only if we already have a pool
        //We don't want to create a new pool just for releasing.
        if (motPool != null) {
            synchronized(this) {
                if (motPool != null) {
                    // The pool is released and cleared under the same lock that guards creation,
                    // so the next getMotPool call builds a fresh pool.
                    motPool.release();
                    motPool = null;
                }
            }
        }
    }
    
    /**
     * Process a query with this processor.
     * 
     * @param procContext the execution context for this processor
     * @param context the context of the query
     * @throws QueryProcessingException On an exception occurred while processor the query
     */
    public abstract void process(QueryProcessorContext procContext, QueryContext context) throws QueryProcessingException;
}

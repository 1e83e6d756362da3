package com.dalvaza.gwt.bconsole.search.processors;

import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.processors.QueryProcessorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * Thread-safe class holding a list of MOT processors
 *
 */
public class MOTBasedQueryProcessorList {
    private static final Logger logger = Logger.getLogger(MOTBasedQueryProcessorList.class);

    /**
     * Many queries can hold the read lock at once in process and release. Add and remove need the
     * write lock and wait for in-flight loops, so the ArrayList never changes during iteration,
     * which would throw ConcurrentModificationException.
     */
    private final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private final List<MOTBasedQueryProcessor> processors = new ArrayList<MOTBasedQueryProcessor>();

    public MOTBasedQueryProcessorList() {
    }

    /**
     * Add a new processor to the list
     *
     * @param processor the processor to add
     *
     * @return true if the processor successfully added, false otherwise.
     */
    public boolean addProcessor(MOTBasedQueryProcessor processor) throws QueryProcessingException {
        rwl.writeLock().lock();
        try {
            // Duplicates are kept, so a processor added twice runs twice. ArrayList.add always
            // returns true.
            return processors.add(processor);
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Remove a processor from the list
     *
     * @param processor the processor to remove
     *
     * @return true if the processor successfully removed, false otherwise.
     *
     */
    public boolean removeProcessor(MOTBasedQueryProcessor processor) {
        rwl.writeLock().lock();
        try {
            // Removes only the first element equal to the argument. The removed processor's pool
            // is not released here.
            return processors.remove(processor);
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Process a query : apply each query processor
     *
     * @param procContext the context of the processor
     * @param context the query context
     *
     * @throws QueryProcessingException on an error while processing the query
     */
    public void process(QueryProcessorContext procContext, QueryContext context) throws QueryProcessingException {
        rwl.readLock().lock();
        try {
            // Processors run in insertion order, and each sees the changes made to the context by
            // earlier ones. The first exception stops the rest.
            for (MOTBasedQueryProcessor processor : processors) {
                logger.debug("Processing: " + processor.getClass().getName());
                processor.process(procContext, context);
            }
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * Release all the processor of the list
     */
    public void release() {
        // A read lock is enough because the list itself is not modified. Each processor guards its
        // own pool release.
        rwl.readLock().lock();
        try {
            for (MOTBasedQueryProcessor processor: processors) {
                processor.release();
            }
        } finally {
            rwl.readLock().unlock();
        }
    }
}

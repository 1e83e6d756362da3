/*
 * Base for builders that compile configuration data into versioned cache directories. Subclasses
 * call createDataDirectory, then createCache, which sets cacheFilePath and reports whether a fresh
 * directory must be filled. The .ready marker a subclass writes inside that directory is how later
 * calls tell a finished cache from an interrupted one.
 */
package com.dalvaza.gwt.bconsole.search.resources;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public abstract class ResourcesBuilder {
	protected static final Logger LOGGER = Logger.getLogger(ResourcesBuilder.class);
	
	protected final String bcConfigDirectory;
	protected final String processName;
	
	/**
	 * Set by createCache and null until then, so getCacheFilePath only means something after that
	 * call.
	 */
	protected String cacheFilePath = null;
	
	protected ResourcesBuilder(String bCConfigDirectory, String processName) {
		bcConfigDirectory = bCConfigDirectory;
		this.processName = processName;
	}
	
	public String getCacheFilePath() {
		return cacheFilePath;
	}
	
	//////////////////////////////////////////////////////
	// PROTECTED
	//////////////////////////////////////////////////////
	
	protected String createCacheFilePath(String cacheName, int configVersion, long lastModificationDate, boolean isStagingConfiguration) {
		// For config dir /conf, process p, cache app1_synonyms and production version 3, the path
		// is /conf/p/cache_app1_synonyms_production_3; staging uses the last modification date
		// instead, so each edit gets its own directory.
		StringBuilder cacheFilePath = new StringBuilder(bcConfigDirectory + File.separator + processName + File.separator + "cache_" + cacheName + "_");
		if (isStagingConfiguration) {
			cacheFilePath.append("staging_");
			cacheFilePath.append(lastModificationDate);
		} else {
			cacheFilePath.append("production_");
			cacheFilePath.append(configVersion);
		}
		return cacheFilePath.toString();
	}
	
	protected void createDataDirectory(){
		File bcDataDirectory = new File(bcConfigDirectory + File.separator + processName);
		if (!bcDataDirectory.exists())
			bcDataDirectory.mkdirs();
	}
	
	/**
	 * Returns true only when this call created the directory, which tells the caller to fill it.
	 */
	protected boolean createCache(String cacheName, int configVersion, long lastModificationDate, boolean isStagingConfiguration) throws Exception {
		cacheFilePath = createCacheFilePath(cacheName, configVersion, lastModificationDate, isStagingConfiguration);
		File cache = new File(cacheFilePath);
		
		if (cache.exists()) {
			LOGGER.debug("Cache found, checking if ready");

			File isCacheReady = new File(cache, ".ready");
			// A directory without the marker is treated as an interrupted build and removed.
			if (!isCacheReady.exists()) {
				LOGGER.debug("Cache not ready, clearing");
				FileUtils.deleteDirectory(cache);
				LOGGER.debug("Cache cleared");
			} else {
				LOGGER.debug("Cache ready");
			}
			
		}
		
		if (!cache.exists()) {
			// mkdir creates no parent directories, which is why createDataDirectory must run
			// first.
			cache.mkdir();
			
			if (cache.exists()) {
				LOGGER.debug("Cache created");
				return true;
			} else {
				return false;
			}
		}
		// A ready cache already exists, so there is nothing to build.
		return false;
	
	}
}

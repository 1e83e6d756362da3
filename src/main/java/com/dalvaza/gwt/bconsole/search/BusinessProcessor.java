package com.dalvaza.gwt.bconsole.search;

import com.dalvaza.bee.ConfigurationReader;
import com.dalvaza.bee.Queen;
import com.dalvaza.cv360.adminapi.AdministrationClient;
import com.dalvaza.cv360.config.ConfigurationFile;
import com.dalvaza.cv360.config.ConfigurationSerializer;
import com.dalvaza.cv360.service.ServiceClientFactory;
import com.dalvaza.gwt.bconsole.client.model.generalconf.BusinessConsoleConfiguration;
import com.dalvaza.gwt.bconsole.client.model.relevance.BoostedHits;
import com.dalvaza.gwt.bconsole.client.model.relevance.RelevanceTuning;
import com.dalvaza.gwt.bconsole.client.model.relevance.Synonyms;
import com.dalvaza.gwt.bconsole.search.processors.MOTBasedQueryProcessorList;
import com.dalvaza.gwt.bconsole.search.processors.boostedHits.BoostedHitsProcessor;
import com.dalvaza.gwt.bconsole.search.processors.relevanceTuning.RelevanceTuningProcessor;
import com.dalvaza.gwt.bconsole.search.processors.synonyms.SynonymsProcessor;
import com.dalvaza.gwt.bconsole.search.resources.BoostedHitsResourcesBuilder;
import com.dalvaza.gwt.bconsole.search.resources.RelevanceTuningResourcesBuilder;
import com.dalvaza.gwt.bconsole.search.resources.SynonymsResourcesBuilder;
import com.dalvaza.mercury.component.config.CVComponentConfig;
import com.dalvaza.mercury.component.config.CVComponentConfigClass;
import com.dalvaza.mercury.component.config.CVComponentConfigNone;
import com.dalvaza.search.query.QueryContext;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.processors.CustomQueryProcessor;
import com.dalvaza.search.query.processors.QueryProcessorContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Core class in charge of building the query processors based onto the set-up applied in the administration from the Business Console,
 * cache their stuff and let the QP and indexing process do their job.
 * 
 */
@CVComponentConfigClass(configClass = CVComponentConfigNone.class)
public class BusinessProcessor extends CustomQueryProcessor {

	/*
	 * Static stuff.
	 */
	
	/**
	 * The internal logger.
	 */
	private final static Logger LOGGER = Logger
			.getLogger(BusinessProcessor.class);

	/**
	 * Where does the component data reside?
	 */
	private final static String DATADIR = System.getenv("NGDATADIR");

	/**
	 * The configuration directory for the Business Console related stuff.
	 */
	private final static String BC_CONFIGDIR = DATADIR + File.separator + "businessConsole";

	/**
	 * The directory containing the information related to the available 360 applications.
	 */
	private final static String THREESIXTY_APPS_PATH = "360" + File.separator + "applications";

	/**
	 * List of configuration files that must reside in an application in order to consider it as a 360 application expected by the
	 * Business Console.
	 */
	private static final List<String> APP_MANDATORY_FILES;
	
	static {
		List<String> mandatoryFileNames = new ArrayList<String>();
		// The file names come from each model class's ConfigurationFile annotation. If the
		// annotation is missing, getAnnotation returns null and class initialization fails.
		mandatoryFileNames.add(BusinessConsoleConfiguration.class.getAnnotation(ConfigurationFile.class).filename());
		mandatoryFileNames.add(Synonyms.class.getAnnotation(ConfigurationFile.class).filename());
		mandatoryFileNames.add(BoostedHits.class.getAnnotation(ConfigurationFile.class).filename());
		mandatoryFileNames.add(RelevanceTuning.class.getAnnotation(ConfigurationFile.class).filename());

		// The list is made read-only because it is shared across all instances.
		APP_MANDATORY_FILES = Collections.unmodifiableList(mandatoryFileNames);
	}

	/*
	 * Attributes.
	 */
	
	/**
	 * The administration client instance.
	 */
	private volatile AdministrationClient adminClient = null;
	
	/**
	 * This component's production cache. It is organized in a way that the cache for a particular application can be easily accessed by
	 * the application identifier. When the query processor is deployed, the cache will be loaded with the production cache for all existing
	 * 360 applications.
	 */
	private Map<String, MOTBasedQueryProcessorList> queryProcessorListCache = new HashMap<String, MOTBasedQueryProcessorList>();

	/**
	 * The query processor context.
	 */
	private QueryProcessorContext procContext;
	
	/**
	 * Instantiates the query processor from the provided configuration object.
	 * @param config {@link CVComponentConfig}, the json configuration, not used here.
	 * @throws QueryProcessingException if the component could not be instantiated.
	 */
	public BusinessProcessor(CVComponentConfig config) throws QueryProcessingException {
		// The configuration object only goes to the parent; this class reads nothing from it.
		super(config);
	}
	
	/**
	 * When the component initializes, it loads the production cache for all the applications that have all the expected configuration files.
	 * 
	 * @param ctx the query processor context.
	 * @throws Exception if the component can not be initialized.
	 */
	@Override
	public void onInit(QueryProcessorContext ctx) throws Exception {
		super.onInit(ctx);
		LOGGER.debug("Initializing production cache.");

		// In the 360 applications folder, check all applications that are business console ones and load their cache.
		File[] appDirectories = ConfigurationReader.listMasterFolder(THREESIXTY_APPS_PATH);
		if (appDirectories != null) {
			for (File appDirectory : appDirectories) {
				// The hidden-folder check runs before the costlier folder listing done by
				// isBusinessConsoleApplication. Directory names are never empty, so charAt(0) is
				// in range.
				if (appDirectory.isDirectory() && appDirectory.getName().charAt(0) != '.' && isBusinessConsoleApplication(appDirectory)) {
					// OK, this is a Business Console application, load its cache.
					String appId = appDirectory.getName();
					
					// Find the configurations.
					BusinessConsoleConfiguration bCConfig = getBusinessConsoleConfiguration(appId, false);
					
					// Load the processor list.
					MOTBasedQueryProcessorList processorList = new MOTBasedQueryProcessorList();

					// Load the processors.
					setProcessors(appId, false, bCConfig, processorList);

					// Add it to the cache.
					this.queryProcessorListCache.put(appId, processorList);

					LOGGER.debug("Cache for the application '" + appId + "' has been loaded successfully.");
				}
			}
		}

		LOGGER.debug("Production cache initialized.");
		
		// The context is stored only after the whole cache has loaded. If loading throws, it stays
		// null.
		this.procContext = ctx;
	}

	/**
	 * Releases the resources on component's shutdown.
	 * @param allInstances {@link Boolean} passed on to the parent deinitialization.
	 * @throws Exception if there's a problem in the deinitialization.
	 */
	@Override
	public void onDeinit(boolean allInstances) throws Exception {
		// Releases all the query processor lists
		for (MOTBasedQueryProcessorList processorList : this.queryProcessorListCache.values()) {
			// Every cached list is released here, but the map itself is not cleared.
			processorList.release();
		}
		super.onDeinit(allInstances);
	}

	/**
	 * The core method of this query processor.
	 * In production mode it uses the production cache; in staging mode it builds the processors from the staging configuration.
	 * @param context {@link QueryContext}, the query context that keeps track of everything happening while processing a query.
	 * @throws QueryProcessingException if the query can not be modified.
	 */
	public void process(QueryContext context) throws QueryProcessingException {
		// Must return immediately on queries other than the default one.
		if (context.currentQueryName != null && !context.currentQueryName.equals("_default_")) {
			return;
		}
		// A query with no "_default_" UQL entry is left untouched. A null query gets past this
		// check and is stopped by the null test below.
		if (context.query != null && context.query.uqlQueries.get("_default_") == null) {
			return;
		}

		LOGGER.debug("Processing...");

		// As we need the application ID in any case, extract it first.
		if (context.query == null || context.query.parameters == null) {
			LOGGER.debug("Canceled!");
			return;
		}
		
		String appId = context.query.parameters.getParameterValue("applicationId");

		LOGGER.debug("ApplicationID: " + appId);
		// Only a missing identifier is rejected. An unknown identifier simply finds no cache entry
		// in production.
		if (appId == null) {
			LOGGER.debug("ApplicationID can not be null... Done.");
			return;
		}
		
		// Boolean.valueOf treats a missing parameter, or any value other than a case-insensitive
		// "true", as production mode.
		boolean isStaging = Boolean.valueOf(context.query.parameters.getParameterValue("stagingMode"));
		LOGGER.debug("Staging? " + isStaging);

		
		/*
		 * Production mode.
		 */
		if (!isStaging) {
			/*
			 * In production mode, the processors loaded at initialization are used.
			 */
			MOTBasedQueryProcessorList processorList = this.queryProcessorListCache.get(appId);

			// Applications that were not Business Console applications at init, or were created
			// later, get no processing in production until the component is initialized again. The
			// cache is written only in onInit.
			if (processorList != null) {
				processorList.process(this.procContext, context);
			}
		} else {			
			
			/*
			 * In staging mode, the processors are built for this query only from the staging configuration.
			 */
			
			MOTBasedQueryProcessorList processorList = new MOTBasedQueryProcessorList();
			// The list is created outside the try so that the finally block can always release it,
			// even when loading or processing fails.
			try {						
				// The business console configuration regroups the synonyms, boosted hits, etc. set-up.
				BusinessConsoleConfiguration bCConfig = getBusinessConsoleConfiguration(appId, isStaging);

				// Load the processors.
				setProcessors(appId, isStaging, bCConfig, processorList);
				
				processorList.process(this.procContext, context);
			} catch (Exception e) {
				// Every failure, including an existing QueryProcessingException, is wrapped in a
				// new one with the same message.
				throw new QueryProcessingException(e.getMessage(), e);
			} finally {
				// At the end of the process of the query, release the resources.
				processorList.release();
			}
		}
		LOGGER.debug("Done.");
	}

	/**
	 * Get the {@link AdministrationClient} or create it if it doesn't exist.
	 * 
	 * @return the {@link AdministrationClient}.
	 * @throws ConnectException if the service is not known.
	 */
	private AdministrationClient getAdminClient() throws ConnectException {
	    // Double-checked lazy creation. The volatile field makes a fully built client visible to
	    // other threads, and the local copy saves a second volatile read on the fast path. The
	    // client is created only when staging configuration is first needed.
	    AdministrationClient res = this.adminClient;
	    if (res == null) {
	      synchronized (this) {
	        res = this.adminClient;
	        if (res == null) {
	          // If the service lookup throws, the field stays null and the next call tries again.
	          this.adminClient = res = new AdministrationClient(ServiceClientFactory.getServiceInfo("360-administration-service"));
	        }
        }
      }
	    return res;
	  }
	
	/**
	 * This method returns the {@link BusinessConsoleConfiguration} for a certain application.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link BusinessConsoleConfiguration}], the configuration for this application.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private BusinessConsoleConfiguration getBusinessConsoleConfiguration(String appId, boolean stagingMode) throws Exception {
		if (stagingMode) {
		  // Staging configuration comes from the administration service. Production configuration
		  // is read from the master files.
		  return getAdminClient().getConfiguration(appId, BusinessConsoleConfiguration.class);
		} else {
			return getConfiguration(appId, BusinessConsoleConfiguration.class);
		}
	}

	/**
	 * This method returns the {@link Synonyms} for a certain application.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link Synonyms}], the configuration for this application.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private Synonyms getSynonyms(String appId, boolean stagingMode) throws Exception {
		if (stagingMode) {
        return getAdminClient().getConfiguration(appId, Synonyms.class);
		} else {
			return getConfiguration(appId, Synonyms.class);
		}
	}

	/**
	 * This method indicates if an application has at least one synonyms set defined.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link Boolean}], true if there's at least one synonyms set defined, false otherwise.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private boolean hasSynonyms(String appId, boolean stagingMode) throws Exception {
		// Count the number of elements in the set of synonyms.
		return (getSynonyms(appId, stagingMode).getSynonymSet().size() != 0);
	}

	/**
	 * This method returns the {@link RelevanceTuning} for a certain application.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link RelevanceTuning}], the configuration for this application.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private RelevanceTuning getRelevanceTuning(String appId, boolean stagingMode) throws Exception {
		if (stagingMode) {
		  return getAdminClient().getConfiguration(appId, RelevanceTuning.class);
		} else {
			return getConfiguration(appId, RelevanceTuning.class);
		}
	}

	/**
	 * This method indicates if an application has at least one relevance tuning category score defined.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link Boolean}], true if there's at least one category score set or built-in category score defined, false otherwise.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private boolean hasRelevanceTuning(String appId, boolean stagingMode) throws Exception {
		// Check that the category set of the relevance tuning configuration contains something
		RelevanceTuning relevanceTuning = getRelevanceTuning(appId, stagingMode);

		// Either a non-empty category score set list or a non-empty built-in score list is enough.
		// Every nullable step is checked before it is used.
		return (relevanceTuning != null && (relevanceTuning.getCategoryScoreSets().size() > 0 ||
				(relevanceTuning.getBuiltInCategoryScoreSet() != null && relevanceTuning.getBuiltInCategoryScoreSet().getCategoryScores() != null &&
						relevanceTuning.getBuiltInCategoryScoreSet().getCategoryScores().size() > 0)));
	}

	/**
	 * This method returns the {@link BoostedHits} for a certain application.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link BoostedHits}], the configuration for this application.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private BoostedHits getBoostedHits(String appId, boolean stagingMode) throws Exception {
		if (stagingMode) {
		  return getAdminClient().getConfiguration(appId, BoostedHits.class);
		} else {
			return getConfiguration(appId, BoostedHits.class);
		}
	}

	/**
	 * This method indicates if an application has at least one boosted hits set defined.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the configuration is required.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the configuration is staging one or not.
	 * @return [{@link Boolean}], true if there's at least one boosted hits set defined, false otherwise.
	 * @throws Exception
	 *             if the retrieval fails.
	 */
	private boolean hasBoostedHits(String appId, boolean stagingMode) throws Exception {
		// Count the number of elements in the set of boosted hits.
		return (getBoostedHits(appId, stagingMode).getBoostedHitSets().size() != 0);
	}

	/**
	 * Sets the processors in the current {@link MOTBasedQueryProcessorList}.
	 * 
	 * @param appId
	 *            [{@link String}], the ID of the application for which the processors are created.
	 * @param stagingMode
	 *            [{@link Boolean}], indicates if the processors are related to a staging configuration.
	 * @param bCConfig
	 *            [{@link BusinessConsoleConfiguration}], the overall configuration of the processor for the application.
	 * @param processorList
	 *            [{@link MOTBasedQueryProcessorList}], the list of processors to update.
	 * @throws Exception
	 *             if the filling fails.
	 */
	private void setProcessors(String appId, boolean stagingMode, BusinessConsoleConfiguration bCConfig, MOTBasedQueryProcessorList processorList) 
			throws Exception {
		// These are read once per setup and shared by all three builders. The version is passed to
		// the builders as an int, while the cleanup compares against a long.
		String processName = Queen.getMandatoryStringKey("processName");
		int configVersion = ConfigurationReader.getConfigVersion();
		
		// Set up the synonyms if required.
		if (bCConfig.isSynonymsConfigurationActive() && hasSynonyms(appId, stagingMode)) {
			SynonymsResourcesBuilder sBuilder = new SynonymsResourcesBuilder(BC_CONFIGDIR, processName);
			sBuilder.compile(appId, stagingMode, configVersion, getSynonyms(appId, stagingMode));
			processorList.addProcessor(new SynonymsProcessor(sBuilder.getCacheFilePath(), bCConfig.getSynonymsConfiguration()));
		}

		// Set up the boosted hits if required.
		if (bCConfig.isBoostedHitsConfigurationActive() && hasBoostedHits(appId, stagingMode)) {
			BoostedHitsResourcesBuilder bHBuilder = new BoostedHitsResourcesBuilder(BC_CONFIGDIR, processName);
			bHBuilder.compile(appId, stagingMode, configVersion, getBoostedHits(appId, stagingMode));
			processorList.addProcessor(new BoostedHitsProcessor(bHBuilder.getCacheFilePath(), bCConfig.getBoostedHitsConfiguration()));
		}

		// Set up the relevance tuning if required.
		if (bCConfig.isRelevanceTuningConfigurationActive() && hasRelevanceTuning(appId, stagingMode)) {
		  // The configuration is fetched again after the has-check. In staging mode that is a
		  // second call to the administration service.
		  RelevanceTuning relevanceTuning = getRelevanceTuning(appId, stagingMode);
		  RelevanceTuningResourcesBuilder rTBuilder = new RelevanceTuningResourcesBuilder(BC_CONFIGDIR, processName);
		  rTBuilder.compile(appId, stagingMode, configVersion, relevanceTuning);
		  // The built-in set may be missing, as hasRelevanceTuning allows; then there are no defaults.
		  processorList.addProcessor(new RelevanceTuningProcessor(rTBuilder.getCacheFilePath(),
		      relevanceTuning.getBuiltInCategoryScoreSet() != null ? relevanceTuning.getBuiltInCategoryScoreSet().getCategoryScores() : null,
		      bCConfig.getRelevanceTuningConfiguration()));
		}
		
		// Remove the stale configuration caches.
		clearStaleProductionCache();
	}
	
	/**
	 * This method removes all the stale production cache directories, keeping only the two newest versions that are not greater than
	 * the current configuration version.
	 */
	public void clearStaleProductionCache() {
		// Any failure here is only logged, so cache cleanup never makes processor setup or a query
		// fail.
		try {
			// Iterate on all the cache files of the component to know its purpose:
			long configVersion = ConfigurationReader.getConfigVersion();
			Map<String, List<Long>> cacheFilesByAppAndProcessor = new HashMap<String, List<Long>>();
	
			// The resources builders write their caches in the folder of this process.
			File bcConfigDir = new File(BC_CONFIGDIR, Queen.getMandatoryStringKey("processName"));
			// listFiles returns null when the directory is missing or unreadable, and then nothing
			// is cleaned.
			if (bcConfigDir.listFiles() != null) {
				for (File configFile : bcConfigDir.listFiles()) {
					String configFileName = configFile.getName();
					// If it's not a directory or not named like a versioned production cache...
					if (!configFile.isDirectory() || !configFileName.matches("cache_.+_.+_production_[0-9]+")) {
						// Not a cache file, ignore.
						continue;
					}

					// Extract version.
					String root = configFileName.substring(0, configFileName.lastIndexOf("_") + 1);
					// The regex guarantees a digit suffix, so only the text after the last
					// underscore is parsed. For example, "cache_app1_synonyms_production_12" gives
					// root "cache_app1_synonyms_production_" and version 12. A digit run too long
					// for a long throws NumberFormatException, and the outer catch then ends the
					// whole cleanup pass with only a warning.
					Long versionNumber = Long.parseLong(configFileName.substring(configFileName.lastIndexOf("_") + 1));

					// Stale if greater than current configuration version.
					if (versionNumber > configVersion) {
						// Stale work file.
						LOGGER.debug("Delete stale businessConsole cache file: " + configFile.getName());
						// This removes the whole directory tree and swallows any deletion error.
						// The continue keeps a version newer than the current configuration out of
						// the keep-two count.
						FileUtils.deleteQuietly(configFile);
						continue;
					}

					// count versions of all the cache files.
					List<Long> cacheFiles = cacheFilesByAppAndProcessor.get(root);
					if (cacheFiles == null) {
						cacheFiles = new ArrayList<Long>();
						cacheFilesByAppAndProcessor.put(root, cacheFiles);
					}
					cacheFiles.add(versionNumber);
				}
			}
	
			// Keep only the last 2 versions of each cache file
			for (Map.Entry<String, List<Long>> entry : cacheFilesByAppAndProcessor.entrySet()) {
				// The values are Long, so sorting is numeric and version 10 correctly sorts after
				// version 9.
				Collections.sort(entry.getValue());
				// The list is sorted ascending, so every entry except the last two is deleted. For
				// versions [3, 5, 7, 9], 3 and 5 are deleted and 7 and 9 are kept. With two or
				// fewer versions, size minus 2 is at most zero and nothing is deleted.
				for (int i = 0; i < (entry.getValue().size() - 2); i++) {
					// Delete this cache file set (synonyms, boosted hits...).
					String path = entry.getKey() + entry.getValue().get(i);
					// The directory name is rebuilt from the root, which keeps its trailing
					// underscore, plus the version. For example, root "..._production_" with
					// version 3 gives "..._production_3".
					File cacheFile = new File(bcConfigDir, path);
					LOGGER.debug("Delete stale businessConsole cache file: " + cacheFile.getName());
					FileUtils.deleteQuietly(cacheFile);
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Clear stale business console cache failed.", e);
		}
	}

	/**
	 * Returns a configuration for an application. It uses ConfigurationReader.
	 * 
	 * @param appId
	 *            [{@link String}] the id of the application.
	 * @param klass
	 *            [{@link Class}] the class of the configuration to load.
	 * @return [T] a configuration.
	 * @throws FileNotFoundException
	 * @throws Exception
	 */
	private <T> T getConfiguration(String appId, Class<T> klass) throws FileNotFoundException, Exception {
		// Get the content.
		byte[] bytesContent = 
				ConfigurationReader.getMasterFileBytesContentChecked(THREESIXTY_APPS_PATH + File.separator + appId + File.separator + klass.getSimpleName() + ".xml");
		// The file name is the class's simple name plus ".xml".
		return ConfigurationSerializer.deserializeConfiguration(bytesContent, klass);
	}

	/**
	 * This method determines if an application is a Business Console application or not.
	 * @param appDirectory the directory of the application.
	 * @return true if this is a Business Console application, false otherwise.
	 */
	private boolean isBusinessConsoleApplication(File appDirectory) {
		// A null listing means the folder is not a Business Console application. Names are
		// compared exactly and case-sensitively.
		File[] appFiles = ConfigurationReader.listMasterFolder(THREESIXTY_APPS_PATH + File.separator + appDirectory.getName());
		
		if (appFiles != null) {
			for (String mandatoryFileName : APP_MANDATORY_FILES) {
				// Find if the app contains this.
				boolean found = false;

				for (File appFile : appFiles) {
					if (appFile.getName().equals(mandatoryFileName)) {
						found = true;
						break;
					}
				}

				// One missing mandatory file is enough to reject the application.
				if (!found) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}
}

package com.galvedor.iframe.commons.finder;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

/**
	 * Singleton wrapper around a single OSCache cache administrator.
	 */
	public class CacheList
	{
		private static String CLASS_NAME = "com.galvedor.iframe.commons.finder.CacheList";
		/**
		 * Declared before the static block, which logs. Moving it below the block would leave log
		 * null when the block runs.
		 */
		private static Logger log = Logger.getLogger(CLASS_NAME);
		/** Singleton instance */
		protected static CacheList instance = new CacheList();

		/** The single cache administrator */
		private static final GeneralCacheAdministrator mainCache;

		/** Value retrieved from IFrame Properties.
		 *  If true, objects are cached by putObject even when
		 *  ignoreAutoCacheTO is false; otherwise only calls with
		 *  ignoreAutoCacheTO set to true cache the object.
		 */
		public static final boolean autoCacheTO;

      /** Value retrieved from IFrame Properties.
         *  DEFAULT: -1
         */
      public static final int invalidateAfter;

		static
		{
			if (log.isDebugEnabled()) {
				log.debug("Entering CacheList static initialization block...");	
			}
				
			// Boolean parsing accepts only "true", ignoring case. Any other value, such as "yes",
			// gives false. The default is true.
			autoCacheTO = new Boolean(DefaultIFrameProperties.getPropertyAsString("autoCacheTO","true")).booleanValue();
			if (log.isDebugEnabled()) { 
				log.debug("iframe-default.properties.autoCacheTO="+autoCacheTO);
			}

			// A missing or non-numeric value gives -1.
			invalidateAfter = DefaultIFrameProperties.getPropertyAsInt("invalidateAfter",-1);
			if (log.isDebugEnabled()) {
				log.debug("iframe-default.properties.invalidateAfter="+invalidateAfter);
			}
			// Configured by OSCache's own properties, not by iframe-default.properties.
			mainCache = new GeneralCacheAdministrator();
			
			if (log.isDebugEnabled()) {
				log.debug("Exiting CacheList static initialization block...");
			}
		}

		/**
		 * Private constructor so that the constructor of this class cannot
		 * be called anywhere except by this class
		 */
		private CacheList()
		{
		}
		
		/**
		 * Returns the instance of the CacheList, creating it if it
		 * doesn't already exist.
		 */
		public static CacheList getInstance()
		{
			if (log.isDebugEnabled()) {
				log.debug("in getInstance()...");
			}
			
			// instance is already set during class initialization, so this branch normally does
			// not run.
			if(instance == null)
			{
				synchronized (CacheList.class)
				{
					instance = new CacheList();
				}
			}

			return instance;
		}

		/**
		 * This method retrieves the object (if available) from the cache.
		 * No locking is required, OSCache is a threadsafe component.
		 * 
		 * @param key Key value associated with the cached object to retrieve
		 * 
		 * @return Object associated with the key or null if either the key is
		 * invalid or the object is stale.
		 */
		public Object getObject(String key)
		{
			if (log.isDebugEnabled()) {
				log.debug("in getObject(String key)...");
			}
				
			try
			{
				Object t = mainCache.getFromCache(key);
				if (log.isDebugEnabled()) {
					log.debug("Cache object AVAILABLE:" + key);
				}					
				return t;
			}
			catch (NeedsRefreshException ex)
			{
				// After a NeedsRefreshException, OSCache holds an update lock on the key.
				// cancelUpdate releases it so other readers of that key are not left waiting.
				mainCache.cancelUpdate(key);
				if (log.isDebugEnabled()) {
					log.debug("Cache object STALE/NON-EXISTENT:" + key);
				}				
				return null;
			}
		}
		
		/**
		 * Retrieve object associated with key from the cache if it has not been 
		 * modified since the given refreshPeriod. If the item needs refresh,
		 * the pending update is cancelled and null is returned.
		 * 
		 * @param key Key value associated with the cached object to retrieve
		 * @param refreshPeriod maximum valid age from the cached object is accepted
		 * 
		 * @return Object associated with the key or null if either the key is
		 * invalid or the object is stale.
		 */
		public Object getObject(String key, int refreshPeriod)
		{
			if (log.isDebugEnabled()) {
				log.debug("in getObject(String key, int refreshPeriod)...");
			}			
			try
			{
				// refreshPeriod is in seconds. With 60, an entry stored more than a minute ago
				// counts as stale, and null is returned.
				Object t = mainCache.getFromCache(key, refreshPeriod);
				if (log.isDebugEnabled()) {
					log.debug("Cache object AVAILABLE:" + key);
				}
				return t;
			}
			catch (NeedsRefreshException ex)
			{
				mainCache.cancelUpdate(key);
				if (log.isDebugEnabled()) {
					log.debug("Cache object STALE/NON-EXISTENT:" + key);
				}	
				return null;
			}
			
		}

		/**
		 * This method puts the object into the cache under the given group.
		 * No locking is required, OSCache is a threadsafe component.
		 */
		public void putObject(String groupName, String key, Object obj, 
										boolean ignoreAutoCacheTO)
		{
			if (log.isDebugEnabled()) {
				log.debug("in putObject(String groupName, String key, Object value, boolean autoCacheTO)...");
			}			
			// Null objects are never stored, so a null from getObject always means absent or
			// stale.
			if(obj == null)
				return;
			
			putObject(new String[]{groupName}, key, obj, ignoreAutoCacheTO);
			if (log.isDebugEnabled()) {
				log.debug("Put in cache <" + groupName + "> key:" + key);
			}		
		}

		public void putObject(String[] groupName, String key, Object obj, 
										boolean ignoreAutoCacheTO)
		{
			if (log.isDebugEnabled()) {
				log.debug("in putObject(String[] groupName, String key, Object value, boolean ignoreAutoCacheTO)...");
			}
				
			if(obj == null)
				return;
			
			// The object is stored when ignoreAutoCacheTO is true or autoCacheTO is true.
			// Otherwise the call does nothing.
			if(ignoreAutoCacheTO)
				mainCache.putInCache(key, obj, groupName);
			else
			{
				if(autoCacheTO)
					mainCache.putInCache(key, obj, groupName);
			}

			if (log.isDebugEnabled()) {
				for(int i=0; i < groupName.length; i++) {
					log.debug("group"+i+":" + groupName[i]);
				}
			}
		}

		/**
		 * The entry belongs to no group, so only flushKey removes it.
		 */
		public void putObject(String key, Object obj, boolean ignoreAutoCacheTO)
		{		
			if (log.isDebugEnabled()) {
				log.debug("in putObject(String key, Object value, boolean ignoreAutoCacheTO)...");
			}
				
			if(obj == null)
				return;
			
			if(ignoreAutoCacheTO)
			{
				mainCache.putInCache(key, obj);
				if (log.isDebugEnabled()) {
					log.debug("Inserted " + key + " with the value " + obj.toString() + "into Cache." );
				}
			}
			else
			{
				if(autoCacheTO)
				{
					mainCache.putInCache(key, obj);
					if (log.isDebugEnabled()) {
						log.debug("Inserted " + key + " with the value " + obj.toString() + "into Cache." );
					}					
				}
			}
		}
		
		/**
		 * This method removes the object (if available) from the cache.
		 * No locking is required, OSCache is a threadsafe component.
		 */
		public void flushKey(String key)
		{
			if (log.isDebugEnabled()) {
				log.debug("in flushKey(String key)...");
				log.debug("Flushing key from cache:" + key);
			}			
			mainCache.flushEntry(key);
		}

		/**
		 * Entries in the group are then returned from getObject as null.
		 */
		public void flushGroup(String groupName)
		{
			if (log.isDebugEnabled()) {
				log.debug("in flushGroup(String groupName)...\nFlushing group from cache:" + groupName);	
			}
			mainCache.flushGroup(groupName);
		}
		
		public void flushGroups(String[] groupNames)
		{
			if (log.isDebugEnabled()) {
				log.debug("in flushGroups(String[] groupNames)...");
			}
				
			// groupNames must not be null. An empty array flushes nothing.
			for(int i=0; i < groupNames.length; i++) 
			{
				if (log.isDebugEnabled()) {
					log.debug("Flushing group from cache:" + groupNames[i]);
				}
				mainCache.flushGroup(groupNames[i]);
			}
		}

		/**
		 * Joins names with ", ", so {"a", "b"} gives "a, b".
		 */
		private String groupNameToString(String[] groupNames)
		{
			if (log.isDebugEnabled()) {
				log.debug("in groupNameToString(String[] groupNames)...");
			}
				
			StringBuffer buff = new StringBuffer();
			for(int i=0; i < groupNames.length; i++)
				buff.append(groupNames[i] + ", ");
			return buff.substring(0, buff.length() - 2);			
		}

	} // end class CacheList

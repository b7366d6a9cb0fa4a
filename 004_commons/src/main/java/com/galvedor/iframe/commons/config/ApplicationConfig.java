package com.galvedor.iframe.commons.config;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Container for storing AbstractConfig. All Configurable Classes will 
 *  have an Application Configuration.
 */

public class ApplicationConfig extends AbstractConfig
{

	/** HashMap containing config hashmaps */
	protected HashMap allConfigs;

	/** Application Prefix */
	protected String prefix;

public ApplicationConfig(String prefix)
{
	super();
	
	allConfigs = new HashMap();
	this.prefix=null;
	
	// assign prefix to object
	this.prefix=prefix;
}

	/**
	* @return String the application prefix
	*/
	public String getPrefix()
	{
		return prefix;
	}

	/**
	* Implemented in order for this object to abide by
	* the AbstractConfig contract.
	*/
	public Object getKey()
	{
		// The prefix serves as the key when this ApplicationConfig is itself stored inside another
		// one.
		return getPrefix();
	}

/**
 * Adds a configuration under the given class.
 * 
 * @param abstractConfig com.galvedor.iframe.commons.config.AbstractConfig
 * @param classObj java.lang.Class
 */
public void addConfig(AbstractConfig abstractConfig, Class classObj ) 
{
	// Throws IllegalStateException once frozen, and NullPointerException on a null config or
	// class, before any map is touched.
	checkInputParameters(abstractConfig,classObj);

   // Storage has two levels, class to (getKey() to config). A second config with an equal key
   // under the same class replaces the first.
   HashMap configMap=null;
	
	 // If a hash exists already within the configs list
	 // assign it to Config Map
	 if(allConfigs.containsKey(classObj))
	     configMap=(HashMap)allConfigs.get(classObj);
	 else // otherwise create a new HashMap and add it to the main list
	 {
        configMap = new HashMap();
	 	  this.allConfigs.put(classObj,configMap);
	 }	 


	 // Insert the abstract configuration
	 configMap.put(abstractConfig.getKey(),abstractConfig);
}

	/**
	* Finds the configuration stored under the given key and class.
	* 
	* @param key java.lang.String
	* @param classObj java.lang.Class
	*/
	public AbstractConfig findConfig(String key, Class classObj)
	{
		if ((key == null) || (classObj == null))
		{
			return null;
		}

		HashMap configMap = null;

		// If a hash exists already within the configs list
		// assign it to Config Map
		Object configMapObj = allConfigs.get(classObj);

		if (configMapObj == null)
		{
			return null;
		}

		configMap = (HashMap) configMapObj;

		// The key is a String, so a config whose getKey() returns another type can only be reached
		// through findConfigs.
		return (AbstractConfig) configMap.get(key);
	}

	/**
	* Returns all configurations stored under the given class,
	* or null if there are none.
	*/
	public AbstractConfig[] findConfigs(Class classObj)
	{
		HashMap configMap = (HashMap) allConfigs.get(classObj);
		if (configMap == null)
		{
			return null;
		}

		// The empty array only fixes the element type. toArray allocates one of the right size, in
		// HashMap order.
		AbstractConfig[] emptyArray = new AbstractConfig[] {};

		return (AbstractConfig[]) configMap.values().toArray(emptyArray);
	}

/**
 * Freezes this configuration and every configuration it contains.
 */
public void freeze() 
{
	// Iterate every set of configurations, freezing each
	// individual abstract configuration within them

	this.bConfigured=true;

	// The own flag is set before the children, so adds and removes here fail even if freezing a
	// child throws.
	if(allConfigs.isEmpty())
		return;

	for(Iterator it = this.allConfigs.keySet().iterator(); it.hasNext() ; )
	{
		// findConfigs cannot return null here, because the class came from allConfigs and
		// removeConfig drops empty inner maps. Nested ApplicationConfigs freeze recursively.
		Class classObj = (Class)it.next();

		// Get Abstract Config Array for
		// config objects corresponding to the
		// key returned
		AbstractConfig[] abstractConfig=this.findConfigs(classObj);

		// Freeze each abstract configuration
		for(int i=0;i < abstractConfig.length; i++)
			abstractConfig[i].freeze();
	}
}

/**
 * Removes a configuration stored under the given class.
 * 
 * @param abstractConfig com.galvedor.iframe.commons.config.AbstractConfig
 * @param classObj java.lang.Class
 */
public void removeConfig(AbstractConfig abstractConfig, Class classObj ) 
{
	// Removal is also refused once frozen. Entries match on getKey(), so an equal-keyed object
	// removes the stored one.
	checkInputParameters(abstractConfig,classObj);

   HashMap configMap=null;
	
	 // If a hash exists already within the configs list
	 // assign it to Config Map
	 if(allConfigs.containsKey(classObj))
	     configMap=(HashMap)allConfigs.get(classObj);
	else
		return;
	 
	 // Remove the abstract configuration	  
	 configMap.remove(abstractConfig.getKey());

	// If no configuration set left in hash map remove
	// from main list

	if(configMap.isEmpty())
		allConfigs.remove(classObj);
}

/**
 * Shared guard for addConfig and removeConfig. The frozen check runs before the null check.
 */
private void checkInputParameters(AbstractConfig abstractConfig, Class classObj )
{
	if(bConfigured)
	    throw new IllegalStateException(CONFIG_FROZEN);


	if(abstractConfig==null || classObj==null)
		throw new NullPointerException("Object AbstractConfig/Class NULL");

}
}

package com.galvedor.iframe.commons.config;

import java.io.Serializable;

/**
 * Abstract Configuration base class. All Configuration classes should be 
 * inherited from this class.
 */

public abstract class AbstractConfig implements Serializable
{
	public static final String CONFIG_FROZEN="Configuration is frozen";
	/**
	 * Once true, this flag stays true. Nothing in this class clears it, so freezing is one-way.
	 */
	protected boolean bConfigured;



public AbstractConfig() {
	super();
	bConfigured=false;
}

/**
 * Marks this configuration as frozen.
 */
public void freeze() 
{
	bConfigured=true;
}


/**
 * Subclasses supply the key under which ApplicationConfig files this configuration inside its
 * per-class map.
 */
public abstract Object getKey();


/**
 * @return boolean true if this configuration has been frozen
 */
public boolean isConfigured() {
	return bConfigured;
}
}

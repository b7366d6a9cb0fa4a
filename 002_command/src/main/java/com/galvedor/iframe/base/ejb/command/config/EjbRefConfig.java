/*
 * Collects EJB reference names mapped to JNDI names. Its key is its class name, so a loaded
 * instance can be found again and filled further by later files.
 */
package com.galvedor.iframe.base.ejb.command.config;

import com.galvedor.iframe.commons.config.AbstractConfig;

import java.util.HashMap;
import java.util.Map;

public class EjbRefConfig extends AbstractConfig {
	protected HashMap jndiMapping = new HashMap();
	
	public Object getKey() {
		return getClass().getName();
	}
	
	public Map getProperties() {
		return jndiMapping;
	}
	
	public void setProperty(String name, String value) {
		if (bConfigured) throw new IllegalStateException("Configuration is frozen");
		jndiMapping.put(name, value);
	}
	
	public String getProperty(String name) {
		return (String) jndiMapping.get(name);
	}
}

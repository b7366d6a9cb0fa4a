/*
 * Holds one command's mapping as read from the command XML: its name, which is also its lookup
 * key, its type, service and transaction. It also keeps parameter and result type maps and a map
 * of init properties. Once the inherited configured flag is set, setters and adders throw
 * IllegalStateException; setTransaction is the exception and stays writable.
 */
package com.galvedor.iframe.base.ejb.command.config;

import com.galvedor.iframe.commons.config.AbstractConfig;
import com.galvedor.iframe.commons.datastruct.OrderedMap;

import java.util.HashMap;
import java.util.Map;

public class CommandConfig extends AbstractConfig {
	protected String name;
	protected String type;
	protected String service;
	protected String transaction;
	protected Map param;
	protected Map result;
	protected Map oMapInitProperties;
	
	/**
	 * The lookup key is the name, so two commands with the same name produce the same key.
	 */
	public Object getKey() {
		return getName();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String n) {
		if (bConfigured) throw new IllegalStateException("Configuration is frozen");
		name = n;
	}
	
	public String getService() {
		return service;
	}
	
	public void setService(String n) {
		if (bConfigured) throw new IllegalStateException("Configuration is frozen");
		service = n;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String n) {
		if (bConfigured) throw new IllegalStateException("Configuration is frozen");
		type = n;
	}
	
	public void setTransaction(String n) {
		transaction = n;
	}
	
	public String getTransaction() {
		return transaction;
	}
	
	public Map getServiceParameters() {
		return param;
	}
	
	public void addServiceParameter(String name, Class type) {
		if (isConfigured()) throw new IllegalStateException("Configuration is frozen");			
		// The maps are created on first add, so the getters return null until an entry exists; a
		// repeated name replaces the earlier type.
		if (param == null) param = new OrderedMap();
		param.put(name, type);
	}

	public Map getServiceResults() {
		return result;
	}
	
	public void addServiceResult(String name, Class type) {
		if (isConfigured()) throw new IllegalStateException("Configuration is frozen");			
		if (result == null) result = new OrderedMap();
		result.put(name, type);
	}
	
	public Map getInitProperties() {
		return oMapInitProperties;
	}
	
	public void addInitProperty(Object key, Object value) {
		if (isConfigured()) throw new IllegalStateException("Configuration is frozen");			
		// Init properties use a HashMap, so a repeated key keeps only its last value.
		if (oMapInitProperties == null) oMapInitProperties = new HashMap();
		oMapInitProperties.put(key, value);
	}
}

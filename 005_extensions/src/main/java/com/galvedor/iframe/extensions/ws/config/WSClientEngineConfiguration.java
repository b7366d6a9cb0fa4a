/*
 * Gives an Axis engine a minimal client setup. Every transport lookup, whatever its name, yields
 * the one WSConsumeHandler held by this instance. The type mapping registry is built with the Axis
 * defaults on the first request and reused after that. Handlers, services, global options and
 * deployed services are all reported as null, and configuring or writing the engine does nothing.
 */
package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.WSConsumeHandler;

import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.handlers.soap.SOAPService;

/**
 * SOAPEngine Configuration class - Configures the client handler WSConsumeHandler
 */

public class WSClientEngineConfiguration implements EngineConfiguration {
	
	// Builds the Logger for this class for debugging.
	protected transient Logger log = Logger.getLogger(WSClientEngineConfiguration.class);

	/**
	 * Created together with the configuration, so every transport of one engine shares this single
	 * handler instance.
	 */
	protected Handler oHandler = new WSConsumeHandler();
	protected TypeMappingRegistry tmr = null;

	public void configureEngine(AxisEngine engine) throws ConfigurationException {}

	public void writeEngineConfig(AxisEngine engine) throws ConfigurationException {}

	public Handler getHandler(QName qname) throws ConfigurationException { return null; }

	public SOAPService getService(QName qname) throws ConfigurationException { return null; }

	public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException { return null; }

	/**
	 * The qname is ignored, so any transport name resolves to the same handler.
	 */
	public Handler getTransport(QName qname) throws ConfigurationException { return oHandler; }

	public TypeMappingRegistry getTypeMappingRegistry() throws ConfigurationException {

		// Null until the first call; later calls return the registry already built, including
		// anything registered on it since.
		if (tmr != null) return tmr;
		
		tmr = new TypeMappingRegistryImpl();
		tmr.registerDefault(DefaultTypeMappingImpl.getSingleton());
		
		return tmr;
	}

	public Handler getGlobalRequest() throws ConfigurationException { return null; }

	public Handler getGlobalResponse() throws ConfigurationException { return null; }

	public Hashtable getGlobalOptions() throws ConfigurationException { return null; }

	public Iterator getDeployedServices() throws ConfigurationException { return null; }
	
}

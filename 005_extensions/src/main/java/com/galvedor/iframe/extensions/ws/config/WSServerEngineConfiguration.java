/*
 * Supplies an Axis engine configuration with two working parts: a WSRequestDispatcher, created in
 * the constructor and returned as the global request handler, and a type mapping registry created
 * on first request. Handler, service, transport, global response, option and deployed-service
 * lookups all return null. Both configureEngine and writeEngineConfig do nothing.
 */
package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.WSRequestDispatcher;

import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.handlers.soap.SOAPService;

public class WSServerEngineConfiguration implements EngineConfiguration {
    
    protected transient Logger log = Logger.getLogger(WSServerEngineConfiguration.class);
    /**
     * Set once in the constructor and never reassigned, so every call to getGlobalRequest returns
     * the same dispatcher instance.
     */
    protected Handler oHandler = null;
    protected TypeMappingRegistry tmr = null;
    
    public WSServerEngineConfiguration() {
        //Initialize the handler
        oHandler = new WSRequestDispatcher();
    }
    
    public void configureEngine(AxisEngine engine) throws ConfigurationException {
    }
    
    public void writeEngineConfig(AxisEngine engine) throws ConfigurationException {
    }
    
    public Handler getHandler(QName qname) throws ConfigurationException {
        return null;
    }
    
    public SOAPService getService(QName qname) throws ConfigurationException {
        return null;
    }
    
    public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException {
        return null;
    }
    
    public Handler getTransport(QName qname) throws ConfigurationException {
        return null;
    }
    
    public TypeMappingRegistry getTypeMappingRegistry() throws ConfigurationException {
        // The registry is built on the first call and cached in tmr, so later calls share one
        // registry.
        if (tmr != null) {
            return tmr;
        }
        tmr = new TypeMappingRegistryImpl();
        return tmr;
    }
    
    public Handler getGlobalRequest() throws ConfigurationException {
        return oHandler;
    }
    
    public Handler getGlobalResponse() throws ConfigurationException {
        return null;
    }
    
    public Hashtable getGlobalOptions() throws ConfigurationException {
        return null;
    }
    
    /**
     * Returns null rather than an empty iterator, so a caller must check for null before
     * iterating.
     */
    public Iterator getDeployedServices() throws ConfigurationException {
        return null;
    }
}

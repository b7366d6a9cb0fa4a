package com.galvedor.iframe.extensions.ws.plugin;

import com.galvedor.iframe.extensions.ws.WSException;
import com.galvedor.iframe.extensions.ws.config.WSClientConfigRuleSet;
import com.galvedor.iframe.extensions.ws.config.WSServerConfigRuleSet;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObjects;
import com.galvedor.iframe.extensions.ws.objects.WSObject;
import com.galvedor.iframe.extensions.ws.objects.WSObjects;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This factory holds the web service configurations parsed from the configuration files
 * <br/>
 * All web service configuration files must be configured under struts-config.xml before any Web Service 
 * can be called
 * <br/>
 * Struts-config.xml entry for PlugIn configuration:
 * <br/><blockquote>
 *  &lt;plug-in className=&quot;com.galvedor.iframe.extensions.ws.plugin.WSEnginePlugIn&quot;&gt;
 *      &lt;set-property property=&quot;wsconfig/client/client-config.wsdd&quot;
 *                  value=&quot;/WEB-INF/classes/client.wsdd&quot;/&gt;
 *      &lt;set-property property=&quot;wsconfig/server/server-config.wsdd&quot;
 *                  value=&quot;/WEB-INF/server-config.wsdd&quot;/&gt;
 *      &lt;set-property property=&quot;http.proxyHost&quot; value=&quot;172.16.0.13&quot;/&gt;
 *      &lt;set-property property=&quot;http.proxyPort&quot; value=&quot;8080&quot;/&gt;
 *      &lt;set-property property=&quot;http.nonProxyHosts&quot; value=&quot;172.16.*.*|localhost&quot;/&gt;
 *      &lt;set-property property=&quot;authorization&quot; value=&quot;true&quot;/&gt;
 * &lt;/plug-in&gt;
 * </blockquote>
 * <br/>
 *
 * Authorization is used to indicate whether SOAP client should authenticate itself to the destination
 *
 *
 */
public class WSEngineFactory implements Serializable{

	private static Log log = LogFactory.getLog(WSEngineFactory.class);
	private final static int SERVER_CONFIG = 0;
	private final static int CLIENT_CONFIG = 1;
	/**
	 * Shared instance. Configurations added by any caller build up here and are seen by every
	 * caller of getInstance.
	 */
	protected static WSEngineFactory factory = null;
	private boolean needAuthentication = false;
    protected ClassLoader classLoader = null;
    protected Digester configDigester = null;
	private WSObjects wsObjects;
	private ExposedWSObjects exposedWSObjects;

	/**
	 * This defaultconstructor should not be used
	 * <br/>
	 * Use {@link #getInstance() getInstance} instead
	 *
	 *
	 */
	protected WSEngineFactory() {
	}

	/**
	 * Returns an instance of WSEngineFactory
	 * 
	 * @return  WSEngineFactory object
	 */
	public static WSEngineFactory getInstance() {

		// Built on the first call. Later calls return the same object, so parsed configurations
		// persist for its lifetime.
		if (factory == null)
			factory =  new WSEngineFactory();
		return factory;
	}

	/**
	 * To add a web service configuration to the factory
	 * <br/>
	 * The configuration is added through the full path of the configuration file
	 *
	 *
	 * @param wsConfigPath  full configuration file path
	 * @param name          configuration filename. Only filename with prefix:
	 *                      <br/>
	 *                      <ul>
	 *                      <li>wsconfig/client/ : Client configuration file will be used</li>
	 *                      <li>wsconfig/server/ : Server configuration file will be used/</li>
	 *                      </ul>
	 *
	 * @throws WSException  this event will be fired when there is an error during
	 *                      the parsing file operation
	 */
	public void addWSConfig(String wsConfigPath, String name) throws WSException {
		InputStream input = null;

		try {
			// The name prefix, not the file path, selects client or server rules. An unknown
			// prefix is only logged here: no file is opened and no exception is thrown.
			int type = getConfigFileType(name);
			if (type == -1)
				log.error("Unknown configuration file type");
			else {
				// wsConfigPath is opened as a file system path, not as a web application resource.
				input = new FileInputStream(wsConfigPath);
				configDigester = initWSConfigDigester(type);		
				updateParsedConfigFile(configDigester.parse(input));
			} 
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new WSException(ex);
		}
		finally {
			// The stream is closed whether parsing succeeded or not. A close failure is only
			// printed, so it never replaces an exception already being thrown.
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Merges one parse result into what earlier files produced. The first WSObjects or
	 * ExposedWSObjects result is kept as the accumulator, and later results are added to it entry
	 * by entry.
	 */
	private void updateParsedConfigFile(Object parsedObject) throws IllegalArgumentException{
		if (parsedObject instanceof WSObjects)
        {	
        	if (wsObjects!=null)
        	{
        		WSObjects parsedWSObjects = (WSObjects)parsedObject;
        		Hashtable wsObjs=parsedWSObjects.getWebServices();
        		Enumeration i =wsObjs.elements();
        		while (i.hasMoreElements())
        		{
        			WSObject wsObj = (WSObject) i.nextElement();
        			wsObjects.addWebService(wsObj);
        		}
        	}
        	else
        		this.wsObjects=(WSObjects)parsedObject;
        }
        else if (parsedObject instanceof ExposedWSObjects)
        {
        	if (exposedWSObjects!=null)
        	{
        		ExposedWSObjects parsedExposedWSObjects = (ExposedWSObjects)parsedObject;
        		Hashtable exposedObjects=parsedExposedWSObjects.getExposedWSObjects();
        		Enumeration i =exposedObjects.elements();
        		while (i.hasMoreElements())
        		{
        			ExposedWSObject exposedWSObject = (ExposedWSObject) i.nextElement();
        			exposedWSObjects.addExposedWSObject(exposedWSObject);
        		}
        	}
        	else
        		this.exposedWSObjects=(ExposedWSObjects)parsedObject;
        }
        else
        {
            // Any other root object is rejected. The InputSource overload passes this exception on
            // as is; the path overload wraps it in WSException.
            IllegalArgumentException e= new IllegalArgumentException("Unknown Web Service Objects");
            log.error("Unknown Web Service Object! ".concat(parsedObject.getClass().toString()), e);

            throw e;
        }
	}

	/**
	 * To add a web service configuration to the factory
	 * <br/>
	 * The configuration is added through InputStream and name of configuration file
	 *
	 *
	 * @param source   The input source for the configuration file.
	 * @param name     The configuration resource name. Only filename with prefix:
	 *                 <br/>
	 *                 <ul>
	 *                 <li>wsconfig/client/ : Client configuration file will be used</li>
	 *                 <li>wsconfig/server/ : Server configuration file will be used/</li>
	 *                 </ul>
	 *
	 *                 <p>
	 *                 Server-Side Config file format:
	 *                 <pre>
	 * 
	 * ie:
	 * &lt;objects&gt;
	 *   &lt;webService key=&quot;sampleService&quot;&gt;
	 *     &lt;operation key=&quot;sampleOperation&quot; type=&quot;NA&quot;&gt;
	 *       &lt;inputParam key=&quot;param1&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}String&quot; method=&quot;&quot;&gt;
	 *       &lt;/inputParam&gt;
	 *       &lt;inoutParam key=&quot;param2&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}String&quot; method=&quot;&quot;&gt;
	 *       &lt;/inoutParam&gt;
	 *       &lt;outParam key=&quot;param3&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}String&quot; method=&quot;&quot;&gt;
	 *       &lt;/outParam&gt;
	 *     &lt;/operation&gt;
	 *     &lt;area key=&quot;WebServiceParameters&quot; /&gt;
	 *   &lt;/webService&gt;
	 *   &lt;exposedObjects&gt;
     *   &lt;command key=&quot;CommandTest&quot; sObjectParameters>WebServiceParameters&lt;/serviceParameters&gt;
	 * &lt;/objects&gt;
     * </pre>
	 *
	 * @throws IllegalArgumentException if type is unknown (not server nor client)
	 * @throws java.io.IOException if an input/output error occurs.
	 * @throws org.xml.sax.SAXException if any other generic error occurs.
	 */
	public void addWSConfig(InputSource source, String name)
		throws IllegalArgumentException, IOException, SAXException {

			// Unlike the path-based overload, an unknown prefix throws here instead of only being
			// logged.
			int type = getConfigFileType(name);
		if (type == -1) {
			IllegalArgumentException e= new IllegalArgumentException("Unknown ws-config type!");
			log.error("Unknown ws-config type! Configuration files must have prefix " +
					   WSEnginePlugIn.CLIENT_CONFIG_FILE_PREFIX + " or " +
					   WSEnginePlugIn.SERVER_CONFIG_FILE_PREFIX, e);
			throw e;
		}
   		// Parse errors reach the caller as IOException or SAXException. The byte stream inside
   		// source is not closed here, so the caller must close it.
   		configDigester = initWSConfigDigester(type);
   		updateParsedConfigFile(configDigester.parse(source));
	}
	/**
	 * Gets fileType is config is for client/server
	 *
	 * @param name String name of configObject
	 *
	 * @return integer fileType: CLIENT_CONFIG = 1 or SERVER_CONFIG = 0 or a negative value for
	 *                           unknown
	 *
	 */
	protected int getConfigFileType(String name) {

        // Example: "wsconfig/server/server-config.wsdd" gives SERVER_CONFIG (0). Neither prefix
        // starts with the other, so the order of these checks does not change the result.
        if (name.startsWith(WSEnginePlugIn.CLIENT_CONFIG_FILE_PREFIX)) {

            return CLIENT_CONFIG;

        } else if (name.startsWith(WSEnginePlugIn.SERVER_CONFIG_FILE_PREFIX)) {

            return SERVER_CONFIG;
        }
        // A bare filename with no recognised prefix also gives -1.
        return -1;

	}
	/**
	 * Initializes the configuration digester
	 *
	 * @param type	integer type of configuration file: 1 client config and 0 for server
	 *              config
	 *
	 * @return initiallized Digester instances
	 *
	 */
	protected Digester initWSConfigDigester(int type) {
		RuleSetBase rs = null;
		switch (type) {
			case SERVER_CONFIG :
				rs = new WSServerConfigRuleSet();
				break;
			case CLIENT_CONFIG :
				rs = new WSClientConfigRuleSet();
				break;
			// Only 0 and 1 are accepted. Callers already filter out -1, so this branch covers any
			// other value passed in directly.
			default :
				IllegalArgumentException e= new IllegalArgumentException("Unknown ws-config type!");
	            log.error("Unknown ws-config type! Configuration files must have prefix " +
	                      WSEnginePlugIn.CLIENT_CONFIG_FILE_PREFIX + " or " +
	                      WSEnginePlugIn.SERVER_CONFIG_FILE_PREFIX, e);

	            throw e;
		}// end switch

		// Initialize the Digester
		configDigester = new Digester();

		// The XML is parsed without DTD or schema validation. Classes created by the rules are
		// loaded through the thread context class loader.
		configDigester.setNamespaceAware(true);
		configDigester.setValidating(false);
		configDigester.setUseContextClassLoader(true);

		configDigester.addRuleSet(rs);
		return (configDigester);
	}

    /**
     * Sets the classloader
     *
     * @param classLoader   class loader to be used	
     */
    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Returns classloader
     * 
     * @return   class loader used for the digester
     */
    public ClassLoader getClassLoader() {
    	
        // Lookup order: the explicitly set loader, then the thread context loader, then the loader
        // of this class.
        if (classLoader != null)    		
            return classLoader;

        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null)
            return contextClassLoader;

        return getClass().getClassLoader();    	
    }
	/**
	 * Stays null until a parsed file produces a WSObjects result.
	 */
	public WSObjects getWebServices()
	{
		return this.wsObjects;
	}
	public ExposedWSObjects getExposedWebServices()
	{
		return this.exposedWSObjects;
	}
	public ExposedWSObjects getExposedCommands()
	{
		// Requires that an ExposedWSObjects result has already been parsed. The returned set is
		// new, but it holds the same ExposedWSObject instances as the stored set.
		Hashtable exposedObjects=this.exposedWSObjects.getExposedWSObjects();
		Collection c=exposedObjects.values();
		ExposedWSObjects commands=new ExposedWSObjects();
		Iterator i=c.iterator();
		while (i.hasNext())
		{
			ExposedWSObject exposedWSObject=(ExposedWSObject)i.next();
			String type=exposedWSObject.getType();
			// Only the exact, case-sensitive type "command" is kept.
			if (type.equals("command"))
				commands.addExposedWSObject(exposedWSObject);
		}
		return commands;
	}
	
	/**
	 * False unless the plug-in property "authorization" is "true".
	 */
	public boolean needAuthentication() {
		return needAuthentication;
	}
	
	public void setNeedAuthentication(boolean needAuthentication) {
		this.needAuthentication = needAuthentication;
	}
}

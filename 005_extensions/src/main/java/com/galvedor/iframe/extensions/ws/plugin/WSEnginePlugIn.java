package com.galvedor.iframe.extensions.ws.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;
import org.xml.sax.InputSource;

/**
 * Web Services Configuration Struts PlugIn for Web Service modules
 * <p>
 * Struts configuration for plug-in tag as below
 * <blockquote>
 * &lt;plug-in className=&quot;com.galvedor.iframe.extensions.ws.plugin.WSEnginePlugIn&quot;&gt;
 * &lt;set-property property=&quot;wsconfig/client/client-config.wsdd&quot;
 *               value=&quot;/WEB-INF/classes/client.wsdd&quot;&gt;
 * &lt;set-property property=&quot;wsconfig/server/server-config.wsdd&quot;
 *               value=&quot;/WEB-INF/server-config.wsdd&quot;&gt;
 * &lt;set-property property=&quot;http.proxyHost&quot; value=&quot;&quot;&gt;
 * &lt;set-property property=&quot;http.proxyPort&quot; value=&quot;8080&quot;&gt;
 * &lt;set-property property=&quot;http.nonProxyHosts&quot; value=&quot;172.16.*.*|localhost&quot;&gt;
 * &lt;set-property property=&quot;authorization&quot; value=&quot;false&quot;&gt;
 * &lt;/plug-in&gt;
 * </blockquote>
 * <br/>
 * Optional iframe configuration parameters are:
 * <table BORDER CELLPADDING=3 CELLSPACING=0>
 * <tr><th>Configuration</th>			<th>Description</th><th>Default Value</th></tr>
 * <tr><td VALIGN=TOP>http.proxyHost</td>	<td>Default proxy host to access external sites</td>	<td></td></tr>
 * <tr><td VALIGN=TOP>http.proxyPort</td>	<td>Default proxy port to access external sites</td>	<td></td></tr>
 * <tr><td VALIGN=TOP>http.nonProxyHosts</td>	<td>Hosts accessed without the proxy</td>	<td></td></tr>
 * <tr><td VALIGN=TOP>authorization</td>	<td>Tells whether authorization is required</td>	<td>false</td></tr>
 * </table>
 *
 *
 *
 */
public class WSEnginePlugIn implements PlugIn {
	// ----------------------------------------------------- Instance Variables

    /**
     * Logging instance
     */
    private static Log log = LogFactory.getLog(WSEnginePlugIn.class);

    /**
     * The client config prefix string
     */
	public static final String CLIENT_CONFIG_FILE_PREFIX = "wsconfig/client/";

    /**
     * The server config prefix string
     */
	public static final String SERVER_CONFIG_FILE_PREFIX = "wsconfig/server/";
	
    /**
     * The HTTP proxy host
     */
    public static final String HTTP_PROXY_HOST = "http.proxyHost";
    
    /**
     * The HTTP proxy port
     */
    public static final String HTTP_PROXY_PORT = "http.proxyPort";
    
    /**
     * The HTTP non proxy host. 
     */
    public static final String HTTP_NON_PROXY_HOST = "http.nonProxyHosts";
    
    /**
     * The HTTP authorization parameter
     */
    public static final String AUTHORIZATION = "authorization";
    
    /**
     * The module configuration for this module.
     */
    private ModuleConfig config = null;

    /**
     * The <code>ActionServlet</code> instance for this application.
     */
    private ActionServlet servlet = null;
    
    /**
     * Empty constructor
     */
    public WSEnginePlugIn() {        
        super();
    }
 	
    /**
     * Initialize this plug in and load the configured web service
     * configurations.
     *
     * @param   servlet			The <code>ActionServlet</code> instance for this application.
     * @param   config			The <code>ModuleConfig</code> instance for this module.
     * @throws  ServletException 
     */
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
    	
        if (log.isInfoEnabled()) {
            log.info( "[Initialize] Setting mapping Axis Engine Configuration Factory to WSEngineConfigurationFactory");
        	
        }
        // Must be set before any Axis engine is created, or Axis will not use
        // WSEngineConfigurationFactory. System properties are shared by the whole JVM, so every
        // application running in it is affected.
        System.setProperty("org.apache.axis.EngineConfigurationFactory",
                                WSEngineConfigurationFactory.class.getName());
        
        // Record our servlet
        this.config = config;
        this.servlet = servlet;

        // Find the WebServie PlugIn properties
        Map oProperties = findWSPlugInConfigProperties(servlet, config);
        
        // Parse config files
        InputStream input = null;
        InputSource is = null;
        
    	Iterator propIt = oProperties.entrySet().iterator();
    	
    	while (propIt.hasNext()) {
    		// Reset for each entry so the error message names the path of the file that failed. It
    		// stays empty for entries that are not files.
    		String sConfigPath = "";
    		try {    		
	    		Map.Entry mapEntry  = (Map.Entry)propIt.next();
	    		String name 		= (String)mapEntry.getKey();
	    		String value 		= (String)mapEntry.getValue();    		
	    		// Proxy values become JVM-wide system properties. Java HTTP connections read them
	    		// under these standard names.
	    		if (name.equals(HTTP_PROXY_HOST) || 
	    			name.equals(HTTP_PROXY_PORT) ||
	    			name.equals(HTTP_NON_PROXY_HOST)) {
	    			if (log.isInfoEnabled()) {
	    	            log.info( "[Initialize] Setting System Property '" + name + "' to '" + value + "'");
	    	        	}
	    			System.setProperty(name, value);
	    		}	    		    		
	    		else if(name.startsWith(CLIENT_CONFIG_FILE_PREFIX) || 
	    				name.startsWith(SERVER_CONFIG_FILE_PREFIX)) {
	    			sConfigPath = value;
		    		// Log the configuration information
		    		if (log.isInfoEnabled()) {
		                log.info( "Initializing Web Service Configuration from '" + sConfigPath + "'");
		            	}		    		
		    		
		    		// Get URL
	    			URL url = servlet.getServletContext().getResource(sConfigPath);	    			
	    			is = new InputSource(url.toExternalForm());
					input = servlet.getServletContext().getResourceAsStream(sConfigPath);					
					// When a byte stream is set, the SAX parser reads from it instead of opening
					// the system ID.
					is.setByteStream(input);					
					// Call the webservice factory to handle the configuration
					WSEngineFactory.getInstance().addWSConfig(is, name);	    						
	    		}
	    		else if (name.equals(WSEnginePlugIn.AUTHORIZATION)) {
	    			// Only "true", in any letter case, yields true. Any other value, including an
	    			// empty one, yields false.
	    			boolean needAuthentication = Boolean.valueOf(value).booleanValue();
	    			WSEngineFactory.getInstance().setNeedAuthentication(needAuthentication);
	    		}
    		} catch (Throwable t) {
    			// A failure on any entry stops init, and the remaining entries are not processed.
    			// The UnavailableException marks the application unavailable.
    			t.printStackTrace();
    			log.error( servlet.getInternal().getMessage("configParse", sConfigPath), t);
                throw new UnavailableException(servlet.getInternal().getMessage("configParse", sConfigPath));
    		}
    		finally {
		    	try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }        
    	
    }


    /**
     * Shut down this plug in.
     */
    public void destroy() {

        ;       // No action needed

    }

    /**
     * Find a PlugIn callback object and return the bean properties 
     * map that was initialized during configuration.
     *
     * @param   servlet         The <code>ActionServlet</code> instance for this application.
     * @param   config          The <code>ModuleConfig</code> instance for this module.
     * 
     * @throws ServletException On failure to find plugin properties
     */
    protected Map findWSPlugInConfigProperties(ActionServlet servlet, ModuleConfig config)
        throws ServletException {
        // Struts keeps each module's plug-in array in the servlet context under this key plus the
        // module prefix. Example: module "/admin" gives "org.apache.struts.action.PLUG_INS/admin";
        // the default module adds "".
        String key = "org.apache.struts.action.PLUG_INS" + config.getPrefix();

        // Find this PlugIn's index from the Context Attributes
        PlugIn[] plugIns = (PlugIn[]) servlet.getServletContext().getAttribute(key);
        int index=0;
        // Instances are compared by identity. The position found is reused to index
        // findPlugInConfigs, which relies on both arrays following the same declaration order.
        for ( ; index < plugIns.length; index++ ) {
            if ( plugIns[index] == this ) {
                break;
            }
        }
        // An index equal to plugIns.length means this instance was not found in the array.
        if (index >= plugIns.length || plugIns[index] != this) {
            String msg = "Can't initialize WebService factory : plugin configuration object not found.";
            if (log.isWarnEnabled()) {
                log.warn(msg);
            }
            servlet.log(msg);
            throw new ServletException(msg);
        }

        // Find this PlugIn's index from the module configuration and
        // return the properties from there
        PlugInConfig plugInConfig = config.findPlugInConfigs()[index];
        return plugInConfig.getProperties();
    }

	
}

/*
 * A Struts plug-in that, when its module starts, loads command configuration XML into the
 * CommandFactory singleton. init first finds this plug-in's own properties in the module
 * configuration. It then parses the resource named by the config property, followed by every
 * resource named by a property starting with config/. Any failure is logged and rethrown as
 * UnavailableException. destroy only clears the stored servlet and config references and leaves
 * loaded commands in the factory.
 */
package com.galvedor.iframe.base.ejb.command.action;

import com.galvedor.iframe.base.ejb.command.CommandFactory;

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

public class CommandPlugIn implements PlugIn {
	private static Log log = LogFactory.getLog(CommandPlugIn.class);

    /**
     * The module configuration for this module.
     */
    private ModuleConfig config = null;

    /**
     * servlet
     */
    private ActionServlet servlet = null;

	/**
	 * Initialize and load command configuration resource from application.
	 * @param servlet The ActionServlet for this application
	 * @param config The ModuleConfig instance for this module
	 * @exception ServletException if we cannot configure ourself correctly
	 */
	public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
		InputStream is = null;
		InputSource ins = null;
		URL url = null;
		String name = null;

		// Remember our associated configuration and servlet
		this.config = config;
		this.servlet = servlet;

        // These properties are the plug-in's set-property entries; the config entry is read first.
        Map oProperties = findCommandPlugInConfigProperties(servlet, config);
        
        String configPath = (String) oProperties.get("config");
		if (log.isDebugEnabled()) {
			log.debug("Initializing application command configuration from '" + configPath + "'");
		}

		try {
			// If no resource exists at the path, url is null and toExternalForm throws, which ends
			// up in the catch block.
			url = servlet.getServletContext().getResource(configPath);
			// The InputSource carries the resource URL as its system id, so relative references in
			// the XML resolve against it, and the stream supplies the bytes to parse.
			ins = new InputSource (url.toExternalForm());
			is  = servlet.getServletContext().getResourceAsStream(configPath);
			ins.setByteStream(is);
			CommandFactory.getInstance().addCommandConfig(ins);
			
	        // Extra files come from properties named config/ plus any suffix, such as
	        // config/orders. They are read in the map's iteration order, after the main file.
	        for (Iterator it = oProperties.entrySet().iterator(); it.hasNext();) {
	            Map.Entry entry = (Map.Entry)it.next();
	            name = (String)entry.getKey(); 
	            if (name.startsWith("config/")) {
	    			configPath = (String) entry.getValue();
	    			url = servlet.getServletContext().getResource(configPath);
	    			ins = new InputSource (url.toExternalForm());
	    			// The previous stream is closed before the next is opened, so only the latest
	    			// one is left for the finally block.
	    			if (is != null) is.close();
	    			is  = servlet.getServletContext().getResourceAsStream(configPath);
	    			ins.setByteStream(is);
	    			CommandFactory.getInstance().addCommandConfig(ins);
	            }
	        }
		} catch (Throwable ex) {
			ex.printStackTrace();
			// configPath still holds the file being read when the failure happened, so the message
			// names that file.
			log.error(servlet.getInternal().getMessage("configParse", configPath), ex);
			throw new UnavailableException(servlet.getInternal().getMessage("configParse", configPath));
		} finally {
			try {
				if (is != null) is.close();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Gracefully terminate use of this command configuration instance.
	 */
	public void destroy() {
		if (log.isDebugEnabled()) {
			log.debug("Destroying CommandPlugin");
		}

		// Remove our servlet and module configuration references
		servlet = null;
		config = null;
	}

    
    /**
     * Finds this instance's index in the module's plug-in array, which is stored in the servlet
     * context under the plug-ins key plus the module prefix. It returns the properties of the
     * PlugInConfig at the same index, so both arrays must list plug-ins in the same order.
     */
    protected Map findCommandPlugInConfigProperties(ActionServlet servlet, ModuleConfig config) 
        throws ServletException {
        // Look up our plug-in configuration	
        org.apache.struts.action.PlugIn[] plugIns = (org.apache.struts.action.PlugIn[])
            servlet.getServletContext().getAttribute(org.apache.struts.Globals.PLUG_INS_KEY+ config.getPrefix());
        int i;
        for (i = 0; i < plugIns.length; i++) 
          if (plugIns[i] == this) break;

        // If this instance is absent from the array, there are no properties to read and init
        // cannot continue.
        if (i >= plugIns.length || plugIns[i] != this) {
          String message = 
			  "Can't initialize tiles definition factory : plugin configuration object not found.";
          if (log.isWarnEnabled()) {
            log.warn(message);
          }
          servlet.log(message);
          throw new ServletException(message);
        }
	
        // The plug-in config at the same position as this plug-in
        PlugInConfig[] plugInsConfig = config.findPlugInConfigs();
        PlugInConfig pic = plugInsConfig[i];

        return pic.getProperties();
    }
}

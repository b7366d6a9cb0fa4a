/*
 * Sets up a web services engine when the servlet starts. It first points Axis at a custom engine
 * configuration factory, then walks every init parameter. Proxy parameters become JVM system
 * properties, and parameters under the client or server config prefixes are loaded as XML
 * resources and registered with the shared WSEngineFactory. The authorization parameter sets
 * whether authentication is needed, and any failure makes the servlet unavailable.
 */
package com.galvedor.iframe.extensions.ws.servlet;

import com.galvedor.iframe.extensions.ws.plugin.WSEngineFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * This class reads the web services configuration, proxy settings and the
 * authorization flag from the servlet's init parameters.
 */
public class WSEngineServlet extends HttpServlet {

	private static Log log = LogFactory.getLog(WSEngineServlet.class);

	public static final String CLIENT_CONFIG_FILE_PREFIX = "wsconfig/client/";

	public static final String SERVER_CONFIG_FILE_PREFIX = "wsconfig/server/";

	public static final String HTTP_PROXY_HOST = "http.proxyHost";
	
	public static final String HTTP_PROXY_PORT = "http.proxyPort";
	
	public static final String HTTP_NON_PROXY_HOST = "http.nonProxyHosts";
	
	public static final String AUTHORIZATION = "authorization";

	/**
	 * initialize
	 */
	public void init() throws ServletException {

		/**
		 * Set the System Property : org.apache.axis.EngineConfigurationFactory,
		 * to 'com.galvedor.iframe.extensions.ws.plugin.WSEngineConfigurationFactory'.
		 * This was done using System.setProperty() method.
		 */
		if (log.isInfoEnabled()) {
			log.info("[Initialize] Setting mapping Axis Engine Configuration Factory to WSEngineConfigurationFactory");
		}
		// System properties are JVM-wide, so this factory applies to every Axis engine in the same
		// JVM, not only this servlet.
		System.setProperty("org.apache.axis.EngineConfigurationFactory",
				"com.galvedor.iframe.extensions.ws.plugin.WSEngineConfigurationFactory");

		InputSource is = null;
		InputStream input = null;

		Enumeration paramNames = getServletConfig().getInitParameterNames();
		while (paramNames.hasMoreElements()) {
			// Reset for each parameter, so the error message names the failing parameter's config
			// path, or is empty for non-config parameters.
			String sConfigPath = "";
			try {
				String name = (String) paramNames.nextElement();
				String value = getServletConfig().getInitParameter(name);
				if (name.equals(HTTP_PROXY_HOST) || name.equals(HTTP_PROXY_PORT) || name.equals(HTTP_NON_PROXY_HOST)) {
					if (log.isInfoEnabled()) {
						log.info(new StringBuffer("[Initialize] Setting System Property '").append(name).append("' to '").append(value).append("'").toString());
					}
					System.setProperty(name, value);
					
				} else if (name.startsWith(CLIENT_CONFIG_FILE_PREFIX) || name.startsWith(SERVER_CONFIG_FILE_PREFIX)) {
					
					sConfigPath = value;
					
					if (log.isInfoEnabled()) {
						log.info(new StringBuffer("Initializing Web Service Configuration from '").append(sConfigPath).append("'").toString());
					}
					
					// getResource returns null for a missing path, so the next line throws
					// NullPointerException, which the catch turns into UnavailableException.
					URL url = getServletConfig().getServletContext().getResource(sConfigPath);
					is = new InputSource(url.toExternalForm());
					input = getServletConfig().getServletContext().getResourceAsStream(sConfigPath);
					is.setByteStream(input);
					
					// The full parameter name, such as "wsconfig/client/orders", is the
					// registration key.
					WSEngineFactory.getInstance().addWSConfig(is, name);
				} else if (name.equals(AUTHORIZATION)) {
					// Only "true", in any case, gives true; a value like "yes" disables
					// authentication.
					boolean needAuthentication = Boolean.valueOf(value).booleanValue();
					WSEngineFactory.getInstance().setNeedAuthentication(needAuthentication);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				log.error(sConfigPath);
				// Aborts init at the first failure, so later parameters are never processed.
				throw new UnavailableException(sConfigPath);
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

package com.galvedor.iframe.base.ejb.command.action;

import com.galvedor.iframe.base.ejb.command.CommandFactory;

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
 * <p>Initialization servlet that loads the command configuration files
 *    named in its <code>config</code> and <code>config/*</code> init parameters.</p>
 *
 */

public class CommandServlet extends HttpServlet {
    /**
     * Logs under the CommandPlugIn category, so output from both loaders shares one logger.
     */
    private static Log log = LogFactory.getLog(CommandPlugIn.class);

	/**
	 * Initialize and load command configuration resource from application.
	 * @exception ServletException if we cannot configure ourself correctly
	 */
	public void init() throws ServletException {
		InputStream is = null;
		InputSource ins = null;
		URL url = null;
		String name = null;

        // The main file is loaded before any "config/..." init parameter, which follow in the
        // enumeration order.
        String configPath = getServletConfig().getInitParameter("config");
		if (log.isDebugEnabled()) {
			log.debug("Initializing application command configuration from '" + configPath + "'");
		}

		try {
			url = getServletContext().getResource(configPath);
			ins = new InputSource (url.toExternalForm());
			is  = getServletContext().getResourceAsStream(configPath);
			ins.setByteStream(is);
			CommandFactory.getInstance().addCommandConfig(ins);
			
	        for (Enumeration enames = getServletConfig().getInitParameterNames(); enames.hasMoreElements(); ) {
	            name = (String)enames.nextElement(); 
	            if (name.startsWith("config/")) {
	    			configPath = getServletConfig().getInitParameter(name);
	    			url = getServletContext().getResource(configPath);
	    			ins = new InputSource (url.toExternalForm());
	    			if (is != null) is.close();
	    			is  = getServletContext().getResourceAsStream(configPath);
	    			ins.setByteStream(is);
	    			CommandFactory.getInstance().addCommandConfig(ins);
	            }
	        }
		} catch (Throwable ex) {
			ex.printStackTrace();
			log.error(configPath, ex);
			// configPath is reassigned in the loop, so the message names the file that failed.
			throw new UnavailableException(configPath);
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

	}
}

package com.galvedor.iframe.extensions.ws.plugin;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.config.WSClientEngineConfiguration;
import com.galvedor.iframe.extensions.ws.config.WSServerEngineConfiguration;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;

/**
 * WSEngineConfigurationFactory implements Axis EngineConfigurationFactory interface
 * This Factory can be mapped with org.apache.axis.EngineConfigurationFactory using system property
 * <br/>
 * To initialize Web Service Engine configuration, Struts applications must map this factory using PlugIn 
 * of {@link com.galvedor.iframe.extensions.ws.plugin.WSEnginePlugIn WSEnginePlugIn}
 * 
 */
public class WSEngineConfigurationFactory implements EngineConfigurationFactory {
	
	protected static transient Logger log = Logger.getLogger(WSEngineConfigurationFactory.class);
	protected EngineConfiguration oServerEngineConfiguration = null;
	protected EngineConfiguration oClientEngineConfiguration = null;
	
	/**
	 * Creates a new instance
	 */
	protected WSEngineConfigurationFactory(){
		super();
	}

	/**
	 * Creates a new instance
	 * 
	 * @param   param		currently not used
	 * @return Newly created instances
	 */
	public static EngineConfigurationFactory newFactory(Object param) {
		// Static entry point through which Axis builds the factory named by the
		// org.apache.axis.EngineConfigurationFactory system property. The param is ignored, and
		// each call yields a separate factory with its own cached configurations.
		return new WSEngineConfigurationFactory();
	}
	
	/**
	 * Returns the WSClientEngineConfiguration, creating it on first use
	 * 
	 * @return WSClientEngineConfiguration instance
	 */
	public EngineConfiguration getClientEngineConfig() {
		// Built on the first call, then the same object is returned on every later call to this
		// factory instance.
		if (oClientEngineConfiguration == null)
			oClientEngineConfiguration = new WSClientEngineConfiguration();
		return oClientEngineConfiguration;
	}

	/**
	 * Returns the WSServerEngineConfiguration, creating it on first use
	 * 
	 * @return WSServerEngineConfiguration instance
	 */
	public EngineConfiguration getServerEngineConfig() {
		// Built on the first call, then the same object is returned on every later call to this
		// factory instance.
		if (oServerEngineConfiguration == null)
			oServerEngineConfiguration = new WSServerEngineConfiguration();
		return oServerEngineConfiguration;
	}

}

package com.galvedor.iframe.extensions.ws.objects;

import java.util.Hashtable;

/**
 * 
 * class ExposedCommandObjects
 *
 */
public class ExposedCommandObjects {

	private Hashtable exposedCommands;
        
        public ExposedCommandObjects() {
          this.exposedCommands = new Hashtable();
        }
	/**
	 * 
	 * 
	 * @return the exposedCommands
	 */
	public Hashtable getExposedCommands() {
		return exposedCommands;
	}

	/**
	 * 
	 * 
	 * @param cmd the command to add
	 */
	public void addCommand(ExposedCommandObject cmd) {
		// Keyed by command name, so a second command with the same name replaces the first. The
		// name must be set, because Hashtable throws NullPointerException on a null key.
		this.exposedCommands.put(cmd.getName(), cmd);
	}

}

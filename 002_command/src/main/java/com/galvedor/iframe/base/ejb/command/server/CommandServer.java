/*
 * Runs a named service through a CommandFactory: checks the caller's parameters, fills in any
 * missing ones from the command's configured init properties, executes the command against its
 * service, then checks the result map before returning it.
 */
package com.galvedor.iframe.base.ejb.command.server;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is a server side object for executing commands.
 */

public class CommandServer {

	protected CommandFactory commandFactory;

	public CommandServer() {
	}

	public Map executeCommand(String serviceName)
		throws CommandException {
		return executeCommand(serviceName, null);
	}

	public Map executeCommand(String serviceName, Map params)
		throws CommandException {

		// The factory is looked up on the first call and kept for later calls.
		if (commandFactory == null)
			commandFactory = CommandFactory.getInstance();

		// Validation runs before init properties are merged, so it sees only what the caller
		// passed.
		commandFactory.validateServiceParameters(
			serviceName,
			params);

		Map initProps =
			commandFactory.getCommandConfig(serviceName).getInitProperties();

		// copy init properties into the parameters unless already given
		if (initProps != null) {
			if (params == null)
				params = new HashMap();
			Iterator iter =
				initProps.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				// Caller values win; e.g. init {a=1, b=2} with params {a=9} gives {a=9, b=2}.
				if (!params.containsKey(key)) {
					params.put(key, initProps.get(key));
				}
			}
		}

		Map result = commandFactory.getCommand(serviceName).execute(
			commandFactory.getService(serviceName),
			params);

		commandFactory.validateServiceResults(
			serviceName,
			result);

        return result;
	}


}

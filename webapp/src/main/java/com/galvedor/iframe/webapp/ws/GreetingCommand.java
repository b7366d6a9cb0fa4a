package com.galvedor.iframe.webapp.ws;

import com.galvedor.iframe.base.ejb.command.BaseCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The web app's command exposed as a web service (WEB-INF/wsconfig/server-config.xml): greets
 * the given name.
 */
public class GreetingCommand extends BaseCommand {

	public Map greet(Map params) {
		Map result = new HashMap();
		result.put("greeting", "Hello " + params.get("name"));
		return result;
	}
}

package com.galvedor.iframe.base.ejb.command;

import com.galvedor.iframe.commons.i18n.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Test command: echo returns the text it gets with the greeting (an init property); noResult
 * returns nothing; fail throws a CommandException with a message key, asking for rollback when
 * the "rollback" parameter is given.
 */
public class EchoCommand extends BaseCommand {
	public Map echo(Map params) {
		Map result = new HashMap();
		result.put("echo", params.get("text") + " " + params.get("greeting"));
		return result;
	}

	public Map noResult(Map params) {
		return new HashMap();
	}

	public Map fail(Map params) throws CommandException {
		throw new CommandException(new Message("errors.echo"), params.containsKey("rollback"));
	}
}

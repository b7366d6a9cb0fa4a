/*
 * Tests CommandExecutor.execute against the commands in test-command-config.xml: runs in the VM
 * and through the Required and NotRequired command servers, checks of declared parameters and
 * results, and how a command's exception reaches the caller. A class-level setup resets the shared
 * CommandFactory singleton and loads the config once, so every test reads the same mappings. A
 * failure is checked by digging the ChainedException out of the thrown CommandException and
 * comparing its message key.
 */
package com.galvedor.iframe.base.ejb.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.exception.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Commands run in the VM (Local, LocalRequired) and through the EJB command servers (Required,
 * NotRequired) that OpenEJB embedded deploys from META-INF/ejb-jar.xml.
 */
public class CommandExecutorTest {
	@BeforeClass
	public static void load() throws Exception {
		// Clearing the static field makes getInstance build a new factory, so mappings loaded by
		// other test classes in the same VM don't leak in.
		CommandFactory.factory = null;
		CommandFactory.getInstance().addCommandConfig(
			new InputSource(CommandExecutorTest.class.getResource("/test-command-config.xml").toString()));
	}

	/**
	 * Raw one-entry parameter map; it is package visible because CommandFactoryTest reuses it.
	 */
	static Map params(String key, Object value) {
		Map params = new HashMap();
		params.put(key, value);
		return params;
	}

	private static void assertFails(String command, Map params, String messageKey) {
		try {
			CommandExecutor.execute(command, params);
			fail(command);
		} catch (CommandException e) {
			ChainedException cause = (ChainedException) ExceptionUtil.getCauseException(e, ChainedException.class);
			// With a null key, the call only has to throw a CommandException; otherwise the
			// ChainedException found in the cause chain must carry exactly that key.
			if (messageKey != null) assertEquals(messageKey, cause.getExceptionMessage().getMessageKey());
		}
	}

	@Test
	public void localCommandGetsItsParamsAndInitProperties() throws Exception {
		// "text" is passed but "greeting" is not, so the "hello" in "hi hello" must come from the
		// command's init properties.
		assertEquals("hi hello", CommandExecutor.execute("/echo", params("text", "hi")).get("echo"));
		Map params = params("text", "hi");
		params.put("greeting", "bye");
		assertEquals("given values win over init properties", "hi bye", CommandExecutor.execute("/echo", params).get("echo"));
	}

	@Test
	public void declaredParamsAndResultsAreChecked() {
		// Each call breaks the command's declaration in its own way: the wrong parameter name, an
		// Integer where a text is expected, and a command whose result lacks what is declared.
		assertFails("/echo", params("other", "hi"), null);
		assertFails("/echo", params("text", new Integer(1)), null);
		assertFails("/noResult", params("text", "hi"), null);
	}

	@Test
	public void runsThroughRequiredAndNotRequired() throws Exception {
		assertEquals("req hello", CommandExecutor.execute("/echo/required", params("text", "req")).get("echo"));
		assertEquals("notreq hello", CommandExecutor.execute("/echo/notRequired", params("text", "notreq")).get("echo"));
	}

	@Test
	public void commandExceptionReachesTheCaller() {
		assertFails("/fail", params("rollback", "yes"), "errors.echo");
		// The command throws whether or not "rollback" is given, so the caller sees the same
		// message key either way.
		assertFails("/fail/notRequired", params("text", "no rollback"), "errors.echo");
		// NotRequired runs without a transaction: nothing to mark for rollback, the exception stays the command's
		assertFails("/fail/notRequired", params("rollback", "yes"), "errors.echo");
	}
}

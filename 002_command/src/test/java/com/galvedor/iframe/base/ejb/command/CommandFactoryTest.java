/*
 * Tests the ways CommandFactory gets filled: the Struts CommandPlugIn, CommandServlet init
 * parameters, a file path and an InputSource, plus how ejb-ref names map to JNDI names. Both web
 * loaders take a "config" entry and any entry starting with "config/", and each must leave "/echo"
 * and "/extra" mapped to EchoCommand. Every test starts from a null singleton, so mappings never
 * carry over from one test to the next.
 */
package com.galvedor.iframe.base.ejb.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.iframe.base.ejb.command.action.CommandPlugIn;
import com.galvedor.iframe.base.ejb.command.action.CommandServlet;
import com.galvedor.iframe.base.ejb.command.server.ITxReqCommandServerHome;

import java.io.File;
import java.io.StringReader;

import javax.servlet.ServletContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The command-config (with its DOCTYPE) through each loader, and the ejb-ref mappings.
 */
public class CommandFactoryTest {
	private final MockServletContext context = new MockServletContext();

	@Before
	public void newFactory() {
		// Resetting before each test, not once per class, is what lets
		// getCommandBeforeAnyConfigLoadsTheDefaultConfig see a factory that nothing has loaded.
		CommandFactory.factory = null;
	}

	private static void assertLoaded(String command) throws CommandException {
		// The exact class is compared, so a mapping that resolves to any other command type fails.
		assertEquals(EchoCommand.class, CommandFactory.getInstance().getCommand(command).getClass());
	}

	@Test
	public void plugInLoadsConfigAndConfigStar() throws Exception {
		ModuleConfigImpl module = new ModuleConfigImpl("");
		PlugInConfig plugInConfig = new PlugInConfig();
		plugInConfig.addProperty("config", "/test-command-config.xml");
		plugInConfig.addProperty("config/extra", "/extra-command-config.xml");
		module.addPlugInConfig(plugInConfig);
		PlugIn plugIn = new CommandPlugIn();
		// The plug-in array is stored in the context under Struts' plug-in key before init runs,
		// the same place Struts keeps it.
		context.setAttribute(Globals.PLUG_INS_KEY, new PlugIn[] {plugIn});
		// Only getServletContext is overridden, so the plug-in reaches the mock context without a
		// full servlet init.
		ActionServlet servlet = new ActionServlet() {
			public ServletContext getServletContext() {
				return context;
			}
		};

		plugIn.init(servlet, module);

		assertLoaded("/echo");
		assertLoaded("/extra");
		// The plug-in also loads the transaction attribute: "/fail" is declared Required in the
		// test config.
		assertEquals("Required", CommandFactory.getInstance().getTransaction("/fail"));
	}

	@Test
	public void servletLoadsConfigAndConfigStar() throws Exception {
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("config", "/test-command-config.xml");
		config.addInitParameter("config/extra", "/extra-command-config.xml");

		new CommandServlet().init(config);

		assertLoaded("/echo");
		assertLoaded("/extra");
	}

	@Test
	public void addCommandConfigLoadsAFileAndUnknownCommandsFail() throws Exception {
		CommandFactory.getInstance().addCommandConfig(
			new File(getClass().getResource("/test-command-config.xml").toURI()).getPath());

		assertEquals("echo", CommandFactory.getInstance().getService("/echo"));
		try {
			// A name with no mapping fails with a CommandException, even with null parameters.
			CommandExecutor.execute("/unknown", null);
			fail();
		} catch (CommandException expected) {
		}
	}

	@Test
	public void aRefusedConfigFileLeavesTheNextOneToLoad() throws Exception {
		try {
			// The class no.such.Type can't be loaded, so this config is refused. The rest of the
			// test then checks that the next file still loads its command and ejb-ref mappings in
			// full.
			CommandFactory.getInstance().addCommandConfig(new InputSource(new StringReader(
				"<command-config><command-mappings><command name=\"/bad\" type=\"" + EchoCommand.class.getName()
					+ "\" service=\"echo\"><param name=\"text\" type=\"no.such.Type\"/></command></command-mappings></command-config>")));
			fail("the unknown param type is refused");
		} catch (CommandException expected) {
		}
		CommandFactory.getInstance().addCommandConfig(
			new File(getClass().getResource("/test-command-config.xml").toURI()).getPath());

		assertEquals("hi hello", CommandExecutor.execute("/echo", CommandExecutorTest.params("text", "hi")).get("echo"));
		assertEquals("TxReqCommandServer", CommandFactory.getInstance().getEjbJndiName("ejb/CommandServer"));
	}

	@Test
	public void getCommandBeforeAnyConfigLoadsTheDefaultConfig() throws Exception {
		// No config has been added since the reset, yet "/echo" is found, so the factory loads a
		// default config by itself on first use.
		assertLoaded("/echo");
	}

	@Test
	public void commandMappingsAfterEjbRefMappingsLoad() throws Exception {
		// Here ejb-ref-mappings come before command-mappings, and both sections must still load.
		CommandFactory.getInstance().addCommandConfig(new InputSource(new StringReader(
			"<command-config><ejb-ref-mappings><ejb-ref name=\"ejb/CommandServer\" jndiName=\"TxReqCommandServer\"/></ejb-ref-mappings>"
				+ "<command-mappings><command name=\"/echo\" type=\"" + EchoCommand.class.getName() + "\" service=\"echo\"/></command-mappings></command-config>")));

		assertLoaded("/echo");
		assertEquals("TxReqCommandServer", CommandFactory.getInstance().getEjbJndiName("ejb/CommandServer"));
	}

	@Test
	public void ejbRefsMapToJndiNames() throws Exception {
		CommandFactory.getInstance().addCommandConfig(
			new File(getClass().getResource("/test-command-config.xml").toURI()).getPath());

		// A name with the java:comp/env/ prefix resolves like the bare ejb/CommandServer. An
		// unmapped name comes back unchanged.
		assertEquals("TxReqCommandServer", CommandFactory.getInstance().getEjbJndiName("java:comp/env/ejb/CommandServer"));
		assertEquals("ejb/Other", CommandFactory.getInstance().getEjbJndiName("ejb/Other"));
		// getEJBHome resolves the ref through the same mapping and must return a home of the
		// Required command server interface.
		assertTrue(CommandFactory.getInstance().getEJBHome("ejb/CommandServer") instanceof ITxReqCommandServerHome);
	}
}

/*
 * Drives a BaseCommandAction subclass with no code of its own through Struts' execute. It checks
 * that the form's fields go to the command named by the mapping path, and that the command's
 * results or errors come back on the request. Each run loads test-command-config.xml into the
 * shared factory, then builds a mapping with "success" and "failure" forwards and a DynaActionForm
 * whose "text" is "hi".
 */
package com.galvedor.iframe.base.ejb.command.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvedor.iframe.base.ejb.command.CommandFactory;

import java.util.Iterator;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.xml.sax.InputSource;

/**
 * A command action as users write one: the form goes to the command named by the action path.
 */
public class BaseCommandActionTest {
	/**
	 * Adds nothing, so the base class alone has to pick the command from the mapping path and pass
	 * the form to it.
	 */
	public static class EchoAction extends BaseCommandAction {
	}

	private static ActionForward run(String path, MockHttpServletRequest request) throws Exception {
		// This class never resets the factory singleton, so the config is added on every run on
		// top of whatever mappings the factory already holds.
		CommandFactory.getInstance().addCommandConfig(
			new InputSource(BaseCommandActionTest.class.getResource("/test-command-config.xml").toString()));
		ActionMapping mapping = new ActionMapping();
		// The path doubles as the command name: "/echo" here runs the echo command, "/fail" runs
		// fail.
		mapping.setPath(path);
		mapping.setModuleConfig(new ModuleConfigImpl(""));
		mapping.addForwardConfig(new ActionForward("success", "/ok.jsp", false));
		mapping.addForwardConfig(new ActionForward("failure", "/form.jsp", false));

		FormBeanConfig formConfig = new FormBeanConfig();
		formConfig.setName("echoForm");
		formConfig.setType(DynaActionForm.class.getName());
		// "text" is the form's only property and the parameter the echo command reads.
		formConfig.addFormPropertyConfig(new FormPropertyConfig("text", "java.lang.String", null));
		DynaActionForm form = (DynaActionForm) DynaActionFormClass.createDynaActionFormClass(formConfig).newInstance();
		form.set("text", "hi");

		return new EchoAction().execute(mapping, form, request, new MockHttpServletResponse());
	}

	@Test
	public void formGoesToTheCommandAndResultsToTheRequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();

		assertEquals("/ok.jsp", run("/echo", request).getPath());
		// The result entry "echo" becomes a request attribute of the same name, and a successful
		// run leaves no errors under Globals.ERROR_KEY.
		assertEquals("hi hello", request.getAttribute("echo"));
		assertNull(request.getAttribute(Globals.ERROR_KEY));
	}

	@Test
	public void commandExceptionBecomesAnActionMessage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();

		// The command's exception selects the "failure" forward, and its message key turns into an
		// ActionMessage stored in the ActionMessages under Globals.ERROR_KEY.
		assertEquals("/form.jsp", run("/fail", request).getPath());
		Iterator messages = ((ActionMessages) request.getAttribute(Globals.ERROR_KEY)).get();
		assertEquals("errors.echo", ((ActionMessage) messages.next()).getKey());
	}
}

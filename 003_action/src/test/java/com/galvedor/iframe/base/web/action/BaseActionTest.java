/*
 * Tests the template steps of BaseAction.execute using a small greeting action. The steps are:
 * validate the form, run the logic on input taken from the form, post-process the output, copy the
 * output map into request attributes, and choose the "success" or "failure" forward. The mapping
 * helper supplies only those two forwards, so each test tells the outcome by the forward path. A
 * non-null immediate forward is returned as is, and no logic output reaches the request.
 */
package com.galvedor.iframe.base.web.action;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BaseActionTest
{
	public static class GreetingForm extends ActionForm
	{
		private String name;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** A user action: greets the form's name, refuses an empty one. */
	public static class GreetingAction extends BaseAction
	{
		protected ActionErrors validateForm(ActionForm form, HttpServletRequest request)
		{
			ActionErrors errors = new ActionErrors();
			// Only an unset name is refused; an empty string would pass validation.
			if (((GreetingForm) form).getName() == null)
				errors.add("name", new ActionMessage("errors.required", "name"));
			return errors;
		}

		/**
		 * The input map is keyed by getter name without "get", so getName() arrives as "Name". A
		 * wrong key would give "Hello null", and the valid-form test would fail.
		 */
		protected Map executeLogic(ActionMapping mapping, HttpServletRequest request, Map input, ActionErrors errors)
		{
			Map output = new HashMap();
			output.put("greeting", "Hello " + input.get("Name"));
			return output;
		}

		/**
		 * The null check keeps this hook from throwing if it is ever handed no output.
		 */
		protected Map postExecuteLogic(Map output, HttpServletRequest request, ActionErrors errors)
		{
			if (output != null)
				output.put("step", "post");
			return output;
		}
	}

	private static ActionMapping mapping()
	{
		ActionMapping mapping = new ActionMapping();
		// "success" and "failure" are the forward names the action looks up: "/ok.jsp" means it
		// ran, "/form.jsp" means it refused.
		mapping.addForwardConfig(new ActionForward("success", "/ok.jsp", false));
		mapping.addForwardConfig(new ActionForward("failure", "/form.jsp", false));
		return mapping;
	}

	@Test
	public void validFormRunsTheLogicAndForwardsSuccessWithResults() throws Exception
	{
		GreetingForm form = new GreetingForm();
		form.setName("Ann");
		MockHttpServletRequest request = new MockHttpServletRequest();

		ActionForward forward = new GreetingAction().execute(mapping(), form, request, new MockHttpServletResponse());

		assertEquals("/ok.jsp", forward.getPath());
		assertEquals("Hello Ann", request.getAttribute("greeting"));
		// "post" on the request shows that changes made by postExecuteLogic reach the request, so
		// the hook runs before the output is copied.
		assertEquals("post", request.getAttribute("step"));
	}

	@Test
	public void invalidFormSkipsTheLogicAndForwardsFailureWithErrors() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();

		ActionForward forward = new GreetingAction().execute(mapping(), new GreetingForm(), request, new MockHttpServletResponse());

		assertEquals("/form.jsp", forward.getPath());
		assertNull(request.getAttribute("greeting"));
		// The one error for the missing name is stored under Globals.ERROR_KEY, where Struts tags
		// look for errors.
		assertEquals(1, ((ActionErrors) request.getAttribute(Globals.ERROR_KEY)).size());
	}

	@Test
	public void immediateForwardSkipsEverythingElse() throws Exception
	{
		final ActionForward elsewhere = new ActionForward("/elsewhere.jsp");
		BaseAction action = new GreetingAction()
		{
			// Returning any non-null forward here short-circuits execute.
			protected ActionForward getImmediateForward(ActionMapping m, ActionForm f, HttpServletRequest rq,
					javax.servlet.http.HttpServletResponse rs, ActionErrors e, Map init)
			{
				return elsewhere;
			}
		};
		MockHttpServletRequest request = new MockHttpServletRequest();
		// assertSame requires the very forward object to come back, not one looked up by name.
		assertSame(elsewhere, action.execute(mapping(), new GreetingForm(), request, new MockHttpServletResponse()));
		assertNull(request.getAttribute("greeting"));
	}
}

/*
 * Drives the flow actions directly with Spring mock requests, responses and sessions. A static
 * setup registers two commands from an inline config, both served by ListCommand, one succeeding
 * and one throwing. Requests that share one MockHttpSession carry the double submit token, the
 * page flow token and the stored result between calls. ListCommand.CALLS is static and never
 * cleared, so later tests measure calls against the count taken at their start.
 */
package com.galvedor.iframe.extensions.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandFactory;
import com.galvedor.iframe.extensions.tagutil.PaginationSortOrderData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.xml.sax.InputSource;

/**
 * BaseFlowCommandAction runs the command named by its path with the sort order and page
 * from the cookies, forwards success, rejects a second submit while the first runs, and
 * DoubleSubmitRecoveryAction replays the first submit's result; the page flow token is good once,
 * and forwardSuccess forwards at once to the forward a request parameter names.
 */
public class BaseFlowCommandActionTest {

	/** The route's command: records its parameters and returns the page it was asked for. */
	public static class ListCommand extends BaseCommand {
		/**
		 * Holds each parameter map the command received, for every test in the class.
		 */
		static final List CALLS = new ArrayList();

		public Map list(Map params) {
			CALLS.add(params);
			Map oResult = new HashMap();
			// Reads the pagination data the action put into the parameters; with the currentPage
			// cookie at 2 the result is "page 2".
			oResult.put("rows", "page " + ((PaginationSortOrderData) getPaginationSortOrderData(params)).getCurrentPage());
			return oResult;
		}

		public Map fail(Map params) {
			// Always throws, so the action meets a failing command.
			throw new IllegalStateException("the list is not available");
		}
	}

	/** Rethrows the command's failure, as handleCommandException lets a subclass do. */
	public static class RethrowingAction extends BaseFlowCommandAction {
		/**
		 * Returning true makes the action rethrow the CommandException, which
		 * aFailedSubmitFreesTheDoubleSubmitToken expects to catch.
		 */
		protected boolean handleCommandException(CommandException e, HttpServletRequest request, String errorKey, Map properties, ActionErrors errors) {
			return true;
		}
	}

	public static class FlowForm extends ActionForm {
	}

	@BeforeClass
	public static void registerCommand() throws Exception {
		// Both commands use ListCommand; the service attribute picks the method, list for
		// "/flowList" and fail for "/flowFail".
		CommandFactory.getInstance().addCommandConfig(new InputSource(new StringReader(
			"<command-config><command-mappings><command name=\"/flowList\" type=\""
			+ ListCommand.class.getName() + "\" service=\"list\" transaction=\"Local\"/><command name=\"/flowFail\" type=\""
			+ ListCommand.class.getName() + "\" service=\"fail\" transaction=\"Local\"/>"
			+ "</command-mappings></command-config>")));
	}

	/**
	 * parameter is the action's comma-separated option string. Each forward name n becomes a
	 * non-redirect forward to "/n.jsp".
	 */
	private static ActionMapping mapping(String path, String parameter, String[] forwards) {
		ActionMapping oMapping = new ActionMapping();
		oMapping.setPath(path);
		oMapping.setParameter(parameter);
		oMapping.setModuleConfig(new ModuleConfigImpl(""));
		for (int i = 0; i < forwards.length; i++) {
			oMapping.addForwardConfig(new ActionForward(forwards[i], "/" + forwards[i] + ".jsp", false));
		}
		return oMapping;
	}

	private static MockHttpServletRequest request(MockHttpSession session) {
		// Every request posts to the same path; the session passed in is what links one call to
		// the next.
		MockHttpServletRequest oRequest = new MockHttpServletRequest("POST", "/flowList.do");
		oRequest.setSession(session);
		return oRequest;
	}

	@Test
	public void runsTheCommandThenRejectsADoubleSubmitAndReplaysTheFirstResult() throws Exception {
		// doubleSubmitCheck turns on the session token, and sortOrderList "code|name" becomes the
		// list ["code", "name"] checked below.
		ActionMapping oMapping = mapping("/flowList", "doubleSubmitCheck=true,sortOrderList=code|name", new String[] {"success", "failure", "doubleSubmit"});
		oMapping.setName("flowForm");
		oMapping.setScope("request");
		FlowForm oForm = new FlowForm();
		MockHttpSession oSession = new MockHttpSession();
		MockHttpServletRequest oFirst = request(oSession);
		oFirst.setCookies(new Cookie[] {new Cookie("cookie.currentPage", "2"),
			new Cookie("cookie.sortOrderValue", "name"), new Cookie("cookie.sortOrderAscendingOrder", "false")});

		ActionForward oForward = new BaseFlowCommandAction().execute(oMapping, oForm, oFirst, new MockHttpServletResponse());

		assertSame(oMapping.findForward("success"), oForward);
		assertEquals(1, ListCommand.CALLS.size());
		PaginationSortOrderData oData = (PaginationSortOrderData) ((Map) ListCommand.CALLS.get(0)).get(BaseCommand.PAGINATION_SORT_ORDER);
		assertEquals(2, oData.getCurrentPage());
		assertEquals(10, oData.getStartIndex());
		assertEquals("name", oData.getSortValue());
		// The cookie sortOrderAscendingOrder "false" comes out as the sort order "DESC".
		assertEquals("DESC", oData.getSortOrder());
		assertEquals(Arrays.asList(new String[] {"code", "name"}), oData.getSortOrderList());
		assertEquals("page 2", oFirst.getAttribute("rows"));
		assertNull("the finished submit frees the double submit token", oSession.getAttribute("iFrameTxToken"));

		// A second submit arrives while the first still holds the token.
		oSession.setAttribute("iFrameTxToken", "true");
		assertSame(oMapping.findForward("doubleSubmit"),
			new BaseFlowCommandAction().execute(oMapping, oForm, request(oSession), new MockHttpServletResponse()));
		assertEquals("the second submit does not run the command", 1, ListCommand.CALLS.size());

		ActionMapping oRecovery = mapping("/doubleSubmitRecovery", null, new String[] {"failure"});
		// While the token is held, recovery answers the failure forward instead of a result.
		assertSame("still processing", oRecovery.findForward("failure"),
			new DoubleSubmitRecoveryAction().execute(oRecovery, null, request(oSession), new MockHttpServletResponse()));

		// With the token gone, recovery replays the stored forward, copies the "rows" result into
		// the new request and puts the form back under the mapping's name "flowForm", without
		// running the command again.
		oSession.removeAttribute("iFrameTxToken");
		MockHttpServletRequest oReplay = request(oSession);
		assertSame(oForward, new DoubleSubmitRecoveryAction().execute(oRecovery, null, oReplay, new MockHttpServletResponse()));
		assertEquals("page 2", oReplay.getAttribute("rows"));
		assertSame(oForm, oReplay.getAttribute("flowForm"));
		assertEquals(1, ListCommand.CALLS.size());
	}

	@Test
	public void aFailedSubmitFreesTheDoubleSubmitToken() throws Exception {
		ActionMapping oMapping = mapping("/flowFail", "doubleSubmitCheck=true", new String[] {"success", "failure", "doubleSubmit"});
		MockHttpSession oSession = new MockHttpSession();
		try {
			// The command throws, so execute must end in a CommandException.
			new RethrowingAction().execute(oMapping, new FlowForm(), request(oSession), new MockHttpServletResponse());
			fail("the command's failure reaches Struts");
		} catch (CommandException e) {
			// The token is freed even though the command failed.
			assertNull("the next submit is not taken for a double submit", oSession.getAttribute("iFrameTxToken"));
		}
	}

	@Test
	public void pageFlowCheckAcceptsThePageTokenOnce() throws Exception {
		ActionMapping oMapping = mapping("/flowList", "pageFlowCheck=true,sortOrderList=code|name", new String[] {"success", "failure"});
		MockHttpSession oSession = new MockHttpSession();
		// The page that posts was shown through ForwardSuccessAction, which saved the session's token.
		new ForwardSuccessAction().execute(mapping("/forward", null, new String[] {"success"}), null, request(oSession), new MockHttpServletResponse());
		String sToken = (String) oSession.getAttribute(Globals.TRANSACTION_TOKEN_KEY);
		// Struts makes a token from the session id and the time in ms: let the next one differ.
		Thread.sleep(5);
		int iCalls = ListCommand.CALLS.size();

		MockHttpServletRequest oSubmit = request(oSession);
		oSubmit.addParameter(Constants.TOKEN_KEY, sToken);
		// The token matches the one saved in the session, so the command runs once.
		assertSame(oMapping.findForward("success"), new BaseFlowCommandAction().execute(oMapping, new FlowForm(), oSubmit, new MockHttpServletResponse()));
		assertEquals(iCalls + 1, ListCommand.CALLS.size());

		MockHttpServletRequest oAgain = request(oSession);
		oAgain.addParameter(Constants.TOKEN_KEY, sToken);
		// The same token is refused the second time: the failure forward is returned, the command
		// does not run, and the request's errors hold "errors.common.invalid.token".
		assertSame(oMapping.findForward("failure"), new BaseFlowCommandAction().execute(oMapping, new FlowForm(), oAgain, new MockHttpServletResponse()));
		assertEquals(iCalls + 1, ListCommand.CALLS.size());
		ActionMessages oErrors = (ActionMessages) oAgain.getAttribute(Globals.ERROR_KEY);
		assertEquals("errors.common.invalid.token", ((ActionMessage) oErrors.get().next()).getKey());
	}

	@Test
	public void forwardSuccessForwardsToTheNamedForwardWithoutTheCommand() throws Exception {
		// forwardSuccess with forwardProperty "next" takes the forward name from the request
		// parameter "next"; without that parameter the success forward is used, and the command
		// runs in neither case.
		ActionMapping oMapping = mapping("/flowList", "forwardSuccess=true,forwardProperty=next", new String[] {"success", "edit"});
		int iCalls = ListCommand.CALLS.size();
		MockHttpServletRequest oRequest = request(new MockHttpSession());
		oRequest.addParameter("next", "edit");
		assertSame(oMapping.findForward("edit"), new BaseFlowCommandAction().execute(oMapping, new FlowForm(), oRequest, new MockHttpServletResponse()));
		assertSame(oMapping.findForward("success"), new BaseFlowCommandAction().execute(oMapping, new FlowForm(), request(new MockHttpSession()), new MockHttpServletResponse()));
		assertEquals(iCalls, ListCommand.CALLS.size());
	}
}

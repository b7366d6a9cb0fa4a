package com.galvedor.iframe.extensions.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.base.ejb.command.CommandFactory;
import com.galvedor.iframe.extensions.tagutil.PaginationSortOrderData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.xml.sax.InputSource;

/**
 * X-FLOW: BaseFlowCommandAction runs the command named by its path with the sort order and page
 * from the cookies, forwards success, rejects a second submit while the first runs, and
 * DoubleSubmitRecoveryAction replays the first submit's result.
 */
public class BaseFlowCommandActionTest {

	/** The route's command: records its parameters and returns the page it was asked for. */
	public static class ListCommand extends BaseCommand {
		static final List CALLS = new ArrayList();

		public Map list(Map params) {
			CALLS.add(params);
			Map oResult = new HashMap();
			oResult.put("rows", "page " + ((PaginationSortOrderData) getPaginationSortOrderData(params)).getCurrentPage());
			return oResult;
		}
	}

	public static class FlowForm extends ActionForm {
	}

	@BeforeClass
	public static void registerCommand() throws Exception {
		CommandFactory.getInstance().addCommandConfig(new InputSource(new StringReader(
			"<command-config><command-mappings><command name=\"/flowList\" type=\""
			+ ListCommand.class.getName() + "\" service=\"list\" transaction=\"Local\"/>"
			+ "</command-mappings></command-config>")));
	}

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
		MockHttpServletRequest oRequest = new MockHttpServletRequest("POST", "/flowList.do");
		oRequest.setSession(session);
		return oRequest;
	}

	@Test
	public void runsTheCommandThenRejectsADoubleSubmitAndReplaysTheFirstResult() throws Exception {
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
		assertSame("still processing", oRecovery.findForward("failure"),
			new DoubleSubmitRecoveryAction().execute(oRecovery, null, request(oSession), new MockHttpServletResponse()));

		oSession.removeAttribute("iFrameTxToken");
		MockHttpServletRequest oReplay = request(oSession);
		assertSame(oForward, new DoubleSubmitRecoveryAction().execute(oRecovery, null, oReplay, new MockHttpServletResponse()));
		assertEquals("page 2", oReplay.getAttribute("rows"));
		assertSame(oForm, oReplay.getAttribute("flowForm"));
		assertEquals(1, ListCommand.CALLS.size());
	}
}

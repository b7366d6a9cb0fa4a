/*
 * Runs the pagination and sort-order tags on one shared page context and writer, in the order a
 * list page would use them. It then checks that the page and sort cookies named in the rendered
 * scripts are read back by PaginationUtil and SortOrderUtil. Messages come from a stub bundle. The
 * other tests cover body evaluation on a one-page list and a display tag reused across sessions
 * with and without a locale.
 */
package com.galvedor.iframe.extensions.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.extensions.taglib.pagination.CollectionTag;
import com.galvedor.iframe.extensions.taglib.pagination.DisplayTag;
import com.galvedor.iframe.extensions.taglib.pagination.IterateTag;
import com.galvedor.iframe.extensions.taglib.sortorder.DefineTag;
import com.galvedor.iframe.extensions.taglib.sortorder.ParameterTag;
import com.galvedor.iframe.extensions.tagutil.PaginationUtil;
import com.galvedor.iframe.extensions.tagutil.SortOrderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * The pagination and sort order tags render a list's page navigation and sort links from
 * the cookies of the request, and PaginationUtil / SortOrderUtil read the cookies that the tags'
 * scripts write.
 */
public class PaginationSortOrderTagsTest {

	/**
	 * Returns the first capture group of regex in html, and fails the test with the regex as its
	 * message if nothing matches. It pulls cookie names out of the generated JavaScript, so the
	 * test does not hard-code them.
	 */
	private static String cookieName(String html, String regex) {
		Matcher oMatcher = Pattern.compile(regex).matcher(html);
		assertTrue(regex, oMatcher.find());
		return oMatcher.group(1);
	}

	@Test
	public void tagsRenderNavigationAndSortLinksAndTheUtilitiesReadTheirCookies() throws Exception {
		MockServletContext oContext = new MockServletContext();
		// The stub answers each key with its text after the last dot, so a key ending in .first
		// renders as first. That is why the expected links read first, previous, next and last.
		oContext.setAttribute(Globals.MESSAGES_KEY, new MessageResources(null, null) {
			public String getMessage(Locale locale, String key) {
				return key.substring(key.lastIndexOf('.') + 1);
			}
		});
		MockHttpServletRequest oRequest = new MockHttpServletRequest(oContext);
		oRequest.getSession().setAttribute(Globals.LOCALE_KEY, Locale.ENGLISH);
		// The incoming cookies select page 2 and a descending sort on name. With 25 matches the
		// expected last link is gotoPage(3), so page 2 is the middle of three pages.
		oRequest.setCookies(new Cookie[] {new Cookie("cookie.currentPage", "2"),
			new Cookie("cookie.sortOrderValue", "name"), new Cookie("cookie.sortOrderAscendingOrder", "false")});
		TextBodyContent oOut = new TextBodyContent();
		PageContext oPage = TextBodyContent.pageContext(oContext, oRequest, oOut);
		List oRows = new ArrayList();
		// The list holds only the current page's ten rows, row11 to row20, while count states that
		// 25 rows matched in all.
		for (int i = 11; i <= 20; i++) {
			oRows.add("row" + i);
		}
		oPage.setAttribute("rows", oRows);
		oPage.setAttribute("count", "25");

		CollectionTag oCollection = new CollectionTag();
		oCollection.setPageContext(oPage);
		oCollection.setName("rows");
		oCollection.setMatchCount("count");
		oCollection.doEndTag();

		DefineTag oDefine = new DefineTag();
		oDefine.setPageContext(oPage);
		// code is the default sort column, but the cookie has already chosen name.
		oDefine.setDefault("code");
		oDefine.doEndTag();
		String[] asColumns = {"code", "name"};
		for (int i = 0; i < asColumns.length; i++) {
			ParameterTag oParameter = new ParameterTag();
			oParameter.setPageContext(oPage);
			oParameter.setValue(asColumns[i]);
			// Each parameter tag's body is the column heading. Printing it between start and end
			// puts CODE and NAME inside the sort links.
			oParameter.doStartTag();
			oOut.print(asColumns[i].toUpperCase());
			oParameter.doEndTag();
		}

		IterateTag oIterate = new IterateTag();
		oIterate.setPageContext(oPage);
		oIterate.setId("row");
		oIterate.setIndexId("no");
		List oSeen = new ArrayList();
		// The do-while mirrors the container: the body runs once after doStartTag and again for
		// every EVAL_BODY_AGAIN, reading row and no from the page context each time.
		assertTrue(oIterate.doStartTag() != Tag.SKIP_BODY);
		do {
			oSeen.add(oPage.getAttribute("no") + ":" + oPage.getAttribute("row"));
		} while (oIterate.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
		// The index starts at 11, so indexId counts across the whole result. On page 2 the first
		// of the ten rows is the eleventh match.
		assertEquals(10, oSeen.size());
		assertEquals("11:row11", oSeen.get(0));
		assertEquals("20:row20", oSeen.get(9));

		DisplayTag oDisplay = new DisplayTag();
		oDisplay.setPageContext(oPage);
		oDisplay.setName("pageListing,pageNavigation");
		// Comma-separated names render two parts in one call: the page listing and the navigation
		// links.
		oDisplay.doEndTag();

		String sHtml = oOut.getString();
		// From page 2, first and previous both lead to page 1, and next and last both lead to page
		// 3.
		assertTrue(sHtml, sHtml.indexOf("[<a href=\"javascript:gotoPage(1)\" class=\"txt_link\">first</a>]") >= 0);
		assertTrue(sHtml, sHtml.indexOf("[<a href=\"javascript:gotoPage(1)\" class=\"txt_link\">previous</a>]") >= 0);
		assertTrue(sHtml, sHtml.indexOf("[<a href=\"javascript:gotoPage(3)\" class=\"txt_link\">next</a>]") >= 0);
		assertTrue(sHtml, sHtml.indexOf("[<a href=\"javascript:gotoPage(3)\" class=\"txt_link\">last</a>]") >= 0);
		// The current page appears as bare text on its own line, not as a link.
		assertTrue("the current page is no link", sHtml.indexOf("gotoPage(2)\" class=\"txt_link\">2<") < 0 && sHtml.indexOf("\n2\n") >= 0);
		// Both links ask for an ascending sort. name is currently sorted descending, so its link
		// flips the order. Only the name link is checked for the arrow image.
		assertTrue(sHtml, sHtml.indexOf("<a href=\"javascript:doSortOrder('code',true)\">CODE</a>") >= 0);
		assertTrue(sHtml, sHtml.matches("(?s).*<a href=\"javascript:doSortOrder\\('name',true\\)\">NAME</a>\\s*<img src=\"[^\"]*Darrow.gif\">.*"));

		// A second request plays the browser after the scripts ran. Its cookie names are taken
		// from the document.cookie assignments in the output, so the test follows whatever names
		// the tags write.
		MockHttpServletRequest oNext = new MockHttpServletRequest();
		oNext.setCookies(new Cookie[] {
			new Cookie(cookieName(sHtml, "function gotoPage\\( page \\)\\s*\\{\\s*document\\.cookie='([^=]+)=' \\+ page"), "3"),
			new Cookie(cookieName(sHtml, "document\\.cookie='([^=]+)=' \\+ sortValue"), "code"),
			new Cookie(cookieName(sHtml, "document\\.cookie='([^=]+)=' \\+ sortOrder"), "true")});
		// Each value comes from the cookies, not from the fallback arguments such as 1 and
		// Boolean.FALSE.
		assertEquals("3", PaginationUtil.getCurrentPage(oNext, "1"));
		assertEquals("code", SortOrderUtil.getSortValue(oNext, null, null, "code|name"));
		assertEquals(Boolean.TRUE, SortOrderUtil.getSortOrder(oNext, Boolean.FALSE));

		// The container reuses the tag: a search with no match publishes no earlier count or page.
		oPage.setAttribute("rows", new ArrayList());
		// The count attribute still says 25, yet the published count is 0. An empty list therefore
		// wins over the stated match count.
		oCollection.doEndTag();
		assertEquals(new Integer(0), oPage.getAttribute(CollectionTag.MATCH_COUNT));
		assertEquals(new Integer(1), oPage.getAttribute(CollectionTag.CURRENT_PAGE));
	}

	/**
	 * Builds a fresh context with a two-row list whose match count is also 2, so everything fits
	 * on one page. It runs the collection tag over the list before returning. The writer is the
	 * caller's, so the caller can inspect the output.
	 */
	private static PageContext listPage(MockHttpServletRequest oRequest, TextBodyContent oOut) throws Exception {
		MockServletContext oContext = new MockServletContext();
		oContext.setAttribute(Globals.MESSAGES_KEY, new MessageResources(null, null) {
			public String getMessage(Locale locale, String key) {
				return key.substring(key.lastIndexOf('.') + 1);
			}
		});
		PageContext oPage = TextBodyContent.pageContext(oContext, oRequest, oOut);
		List oRows = new ArrayList();
		oRows.add("row1");
		oRows.add("row2");
		oPage.setAttribute("rows", oRows);
		oPage.setAttribute("count", "2");
		CollectionTag oCollection = new CollectionTag();
		oCollection.setPageContext(oPage);
		oCollection.setName("rows");
		oCollection.setMatchCount("count");
		oCollection.doEndTag();
		return oPage;
	}

	@Test
	public void iterateOverTheFirstPageEvaluatesTheBodyBuffered() throws Exception {
		IterateTag oIterate = new IterateTag();
		oIterate.setPageContext(listPage(new MockHttpServletRequest(), new TextBodyContent()));
		oIterate.setId("row");
		// With two rows, the first call evaluates the body for the first row, one EVAL_BODY_AGAIN
		// gives the second, and then SKIP_BODY ends the loop.
		assertEquals(BodyTag.EVAL_BODY_BUFFERED, oIterate.doStartTag());
		assertEquals(IterationTag.EVAL_BODY_AGAIN, oIterate.doAfterBody());
		assertEquals(Tag.SKIP_BODY, oIterate.doAfterBody());
	}

	@Test
	public void displayInASessionWithoutLocaleAfterOneWithLocale() throws Exception {
		// One tag instance serves two requests: the first session has an English locale and the
		// second has none. The second render must still end with the match count 2.
		DisplayTag oDisplay = new DisplayTag();
		oDisplay.setName("matchCount");
		MockHttpServletRequest oRequest = new MockHttpServletRequest();
		oRequest.getSession().setAttribute(Globals.LOCALE_KEY, Locale.ENGLISH);
		oDisplay.setPageContext(listPage(oRequest, new TextBodyContent()));
		oDisplay.doEndTag();
		TextBodyContent oOut = new TextBodyContent();
		oDisplay.setPageContext(listPage(new MockHttpServletRequest(), oOut));
		oDisplay.doEndTag();
		assertTrue(oOut.getString(), oOut.getString().trim().endsWith("2"));
	}
}

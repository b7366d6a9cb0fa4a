/*
 * Renders pagination controls from the page attributes CollectionTag publishes and the row index
 * IterateTag sets. doEndTag loads the localized labels through initMessageLabels, reads the
 * current page, match count, page size and row index, and works out the total pages. It then
 * writes each piece whose keyword appears in the name attribute: page listing, match count,
 * direct-navigation form, first/previous/next/last links, or an odd/even word. Links call gotoPage
 * plus the table id from CollectionTag's script, and the form sets the same page cookie before
 * calling resubmit(). Labels and the values last read stay on the instance between uses and serve
 * as defaults when an attribute is missing.
 */
package com.galvedor.iframe.extensions.taglib.pagination;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

public class DisplayTag extends TagSupport {
	/**
	 * The locale of this instance's labels. An empty lbFirst forces a reload even when the locale
	 * matches.
	 */
	public Locale oCachedLocale = null;
	private String name = null;
	private String sTableId = "";

	private String lbFirst = "";
	private String lbPrevious = "";
	private String lbNext = "";
	private String lbLast = "";
	private String lbPages = "";
	private String lbOf = "";
	private String lbGo = "";

	private int iCurrentPage = 1;
	private int iMatchCount = 0;
	/**
	 * One-based row number from IterateTag's INDEX_ID, used by oddEven.
	 */
	private int iIndexId = 1;
	private int iPageSize = DefaultIFrameProperties.getPropertyAsInt(
			"extensions.taglib.pagination.pageSize", 10);
	/**
	 * How many page numbers the listing shows at once; 10 unless configured.
	 */
	private int iMaxPageList = DefaultIFrameProperties.getPropertyAsInt(
			"extensions.taglib.pagination.maxPageList", 10);

	/**
	 * The name under which Struts keeps its default message resources; findAttribute looks it up
	 * in every scope.
	 */
	private String bundleKey = "org.apache.struts.action.MESSAGE";
	
	

	public String getName() {
		return (name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableId() {
		return (sTableId);
	}

	public void setTableId(String sTableId) {
		this.sTableId = sTableId;
	}

	/**
	 * Reloads all seven labels from the message resources when none is cached yet, when the
	 * session locale differs from the cached one (e.g. cached en_US, session fr), or when lbFirst
	 * is empty.
	 */
	public void initMessageLabels() {
		Locale currentSessionLocale = (Locale) pageContext.getSession()
				.getAttribute(Globals.LOCALE_KEY);
		// A null label from an earlier load becomes "", so the check below forces a reload.
		this.lbFirst = lbFirst == null ? "" : lbFirst;
		// A session with no Locale under Globals.LOCALE_KEY compares as "null".
		if (oCachedLocale == null
				|| !oCachedLocale.toString().equals(
						String.valueOf(currentSessionLocale))
				|| this.lbFirst.equals("")) {
			oCachedLocale = currentSessionLocale;
			MessageResources messages = (MessageResources) pageContext
					.findAttribute(this.bundleKey);

			Locale locale = (Locale) pageContext.getSession().getAttribute(
					Globals.LOCALE_KEY);
			lbFirst = messages.getMessage(locale, "msg.pagination.first");

			lbPrevious = messages.getMessage(locale, "msg.pagination.previous");

			lbNext = messages.getMessage(locale, "msg.pagination.next");

			lbLast = messages.getMessage(locale, "msg.pagination.last");

			lbPages = messages.getMessage(locale, "msg.pagination.pages");

			lbOf = messages.getMessage(locale, "msg.pagination.of");

			lbGo = messages.getMessage(locale, "msg.pagination.go");
		}

	}

	public int doEndTag() throws JspException {
		initMessageLabels();

		try {
			JspWriter out = pageContext.getOut();

			// Get the data once for every function or operation
			iCurrentPage = CollectionTag.getPageContextAttributeAsInt(
					pageContext, sTableId + CollectionTag.CURRENT_PAGE,
					iCurrentPage);
			iMatchCount = CollectionTag.getPageContextAttributeAsInt(
					pageContext, sTableId + CollectionTag.MATCH_COUNT,
					iMatchCount);
			iPageSize = CollectionTag.getPageContextAttributeAsInt(pageContext,
					sTableId + CollectionTag.PAGE_SIZE, iPageSize);
			iIndexId = CollectionTag.getPageContextAttributeAsInt(pageContext,
					IterateTag.INDEX_ID, iIndexId);
			// Rounds up, e.g. 25 matches with page size 10 give 3 pages; 0 matches give 0 pages.
			int iTotalPages = (int) Math.round(Math.ceil(((double) iMatchCount)
					/ (double) iPageSize));

			// The name may hold several keywords, e.g. "pageNavigation matchCount"; the pieces
			// always come out in the order below, whatever their order in the name.
			if (name != null && name.indexOf("pageListing") >= 0) {
				this.generatePageListing(out, iCurrentPage, iTotalPages,
						iMaxPageList);
			}

			if (name != null && name.indexOf("matchCount") >= 0) {
				this.generateMatchCount(out, iMatchCount);
			}

			if (name != null && name.indexOf("directNavigation") >= 0) {
				this.generateDirectNavigation(out, iCurrentPage, iTotalPages);
			}

			if (name != null && name.indexOf("pageNavigation") >= 0) {
				this.generatePageNavigation(out, iCurrentPage, iTotalPages);
			}

			if (name != null && name.indexOf("oddEven") >= 0) {
				this.generateOddEven(out, iIndexId);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}

	/**
	 * Lists at most iMaxPageList page numbers around the current page, with ".." where pages are
	 * left out. Trace with 10 shown and 30 pages: page 1 shows 1..10 then ".."; page 12 shows ".."
	 * 7..16 ".."; page 29 shows ".." 21..30.
	 */
	private void generatePageListing(JspWriter out, int iCurrentPage,
			int iTotalPages, int iMaxPageList) throws IOException {
		// Half the window goes before the current page and the rest, including it, after.
		int iVariance = iMaxPageList / 2;
		int iEndIndex = iCurrentPage + (iMaxPageList - iVariance) - 1;
		// Near the start the window grows to its full width, e.g. page 1 ends at 10 instead of 5.
		if (iCurrentPage <= iVariance && iEndIndex < iMaxPageList) {
			iEndIndex = iMaxPageList;
		}
		if (iEndIndex > iTotalPages) {
			iEndIndex = iTotalPages;
		}
		int iStartIndex = iCurrentPage - iVariance;
		if (iStartIndex <= 0) {
			iStartIndex = 1;
		}
		// When the window meets the last page it is slid back to full width, e.g. page 29 of 30
		// starts at 21 instead of 24.
		if (iEndIndex == iTotalPages && (iTotalPages - iMaxPageList) > 0) {
			iStartIndex = iTotalPages - iMaxPageList + 1;
		}
		if (iStartIndex > 1) {
			out.println("..");
		}
		for (int i = iStartIndex; i <= iEndIndex; i++) {
			if (i == iCurrentPage) {
				// The current page is plain text, not a link.
				out.println(i);
			} else {
				out.println(new StringBuffer(
						"<a href=\"javascript:gotoPage").append(sTableId)
						.append("(").append(i).append(")\" class=\"txt_link\">")
						.append(i).append("</a>").toString());
			}
		}
		if (iEndIndex < iTotalPages) {
			out.println("..");
		}
	}

	private void generateMatchCount(JspWriter out, int iMatchCount)
			throws IOException {
		out.println(String.valueOf(iMatchCount));
	}

	/**
	 * Writes a validating script and a small form that jumps to a typed page number. The input's
	 * maxlength is the digit count of the total and its size at most 2, e.g. 150 pages give
	 * maxlength 3 and size 2.
	 */
	private void generateDirectNavigation(JspWriter out, int iCurrentPage,
			int iTotalPages) throws IOException {
		boolean bUseTable = false;
		int iMaxLength = String.valueOf(iTotalPages).length();
		int iSize = Math.min(2, iMaxLength);

		// Serialize the javascript function
		StringBuffer sb = new StringBuffer();
		sb.append( "\n" );
		sb.append( "<script type=\"text/javascript\" locale=\"Javascript1.1\"> \n");
		sb.append( "<!--//\n" );
		sb.append( "function isNumber(argvalue)\n" );
		sb.append( "{\n" );
		sb.append( "  argvalue = argvalue.toString();\n" );
		sb.append( "  var validChars = \"0123456789\";\n" );
		sb.append( "  for (var n = 0; n < argvalue.length; n++)\n" );
		sb.append( "  {\n" );
		sb.append( "  if (validChars.indexOf(argvalue.substring(n,n+1))==-1)\n" );
		sb.append( "    return false;\n" );
		sb.append( "  }\n" );
		sb.append( "  return true;\n" );
		sb.append( "}\n" );
		sb.append( new StringBuffer("function directNavigate").append(sTableId).append(" ( form )\n").toString() );
		sb.append( "{\n" );
		sb.append( new StringBuffer("  var goPage = form.goPage").append(sTableId).append(".value;\n").toString() );
		sb.append( new StringBuffer("  var totalPages = parseInt(form.totalPages").append(sTableId).append(".value);\n").toString() );
		sb.append( new StringBuffer("  var currentPage = parseInt(form.currentPage").append(sTableId).append(".value);\n").toString() );
		// Client-side check using the hidden fields written below: rejects non-digits, pages out
		// of range and the current page.
		sb.append( "  if ( !isNumber(goPage) || goPage <= 0 || goPage > totalPages || goPage == currentPage )\n" );
		sb.append( "  {\n" );
		sb.append( "    return false;\n" );
		sb.append( "  }\n" );
		sb.append( new StringBuffer("  document.cookie='").append(sTableId).append(CollectionTag.COOKIE_PAGE).append("=' + goPage + ';';\n").toString() );
		sb.append( "  resubmit(); // To be provided by individual applications\n" );
		sb.append( "}\n" );
		sb.append( "-->\n" );
		sb.append( "</script>\n" );
		if (bUseTable) {
			sb.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n");
			sb.append("<tr><td>\n");
		}
		// onsubmit returns false, so the form never posts itself; the jump happens only through
		// the cookie and resubmit().
		sb.append(new StringBuffer("<form action=\"\" onsubmit=\"directNavigate").append(sTableId).append("(this); return false;\">\n").toString());
		sb.append(new StringBuffer("<input name=\"goPage").append(sTableId).append("\" value=\"").append(iCurrentPage)
				.append("\" size=\"").append(iSize).append("\" maxlength=\"").append(iMaxLength).append("\" class=\"form_field\" >\n").toString());
		sb.append(new StringBuffer("<label class=\"table_row_odd\"> ").append(this.lbOf).append(" ").append(iTotalPages).append(" ").append(this.lbPages).append("</label>\n").toString());
		sb.append(new StringBuffer("<input type=\"submit\" class=\"button\" value=\"").append(this.lbGo).append("\">\n").toString());
		sb.append(new StringBuffer("<input type=\"hidden\" name=\"currentPage").append(sTableId).append("\" value=\"").append(iCurrentPage).append("\">\n").toString());
		sb.append(new StringBuffer("<input type=\"hidden\" name=\"totalPages").append(sTableId).append("\" value=\"").append(iTotalPages).append("\">\n").toString());
		if (bUseTable) {
			sb.append("</td>\n");
		}
		sb.append("</form>\n");
		if (bUseTable) {
			sb.append("</tr></table>\n");
		}
		out.println(sb.toString());
	}

	/**
	 * First and Previous are plain text on page 1; Next and Last are plain when the current page
	 * is at or past the total. For example, page 3 of 5 links First to 1, Previous to 2, Next to 4
	 * and Last to 5; with 0 pages Next and Last stay plain.
	 */
	private void generatePageNavigation(JspWriter out, int iCurrentPage,
			int iTotalPages) throws IOException {
		if (iCurrentPage == 1) {
			out.println(new StringBuffer("[").append(this.lbFirst).append("]")
					.toString());
		} else {
			out.println(new StringBuffer(
					"[<a href=\"javascript:gotoPage").append(sTableId)
					.append("(1)\" class=\"txt_link\">").append(this.lbFirst)
					.append("</a>]").toString());
		}
		out.println(" | ");

		if (iCurrentPage == 1) {
			out.println(new StringBuffer("[").append(this.lbPrevious).append("]")
					.toString());
		} else {
			out.println(new StringBuffer(
					"[<a href=\"javascript:gotoPage").append(sTableId)
					.append("(").append(iCurrentPage - 1)
					.append(")\" class=\"txt_link\">")
					.append(this.lbPrevious).append("</a>]").toString());
		}
		out.println(" | ");

		if (iCurrentPage >= iTotalPages) {
			out.println(new StringBuffer("[").append(this.lbNext).append("]")
					.toString());
		} else {
			out.println(new StringBuffer(
					"[<a href=\"javascript:gotoPage").append(sTableId)
					.append("(").append(iCurrentPage + 1)
					.append(")\" class=\"txt_link\">").append(this.lbNext)
					.append("</a>]").toString());
		}
		out.println(" | ");

		if (iCurrentPage >= iTotalPages) {
			out.println(new StringBuffer("[").append(this.lbLast).append("]")
					.toString());
		} else {
			out.println(new StringBuffer(
					"[<a href=\"javascript:gotoPage").append(sTableId)
					.append("(").append(iTotalPages)
					.append(")\" class=\"txt_link\">").append(this.lbLast)
					.append("</a>]").toString());
		}
	}

	/**
	 * Prints "even" or "odd" with no line break, so it can sit inside a class attribute; Math.abs
	 * keeps negatives right, e.g. -3 % 2 is -1, giving "odd".
	 */
	private void generateOddEven(JspWriter out, int iIndexId)
			throws IOException {
		if (Math.abs(iIndexId % 2) == 0) {
			out.print("even");
		} else {
			out.print("odd");
		}
	}

}

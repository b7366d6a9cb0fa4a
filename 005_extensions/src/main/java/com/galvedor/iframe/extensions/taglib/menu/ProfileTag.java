/*
 * Renders a profile chooser from the list that DefineTag leaves in page scope under
 * POLICY_PROFILE_KEY, so it must follow DefineTag on the same page. When the list is present,
 * doStartTag writes a setProfile script that navigates to the context path plus forward with
 * ?code=<profile id>. It then writes either a link listing or a drop-down, depending on the type
 * attribute.
 */
package com.galvedor.iframe.extensions.taglib.menu;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.menu.datasource.ProfileTO;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ProfileTag extends TagSupport {

	/**
	 * Compared case-sensitively with "Listing" and "DropDown"; any other value writes only the
	 * script.
	 */
	private String selectType = "DropDown";
	private String forward;

	protected transient Logger log = Logger.getLogger(getClass());

	/**
	 * Process the start tag.
	 */
	public int doStartTag() {

		// Reads page scope only, so a list stored in request or session scope is not seen.
		List profileList = (List) pageContext
				.getAttribute(DefineTag.POLICY_PROFILE_KEY);
		if (profileList != null) {
			generateScript();
			if (selectType.equals("Listing"))
				generateListing(profileList);
			else if (selectType.equals("DropDown"))
				generateDropDown(profileList);
		}
		return SKIP_BODY;
	}

	private void generateScript() {
		JspWriter out = pageContext.getOut();
		ServletRequest servletReq = pageContext.getRequest();
		String contextPath = "";
		// A non-HTTP request leaves the context path empty.
		if (servletReq instanceof HttpServletRequest)
			contextPath = ((HttpServletRequest) servletReq).getContextPath();
		StringBuffer sb = new StringBuffer();
		sb
				.append("<script type=\"text/javascript\" locale=\"Javascript1.1\"> \n");
		sb.append("function setProfile(pf) {\n");
		// For example, context "/app" and forward "/profile.do" produce location.href =
		// '/app/profile.do' + '?code=' + pf.
		sb.append(new StringBuffer("location.href = '").append(contextPath)
				.append(forward).append("'\n").toString());
		sb.append("+ '?code=' + pf;}\n");
		sb.append("</script>\n");
		// Write failures are ignored, here and in both generators.
		try {
			out.println(sb.toString());
		} catch (Exception ex) {
		}
	}

	public void generateDropDown(List profileList) {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb
				.append("<select name=\"iextend.locale.name\" onchange=\"setProfile(this.options[this.selectedIndex].value);\">\n");

		// The current profile is read from session scope. The option whose id equals it is marked
		// selected; if none match, including when the attribute is null, no option is marked.
		String currentProfile = (String) pageContext.getSession()
				.getAttribute(
						DefineTag.POLICY_CURRENT_PROFILE_KEY);

		for (int i = 0; i < profileList.size(); i++) {
			
			ProfileTO  oProfile = (ProfileTO) profileList.get(i);
			if (oProfile.getProfileId().equals(currentProfile)) {
				sb
					.append(new StringBuffer("<option value=\"").append(
							oProfile.getProfileId()).append(
							"\" selected=\"selected\">").append(oProfile
							.getProfileName()).append("</option>\n")
					.toString());
		
			} else {
			sb.append(new StringBuffer("<option value=\"").append(oProfile.getProfileId()).append(
							"\">").append(
							oProfile.getProfileName()).append("</option>\n")
							.toString());
			}
		}
		sb.append("</select>\n");
		try {
			out.println(sb.toString());
		} catch (Exception ex) {
		}

	}

	public void generateListing(List profileList) {

		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < profileList.size(); i++) {
			ProfileTO  oProfile = (ProfileTO) profileList.get(i);
			// Each link calls setProfile with its profile id, which goes through the same
			// navigation as the drop-down.
			sb
					.append(new StringBuffer("<a href=\"javascript:setProfile('")
							.append(oProfile.getProfileId()).append(
									"')\">").append(oProfile
							.getProfileName()).append("</a>\n").toString());
			sb.append("<br>\n");
		}

		try {
			out.println(sb.toString());
		} catch (Exception ex) {
		}

	}

	public String getForward() {
		return (this.forward);
	}

	public void setForward(String forward) {
		this.forward = forward;
	}

	public String getType() {
		return selectType;
	}

	public void setType(String selectType) {
		this.selectType = selectType;
	}

}

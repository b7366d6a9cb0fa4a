/*
 * Stores the "code" request parameter in the session under DefineTag.POLICY_CURRENT_PROFILE_KEY as
 * the current profile, logs it at debug level and forwards to "success".
 */
package com.galvedor.iframe.extensions.action;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.taglib.menu.DefineTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeProfileAction extends Action {

	protected static transient Logger log = Logger.getLogger( ChangeProfileAction.class );

	public ChangeProfileAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

			String newDefaultProfile = request.getParameter("code");
			// The value is stored as given, with no checks. An absent parameter yields null, and
			// the servlet API treats a null value in setAttribute as removing the attribute.
			request.getSession().setAttribute(DefineTag.POLICY_CURRENT_PROFILE_KEY,
											  newDefaultProfile);

			if (log.isDebugEnabled())
				log.debug("New Profile is: " + newDefaultProfile);

			return mapping.findForward("success");
	}
}

package com.galvedor.iframe.extensions.action;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForwardSuccessAction extends BaseFlowCommandAction {
	/**
	 * Intercepts the response with a success action forward.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @param oErrors
	 * @param oMapInitValues
	 * @return ActionForward defined as a "success" action.
	 */
	protected ActionForward getImmediateForward(ActionMapping mapping,
		ActionForm form, HttpServletRequest request,
		HttpServletResponse response, ActionErrors oErrors,
		Map oMapInitValues) {

		if (!oMapInitValues.containsKey(INVALID_TOKEN_ERROR)) {
			saveToken(request);
		} else {
			resetToken(request);
		}

		return mapping.findForward("success");
	}
}

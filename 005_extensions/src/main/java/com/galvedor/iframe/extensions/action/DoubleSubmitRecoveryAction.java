/*
 * Replays the outcome of an earlier double-submit-checked request instead of running a command.
 * BaseFlowCommandAction.saveDoubleSubmitResult stores the form, errors, result map and forward in
 * the session. This action reads those entries back in getImmediateForward and returns the saved
 * forward or "failure".
 */
package com.galvedor.iframe.extensions.action;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DoubleSubmitRecoveryAction extends BaseFlowCommandAction {

	/**
	 * Skips super.init and the action parameters, so no token check applies to this request. The
	 * one indicator stops processTransactionToken from clearing the saved DSC_ entries.
	 */
	protected Map init(ActionMapping mapping, ActionForm form, 
						HttpServletRequest request) {
		
		HashMap oMapInitValues = new HashMap();
		oMapInitValues.put(NO_DSC_SESSION_VARIABLE_RESET_IND, "true");
		
		return oMapInitValues;
	}

	protected ActionForward getImmediateForward(ActionMapping mapping,
		ActionForm form, HttpServletRequest request,
		HttpServletResponse response, ActionErrors oErrors,
		Map oMapInitValues) {
		
		HttpSession session = request.getSession();

		String sToken =
			(String) session.getAttribute(IFRAME_TRANSACTON_TOKEN_KEY);
		// A remaining token means the first request is still running, because
		// saveDoubleSubmitResult removes it only on completion.
		if (sToken != null) {
			log.debug("Still processing! iFrame token: " + sToken);
			oErrors.add(DOUBLE_SUBMIT_ACTION, null);
			ActionForward oForward = mapping.findForward("failure");
			return oForward;
		}

		// The original action's mapping gives the attribute name and scope under which the saved
		// form bean is restored.
		ActionMapping oSavedMapping =
			(ActionMapping) session.getAttribute(DSC_MAPPING_KEY);

		String sCompleted = (String) session.getAttribute(DSC_COMPLETE_KEY);
		boolean bCompleted = (sCompleted != null && sCompleted.equals("true"));

		if (bCompleted) {
			ActionForm oForm =
				(ActionForm) session.getAttribute(DSC_FORM_KEY);
			if (oSavedMapping.getScope().equals("request")) {
				request.setAttribute(oSavedMapping.getAttribute(), oForm);
			} else {
				session.setAttribute(oSavedMapping.getAttribute(), oForm);
			}

			ActionErrors oSavedErrors =
				(ActionErrors) session.getAttribute(DSC_ERRORS_KEY);
			saveErrors(request, oSavedErrors);

			Map oMapCommandResult =
				(Map) session.getAttribute(DSC_COMMAND_RESULT_MAP_KEY);
			saveResults(request, oMapCommandResult);

			ActionForward oForward =
				(ActionForward) session.getAttribute(DSC_FORWARD_KEY);
			// With no stored forward, control falls through to "failure".
			if (oForward != null) {
				log.info("Double submit handling successful!");
				return oForward;
			}
		}

		log.warn("Double submit handling unsuccessful.");
		ActionForward oForward = mapping.findForward("failure");
		return oForward;
	}

}

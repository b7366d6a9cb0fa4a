package com.galvedor.iframe.base.web.action;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Template for Struts actions. Subclasses override the hook steps below; by default each hook just
 * passes its data along.
 */
public abstract class BaseAction extends Action {
	protected static final String SUCCESS_ACTION = "success";
	protected static final String FAILURE_ACTION = "failure";
	
	// the user session information
	public static final String USER_SESSION_INFO = DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", "");
	
	// logger for all children actions
	protected transient Logger log = Logger.getLogger(getClass());
	
	
	/*
	 * default implementation logic flow
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
		
		// the destination specifying the next screen to display
		String sDestination = null;
		
		ActionErrors errors = new ActionErrors();
		
		Map mapInputParameters = null;
		Map mapLogicOutput = null;
		
		ActionForward immediateForward = null;
		
		// init the logic vars
		Map mapInitialData = init(mapping, form, request);
		
		// check if we need to forward immediately and not process this request
		immediateForward = getImmediateForward(mapping, form, request, response, errors, mapInitialData);
		// A non-null forward skips validation, the logic steps and saving results entirely.
		if ( immediateForward != null ) {
			log.debug("Immediate forwarding: [" + sDestination + "]");
			return immediateForward;
		}
		
		// continue normal processing. do the following:
		// - validate the form
		// - do prexecute logic
		// - do execute logic
		// - do post execute logic
		// - execute display logic
			errors = validateForm(form, request);
			
			// Pre-execute and execute run only when validation found no errors. Otherwise
			// mapInputParameters and mapLogicOutput stay null for the later hooks.
			if ( errors.isEmpty() ) {
				// prepare execute parameters
				mapInputParameters = preExecuteLogic(form, request, errors);
				
				// execute
				mapLogicOutput = executeLogic(mapping, request, mapInputParameters, errors);
			}
		
		// post execute logic
		// get the resulting logic output
		mapLogicOutput = postExecuteLogic(mapLogicOutput, request, errors);
		
		// display logic
		mapLogicOutput = prepareDisplay(mapping, form, request, response, mapInputParameters, errors, mapInitialData, mapLogicOutput);
		// Results are copied to the request before forwarding, so the next view can read them as
		// request attributes.
		saveResults(request, mapLogicOutput);
		
		// Errors added by any earlier step, including post-execute and display, decide success or
		// failure here.
		return forwardRequest(mapping, errors, request, response);
	}
	
	
	protected Map init(ActionMapping mapping, ActionForm form, HttpServletRequest request) {
		return new HashMap();
	}
	
	
	protected ActionForward getImmediateForward(
		ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, ActionErrors errors, Map mapInitialData) {
		
		return null;
	}
	
	
	protected ActionErrors validateForm(ActionForm form, HttpServletRequest request) throws Exception {
		// assume no errors by default
		return new ActionErrors();
	}
	
	
	protected Map preExecuteLogic(ActionForm form, HttpServletRequest request, ActionErrors errors) throws Exception {
		// by default, get all form properties
		return ActionPropertyMapper.getProperties(form);
	}
	
	
	protected Map executeLogic(ActionMapping mapping, HttpServletRequest request, Map mapInputParameters, ActionErrors errors) 
		throws Exception {
		
		return new HashMap();
	}
	
	
	/**
	 * The returned map replaces the logic output and is what saveResults stores.
	 */
	protected Map prepareDisplay(
		ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response,
		Map mapInputParameters, ActionErrors errors, Map mapInitialData, Map mapLogicOutput) {
			
		return mapLogicOutput;
	}
	
	
	/**
	 * This runs even when validation failed, so an override must accept a null mapInput.
	 */
	protected Map postExecuteLogic(Map mapInput, HttpServletRequest request, ActionErrors errors) throws Exception {
		return mapInput;
	}
	
	
	protected void saveResults(HttpServletRequest request, Map mapResults) {
		// check first if the results may be displayable
		if ( mapResults == null || mapResults.isEmpty() )
			return;
		
		Iterator iteResultKeys = null;
		// Keys must be Strings; any other key type fails the cast with ClassCastException.
		for ( iteResultKeys = mapResults.keySet().iterator(); iteResultKeys.hasNext(); ) {
			String sCurrResultKey = (String)iteResultKeys.next();
			request.setAttribute(sCurrResultKey, mapResults.get(sCurrResultKey));
		}
	}
	
	
	/**
	 * Empty errors go to the "success" forward. Otherwise the errors are saved on the request and
	 * "failure" is used.
	 */
	protected ActionForward forwardRequest(ActionMapping mapping, ActionErrors errors,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// by default, return to the success action.
		if ( errors.isEmpty() )
			return mapping.findForward(SUCCESS_ACTION);
		else {
			// save the errors
			saveErrors(request, errors);
			
			// return to a failure action
			return mapping.findForward(FAILURE_ACTION);
		}
	}
	
	
	/*
	 * get user session information
	 */
	protected Object getUserSessionInfo(HttpServletRequest request) {
		// get the session
		HttpSession session = request.getSession();
		
		if ( session == null )
			return null;
		
		// The lookup returns null when nothing is stored under USER_SESSION_INFO.
		return session.getAttribute(USER_SESSION_INFO);
	}
}

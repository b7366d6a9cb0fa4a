package com.galvedor.iframe.extensions.action;

import com.galvedor.iframe.base.ejb.command.action.BaseCommandAction;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.usi.WebContext;
import com.galvedor.iframe.extensions.tagutil.PaginationSortOrderData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class BaseFlowCommandAction extends
		BaseCommandAction {

	protected static final String NO_DSC_SESSION_VARIABLE_RESET_IND = "noDSCSessionVariableResetInd";
	protected static final String IFRAME_TRANSACTON_TOKEN_KEY = "iFrameTxToken";
	protected static final String DOUBLE_SUBMIT_ACTION = "doubleSubmit";
	protected static final String INVALID_TOKEN_ERROR = "errors.common.invalid.token";

	protected static final String DSC_COMPLETE_KEY = "dscComplete";
	protected static final String DSC_FORM_KEY = "dscForm";
	protected static final String DSC_FORWARD_KEY = "dscForward";
	protected static final String DSC_ERRORS_KEY = "dscErrors";
	protected static final String DSC_MAPPING_KEY = "dscMapping";
	protected static final String DSC_COMMAND_RESULT_MAP_KEY = "dscCommandResultMap";
	protected static final String CLC_COMMAND_RESULT_MAP_KEY = "clcCommandResultMap";

	protected static final String DELIMETER_SEPARATOR = ",";

	protected static final String ACTION_PARAM_FORWARD_SUCCESS = "forwardSuccess";
	protected static final String ACTION_PARAM_DOUBLE_SUBMIT_CHECK = "doubleSubmitCheck";
	protected static final String ACTION_PARAM_PAGE_FLOW_CHECK = "pageFlowCheck";
	protected static final String ACTION_PARAM_FORWARD_PROPERTY = "forwardProperty";
	public static final String ACTION_PARAM_SORT_ORDER_LIST = "sortOrderList";
	
	protected static final String CANCEL_ACTION = "cancel";
	
	protected static final String PATH_NO_FORWARD_REQUIRED = "pathNoForwardRequired";	

	public static final String ACTION_PARAM_ORDER_TYPE = "defaultOrderType";

	/**
	 * Runs the command flow: reads the init values and action parameters,
	 * performs the page flow and double submit checks, lets subclasses
	 * return an immediate forward, validates the form, executes the
	 * command and forwards according to the result.
	 * <p>
	 * Action parameters are given as "name1=value1[,name2=value2]".
	 * An option is enabled by the presence of its key:
	 * <ul>
	 * <li>forwardSuccess - forwards immediately without executing the command,
	 * 		to the forward named by the request parameter given in forwardProperty,
	 * 		to <i>cancel</i> if the request was cancelled, or to <i>success</i>.</li>
	 * <li>doubleSubmitCheck - performs the double submit check.</li>
	 * <li>pageFlowCheck - performs the transaction token check.</li>
	 * <li>forwardProperty - key of the command result entry that names the
	 * 		forward to use. Falls back to <i>cancel</i> or <i>success</i>.</li>
	 * <li>sortOrderList, defaultOrderType - pagination sort order settings.</li>
	 * <li>noDSCSessionVariableResetInd - keeps the double submit session variables.</li>
	 * </ul>
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		ActionForward oForward = null;
		ActionErrors oErrors = null;
		Map oMapInitValues = null;
		Map oMapInputParam = null;
		Map oMapCommandResult = null;
		String sImmediateForward = null;

		// Allow user to do any tasks before the transaction token check
		oMapInitValues = init(mapping, form, request, response);

		// Handles double click control and past page control
		oErrors = processTransactionToken(mapping, request, oMapInitValues);

		// Allow user to intercept the process to return their own path
		oForward = getImmediateForward(mapping,form,request,response,oErrors,oMapInitValues);
		if (oForward != null) {

			if (log.isDebugEnabled()) {
				log.debug(
					"Immediate forwarding: [" + sImmediateForward + "]");
			}

			// Do cleanup here before doing an immediate forward.
			clearTokensForImmediateForward(
				mapping,
				form,
				request,
				response,
				oErrors,
				oMapInitValues,
				oForward);
				
			generateNewTransactionToken(
				request,
				oErrors,
				oMapInitValues);

			// Allow the script to stop processing the struts framework
			if (oForward.getPath() != null && oForward.getPath().equals(PATH_NO_FORWARD_REQUIRED)) {
				return null;
			}
				
			return oForward;
		}

		try {
			// Validate the form only if the token checks raised no errors.
			if (oErrors.isEmpty()) {
				oErrors = validateForm(form, request);
			}

			if (oErrors.isEmpty()) {
				oMapInputParam = preExecuteCommand(form, request, oErrors);

				// Overwrite values of oMapInputParam with the init values
				if (oMapInitValues != null) {
					oMapInputParam.putAll(oMapInitValues);
				}

				oMapCommandResult =
					executeCommand(
						mapping,
						request,
						oMapInputParam,
						oErrors);
			}

			oMapCommandResult =
				postExecuteCommand(oMapCommandResult, request, oErrors);

			oMapCommandResult =
				prepareDisplay(
					mapping,
					form,
					request,
					response,
					oMapInputParam,
					oErrors,
					oMapInitValues,
					oMapCommandResult);

			saveResults(request, form, oMapCommandResult);

			oForward = forwardRequest(
					mapping,
					oErrors,
					request,
					response,
					oMapCommandResult,
					oMapInitValues);

			saveDoubleSubmitResult(mapping, form, request, response, oMapInputParam, oErrors, oMapInitValues, oMapCommandResult, oForward);			
		} catch (Exception e) {
			// A failed request frees the double submit token it holds.
			if (!oErrors.get(DOUBLE_SUBMIT_ACTION).hasNext()) {
				clearTokensForImmediateForward(mapping, form, request, response, oErrors, oMapInitValues, oForward);
			}
			throw e;
		}

		generateNewTransactionToken(request, oErrors, oMapInitValues);

		return oForward;
	}

	/**
	 * Invoked by execute(), before invoking the getImmediateForward() method.
	 * <p/>
	 * Returns a Map of init values, including the previous command result map
	 * and the action parameters. Action element passes action parameters
	 * in the format:
	 * <p/>
	 * <action parameter="name1=value1[,name2=value2]" /> 
	 *	  @param	ActionMapping, mapping
	 *	  @param	ActionForm, form
	 *	  @param	HttpServletRequest, request
	 *	  @return	Map oMapResult - init values
	 */
	protected Map init(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request) {

		Map oMapResult = super.init( mapping, form, request );
		
		Map oMapPreviousCommandMap =
			(Map)request.getAttribute(CLC_COMMAND_RESULT_MAP_KEY);
		
		if (oMapPreviousCommandMap != null) { // Reference to the previous command map for inheritance.
			oMapResult.putAll(oMapPreviousCommandMap);
		}
		
		request.removeAttribute(CLC_COMMAND_RESULT_MAP_KEY);
		
		Map oMapActionParams = getActionParameters( mapping );
		
		if( oMapActionParams != null ) {
			oMapResult.putAll( oMapActionParams );
			
			String sSortOrderList = (String)oMapResult.get(ACTION_PARAM_SORT_ORDER_LIST);
			String defaultOrderType = (String)oMapResult.get(ACTION_PARAM_ORDER_TYPE);
			if (sSortOrderList != null && !sSortOrderList.equals("")) {
				WebContext oContext = new WebContext( request, null );
				oContext.put( ACTION_PARAM_SORT_ORDER_LIST, sSortOrderList );
				if (defaultOrderType != null && !defaultOrderType.equals("")) {
					oContext.put(ACTION_PARAM_ORDER_TYPE, defaultOrderType);
					request.setAttribute(ACTION_PARAM_ORDER_TYPE, Boolean.valueOf(defaultOrderType));
				}
				PaginationSortOrderData oData = new PaginationSortOrderData( oContext );
				oMapResult.put( "paginationSortOrder", oData );
			}
		}

		return oMapResult;
	}
	
	/**
	 *	Calls stub init method.
	 */
	protected Map init(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		return init(mapping, form, request);
	}	

	/**
	 * Invoked by execute(), after invoking the init() method.
	 * <p/>
	 * Performs double click and past page checking.
	 *
	 *	@param	ActionMapping mapping
	 *	@param	HttpServletRequest request
	 *	@param	Map oMapInitValues - init values
	 *	@return	ActionErrors recorded by the checks.
	 *	@throws	Exception any exceptions thrown will be passed on to Struts.
	 */
	private ActionErrors processTransactionToken(
		ActionMapping mapping,
		HttpServletRequest request,
		Map oMapInitValues)
		throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("In BaseCommandAction.processTransactionToken()");
		}
		ActionErrors oErrors = new ActionErrors();
		HttpSession session = request.getSession();

		boolean bPageFlowCheck =
			oMapInitValues.containsKey(ACTION_PARAM_PAGE_FLOW_CHECK);
		boolean bDoubleSubmitCheck =
			oMapInitValues.containsKey(ACTION_PARAM_DOUBLE_SUBMIT_CHECK);

		boolean bResetSessionVariables = true;

		// *********** Invalid pagebackflow handling ***********
		if (bPageFlowCheck) {
			if (log.isDebugEnabled()) {
				log.debug("Checking for invalid token");
			}
			if (!isTokenValid(request)) {
				if (log.isDebugEnabled()) {
					log.debug("Token is invalid");
				}
				oErrors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionMessage(INVALID_TOKEN_ERROR));
				oMapInitValues.put(INVALID_TOKEN_ERROR, "true");
				bResetSessionVariables = false;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Token is valid");
				}
			}
		}
		// ******* Double click handling **************
		// Record in session that we're currently processing the action
		// Do this only if we're concerned with double click.
		if (bDoubleSubmitCheck) {
			if (log.isDebugEnabled()) {
				log.debug("Checking for double submit");
			}
			// Checked and set under the session's lock, so that of two concurrent submits
			// only one finds no token.
			synchronized (session) {
				// Using iFrameTxToken variable to record transaction status.
				String sToken =
					(String) session.getAttribute(IFRAME_TRANSACTON_TOKEN_KEY);
				if (sToken == null) {
					session.setAttribute(IFRAME_TRANSACTON_TOKEN_KEY, "true");
					if (log.isDebugEnabled()) {
						log.debug(
							"Double submit pass! "
								+ "Setting iframe token: "
								+ session.getAttribute(IFRAME_TRANSACTON_TOKEN_KEY));
					}
				} else {
					oErrors.add(DOUBLE_SUBMIT_ACTION, null);
					if (log.isWarnEnabled()) {
						log.warn(
							"Double submit failed! iFrame token: " + sToken);
					}
					bResetSessionVariables = false;
				}
			}
		}

		// Reset the tokens BEFORE the immediate forward hook, so that
		// no valid token is left behind after an immediate forward.
		if( isTokenValid( request ) ) {
			resetToken( request );
		}

		// Keep the session variables if the init values ask for it
		if (oMapInitValues != null && 
				oMapInitValues.containsKey(NO_DSC_SESSION_VARIABLE_RESET_IND)) {
			bResetSessionVariables = false;
		}
		if (bResetSessionVariables) {
			if (log.isDebugEnabled()) {
				log.debug("Resetting session variables ...");
			}
			session.removeAttribute(DSC_COMPLETE_KEY);
			session.removeAttribute(DSC_FORM_KEY);
			session.removeAttribute(DSC_FORWARD_KEY);
			session.removeAttribute(DSC_ERRORS_KEY);
			session.removeAttribute(DSC_COMMAND_RESULT_MAP_KEY);

			// Set the new ActionMapping object in the session.
			session.setAttribute(DSC_MAPPING_KEY, mapping);
		}
		return oErrors;
	}

	/**
	 * Performs function if user wants to intercept the struts process.
	 *
	 */
	protected ActionForward getImmediateForward(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		ActionErrors oErrors,
		Map oMapInitValues) {

		if (!oMapInitValues.containsKey(INVALID_TOKEN_ERROR)) {
			saveToken(request);
		} else {
			resetToken(request);
		}

		if (oMapInitValues.containsKey(ACTION_PARAM_FORWARD_SUCCESS)) {
			String sPath = "success";
			String sForwardProperty =
				(String) oMapInitValues.get(ACTION_PARAM_FORWARD_PROPERTY);
			if (sForwardProperty != null) {
				sPath = request.getParameter(sForwardProperty);
				if(sPath == null)
				{
					if( isCancelled(request) ){
						ActionForward oForward = mapping.findForward(CANCEL_ACTION);
						if(oForward != null){
							sPath = CANCEL_ACTION;
						}
					}
				}
				if (sPath == null) {
					if (log.isWarnEnabled()) {
						log.warn(
							"Unable to find forward parameter: ["
								+ sForwardProperty
								+ "]. Forwarding to success action.");
					}
				}
				if (sPath == null) {
					sPath = "success";
				}
			}
			return mapping.findForward(sPath);
		}
		
		// By default, return cancel if cancel is set.
		if( isCancelled(request) ){
			ActionForward oForward = mapping.findForward(CANCEL_ACTION);
			if(oForward != null){
				return oForward;
			}
		}

		return super.getImmediateForward(mapping,form,request,
			response,oErrors,oMapInitValues);
	}

	/**
	 * Invokes the inherited saveResults(request, oMapCommandResult) method,
	 * stores the resulting map in request scope for the next action and
	 * copies the values back into the form bean.
	 *	@param	HttpServletRequest request
	 *	@param	ActionForm form - the form bean object being used.
	 *	@param	Map oMapCommandResult
	 *	@return	void
	 */
	protected void saveResults(
		HttpServletRequest request, 
		ActionForm form,
		Map oMapCommandResult) {

		if (oMapCommandResult != null) {
			super.saveResults( request, oMapCommandResult );
			// Reference to the previous command map for inheritance.
			request.setAttribute(
				CLC_COMMAND_RESULT_MAP_KEY,
				oMapCommandResult);

			try {
				if (form != null) {
					BeanUtils.copyProperties(form, oMapCommandResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function returns an ActionForward object. The default behavior
	 * is to read the Map for the resulting parameter and locate the resulting
	 * ActionForward object. Command result messages are added to the errors.
	 *
	 * @param		ActionMapping mapping
	 * @param		ActionErrors oErrors
	 * @param		HttpServletRequest request
	 * @param		HttpServletResponse response
	 * @param		Map oMapCommandResult
	 * @param		Map oMapInitValues
	 * @return		ActionForward object
	 */
	protected ActionForward forwardRequest(
		ActionMapping mapping,
		ActionErrors oErrors,
		HttpServletRequest request,
		HttpServletResponse response,
		Map oMapCommandResult,
		Map oMapInitValues)
		throws Exception {

		ActionForward oForward = null;
		if (oErrors.isEmpty()) {
			String sPath = "success";
			String sForwardProperty =
				(String) oMapInitValues.get(ACTION_PARAM_FORWARD_PROPERTY);
			if (sForwardProperty != null) {
				sPath = (String) oMapCommandResult.get(sForwardProperty);
				
				if(sPath == null)
				{
					if( isCancelled(request) ){
						ActionForward oForwardCancel = mapping.findForward(CANCEL_ACTION);
						if(oForwardCancel != null){
							sPath = CANCEL_ACTION;
						}
					}
				}
				
				if (sPath == null) {
					if (log.isWarnEnabled()) {
						log.warn(
							"Unable to find forward parameter in command map: ["
								+ sForwardProperty
								+ "]. Forwarding to success action.");
					}
				}
				if (sPath == null) {
					sPath = "success";
				}
			}
			oForward = mapping.findForward(sPath);
		} else {
			// Check if error contains a 'dsc' error property.
			// If it does belong to there, display a suitable page.
			if (oErrors.get(DOUBLE_SUBMIT_ACTION).hasNext()) {
				oForward = mapping.findForward(DOUBLE_SUBMIT_ACTION);
			} else {
				saveErrors(request, oErrors);
				oForward = mapping.findForward("failure");
			}
		}
		
		if( oMapCommandResult != null )
		{
			Object oCommandResultMessage = oMapCommandResult.get("commandResultMessage");
			if (oCommandResultMessage instanceof List) {
				List oList = (List) oCommandResultMessage;
					for (int i = 0; i < oList.size(); i++) {
				   		Message oMessage = (Message) oList.get(i);
				   		oErrors.add(ActionErrors.GLOBAL_ERROR,
				       		new ActionMessage(oMessage.getMessageKey(),
				           		oMessage.getMessageArguments()));
				   	}
				saveErrors( request, oErrors );
			} else if( oCommandResultMessage != null ){
			   	Message oMessage = (Message) oCommandResultMessage;
			       oErrors.add(ActionErrors.GLOBAL_ERROR,
			       		new ActionMessage(
			       				oMessage.getMessageKey(),
			           			oMessage.getMessageArguments()));
				saveErrors( request, oErrors );
			}
		}

		return oForward;
	}

	/**
	 * Saves a new transaction token, or resets it if the token
	 * was found invalid.
	 *
	 * @param		HttpServletRequest request
	 * @param		ActionErrors oErrors
	 * @param		Map oMapInitValues
	 * @return		void
	 */
	private void generateNewTransactionToken(
		HttpServletRequest request,
		ActionErrors oErrors,
		Map oMapInitValues)
		throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("In BaseCommandAction.generateNewTransactionToken()");
		}

		if (!oMapInitValues.containsKey(INVALID_TOKEN_ERROR)) {
			saveToken(request);
		} else {
			resetToken(request);
		}
	}

	private void saveDoubleSubmitResult(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Map oMapInputParam, ActionErrors oErrors, Map oMapInitValues, Map oMapCommandResult, ActionForward oForward) {
		if (log.isDebugEnabled()) {
			log.debug("In BaseCommandAction.saveDoubleSubmitResult()");
		}

		HttpSession session = request.getSession();
		boolean bCheckDoubleSubmit =
			oMapInitValues.containsKey(ACTION_PARAM_DOUBLE_SUBMIT_CHECK);

		if (session != null
			&& (session.getAttribute(IFRAME_TRANSACTON_TOKEN_KEY) != null)
			&& bCheckDoubleSubmit) {

			// Store the outcome for double submit recovery unless
			// this request was itself a double submit.
			if(oErrors == null || (!oErrors.get(DOUBLE_SUBMIT_ACTION).hasNext()))
			{
				session.setAttribute(DSC_FORM_KEY, form);
				session.setAttribute(DSC_FORWARD_KEY, oForward);
				session.setAttribute(DSC_ERRORS_KEY, oErrors);
				session.setAttribute(DSC_COMMAND_RESULT_MAP_KEY, oMapCommandResult);
				session.setAttribute(DSC_COMPLETE_KEY, "true");
				if (log.isDebugEnabled()) {
					log.debug(
						"Removing iframe transaction token in session [1]");
				}
				session.removeAttribute(IFRAME_TRANSACTON_TOKEN_KEY);
			}
		}
	}

	/**
	 * Gets the action parameters from the Struts Action Mapping object.
	 * The action parameter format av1=value1[,av2=value2] is parsed
	 * into map entries.
	 * @param	ActionMapping mapping
	 * @return	Map of init parameters. Empty if no parameter is found.
	 */
	private Map getActionParameters(ActionMapping mapping) {
		Map oMapResult = new HashMap();

		String sActionParam = mapping.getParameter();
		if (sActionParam == null) { // Just in case there's a null parm.
			return oMapResult; 
		}

		StringTokenizer st =
			new StringTokenizer(sActionParam, DELIMETER_SEPARATOR);
		while (st.hasMoreTokens()) {
			String sToken = st.nextToken();
			if (sToken == null || sToken.equals("")) {
				continue;
			}
			int iPos = sToken.indexOf("=");
			if (iPos > 0 && iPos < sToken.length() - 1) {
				oMapResult.put(
					sToken.substring(0, iPos),
					sToken.substring(iPos + 1));
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(
				"Parsed action parameters. Size: " + oMapResult.size());
			Iterator oIterator = oMapResult.keySet().iterator();
			int iCount = 0;
			String sKey;
			while (oIterator.hasNext()) {
				sKey = (String) oIterator.next();
				iCount++;
				log.debug(
					iCount
						+ ". "
						+ sKey
						+ "=["
						+ oMapResult.get(sKey)
						+ "]");
			}
			return oMapResult;
		}
		return oMapResult;
	}

	private void clearTokensForImmediateForward(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		ActionErrors oErrors,
		Map oMapInitValues,
		ActionForward oForward) {

		// Supports double click prevention capability of BaseCommandAction
		// Remove only iframe transaction token on immediate forward in-case
		// it is set.
		HttpSession session = request.getSession();
		boolean bCheckDoubleSubmit =
			oMapInitValues.containsKey(ACTION_PARAM_DOUBLE_SUBMIT_CHECK);
		if (session != null
			&& (session.getAttribute(IFRAME_TRANSACTON_TOKEN_KEY) != null)
			&& bCheckDoubleSubmit) {
			if (log.isDebugEnabled()) {
				log.debug(
					"Removing iframe transaction token in session [2]");
			}
			session.removeAttribute(IFRAME_TRANSACTON_TOKEN_KEY);
		}
	}
}

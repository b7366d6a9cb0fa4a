/*
 * Bridges Struts actions to the command layer: the final preExecuteLogic, executeLogic and
 * postExecuteLogic methods each forward to an overridable counterpart. By default the form's
 * properties become the input map and the user's session info is added to it. The command named by
 * the module prefix plus the mapping path is then run through CommandExecutor. A command failure
 * is turned into a global ActionError rather than passed on, unless a subclass asks for it to be
 * rethrown.
 */
package com.galvedor.iframe.base.ejb.command.action;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.base.web.action.ActionPropertyMapper;
import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.exception.ExceptionUtil;
import com.galvedor.iframe.commons.i18n.Message;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.MessageResources;

public abstract class BaseCommandAction extends BaseAction {
	private static final String SYSTEM_EXCEPTION_MESSAGE = "errors.common.unexpected"; 

	protected final Map preExecuteLogic (ActionForm form,
								   HttpServletRequest request,
                                   ActionErrors errors)
	throws Exception {
		return preExecuteCommand(form, request, errors);
	}
	
	protected Map preExecuteCommand (ActionForm form,
								   HttpServletRequest request,
                                   ActionErrors errors)
	throws CommandException {
		// The default input map comes straight from the form; subclasses may override this to
		// build a different map.
		return ActionPropertyMapper.getProperties(form);
	}
	
	protected final Map executeLogic (ActionMapping mapping,
								   HttpServletRequest request,
								   Map properties,
                                   ActionErrors errors)
	throws Exception {
		return executeCommand(mapping, request, properties, errors);
	}
	
	protected Map executeCommand (ActionMapping mapping,
								   HttpServletRequest request,
								   Map properties,
                                   ActionErrors errors)
	throws CommandException {
		String path;
		// The command name joins the module prefix and the action path. For example, prefix /admin
		// and path /saveUser give /admin/saveUser. In the default module the prefix is empty, so
		// only the path is used.
		String prefix = mapping.getModuleConfig().getPrefix();
		if ((prefix != null) && !"".equals(prefix)) {
			path = mapping.getModuleConfig().getPrefix() + mapping.getPath();
		} else {
			path = "" + mapping.getPath();
		}
		
		// This writes into the caller's properties map, so the command receives the session info
		// among its inputs.
		addSessionInfo(request, properties);
		
		try {
			return executeCommand(path, properties);
		} catch (CommandException e) {
			// errorKey gets the path without the module prefix. The default handler returns false,
			// so the error is only recorded and null is returned. A handler returning true makes
			// the exception propagate.
			if (handleCommandException(e, request, mapping.getPath(), properties, errors)) {
				throw e;
			}
		}
		return null;
	}

	protected Map executeCommand (String serviceName,
								 Map properties)
		throws CommandException {
	    return CommandExecutor.execute(serviceName, properties);
	}
	   
	/**
	 * Same as the two-argument form, but it also passes a mode value through to CommandExecutor.
	 */
	protected Map executeCommand (String serviceName,
								 Map properties,
								 int commandExecutionMode)
		throws CommandException {
		return CommandExecutor.execute(serviceName, properties, commandExecutionMode);
	}
	
	
	protected boolean handleCommandException(CommandException e, HttpServletRequest request, String errorKey, Map properties, ActionErrors errors) {
		// The ChainedException found in e's cause chain decides which error, if any, is shown.
		ChainedException ce = (ChainedException) ExceptionUtil.getCauseException(e, ChainedException.class);
		Message ei = ce.getExceptionMessage();
		Throwable we = ce.getWrappedException();
		// check whether resource bundle MESSAGE_KEY should be uses or not.
		// if not, only log the stack trace
		if (ei != null) {
			Object[] args =  ei.getMessageArguments();

			// Resolve string arguments through the resource bundle
			MessageResources resources = getResources(request);
			// Each String argument is used as a bundle key and replaced by its text when the
			// bundle has one. Other arguments and unknown keys stay as they are. For example,
			// {"label.user", 5} becomes {"User", 5} if label.user maps to User.
			int len = (args==null)?0:args.length;
			for (int i=0; i<len; i++) {
				if (args[i] instanceof String) {
					String bundleText = resources.getMessage((String)args[i]);
					if (bundleText != null) {
						args[i] = bundleText;
					}
				}
			}
			
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionMessage(ei.getMessageKey(), args));
		} else if (we != null) {
			we.printStackTrace();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionMessage(SYSTEM_EXCEPTION_MESSAGE));
		}
		return false;
	}
	
	protected final Map postExecuteLogic(Map properties,
								   HttpServletRequest request,
                                   ActionErrors errors)
	throws Exception {
		return postExecuteCommand(properties,request, errors);
	}
	
	protected Map postExecuteCommand(Map properties,
								   HttpServletRequest request,
                                   ActionErrors errors)
	throws CommandException {
		// The default post step hands back the given map unchanged.
		return properties;
	}
	
	private void addSessionInfo(HttpServletRequest request, Map properties) {
		// put the session info inside the properties
		Object sessionInfo = getUserSessionInfo(request);
		// Null session info is skipped, so no null is stored under USER_SESSION_INFO.
		if (sessionInfo != null) properties.put(USER_SESSION_INFO, sessionInfo);
	}
}

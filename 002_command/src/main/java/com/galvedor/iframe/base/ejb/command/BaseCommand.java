package com.galvedor.iframe.base.ejb.command;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * A Command encapsulates a single self-defined business function without user interface. 
 * A Command could be considered as an interface, defined as Java method signature. 
 * The Service provides the implementation of the method. 
 */
public abstract class BaseCommand implements Serializable {

    public final static String COMMAND_RESULT_MESSAGE = "commandResultMessage";

    protected final static String USER_SESSION_INFO = DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", "");
    
    public final static String PAGINATION_SORT_ORDER = "paginationSortOrder";

    protected transient Logger log = Logger.getLogger(getClass());

    /**
     * Executes a command and returns Map containing the
     * results.
     *
     * @param commandName Command name
     */
    public Map executeCommand(String commandName) throws CommandException {
        return executeCommand(commandName, null);
    }

    /**
     * Executes a command and returns Map containing the
     * results.
     *
     * @param commandName Command name
     * @param params Map of parameters needed by Service
     */
    public Map executeCommand(String commandName, Map params) throws CommandException {
        CommandFactory factory = CommandFactory.getInstance();
        BaseCommand command = factory.getCommand(commandName);
        String methodName = factory.getService(commandName);
        
        return command.execute(methodName, params);
    }

    public Map execute(String service, Map params) throws CommandException {
        Map result = null;
        try {
            if (params != null) {
                result = (Map)getClass().getDeclaredMethod(service, new Class[] { Map.class }).invoke(this, new Object[] { params });
            }
            else {
                result = (Map)getClass().getDeclaredMethod(service).invoke(this);
            }
            return result;
        }
        catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof CommandException) {
                throw (CommandException) cause;
            }
            else {
                throw new CommandException(cause);
            }
        }
        catch (Exception e) {
            throw new CommandException(e);
        }
    }

    /**
     * Gets user session key object from the parameter map using key USER_SESSION_INFO
     *
     * @param params parameter list
     * @return user session key object
     */
    protected Object getUserSessionInfo(Map params) {
        if (params == null) return null;
        if (!params.containsKey(USER_SESSION_INFO)) return null;

        return params.get(USER_SESSION_INFO);
    }
    
    /**
     * Gets pagination sort order data from the parameter map using default key 
     * BaseCommand.PAGINATION_SORT_ORDER
     *
     * @param params parameter list
     * @return pagination sort order data
     */
    protected Object getPaginationSortOrderData(Map params) {
        if (params == null) return null;
        if (!params.containsKey(PAGINATION_SORT_ORDER)) return null;

        return params.get(PAGINATION_SORT_ORDER);
    }
}

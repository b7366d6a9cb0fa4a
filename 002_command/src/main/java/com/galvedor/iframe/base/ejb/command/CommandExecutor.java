/*
 * Picks a transaction level for a named command and runs the command on the matching server. The
 * level comes from the command's own configuration entry or, when that is null, from the global
 * property "global.command.transaction". Levels 0 and 1 go to remote command server beans found by
 * JNDI; every other level runs in the current VM. CommandFactory must already hold configuration,
 * because getTransaction throws when none is loaded. All failures leave as CommandException.
 */
package com.galvedor.iframe.base.ejb.command;

import com.galvedor.iframe.base.ejb.command.server.CommandServer;
import com.galvedor.iframe.base.ejb.command.server.ITxNotReqCommandServerHome;
import com.galvedor.iframe.base.ejb.command.server.ITxReqCommandServerHome;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.EJBHomeFactory;

import java.util.Map;

/**
 * For executing a command and determining what type of
 * server executes it (transactional required, transactional not required,
 * or a server that can run local or in VM)
 *
 */
public class CommandExecutor {

    /**
     * Integer levels used by the three-argument execute; TX_UNKNOWN marks a value that matched no
     * known configuration string.
     */
    public static final int TX_REQ_SERVER = 0;
    public static final int TX_NOT_REQ_SERVER = 1;
    public static final int TX_LOCAL_SERVER = 2;
    public static final int TX_LOCAL_REQ_SERVER = 3;
    public static final int TX_UNKNOWN = -1;
                
    /**
     * Matched case-insensitively by getTransactionType, so "required" or "REQUIRED" both give
     * TX_REQ_SERVER.
     */
    public static final String TX_REQ_SERVER_CONFIG_VALUE = "Required";
    public static final String TX_NOT_REQ_SERVER_CONFIG_VALUE = "NotRequired";
    public static final String TX_LOCAL_SERVER_CONFIG_VALUE = "Local";
    public static final String TX_LOCAL_REQ_SERVER_CONFIG_VALUE = "LocalRequired";

    /**
     * JNDI names passed to EJBHomeFactory for the two remote command servers.
     */
    protected static final String TX_REQ_SERVER_JNDI = "TxReqCommandServer";
    protected static final String TX_NOT_REQ_SERVER_JNDI = "TxNotReqCommandServer";

    private CommandExecutor(){}
    
    public static Map execute(String commandName) throws CommandException {
        return execute(commandName, null);
    }

    public static Map execute(String commandName, Map params) throws CommandException {
        // A null name returns null instead of throwing.
        if (commandName == null) return null;
        
        CommandFactory cf = CommandFactory.getInstance();
            
        // Get transaction level from configuration file
        // config file has higher precedence than iframe.properties file
        int transactionLevel = TX_UNKNOWN;
        // Throws when the command has no configuration entry; a null result means the entry gives
        // no level and the global property is used.
        String transactionStr = cf.getTransaction(commandName);
        
        if (transactionStr != null) {
            transactionLevel = getTransactionType(transactionStr);
            // A configured but unrecognised value, such as "Mandatory", fails at once and does not
            // fall back to the global property.
            if (transactionLevel == TX_UNKNOWN) {
                // we got an unknown transaction level for this Command
                throw new CommandException(new NoSuchMethodException(
                    "Unknown transaction level. Command: [" + commandName + "]." + 
                    "Transaction: [" + transactionStr + "]"));
            }
        }
        else {
            // get transaction level from iframe.properties
            transactionStr = DefaultIFrameProperties.getPropertyAsString("global.command.transaction", null);
            // With null as the default, an absent global property gives TX_UNKNOWN and so the
            // exception below.
            transactionLevel = getTransactionType(transactionStr);

            if (transactionLevel == TX_UNKNOWN) {
                // we got an unknown transaction level, throw an exception
                throw new CommandException(new NoSuchMethodException(
                    "Unknown global transaction level. Transaction: [" + transactionStr + "]"));
            }
        }

        return execute(commandName, params, transactionLevel);
    }
        
    /**
     * Null and every unmatched string give TX_UNKNOWN; both callers turn that into a
     * CommandException.
     */
    private static int getTransactionType(String transactionStr) {
        if (transactionStr == null) {
            return TX_UNKNOWN;
        }            
        else if (transactionStr.equalsIgnoreCase(TX_REQ_SERVER_CONFIG_VALUE)) {
            return TX_REQ_SERVER;
        }
        else if (transactionStr.equalsIgnoreCase(TX_NOT_REQ_SERVER_CONFIG_VALUE)) {
            return TX_NOT_REQ_SERVER;
        }
        else if (transactionStr.equalsIgnoreCase(TX_LOCAL_SERVER_CONFIG_VALUE)) {
            return TX_LOCAL_SERVER;
        }    
        else if (transactionStr.equalsIgnoreCase(TX_LOCAL_REQ_SERVER_CONFIG_VALUE)) {
            return TX_LOCAL_REQ_SERVER;
        }
        else {
            return TX_UNKNOWN;
        }
    }
        
    /**
     * Lets a caller give the level directly, skipping the configuration lookup.
     */
    public static Map execute(String commandName, Map params, int transactionLevel) throws CommandException {
        if (commandName == null) return null;

        // A CommandException is rewrapped with its own rollback flag, and the wrapping constructor
        // copies its map; any other exception, such as a failed lookup or create, is wrapped with
        // rollback true.
        try {
            switch (transactionLevel) {
                case TX_REQ_SERVER:
                    ITxReqCommandServerHome txReqHome = (ITxReqCommandServerHome) EJBHomeFactory.getInstance().lookupHome(TX_REQ_SERVER_JNDI);
                    // Each call creates a new bean from the home before executing.
                    return txReqHome.create().executeCommand(commandName, params);
                case TX_NOT_REQ_SERVER:
                    ITxNotReqCommandServerHome txNotReqHome = (ITxNotReqCommandServerHome) EJBHomeFactory.getInstance().lookupHome(TX_NOT_REQ_SERVER_JNDI);
                    return txNotReqHome.create().executeCommand(commandName, params);
                // Covers TX_LOCAL_SERVER, TX_LOCAL_REQ_SERVER and any other value, so all of them
                // run in a new in-VM CommandServer without separate transaction handling here.
                default:
                    // local and any other level run in the current VM
                    return new CommandServer().executeCommand(commandName, params);
            }
        }
        catch (CommandException ce) { throw new CommandException(ce, ce.isRollback()); }
        catch (Exception ex) { throw new CommandException(ex); }
    }
}

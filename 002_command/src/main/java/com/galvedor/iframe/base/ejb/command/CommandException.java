/*
 * Carries a rollback flag and an optional result map with a failure. Constructors that take a
 * CommandException as cause copy its map, so the map survives rewrapping; the flag is copied only
 * when a caller passes it explicitly.
 */
package com.galvedor.iframe.base.ejb.command;

import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.i18n.Message;

import java.util.Map;

/**
 * CommandException represents any exception generated from within
 * the execution of a Command
 *
 */
public class CommandException extends ChainedException {

    /**
     * Defaults to true and changes only through constructors that take a boolean, so wrapping with
     * the cause-only constructor resets it to true.
     */
    protected boolean isRollback = true;
    
    protected Map returnMap = null;

    public CommandException(Throwable cause) {
        super(cause);
        // Copies the map from a wrapped CommandException but not its rollback flag.
        if (cause instanceof CommandException) {
            this.returnMap = ((CommandException) cause).getMap();
        }
    }
    
    public CommandException(Message message) {
        super(message);
    }
    
    public CommandException(Throwable cause, boolean isRollback) {
        super(cause);
        this.isRollback = isRollback;
        if (cause instanceof CommandException) {
            this.returnMap = ((CommandException) cause).getMap();
        }
    }
    
    public CommandException(Message message, boolean isRollback) {
        super(message);
        this.isRollback = isRollback;
    }

    public CommandException(Message message, Map returnMap) {
        super(message);
        this.returnMap = returnMap;
    }

    public CommandException(Message message, Map returnMap, boolean isRollback) {
        this(message, isRollback);
        // Set after delegation because the delegated constructor leaves the map null.
        this.returnMap = returnMap;
    }

    public CommandException(Throwable cause, Map returnMap) {
        super(cause);
        // An explicitly given map is used as is; nothing is copied from a CommandException cause.
        this.returnMap = returnMap;
    }

    public CommandException(Throwable cause, Map returnMap, boolean isRollback) {
        this(cause, isRollback);
        // Overwrites any map the delegated constructor copied from the cause, even when returnMap
        // is null.
        this.returnMap = returnMap;
    }

    public boolean isRollback() {
        return isRollback;
    }
    
    public Map getMap() {
        return this.returnMap;
    }
}

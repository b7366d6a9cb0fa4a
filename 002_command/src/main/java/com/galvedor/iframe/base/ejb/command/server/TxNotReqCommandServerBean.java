package com.galvedor.iframe.base.ejb.command.server;

import com.galvedor.iframe.base.ejb.command.CommandException;

import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class TxNotReqCommandServerBean
	extends CommandServer
	implements SessionBean {

	private SessionContext sessionCtx;

	public TxNotReqCommandServerBean() {
	}

	/**
	 * @return a SessionContext
	 */
	public SessionContext getSessionContext() {
		return sessionCtx;
	}

	/**
	 * @param ctx a SessionContext
	 */
	public void setSessionContext(SessionContext ctx) {
		// The container sets this before any business method, and executeCommand needs it to mark
		// rollback.
		sessionCtx = ctx;
	} 

	/**
	 * Calls the superclass executeCommand and marks the transaction
	 * rollback-only when the thrown exception asks for it.
	 * @param serviceName  name of the service
	 * @param params   service parameters
	 * @return requested service's results
	 * @throws CommandException
	 *	if executing the command fails
	 */
	public Map executeCommand(String serviceName, Map params)
		throws CommandException
	{
		try {
			return super.executeCommand(serviceName, params);
		} catch (CommandException e) {
			// Only exceptions flagged for rollback doom the current transaction. The exception is
			// always rethrown unchanged, so the caller still sees it.
			if (e.isRollback()) {
				try {
					sessionCtx.setRollbackOnly();
				} catch (IllegalStateException noTransaction) {
					// run without a transaction: there is nothing to mark
				}
			}
			throw e;
		}
	}

	public void ejbActivate() {
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

}

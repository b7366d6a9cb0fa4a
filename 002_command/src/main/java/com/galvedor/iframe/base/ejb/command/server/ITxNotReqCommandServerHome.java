package com.galvedor.iframe.base.ejb.command.server;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
	The home interface of the CommandServer bean.

 */
public interface ITxNotReqCommandServerHome extends EJBHome {
	/**
	 * Creates a bean instance and returns its remote interface.
	 */
	public ITxNotReqCommandServer create() throws CreateException, RemoteException;
}

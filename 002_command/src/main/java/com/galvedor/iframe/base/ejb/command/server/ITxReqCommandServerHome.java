package com.galvedor.iframe.base.ejb.command.server;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
	The home interface of the CommandServer bean.

 */
public interface ITxReqCommandServerHome extends EJBHome {
	/**
	 * Creates a bean instance and returns its remote interface.
	 */
	public ITxReqCommandServer create() throws CreateException, RemoteException;
}

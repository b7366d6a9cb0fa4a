/*
 * Remote EJB view of a command server: callers pass a service name and parameter map and receive
 * the result map.
 */
package com.galvedor.iframe.base.ejb.command.server;

import com.galvedor.iframe.base.ejb.command.CommandException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface ITxNotReqCommandServer extends EJBObject {
	public Map executeCommand(String serviceName, Map params)
		throws CommandException, RemoteException;
}

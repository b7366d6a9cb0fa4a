package com.galvedor.iframe.commons.finder;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.rmi.PortableRemoteObject;

/**
 * Singleton factory to retrieve an EJB home object
 */

public class EJBHomeFactory 
{
	/** Singleton instance */
	protected static EJBHomeFactory homeFactory;

	/** Prefix to use with EJB references */
	public static final String EJB_REF_PREFIX = "java:comp/env/";

	/** Stores the EJB home references (after they have been found) */
	protected HashMap ejbHomes = new HashMap();

	/**
	 * Protected constructor so that instances are obtained through getInstance()
	 */
	protected EJBHomeFactory()
	{
	}

	/**
	 * Retrieves the EJB home factory instance
	 */
	public static synchronized EJBHomeFactory getInstance()
	{
		if(homeFactory == null)
		{
			homeFactory = new EJBHomeFactory();
		}

		return homeFactory;
	}

	/**
	 * Retrieves the home object of an EJB using the ServiceLocator.
	 * @param jndiName the JNDI name of the EJB
	 * @return EJBHome the EJB home object
	 * @throws com.galvedor.iframe.commons.finder.ServiceLocatorException if the EJBHome could
	 * not be retrieved from the JNDI name
	 */
	public synchronized EJBHome lookupHome(String jndiName) throws ServiceLocatorException
	{
		// Homes are cached per JNDI name, and nothing in this class removes entries. The name is
		// used as given; EJB_REF_PREFIX is not added.
		EJBHome ejbHome = (EJBHome)ejbHomes.get(jndiName);
		if (ejbHome == null)
		{
			// Remote references must be narrowed rather than cast for RMI-IIOP.
			ejbHome = (EJBHome)PortableRemoteObject.narrow(
			   ServiceLocator.getInstance().lookup(jndiName),
			   EJBHome.class);
			// then to the bean's own home interface, which callers cast the result to
			try {
				ejbHome = (EJBHome)PortableRemoteObject.narrow(ejbHome, ejbHome.getEJBMetaData().getHomeInterfaceClass());
			} catch (RemoteException e) {
				throw new ServiceLocatorException(e.getMessage());
			}

			ejbHomes.put(jndiName, ejbHome);
		}
		return ejbHome;
	}
}

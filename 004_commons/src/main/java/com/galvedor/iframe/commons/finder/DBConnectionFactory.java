package com.galvedor.iframe.commons.finder;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Singleton factory that provides access to a JDBC database connection
 * Uses Logger to log the errors
 * The maximum number of retry and the retry interval for getConnection() from
 * data source is managed in iframe-default.properties
 */
public class DBConnectionFactory
{
	/** Singleton instance */
	protected static DBConnectionFactory connFactory;
	
	protected transient Logger log = Logger.getLogger(DBConnectionFactory.class);

	/**
	 * Protected constructor so that instances are obtained through getInstance()
	 */
	protected DBConnectionFactory()
	{
	}

	/**
	 * Gets the singleton instance
	 */
	public static DBConnectionFactory getInstance()
	{
		if(connFactory == null)
			connFactory = new DBConnectionFactory();

		return connFactory;
	}

	/**
	 * Gets a connection to a database specified by the specified data source
	 * 
	 * @return Connection a JDBC database connection
	 * @throws SQLException if a database access error occurs
	 * @throws ServiceLocatorException if the data source cannot be looked up
	 */
	public Connection getConnection(String dataSourceName) throws ServiceLocatorException, SQLException
	{
		DataSource ds = null;
		Connection conn = null;
		// max retry to get a connection from data source
		int maxRetries = DefaultIFrameProperties.getPropertyAsInt("max.retries", 10);
		// retry interval between attempts
		int retryInterval =	DefaultIFrameProperties.getPropertyAsInt("retry.interval.in.ms", 1000);

		ds = (DataSource) ServiceLocator.getInstance().lookup(dataSourceName);

		// Retries while there is no open connection. With the defaults there are 10 attempts and 9
		// pauses of 1000 ms, about 9 seconds of waiting. An SQLException from the data source ends
		// the loop at once.
		for (int i = 0; i < maxRetries && (conn == null || conn.isClosed()); i++)
		{
			// There is no pause before the first attempt.
			if (i > 0)
			{
				try
				{
					Thread.sleep(retryInterval);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}

			conn = ds.getConnection();
		}

		// Failure is only logged. Callers can receive null or a closed connection, and must check.
		// A max.retries of 0 or less always ends here.
		if (conn == null || conn.isClosed())
		{
			if (log.isErrorEnabled())
			{
				log.error(
					"DBConnectionFactory.getConnection, unable to get a connection from datasource"
				);
			}
		}

		return conn;
	}

	/**
	 * This method is to get a direct JDBC database connection
	 * 
	 * @param driverClass the jdbc driver
	 * @param url the connection url
	 * @param username the username for this connection
	 * @param password the password for this connection
	 * 
	 * @return Connection the database connection
	 * 
	 * @throws SQLException if a database error occurs
	 */
	public Connection getConnection(String driverClass, String url,
								 String username, String password)
		throws	ClassNotFoundException, SQLException
	{
		// Loading the driver with initialization lets its static block register with
		// DriverManager.
		Class.forName(driverClass, true, Thread.currentThread().getContextClassLoader());
		return DriverManager.getConnection(url, username, password);
	}
}

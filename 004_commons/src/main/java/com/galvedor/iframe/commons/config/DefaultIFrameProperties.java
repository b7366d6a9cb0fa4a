package com.galvedor.iframe.commons.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Application Properties reader for the application framework. This class is
 * to be used if there are keys in the iframe-default.properties that will be
 * required by the entire application and any of its modules. It provides
 * static access to a default iframe-default.properties file existing in the
 * classpath.
 */

public class DefaultIFrameProperties
{

	/**
	 * Private Constants regarding the name of the common properties file
	 * 
	 */
	private static final String IFRAME_DEFAULT_PROPERTY_FILE = "iframe-default";

	/**
	 * Properties File Containing application config
	 */
	protected static Properties oProperties = null;

	/**
	 * Private constructor; the class is meant to be used statically
	 */
	private DefaultIFrameProperties()
	{
	}

	/**
	 * This method loads the properties file that exists in the classpath under
	 * the specific filename
	 */
	protected static void loadProperties()
	{
		try
		{
			// Assigned before loading, so a failed or missing load leaves an empty, non-null
			// Properties. Loading is not retried, and the getters return their defaults.
			oProperties = new Properties();

			// Get properties resource from Classpath
			ClassLoader oClassLoader = Thread.currentThread()
					.getContextClassLoader();

			// The context class loader can be null, for example on threads started outside a
			// container. In that case the loader of this class is used.
			if (oClassLoader == null)
				oClassLoader = (new DefaultIFrameProperties()).getClass()
						.getClassLoader();

			InputStream fPropertiesStream = oClassLoader
					.getResourceAsStream(IFRAME_DEFAULT_PROPERTY_FILE + ".properties");

			// A missing iframe-default.properties is not an error. All lookups then return their
			// defaults.
			if (fPropertiesStream != null)
			{
				// Assign to oProperties and Close Input Stream
				oProperties.load(fPropertiesStream);
				fPropertiesStream.close();
				fPropertiesStream = null;
			}
		}
		catch (Exception e)
		{
			// Print the exception, but do not throw any exception
			e.printStackTrace();
		}
	}

	/**
	 * This method returns the application properties as a string, for the
	 * specific given propertyName. If the propertyName could not be found
	 * within the properties file, it returns the default value given. If there
	 * is no properties file, the default value given is also returned
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param propertyDefaultValue
	 *            the default value of the property
	 * @return the String value of the property or the default value
	 */
	public static synchronized String getPropertyAsString(String propertyName,
			String propertyDefaultValue)
	{
		try
		{
			// Loaded lazily on the first call from either getter.
			if (oProperties == null)
				loadProperties();

			return oProperties.getProperty(propertyName, propertyDefaultValue);
		}
		catch (Exception e)
		{
			return propertyDefaultValue;
		}
	}

	/**
	 * This method returns the application properties as an int, for the
	 * specific given propertyName. If the propertyName could not be found
	 * within the properties file, it returns the default value given.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param propertyDefaultValue
	 *            the default value of the property
	 * @return the int value of the property or the default value
	 */
	public static synchronized int getPropertyAsInt(String propertyName,
			int propertyDefaultValue)
	{
		try
		{
			if (oProperties == null)
				loadProperties();

			// A missing key gives parseInt(null), and a non-numeric value such as "ten" or "10 "
			// with a trailing space also throws. Both cases return the default.
			return Integer.parseInt(oProperties.getProperty(propertyName));
		}
		catch (Exception e)
		{
			return propertyDefaultValue;
		}
	}

}

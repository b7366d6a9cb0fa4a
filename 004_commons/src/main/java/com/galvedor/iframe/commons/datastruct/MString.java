package com.galvedor.iframe.commons.datastruct;

/**
 * Wrapper for the String object
 */
public class MString
{
	/** hold the string value of this object */
	private String sValue;
	
	public MString(String s)
	{
		sValue = null;
		setString(s);
	}
	
	public void setString(String s)
	{
		sValue = s;
	}
	
	public String getString()
	{
		return toString();
	}
	
	/**
	 * Throws NullPointerException when the wrapped string is null. hashCode and getString behave
	 * the same way.
	 */
	public String toString()
	{
		return sValue.toString();
	} 
	
	public int hashCode()
	{
		return sValue.hashCode(); 
	}
}

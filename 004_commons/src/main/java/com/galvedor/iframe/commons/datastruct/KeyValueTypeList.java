/*
 * Keeps two OrderedMap instances keyed by the same strings, one holding values and one holding
 * type names. add writes to both maps, and the getters read by key. A null key is dropped without
 * any error.
 */
package com.galvedor.iframe.commons.datastruct;

import java.util.Set;

public class KeyValueTypeList
{
	private OrderedMap oMapKeyValue;

	private OrderedMap oMapKeyType;

	public KeyValueTypeList()
	{
		oMapKeyValue = new OrderedMap();
		oMapKeyType = new OrderedMap();
	}

	public void add(String sKey, Object oValue, String sType)
	{
		if (sKey == null)
			return;

		oMapKeyValue.put(sKey, oValue);
		oMapKeyType.put(sKey, sType);
	}
	
	public int size()
	{
		if (oMapKeyValue == null)
			return 0;
	
		return oMapKeyValue.size();
	}

	/**
	 * Keys come from the value map only; the type map has the same keys because add writes to
	 * both.
	 */
	public Set getKeys()
	{
		if (oMapKeyValue == null)
			return null;
	
		return oMapKeyValue.keySet();
	}

	public Object getValue(String sKey)
	{
		if (oMapKeyValue == null)
			return null;
	
		return oMapKeyValue.get(sKey);
	}

	public String getType(String sKey)
	{
		if (oMapKeyType == null)
			return null;
	
		return (String)oMapKeyType.get(sKey);
	}

}

package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/**
 * Transfer object for a group, whose identity is its group id alone.
 */
public class GroupTO extends BaseTO
{
	protected String sGroupId;
	protected String sGroupName;
    
	/**
	 * @return String
	 */
	public String getGroupId()
	{
		return sGroupId;
	}

	/**
	 * Sets the sGroupId.
	 * @param sGroupId The sGroupId to set
	 */
	public void setGroupId( String sGroupId )
	{
		this.sGroupId = sGroupId;
	}

	/**
	 * @return String
	 */
	public String getGroupName()
	{
		return sGroupName;
	}

	/**
	 * Sets the sGroupName.
	 * @param sGroupName The sGroupName to set
	 */
	public void setGroupName( String sGroupName )
	{
		this.sGroupName = sGroupName;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality compares group ids only and ignores names. The other group's id is
		// dereferenced, so it must be set before comparing.
		if (!(obj instanceof GroupTO))
			return false; 
		return ((GroupTO)obj).getGroupId().equals(this.sGroupId);
	}

}

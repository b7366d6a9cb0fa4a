/*
 * Pairs a system profile key with a profile id; ProfileDAO.getSysProfileId returns the first row
 * of its lookup as one of these, or null when nothing matches.
 */
package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

public class SysProfileKeyTO extends BaseTO 
{ 
  
	protected String sSysProfileKey;
	protected String sProfileId;
	
	public String getProfileId()
	{
  	return sProfileId;
	}

  public void setProfileId(String profileId)
	{
  	sProfileId = profileId;
	}
	
	public String getSysProfileKey()
	{
  	return sSysProfileKey;
	}

  public void setSysProfileKey(String sysProfileKey)
	{
  	sSysProfileKey = sysProfileKey;
	}
}

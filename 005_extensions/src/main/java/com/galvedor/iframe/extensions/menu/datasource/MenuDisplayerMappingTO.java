package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/**
 * One displayer mapping row, loaded by the broker for a repository. MenuCommand copies it by
 * property name into MenuDisplayerMapping, so accessor names must match that class.
 */
public class MenuDisplayerMappingTO extends BaseTO
{
    protected String sName;
    protected String sType;
	protected String sConfig;
	protected String sRepositoryId;
    
	/**
	 * Sets the sName.
	 * @param sName The sName to set
	 */
	public void setName(String sName)
	{
	    this.sName = sName;
	}	
	/**
	 * @return String
	 */
	public String getName()
	{
	    return sName;
	}
	
	/**
	 * Sets the sType.
	 * @param sType The sType to set
	 */
	public void setType(String sType)
	{
	    this.sType = sType;
	}	
	/**
	 * @return String
	 */
	public String getType()
	{
	    return sType;
	}	
	
	/**
	 * Sets the sConfig.
	 * @param sConfig The sConfig to set
	 */
	public void setConfig(String sConfig)
	{
	    this.sConfig = sConfig;
	}	
	/**
	 * @return String
	 */
	public String getConfig()
	{
	    return sConfig;
	}	
	
	/**
	 * Sets the sRepositoryId.
	 * @param sRepositoryId The sRepositoryId to set
	 */
	public void setRepositoryId(String sRepositoryId)
	{
	    this.sRepositoryId = sRepositoryId;
	}	
	/**
	 * @return String
	 */
	public String getRepositoryId()
	{
	    return sRepositoryId;
	}	 
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() { 
		// Unset fields print as the text null.
		StringBuffer sbBuff = new StringBuffer(); 
		sbBuff.append("DISPLAYER_MAPPING: [name=").append(sName); 
		sbBuff.append(", type=").append(sType);
		sbBuff.append(", config=").append(sConfig);
		sbBuff.append(", repositoryId=").append(sRepositoryId);
		sbBuff.append("]");
		return sbBuff.toString();
	}    
}

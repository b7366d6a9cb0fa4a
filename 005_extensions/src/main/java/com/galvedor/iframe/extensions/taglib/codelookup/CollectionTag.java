/*
 * Builds a request map from the tag's attributes, runs the "/codelookup/getcodes" command through
 * CommandExecutor, and stores the returned "codes" Vector in page scope under the tag's id for
 * later tags on the page. All the work happens in doEndTag. The setters only record attribute
 * values, and any null attribute other than codeType is left out of the map.
 */
package com.galvedor.iframe.extensions.taglib.codelookup;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandExecutor;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CollectionTag extends TagSupport
{
	private String sCodeType 		= null;
	private String sActiveOnly 		= null;
	private String sNoCache 		= null;
	private String sPfwId 			= null;//PFW_Config_Db_Id passed from presentation to business layer
	private String sTableName		= null;
	private String sColCodeId		= null;//Column Name For Code ID
	private String sColCodeDesc	= null;//Column Name For Description
	private String sDependsOn 		= null;
	
	public String getCodeType() {
	    return sCodeType;
	}
	
	public void setCodeType(String sCodeType) {
	    this.sCodeType = sCodeType;
	}
	
	public String getActiveOnly() {
	    return sActiveOnly;
	}
	
	public void setActiveOnly(String sActiveOnly) {
	    this.sActiveOnly = sActiveOnly;
	}			
	
	public String getNoCache() {
	    return sNoCache;
	}
	
	public void setNoCache(String sNoCache) {
	    this.sNoCache = sNoCache;
	}
	
	//PFW_Config_Db_Id passed from presentation to business layer
	public String getPfwId() {
	    return sPfwId;
	}
	
	public void setPfwId(String sPfw_Config_DB_Id) {
	    this.sPfwId = sPfw_Config_DB_Id;
	}	
	
	public String getTableName(){
		return sTableName;
	}
	
	public void setTableName(String paraTableName){
		this.sTableName = paraTableName;
	}
	public String getColCodeId(){
		return sColCodeId;
	}
	
	public void setColCodeId(String paraColCodeId){
		this.sColCodeId = paraColCodeId;
	}
	public String getColCodeDesc(){
		return sColCodeDesc;
	}
	public void setColCodeDesc(String paraColCodeDesc){
		this.sColCodeDesc = paraColCodeDesc;
	}
	
	public void setDependsOn(String paraDependsOn) {
    	this.sDependsOn = paraDependsOn;
    }
   
    public String getDependsOn() {
    	return this.sDependsOn;
    }
	
	public int doEndTag() throws JspException 
	{
		try 
		{
			// Caching stays on unless noCache is "true" in any letter case. For example,
			// noCache="TRUE" sends getDataFromCache=false, while "yes" or an absent attribute
			// keeps it true.
			boolean getDataFromCache = true;
			if (sNoCache != null && sNoCache.equalsIgnoreCase("true"))
				getDataFromCache = false;
			
			String sCacheKey = CollectionTag.class.getName();

			if (sActiveOnly != null && sActiveOnly.equalsIgnoreCase("true"))
				sCacheKey += "|Y";
			
			Vector vCodes = null;
			
			if (vCodes == null)
			{
				HashMap oMap = new HashMap();
				oMap.put("codeType", sCodeType);
				// The value is lowercased, so activeOnly="True" reaches the command as "true".
				if (sActiveOnly != null)
					oMap.put("activeOnly", sActiveOnly.toLowerCase());
				
				if (sPfwId != null)
					oMap.put("PFW_Config_DB_Id", sPfwId);
					
				if (sTableName != null)
					oMap.put("TableName", sTableName);	
					
				if (sColCodeId != null)
					oMap.put("ColCodeId", sColCodeId);	
					
				if (sColCodeDesc != null)
					oMap.put("ColCodeDesc", sColCodeDesc);	
					
				// dependsOn names a request parameter, and both that name and its current value
				// are sent; the value is null when the request lacks the parameter.
				if( sDependsOn != null ) {
					String sDependsOnValue = pageContext.getRequest().getParameter(getDependsOn()); 
					oMap.put("DependsOn", getDependsOn());
					oMap.put("DependsOnValue", sDependsOnValue);
				}
				
				oMap.put("getDataFromCache", new Boolean(getDataFromCache));
				// The command's result replaces oMap and only its "codes" entry is read; a null
				// result leaves vCodes null.
				oMap = (HashMap) 
					CommandExecutor.execute(
						"/codelookup/getcodes", oMap);
				
				if (oMap != null)
				{
					vCodes = (Vector) oMap.get("codes");
				}
			}
			
			// A null vCodes makes the JSP PageContext.setAttribute act as a removal of any
			// attribute under id.
			pageContext.setAttribute(
				id, vCodes);
		} 
		catch (CommandException e) 
		{
			e.printStackTrace();
		}
		return EVAL_PAGE;

	}

}

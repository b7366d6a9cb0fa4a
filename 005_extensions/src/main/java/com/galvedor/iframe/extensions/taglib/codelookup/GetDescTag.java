/*
 * Writes the description of one code of a given code type into the page. doEndTag first finds the
 * code id, either as the scoped attribute named by codeIdName or as a property of that bean. It
 * then runs the "/codelookup/getcode" command and prints the returned CodeLookupTO's description,
 * or prints defaultCodeId when the result has no code.
 */
package com.galvedor.iframe.extensions.taglib.codelookup;

import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.extensions.tagutil.codelookup.CodeLookupTO;

import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.taglib.TagUtils;

public class GetDescTag extends TagSupport
{
	private String sCodeType = null;
	private String sCodeIdName = null;
	private String sCodeIdProperty = null;
	private String sDefaultCodeId = null;
	
	/**
	 * Scope handed to Struts TagUtils.lookup; when null, the page, request, session and
	 * application scopes are searched in that order.
	 */
	protected String sScope = null;
	
	public String getCodeType() {
	    return sCodeType;
	}
	
	public void setCodeType(String sCodeType) {
	    this.sCodeType = sCodeType;
	}
	
	public String getCodeIdName() {
	    return sCodeIdName;
	}
	
	public void setCodeIdName(String sCodeIdName) {
	    this.sCodeIdName = sCodeIdName;
	}
	
	public String getCodeIdProperty() {
	    return sCodeIdProperty;
	}
	
	public void setCodeIdProperty(String sCodeIdProperty) {
	    this.sCodeIdProperty = sCodeIdProperty;
	}

	public String getDefaultCodeId() {
	    return sDefaultCodeId;
	}
	
	public void setDefaultCodeId(String sDefaultCodeId) {
	    this.sDefaultCodeId = sDefaultCodeId;
	}
	
	public int doEndTag() throws JspException 
	{
		try 
		{
			String sCodeId = null;
			if (sCodeIdName != null)
			{
				// copy bean property into CodeId
				if (sCodeIdProperty != null)
				{
                    // BeanUtils reads the named property from the found bean and returns it as a
                    // String; for example, property "statusId" reads getStatusId().
                    Object oResultRow	= TagUtils.getInstance().lookup(this.pageContext, sCodeIdName, sScope);
            		sCodeId = BeanUtils.getProperty(oResultRow, sCodeIdProperty);
				}
				else
				{
                        // Without a property, the attribute itself must be a String or the cast
                        // throws.
                        sCodeId	= (String)TagUtils.getInstance().lookup(this.pageContext, sCodeIdName, sScope);
				}
			}
			
			String sCodeDesc = null;
			
			String sCacheKey = GetDescTag.class.getName();
                
			sCacheKey += "|" + sCodeType;

			if (sCodeDesc == null)
			{
				HashMap oMap = new HashMap();
				oMap.put("codeType", sCodeType);
				oMap.put("codeId", sCodeId);
				oMap = (HashMap) 
					CommandExecutor.execute(
						"/codelookup/getcode", oMap);
				
				CodeLookupTO oTO = null;
				if (oMap != null)
				{
					oTO = (CodeLookupTO) oMap.get("code");
					// A result map without a "code" entry prints defaultCodeId instead and returns
					// at once.
					if (oTO == null)
					{
						JspWriter out = pageContext.getOut();
						out.print(sDefaultCodeId);
						return EVAL_PAGE;
					}
					
					sCodeDesc = oTO.getCodeDesc();
				}
			}
			
			// A null result map leaves sCodeDesc null, so nothing is written.
			if (sCodeDesc != null)
			{
				JspWriter out = pageContext.getOut();
				out.print(sCodeDesc);
			}
		} 
		catch (Exception e) 
		{
			// Any failure, including a lookup or bean property error, is only printed, so no
			// description is output and the page continues.
			e.printStackTrace();
		}
		return EVAL_PAGE;

	}
}

package com.galvedor.iframe.extensions.tagutil.codelookup;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.base.ejb.command.CommandException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This is the command class used to handle the requests for Code Lookup.
 */
public class CodeLookupCommand extends BaseCommand {
    
    /**
	    @param	Map request: a hashmap construct to hold request parameters
	    		@param codeType: Valid string codetype value to retrieve codes.
		        @param activeOnly: "true" or "false" string, to return active codes only.
		@return	Map	response: a hashmap construct to hold response values
					@param Vector: codes: a vector of CodeLookupTO objects	
	*/    
    public Map getCodes(Map oMap) throws CommandException {
        String sCodeType = (String) oMap.get("codeType");
        String sActiveOnly = (String) oMap.get("activeOnly");        
        String sPfw_Config_DB_Id = (String) oMap.get("PFW_Config_DB_Id");
        String sTableName = (String) oMap.get("TableName");
        String sColCodeId = (String) oMap.get("ColCodeId");
        String sColCodeDesc = (String) oMap.get("ColCodeDesc");
        String sDependsOn = (String) oMap.get("DependsOn");
        String sDependsOnValue = (String) oMap.get("DependsOnValue");
        Boolean oDataFromCache = (Boolean) oMap.get("getDataFromCache");
        boolean getDataFromCache = (oDataFromCache == null) ? true : oDataFromCache.booleanValue();
        
        Vector vCodeLookup = null;
        CodeLookupDAO oDAO = new CodeLookupDAO();
        boolean bActiveOnly = false;
        
        try
        {
        	if (sDependsOn != null){
        		vCodeLookup = oDAO.getCodesFromSQLMapping(sDependsOn, sDependsOnValue, getDataFromCache);
        	} else {
        		if (sActiveOnly != null && sActiveOnly.equalsIgnoreCase("true")){
            		bActiveOnly = true;
            	}
            	 
            	if (sPfw_Config_DB_Id != null){
            		oDAO.setPFW_ID(sPfw_Config_DB_Id);
            	}
            	CodeTypeTO oCodeTypeTO = null;
            	 
            	if (sTableName != null && sColCodeId != null && sColCodeDesc != null) {
            		oCodeTypeTO = new CodeTypeTO();
            		oCodeTypeTO.setColCodeId(sColCodeId);
            		oCodeTypeTO.setColCodeDesc(sColCodeDesc);
            		oCodeTypeTO.setCodeTypeTable(sTableName);
            		vCodeLookup = oDAO.getCodes(oCodeTypeTO, null, false, getDataFromCache);            		
            	} else {
            		oCodeTypeTO = oDAO.getCodeTypeById(sCodeType, getDataFromCache);
            		vCodeLookup = oDAO.getCodes(oCodeTypeTO, sCodeType, bActiveOnly, getDataFromCache);            		
            	}        		
        	}       	
        	if (log.isInfoEnabled() ){
        	    log.info("getCodes: codeType=" + sCodeType + ". Found=" + vCodeLookup.size() + ".");
        	} 
            Map oMapResult = new HashMap();            
            oMapResult.put("codes", vCodeLookup);            
            return oMapResult;            
        } catch (Exception e) {
        	e.printStackTrace();
			throw new CommandException(e);
		} 
    }
    
    /**
	    @param	Map request: a hashmap construct to hold request parameters
	    		@param codeType: Valid string codetype value to retrieve code.
		        @param codeId: Valid string codeid to retrieve code description.
	    @return	Map	response: a hashmap construct to hold response values
					@param "code" CodeLookupTO object	
	*/
    public Map getCode(Map oMap) throws CommandException {
    	String sCodeTypeId = (String) oMap.get("codeType");
    	String sCodeId = (String) oMap.get("codeId");
    	Boolean oDataFromCache = (Boolean) oMap.get("getDataFromCache");
        boolean getDataFromCache = (oDataFromCache == null) ? true : oDataFromCache.booleanValue();
    	
    	try
        {
    		CodeLookupDAO oDAO = new CodeLookupDAO();
    		CodeTypeTO oCodeType = oDAO.getCodeTypeById(sCodeTypeId, getDataFromCache);
    		CodeLookupTO oCode = oDAO.getCode(oCodeType, sCodeId, getDataFromCache);
    		
    		Map oMapResult = new HashMap();
    		oMapResult.put("code", oCode);
    		
    		return oMapResult;
    	} catch (Exception e) {
    		e.printStackTrace();
			throw new CommandException(e);    		
    	}    	
    }

}

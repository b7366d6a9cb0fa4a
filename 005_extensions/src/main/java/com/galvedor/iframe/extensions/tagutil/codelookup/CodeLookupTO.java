package com.galvedor.iframe.extensions.tagutil.codelookup;

/**
 * This is the transfer object for
 * Code Lookup. It holds code and code description
 */
public class CodeLookupTO implements java.io.Serializable {
    protected String sCodeId;
    protected String sCodeDesc;

    /**
     * Constructor
     */
    public CodeLookupTO() {
    }
    
    /**
        @param  codeId: Valid string value of type specified in CodeTypeTO
    */
    public void setCodeId(String sCodeId) {
        this.sCodeId = sCodeId;
    }
    
    /**
        @return  string:a valid string value of codeid
    */    
    public String getCodeId() {
        return sCodeId;
    }
    
    /**
    	@param codeDesc: a valid string value of code description
    */

    public void setCodeDesc(String sCodeDesc) {
        this.sCodeDesc = sCodeDesc;
    }
            
    /**
        @return  string: a valid string value of code description
    */    
    public String getCodeDesc() {
        return sCodeDesc;
    }
    
    public String toString()
    {
        return new StringBuffer("CODE_LOOKUP: [code=").append(sCodeId).
            append(",desc=").append(sCodeDesc).append("]").toString();
    }

}

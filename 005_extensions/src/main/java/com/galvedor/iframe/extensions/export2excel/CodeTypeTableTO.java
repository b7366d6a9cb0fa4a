package com.galvedor.iframe.extensions.export2excel;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/**
 * This represents the Value Object of a code type table
 *
 */
public class CodeTypeTableTO
	extends BaseTO {


	protected String sCodeTypeId;
	protected String sCodeTypeTable;
	protected String sColCodeTypeId;
	protected String sColCodeId;

	/**
	 * sets the code type id as an identifier for this value object 
	 * @param sCodeTypeId	the codetype id 
	 */
	public void setCodeTypeId(String sCodeTypeId){
		this.sCodeTypeId = sCodeTypeId;
	}
	
	/** 
	 * gets the code type id this value object corresponds to
	 * @return sCodeTypeId
	 */	
	public String getCodeTypeId(){
		return this.sCodeTypeId;
	}
	
	/** 
	 * sets the code id 
	 * @param sColCodeId  the column code id
	 */	
	public void setColCodeId(String sColCodeId){
		this.sColCodeId = sColCodeId;
	}
	
	/**
	 *  gets the column code id value
	 * @return sColCodeId
	 */
	public String getColCodeId(){
		return this.sColCodeId;
	}
	
	/**
	 * sets the table associated with this code type
	 * @param sCodeTypeTable
	 */
	public void setCodeTypeTable(String sCodeTypeTable){
		this.sCodeTypeTable = sCodeTypeTable;
	}
	
	/**
	 *  gets the name of the table associated with this code type
	 * @return 	:name of the table
	 */
	public String getCodeTypeTable(){
		return this.sCodeTypeTable;
	}	
	
	/**
	 * sets the column name of the column representing code type id
	 * @param sColCodeTypeId
	 */
	public void setColCodeTypeId(String sColCodeTypeId){
		this.sColCodeTypeId = sColCodeTypeId;
	}
	
	/**
	 * gets the column name of the column representing code type id
	 * @return name of the code type id column
	 */
	public String getColCodeTypeId(){
		return this.sColCodeTypeId;
	}
	
	/**
	 * overridden toString
	 */
	public String toString(){
		StringBuffer oTo = new StringBuffer("CODE_TYPE: [")
								.append("id=")			.append(sCodeTypeId)
								.append(", table=")		.append(sCodeTypeTable)
								.append(", col_codetype_id=")	.append(sColCodeTypeId)
								.append(", col_code_id=")	.append(sColCodeId)
								.append("]");
		return oTo.toString();
	}		
	
}

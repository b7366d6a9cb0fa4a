package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/** TO of the test mapping; its key is the last field and its version the first. */
public class CompanyTO extends BaseTO
{
	private Integer version;
	private String companyName;
	private String companyId;

	public CompanyTO() { }

	public CompanyTO( String companyId, String companyName )
	{
		this.companyId = companyId;
		this.companyName = companyName;
		this.version = new Integer( 0 );
	}

	public Integer getVersion() { return version; }
	public void setVersion( Integer version ) { this.version = version; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName( String companyName ) { this.companyName = companyName; }
	public String getCompanyId() { return companyId; }
	public void setCompanyId( String companyId ) { this.companyId = companyId; }
}

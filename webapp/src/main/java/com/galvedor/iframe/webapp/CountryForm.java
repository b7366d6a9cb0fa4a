package com.galvedor.iframe.webapp;

import com.galvedor.iframe.base.web.action.BaseActionForm;

/**
 * The country search form of countries.jsp, checked by the rules that validation.xml gives for
 * the path /countries. A field left out of the request stays null, so the radio button and
 * require-one rules see an unticked choice.
 */
public class CountryForm extends BaseActionForm {
	private String nric;
	private String fromDate;
	private String toDate;
	private String[] purposes;
	private String byAir;
	private String bySea;
	private String name;
	private String match;

	public String getNric() {
		return nric;
	}

	public void setNric(String nric) {
		this.nric = nric;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String[] getPurposes() {
		return purposes;
	}

	public void setPurposes(String[] purposes) {
		this.purposes = purposes;
	}

	public String getByAir() {
		return byAir;
	}

	public void setByAir(String byAir) {
		this.byAir = byAir;
	}

	public String getBySea() {
		return bySea;
	}

	public void setBySea(String bySea) {
		this.bySea = bySea;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}
}

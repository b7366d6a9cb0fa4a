package com.galvedor.iframe.webapp;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.extensions.tagutil.PaginationSortOrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The web app's country search behind /countries.do: the countries whose English name starts
 * with (or, with Match "anywhere", contains) the Name given (CountryForm's properties, keyed as
 * the action maps them), sorted and paged as the pagination and sort order tags asked. Returns
 * one page of rows (maps with code and name) and the match count as a String.
 */
public class CountryCommand extends BaseCommand {

	public Map search(Map params) {
		PaginationSortOrderData oData = (PaginationSortOrderData) getPaginationSortOrderData(params);
		String sName = params.get("Name") == null ? "" : ((String) params.get("Name")).trim().toLowerCase();
		boolean bAnywhere = "anywhere".equals(params.get("Match"));

		List oRows = new ArrayList();
		String[] asCodes = Locale.getISOCountries();
		for (int i = 0; i < asCodes.length; i++) {
			String sCountry = new Locale("", asCodes[i]).getDisplayCountry(Locale.ENGLISH);
			String sLower = sCountry.toLowerCase();
			if (bAnywhere ? sLower.indexOf(sName) >= 0 : sLower.startsWith(sName)) {
				Map oRow = new HashMap();
				oRow.put("code", asCodes[i]);
				oRow.put("name", sCountry);
				oRows.add(oRow);
			}
		}

		final String sSortValue = oData.getSortValue();
		final int iOrder = oData.isAscending() ? 1 : -1;
		Collections.sort(oRows, new Comparator() {
			public int compare(Object o1, Object o2) {
				return iOrder * ((String) ((Map) o1).get(sSortValue)).compareTo((String) ((Map) o2).get(sSortValue));
			}
		});

		int iFrom = Math.min(oData.getStartIndex(), oRows.size());
		int iTo = Math.min(iFrom + oData.getPageSize(), oRows.size());
		Map oResult = new HashMap();
		oResult.put("countries", new ArrayList(oRows.subList(iFrom, iTo)));
		oResult.put("matchCount", String.valueOf(oRows.size()));
		return oResult;
	}
}

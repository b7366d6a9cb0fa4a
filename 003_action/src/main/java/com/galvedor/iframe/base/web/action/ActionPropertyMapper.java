/*
 * Turns a Struts form into a HashMap from property name to value. DynaActionForm instances are
 * read through the properties their DynaClass declares; any other form is passed as a JavaBean to
 * PropertyMapper together with the optional list of applicable property names.
 */
package com.galvedor.iframe.base.web.action;

import com.galvedor.iframe.commons.transform.PropertyMapper;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.DynaActionForm;

public final class ActionPropertyMapper {
	/**
	 * Private so the class serves only as a holder of static methods.
	 */
	private ActionPropertyMapper() {
	}
	
	
	public static HashMap getProperties(ActionForm form) {
		return getProperties(form, null);
	}
	
	
	public static HashMap getProperties(ActionForm form, List listApplicableFormProperties) {
		if ( form instanceof DynaActionForm )
			return getDynaActionFormProperties((DynaActionForm)form, listApplicableFormProperties);
		else
			return getActionFormProperties(form, listApplicableFormProperties);
	}
	
	
	protected static HashMap getDynaActionFormProperties(DynaActionForm form, List listApplicableFormProperties) {
		HashMap mapProperties = new HashMap();
		
		DynaProperty[] arrProperties = form.getDynaClass().getDynaProperties();
		
		// One entry per declared property, keyed by name; an empty property array yields an empty
		// map.
		for ( int iCurrProperty = 0; iCurrProperty < arrProperties.length; iCurrProperty++ ) {
			String sCurrProperty = arrProperties[iCurrProperty].getName();
			mapProperties.put(sCurrProperty, form.get(sCurrProperty));
		}
		
		return mapProperties;
	}
	
	
	protected static HashMap getActionFormProperties(ActionForm form, List listApplicableFormProperties) {
		// get the java bean properties
		return PropertyMapper.getProperties(form, listApplicableFormProperties);
	}
}

/*
 * Base for Struts validator-backed forms, giving each subclass a logger bound to its runtime
 * class.
 */
package com.galvedor.iframe.base.web.action;

import com.galvedor.iframe.commons.logging.Logger;

import org.apache.struts.validator.ValidatorActionForm;

public abstract class BaseActionForm extends ValidatorActionForm {
	// logger for all child forms
	protected transient Logger log = Logger.getLogger(getClass());
}

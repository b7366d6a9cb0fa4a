/*
 * Provides a static Struts Validator rule for radio buttons that passes whenever the bean property
 * is non-null. Otherwise it adds the field's configured error to oErrors and returns false.
 */
package com.galvedor.iframe.extensions.validator;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.Resources;

/**
 * <p><b>Title:</b>
 *    RadioButtonValidator
 * </p>
 *
 * <p><b>Description:</b>
 *    Custom validators for Radio Button.
 * </p>
 */

public class RadioButtonValidator implements Serializable
{
  private RadioButtonValidator() { }

  public static boolean validateRadioButtonRequired(Object bean, ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    boolean bHasValue = false;

    // *** Get Property values
    try
    {
      // Get Value
      Object oProperty = PropertyUtils.getProperty(bean, field.getProperty());
      // Only null fails, so an empty string still counts as a selection. An exception while
      // reading the property is swallowed and leaves bHasValue false, so it fails too.
      if (oProperty != null)
        bHasValue = true;
    }
    catch (Exception ex) { }

    // Add Error Messages
    if (!bHasValue)
    {
      oErrors.add(field.getKey(), 
        Resources.getActionError(request, va, field));

      return false;
    }

    // End of checking
    return true;
  }
}

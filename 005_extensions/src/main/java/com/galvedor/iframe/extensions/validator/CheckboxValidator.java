/*
 * Provides a static Struts Validator rule that passes only when a checkbox property holds at least
 * one non-blank string. Otherwise it adds the field's configured error to oErrors and returns
 * false.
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
 *    CheckboxValidator
 * </p>
 *
 * <p><b>Description:</b>
 *    Custom validators for Checkboxes.
 * </p>
 */

public class CheckboxValidator implements Serializable
{
  /**
   * Private constructor: the class is used only through its static method.
   */
  private CheckboxValidator() { }

  public static boolean validateCheckboxRequired(Object bean, ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    boolean bHasValue = false;

    // *** Get Property values
    try
    {
      // Get Value
      Object oProperty = PropertyUtils.getProperty(bean, field.getProperty());
      // Only arrays are examined, so a null or single-valued property leaves bHasValue false and
      // fails.
      if ((oProperty != null) && (oProperty.getClass().isArray()))
      {
        // An array of something other than String throws here; the empty catch swallows it, which
        // also ends in failure.
        String[] asProperty = (String[])oProperty;
        
        // Loop through each values
        int iLength = asProperty.length;
        // Stops at the first entry that is not blank after trimming; {" ", "on"} passes on the
        // second element, while {"", " "} fails.
        for (int i=0;i<iLength;i++)
          if ((asProperty[i] != null) && (!asProperty[i].trim().equals("")))
          {
            bHasValue = true;
            break;
          }
      }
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

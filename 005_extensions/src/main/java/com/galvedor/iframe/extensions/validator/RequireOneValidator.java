/*
 * Provides a static Struts Validator rule that passes if the field itself, or any property named
 * in its comma-separated fieldList variable, has a non-null value. Properties are checked in order
 * and the method returns at the first hit.
 */
package com.galvedor.iframe.extensions.validator;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.util.ValidatorUtils;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.Resources;

/**
 * <p><b>Title:</b>
 *    RequireOneValidator
 * </p>
 *
 * <p><b>Description:</b>
 *    Newly created validation string called "requireOne" to ensure that the field or at least one
 *    of the fields listed in "fieldList" has a value
 * </p>
 */
public class RequireOneValidator implements Serializable
{
  private RequireOneValidator() { }

  public static boolean validateRequireOne(Object bean, ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    try 
    {
      String sField = ValidatorUtils.getValueAsString(bean, field.getProperty());
      // Only null counts as missing; any non-null string from getValueAsString, even an empty one,
      // satisfies the rule.
      if (sField != null)
        return true;
      else
      {
        String sList = field.getVarValue("fieldList");

        // Tokens are used as property names exactly as split, with no trimming. A missing
        // fieldList makes the tokenizer throw, and the catch turns that into an error.
        StringTokenizer st = new StringTokenizer(sList, ",");
        while (st.hasMoreTokens())
        {
          String sToken = st.nextToken();
          String sValue = ValidatorUtils.getValueAsString(bean, sToken);
          if (sValue != null)
            return true;
        }
      }

      // Reached only when the field and every listed property are null.
      oErrors.add(field.getKey(), Resources.getActionError(request, va, field));
      return false;
    } 
    catch (Exception ex) 
    {      
      oErrors.add(field.getKey(), Resources.getActionError(request, va, field));
      return false;
    }
  }
}

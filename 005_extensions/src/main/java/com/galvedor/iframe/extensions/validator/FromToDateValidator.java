/*
 * Provides a static Struts Validator rule that checks a to-date field against the from-date
 * property named by the field's fromDate variable. Both values are parsed as dd/MM/yyyy and
 * compared. If either is null or empty the check passes, leaving presence to other rules. Any
 * failure, including an unparsable date or an unreadable property, adds the field's configured
 * error and returns false.
 */
package com.galvedor.iframe.extensions.validator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.util.ValidatorUtils;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.Resources;

/**
 * <p><b>Title:</b>
 *    FromToDateValidator
 * </p>
 *
 * <p><b>Description:</b>
 *    Newly created validation string called "fromToDate" to ensure "toDate" is greater than "fromDate"
 *    In validation.xml, must have "fromDate" meaning your property name for "fromDate" field
 * </p>
 */
public class FromToDateValidator implements Serializable
{
  private FromToDateValidator() { }

  public static boolean validateFromToDate(Object bean, ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    try 
    {
      String sToDate = ValidatorUtils.getValueAsString(bean, field.getProperty());
      String sFromProperty = field.getVarValue("fromDate");
      String sFromDate = ValidatorUtils.getValueAsString(bean, sFromProperty);

      if ((sFromDate != null) && (sToDate != null) && (!sFromDate.equals("")) && (!sToDate.equals("")))
      {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between requests.
        SimpleDateFormat oFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dtFrom = oFormat.parse(sFromDate);
        Date dtTo = oFormat.parse(sToDate);

        // When not set, the same day is allowed
        String sAllowsSameDay = field.getVarValue("allowsSameDay");
        // Any value other than true, in any case, makes the range strict so that equal dates fail;
        // when the variable is absent or true, equal dates pass and only a from-date after the
        // to-date fails.
        if ((sAllowsSameDay != null) && (!sAllowsSameDay.equalsIgnoreCase("true")))
        {
          if (dtFrom.compareTo(dtTo) >= 0)
          {
            oErrors.add(field.getKey(), Resources.getActionError(request, va, field));
            return false;
          }
        }
        else
        {
          if (dtFrom.compareTo(dtTo) > 0)
          {
            oErrors.add(field.getKey(), Resources.getActionError(request, va, field));
            return false;
          }
        }
      }
    } 
    catch (Exception ex) 
    {      
      // A ParseException from either date lands here, so a malformed date gets the same message as
      // a wrong order.
      oErrors.add(field.getKey(), Resources.getActionError(request, va, field));
      return false;
    }

    return true;
  }
}

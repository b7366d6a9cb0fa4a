/*
 * Provides a static Struts Validator rule that checks the format and check letter of a Singapore
 * NRIC number. The property must be a nine-character string: an S or T prefix, seven digits and a
 * check letter. generateError records the configured message and supplies the false result for
 * every rejection. A null or empty value passes, leaving presence to other rules.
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
 *    SGNRICNumberValidator
 * </p>
 *
 * <p><b>Description:</b>
 *    Validation method for the checksum of the Singapore NRIC Number.
 * </p>
 */

public class SGNRICNumberValidator implements Serializable
{
  private SGNRICNumberValidator() { }

  public static boolean validateSingaporeNRICNumber(Object bean, ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    try 
    {
      // *** Get the NRIC number (including prefix) and the prefix
      String sInput = (String)PropertyUtils.getProperty(bean, field.getProperty());

      if ((sInput != null) && (!sInput.equals("")))
      {
        // If Length is not 9, it is not proper Singapore NRIC number
        if (sInput.length() != 9)
          return generateError(va, field, oErrors, request);

        // The prefix is upper-cased first, so lowercase s and t are accepted.
        String sPrefix = sInput.substring(0, 1);
        sPrefix = sPrefix.toUpperCase();
        if (!sPrefix.equals("S") && !sPrefix.equals("T"))
          return generateError(va, field, oErrors, request);

        // *** Start the validation checksum
        int iComputation = (sPrefix.equals("T") ? 4 : 0);

        // Positions 1 to 7 must be digits, weighted 2, 7, 6, 5, 4, 3, 2 in turn; a non-digit makes
        // parseInt throw and the value is rejected.
        for (int i=1;i<8;i++)
        {
          int iDigit = Integer.parseInt(sInput.substring(i, i+1));

          switch (i)
          {
            case 1:
            case 7: iComputation += 2 * iDigit; break;
            case 2: iComputation += 7 * iDigit; break;
            case 3: iComputation += 6 * iDigit; break;
            case 4: iComputation += 5 * iDigit; break;
            case 5: iComputation += 4 * iDigit; break;
            case 6: iComputation += 3 * iDigit; break;
          }
        }

        String sCheckChar = null;
        // The weighted sum modulo 11 picks the expected letter. For S1234567 the sum is
        // 2+14+18+20+20+18+14 = 106, and 106 % 11 = 7 gives D, so S1234567D passes; T1234567 sums
        // to 110, remainder 0, giving J.
        iComputation = iComputation % 11;
        switch (iComputation)
        {
          case 0: sCheckChar = "J"; break;
          case 1: sCheckChar = "Z"; break;
          case 2: sCheckChar = "I"; break;
          case 3: sCheckChar = "H"; break;
          case 4: sCheckChar = "G"; break;
          case 5: sCheckChar = "F"; break;
          case 6: sCheckChar = "E"; break;
          case 7: sCheckChar = "D"; break;
          case 8: sCheckChar = "C"; break;
          case 9: sCheckChar = "B"; break;
          case 10: sCheckChar = "A"; break;
        }

        // Compare with last character
        String sInputCheckChar = sInput.substring(8, 9).toUpperCase();
        if (sInputCheckChar.equals(sCheckChar))
          return true;
        else
          return generateError(va, field, oErrors, request);
      }

    } 
    catch (Exception ex) 
    {      
      return generateError(va, field, oErrors, request);
    }

    // Reached only for a null or empty input.
    return true;
  }

  // Generate Errors
  private static boolean generateError(ValidatorAction va, Field field, ActionMessages oErrors, HttpServletRequest request)
  {
    oErrors.add(field.getKey(), Resources.getActionError(request, va, field));    
    return false;    
  }
}

/*
 * Runs the /codelookup/getcodes and /codelookup/getcode commands through CommandExecutor against
 * the database that WebAppFixture starts. Setup adds code type CLTEST with four codes that differ
 * in status and in effective and expiry dates, so the tests can check active filtering, order and
 * caching. Other tests use the fixture's COUNTRY codes.
 */
package com.galvedor.iframe.extensions.tagutil.codelookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.extensions.WebAppFixture;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The code lookup commands over the web app's code tables in H2. */
public class CodeLookupCommandTest
{
  @BeforeClass
  public static void data() throws Exception
  {
    Connection oConnection = WebAppFixture.start().getConnection();
    // MERGE with KEY inserts or updates, so repeated setup does not fail on duplicate keys. The
    // row points CLTEST at TBL_CODE and lists its column names.
    oConnection.createStatement().execute(
        "MERGE INTO TBL_CODETYPE KEY (CODE_TYPE_ID) VALUES ('CLTEST', 'Test codes', 'TBL_CODE', 'N', 'CODE_TYPE_ID', 'CODE_ID', "
            + "'CODE_DESC', 'CODE_SEQ', 'STATUS', 'EFFECTIVE_DATE', 'EXPIRY_DATE', NULL, NULL)");
    // Dates are relative to NOW, so the outcome holds on any day. NOW runs from yesterday to
    // tomorrow, OFF has status I, OLD expired yesterday and NEW starts tomorrow.
    oConnection.createStatement().execute(
        "MERGE INTO TBL_CODE KEY (CODE_TYPE_ID, CODE_ID) VALUES ('CLTEST', 'NOW', 'Current', 1, 'A', DATEADD('DAY', -1, NOW()), DATEADD('DAY', 1, NOW())), "
            + "('CLTEST', 'OFF', 'Inactive', 2, 'I', NULL, NULL), ('CLTEST', 'OLD', 'Expired', 3, 'A', NULL, DATEADD('DAY', -1, NOW())), "
            + "('CLTEST', 'NEW', 'Not yet', 4, 'A', DATEADD('DAY', 1, NOW()), NULL)");
    oConnection.close();
  }

  /**
   * Turns alternating key and value strings into a parameter map; an odd-length array would fail
   * on the last key.
   */
  private static Map params(String[] asPairs)
  {
    Map oParams = new HashMap();
    for (int i = 0; i < asPairs.length; i += 2)
    {
      oParams.put(asPairs[i], asPairs[i + 1]);
    }
    return oParams;
  }

  /**
   * Joins code ids with commas in list order, so the asserts check order as well.
   */
  private static String codes(List oCodes)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < oCodes.size(); i++)
    {
      sb.append(i > 0 ? "," : "").append(((CodeLookupTO) oCodes.get(i)).getCodeId());
    }
    return sb.toString();
  }

  private static List getCodes(String[] asPairs) throws Exception
  {
    return (List) CommandExecutor.execute("/codelookup/getcodes", params(asPairs)).get("codes");
  }

  @Test
  public void getCodesFiltersActiveAndEffectiveCodesAndCachesThem() throws Exception
  {
    // With activeOnly, only NOW passes. Without it, all four codes come back as NOW,OFF,OLD,NEW.
    List oActive = getCodes(new String[] { "codeType", "CLTEST", "activeOnly", "true" });
    assertEquals("NOW", codes(oActive));
    assertEquals("NOW,OFF,OLD,NEW", codes(getCodes(new String[] { "codeType", "CLTEST" })));
    // The same parameters return the very same list object, so results are cached and shared: a
    // change one caller makes to the list is seen by later callers.
    assertSame(oActive, getCodes(new String[] { "codeType", "CLTEST", "activeOnly", "true" }));
  }

  @Test
  public void getCodesOfADependsOnValueRunsItsMappedSql() throws Exception
  {
    // DependsOn CODETYPE with value COUNTRY gives the four country codes in this fixed order.
    assertEquals("SG,MY,FR,XX",
        codes(getCodes(new String[] { "DependsOn", "CODETYPE", "DependsOnValue", "COUNTRY" })));
  }

  @Test
  public void getCodesByTableNameKeepsEachTableApartInTheCache() throws Exception
  {
    // Each query names its table and its id and description columns directly.
    String sCodeTypes = codes(getCodes(new String[] { "TableName", "TBL_CODETYPE", "ColCodeId", "CODE_TYPE_ID",
        "ColCodeDesc", "CODE_TYPE_DESC" }));
    String sCodes = codes(getCodes(new String[] { "TableName", "TBL_CODE", "ColCodeId", "CODE_ID",
        "ColCodeDesc", "CODE_DESC" }));
    // Each list holds only its own table's ids, so the second call does not receive the first
    // call's cached list.
    assertTrue(sCodeTypes.indexOf("COUNTRY") >= 0 && sCodeTypes.indexOf("SG") < 0);
    assertTrue(sCodes.indexOf("SG") >= 0 && sCodes.indexOf("COUNTRY") < 0);
  }

  @Test
  public void getCodeGivesTheDescriptionOfOneCode() throws Exception
  {
    Map oResult = CommandExecutor.execute("/codelookup/getcode", params(new String[] { "codeType", "COUNTRY", "codeId", "MY" }));
    assertEquals("Malaysia", ((CodeLookupTO) oResult.get("code")).getCodeDesc());
    // An unknown code id gives a null code, not an exception.
    assertNull(CommandExecutor.execute("/codelookup/getcode", params(new String[] { "codeType", "COUNTRY", "codeId", "ZZ" })).get("code"));
  }

  @Test
  public void activeCodesOfATypeWithDateColumnsOnly() throws Exception
  {
    Connection oConnection = WebAppFixture.start().getConnection();
    // CLDATES has no status column, only the date columns, and reuses TBL_CODE. OLD and NEW are
    // dropped by their dates; OFF is not asserted either way.
    oConnection.createStatement().execute(
        "MERGE INTO TBL_CODETYPE KEY (CODE_TYPE_ID) VALUES ('CLDATES', 'Dated codes', 'TBL_CODE', 'N', NULL, 'CODE_ID', "
            + "'CODE_DESC', 'CODE_SEQ', NULL, 'EFFECTIVE_DATE', 'EXPIRY_DATE', NULL, NULL)");
    oConnection.close();
    String sCodes = codes(getCodes(new String[] { "codeType", "CLDATES", "activeOnly", "true" }));
    assertTrue(sCodes, sCodes.indexOf("NOW") >= 0 && sCodes.indexOf("OLD") < 0 && sCodes.indexOf("NEW") < 0);
  }

  @Test
  public void getCodeLookupByIdOfATableWithoutCodeTypeColumn() throws Exception
  {
    // The code type sets no type column. getCodeLookupById, given a null second argument, finds MY
    // by id alone in TBL_CODE.
    CodeTypeTO oCodeType = new CodeTypeTO();
    oCodeType.setCodeTypeTable("TBL_CODE");
    oCodeType.setColCodeId("CODE_ID");
    oCodeType.setColCodeDesc("CODE_DESC");
    assertEquals("Malaysia", new CodeLookupDAO().getCodeLookupById(oCodeType, null, "MY").getCodeDesc());
  }
}

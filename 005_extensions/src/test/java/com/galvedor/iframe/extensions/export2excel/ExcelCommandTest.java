/*
 * Checks the Excel export and import against the database that WebAppFixture starts once for the
 * class. The export test runs the "/export2Excel" command, lets Export2ExcelAction write the
 * workbook into a mock response, and compares every cell with TBL_CODE. The import tests build
 * workbooks in memory with row, bytes and file, hand them over as the upload "fileField1", and
 * check both the raw map from readfromExcel and the rows that the "/importFromExcel" command
 * writes, seen through SQL and through the "/codelookup/getcodes" lookup. Sheet names read as
 * "table.codetype", and a "KEY_" prefix marks key columns. The parser tests feed HSSF event
 * records straight to ExcelParser.
 */
package com.galvedor.iframe.extensions.export2excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.extensions.WebAppFixture;
import com.galvedor.iframe.extensions.tagutil.codelookup.CodeLookupTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.upload.FormFile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Export of a code type's table, import of a workbook, the HSSF event parser. */
public class ExcelCommandTest
{
  /**
   * Set once by start before any test runs; each test opens and closes its own connections from
   * it.
   */
  private static DataSource oDataSource;

  @BeforeClass
  public static void start() throws Exception
  {
    oDataSource = WebAppFixture.start();
  }

  /**
   * Turns the in-memory workbook into the byte form HSSF writes, which serves both as the content
   * of the uploaded file and as the input to the event parser.
   */
  private static byte[] bytes(HSSFWorkbook wb) throws Exception
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    wb.write(os);
    return os.toByteArray();
  }

  /**
   * Number values become numeric cells holding a double, so new Integer(7) is stored as 7.0; every
   * other value is cast to String, and an empty string still creates a cell.
   */
  private static void row(HSSFSheet oSheet, int iRow, Object[] aoValues)
  {
    HSSFRow oRow = oSheet.createRow(iRow);
    for (int i = 0; i < aoValues.length; i++)
    {
      if (aoValues[i] instanceof Number)
      {
        oRow.createCell(i).setCellValue(((Number) aoValues[i]).doubleValue());
      }
      else
      {
        oRow.createCell(i).setCellValue((String) aoValues[i]);
      }
    }
  }

  /**
   * A FormFile over fixed bytes; getInputStream returns a new stream on each call, so the content
   * can be read any number of times, and the setters have no effect.
   */
  private static FormFile file(final byte[] abFile)
  {
    return new FormFile()
    {
      public InputStream getInputStream() { return new ByteArrayInputStream(abFile); }
      public byte[] getFileData() { return abFile; }
      public String getContentType() { return "application/vnd.ms-excel"; }
      public void setContentType(String s) { }
      public int getFileSize() { return abFile.length; }
      public void setFileSize(int i) { }
      public String getFileName() { return "codes.xls"; }
      public void setFileName(String s) { }
      public void destroy() { }
    };
  }

  /**
   * Joins the row's string cells with "|"; getLastCellNum is one past the last cell index, so
   * every cell up to the last one must exist and hold a string.
   */
  private static String text(HSSFRow oRow)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < oRow.getLastCellNum(); i++)
    {
      sb.append(i > 0 ? "|" : "").append(oRow.getCell(i).getStringCellValue());
    }
    return sb.toString();
  }

  @Test
  public void exportDownloadsTheCodeTypeTableWithItsKeysMarked() throws Exception
  {
    Map oParams = new HashMap();
    oParams.put("tableData", "COUNTRY");
    Map oResult = CommandExecutor.execute("/export2Excel", oParams);
    ActionMapping oMapping = new ActionMapping();
    // A module config with an empty prefix gives the mapping a module; the null return asserted
    // below means the action wrote the response itself instead of forwarding.
    oMapping.setModuleConfig(new ModuleConfigImpl(""));
    MockHttpServletResponse oResponse = new MockHttpServletResponse();
    assertNull(new Export2ExcelAction().forwardRequest(oMapping, new ActionErrors(), new MockHttpServletRequest(),
        oResponse, oResult, new HashMap()));

    assertEquals("attachment; filename=tmp.xls", oResponse.getHeader("Content-Disposition"));
    HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(oResponse.getContentAsByteArray()));
    HSSFSheet oSheet = wb.getSheetAt(0);
    // The sheet is named after the table and the code type, and the header marks the key columns
    // with "KEY_", the same convention the import reads back.
    assertEquals("TBL_CODE.COUNTRY", wb.getSheetName(0));
    assertEquals("KEY_CODE_TYPE_ID|KEY_CODE_ID|CODE_DESC|CODE_SEQ|STATUS|EFFECTIVE_DATE|EXPIRY_DATE", text(oSheet.getRow(0)));
    Connection oConnection = oDataSource.getConnection();
    ResultSet rs = oConnection.createStatement().executeQuery("SELECT * FROM TBL_CODE WHERE CODE_TYPE_ID = 'COUNTRY'");
    int iRow = 0;
    while (rs.next())
    {
      iRow++;
      // The seven cells are compared by position with SELECT *, so the table's column order must
      // match the header; a NULL column must export as an empty string cell, and every cell,
      // CODE_SEQ included, is read as a string.
      for (int i = 0; i < 7; i++)
      {
        assertEquals(rs.getString(i + 1) == null ? "" : rs.getString(i + 1),
            oSheet.getRow(iRow).getCell(i).getStringCellValue());
      }
    }
    oConnection.close();
    // getLastRowNum is the zero-based index of the last row, and the header is row 0, so this
    // equals the number of data rows counted above.
    assertEquals(iRow, oSheet.getLastRowNum());
  }

  @Test
  public void importReadsEachSheetsTableAndKeysAndWritesItsRows() throws Exception
  {
    Connection oConnection = oDataSource.getConnection();
    // MERGE with KEY inserts the row or overwrites the one with the same key, so code A starts as
    // "Old" however a previous run left it.
    oConnection.createStatement().execute("MERGE INTO TBL_CODE (CODE_TYPE_ID, CODE_ID, CODE_DESC, STATUS) KEY (CODE_TYPE_ID, CODE_ID) VALUES ('XLTEST', 'A', 'Old', 'I')");
    // Registers the XLTEST code type on TBL_CODE with its column names, which is what lets the
    // lookup command below list XLTEST codes.
    oConnection.createStatement().execute("MERGE INTO TBL_CODETYPE KEY (CODE_TYPE_ID) VALUES ('XLTEST', 'Imported', 'TBL_CODE', 'N', "
        + "'CODE_TYPE_ID', 'CODE_ID', 'CODE_DESC', 'CODE_SEQ', 'STATUS', 'EFFECTIVE_DATE', 'EXPIRY_DATE', NULL, NULL)");
    Map oLookup = new HashMap();
    oLookup.put("codeType", "XLTEST");
    // Takes the baseline before the import; the later lookups show whether the import's changes
    // reach the lookup results.
    assertEquals("[A Old]", codes(oLookup));
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("TBL_CODE.XLTEST");
    // STATUS comes before CODE_SEQ here, unlike the table, so the import has to place values by
    // header name; row 2 has one cell fewer than the header and an empty STATUS.
    row(oSheet, 0, new Object[] { "KEY_CODE_TYPE_ID", "KEY_CODE_ID", "CODE_DESC", "STATUS", "CODE_SEQ" });
    row(oSheet, 1, new Object[] { "XLTEST", "A", "Alpha", "A", new Integer(7) });
    row(oSheet, 2, new Object[] { "XLTEST", "B", "Beta", "" });
    // A second sheet with only a header row; the TotalSheets value of "1" asserted below shows it
    // is not counted.
    row(wb.createSheet("header only.x"), 0, new Object[] { "KEY_ID" });
    Map oParams = new HashMap();
    oParams.put("fileField1", file(bytes(wb)));

    HashMap oRawData = new ImportFromExcelAction().readfromExcel(new HashMap(oParams));
    assertEquals("1", oRawData.get("TotalSheets"));
    assertEquals("TBL_CODE", oRawData.get("TableName0"));
    // The "KEY_" prefix is removed from the column names, and those columns become the primary
    // keys.
    assertEquals(Arrays.asList("CODE_TYPE_ID", "CODE_ID"), oRawData.get("PrimaryKeys0"));
    // Sheet0's first element holds the header and the rows as text: the numeric 7 comes back as
    // "7.0", and the short row keeps only its four values.
    assertEquals(Arrays.asList(Arrays.asList("CODE_TYPE_ID", "CODE_ID", "CODE_DESC", "STATUS", "CODE_SEQ"),
        Arrays.asList("XLTEST", "A", "Alpha", "A", "7.0"), Arrays.asList("XLTEST", "B", "Beta", "")),
        ((List) oRawData.get("Sheet0")).get(0));

    assertEquals(Integer.valueOf(2), CommandExecutor.execute("/importFromExcel", oParams).get("importedRows"));
    assertEquals("the import flushes the table's cached lookups", "[B Beta, A Alpha]", codes(oLookup));
    ResultSet rs = oConnection.createStatement().executeQuery(
        "SELECT CODE_ID, CODE_DESC, STATUS, CODE_SEQ FROM TBL_CODE WHERE CODE_TYPE_ID = 'XLTEST' ORDER BY CODE_ID");
    rs.next();
    // CODE_SEQ was read as "7.0" and is stored as the number 7.
    assertEquals("A Alpha A 7", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getObject(4));
    rs.next();
    // The empty STATUS cell is stored as NULL, and the missing CODE_SEQ is NULL too.
    assertEquals("B Beta null null", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getObject(4));
    oConnection.close();

    // a row that fails stops the import; the rows written before it show in the lookups
    wb = new HSSFWorkbook();
    oSheet = wb.createSheet("TBL_CODE.XLTEST");
    row(oSheet, 0, new Object[] { "KEY_CODE_TYPE_ID", "KEY_CODE_ID", "CODE_DESC" });
    row(oSheet, 1, new Object[] { "XLTEST", "A", "Again" });
    // The description is longer than the CODE_DESC column allows, so writing this second row
    // fails.
    row(oSheet, 2, new Object[] { "XLTEST", "C", "a description longer than the hundred characters that the CODE_DESC column of TBL_CODE can hold, by far." });
    oParams.put("fileField1", file(bytes(wb)));
    try
    {
      CommandExecutor.execute("/importFromExcel", oParams);
      fail("the long description is refused");
    }
    catch (CommandException e)
    {
      // A's new description "Again" is visible after the failure, so rows written before the
      // failing one stay in place.
      assertEquals("[B Beta, A Again]", codes(oLookup));
    }
  }

  /**
   * Lists the lookup's codes as "[id desc, ...]" in the order the command returns them; each call
   * gets its own copy of the lookup map.
   */
  private static String codes(Map oLookup) throws Exception
  {
    List oCodes = (List) CommandExecutor.execute("/codelookup/getcodes", new HashMap(oLookup)).get("codes");
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < oCodes.size(); i++)
    {
      CodeLookupTO oCode = (CodeLookupTO) oCodes.get(i);
      sb.append(i > 0 ? ", " : "").append(oCode.getCodeId()).append(" ").append(oCode.getCodeDesc());
    }
    return sb.append("]").toString();
  }

  @Test
  public void excelParserReadsNumbersAndStringsBelowTheHeader() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("codes");
    row(oSheet, 0, new Object[] { "CODE", "RATE" });
    row(oSheet, 1, new Object[] { "SG", new Integer(1) });
    row(oSheet, 2, new Object[] { "MY", new Double(2.5) });
    // strings come as the shared string table's entries, numbers as Double.toString text
    assertEquals("[[SG, 1.0], [MY, 2.5]]", parse(wb).toString());
  }

  @Test
  public void excelParserKeepsAnEmptyRowInItsPlace() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("codes");
    row(oSheet, 0, new Object[] { "CODE", "RATE" });
    row(oSheet, 1, new Object[] { "SG", new Integer(1) });
    row(oSheet, 3, new Object[] { "MY", new Double(2.5) });
    // Row 2 is never created, and the parser puts an empty entry in its place; the header row does
    // not appear in the parsed output.
    assertEquals("[[SG, 1.0], [], [MY, 2.5]]", parse(wb).toString());
  }

  /**
   * ExcelParser listens to every record while processWorkbookEvents streams through the workbook,
   * and getParsedExcelVector gives the rows it collected.
   */
  private static Vector parse(HSSFWorkbook wb) throws Exception
  {
    ExcelParser oParser = new ExcelParser();
    HSSFRequest oRequest = new HSSFRequest();
    oRequest.addListenerForAllRecords(oParser);
    new HSSFEventFactory().processWorkbookEvents(oRequest, new POIFSFileSystem(new ByteArrayInputStream(bytes(wb))));
    return oParser.getParsedExcelVector();
  }

  /**
   * Runs readfromExcel with the workbook as the only uploaded file, "fileField1".
   */
  private static HashMap read(HSSFWorkbook wb) throws Exception
  {
    HashMap oParams = new HashMap();
    oParams.put("fileField1", file(bytes(wb)));
    return new ImportFromExcelAction().readfromExcel(oParams);
  }

  @Test
  public void importReadsTheRowsAfterAnEmptyRow() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("TBL_CODE.XLTEST");
    row(oSheet, 0, new Object[] { "KEY_CODE_TYPE_ID", "KEY_CODE_ID" });
    row(oSheet, 1, new Object[] { "XLTEST", "A" });
    row(oSheet, 3, new Object[] { "XLTEST", "B" });
    // Unlike the parser's output, the import's rows skip the missing row 2 and go straight on to
    // row 3.
    assertEquals(Arrays.asList(Arrays.asList("CODE_TYPE_ID", "CODE_ID"), Arrays.asList("XLTEST", "A"), Arrays.asList("XLTEST", "B")),
        ((List) read(wb).get("Sheet0")).get(0));
  }

  @Test
  public void importTakesASheetNameWithoutADotAsTheTableName() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("TBL_CODE");
    row(oSheet, 0, new Object[] { "KEY_CODE_TYPE_ID" });
    row(oSheet, 1, new Object[] { "XLTEST" });
    // Without a dot in the sheet name, the whole name is taken as the table name.
    assertEquals("TBL_CODE", read(wb).get("TableName0"));
  }

  @Test
  public void importOfASheetWithoutItsHeaderRowReadsNothing() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet oSheet = wb.createSheet("TBL_CODE.XLTEST");
    // No header cell carries the "KEY_" marker, as the first row holds a number and a plain
    // string, and the read returns null.
    row(oSheet, 0, new Object[] { new Integer(1), "One" });
    row(oSheet, 1, new Object[] { new Integer(2), "Two" });
    assertNull(read(wb));
  }
}

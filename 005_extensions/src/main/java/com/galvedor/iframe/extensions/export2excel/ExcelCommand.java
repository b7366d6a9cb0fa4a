package com.galvedor.iframe.extensions.export2excel;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.base.ejb.command.CommandException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The commands behind Export2ExcelAction and ImportFromExcelAction: a code type's table to a
 * workbook, and a workbook of that layout back into its tables.
 */
public class ExcelCommand extends BaseCommand {

    /**
        @param  Map request: tableData: the code type whose table is exported
        @return Map response: wb: the HSSFWorkbook, one sheet named table.codeType, a header row of
                the column names with KEY_ before the key columns, then a row per table row
    */
    public Map exportToExcel(Map oMap) throws CommandException {
        try {
            Export2ExcelDAO oDAO = new Export2ExcelDAO();
            ArrayList oTables = oDAO.getTableMetaData(oMap);
            oMap.put("tableDetails", oTables);
            HashMap oData = oDAO.getTableData(oMap);
            CodeTypeTableTO oTO = (CodeTypeTableTO) oTables.get(0);

            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet oSheet = wb.createSheet(oTO.getCodeTypeTable() + "." + oTO.getCodeTypeId());
            List oHeader = (List) oData.get("header");
            HSSFRow oRow = oSheet.createRow(0);
            for (int i = 0; i < oHeader.size(); i++) {
                String sColumn = (String) oHeader.get(i);
                if (sColumn.equalsIgnoreCase(oTO.getColCodeTypeId()) || sColumn.equalsIgnoreCase(oTO.getColCodeId())) {
                    sColumn = "KEY_" + sColumn;
                }
                oRow.createCell(i).setCellValue(sColumn);
            }
            List oRows = (List) oData.get("data");
            for (int r = 0; r < oRows.size(); r++) {
                List oValues = (List) oRows.get(r);
                oRow = oSheet.createRow(r + 1);
                for (int i = 0; i < oValues.size(); i++) {
                    oRow.createCell(i).setCellValue((String) oValues.get(i));
                }
            }

            Map oMapResult = new HashMap();
            oMapResult.put("wb", wb);
            return oMapResult;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

    /**
        @param  Map request: fileField1: the uploaded workbook (FormFile)
        @return Map response: importedRows: Integer, the rows written
    */
    public Map importFromExcel(Map oMap) throws CommandException {
        HashMap oRawData = new ImportFromExcelAction().readfromExcel(new HashMap(oMap));
        if (oRawData == null) {
            throw new CommandException(new IllegalArgumentException("Unable to read the uploaded workbook."));
        }
        try {
            Export2ExcelDAO oDAO = new Export2ExcelDAO();
            int iTotalSheets = Integer.parseInt((String) oRawData.get("TotalSheets"));
            int iImported = 0;
            for (int n = 0; n < iTotalSheets; n++) {
                // every SheetN entry is the list of all sheets read; sheet n is its n-th element
                List oRows = (List) ((List) oRawData.get("Sheet" + n)).get(n);
                iImported += oDAO.saveTableData((String) oRawData.get("TableName" + n),
                        (List) oRawData.get("PrimaryKeys" + n), oRows);
            }

            Map oMapResult = new HashMap();
            oMapResult.put("importedRows", new Integer(iImported));
            return oMapResult;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }
}

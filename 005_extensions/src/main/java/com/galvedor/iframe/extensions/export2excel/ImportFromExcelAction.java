package com.galvedor.iframe.extensions.export2excel;

import com.galvedor.iframe.base.web.action.ActionPropertyMapper;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.action.BaseFlowCommandAction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * This class is used to extract data from an uploaded excel file.
 * <p> The main methods used are init, which adds the form properties to the
 * initial values map, and readfromExcel, which reads the raw data of the excel
 * file into a map.
 * 
 */
public class ImportFromExcelAction extends BaseFlowCommandAction{
    private static String CLASS_NAME = "com.galvedor.iframe.extensions.export2excel";
    private static transient Logger log = com.galvedor.iframe.commons.logging.Logger.getLogger(CLASS_NAME);

    /** 
     * init ("INTIALIZE CHAIN")
     * The original Method is passed as form actionform,and updates the HashMap with attributes, returned from(mapping,forms request),
     * and returns the Execution Chain map
     * @param mapping - Data Input Mapping
     * @param form - The web form state
     * @param request - The http servlet request 
     * @return oMapResult The map derived from the form attributes
     */

    protected Map init(ActionMapping mapping, ActionForm form, HttpServletRequest request) {
        HashMap oMapResult = (HashMap) super.init(mapping, form, request);
        oMapResult.putAll(ActionPropertyMapper.getProperties(form));
        return oMapResult;
    }
    
    /**
     * readfromExcel 
     * Read all of the raw data from an excel spreadsheet and put all data into a map
     * and return this map
     * @param oMapInitValues the map, which contains the uploaded file
     * @return returns the contents of the excel file, or null if it cannot be read
     * <p>
     * This Method is used to read all of the contents of an Excel spreadsheet,
     * put them all in a map and return that map
     */
    public HashMap readfromExcel (HashMap oMapInitValues) {
        HashMap rawData = null;
        ArrayList sheetData = null;
        ArrayList rowData = null;
        ArrayList cellData = null;
		ArrayList primaryKeys = null;
        int totalSheets = 0;
        FormFile oFile = null;
        
        oFile = (FormFile)oMapInitValues.get("fileField1");
        try {
            POIFSFileSystem poifs = new POIFSFileSystem(oFile.getInputStream());
            HSSFWorkbook wb = new HSSFWorkbook(poifs);
            sheetData = new ArrayList(wb.getNumberOfSheets());
            rawData = new HashMap();
            for(int sheetPtr = 0; sheetPtr < wb.getNumberOfSheets(); sheetPtr++){
                    HSSFSheet sheet = wb.getSheetAt(sheetPtr);
                    HSSFRow row;
                    HSSFCell cell;
                    String value = null; 
                    int rows; // No of rows
                    int cells; // No of cells
                    short c;
                    int rowPtr;
                    rows = sheet.getPhysicalNumberOfRows();
					if (rows > 1) {
                        rowData = new ArrayList(rows);
						primaryKeys = new ArrayList();
                        for(rowPtr = 0; rowPtr <= sheet.getLastRowNum(); rowPtr++){
                            row = sheet.getRow(rowPtr);
                            if(row != null){
                                cells = row.getLastCellNum();
                                cellData = new ArrayList();
                                for(c = 0; c < cells; c++){
                                    cell = row.getCell(c);
                                    if (cell == null) {
                                        value = ""; // replace empty cells with ""
                                    } else {
										if (rowPtr == 0) {
											value = cell.getStringCellValue();
											if (value.startsWith("KEY_")) {    //first row only....get the key fields
												value = cell.getStringCellValue().replaceFirst("KEY_","");
												primaryKeys.add(value);
											} 
										} else {
											switch (cell.getCellType()){
											case HSSFCell.CELL_TYPE_NUMERIC:
												value = Double.toString(cell.getNumericCellValue());
												break;
											case HSSFCell.CELL_TYPE_STRING:
												value = cell.getStringCellValue();
												break;
											default:
												value = "";
											}
                                        }
                                    }
                                    if (log.isDebugEnabled()) {
                                        log.debug(new StringBuffer("CELL col=").append(c).append(" VALUE=").append(value).toString());    
                                    }
                                    cellData.add(value);
                                }
                                if (log.isDebugEnabled()) {
                                    log.debug(new StringBuffer("row:").append(rowPtr).toString());
                                }
                                rowData.add(cellData);
                            } // endif
                        }//endfor
                        if (log.isDebugEnabled()) {
                            log.debug(new StringBuffer("sheet:").append(totalSheets).toString());    
                        }
                        sheetData.add(rowData); 
						rawData.put(new StringBuffer("Sheet").append(totalSheets).toString(), sheetData);
						rawData.put(new StringBuffer("PrimaryKeys").append(totalSheets).toString(), primaryKeys);
						rawData.put(new StringBuffer("TableName").append(totalSheets).toString(), wb.getSheetName(sheetPtr).split("\\.", 2)[0]);
                        totalSheets++;
                    } // endif
                } // end for loop sheets               
            rawData.put("TotalSheets", String.valueOf(totalSheets));
        } catch (FileNotFoundException e) {
            log.error("Unable to read the uploaded workbook", e);
            rawData = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }            
        } catch (IOException e) {
            log.error("Unable to read the uploaded workbook", e);
            rawData = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            } 
        } catch (Exception e) {
            log.error("Unable to read the uploaded workbook", e);
            rawData = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();    
            }
        }
        //at the end of the day return the data
        return rawData;
    }

}

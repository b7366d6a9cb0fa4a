package com.galvedor.iframe.extensions.export2excel;

import com.galvedor.iframe.base.web.action.ActionPropertyMapper;
import com.galvedor.iframe.extensions.action.BaseFlowCommandAction;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is used to export data from a table in Sequel database to Excel Spreadsheet Format
 * 
 *
 */
public class Export2ExcelAction extends BaseFlowCommandAction {

    /**
     * This method takes parameter as mapping, form, request as a object, initializes the map result, puts the key values etc. by the data obtained from oMapResult and returns the oMapResult
     * @param mapping	Data Input Mapping
     * @param form   	The web form state
     * @param request  	The http servlet request
     * @return oMapResult	The Map Result after executing the request
     */

    protected Map init(ActionMapping mapping, ActionForm form, HttpServletRequest request) {
        HashMap oMapResult = (HashMap) super.init(mapping, form, request);
        oMapResult.putAll(ActionPropertyMapper.getProperties(form));
        return oMapResult;
    }


    /**
     * This is the execution of the http method request.This method forwards the request to another url or action by using the map result presented in oMapCommandResult and oMapInitValues
     * 
     * @param mapping	this the action mapping containing forward actions
     * @param oErrors	this is the errors while caught were forwarded this method
     * @param request	this is the http servlet request
     * @param response	this is the http servlet response
     * @param oMapCommandResult	This is the command result from the execution command
     *
     * @param oMapInitValues	These are the initial input values captured by the action
     * @return   	This is the action forwarding the result to.
     *
     * @throws Exception 	It throws an exception when unable to forward or capturing any input values etc.
     */

    protected ActionForward forwardRequest(
                                           ActionMapping mapping,
                                           ActionErrors oErrors,
                                           HttpServletRequest request,
                                           HttpServletResponse response, Map oMapCommandResult,
                                           Map oMapInitValues)
        throws Exception {

        super.forwardRequest(mapping, oErrors, request, response, oMapCommandResult, oMapInitValues);
        // a failed command returns no result map
        HSSFWorkbook wb = oMapCommandResult == null ? null : (HSSFWorkbook) oMapCommandResult.get("wb");

        // if no workbook was returned, forward to failure
        if (wb == null) {
            return mapping.findForward("failure");
        } else {

            response.setContentType("APPLICATION/DOWNLOAD");
            response.setHeader("Content-Disposition", "attachment; filename=tmp.xls");

            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.close();

            response.flushBuffer();
            return null;
        }
    }
}

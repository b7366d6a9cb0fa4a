/*
 * Writes a chart image as the response to a Struts request. The id and storage request parameters
 * pick the source. One is a JFreeChart and its ChartProperties in the session, rendered to PNG at
 * the stored size. The other is a PNG file in the JVM temp directory. Both paths remove the stored
 * chart after one read, and missing parameters or a failure fall back to the base class's forward.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.action.BaseFlowCommandAction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class ViewChartAction extends BaseFlowCommandAction
{
  private final static String CLASS_NAME = "com.galvedor.iframe.extensions.tagutil.chart.ViewChartAction";
  private final static Logger log = Logger.getLogger(CLASS_NAME);

  protected ActionForward getImmediateForward(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response,
      ActionErrors oErrors, Map oMapInitValues)
  {
    String sId = request.getParameter("id");
    String sStorage = request.getParameter("storage");

    if (sId == null || sId.equals(""))
    {
      log.error("Unable to retrieve chart id.");
      return super.getImmediateForward(mapping, form, request, response, oErrors, oMapInitValues);
    }

    if (sStorage == null || sStorage.equals(""))
    {
      log.error("Unable to retrieve storage mechanism for chart.");
      return super.getImmediateForward(mapping, form, request, response, oErrors, oMapInitValues);
    }

    try
    {
      // Set before either branch writes. A storage value other than "session" or "file" writes
      // nothing, yet still returns the success forward with an empty image/png body.
      response.setContentType("image/png");

      if (sStorage.equals("session"))
      {
        displayChartFromSession(sId, request, response);
      }
      else if (sStorage.equals("file"))
      {
        displayChartFromFile(sId, request, response);
      }

      // Commits the response, so the image is sent before the action returns.
      response.flushBuffer();
      ActionForward oForward = new ActionForward();
      oForward.setPath("pathNoForwardRequired");
      return oForward;
    }
    catch (Exception e)
    {
      // Any failure, including the RuntimeExceptions from the helpers, is printed and falls
      // through to the base forward. The content type may already be image/png by then.
      e.printStackTrace();
    }

    return super.getImmediateForward(mapping, form, request, response, oErrors, oMapInitValues);
  }

  private void displayChartFromSession(String sId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    // Declared outside the try so the finally block can remove the attributes.
    HttpSession oSession = null;
    try
    {
      JFreeChart oChart = null;
      OutputStream os = response.getOutputStream();

      oSession = request.getSession();
      if (oSession != null && sId != null)
      {
        // The chart is stored under the bare id and its properties under the id plus
        // "-properties", for example "sales" and "sales-properties".
        oChart = (JFreeChart) oSession.getAttribute(sId);
      }

      ChartProperties oProperties = (ChartProperties) oSession
          .getAttribute(new StringBuffer(String.valueOf(sId)).append("-properties").toString());

      String sWidth = oProperties.getWidth();
      String sHeight = oProperties.getHeight();
      // A missing width or height becomes 0.
      int iWidth = (sWidth == null) ? 0 : Integer.parseInt(sWidth);
      int iHeight = (sHeight == null) ? 0 : Integer.parseInt(sHeight);

      BufferedImage oBufferedImage = oChart.createBufferedImage(iWidth, iHeight);
      ChartUtilities.writeBufferedImageAsPNG(os, oBufferedImage);
    }
    catch (Exception e)
    {
      // Every failure, including a missing chart or properties attribute, is wrapped in this one
      // message, without the original exception as cause.
      throw new RuntimeException("Error while retrieving chart from session.");
    }
    finally
    {
      if (oSession != null)
      {
        // Runs on success and on failure, so a chart is rendered from the session at most once.
        oSession.removeAttribute(sId);
        oSession.removeAttribute(new StringBuffer(String.valueOf(sId)).append("-properties")
            .toString());
      }
    }
  }

  private void displayChartFromFile(String sId, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    String sTempDir = System.getProperty("java.io.tmpdir");
    if (sTempDir == null)
    {
      log.error("Unable to retrieve system property for java.io.tmpdir.");
      throw new RuntimeException("Unable to retrieve system property for java.io.tmpdir.");
    }

    // the id comes from the request; keep it from leaving the temp directory
    if (sId.indexOf('/') >= 0 || sId.indexOf('\\') >= 0 || sId.indexOf("..") >= 0)
    {
      throw new RuntimeException("Invalid chart id.");
    }

    // The file name is the id plus ".png" inside the temp directory, so id "c42" reads c42.png
    // there.
    File oFile = new File(sTempDir, new StringBuffer(String.valueOf(sId)).append(".png").toString());

    // The file is opened before the try, so a missing file throws FileNotFoundException without
    // reaching the delete in finally.
    FileInputStream in = new FileInputStream(oFile);
    try
    {
      OutputStream os = response.getOutputStream();

      int iBytesRead = 0;
      byte[] buffer = new byte[1024];

      // Copies in chunks of 1024 bytes until read returns -1 at the end of the stream.
      while ((iBytesRead = in.read(buffer)) > 0)
      {
        os.write(buffer, 0, iBytesRead);
      }
    }
    finally
    {
      in.close();
      // Reached also when the copy fails, so the file is closed and served at most once.
      oFile.delete();
    }
  }

}

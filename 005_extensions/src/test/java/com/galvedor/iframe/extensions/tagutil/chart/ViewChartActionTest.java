package com.galvedor.iframe.extensions.tagutil.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class ViewChartActionTest
{
  @Test
  public void streamsTheSessionChartAsPngOnce() throws Exception
  {
    ChartGeneratorTest.headless();
    ChartProperties oProperties = ChartGeneratorTest.properties("piechart");
    oProperties.setWidth("300");
    oProperties.setHeight("200");
    MockHttpSession oSession = new MockHttpSession();
    oSession.setAttribute("c1", new ChartGenerator().generateChart(oProperties));
    oSession.setAttribute("c1-properties", oProperties);
    MockHttpServletRequest oRequest = new MockHttpServletRequest("GET", "/viewChart.do");
    oRequest.setSession(oSession);
    oRequest.addParameter("id", "c1");
    oRequest.addParameter("storage", "session");
    MockHttpServletResponse oResponse = new MockHttpServletResponse();

    assertNull(new ViewChartAction().execute(new ActionMapping(), null, oRequest, oResponse));

    assertEquals("image/png", oResponse.getContentType());
    BufferedImage oImage = ImageIO.read(new ByteArrayInputStream(oResponse.getContentAsByteArray()));
    assertEquals(300, oImage.getWidth());
    assertEquals(200, oImage.getHeight());
    assertNull(oSession.getAttribute("c1"));
    assertNull(oSession.getAttribute("c1-properties"));
  }
}

/*
 * Tests that ViewChartAction writes a stored chart to the response as a PNG of the stored size. In
 * session storage, the chart and its properties sit under the id and id-properties, and both are
 * removed after one request. In file storage, the display tag renders an image URL that carries a
 * generated id, and the action serves each id its own image.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.extensions.taglib.TextBodyContent;
import com.galvedor.iframe.extensions.taglib.chart.DefineTag;
import com.galvedor.iframe.extensions.taglib.chart.DisplayTag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.jsp.PageContext;

import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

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
    // The action finds the chart under c1 and its properties under c1-properties, matching the id
    // parameter.
    oSession.setAttribute("c1", new ChartGenerator().generateChart(oProperties));
    oSession.setAttribute("c1-properties", oProperties);
    MockHttpServletRequest oRequest = new MockHttpServletRequest("GET", "/viewChart.do");
    oRequest.setSession(oSession);
    oRequest.addParameter("id", "c1");
    oRequest.addParameter("storage", "session");
    MockHttpServletResponse oResponse = new MockHttpServletResponse();

    // The action returns null, so there is no forward and the response body is the image itself.
    assertNull(new ViewChartAction().execute(new ActionMapping(), null, oRequest, oResponse));

    assertEquals("image/png", oResponse.getContentType());
    BufferedImage oImage = ImageIO.read(new ByteArrayInputStream(oResponse.getContentAsByteArray()));
    // The image takes the 300 by 200 set on the properties.
    assertEquals(300, oImage.getWidth());
    assertEquals(200, oImage.getHeight());
    // Both session attributes are gone, so a second request for c1 would find no chart.
    assertNull(oSession.getAttribute("c1"));
    assertNull(oSession.getAttribute("c1-properties"));
  }

  @Test
  public void fileChartsOfOneIdKeepTheirOwnImage() throws Exception
  {
    ChartGeneratorTest.headless();
    // Two display tags with the same id c1 but widths 100 and 200 are rendered first, and the
    // images are fetched only afterwards. The second render must therefore not replace the first
    // one's image.
    String[] asIds = new String[2];
    for (int i = 0; i < 2; i++)
    {
      TextBodyContent oOut = new TextBodyContent();
      PageContext oPage = TextBodyContent.pageContext(new MockServletContext(), new MockHttpServletRequest(), oOut);
      // The display tag looks up its properties under CHART_PROPERTIES plus -c1.
      oPage.setAttribute(DefineTag.CHART_PROPERTIES + "-c1", ChartGeneratorTest.properties("piechart"));
      DisplayTag oTag = new DisplayTag();
      oTag.setPageContext(oPage);
      oTag.setId("c1");
      oTag.setWidth(String.valueOf(100 * (i + 1)));
      oTag.setHeight("100");
      oTag.setType("piechart");
      oTag.setStorage("file");
      oTag.setAction("/viewChart.do");
      oTag.doEndTag();
      // The id served is taken from the image URL in the output, which is why it is not simply c1.
      Matcher oMatcher = Pattern.compile("id=([^&]+)&storage=file").matcher(oOut.getString());
      assertTrue(oOut.getString(), oMatcher.find());
      asIds[i] = oMatcher.group(1);
    }
    for (int i = 0; i < 2; i++)
    {
      MockHttpServletRequest oRequest = new MockHttpServletRequest("GET", "/viewChart.do");
      oRequest.addParameter("id", asIds[i]);
      oRequest.addParameter("storage", "file");
      MockHttpServletResponse oResponse = new MockHttpServletResponse();
      new ViewChartAction().execute(new ActionMapping(), null, oRequest, oResponse);
      // Widths 100 and 200: each generated id fetches the image rendered with its own width.
      assertEquals(100 * (i + 1), ImageIO.read(new ByteArrayInputStream(oResponse.getContentAsByteArray())).getWidth());
    }
  }
}

/*
 * Tests that ChartGenerator turns ChartProperties with a data producer into a JFreeChart whose
 * dataset fits the chart type. Pie data is keyed by category, bar data by series and category, and
 * XY data by index. properties builds the shared fixture of three points in two series, which the
 * view-chart test also uses. An unknown type or a null producer yields null.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.CategoryDataset;
import org.jfree.data.PieDataset;
import org.jfree.data.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChartGeneratorTest
{
  /**
   * Charts are drawn without a display, so headless mode is set before AWT starts. The view test
   * calls this too.
   */
  @BeforeClass
  public static void headless()
  {
    System.setProperty("java.awt.headless", "true");
  }

  static ChartProperties properties(String sType)
  {
    ChartProperties oProperties = new ChartProperties();
    oProperties.setId("c1");
    oProperties.setType(sType);
    oProperties.setTitle("Sales");
    oProperties.setDataProducer(new IChartDataProducer()
    {
      public ChartData getChartData(ChartProperties oProperties)
      {
        ChartData oData = new ChartData();
        // The first argument is the series and the second the category, as the bar test's lookups
        // show: series 2023 has North 10 and South 20, and series 2024 has North 15.
        oData.setValue("2023", "North", new Integer(10));
        oData.setValue("2023", "South", new Integer(20));
        oData.setValue("2024", "North", new Integer(15));
        return oData;
      }
    });
    return oProperties;
  }

  @Test
  public void pieChartUsesCategoriesAndKeepsTheLastValueOfARepeatedOne()
  {
    // The type is PieChart here and piechart elsewhere, so type names are matched without regard
    // to case.
    JFreeChart oChart = new ChartGenerator().generateChart(properties("PieChart"));
    PieDataset oDataset = ((PiePlot) oChart.getPlot()).getDataset();
    assertEquals("Sales", oChart.getTitle().getText());
    // Only two slices: North appears in both series, and the later value 15 replaces 10 instead of
    // being added to it.
    assertEquals(2, oDataset.getItemCount());
    assertEquals(15, oDataset.getValue("North").intValue());
    assertEquals(20, oDataset.getValue("South").intValue());
  }

  @Test
  public void barChartUsesSeriesAndCategories()
  {
    JFreeChart oChart = new ChartGenerator().generateChart(properties("barchart"));
    CategoryDataset oDataset = ((CategoryPlot) oChart.getPlot()).getDataset();
    // Two rows, one per series. 2024 has no South value, so that cell is null rather than 0.
    assertEquals(2, oDataset.getRowCount());
    assertEquals(15, oDataset.getValue("2024", "North").intValue());
    assertNull(oDataset.getValue("2024", "South"));
  }

  @Test
  public void pointWithoutSeriesGoesToTheDefaultSeries()
  {
    ChartData oData = new ChartData();
    // The two-argument setValue names no series, so the point lands in ChartData.DEFAULT_SERIES
    // alongside the named series.
    oData.setValue("North", new Integer(5));
    oData.setValue("2024", "South", new Integer(7));
    CategoryDataset oDataset = oData.produceCategoryDataset(new ChartProperties());
    assertEquals(5, oDataset.getValue(ChartData.DEFAULT_SERIES, "North").intValue());
    assertEquals(7, oDataset.getValue("2024", "South").intValue());
  }

  @Test
  public void xyChartPlotsValuesAgainstTheirIndex()
  {
    JFreeChart oChart = new ChartGenerator().generateChart(properties("xylinechart"));
    XYDataset oDataset = ((XYPlot) oChart.getPlot()).getDataset();
    // All three values form one series whose x is the insertion index, so the third point is (2,
    // 15).
    assertEquals(3, oDataset.getItemCount(0));
    assertEquals(2, oDataset.getXValue(0, 2).intValue());
    assertEquals(15, oDataset.getYValue(0, 2).intValue());
  }

  @Test
  public void unknownTypeOrFailingProducerGivesNoChart()
  {
    // ganttchart is not a known type, and a null data producer also gives null instead of an
    // exception.
    assertNull(new ChartGenerator().generateChart(properties("ganttchart")));
    ChartProperties oProperties = properties("piechart");
    oProperties.setDataProducer(null);
    assertNull(new ChartGenerator().generateChart(oProperties));
  }
}

/*
 * Turns a ChartProperties into a JFreeChart. It asks the properties' IChartDataProducer for a
 * ChartData, then matches the lower-cased type against a fixed set of chart names. For the match
 * it builds a pie, category or XY dataset and the ChartFactory chart. The orientation text sets
 * the plot orientation for axis charts and the table order for multiple-pie charts. A null
 * properties or type, an unknown type, or any exception from the producer or JFreeChart all give
 * null, so callers must check the result.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import com.galvedor.iframe.commons.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.DefaultPieDataset;
import org.jfree.data.XYDataset;
import org.jfree.util.TableOrder;

public class ChartGenerator
{
  /**
   * Only the unknown-type branch logs through this logger.
   */
  private final static String CLASS_NAME = "com.galvedor.iframe.extensions.tagutil.chart.ChartGenerator";
  private final static Logger log = Logger.getLogger(CLASS_NAME);

  /**
   * Builds a new chart on each call with nothing cached, so the data producer runs once per call.
   */
  public JFreeChart generateChart(ChartProperties oProperties)
  {
    if (oProperties == null)
    {
      return null;
    }

    String sType = oProperties.getType();
    if (sType == null)
    {
      return null;
    }

    try
    {
      // A null producer throws NullPointerException here. The catch below turns it into a null
      // result after printing the stack trace.
      IChartDataProducer oDataProducer = oProperties.getDataProducer();
      ChartData oChartData = oDataProducer.getChartData(oProperties);

      JFreeChart oChart = null;
      String sTitle = oProperties.getTitle();
      // Lower-casing makes the match ignore case, so "BarChart3D" selects barchart3d. The error
      // log still shows the type as it was given.
      sType = sType.toLowerCase();
      // In every axis chart below, sSeriesLabel fills ChartFactory's first axis-label argument and
      // sCategoryLabel the second.
      String sSeriesLabel = oProperties.getSeriesLabel();
      String sCategoryLabel = oProperties.getCategoryLabel();
      String sOrientation = oProperties.getOrientation();
      // Only "horizontal", in any case, makes axis charts horizontal; anything else, including
      // null, gives vertical.
      PlotOrientation oOrientation = getPlotOrientation(oProperties.getOrientation());
      // The same orientation text sets the multiple-pie layout: "col" splits the dataset by
      // column, anything else by row.
      TableOrder oTableOrder = getTableOrder(oProperties.getOrientation());
      boolean bLegend = oProperties.getLegend();
      boolean bTooltips = oProperties.getTooltips();
      boolean bUrls = oProperties.getUrls();

      // Pie charts use only category and value; series names given through ChartData are dropped.
      if (sType.equals("piechart"))
      {
        DefaultPieDataset dataset = oChartData.producePieDataset(oProperties);
        oChart = ChartFactory.createPieChart(sTitle, dataset, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("piechart3d"))
      {
        DefaultPieDataset dataset = oChartData.producePieDataset(oProperties);
        oChart = ChartFactory.createPieChart3D(sTitle, dataset, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("multiplepiechart"))
      {
        // With row order, each series (a row key in the category dataset) gets its own pie; with
        // "col", each category does.
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createMultiplePieChart(sTitle, dataset, oTableOrder, bLegend,
            bTooltips, bUrls);
      }
      else if (sType.equals("multiplepiechart3d"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createMultiplePieChart3D(sTitle, dataset, oTableOrder, bLegend,
            bTooltips, bUrls);
      }
      else if (sType.equals("barchart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createBarChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("barchart3d"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createBarChart3D(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("stackedbarchart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createStackedBarChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("stackedbarchart3d"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createStackedBarChart3D(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("areachart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createAreaChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("stackedareachart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createStackedAreaChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("linechart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createLineChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("waterfallchart"))
      {
        DefaultCategoryDataset dataset = oChartData.produceCategoryDataset(oProperties);
        oChart = ChartFactory.createWaterfallChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("polarchart"))
      {
        // XY charts plot the values against their insertion index, as one series named after the
        // title.
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createPolarChart(sTitle, dataset, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("scatterplotchart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createScatterPlot(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("xyareachart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createXYAreaChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("xylinechart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createXYLineChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("xystepchart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createXYStepChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("xystepareachart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        oChart = ChartFactory.createXYStepAreaChart(sTitle, sSeriesLabel, sCategoryLabel, dataset,
            oOrientation, bLegend, bTooltips, bUrls);
      }
      else if (sType.equals("timeserieschart"))
      {
        XYDataset dataset = oChartData.produceXYDataset(oProperties);
        // Time-series charts take no orientation argument and get the same index-based XY dataset.
        oChart = ChartFactory
            .createTimeSeriesChart(sTitle, sSeriesLabel, sCategoryLabel, dataset, bLegend,
                bTooltips, bUrls);
      }
      else
      {
        // An unknown type is logged and leaves oChart null, so the method returns null without
        // throwing.
        log.error(new StringBuffer("Unknown chart type: ").append(oProperties.getType())
            .toString());
      }

      return oChart;
    }
    catch (Exception e)
    {
      // Exceptions are printed to standard error, not to the logger, and control falls through to
      // return null.
      e.printStackTrace();
    }

    return null;
  }

  private PlotOrientation getPlotOrientation(String sOrientation)
  {
    // A null orientation gives VERTICAL instead of throwing.
    if (sOrientation != null && sOrientation.equalsIgnoreCase("horizontal"))
    {
      return PlotOrientation.HORIZONTAL;
    }
    return PlotOrientation.VERTICAL;
  }

  private TableOrder getTableOrder(String sOrientation)
  {
    // Only "col", in any case, selects BY_COLUMN; "horizontal" and null both give BY_ROW.
    if (sOrientation != null && sOrientation.equalsIgnoreCase("col"))
    {
      return TableOrder.BY_COLUMN;
    }
    return TableOrder.BY_ROW;
  }
}

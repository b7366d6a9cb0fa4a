/*
 * Supplies ChartGenerator with chart points; an exception thrown here makes generateChart return
 * null.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

public interface IChartDataProducer
{
  ChartData getChartData(ChartProperties oProperties) throws Exception;
}

/*
 * Holds the settings for one chart as a plain bean. It keeps the id, type and source, the image
 * size, the title and labels, the orientation, the legend, tooltip and URL flags, and the
 * IChartDataProducer that supplies the data. ChartGenerator reads it to build the chart.
 * ViewChartAction reads the width and height from the copy stored in the session to size the PNG.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import java.io.Serializable;

public class ChartProperties implements Serializable
{
  /**
   * The producer is transient, so serialization, for example with a session, does not keep it. A
   * deserialized copy therefore has a null producer, and generateChart then returns null.
   */
  private transient IChartDataProducer oDataProducer = null;

  private String sId = null;
  /**
   * ChartGenerator matches this against its chart names ignoring case; null makes generateChart
   * return null.
   */
  private String sType = null;
  private String sSource = null;

  /**
   * Kept as text. ViewChartAction parses both with Integer.parseInt and uses 0 when one is null,
   * so any value set must be a decimal integer.
   */
  private String sWidth = null;
  private String sHeight = null;

  private String sTitle = null;
  private String sSeriesLabel = null;
  private String sCategoryLabel = null;
  /**
   * Read as "horizontal" for plot orientation or "col" for multiple-pie table order, both ignoring
   * case.
   */
  private String sOrientation = null;

  /**
   * All three flags start false, so a chart has no legend, tooltips or URLs unless they are set.
   */
  private boolean bLegend = false;
  private boolean bTooltips = false;
  private boolean bUrls = false;

  public void setId(String sId)
  {
    this.sId = sId;
  }

  public String getId()
  {
    return sId;
  }

  public void setType(String sType)
  {
    this.sType = sType;
  }

  public String getType()
  {
    return sType;
  }

  public void setSource(String sSource)
  {
    this.sSource = sSource;
  }

  public String getSource()
  {
    return this.sSource;
  }

  public void setWidth(String sWidth)
  {
    this.sWidth = sWidth;
  }

  public String getWidth()
  {
    return this.sWidth;
  }

  public void setHeight(String sHeight)
  {
    this.sHeight = sHeight;
  }

  public String getHeight()
  {
    return this.sHeight;
  }

  public void setDataProducer(IChartDataProducer oDataProducer)
  {
    this.oDataProducer = oDataProducer;
  }

  public IChartDataProducer getDataProducer()
  {
    return this.oDataProducer;
  }

  public void setTitle(String sTitle)
  {
    this.sTitle = sTitle;
  }

  public String getTitle()
  {
    return this.sTitle;
  }

  public void setSeriesLabel(String sSeriesLabel)
  {
    this.sSeriesLabel = sSeriesLabel;
  }

  public String getSeriesLabel()
  {
    return this.sSeriesLabel;
  }

  public void setCategoryLabel(String sCategoryLabel)
  {
    this.sCategoryLabel = sCategoryLabel;
  }

  public String getCategoryLabel()
  {
    return this.sCategoryLabel;
  }

  public void setOrientation(String sOrientation)
  {
    this.sOrientation = sOrientation;
  }

  public String getOrientation()
  {
    return this.sOrientation;
  }

  public void setLegend(boolean bLegend)
  {
    this.bLegend = bLegend;
  }

  public boolean getLegend()
  {
    return this.bLegend;
  }

  public void setTooltips(boolean bTooltips)
  {
    this.bTooltips = bTooltips;
  }

  public boolean getTooltips()
  {
    return this.bTooltips;
  }

  public void setUrls(boolean bUrls)
  {
    this.bUrls = bUrls;
  }

  public boolean getUrls()
  {
    return this.bUrls;
  }

}

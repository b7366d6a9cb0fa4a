/*
 * Collects chart points as three parallel lists (series, category, value) that setValue appends to
 * together. It turns them into JFreeChart datasets when asked. ChartGenerator picks which produce
 * method to call by chart type. Only produceXYDataset reads the ChartProperties argument, and only
 * for the series title.
 */
package com.galvedor.iframe.extensions.tagutil.chart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.DefaultPieDataset;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;

public class ChartData
{
  public static final String DEFAULT_SERIES = "DEFAULT_SERIES";

  /**
   * Index i in all three lists describes one point, so the lists must grow together; the produce
   * methods loop over oListCategory's size.
   */
  protected ArrayList oListSeries = null;
  protected ArrayList oListCategory = null;
  protected ArrayList oListStartValue = null;

  public ChartData()
  {
    oListSeries = new ArrayList();
    oListCategory = new ArrayList();
    oListStartValue = new ArrayList();
  }

  /**
   * Adds the point to DEFAULT_SERIES, so the series list stays in step with the category list.
   */
  public void setValue(String sCategory, Number oValue)
  {
    oListSeries.add(DEFAULT_SERIES);
    oListCategory.add(sCategory);
    oListStartValue.add(oValue);
  }

  public void setValue(String sSeries, String sCategory, Number oValue)
  {
    oListSeries.add(sSeries);
    oListCategory.add(sCategory);
    oListStartValue.add(oValue);
  }

  public List getCategoryList()
  {
    return oListCategory;
  }

  public DefaultPieDataset producePieDataset(ChartProperties oProperties)
  {
    DefaultPieDataset oDataSet = new DefaultPieDataset();
    for (int i = 0; i < oListCategory.size(); i++)
    {
      // Pie datasets are keyed by category alone, so the series is ignored and a repeated category
      // keeps only its last value.
      oDataSet.setValue((Comparable) oListCategory.get(i),
          (Number) oListStartValue.get(i));
    }
    return oDataSet;
  }

  public DefaultCategoryDataset produceCategoryDataset(ChartProperties oProperties)
  {
    DefaultCategoryDataset oDataSet = new DefaultCategoryDataset();
    for (int i = 0; i < oListCategory.size(); i++)
    {
      Comparable oSeries = (i < oListSeries.size()) ? (Comparable) oListSeries.get(i)
          : DEFAULT_SERIES;
      // A repeated series and category pair replaces the earlier value instead of adding to it.
      oDataSet.setValue((Number) oListStartValue.get(i), oSeries,
          (Comparable) oListCategory.get(i));
    }
    return oDataSet;
  }

  public XYSeriesCollection produceXYDataset(ChartProperties oProperties)
  {
    String sName = oProperties.getTitle();
    if (sName == null)
    {
      sName = "";
    }

    XYSeries oSeries = new XYSeries(sName);
    for (int i = 0; i < oListCategory.size(); i++)
    {
      // X is the insertion index, not the category, so values 5 and 7 become points (0,5) and
      // (1,7).
      oSeries.add(i,
          (Number) oListStartValue.get(i));
    }

    return new XYSeriesCollection(oSeries);
  }
}

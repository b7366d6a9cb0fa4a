<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.galvedor.iframe.extensions.tagutil.chart.*" %>
<%@ taglib uri="/tags/chart" prefix="chart" %>
<%-- the page's chart data producer: sales by region, per year as the bar chart's series --%>
<%
  pageContext.setAttribute("salesProducer", new IChartDataProducer() {
    public ChartData getChartData(ChartProperties oProperties) {
      ChartData oData = new ChartData();
      oData.setValue("2023", "North", new Integer(40));
      oData.setValue("2023", "South", new Integer(25));
      oData.setValue("2024", "North", new Integer(30));
      oData.setValue("2024", "South", new Integer(35));
      return oData;
    }
  });
%>
<html>
<head><title>Charts</title></head>
<body>
<h1>Charts</h1>
<chart:define id="pie" source="salesProducer"/>
<chart:display id="pie" type="piechart" title="Sales by region" width="400" height="300" legend="true" action="/viewChart.do"/>
<chart:define id="bar" source="salesProducer"/>
<chart:display id="bar" type="barchart" title="Sales by year" seriesLabel="Region" categoryLabel="Sales" width="400" height="300" legend="true" action="/viewChart.do"/>
</body>
</html>

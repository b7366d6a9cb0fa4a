<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title><bean:message key="index.title"/></title></head>
<body>
<h1><bean:message key="index.title"/></h1>
<ul>
  <li><a href="forward.do">ForwardSuccessAction</a></li>
  <li><a href="chart.jsp">Charts</a></li>
  <li><a href="codelookup.jsp">Code lookup</a></li>
  <li><a href="excel.jsp">Excel export and import</a></li>
</ul>
</body>
</html>

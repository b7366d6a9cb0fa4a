<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- Shown by DoubleSubmitRecoveryAction while the first submit runs; reloads it until that result can be replayed --%>
<html>
<head><meta http-equiv="refresh" content="1;url=doubleSubmitRecovery.do"><title><bean:message key="countries.title"/></title></head>
<body><p><bean:message key="countries.wait"/></p><p><a href="index.jsp">Home</a></p></body>
</html>

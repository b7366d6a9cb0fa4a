<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="/tags/locale" prefix="locale" %>
<%@ taglib uri="/tags/multiparamslink" prefix="mpl" %>
<html>
<head><title><bean:message key="index.title"/></title></head>
<body>
<h1><bean:message key="index.title"/></h1>
<ul>
  <li><a href="forward.do">ForwardSuccessAction</a></li>
  <li><a href="chart.jsp">Charts</a></li>
  <li><a href="codelookup.jsp">Code lookup</a></li>
  <li><a href="excel.jsp">Excel export and import</a></li>
  <li><a href="menu.jsp">Menus, sign-on and session tags</a></li>
</ul>
<%-- web tier: the locale chooser (ChangeLocaleAction) and a link to the country search with several parameters --%>
<p><bean:message key="index.language"/>:</p>
<locale:define/><locale:display forward="/changeLocale.do" type="Listing"/>
<p><mpl:begin page="/countries.do">purposes=leisure&amp;byAir=on&amp;match=start</mpl:begin><bean:message key="index.countries"/></a></p>
</body>
</html>

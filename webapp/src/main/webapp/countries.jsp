<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/tags/pagination" prefix="pagination" %>
<%@ taglib uri="/tags/sortorder" prefix="sortorder" %>
<%-- The country search: a form checked by the validators, and one page of the sorted result.
     The pagination and sort order tags store the page and the sort in cookies, then call resubmit(). --%>
<html>
<head>
<title><bean:message key="countries.title"/></title>
<script type="text/javascript">
function resubmit() { document.forms['countryForm'].submit(); }
</script>
</head>
<body>
<h1><bean:message key="countries.title"/></h1>
<ul><html:messages id="error"><li>${error}</li></html:messages></ul>
<html:form action="/countries">
<p><bean:message key="countries.nric"/> <html:text property="nric"/></p>
<p><bean:message key="countries.fromDate"/> <html:text property="fromDate"/>
   <bean:message key="countries.toDate"/> <html:text property="toDate"/> (dd/MM/yyyy)</p>
<p><bean:message key="countries.purposes"/>:
   <html:multibox property="purposes" value="business"/><bean:message key="countries.business"/>
   <html:multibox property="purposes" value="leisure"/><bean:message key="countries.leisure"/></p>
<p><bean:message key="countries.transport"/>:
   <html:checkbox property="byAir"/><bean:message key="countries.byAir"/>
   <html:checkbox property="bySea"/><bean:message key="countries.bySea"/></p>
<p><bean:message key="countries.name"/>
   <html:radio property="match" value="start"/><bean:message key="countries.start"/>
   <html:radio property="match" value="anywhere"/><bean:message key="countries.anywhere"/>
   <html:text property="name"/></p>
<p><html:submit><bean:message key="countries.search"/></html:submit></p>
</html:form>
<logic:present name="countries">
<pagination:collection name="countries" matchCount="matchCount"/>
<sortorder:define default="code"/>
<p><bean:message key="countries.found"/> <pagination:display name="matchCount"/></p>
<table border="1">
<tr><th>#</th>
  <th><sortorder:parameter value="code"><bean:message key="countries.code"/></sortorder:parameter></th>
  <th><sortorder:parameter value="name"><bean:message key="countries.country"/></sortorder:parameter></th></tr>
<pagination:iterate id="country" indexId="row">
<tr><td>${row}</td><td>${country.code}</td><td>${country.name}</td></tr>
</pagination:iterate>
</table>
<pagination:display name="pageListing,pageNavigation"/>
</logic:present>
<p><a href="index.jsp">Home</a></p>
</body>
</html>

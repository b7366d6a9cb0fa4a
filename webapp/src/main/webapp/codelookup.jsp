<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="/tags/codelookup" prefix="codelookup" %>
<html>
<head><title>Code lookup</title></head>
<body>
<h1>Code lookup</h1>
<codelookup:collection id="countries" codeType="COUNTRY" activeOnly="true"/>
<codelookup:prepend id="countries" paramId="" paramDesc="-- Please select --"/>
<p>Country:
<select name="country">
<logic:iterate id="code" name="countries">
  <option value="<bean:write name="code" property="codeId"/>"><bean:write name="code" property="codeDesc"/></option>
</logic:iterate>
</select></p>
<% pageContext.setAttribute("countryId", "SG"); %>
<p>Description of country SG: <codelookup:getDesc codeType="COUNTRY" codeIdName="countryId"/></p>
</body>
</html>

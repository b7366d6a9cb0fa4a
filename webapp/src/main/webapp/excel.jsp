<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Excel</title></head>
<body>
<h1>Excel</h1>
<html:errors/>
<p><a href="export2Excel.do?tableData=COUNTRY">Export the COUNTRY codes (.xls)</a></p>
<html:form action="/importFromExcel" method="post" enctype="multipart/form-data">
  <p>Import a workbook: <html:file property="fileField1"/> <html:submit value="Import"/></p>
</html:form>
<logic:present name="importedRows">
  <p>Imported rows: <bean:write name="importedRows"/></p>
</logic:present>
</body>
</html>

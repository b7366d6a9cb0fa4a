<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/menu" prefix="menu" %>
<%@ taglib uri="/tags/session" prefix="session" %>
<%@ taglib uri="/tags/itrust" prefix="itrust" %>
<%-- menus of the signed-on user: sign on through the stand-in at /login, switch profiles, see only allowed items --%>
<html>
<head><title>Menus</title></head>
<body>
<h1>Menus</h1>
<session:login type="link" loginPath="login?next=menu.jsp" logoutPath="logout?next=menu.jsp" loginText="menu.login" logoutText="menu.logout"/>
<p>User: <session:sessionInfo name="UserId"/> (<session:sessionInfo name="UserFirstName"/> <session:sessionInfo name="UserLastName"/>),
  login <session:sessionInfo name="LoginId"/>, from <session:sessionInfo name="RemoteAddress"/></p>
<session:collection name="UserRoles" var="roles"/>
<p>Roles: ${roles}</p>
<itrust:checkACL tagId="/admin.jsp"><p id="admin">You may administer.</p></itrust:checkACL>
<h2>From XML</h2>
<menu:display repository="main-xml" permissions="aaAdapter"/>
<menu:define sysProfileKey="PUBLIC"/>
<h2>Profile</h2>
<menu:profile forward="/changeProfile.do"/>
<menu:display usePolicy="true" permissions="aaAdapter"/>
</body>
</html>

/*
 * STAND-IN for the itrust sign-on service: a plain sign-on step for the start. A request to a path
 * ending in "logout" removes the session user; any other path puts a UserSessionInfo into the
 * session under global.user_session.session_key, made by the controller that
 * global.user_session.class_name names. No password is checked. Each field comes from the
 * request parameter of its name, else from the servlet's init-param: userId, firstName, lastName,
 * and the comma-separated lists roles, groups, delegators, delegatorsGroups, editableGroups,
 * resources (the allowed resources). Then it redirects to the parameter "next", or to the root.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.usi.UserSessionInfoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignOnServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String key = DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", "");
        if (request.getServletPath().endsWith("logout")) {
            request.getSession().removeAttribute(key);
        } else {
            UserSessionInfo usi = (UserSessionInfo) UserSessionInfoManager.getNewUserSessionInfo();
            usi.userId = setting(request, "userId");
            usi.loginId = usi.userId;
            usi.loginType = "plain";
            usi.remoteAddress = request.getRemoteAddr();
            usi.userFirstName = setting(request, "firstName");
            usi.userLastName = setting(request, "lastName");
            usi.roles = list(request, "roles");
            usi.groups = list(request, "groups");
            usi.delegators = list(request, "delegators");
            usi.delegatorsGroups = list(request, "delegatorsGroups");
            usi.editableGroups = list(request, "editableGroups");
            usi.allowedResources.addAll(list(request, "resources"));
            request.getSession().setAttribute(key, usi);
        }
        String next = request.getParameter("next");
        response.sendRedirect(next != null ? next : request.getContextPath() + "/");
    }

    private String setting(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value != null ? value : getInitParameter(name);
    }

    private List list(HttpServletRequest request, String name) {
        List values = new ArrayList();
        String value = setting(request, name);
        if (value == null) return values;
        for (StringTokenizer st = new StringTokenizer(value, ","); st.hasMoreTokens();) {
            values.add(st.nextToken().trim());
        }
        return values;
    }
}

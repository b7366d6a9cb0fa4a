/*
 * STAND-IN for the itrust authorisation product's menu validator: answers from the permissions of
 * the user that SignOnServlet put into the session.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MenuValidator {
    private HttpServletRequest request;

    public MenuValidator(HttpServletRequest request) {
        this.request = request;
    }

    /** One answer per element, in order; with no user in the session nothing is allowed. */
    public boolean[] areTheseResourcesAllowed(List resources) {
        HttpSession session = request.getSession(false);
        Object usi = session == null ? null : session.getAttribute(
                DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", ""));
        if (!(usi instanceof IUserSessionInfo)) return new boolean[resources.size()];
        return ((IUserSessionInfo) usi).areTheseResourcesAllowed(resources);
    }
}

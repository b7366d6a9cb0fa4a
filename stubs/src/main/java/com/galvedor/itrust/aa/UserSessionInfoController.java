/*
 * STAND-IN for the itrust sign-on product's session info controller (the default of
 * global.user_session.class_name): hands out the stand-in UserSessionInfo.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.usi.IContext;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;
import com.galvedor.iframe.commons.usi.IUserSessionInfoController;
import com.galvedor.iframe.commons.usi.WebContext;

import javax.servlet.http.HttpSession;

public class UserSessionInfoController implements IUserSessionInfoController {

    public IUserSessionInfo getNewUserSessionInfo() {
        return new UserSessionInfo();
    }

    /** The user signed on in the context's session, or in the context map itself. */
    public IUserSessionInfo getExistingUserSessionInfo(IContext ctx) {
        String key = DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", "");
        if (ctx instanceof WebContext && ((WebContext) ctx).getRequest() != null) {
            HttpSession session = ((WebContext) ctx).getRequest().getSession(false);
            return session == null ? null : (IUserSessionInfo) session.getAttribute(key);
        }
        return ctx == null ? null : (IUserSessionInfo) ctx.get(key);
    }
}

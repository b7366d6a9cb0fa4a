/*
 * Creates a new user session info, or finds one for a context.
 */
package com.galvedor.iframe.commons.usi;

public interface IUserSessionInfoController {

    public IUserSessionInfo getNewUserSessionInfo();
    public IUserSessionInfo getExistingUserSessionInfo(IContext _ctx);
}

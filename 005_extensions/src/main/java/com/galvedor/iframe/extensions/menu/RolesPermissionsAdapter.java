package com.galvedor.iframe.extensions.menu;

import javax.servlet.http.HttpServletRequest;

/**
 * Allows a menu with no roles, or one whose comma-separated roles include a role of the request's
 * user (Struts Menu's roles check).
 */
public class RolesPermissionsAdapter extends net.sf.navigator.menu.RolesPermissionsAdapter
        implements PermissionsAdapter {

    public RolesPermissionsAdapter(HttpServletRequest request) {
        super(request);
    }

    public boolean isAllowed(MenuComponent menu) {
        return super.isAllowed(menu);
    }
}

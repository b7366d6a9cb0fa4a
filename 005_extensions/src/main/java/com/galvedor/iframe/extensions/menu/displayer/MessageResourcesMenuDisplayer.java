package com.galvedor.iframe.extensions.menu.displayer;

import com.galvedor.iframe.extensions.menu.MenuComponent;
import com.galvedor.iframe.extensions.menu.PermissionsAdapter;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Renders each menu as nested lists of links, titles looked up in the message resources, through
 * Struts Menu's list displayer. Items the permissions adapter refuses are left out.
 */
public class MessageResourcesMenuDisplayer extends net.sf.navigator.displayer.ListMenuDisplayer
        implements MenuDisplayer {

    public void init(PageContext pageContext, MenuDisplayerMapping mapping) {
        super.init(pageContext, mapping);
    }

    public void setPermissionsAdapter(final PermissionsAdapter permissionsAdapter) {
        super.setPermissionsAdapter(permissionsAdapter == null ? null
                : new net.sf.navigator.menu.PermissionsAdapter() {
                    public boolean isAllowed(net.sf.navigator.menu.MenuComponent menu) {
                        return permissionsAdapter.isAllowed((MenuComponent) menu);
                    }
                });
    }

    public void display(MenuComponent menu) throws JspException, IOException {
        super.display(menu);
    }
}

/*
 * Contract for a renderer named by a MenuDisplayerMapping: init gets the page and mapping, the
 * setters set config, target and permission checks, display writes one menu, and end finishes
 * rendering.
 */
package com.galvedor.iframe.extensions.menu.displayer;

import com.galvedor.iframe.extensions.menu.MenuComponent;
import com.galvedor.iframe.extensions.menu.PermissionsAdapter;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Renders menus into a page: init, then display for each menu, then end.
 */
public interface MenuDisplayer {
    public void init(PageContext pageContext, MenuDisplayerMapping mapping);

    public void setConfig(String config);

    /**
     * The adapter decides which menus are rendered.
     */
    public void setPermissionsAdapter(PermissionsAdapter permissionsAdapter);

    public void setTarget(String target);

    public void display(MenuComponent menu) throws JspException, IOException;

    public void end(PageContext pageContext);
}

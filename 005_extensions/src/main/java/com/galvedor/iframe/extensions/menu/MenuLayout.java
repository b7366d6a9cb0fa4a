/*
 * Named node holding child layouts in insertion order.
 */
package com.galvedor.iframe.extensions.menu;

import java.util.ArrayList;

public class MenuLayout {

    protected static MenuLayout[] _menuLayout = new MenuLayout[0];

    protected ArrayList menuLayouts = new ArrayList();
    protected String name;

    public void addMenuLayout(MenuLayout menuLayout) {
        menuLayouts.add(menuLayout);
    }

    public MenuLayout[] getMenuLayouts() {
        // The shared zero-length array only fixes the element type, so each call returns a new
        // array and callers cannot change the child list through it.
        MenuLayout[] layout = (MenuLayout[]) menuLayouts.toArray(_menuLayout);
        return layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

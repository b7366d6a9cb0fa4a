/*
 * A single yes-or-no check that decides whether a menu component is allowed.
 */
package com.galvedor.iframe.extensions.menu;

public interface PermissionsAdapter {
    public boolean isAllowed(MenuComponent menu);
}

package com.galvedor.iframe.extensions.menu.displayer;

/**
 * A displayer mapping of a menu repository: its name, the displayer class (type) and its config.
 */
public class MenuDisplayerMapping extends net.sf.navigator.displayer.MenuDisplayerMapping {
}

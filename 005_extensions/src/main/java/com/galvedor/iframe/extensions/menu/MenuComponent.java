package com.galvedor.iframe.extensions.menu;

/**
 * One menu or menu item of a MenuRepository, with its sub menus. Struts Menu's component holds the
 * tree; this class adds the onClick/onMouseOver/onMouseOut spelling that MenuTO's properties are
 * copied under, and falls back to the location as the link when no url is set.
 */
public class MenuComponent extends net.sf.navigator.menu.MenuComponent {

    public MenuComponent[] getMenuComponents() {
        return (MenuComponent[]) getComponents().toArray(new MenuComponent[0]);
    }

    public String getUrl() {
        return super.getUrl() != null ? super.getUrl() : getLocation();
    }

    public void setOnClick(String onClick) {
        setOnclick(onClick);
    }

    public void setOnMouseOver(String onMouseOver) {
        setOnmouseover(onMouseOver);
    }

    public void setOnMouseOut(String onMouseOut) {
        setOnmouseout(onMouseOut);
    }
}

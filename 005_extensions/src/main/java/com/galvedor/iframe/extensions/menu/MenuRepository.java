/*
 * Builds one repository's menu tree from XML or from a command result and exposes it to displayers
 * and permission checks. The digester starts with this repository on its stack, so MenuConfig's
 * attributes set its properties and each Menu, nested Item and Displayer it creates is handed to
 * the object below it. reload empties the menus and displayer mappings before loading again.
 * getMenuActions walks the finished tree depth first, which needs every node to be this package's
 * MenuComponent. setServlet gives the base repository its ServletContext, so it is called before
 * load.
 */
package com.galvedor.iframe.extensions.menu;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.extensions.menu.displayer.MenuDisplayerMapping;
import com.galvedor.iframe.extensions.menu.resource.LoadableResource;
import com.galvedor.iframe.extensions.menu.resource.LoadableResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.apache.commons.digester.Digester;

/**
 * The menus and displayer mappings of one repository, kept by Struts Menu's repository. load()
 * reads the context-relative XML file named by the load parameter
 * (MenuConfig[@name] > Displayers > Displayer@name@type, Menus > Menu > Item*); loadFromDB() reads
 * the repository whose id is the load parameter through the command "/menu/getRepository".
 */
public class MenuRepository extends net.sf.navigator.menu.MenuRepository implements LoadableResource {

    /**
     * The base class's name is given as the parameter type of the SetNext rules, so the digester
     * looks up addMenu and addMenuComponent by the types the base repository and base component
     * declare, not by the subclass.
     */
    private static final String COMPONENT = net.sf.navigator.menu.MenuComponent.class.getName();

    private HttpServlet servlet;

    protected Digester initDigester() {
        Digester digester = new Digester();
        // Loads the classes named by the "type" and "mapping" attributes through the thread's
        // context class loader, so classes deployed with the web application can be found.
        digester.setClassLoader(Thread.currentThread().getContextClassLoader());
        // SetNext calls its method on the object below the new one on the stack, so top-level
        // menus and displayer mappings reach this repository through addMenu and
        // addMenuDisplayerMapping.
        digester.push(this);
        digester.addSetProperties("MenuConfig");
        digester.addObjectCreate("MenuConfig/Menus/Menu", MenuComponent.class.getName(), "type");
        digester.addSetProperties("MenuConfig/Menus/Menu");
        digester.addSetNext("MenuConfig/Menus/Menu", "addMenu", COMPONENT);
        digester.addObjectCreate("*/Item", MenuComponent.class.getName(), "type");
        digester.addSetProperties("*/Item");
        digester.addSetNext("*/Item", "addMenuComponent", COMPONENT);
        digester.addObjectCreate("MenuConfig/Displayers/Displayer", MenuDisplayerMapping.class.getName(), "mapping");
        digester.addSetProperties("MenuConfig/Displayers/Displayer");
        digester.addSetNext("MenuConfig/Displayers/Displayer", "addMenuDisplayerMapping",
                net.sf.navigator.displayer.MenuDisplayerMapping.class.getName());
        return digester;
    }

    public void load() throws LoadableResourceException {
        try {
            // Only the message of the Struts Menu exception is kept; it is rethrown as this
            // package's LoadableResourceException.
            super.load();
        } catch (net.sf.navigator.util.LoadableResourceException e) {
            throw new LoadableResourceException(e.getMessage());
        }
    }

    public void reload() throws LoadableResourceException {
        // Both the menus and the displayer mappings are cleared first, so only what load reads
        // next is held.
        removeAllMenus();
        getDisplayers().clear();
        load();
    }

    public void loadFromDB() throws LoadableResourceException {
        Map params = new HashMap();
        // The load parameter is read as a repository id here, where load reads it as a file path.
        params.put("repository_id", getLoadParam());
        try {
            Map result = CommandExecutor.execute("/menu/getRepository", params);
            // All displayer mappings are added before any menu. Each element of "mapping" must be
            // a MenuDisplayerMapping and each element of "menu" a MenuComponent, or the cast
            // fails.
            for (Iterator it = ((List) result.get("mapping")).iterator(); it.hasNext();) {
                addMenuDisplayerMapping((MenuDisplayerMapping) it.next());
            }
            for (Iterator it = ((List) result.get("menu")).iterator(); it.hasNext();) {
                addMenu((MenuComponent) it.next());
            }
        } catch (CommandException e) {
            throw new LoadableResourceException(e.getMessage());
        }
    }

    public MenuDisplayerMapping getMenuDisplayerMapping(String name) {
        return (MenuDisplayerMapping) super.getMenuDisplayerMapping(name);
    }

    /** Names of the top menus, in the order they were added. */
    public ArrayList getMenuLayouts() {
        // A new list, so a caller that changes it leaves the repository's top menu names
        // untouched.
        return new ArrayList(getTopMenusNames());
    }

    /** Top menus by name. */
    public Map getMenus() {
        // The inherited map itself, not a copy, so changes to it change the repository.
        return menus;
    }

    /** Locations of all menus and items, checked by the AA permissions adapter. */
    public List getMenuActions() {
        List actions = new ArrayList();
        // Example: top menu A with location "/a" holds item B with no location and item C with
        // location "/c"; the result is ["/a", "/c"], each parent before its items.
        for (Iterator it = getTopMenus().iterator(); it.hasNext();) {
            addLocations((MenuComponent) it.next(), actions);
        }
        return actions;
    }

    private void addLocations(MenuComponent menu, List actions) {
        // A node without a location adds nothing, but its items are still walked.
        if (menu.getLocation() != null) actions.add(menu.getLocation());
        // The array cast requires every child to be this package's MenuComponent, which is what
        // the Item rules create.
        MenuComponent[] items = menu.getMenuComponents();
        for (int i = 0; i < items.length; i++) {
            addLocations(items[i], actions);
        }
    }

    public HttpServlet getServlet() {
        return servlet;
    }

    public void setServlet(HttpServlet servlet) {
        this.servlet = servlet;
        // The servlet must not be null, since its context is read here.
        setServletContext(servlet.getServletContext());
    }
}

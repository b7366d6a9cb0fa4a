/*
 * Servlet that performs the same menu loading as the Struts plug-in but is configured through its
 * init-params: each listed file or database repository id becomes a MenuRepository published in
 * the servlet context under a key built from a shared prefix and the repository's name. Any load
 * failure aborts servlet initialisation. On destroy, and through removeRepositories for the
 * plug-in as well, every context attribute under that prefix is dropped.
 */
package com.galvedor.iframe.extensions.menu;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.menu.resource.LoadableResourceException;

import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * <p>
 * MenuServlet simply loads the available menu configuration to be available to
 * all actions.
 * </p>
 * 
 */

public class MenuServlet extends HttpServlet {

	private static final String RESOURCE_DELIM = ",";

    /* servlet context attribute prefix under which repositories are stored */
    private static final String ATTRIBUTE = "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY";

    protected transient Logger log = Logger.getLogger(getClass());

    /**
     * Refers only to the last repository created; the context holds the published ones.
     */
    private MenuRepository repository;
    private String menuConfig;
    private String menuConfigDB;
    
    public String getMenuConfig() {
        return menuConfig;
    }
    
    public void setMenuConfig(String menuConfig) {
        this.menuConfig = menuConfig;
    }
    
    public String getMenuConfigDB() {
        return menuConfigDB;
    }
    
    public void setMenuConfigDB(String menuConfigDB) {
        this.menuConfigDB = menuConfigDB;
    }    
   
    /**
     * menuConfig and menuConfigDB come from the init-params of those names. If both are null or
     * empty, nothing is loaded. XML loads first, then the database.
     */
    public void init() throws ServletException {
        
        if (log.isDebugEnabled()) {
            log.debug("Starting iextend-menu initialization");
        }
        
        // The init-params replace any value given through the setters, and an absent parameter
        // yields null, which turns that loader into a no-op.
        menuConfig = getInitParameter("menuConfig");
        menuConfigDB = getInitParameter("menuConfigDB");
        loadMenuXML(this);
        loadMenuDB(this);
   
    }

    private void loadMenuXML(HttpServlet servlet) throws ServletException {
        if(menuConfig == null || menuConfig.length() <= 0) return;

        // Empty tokens between commas are skipped and each entry is trimmed, so "a.xml, b.xml"
        // loads "a.xml" and "b.xml".
        StringTokenizer st = new StringTokenizer(menuConfig, RESOURCE_DELIM);
        while(st.hasMoreTokens()) {
            String configFile = st.nextToken();
            configFile = configFile.trim();

            if (log.isInfoEnabled()) {
                log.info(new StringBuffer("Loading menu configuration file from '")
                    .append(configFile)
                    .append("'")
                    .toString());
            }
    
            // No name is set here, so the context key is whatever name the repository holds after
            // load(); a later file with the same name replaces the earlier attribute.
            repository = new MenuRepository();
            repository.setLoadParam(configFile);
            repository.setServlet(servlet);
    
            try {
                repository.load();
				//attach the repository to the servlet context
            	servlet.getServletContext().setAttribute(
                    ATTRIBUTE + "." + repository.getName(), repository);
                
                if (log.isInfoEnabled()) {
                    log.info(new StringBuffer("Repository name is : ").append(repository.getName()).toString());
                    log.info(new StringBuffer("Attribute is " + ATTRIBUTE + ".")
                            .append(repository.getName())
                            .toString());
                }
                
                if (log.isDebugEnabled()) {
                    log.debug("Menu initialization successful");                
                }
            }
            catch (LoadableResourceException lre) {
                if (log.isErrorEnabled()) {        
                    log.error("Unable to initialise menu for repository.");
                }
                // The first failing file stops init; repositories published before it remain in
                // the context until destroy removes them.
                throw new ServletException(
                    "Failure initializing iextend-menu: " + lre.getMessage());
            }
        }        
    }
    
    private void loadMenuDB(HttpServlet servlet) throws ServletException {
        if(menuConfigDB == null || menuConfigDB.length() == 0 ) return;
        
        StringTokenizer st = new StringTokenizer(menuConfigDB, RESOURCE_DELIM);
        while(st.hasMoreTokens()) {
            String sRepositoryId = st.nextToken();
            sRepositoryId = sRepositoryId.trim();
    
            if (log.isInfoEnabled()) {                    
                log.info(new StringBuffer("Loading menu configuration from database. Repository id=[")
                    .append(sRepositoryId)
                    .append("].")
                    .toString());
            }            
    
            repository = new MenuRepository();
            // Naming before loadFromDB makes the key follow the id, and because database entries
            // load after files, they can overwrite a file repository with the same name.
            repository.setName(sRepositoryId);
            repository.setLoadParam(sRepositoryId);
            repository.setServlet(servlet);
    
            try {
                repository.loadFromDB();
				//attach the repository to the servlet context
            	servlet.getServletContext().setAttribute(
                    ATTRIBUTE + "." + repository.getName(), repository);
                
                if (log.isInfoEnabled()) {                    
                    log.info(new StringBuffer("Repository name is : ").append(repository.getName()).toString());
                    log.info(new StringBuffer("Attribute is " + ATTRIBUTE + ".")
                            .append(repository.getName())
                            .toString());
                }
                
                if (log.isDebugEnabled()) {
                    log.debug("Menu initialization successful");                
                }
            }
            catch (LoadableResourceException e) {
                if (log.isErrorEnabled()) {        
                    log.error("Unable to initialise menu for repository.");
                }
                // Wrapping in ServletException fails servlet initialisation with the loader's
                // message.
                throw new ServletException(
                    "Failure initializing iextend-menu: " + e.getMessage());
            }
        }        
    }

    public void destroy() {
        this.repository = null;
        removeRepositories(getServletContext());
        this.menuConfig = null;
    }

    /**
     * Removes every repository stored under ATTRIBUTE + "." + name.
     */
    static void removeRepositories(ServletContext context) {
        // The names are copied into a list first, so attributes are not removed while the
        // context's own enumeration is being walked. With "...MENU_REPOSITORY.menu1" and "other"
        // present, only the first is removed.
        Iterator names = Collections.list(context.getAttributeNames()).iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            // The trailing dot in the prefix keeps an attribute named exactly ATTRIBUTE from being
            // removed.
            if (name.startsWith(ATTRIBUTE + ".")) context.removeAttribute(name);
        }
    }
}

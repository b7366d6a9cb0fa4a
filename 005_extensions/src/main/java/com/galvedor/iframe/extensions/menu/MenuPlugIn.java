/*
 * Struts plug-in that, at module start, builds menu repositories from two comma-separated settings
 * and publishes each one in the servlet context under a key made of a shared prefix and the
 * repository's name. menuConfig lists configuration files loaded one by one; menuConfigDB lists
 * repository ids loaded from the database. Files are processed first, so a database repository
 * with the same name replaces a file one. Both settings must be set before init runs, and on
 * shutdown every context attribute under the prefix is removed again.
 */
package com.galvedor.iframe.extensions.menu;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.menu.resource.LoadableResourceException;

import java.util.StringTokenizer;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * <p>
 * MenuPlugIn simply loads the available menu configuration to be available to
 * all actions.
 * </p>
 * 
 */

public class MenuPlugIn implements PlugIn {

	private static final String RESOURCE_DELIM = ",";

    /* servlet context attribute prefix under which repositories are stored */
    private static final String ATTRIBUTE = "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY";

    protected transient Logger log = Logger.getLogger(getClass());

    /**
     * Holds only the most recently created repository; the published ones live in the servlet
     * context.
     */
    private MenuRepository repository;
    private String menuConfig;
    private String menuConfigDB;

    private ActionServlet servlet;    
    private ModuleConfig config = null;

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
     * Each loader returns early on a null or empty setting, so either may be left unset; a failure
     * in the file loader means the database loader never runs.
     */
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
        
        if (log.isDebugEnabled()) {
            log.debug("Starting iextend-menu initialization");
        }
        
        this.config = config;
        this.servlet = servlet;
        loadMenuXML(servlet);
        loadMenuDB(servlet);
   
    }

    private void loadMenuXML(ActionServlet servlet) throws ServletException {
        if(menuConfig == null || menuConfig.length() <= 0) return;

        // StringTokenizer skips empty tokens, so "a.xml,,b.xml" yields two files, and surrounding
        // spaces are trimmed off each one.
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
    
            // No name is set before load, so the context key is the name the repository reports
            // after loading. Two files reporting the same name leave only the later one in the
            // context.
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
                // Aborts initialisation at the first failing file; repositories already published
                // stay in the servlet context.
                throw new ServletException(
                    "Failure initializing iextend-menu: " + lre.getMessage());
            }
        }        
    }
    
    /**
     * Each entry is a repository id, used both as the name and as the load parameter. Id "menu1"
     * is stored under "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.menu1".
     */
    private void loadMenuDB(ActionServlet servlet) throws ServletException {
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
            // Setting the name before loading makes the context key follow the id directly.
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
                // Same abort rule as for files: repositories published earlier remain in the
                // context.
                throw new ServletException(
                    "Failure initializing iextend-menu: " + e.getMessage());
            }
        }        
    }

    public void destroy() {
        this.repository = null;
        // Must run before servlet is cleared, since the context is reached through it. Removal is
        // by key prefix, so it also drops repositories published by any other loader in the same
        // context, such as MenuServlet.
        MenuServlet.removeRepositories(servlet.getServletContext());
        this.menuConfig = null;
        this.servlet = null;
    }
}

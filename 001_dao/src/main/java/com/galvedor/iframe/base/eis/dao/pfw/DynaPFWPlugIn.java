/*
 * At module start-up this Struts plug-in reads its own "config" property and parses the XML file
 * it names with Commons Digester into a DynaPFWConfig of database and LDAP entries. It then loads
 * every mapping file those entries reference and hands the finished config to the DynaPFWFactory
 * singleton. init drives the whole flow. findPlugInConfigProperties finds this instance's
 * properties, doParsePFWMapping walks the entries, and getMapping parses one mapping file.
 * getMapping reads resources through the servlet field, so init must store the servlet before it
 * resolves any mappings. A failure at any stage becomes an UnavailableException, which stops the
 * module.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;
import org.xml.sax.InputSource;

public class DynaPFWPlugIn implements PlugIn {

    private static Logger log = Logger.getLogger(DynaPFWPlugIn.class);

    /**
     * The servlet and config are kept from init and released in destroy; getMapping needs the
     * servlet to open mapping files.
     */
    private ModuleConfig config = null;
    
    private ActionServlet servlet = null;

    /**
     * Initialize and load our initial PFW configuration from persistent storage.
     *
     * @param servlet ActionServlet instance
     * @param config ModuleConfiguration instance
     * @exception ServletException if we cannot configure ourselves correctly
     */
    public void init(ActionServlet servlet, ModuleConfig config) 
    	throws ServletException {
    	
        this.config = config;
        this.servlet = servlet;
        // The properties are the set-property entries declared for this plug-in in the module's
        // Struts config, so the "config" key holds a context-relative path to the PFW XML.
        Map props = findPlugInConfigProperties(servlet, config);
        String configPath = (String)props.get("config");
        
        if (log.isInfoEnabled()) {
        	log.info("Initializing application PFW configuration from '" + configPath + "'");
        }
                
        // Load our persistent resources
        InputStream input = null;
        DynaPFWConfig dynaPFWConfig = null;
        Digester digester = null;
        InputSource in = null;

        try {
        	// ServletContext.getResource returns null for a path with no resource, so
        	// toExternalForm then throws and the catch below turns a missing file into
        	// UnavailableException.
        	URL mURL = servlet.getServletContext().getResource(configPath);
        	in = new InputSource( mURL.toExternalForm() );

			input = servlet.getServletContext().getResourceAsStream(configPath);
			in.setByteStream(input);

            // The rules build a stack: pfw-config creates the root DynaPFWConfig, and each
            // database element creates a PFWDatabase, takes its id attribute and is passed to
            // addDatabase on the root when the element closes.
            digester = new Digester();
			digester.setNamespaceAware(true);
			digester.setValidating(false);
			digester.setUseContextClassLoader(true);
            digester.addObjectCreate("pfw-config","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWConfig");

            // For Database
            digester.addObjectCreate("pfw-config/database", "com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase");
            digester.addSetProperties("pfw-config/database","id","id");
            digester.addSetNext("pfw-config/database","addDatabase","com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase");
            // No object is created for data-source or mapping, so these attribute rules apply to
            // the PFWDatabase on top of the stack: jndi sets dataSourceJNDI and href sets
            // mappingName.
            digester.addSetProperties("pfw-config/database/data-source","jndi","dataSourceJNDI");
            digester.addSetProperties("pfw-config/database/mapping", "href","mappingName");

            // For LDAP
            digester.addObjectCreate("pfw-config/ldap", "com.galvedor.iframe.base.eis.dao.pfw.PFWLdap");
            digester.addSetProperties("pfw-config/ldap","id","id");
            digester.addSetNext("pfw-config/ldap","addLdap","com.galvedor.iframe.base.eis.dao.pfw.PFWLdap");
            digester.addSetProperties("pfw-config/ldap/data-source","jndi","dataSourceJNDI");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi","init_ctx","initCtx");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi","ldap_host","ldapHost");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi","ldap_auth_type","ldapAuthType");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi","ldap_login_principal","ldapLoginPrincipal");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi","ldap_login_password","ldapLoginPassword");
            digester.addSetProperties("pfw-config/ldap/mapping", "href","mappingName");           

            // The parse returns the root object, which is the DynaPFWConfig created for
            // pfw-config.
            dynaPFWConfig = (DynaPFWConfig)digester.parse(input);
            
            digester.clear();
            
            if (log.isInfoEnabled()) {
            	log.info("PFW-Config loaded: " + dynaPFWConfig);
            }
            // Mappings are resolved before the config is published, so the factory only ever
            // receives a config whose entries already carry their parsed mappings.
            dynaPFWConfig = doParsePFWMapping(dynaPFWConfig);
            DynaPFWFactory.getInstance().setPFWConfig(dynaPFWConfig);            
        } catch (Throwable t) {
        	t.printStackTrace();        
        	// The message text comes from the ActionServlet's internal resources, with configPath
        	// as the argument of the configParse key.
        	MessageResources internalErr = servlet.getInternal();
	        log.error(internalErr.getMessage("configParse", configPath), t );
	        throw new UnavailableException(internalErr.getMessage("configParse", configPath));
        } finally {
        	// The stream is closed whether or not parsing succeeded; an IOException from closing
        	// is only printed, so it never replaces the exception already being thrown.
        	try {
        		if (input != null) {
        			input.close();
        		}
        		if (digester != null) {
        			digester.clear();
        		}
        		if (in != null) {
        			in = null;
        		}
        	} catch (IOException ie) {
				ie.printStackTrace();
        	}
        }
    }

    /**
     * Cleanup our internal structures when the plug in is shut down.
     */
    public void destroy() {
       
    	if (log.isInfoEnabled()) {
    		log.info("Destroying PFWPlugin");
    	}
        
        // Only this plug-in's own references are dropped; the config already handed to
        // DynaPFWFactory is left as it is.
        this.servlet = null;
        this.config = null;
        
    }

    /**
     * Struts stores each module's PlugIn instances in a context attribute named by the PLUG_INS
     * key plus the module prefix, in the same order as config.findPlugInConfigs(). The position of
     * this exact instance in one array therefore selects its properties in the other.
     */
    protected Map findPlugInConfigProperties(ActionServlet servlet, ModuleConfig config) 
	throws ServletException {
		PlugIn plugins[] = (PlugIn[])servlet.getServletContext().getAttribute("org.apache.struts.action.PLUG_INS" + config.getPrefix());
		int i = 0;
		// The comparison is by reference, so the scan stops at this instance rather than at
		// another object of the same class.
		while(i < plugins.length && plugins[i] != this) {
			i++;
	    }
		if(plugins[i] != this) {
		    
	    	// The message goes to both the plug-in logger and the servlet log before the
	    	// ServletException aborts initialisation.
	    	String msg = "Can't initialize PFW definition factory : plugin " + 
	    	"configuration object not found.";
		if (log.isWarnEnabled()) {
	    	log.warn(msg);
		}
	    servlet.log(msg);
	    throw new ServletException(msg);
	}
	else {
	    return config.findPlugInConfigs()[i].getProperties();
	}
    }
    
    
    /**
     * A null config is returned unchanged. Otherwise each entry's list of hrefs is walked and each
     * href is loaded once. For example, with db1 listing a.xml and b.xml, getMapping runs for both
     * and the entry ends up with two mappings. An href that getPFWMapping already finds on the
     * entry is skipped, and so is a load that yields null.
     */
    private DynaPFWConfig doParsePFWMapping(DynaPFWConfig pfwConfig) throws Exception {
    	
    	if (pfwConfig == null) {
    		return pfwConfig;
    	}
    	
    	// 解決所有的 PFWMapping Resource
    	// 處理 PFW - Database Mapping Table
        HashMap entryMap = pfwConfig.getDatabaseMap();
        Set entryIds = entryMap.keySet();
        Iterator idIte = entryIds.iterator();
        DynaPFWMapping pfwMapping = null;
        while (idIte.hasNext()) {
        	String dbID = (String) idIte.next();
    		PFWDatabase pfwDatabase = (PFWDatabase)entryMap.get(dbID);
        	ArrayList mapList = pfwDatabase.getMappingList();
        	// An entry without a mapping list is skipped rather than treated as an error.
        	if (mapList == null) {
        		continue;
        	}
        	
            for (int i=0; i < mapList.size(); i++) {
                String href = (String) mapList.get(i);
                if (pfwDatabase.getPFWMapping(href) != null) {
                	continue;
                }
                
                // Any parse failure here propagates out of this method and reaches init's catch
                // block.
                pfwMapping = getMapping(href);
                if (pfwMapping == null) {
                	continue;
                }
                
                if (log.isInfoEnabled()) {
                	log.info("PFW-Mapping loaded: [" + href + "]");
                }
                pfwDatabase.addPFWMapping(href, pfwMapping);
                // The entry is registered with the config again after each mapping is attached to
                // it.
                pfwConfig.addDatabase(pfwDatabase);
            }
        }        
        
        // 處理 PFW - LDAP Mapping Table
        entryMap = pfwConfig.getLdapMap();
        entryIds = entryMap.keySet();
        idIte = entryIds.iterator();
        // The previous loop's last mapping is cleared so the LDAP pass starts fresh; it repeats
        // the database logic against getLdapMap, addPFWMapping and addLdap.
        pfwMapping = null;
        while (idIte.hasNext()) {
        	String ldapID = (String) idIte.next();
    		PFWLdap pfwLdap = (PFWLdap)entryMap.get(ldapID);
        	ArrayList mapList = pfwLdap.getMappingList();
        	if (mapList == null) {
        		continue;
        	}
        	
            for (int i=0; i < mapList.size(); i++) {
                String href = (String) mapList.get(i);
                if (pfwLdap.getPFWMapping(href) != null) {
                	continue;
                }
                
                pfwMapping = getMapping(href);
                if (pfwMapping == null) {
                	continue;
                }
                
                if (log.isInfoEnabled()) {
                	log.info("PFW-Mapping loaded: [" + href + "]");
                }
                pfwLdap.addPFWMapping(href, pfwMapping);
                pfwConfig.addLdap(pfwLdap);
            }
        }        
        
        return pfwConfig;
    }
    
    /**
     * Parses one mapping file, named by a context-relative href, into a DynaPFWMapping that holds
     * map classes, parameter maps, result maps and SQL maps. It then copies each SQL text that the
     * DynaPFWDigester collected onto the DynaPFWMapSQL with the matching id.
     */
    private DynaPFWMapping getMapping(String href) throws Exception {    	
    	InputStream input = null;
    	DynaPFWMapping pfwMapping = null;
        DynaPFWDigester digester = null;
        InputSource in = null;
        
        try {
        	URL mURL = servlet.getServletContext().getResource(href);
        	in = new InputSource( mURL.toExternalForm() );

			input = servlet.getServletContext().getResourceAsStream(href);
			in.setByteStream(input);

            digester = new DynaPFWDigester();
			digester.setNamespaceAware(true);
			digester.setValidating(false);
			digester.setUseContextClassLoader(true);
            digester.addObjectCreate("pfw-mapping","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapping");

            // For PFW-Mapping -> Java Bean Map Class
            digester.addObjectCreate("pfw-mapping/map-class", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapClass");
            // SetNext fires when the element ends, while SetProperties fires when it starts, so
            // the map class already has its id when addMapClass receives it, even though this rule
            // is registered first.
            digester.addSetNext("pfw-mapping/map-class","addMapClass","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapClass");
            digester.addSetProperties("pfw-mapping/map-class","id","id");
            digester.addSetProperties("pfw-mapping/map-class/db-table","name","tableName");
            // Each addCallParam fills the parameter array pushed by the addCallMethod registered
            // just before it. For field name="x" type="y", that pairing yields addField("x") and
            // addFieldType("y") on the current map class.
            digester.addCallMethod("pfw-mapping/map-class/field","addField",1);
			digester.addCallParam("pfw-mapping/map-class/field", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/field","addFieldType",1);
			digester.addCallParam("pfw-mapping/map-class/field", 0, "type");
            // A sql child of a field creates no object, so addSQLField and addSQLFieldType are
            // also called on the enclosing map class.
            digester.addCallMethod("pfw-mapping/map-class/field/sql","addSQLField",1);
			digester.addCallParam("pfw-mapping/map-class/field/sql", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/field/sql","addSQLFieldType",1);
			digester.addCallParam("pfw-mapping/map-class/field/sql", 0, "type");
            digester.addCallMethod("pfw-mapping/map-class/primary-key","addPK",1);
			digester.addCallParam("pfw-mapping/map-class/primary-key", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/version","setVersionField",1);
			digester.addCallParam("pfw-mapping/map-class/version",0,"name");
            digester.addCallMethod("pfw-mapping/map-class/cache-group","setCacheGroup",1);
			digester.addCallParam("pfw-mapping/map-class/cache-group",0,"name");
            digester.addCallMethod("pfw-mapping/map-class/cache-enabled","setCacheEnabled",1);
			digester.addCallParam("pfw-mapping/map-class/cache-enabled", 0,"value");
            
            // For PFW-Mapping -> Map Param
            digester.addObjectCreate("pfw-mapping/param-map", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWParamMap");
            digester.addSetNext("pfw-mapping/param-map","addParamMap","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWParamMap");
            digester.addSetProperties("pfw-mapping/param-map","id","id");
            // Each property element triggers one call per attribute on the current
            // DynaPFWParamMap, appending name, SQL type, stored-procedure type, its class and LDAP
            // type in document order.
            digester.addCallMethod("pfw-mapping/param-map/property","addName",1);
			digester.addCallParam("pfw-mapping/param-map/property", 0, "name");
            digester.addCallMethod("pfw-mapping/param-map/property","addSQLType",1);
			digester.addCallParam("pfw-mapping/param-map/property", 0, "sqlType");
            digester.addCallMethod("pfw-mapping/param-map/property","addStoredProcType",1);
			digester.addCallParam("pfw-mapping/param-map/property", 0, "storedProcType");
            digester.addCallMethod("pfw-mapping/param-map/property","addStoredProcTypeClass",1);
			digester.addCallParam("pfw-mapping/param-map/property", 0, "storedProcTypeClass");
            digester.addCallMethod("pfw-mapping/param-map/property","addLDAPType",1);
			digester.addCallParam("pfw-mapping/param-map/property", 0, "ldapType");

            // For PFW-Mapping -> Map Result
            digester.addObjectCreate("pfw-mapping/result-map", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWResultMap");
            digester.addSetNext("pfw-mapping/result-map","addResultMap","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWResultMap");
            digester.addSetProperties("pfw-mapping/result-map","id","id");
            // The class attribute is stored as paramClass, since a property named "class" could
            // not be set on the bean.
            digester.addSetProperties("pfw-mapping/result-map","class","paramClass");
            digester.addCallMethod("pfw-mapping/result-map/property","addField",1);
			digester.addCallParam("pfw-mapping/result-map/property", 0, "field");
            digester.addCallMethod("pfw-mapping/result-map/property","addName",1);
			digester.addCallParam("pfw-mapping/result-map/property", 0, "name");
            digester.addCallMethod("pfw-mapping/result-map/property","addType",1);
			digester.addCallParam("pfw-mapping/result-map/property", 0, "type");

            // For PFW-Mapping -> Map SQL
            digester.addObjectCreate("pfw-mapping/map-sql", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapSQL");
            digester.addSetNext("pfw-mapping/map-sql","addMapSQL","com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapSQL");
            digester.addSetProperties("pfw-mapping/map-sql","id","id");
            digester.addSetProperties("pfw-mapping/map-sql","type","type");
            // These hyphenated attribute names are mapped explicitly to camel-case bean
            // properties; the attributes are passed through as they are.
            digester.addSetProperties("pfw-mapping/map-sql","param-map","paramMap");
            digester.addSetProperties("pfw-mapping/map-sql","result-map","resultMap");
            digester.addSetProperties("pfw-mapping/map-sql","result-class","resultClass");
            digester.addCallMethod("pfw-mapping/map-sql/cache-group","addCacheGroupName",1);
			digester.addCallParam("pfw-mapping/map-sql/cache-group", 0, "name");

            //Load and parsing Mapping file            
            pfwMapping = (DynaPFWMapping)digester.parse(input);
            
            // Retrieve the SQL string for each MapSQL
            ArrayList mapSQLList = pfwMapping.getMapSQLList();
            // The statements are looked up by MapSQL id. A map-sql whose id has no collected
            // statement gets a null SQL statement.
            Map sqlHash = digester.getSQLStatements();
            DynaPFWMapSQL mapSql = null;
            for (int i=0; i < mapSQLList.size(); i++) {
                mapSql = (DynaPFWMapSQL)mapSQLList.get(i);                
                mapSql.setSQLStatement((String)sqlHash.get(mapSql.getId()));
                mapSQLList.set(i,mapSql);
            }
            pfwMapping.setMapSQLList(mapSQLList);            
        } catch (Throwable t) {
        	t.printStackTrace();        
        	MessageResources internalErr = servlet.getInternal();
	        log.error(internalErr.getMessage("pfwMappingParse", href), t );
	        throw new UnavailableException(internalErr.getMessage("pfwMappingParse", href));
        } finally {
        	try {
        		if (input != null) {
        			input.close();
        		}
	        	if (digester != null) {
	        		digester.clear();
	        	}
        		if (in != null) {
        			in = null;
        		}
        	} catch (IOException ie) {
				ie.printStackTrace();
        	}
        }                        
        
        return pfwMapping;
    }
}

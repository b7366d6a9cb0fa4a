/*
 * Loads the persistence configuration once, when the container initialises this servlet, and
 * publishes it through the DynaPFWFactory singleton. init parses the web-app resource named by the
 * "config" init parameter with a Digester. The result is a DynaPFWConfig of PFWDatabase and
 * PFWLdap entries, each listing mapping file names. doParsePFWMapping then walks both entry maps
 * and calls getMapping for every name the cache does not already return. getMapping parses each
 * file into a DynaPFWMapping of map classes, parameter maps, result maps and SQL statements, which
 * the entry stores in the shared cache. If any step fails, setPFWConfig is never reached and the
 * servlet is marked unavailable.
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

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;

/**
 * Overrides no request methods, so all of its work happens in init and destroy.
 */
public class DynaPFWServlet extends HttpServlet {

    /**
     * Logs under the DynaPFWPlugIn class name, not this servlet's.
     */
    private static Logger log = Logger.getLogger(DynaPFWPlugIn.class);

    /**
     * Runs once, before the servlet serves anything. The steps go in order: parse the config, log
     * it, resolve its mapping files, then hand the finished config to the factory, so the factory
     * never receives a config whose mappings are still unparsed.
     */
    public void init()
        throws ServletException
    {
        // Path of the configuration file inside the web application; ServletContext.getResource
        // requires it to begin with "/".
        String filename = getServletConfig().getInitParameter("config");
        if(log.isInfoEnabled())
            log.info((new StringBuffer()).append("Initializing application PFW configuration from '").append(filename).append("'").toString());
        InputStream is = null;
        DynaPFWConfig config = null;
        Digester digester = null;
        try
        {
            // getResource returns null for a path that does not exist, so a wrong init parameter
            // fails on the next line with a NullPointerException, which the catch below turns into
            // UnavailableException.
            URL url = getServletConfig().getServletContext().getResource(filename);
            InputSource input = new InputSource(url.toExternalForm());
            is = getServletConfig().getServletContext().getResourceAsStream(filename);
            input.setByteStream(is);
            // A fresh, non-validating, namespace-aware Digester; classes named in the rules are
            // loaded through the thread context class loader, so classes of the web application
            // can be found.
            digester = new Digester();
            digester.setNamespaceAware(true);
            digester.setValidating(false);
            digester.setUseContextClassLoader(true);
            // The root element becomes the DynaPFWConfig at the bottom of the Digester stack, and
            // parse returns it.
            digester.addObjectCreate("pfw-config", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWConfig");
            // Each <database> becomes a PFWDatabase with its id attribute copied; when the element
            // closes it is passed to DynaPFWConfig.addDatabase.
            digester.addObjectCreate("pfw-config/database", "com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase");
            digester.addSetProperties("pfw-config/database", "id", "id");
            digester.addSetNext("pfw-config/database", "addDatabase", "com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase");
            // data-source and mapping create no object, so their attributes are set on the
            // enclosing PFWDatabase still on top of the stack; setMappingName appends, so several
            // mapping elements give several file names.
            digester.addSetProperties("pfw-config/database/data-source", "jndi", "dataSourceJNDI");
            digester.addSetProperties("pfw-config/database/mapping", "href", "mappingName");
            // Same pattern for <ldap>: the PFWLdap collects its data source, the directory
            // settings from ldap-jndi and its mapping file names, then goes to addLdap.
            digester.addObjectCreate("pfw-config/ldap", "com.galvedor.iframe.base.eis.dao.pfw.PFWLdap");
            digester.addSetProperties("pfw-config/ldap", "id", "id");
            digester.addSetNext("pfw-config/ldap", "addLdap", "com.galvedor.iframe.base.eis.dao.pfw.PFWLdap");
            digester.addSetProperties("pfw-config/ldap/data-source", "jndi", "dataSourceJNDI");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi", "init_ctx", "initCtx");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi", "ldap_host", "ldapHost");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi", "ldap_auth_type", "ldapAuthType");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi", "ldap_login_principal", "ldapLoginPrincipal");
            digester.addSetProperties("pfw-config/ldap/ldap-jndi", "ldap_login_password", "ldapLoginPassword");
            digester.addSetProperties("pfw-config/ldap/mapping", "href", "mappingName");
            // The whole config file is read before any mapping file is opened.
            config = (DynaPFWConfig)digester.parse(is);
            digester.clear();
            if(log.isInfoEnabled())
                log.info((new StringBuffer()).append("PFW-Config loaded: ").append(config).toString());
            // Mapping files are resolved only after the full parse, because each entry's list of
            // names is complete only then.
            config = doParsePFWMapping(config);
            DynaPFWFactory.getInstance().setPFWConfig(config);
        }
        catch(Throwable t)
        {
            // Every failure lands here, including an UnavailableException from getMapping. It is
            // rethrown with the config path, so the container sees the config path even when a
            // mapping file was the cause; that mapping path is in the earlier log entry.
            t.printStackTrace();
            log.error(filename, t);
            throw new UnavailableException(filename);
        }
        finally
        {
            // Runs on both success and failure; an IOException from close is only printed, so it
            // cannot replace the exception already thrown from the catch.
            try
            {
                if(is != null)
                    is.close();
                if(digester != null)
                    digester.clear();
                is = null;
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }
    }

    /**
     * Only logs; the config held by DynaPFWFactory and the cached mappings are left in place.
     */
    public void destroy()
    {
        if(log.isInfoEnabled())
            log.info("Destroying PFWPlugin");
    }

    /**
     * Fills each database and LDAP entry of the given config with its parsed mappings and returns
     * the same instance; a null config is returned as is.
     */
    private DynaPFWConfig doParsePFWMapping(DynaPFWConfig config)
        throws Exception
    {
        if(config == null)
            return config;
        HashMap databaseMap = config.getDatabaseMap();
        String databaseKey;
        // For each name the cache is checked first. The lookup key holds only the class prefix and
        // the file name, not the entry id, so a file listed by two database entries is looked up
        // under one key by both.
        for(Iterator it = databaseMap.keySet().iterator(); it.hasNext();)
        {
            databaseKey = (String)it.next();
            PFWDatabase pfwdatabase = (PFWDatabase)databaseMap.get(databaseKey);
            ArrayList mappingList = pfwdatabase.getMappingList();
            if(mappingList == null)
                continue;
            for(int i = 0; i < mappingList.size(); i++)
            {
                String mappingName = (String)mappingList.get(i);
                if(pfwdatabase.getPFWMapping(mappingName) != null)
                    continue;
                // getMapping throws rather than returning null when parsing fails, so this skip
                // only covers a parse that produced no root object.
                DynaPFWMapping dpfwmapping = getMapping(mappingName);
                if(dpfwmapping == null)
                    continue;
                if(log.isInfoEnabled())
                    log.info((new StringBuffer()).append("PFW-Mapping loaded: [").append(mappingName).append("]").toString());
                pfwdatabase.addPFWMapping(mappingName, dpfwmapping);
                config.addDatabase(pfwdatabase);
            }

        }

        // Same pass over LDAP entries. PFWLdap uses its own cache prefix, so a file also listed by
        // a database entry is parsed again here and cached under the LDAP key.
        HashMap ldapMap = config.getLdapMap();
        for(Iterator it = ldapMap.keySet().iterator(); it.hasNext();)
        {
            databaseKey = (String)it.next();
            PFWLdap pfwldap = (PFWLdap)ldapMap.get(databaseKey);
            ArrayList mappingList = pfwldap.getMappingList();
            if(mappingList == null)
                continue;
            for(int i = 0; i < mappingList.size(); i++)
            {
                String mappingName = (String)mappingList.get(i);
                if(pfwldap.getPFWMapping(mappingName) != null)
                    continue;
                DynaPFWMapping dpfwmapping = getMapping(mappingName);
                if(dpfwmapping == null)
                    continue;
                if(log.isInfoEnabled())
                    log.info((new StringBuffer()).append("PFW-Mapping loaded: [").append(mappingName).append("]").toString());
                pfwldap.addPFWMapping(mappingName, dpfwmapping);
                config.addLdap(pfwldap);
            }

        }

        return config;
    }

    /**
     * Parses one mapping file from the web-app resources into a DynaPFWMapping. DynaPFWDigester is
     * used because, after parsing, getSQLStatements returns a map that is read here by map-sql id
     * to get String SQL text.
     */
    private DynaPFWMapping getMapping(String filename)
        throws Exception
    {
        InputStream is = null;
        DynaPFWMapping dpfwmapping = null;
        DynaPFWDigester digester = null;
        try
        {
            URL url = getServletConfig().getServletContext().getResource(filename);
            InputSource input = new InputSource(url.toExternalForm());
            is = getServletConfig().getServletContext().getResourceAsStream(filename);
            input.setByteStream(is);
            digester = new DynaPFWDigester();
            digester.setNamespaceAware(true);
            digester.setValidating(false);
            digester.setUseContextClassLoader(true);
            // The <pfw-mapping> root becomes the returned DynaPFWMapping. Its map-class,
            // param-map, result-map and map-sql children are each created, given their attributes
            // and added to it when they close.
            digester.addObjectCreate("pfw-mapping", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapping");
            digester.addObjectCreate("pfw-mapping/map-class", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapClass");
            digester.addSetNext("pfw-mapping/map-class", "addMapClass", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapClass");
            digester.addSetProperties("pfw-mapping/map-class", "id", "id");
            digester.addSetProperties("pfw-mapping/map-class/db-table", "name", "tableName");
            // Each one-parameter addCallMethod is paired with the addCallParam right after it,
            // which takes the parameter from an attribute. Two pairs on one pattern keep separate
            // parameter arrays, so one <field> leads to one addField call and one addFieldType
            // call.
            digester.addCallMethod("pfw-mapping/map-class/field", "addField", 1);
            digester.addCallParam("pfw-mapping/map-class/field", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/field", "addFieldType", 1);
            digester.addCallParam("pfw-mapping/map-class/field", 0, "type");
            // A <sql> nested in a <field> triggers its own addSQLField and addSQLFieldType calls,
            // separate from the field's.
            digester.addCallMethod("pfw-mapping/map-class/field/sql", "addSQLField", 1);
            digester.addCallParam("pfw-mapping/map-class/field/sql", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/field/sql", "addSQLFieldType", 1);
            digester.addCallParam("pfw-mapping/map-class/field/sql", 0, "type");
            digester.addCallMethod("pfw-mapping/map-class/primary-key", "addPK", 1);
            digester.addCallParam("pfw-mapping/map-class/primary-key", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/version", "setVersionField", 1);
            digester.addCallParam("pfw-mapping/map-class/version", 0, "name");
            digester.addCallMethod("pfw-mapping/map-class/cache-group", "setCacheGroup", 1);
            digester.addCallParam("pfw-mapping/map-class/cache-group", 0, "name");
            // The value attribute is passed as a String, as in every call rule here, because no
            // parameter types are given.
            digester.addCallMethod("pfw-mapping/map-class/cache-enabled", "setCacheEnabled", 1);
            digester.addCallParam("pfw-mapping/map-class/cache-enabled", 0, "value");
            digester.addObjectCreate("pfw-mapping/param-map", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWParamMap");
            digester.addSetNext("pfw-mapping/param-map", "addParamMap", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWParamMap");
            digester.addSetProperties("pfw-mapping/param-map", "id", "id");
            // Each <property> under param-map feeds five separate methods, one per attribute.
            digester.addCallMethod("pfw-mapping/param-map/property", "addName", 1);
            digester.addCallParam("pfw-mapping/param-map/property", 0, "name");
            digester.addCallMethod("pfw-mapping/param-map/property", "addSQLType", 1);
            digester.addCallParam("pfw-mapping/param-map/property", 0, "sqlType");
            digester.addCallMethod("pfw-mapping/param-map/property", "addStoredProcType", 1);
            digester.addCallParam("pfw-mapping/param-map/property", 0, "storedProcType");
            digester.addCallMethod("pfw-mapping/param-map/property", "addStoredProcTypeClass", 1);
            digester.addCallParam("pfw-mapping/param-map/property", 0, "storedProcTypeClass");
            digester.addCallMethod("pfw-mapping/param-map/property", "addLDAPType", 1);
            digester.addCallParam("pfw-mapping/param-map/property", 0, "ldapType");
            digester.addObjectCreate("pfw-mapping/result-map", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWResultMap");
            digester.addSetNext("pfw-mapping/result-map", "addResultMap", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWResultMap");
            digester.addSetProperties("pfw-mapping/result-map", "id", "id");
            digester.addSetProperties("pfw-mapping/result-map", "class", "paramClass");
            digester.addCallMethod("pfw-mapping/result-map/property", "addField", 1);
            digester.addCallParam("pfw-mapping/result-map/property", 0, "field");
            digester.addCallMethod("pfw-mapping/result-map/property", "addName", 1);
            digester.addCallParam("pfw-mapping/result-map/property", 0, "name");
            digester.addCallMethod("pfw-mapping/result-map/property", "addType", 1);
            digester.addCallParam("pfw-mapping/result-map/property", 0, "type");
            // The id set here is later the key that selects this statement's SQL text from the
            // digester's map.
            digester.addObjectCreate("pfw-mapping/map-sql", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapSQL");
            digester.addSetNext("pfw-mapping/map-sql", "addMapSQL", "com.galvedor.iframe.base.eis.dao.pfw.DynaPFWMapSQL");
            digester.addSetProperties("pfw-mapping/map-sql", "id", "id");
            digester.addSetProperties("pfw-mapping/map-sql", "type", "type");
            digester.addSetProperties("pfw-mapping/map-sql", "param-map", "paramMap");
            digester.addSetProperties("pfw-mapping/map-sql", "result-map", "resultMap");
            digester.addSetProperties("pfw-mapping/map-sql", "result-class", "resultClass");
            digester.addCallMethod("pfw-mapping/map-sql/cache-group", "addCacheGroupName", 1);
            digester.addCallParam("pfw-mapping/map-sql/cache-group", 0, "name");
            dpfwmapping = (DynaPFWMapping)digester.parse(is);
            ArrayList mapSQLList = dpfwmapping.getMapSQLList();
            Map sqlMap = digester.getSQLStatements();
            // Attaches SQL text to each map-sql by its id; for example, a map-sql with id
            // "findAll" gets sqlMap.get("findAll"), and an id with no entry gets null.
            for(int i = 0; i < mapSQLList.size(); i++)
            {
                DynaPFWMapSQL dpfwmapsql = (DynaPFWMapSQL)mapSQLList.get(i);
                dpfwmapsql.setSQLStatement((String)sqlMap.get(dpfwmapsql.getId()));
                mapSQLList.set(i, dpfwmapsql);
            }

            dpfwmapping.setMapSQLList(mapSQLList);
        }
        catch(Throwable t)
        {
            // Logs with the mapping path and rethrows as UnavailableException; doParsePFWMapping
            // does not catch it, so init stops at the first bad mapping file.
            t.printStackTrace();
            log.error(filename, t);
            throw new UnavailableException(filename);
        }
        finally
        {
            try
            {
                if(is != null)
                    is.close();
                if(digester != null)
                    digester.clear();
                is = null;
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }
        return dpfwmapping;
    }

}

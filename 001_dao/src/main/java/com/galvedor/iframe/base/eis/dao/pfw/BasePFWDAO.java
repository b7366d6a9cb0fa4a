/*
 * Gives DAOs access to configured PFW databases and LDAP directories. It resolves a database or
 * directory definition by id from the configuration held by the DynaPFWFactory singleton, builds
 * or reuses RelationalPFWBroker objects from the mapping of a class or of a named SQL statement,
 * and hands out JDBC connections and directory contexts. Definitions are cached per DAO instance
 * in two maps, while brokers are looked up and registered through RelationalPFWBroker's static
 * methods, keyed by class name or statement id. A typical call path is getDatabase, then getBroker
 * and getConnection, then freeResources once the work is done.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.BaseDAO;
import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.DBConnectionFactory;
import com.galvedor.iframe.commons.finder.ServiceLocatorException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class BasePFWDAO extends BaseDAO {

    /**
     * Cache of PFWDatabase definitions keyed by database id, filled lazily by getDatabase; each
     * DAO instance has its own.
     */
    protected HashMap oMapDatabase;
    /**
     * Cache of PFWLdap definitions keyed by LDAP id, filled lazily by getLdap in the same way.
     */
    protected HashMap oMapLdap;


    public BasePFWDAO() {
        super();

        oMapDatabase = new HashMap();
        oMapLdap = new HashMap();
    }

    /**
     * Returns the cached definition when present; otherwise it asks the factory's current
     * configuration and caches the result, so a later configuration change is not seen for an id
     * already cached. Throws DAOException wrapping a ServiceLocatorException when no configuration
     * was set or the id is unknown; for example, a missing id "main" gives the message No database
     * found. Id=[main].
     */
    protected PFWDatabase getDatabase(String databaseId) throws DAOException {
        PFWDatabase db = (PFWDatabase) oMapDatabase.get(databaseId);
        DynaPFWConfig config = null;

        if(db != null) {
            return db;
        }

        // Retrieve it from factory
        config = DynaPFWFactory.getInstance().getPFWConfig();
        if(config == null) { throw new DAOException(new ServiceLocatorException("No configuration found for PFW framework")); }

        db = config.getDatabase(databaseId);
        if(db == null) { throw new DAOException(new ServiceLocatorException(new StringBuffer().append("No database found. Id=[").append(databaseId).append("]").toString())); }

        oMapDatabase.put(databaseId, db);

        return db;
    }

    /**
     * Brokers are looked up by class name alone, so once one is registered it is returned whatever
     * database is passed. Only on a miss is the class's mapping read from this database and a new
     * broker built and registered.
     */
    protected RelationalPFWBroker getBroker(PFWDatabase database, Class clazz) throws DAOException {
        RelationalPFWBroker broker = RelationalPFWBroker.getBroker(clazz.getName());
        if(broker == null) {
            DynaPFWMapping mapping = database.getPFWMapping(clazz.getName());
            DynaPFWMapClass mapclass = mapping.getMapClassById(clazz.getName());

            broker = createInstance(clazz, mapclass);
        }

        return broker;
    }

    /**
     * Same lookup-then-build pattern for a named SQL statement; the parameter and result maps are
     * optional and are passed on as null when the statement names none.
     */
    protected RelationalPFWBroker getBroker(PFWDatabase database, String mapSqlId) throws DAOException {
        RelationalPFWBroker broker = RelationalPFWBroker.getBrokerForMapSQL(mapSqlId);
        if(broker == null) {
            DynaPFWMapping mapping = database.getPFWMapping(mapSqlId);
            DynaPFWMapSQL mapsql = mapping.getMapSQLById(mapSqlId);
            DynaPFWParamMap parammap = getParamMap(mapping, mapsql);
            DynaPFWResultMap resultmap = getResultMap(mapping, mapsql);

            broker = createInstance(mapSqlId, mapsql, parammap, resultmap);
        }

        return broker;
    }

    /**
     * Copies the table name, fields, SQL fields, keys, version column and cache settings from the
     * mapping into a new broker. It registers the broker under the class name only after every
     * setter has run, so a failure leaves nothing registered; any exception, including one from a
     * null mapclass, is rethrown as DAOException.
     */
    private RelationalPFWBroker createInstance(Class clazz, DynaPFWMapClass mapclass) throws DAOException {

        RelationalPFWBroker broker = null;

        try {
            broker = new RelationalPFWBroker();
            broker.setTOClass(clazz);
            broker.setTableName(mapclass.getTableName());
            broker.setFields(mapclass.getFieldArray());
            broker.setFieldTypes(mapclass.getFieldTypeArray());
            broker.setSQLFields(mapclass.getSQLFieldArray());
            broker.setSQLFieldTypes(mapclass.getSQLFieldTypeArray());
            broker.setKeys(mapclass.getPKArray());
            broker.setVersionColumn(mapclass.getVersionColumn());
            broker.setCacheGroup(mapclass.getCacheGroup());
            broker.setCacheEnabled(mapclass.getCacheEnabled());

            if(log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Broker created for ").append(clazz.getName()).toString());
                log.debug(new StringBuffer().append(" > [Table: "). append(mapclass.getTableName()).append(", Version Column: ").append(mapclass.getVersionColumn()).append("]").toString());
            }

            RelationalPFWBroker.addBroker(clazz.getName(), broker);

        } catch(Exception x) {
            if(log.isErrorEnabled()) {
                log.error("Unable to create broker instance");
            }
            throw new DAOException(x);
        }

        return broker;
    }

    /**
     * Builds a statement broker from the statement and its optional maps and registers it under
     * mapSqlId only after all setters succeed; any exception is wrapped in DAOException.
     */
    private RelationalPFWBroker createInstance(String mapSqlId, DynaPFWMapSQL mapsql, DynaPFWParamMap parammap, DynaPFWResultMap resultmap) throws DAOException {

        RelationalPFWBroker broker = null;

        try {
            broker = new RelationalPFWBroker();
            broker.setMapSQLId(mapSqlId);
            broker.setMapSQL(mapsql);
            broker.setParamMap(parammap);
            broker.setResultMap(resultmap);

            if(log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Broker (MapSQL) created for ").append(mapsql.getId()).toString());
            }

            RelationalPFWBroker.addBrokerForMapSQL(mapSqlId, broker);

        } catch(Exception x) {
            if(log.isErrorEnabled()) {
                log.error("Unable to create broker instance");
            }
            throw new DAOException(x);
        }

        return broker;
    }

    /**
     * Chooses the connection source from the global.command.transaction property. With
     * LocalRequired (compared case-insensitively) the connection comes from Spring's
     * DataSourceUtils, using the data source found under jndiName; otherwise it comes from
     * DBConnectionFactory.
     */
    protected Connection getConnection(String jndiName) throws DAOException {
        Connection conn = null;

        try {
            String transaction = DefaultIFrameProperties.getPropertyAsString("global.command.transaction", null);
            if (transaction.equalsIgnoreCase("LocalRequired")) {
                int counter = 0;
                // Retry budget: with the defaults of 10 attempts and 1000 ms, a source that never
                // yields an open connection is tried 10 times with 9 pauses, about 9 seconds of
                // waiting.
                int maxReconnectCount = DefaultIFrameProperties.getPropertyAsInt("max.retries", 10);
                long interval = DefaultIFrameProperties.getPropertyAsInt("retry.interval.in.ms", 1000);
                // Loops while no open connection is held, so a connection that comes back closed
                // counts as a failed attempt.
                while ((counter < maxReconnectCount) && (conn == null || conn.isClosed())) {
                    if (counter > 0) {  // retry must have interval between.
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            // An interrupted pause is printed and the loop goes on to the next
                            // attempt.
                            e.printStackTrace();
                        }
                    }
                    conn = DataSourceUtils.getConnection(DataSourceUtils.getDataSourceFromJndi(jndiName), true);
                    counter++;
                }
                // When every attempt fails, the failure is only logged and conn is returned as it
                // is, null or closed, so callers get no exception on this path.
                if (conn == null || conn.isClosed()) {
                    if (log.isErrorEnabled()) {
                        if (conn == null) {
                            log.error("DataSourceUtils.getConnection, unable to get a connection from datasource, conn is null");
                        } else {
                            log.error("DataSourceUtils.getConnection, unable to get a connection from datasource, conn is closed");
                        }
                    }
                }
            } else {
                conn = DBConnectionFactory.getInstance().getConnection(jndiName);
            }
        } catch (SQLException e) {
            // SQL and lookup failures from either branch reach the caller as DAOException.
            throw new DAOException(e);
        } catch (ServiceLocatorException x) {
            throw new DAOException(x);
        }

        return conn;
    }

    /**
     * Convenience overload that uses the data source JNDI name configured for the database.
     */
    protected Connection getConnection(PFWDatabase database) throws DAOException {
        return getConnection(database.getDataSourceJNDI());
    }
    
    /**
     * Releases only the connection by passing a null statement and a null result set.
     */
    protected void freeResources(Connection conn) {
    	freeResources(conn ,null ,null);
    }

    /**
     * The JNDI name handed to the broker's cleanup comes from the database named by the
     * global.pfwId property, resolved through getDatabase and its cache. A lookup failure is
     * printed and swallowed, so this method never throws DAOException.
     */
    protected void freeResources(Connection conn, Statement stmt, ResultSet rs) {
    	String pfwId = DefaultIFrameProperties.getPropertyAsString("global.pfwId", null);
    	try {
    		RelationalPFWBroker.freeResources(conn, stmt, rs, getDatabase(pfwId).getDataSourceJNDI());
    	} catch (DAOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Closing of a directory context is delegated to RelationalPFWBroker.
     */
    protected void freeResources(DirContext dc) {
        RelationalPFWBroker.freeResources(dc);
    }

    /**
     * Returns null when the statement names no parameter map; otherwise it returns the map with
     * that id from the same mapping.
     */
    protected DynaPFWParamMap getParamMap(DynaPFWMapping mapping, DynaPFWMapSQL mapsql) {
        String id = mapsql.getParamMap();
        if(id == null) { return null; }
        return mapping.getParamMapById(id);
    }

    /**
     * Returns null when the statement names no result map; otherwise it returns the map with that
     * id from the same mapping.
     */
    protected DynaPFWResultMap getResultMap(DynaPFWMapping mapping, DynaPFWMapSQL mapsql) {
        String id = mapsql.getResultMap();
        if(id == null) { return null; }
        return mapping.getResultMapById(id);
    }

    /**
     * Works like getDatabase for directory definitions, with its own cache and error messages.
     */
    protected PFWLdap getLdap(String ldapId) throws DAOException {
        PFWLdap ldap = (PFWLdap) oMapLdap.get(ldapId);
        DynaPFWConfig config = null;

        if(ldap != null) {
            return ldap;
        }

        // Retrieve it from factory
        config = DynaPFWFactory.getInstance().getPFWConfig();
        if(config == null) { throw new DAOException(new ServiceLocatorException("No configuration found for PFW framework for Ldap")); }

        ldap = config.getLdap(ldapId);
        if(ldap == null) { throw new DAOException(new ServiceLocatorException(new StringBuffer().append("No ldap found. Id=[").append(ldapId).append("]").toString())); }

        oMapLdap.put(ldapId, ldap);

        return ldap;
    }

    /**
     * Same class-name broker lookup as the database variant, reading the mapping from the LDAP
     * definition on a miss; both variants look up and register under the same class-name key.
     */
    protected RelationalPFWBroker getBroker(PFWLdap ldap, Class clazz) throws DAOException {
        RelationalPFWBroker broker = RelationalPFWBroker.getBroker(clazz.getName());
        if(broker == null) {
            DynaPFWMapping mapping = ldap.getPFWMapping(clazz.getName());
            DynaPFWMapClass mapclass = mapping.getMapClassById(clazz.getName());

            broker = createInstance(clazz, mapclass);
        }

        return broker;
    }

    /**
     * Statement variant for LDAP mappings, built the same way as the database statement variant.
     */
    protected RelationalPFWBroker getBroker(PFWLdap ldap, String mapSqlId) throws DAOException {
        RelationalPFWBroker broker = RelationalPFWBroker.getBrokerForMapSQL(mapSqlId);
        if(broker == null) {
            DynaPFWMapping mapping = ldap.getPFWMapping(mapSqlId);
            DynaPFWMapSQL mapsql = mapping.getMapSQLById(mapSqlId);
            DynaPFWParamMap parammap = getParamMap(mapping, mapsql);
            DynaPFWResultMap resultmap = getResultMap(mapping, mapsql);

            broker = createInstance(mapSqlId, mapsql, parammap, resultmap);
        }

        return broker;
    }

    /**
     * Opens a new directory context from the definition's factory class, provider host,
     * authentication type and login. Every call opens a fresh context, so callers release it with
     * freeResources(DirContext). Any failure, such as rejected credentials or an unreachable host,
     * is wrapped in DAOException.
     */
    protected DirContext getDirContext(PFWLdap ldap) throws DAOException {
        DirContext dc = null;
        try {
            // Properties required to access a directory service
            Hashtable env = new Hashtable();
            // Specify the service provider to use
            env.put(Context.INITIAL_CONTEXT_FACTORY, ldap.getInitCtx());
            // Specify host and port to use for directory service
            env.put(Context.PROVIDER_URL, ldap.getLdapHost());
            // Specify mechanism for authentication
            env.put(Context.SECURITY_AUTHENTICATION, ldap.getLdapAuthType());
            env.put(Context.SECURITY_PRINCIPAL, ldap.getLdapLoginPrincipal());
            env.put(Context.SECURITY_CREDENTIALS, ldap.getLdapLoginPassword());

            // Create the initial directory context
            dc = new InitialDirContext(env);
    
        } catch (Exception e) {
            throw new DAOException(e);        
        }
        
        return dc; 
    }

}

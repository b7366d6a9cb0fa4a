/*
 * Holds the PFW database and LDAP definitions, each keyed by its own id. BasePFWDAO reads them by
 * id through DynaPFWFactory, and toString summarises them for logging.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DynaPFWConfig {

    HashMap oMapDatabase = null;
    HashMap oMapLdap = null;

    public DynaPFWConfig() {
        oMapDatabase = new HashMap();
        oMapLdap = new HashMap();
    }

    /**
     * A definition that is null or has no id is dropped silently; a second definition with an id
     * already present replaces the first.
     */
    public void addDatabase(PFWDatabase database) {
        if(database == null) { return; }

        String id = database.getId();
        if(id == null) { return; }

        oMapDatabase.put(id, database);
    }

    public PFWDatabase getDatabase(String databaseId) {
        return (PFWDatabase) oMapDatabase.get(databaseId);
    }

    /**
     * Returns the live map, so changes made through it are seen by getDatabase.
     */
    public HashMap getDatabaseMap() {
        return oMapDatabase;
    }

    /**
     * Follows the same rules as addDatabase: null definitions and null ids are ignored, and a
     * repeated id replaces the earlier entry.
     */
    public void addLdap(PFWLdap ldap) {
        if(ldap == null) { return; }

        String id = ldap.getId();
        if(id == null) { return; }

        oMapLdap.put(id, ldap);
    }

    public PFWLdap getLdap(String ldapId) {
        return (PFWLdap) oMapLdap.get(ldapId);
    }

    public HashMap getLdapMap() {
        return oMapLdap;
    }

    /**
     * When either map is empty, only the notices are returned and no definitions are listed; for
     * example, two databases and no LDAP entries give just the LDAP notice. When both maps are
     * filled, each entry is listed in the maps' iteration order.
     */
    public String toString() {
        String notice = "";

        if(oMapDatabase == null || oMapDatabase.size() == 0) {
            notice = new StringBuffer().append(notice).append(" Config does not contain any database definition").toString();
        }
        
        if(oMapLdap == null || oMapLdap.size() == 0) {
            notice = new StringBuffer().append(notice).append(" Config does not contain any ldap definition").toString();
        }

        if(notice.length() <= 0) {
            StringBuffer sb = new StringBuffer();
            Set oKeys = oMapDatabase.keySet();
            for(Iterator iter = oKeys.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                PFWDatabase db = (PFWDatabase) oMapDatabase.get(key);

                sb.append(new StringBuffer().append(" [Database:Id=").append(db.getId()).append(",JNDI=").append(db.getDataSourceJNDI()).append(",Mapping=").append(db.getMappingList()).append("]").toString());
            }
            oKeys = oMapLdap.keySet();
            for(Iterator iter = oKeys.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                PFWLdap ldap = (PFWLdap) oMapLdap.get(key);

                // The login password is masked so it never shows up in logs
                sb.append(new StringBuffer().append(" [Ldap:Id=").append(ldap.getId()).append(",JNDI=").append(ldap.getDataSourceJNDI()).append(", ").append(ldap.getInitCtx()).append(", ").append(ldap.getLdapHost()).append(", ").append(ldap.getLdapAuthType()).append(", ").append(ldap.getLdapLoginPrincipal()).append(", ").append("****").append(",Mapping=").append(ldap.getMappingList()).append("]").toString());
            }

            notice = sb.toString();
        }

        return notice;
    }
}

/*
 * Looks up profile rows for users and groups, a system profile key, and a profile's repository
 * ids, all from the database named by the global.pfwId property. Each query method follows the
 * same sequence: resolve the database, open a connection, fetch a named broker statement, fill a
 * parameter map, run it, reshape the rows, and release the connection in finally. The queries that
 * take many ids pass their collection through getIdsAsQueryString, which renders it as one quoted,
 * parenthesized list. SQL failures are wrapped in DAOException, and DAOExceptions thrown by the
 * base class pass through unchanged.
 */
package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO;
import com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase;
import com.galvedor.iframe.base.eis.dao.pfw.RelationalPFWBroker;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ProfileDAO extends BasePFWDAO {

    /**
     * Placed only between repository ids in getProfileRepository's result, never after the last
     * one.
     */
    private static final String RESOURCE_DELIM = ",";
    /**
     * Read once when each instance is created, not on every call; if the property is absent, every
     * query resolves the database id "unknown".
     */
    private String PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", "unknown");

    /**
     * Returns the rows of /profile/getUserProfile for one subject as a Vector in broker order; no
     * rows gives an empty Vector, not null.
     */
    public Vector getUserProfile(String sSubjectId) throws DAOException {

        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            // Assigned inside try so that finally always hands it to freeResources; if getDatabase
            // or getConnection throws, null is what gets passed.
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/profile/getUserProfile");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            oMap.put("subjectId", sSubjectId);

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            // The cast above requires the broker to return an ArrayList, otherwise a
            // ClassCastException escapes unwrapped; rows are then copied into the Vector in the
            // same order.
            Vector vResult = new Vector();

            for (int i = 0; i < oList.size(); i++) {
                vResult.addElement(oList.get(i));
            }

            return vResult;
        } catch (SQLException e) {
            // Only SQLException is wrapped; the DAOException catch below rethrows as is, so
            // callers see one checked exception type without double wrapping.
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Works like getUserProfile but for many subjects: the collection becomes a single string
     * parameter, so a null or empty collection still runs the statement, with ('').
     */
    public Vector getUsersProfile(Collection subjectsId) throws DAOException {
        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/profile/getUsersProfile");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            // For example, ["u1","u2"] is passed as ('u1','u2').
            oMap.put("subjectsId", getIdsAsQueryString(subjectsId));

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            Vector vResult = new Vector();

            for (int i = 0; i < oList.size(); i++) {
                vResult.addElement(oList.get(i));
            }

            return vResult;
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Group counterpart of getUserProfile, keyed by groupId and using /profile/getGroupProfile.
     */
    public Vector getGroupProfile(String sGroupId) throws DAOException {

        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/profile/getGroupProfile");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            oMap.put("groupId", sGroupId);

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            Vector vResult = new Vector();

            for (int i = 0; i < oList.size(); i++) {
                vResult.addElement(oList.get(i));
            }

            return vResult;
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Group counterpart of getUsersProfile; the ids are rendered by getIdsAsQueryString exactly as
     * for subjects.
     */
    public Vector getGroupsProfile(Collection groupsId) throws DAOException {
        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/profile/getGroupsProfile");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            oMap.put("groupsId", getIdsAsQueryString(groupsId));

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            Vector vResult = new Vector();

            for (int i = 0; i < oList.size(); i++) {
                vResult.addElement(oList.get(i));
            }

            return vResult;
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Returns the first row cast to SysProfileKeyTO, or null when the statement yields nothing;
     * any further rows are ignored.
     */
    public SysProfileKeyTO getSysProfileId(String sSysProfileKey) throws DAOException {
        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/profile/getSysProfileId");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            oMap.put("sysProfileKey", sSysProfileKey);

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            SysProfileKeyTO oTO = null;

            if (oList.size() != 0)
                oTO = (SysProfileKeyTO) oList.get(0);

            return oTO;
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Joins the repository ids of one profile; rows R1, R2, R3 give "R1,R2,R3", one row gives just
     * "R1", and no rows give "". Every row must be a RepositoryTO or the cast throws.
     */
    public String getProfileRepository(String sProfileId) throws DAOException {
        Connection oConnection = null;
        PFWDatabase oPFWDatabase = null;

        try {
            // 1. Get the connection
            oPFWDatabase = getDatabase(PFW_ID);
            oConnection = getConnection(oPFWDatabase);

            // 2. Get the Broker Object
            RelationalPFWBroker oBroker =
                    getBroker(oPFWDatabase, "/menu/getProfileRepository");

            // 3 Set the parameters
            HashMap oMap = new HashMap();
            oMap.put("profileId", sProfileId);

            // 4. Execute the statement
            ArrayList oList = (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < oList.size(); i++) {
                sb.append(((RepositoryTO) oList.get(i)).getRepositoryId());

                // False only for the last element, which keeps a delimiter from trailing the
                // string.
                if (i < oList.size() - 1)
                    sb.append(RESOURCE_DELIM);
            }

            return sb.toString();
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException ex) {
            throw ex;

        } finally {
            freeResources(oConnection);
        }
    }

    /**
     * Renders ids as a parenthesized list of single-quoted literals for use as one query
     * parameter. Each element must be a String or the cast throws ClassCastException. A null or
     * empty collection returns ('') instead of null.
     */
    public String getIdsAsQueryString(Collection c) {
        if (c == null || c.isEmpty())
            return "('')";

        String result = null;

        for (Iterator iterator = c.iterator(); iterator.hasNext(); ) {
            String sId = (String) iterator.next();

            // escape quotes so an id cannot break out of its SQL literal
            if (sId != null) {
                // Doubling the quote keeps it inside the literal, so o'k becomes 'o''k'.
                sId = sId.replace("'", "''");
            }

            // The first id has no leading comma; each later one is appended after ",", giving
            // 'a','b','c'.
            if (result == null) {
                result = new StringBuffer("'").append(sId).append("'").toString();
            } else {
                result = new StringBuffer(String.valueOf(result)).append(",'").append(sId).append("'").toString();
            }
        }

        // Non-null for any non-empty collection, since the loop ran at least once; the parentheses
        // turn 'a','b' into ('a','b').
        if (result != null) {
            result = new StringBuffer("(").append(result).append(")").toString();
        }

        return result;
    }
}

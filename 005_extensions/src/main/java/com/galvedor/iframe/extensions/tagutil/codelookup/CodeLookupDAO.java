/*
 * Reads code/description pairs from the configuration database chosen by PFW_ID, building SQL from
 * the table and column names held in a CodeTypeTO. Callers usually get a CodeTypeTO from
 * getCodeTypeById first, then pass it to getCodes for a sorted list, or to getCode or
 * getCodeLookupById for a single entry. getCodesFromSQLMapping instead reads a mapping path from
 * TBL_CODETYPE_SQL and runs it through a broker. getCodes and getCode check CacheList before
 * querying and store what they read. Every database access gets its own connection, released in a
 * finally block, and SQLException is rethrown wrapped in DAOException.
 */
package com.galvedor.iframe.extensions.tagutil.codelookup;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO;
import com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase;
import com.galvedor.iframe.base.eis.dao.pfw.RelationalPFWBroker;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CacheList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
	This is the service class used to access the database to get codes for Code Lookup functionality.	
*/
public class CodeLookupDAO extends BasePFWDAO {
    /**
     * Holds the resolved database id, not a property key; it starts as the value of the
     * global.pfwId property, or "unknown" when that property is absent, and every query method
     * reads it.
     */
    private String PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", "unknown");

    /**
        Constructor 
    */
    public CodeLookupDAO() {
    }

    /**
        Constructor
        @param  PFW_ID: Valid string value to specify configuration DB id to be used
    */
    public CodeLookupDAO(String sPFW_ID) {
        // The argument is a property key, and the id kept is that property's value, or "unknown"
        // if the key has none.
        PFW_ID = DefaultIFrameProperties.getPropertyAsString(sPFW_ID, "unknown");
    }
    
    /**
	    @param PFW_ID: String value to specify configuration DB id to be used.
	*/
    public void setPFW_ID(String sPFW_ID)
    {
    	// As in the constructor, the argument is resolved as a property key, so getPFW_ID returns
    	// the looked-up value and not the string passed here.
    	PFW_ID = DefaultIFrameProperties.getPropertyAsString(sPFW_ID, "unknown");
    }
    
    /**
	    @return String: configuration DB id
	*/
    public String getPFW_ID()
    {
    	// Returns the resolved id used by getDatabase in each query method.
    	return PFW_ID;
    }
    
    /**
	    @param String: code type
	    @return CodeTypeTO: code type relational TO
	*/    
    public CodeTypeTO getCodeTypeById(String sCodeTypeId, boolean getDataFromCache) throws DAOException
    {
    	Connection oConnection = null;
    	
    	try
    	{   
    		if (log.isDebugEnabled())
            {
    			log.debug("In getCodeTypeById(). Code Type: " + sCodeTypeId);
            }
    		
            PFWDatabase db = getDatabase(PFW_ID);
            oConnection = getConnection(db);
            RelationalPFWBroker oBrokerCodeType = getBroker(db, CodeTypeTO.class);

            if (log.isDebugEnabled())
            {
                log.debug("oBroker: " + (oBrokerCodeType == null ? "NULL" : "NOT NULL"));
            }

            // A TO carrying only the code type id serves as the lookup key for the broker; the
            // table and column names in the returned TO then drive the SQL built by getCodes and
            // getCode.
            CodeTypeTO oTO = new CodeTypeTO();
            oTO.setCodeTypeId(sCodeTypeId);
            // The cache flag is passed straight to the broker, so this method does no CacheList
            // lookup itself.
            return (CodeTypeTO) oBrokerCodeType.materializeWith(oTO, oConnection, getDataFromCache);
        } catch (SQLException e) {
            throw new DAOException(e);
        } catch (DAOException e) {
            throw e;
        } finally {
            // Runs on both return and exception, so the connection is handed back whether or not
            // materialization succeeds.
            freeResources(oConnection);
        }
    	
    }
    
    /**
	    @param String: code type
	    @return CodeTypeTO: code type relational TO
	*/
    public CodeTypeTO getCodeTypeById(String sCodeTypeId) throws DAOException
    {
    	// Defaults to reading through the cache.
    	return getCodeTypeById(sCodeTypeId, true);
    }
    
    /**
	    @param CodeTypeTO: code type relational TO
	    @param String: a valid string code type value to retrieve code description
	    @param boolean: get active codes only
	    @return Vector: code lookup collection
	*/    
    public Vector getCodes(CodeTypeTO oCodeTypeTO, String sCodeTypeId, boolean bActiveOnly, boolean getDataFromCache) throws DAOException
    {
        Vector vResult = null; 
        // a lookup by table name has no code type, so its table keys the cache
        String sCacheKey = new StringBuffer(String.valueOf(sCodeTypeId != null ? sCodeTypeId : oCodeTypeTO.getCodeTypeTable())).append(bActiveOnly).toString();
        // The key is the code type, or else the table name, followed by the active flag. For
        // example, "GENDER" with bActiveOnly true gives "GENDERtrue", so active-only and full
        // lists are cached under separate keys. With getDataFromCache false, the cache is skipped
        // and the query always runs.
        if(getDataFromCache){
        	vResult = (Vector)CacheList.getInstance().getObject(sCacheKey, CacheList.invalidateAfter);
        }        
        if (vResult == null) {
        	// Reached on a cache miss or when the cache is bypassed; an empty result set leaves
        	// this Vector empty, and it is still returned and cached.
        	vResult = new Vector();
            Connection oConnection = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            
            try{
            	PFWDatabase db = getDatabase(PFW_ID);
                oConnection = getConnection(db);                
                StringBuffer sbSQL = new StringBuffer();
                // Column and table names come from the CodeTypeTO and are written into the SQL
                // text; only values are bound through placeholders.
                sbSQL.append(new StringBuffer("select ").append(oCodeTypeTO.getColCodeId()).append(", ").toString());
                sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getColCodeDesc())).append(" from ").toString());
                // The trailing space separates the table name from whatever filter or order clause
                // follows.
                sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getCodeTypeTable())).append(" ").toString());
                
                StringBuffer sbFilter = new StringBuffer();
                
                String sColCodeTypeId = oCodeTypeTO.getColCodeTypeId();
                // The type filter is added only when the TO names a non-empty type column, so a
                // table holding one code type is read without it.
                if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
                	sbFilter.append(new StringBuffer("where ").append(sColCodeTypeId).append("=?").toString());
                }
                
                String sColStatus = oCodeTypeTO.getColStatus();
                // The status test is applied only for active-only requests, keeping rows whose
                // status column equals 'A'.
                if(sColStatus != null  && bActiveOnly){
                	if (sbFilter.length() > 0){
                		sbFilter.append(" and ");
                	} else {
                		sbFilter.append(" where ");
                	}
                	sbFilter.append(new StringBuffer(String.valueOf(sColStatus)).append("='A'").toString());            	
                }
                String sColEffectiveDate = oCodeTypeTO.getColEffectiveDate();
                String sColExpiryDate = oCodeTypeTO.getColExpiryDate();
                
                // Both date bounds apply only for active-only requests. With type column CT,
                // status ST and effective column EF, the filter reads "where CT=? and ST='A' and (
                // EF is null OR EF < ? )", so a missing date counts as open-ended.
                if (bActiveOnly){
                	if(sColEffectiveDate != null && !sColEffectiveDate.equals("")){
                		sbFilter.append(new StringBuffer(sbFilter.length() > 0 ? " and ( " : " where ( ").append(sColEffectiveDate).append(" is null OR ").append(sColEffectiveDate).append(" < ? )").toString());
                	}
                	if(sColExpiryDate != null && !sColExpiryDate.equals("")){
                		sbFilter.append(new StringBuffer(sbFilter.length() > 0 ? " and ( " : " where ( ").append(sColExpiryDate).append(" is null OR ").append(sColExpiryDate).append(" > ? )").toString());
                	}                	
                }
                
                if (sbFilter.length() > 0){
                	sbSQL.append(sbFilter.toString());
                }
                
                String sColCodeSeq = oCodeTypeTO.getColCodeSeq();
                // Sorts by the sequence column when one is configured, otherwise by description,
                // in ascending order in both cases.
                if (sColCodeSeq != null && !sColCodeSeq.equals("")){
                	sbSQL.append(new StringBuffer("order by ").append(oCodeTypeTO.getColCodeSeq()).append(" ASC").toString());
                } else {
                	sbSQL.append(new StringBuffer("order by ").append(oCodeTypeTO.getColCodeDesc()).append(" ASC").toString());
                }
                
                if (log.isDebugEnabled()){
                	log.debug(new StringBuffer("In CodeLookupDAO.getCodes(). SQL: ").append(sbSQL.toString()).toString());
                }
                ps = oConnection.prepareStatement(sbSQL.toString());
                
                // bind parameters in the order their placeholders appear
                int iCount = 1;
                // Binding follows placeholder order: first the type id, then the effective date,
                // then the expiry date, each added only when its clause was added above.
                if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
                	ps.setString(iCount, String.valueOf(sCodeTypeId));
                	iCount++;
                }
                if (bActiveOnly){
                	// A single timestamp is taken so that both date bounds compare against the
                	// same instant; iCount is not advanced after the expiry bind because it is
                	// always the last placeholder.
                	Timestamp oTimestamp = new Timestamp(System.currentTimeMillis());
                	if(sColEffectiveDate != null && !sColEffectiveDate.equals("")){
                		ps.setTimestamp(iCount, oTimestamp);
                		iCount++;
                	}
                	if(sColExpiryDate != null && !sColExpiryDate.equals("")){
                		ps.setTimestamp(iCount, oTimestamp);
                	}
                }
                
                rs = ps.executeQuery();
                
                while (rs.next()){
                	CodeLookupTO oTO = new CodeLookupTO();
                	// Column 1 is the code id and column 2 the description, matching the order of
                	// the select list.
                	oTO.setCodeId(rs.getString(1));
                	oTO.setCodeDesc(rs.getString(2));
                	vResult.addElement(oTO);
                }
                // Stores the list under sCacheKey, with the table name also passed, only after a
                // fresh query, so a cache hit does not store it again.
                CacheList.getInstance().putObject(oCodeTypeTO.getCodeTypeTable(), sCacheKey, vResult, true);
                
           } catch (SQLException e) {
               throw new DAOException(e);
           } catch (DAOException e) {
               throw e;
           } finally {
               // Receives the connection, statement and result set on every exit path, including
               // when prepareStatement or executeQuery throws.
               freeResources(oConnection, ps, rs);
           }
        }
        return vResult;        
    } 
    
    /**
	    @param CodeTypeTO: code type relational TO
	    @param String: a valid string code type value to retrieve code description
	    @param boolean: get active codes only
	    @return Vector: code lookup collection
	*/
    public Vector getCodes(CodeTypeTO oCodeTypeTO, String sCodeTypeId, boolean bActiveOnly) throws DAOException
    {
    	// Defaults to reading through the cache.
    	return getCodes(oCodeTypeTO, sCodeTypeId, bActiveOnly, true);    	
    }
    
    /**
	    @param CodeTypeTO: code type relational TO
	    @param String: Valid string codetype value to retrieve code
	    @param String: Valid string codeid to retrieve code description
	    @return CodeLookupTO: CodeLookupTO for code
	*/
    public CodeLookupTO getCodeLookupById(CodeTypeTO oCodeTypeTO, String sCodeTypeId, String sCodeId) throws DAOException
    {
        // Reads one code with no cache lookup, unlike getCode.
        Connection oConnection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            PFWDatabase db = getDatabase(PFW_ID);
            oConnection = getConnection(db);
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append(new StringBuffer("select ").append(oCodeTypeTO.getColCodeId()).append(", ").toString());
            sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getColCodeDesc())).append(" from ").toString());
            sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getCodeTypeTable())).append(" ").toString());

            StringBuffer sbFilter = new StringBuffer();

            String sColCodeTypeId = oCodeTypeTO.getColCodeTypeId();
            if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
            	sbFilter.append(new StringBuffer("where ").append(sColCodeTypeId).append("=?").toString());
            }

            // The code-id condition is always added. If a type column exists the SQL is, for
            // example, "select ID, DESC from T where CT=? and ID=?"; otherwise it is "... from T
            // where ID=?". The bare "where" relies on the space left after the table name.
            if (sbFilter.length() > 0) {
            	sbFilter.append(" and");
            } else {
            	sbFilter.append("where");
            }
            sbFilter.append(new StringBuffer(" ").append(oCodeTypeTO.getColCodeId()).append("=?").toString());

            sbSQL.append(sbFilter.toString());

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer("In CodeLookupDAO.getCodeLookupById(). SQL: ").append(sbSQL.toString()).toString());
            }
            ps = oConnection.prepareStatement(sbSQL.toString());

            int iCount = 1;
            if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
            	ps.setString(iCount, String.valueOf(sCodeTypeId));
            	iCount++;
            }
            // The code id is always the last placeholder, at index 2 when a type column exists and
            // at index 1 otherwise.
            ps.setString(iCount, String.valueOf(sCodeId));

            rs = ps.executeQuery();
            CodeLookupTO oTO = null;
            // The loop stops after the first row, so duplicate matches are ignored; when no row
            // matches, null is returned.
            while (rs.next())
            {
                oTO = new CodeLookupTO();
                oTO.setCodeId(rs.getString(1));
                oTO.setCodeDesc(rs.getString(2));
                break;
            }
            return oTO;
       } catch (SQLException e) {
           throw new DAOException(e);
       } catch (DAOException e) {
           throw e;
       } finally {
           freeResources(oConnection, ps, rs);
       }
    } 
    
    /**
	    @param CodeTypeTO: code type relational TO
	    @param String: Valid string codeid to retrieve code description
	    @return CodeLookupTO: CodeLookupTO for code
	*/
    public CodeLookupTO getCode(CodeTypeTO oCodeTypeTO, String sCodeId, boolean getDataFromCache) throws DAOException
    {
    	CodeLookupTO oTO = null;
        // The cache key is the TO's code type id followed by the code id, for example "GENDER"
        // plus "M" gives "GENDERM". This is the same key used when storing below.
        if(getDataFromCache){
        	oTO = (CodeLookupTO)CacheList.getInstance().getObject(new StringBuffer(String.valueOf(oCodeTypeTO.getCodeTypeId())).append(sCodeId).toString(), CacheList.invalidateAfter);
        }    	
    	if(oTO == null){
	    	Connection oConnection = null;
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        
	        try
	        {
	            PFWDatabase db = getDatabase(PFW_ID);
	            oConnection = getConnection(db);
	            StringBuffer sbSQL = new StringBuffer();
	            sbSQL.append(new StringBuffer("select ").append(oCodeTypeTO.getColCodeId()).append(", ").toString());
	            sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getColCodeDesc())).append(" from ").toString());
	            sbSQL.append(new StringBuffer(String.valueOf(oCodeTypeTO.getCodeTypeTable())).append(" ").toString());
	            
	            StringBuffer sbFilter = new StringBuffer();
	            
	            String sColCodeTypeId = oCodeTypeTO.getColCodeTypeId();
	            String sColCodeId = oCodeTypeTO.getColCodeId();
	            // Here the code-id condition comes first and the type condition second, and the
	            // bindings below follow the same order.
	            if(sColCodeId != null && !sColCodeId.equals("")){
	            	sbFilter.append(new StringBuffer("where ").append(sColCodeId).append("=?").toString());
	            }
	            if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
	            	sbFilter.append(new StringBuffer(" and ").append(sColCodeTypeId).append("=?").toString());
	            }
	            
	            if (sbFilter.length() > 0){
	            	sbSQL.append(sbFilter.toString());
	            }
	            
	            if (log.isDebugEnabled()){
	            	log.debug(new StringBuffer("In CodeLookupDAO.getCode(). SQL: ").append(sbSQL.toString()).toString());
	            }
	            ps = oConnection.prepareStatement(sbSQL.toString());
	            
	            int iCount = 1;
	            if(sColCodeId != null && !sColCodeId.equals("")){
	            	ps.setString(iCount, String.valueOf(sCodeId));
	            	iCount++;
	            }
	            if(sColCodeTypeId != null && !sColCodeTypeId.equals("")){
	            	// The type value is taken from the TO's own code type id, not from a separate
	            	// argument as in getCodeLookupById.
	            	ps.setString(iCount, String.valueOf(oCodeTypeTO.getCodeTypeId()));
	            }
	            
	            rs = ps.executeQuery();
	            
	            // Only the first row is read; when nothing matches, oTO stays null.
	            if (rs.next()){
	            	oTO = new CodeLookupTO();
	            	oTO.setCodeId(rs.getString(1));
	            	oTO.setCodeDesc(rs.getString(2));
	            }
	           
	            // Caches the result under the same key built for the lookup above, whether or not
	            // a row was found.
	            CacheList.getInstance().putObject(oCodeTypeTO.getCodeTypeTable(), new StringBuffer(String.valueOf(oCodeTypeTO.getCodeTypeId())).append(sCodeId).toString(), oTO, true);
	       } catch (SQLException e) {
	           throw new DAOException(e);
	       } catch (DAOException e) {
	           throw e;
	       } finally {
	           freeResources(oConnection, ps, rs);
	       }
    	}
       return oTO;       
    }    
    
    /**
	    @param CodeTypeTO: code type relational TO
	    @param String: Valid string codeid to retrieve code description
	    @return CodeLookupTO: CodeLookupTO for code
	*/
    public CodeLookupTO getCode(CodeTypeTO oCodeTypeTO, String sCodeId) throws DAOException
    {
    	// Defaults to reading through the cache.
    	return getCode(oCodeTypeTO, sCodeId, true);
    }    
    
    /**
	    @param String: input id the codes depend on
	    @param String: input value the codes depend on, "DEFAULT" if null
	    @param boolean: get data from cache
	    @return Vector: codes returned by the mapped SQL
	*/
    public Vector getCodesFromSQLMapping(String sDependsOn, String sDependsOnValue, boolean getDataFromCache) throws DAOException {
        Connection oConnection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql_path = "";
        StringBuffer sbSQL = new StringBuffer();
        Vector vResult = new Vector();
        
        // A null value is replaced before it is used both as the bound INPUT_VALUE and as refValue
        // for the mapped SQL, so both lookups see "DEFAULT".
        if (sDependsOnValue == null) {
        	sDependsOnValue = "DEFAULT";
        }
        
        try
        {   
            PFWDatabase db = getDatabase(PFW_ID);
            oConnection = getConnection(db);	            
            
            sbSQL.append(new StringBuffer("select PFW_MAPPING_SQL FROM TBL_CODETYPE_SQL").
            		append(" WHERE INPUT_ID = ?").
            		append(" AND INPUT_VALUE = ?").toString());
            		
            ps = oConnection.prepareStatement(sbSQL.toString());
            ps.setString(1, String.valueOf(sDependsOn));
            ps.setString(2, sDependsOnValue);
            
            rs = ps.executeQuery();
            
            // If several rows match, the last one read sets the path. With no match, sql_path
            // keeps its initial non-null value, so the broker branch below still runs.
            while (rs.next()){
            	sql_path = rs.getString(1);
            }
            
            // The result set is closed before the mapped SQL runs on the same connection; it is
            // still passed to freeResources in the finally block.
            rs.close();
            
            if (sql_path != null) {
            	RelationalPFWBroker oBroker = getBroker(db, sql_path);
            	HashMap oMap = new HashMap();
            	// The mapped SQL receives the depends-on value under the key "refValue"; no other
            	// parameters are supplied.
            	oMap.put("refValue", sDependsOnValue);
            	
            	// The broker's result is cast to ArrayList and copied into a Vector, so callers
            	// get the same collection type that getCodes returns.
            	ArrayList oList = (ArrayList)oBroker.executeMapSQL(oConnection, oMap, getDataFromCache);
            	
            	for (int i=0; i < oList.size(); i++) {
            		vResult.addElement(oList.get(i));
            	}
            }
            
       } catch (SQLException e) {
           throw new DAOException(e);
       } catch (DAOException e) {
           throw e;
       } finally {
           freeResources(oConnection, ps, rs);
       }	        
       return vResult;	        
        
    }
    
    public Vector getCodesFromSQLMapping(String sDependsOn, String sDependsOnValue) throws DAOException {
    	// Defaults to reading through the cache.
    	return getCodesFromSQLMapping(sDependsOn, sDependsOnValue, true);
	    
    }
}

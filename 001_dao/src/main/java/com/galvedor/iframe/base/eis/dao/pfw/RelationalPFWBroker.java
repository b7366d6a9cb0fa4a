package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.BaseTO;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CacheList;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 *
 * This class acts as a broker between the Persistence Framework Objects (BaseTO) and the database
 * tables.
 *
 * For example, if a function needs a way of storing data to a table or making a retrieve call to
 * retrieve objects (TOs), there needs to be a broker between the table and TO that will assist in
 * materializing and serializing the data objects.
 *
 * RelationalPFWBroker is an example of a Broker, where its responsibilities are to materialize a single TO,
 * materialize a vector of objects, retrieve a single object using its OID and retrieve a vector of object
 * using a where clause.
 *
 * A broker is registered under a broker key that uniquely identifies it so that other services can use this
 * broker for a particular type of data. It is configured with the name of the database table that data is
 * being/get persisted to and the TO class name.
 *
 * For each TO property, there is a corresponding column in the database table. For example, in the
 * PFW_TEST_COMPANY, the BaseTO will contain five (5) properties (TestCompanyID, TestCompanyName,
 * Address1, Address2 and Address3) and five (5) columns in the table (company_id, company_name,
 * address_1, address_2 and address_3). In order to map to each TO property to each column, a mapping
 * configuration file is needed.
 *
 */
public class RelationalPFWBroker extends PFWBroker {
	public static HashMap htSQLTypes = new HashMap();
	private static final String BROKER_CACHE = new StringBuffer(RelationalPFWBroker.class.getName()).append(".BROKER").toString();
	private static final String BROKER_SQLMAP_CACHE = new StringBuffer(RelationalPFWBroker.class.getName()).append(".SQLMAP.BROKER").toString();
	private static String sTransactionType;
	private String[] asFields;
	private String[] asFieldTypes;
	private String[] asSQLFields;
	private String[] asSQLFieldTypes;
	private int decimalPrecision;
	private Class oTOClass;
	private String sTOGroupName;
	private String sCacheEnabled;
	private String sMapSQLId;
	private DynaPFWMapSQL oMapSQL;
	private DynaPFWParamMap oParamMap;
	private DynaPFWResultMap oResultMap;
	/**
	 *
	 * name of the table
	 *
	 */
	protected String tableName;
	/**
	 *
	 * name of the keys
	 *
	 */
	protected String[] keys;
	/**
	 *
	 * Column number that has to be validated for updating/deleting operations. If set -1, then it is not
	 * considered
	 *
	 */
	protected int iVersionColumn;
	/**
	 * Default Constructor
	 */
	protected RelationalPFWBroker() {
		decimalPrecision = 2;
		oTOClass = null;
		sCacheEnabled = null;
		iVersionColumn = -1;
	}

	public static RelationalPFWBroker getBroker(String sBrokerKey) {
		return (RelationalPFWBroker)CacheList.getInstance().getObject(new StringBuffer(BROKER_CACHE).append(sBrokerKey).toString());
	}

	public static RelationalPFWBroker getBrokerForMapSQL(String sBrokerKey) {
		return (RelationalPFWBroker)CacheList.getInstance().getObject(new StringBuffer(BROKER_SQLMAP_CACHE).append(sBrokerKey).toString());
	}

	public static void addBroker(String sBrokerKey, RelationalPFWBroker oBroker) {
		CacheList.getInstance().putObject(BROKER_CACHE, new StringBuffer(BROKER_CACHE).append(sBrokerKey).toString(), oBroker, true);
	}

	public static void addBrokerForMapSQL(String sBrokerKey, RelationalPFWBroker oBroker) {
		CacheList.getInstance().putObject(BROKER_SQLMAP_CACHE, new StringBuffer(BROKER_SQLMAP_CACHE).append(sBrokerKey).toString(), oBroker, true);
	}

	protected Object[] getValues(BaseTO toSerialize) {
		try {
			Object[] aoRet = new Object[asFields.length];
			for(int i = 0; i < aoRet.length; i++)
				aoRet[i] = PropertyUtils.getProperty(toSerialize, asFields[i]);
			return aoRet;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new Object[0];
	}

	protected BaseTO setValues(Object data[]) throws SQLException {
		try {
			BaseTO oRet = (BaseTO)oTOClass.newInstance();
			for(int i = 0; i < data.length; i++)
				setProperty(oRet, asFields[i], asFieldTypes[i], data[i]);
			return oRet;
		} catch(Exception e) {
			throw new SQLException("[RelationalPFWBroker] Unable to fill " + oTOClass.getName() + ": " + e, e);
		}
	}

	/**
	 *
	 * Sets the TO class corresponding to the table
	 *
	 * @param classtype class of the TO
	 *
	 */
	public void setTOClass(Class classtype) {
		oTOClass = classtype;
	}

	public Class getTOClass() {
		return oTOClass;
	}

	/**
	 *
	 * Sets the table name for the TO
	 *
	 * @param stablename name of the table
	 *
	 */
	public void setTableName(String stablename) {
		tableName = stablename;
	}

	/**
	 *
	 * Sets the key names for the TO
	 *
	 * @param keyname name of the keys
	 *
	 */
	public void setKeys(String keyname[]) {
		keys = keyname;
	}

	/**
	 *
	 * Sets the fields names for the TO
	 *
	 * @param asData names of the fields
	 *
	 */
	public void setFields(String asData[]) {
		asFields = asData;
	}

	public void setCacheGroup(String sCacheGroup) {
		if(sCacheGroup == null || sCacheGroup.equals("")) {
			sTOGroupName = tableName;
		} else {
			sTOGroupName = sCacheGroup;
		}
	}

	private String getCacheGroup() {
		if(sTOGroupName == null || sTOGroupName.equals(""))
			sTOGroupName = tableName;
		return sTOGroupName;
	}

	public void setCacheEnabled(String sCacheEnabled) {
		this.sCacheEnabled = sCacheEnabled;
	}

	public String getCacheEnabled() {
		return sCacheEnabled;
	}

	/**
	 *
	 * set the class datatype(int, String, double, etc) for each field
	 *
	 * @param asData class datatypes of the fields
	 *
	 */
	public void setFieldTypes(String asData[]) {
		asFieldTypes = asData;
	}

	/**
	 *
	 * set the SQL fields in the table
	 *
	 * @param asData name of columns in the table
	 *
	 */
	public void setSQLFields(String asData[]) {
		asSQLFields = asData;
	}

	/**
	 *
	 * set the SQL datatypes in the table
	 *
	 * @param asData datatype of the column
	 *
	 */
	public void setSQLFieldTypes(String asData[]) {
		asSQLFieldTypes = asData;
	}

	/**
	 *
	 * Set the column number that has to be validated for updating/deleting operations. If set -1, then it is not
	 * considered
	 *
	 * @param column column to be validated
	 *
	 */
	public void setVersionColumn(int column) {
		iVersionColumn = column;
	}

	/**
	 *
	 * Materializes a table row for a specified object. This method is used when physical objects requires to be
	 * serialized into non-physical objects.
	 *
	 * @param _oTO  TO which has to materialized
	 * @param _oConnection THe connection
	 *
	 * @return materialized object
	 * @throws SQLException If a database access error occurs, this method is called on a closed Connection
	 *
	 *
	 */
	public BaseTO materializeWith(BaseTO _oTO, Connection _oConnection) throws SQLException {
		return materializeWith(_oTO, _oConnection, true);
	}

	/**
	 *
	 * Materializes a table row for a specified object. This method is used when physical objects requires to be
	 * serialized into non-physical objects.
	 *
	 * @param _oTO  TO which has to materialized
	 * @param _oConnection THe connection
	 * @param useCache Whether to look up the cache first or not
	 *
	 * @return materialized object
	 * @throws SQLException If a database access error occurs, this method is called on a closed Connection
	 *
	 *
	 */
	public BaseTO materializeWith(BaseTO _oTO, Connection _oConnection, boolean useCache) throws SQLException {
		if(_oConnection == null) {
			throw new SQLException("[RelationalPFWBroker] Connection is null");
		}
		BaseTO boToRet = null;
		Object aoKey[] = getKeyValues(_oTO);
		StringBuffer sbKey = new StringBuffer(getCacheGroup());

		if(useCache)
		{
			if(sCacheEnabled == null || sCacheEnabled.equalsIgnoreCase("true"))
			{
				sbKey.append(oTOClass.getName());
				for(int iNoOfKeys = 0; iNoOfKeys < aoKey.length; iNoOfKeys++)
					sbKey.append(aoKey[iNoOfKeys]);

				Object o = CacheList.getInstance().getObject(sbKey.toString(), CacheList.invalidateAfter);
				boToRet = (BaseTO)o;
			}
		}

		if(boToRet == null) {
			boToRet = materializeWith(retrieve(aoKey, _oConnection));

			if(sCacheEnabled == null)
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), boToRet, false);
			else if(sCacheEnabled.equalsIgnoreCase("true"))
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), boToRet, true);
		}

		return boToRet;
	}

	/**
	 *
	 * Retrieves the field values of the row identified by the given OID
	 *
	 * @param oid OID for this object
	 * @param _oConnection THe connection
	 *
	 * @return an object which contains all field values
	 * @throws SQLException If a database access error occurs, this method is called on a closed Connection
	 *
	 *
	 */
	private Object[] retrieve(Object oid[], Connection _oConnection) throws SQLException {
		if(oid == null) {
			throw new SQLException("[RelationalPFWBroker] OID is NULL when trying to retrieve an object");
		}
		Object oRet[] = null;
		PreparedStatement oStmt = null;
		java.sql.ResultSet oRS = null;
		try {
			if(oid.length > 0) {
				checkKeys(oid);
			}
			StringBuffer sbSQL = new StringBuffer("SELECT * FROM ");
			sbSQL.append(tableName);
			if(keys != null && keys.length > 0) {
				sbSQL.append(" TBL WHERE ").append(keys[0]).append(" = ?");
			}
			for(int iCount = 1; iCount < keys.length; iCount++)
				sbSQL.append(" AND ").append(keys[iCount]).append(" = ?");

			oStmt = _oConnection.prepareStatement(sbSQL.toString());
			for(int iCount = 0; iCount < keys.length; iCount++)
				 setSQLField(oStmt, iCount + 1, keys[iCount], oid[iCount], asSQLFields, asSQLFieldTypes);

			oRS = oStmt.executeQuery();
			while(oRS.next()) {
				oRet = new Object[asSQLFields.length];
				for(int i = 0; i < asSQLFields.length; i++)
					if(isSQLColumnTypeEquals(asSQLFieldTypes[i], java.sql.Types.TIMESTAMP))
						oRet[i] = oRS.getTimestamp(asSQLFields[i]);
					else
						oRet[i] = oRS.getObject(asSQLFields[i]);
			}
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, oStmt, oRS);
		}
		return oRet;
	}
	/**
	 *
	 * Checks whether the specified key and the actual key are same
	 *
	 * @param objectId specified key
	 *
	 * @throws SQLException If a database access error occurs, this method is called on a closed Connection
	 *
	 *
	 *
	 */
	private void checkKeys(Object[] objectId) throws SQLException
	{
		if (keys.length != objectId.length)
		{
			int iNotNullCount = 0;
			for( int i = 0 ; i < objectId.length; i++ )
				if(objectId[i] != null)
					iNotNullCount++;
			throw new SQLException("[RelationalPFWBroker] OID is incorrect!");
		}

	}

	/**
	 *
	 * Takes a data row from a table and materializes it into a physical object
	 *
	 * @param aoData Params for the Object
	 *
	 * @return materialized object
	 *
	 *
	 */
	private BaseTO materializeWith(Object aoData[]) throws SQLException {
		if(aoData == null)
			return null;
		else
			return setValues(aoData);
	}
	/**
	 * Materializes a vector of TO from the given where clause and connection.
	 *
	 * @param sWhereClause	Where clause that would be used to retrieve and form object
	 * @param _oConnection 	Connection to the DataSource
	 * @return A Vector of materialized TO
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 */
	public Vector materializeListWith(String sWhereClause, Connection _oConnection) throws SQLException {
		return materializeListWith(sWhereClause, _oConnection, true);
	}
	/**
	 * Materializes a vector of TO from the given where clause and connection.
	 *
	 * @param sWhereClause	Where clause that would be used to retrieve and form object
	 * @param _oConnection 	Connection to the DataSource
	 * @param useCache		Whether to look up the cache first or not
	 * @return A Vector of materialized TO
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 */
	public Vector materializeListWith(String sWhereClause, Connection _oConnection, boolean useCache) throws SQLException {
		if(_oConnection == null) {
			throw new SQLException("[RelationalPFWBroker] Connection is null");
		}
		StringBuffer sbKey = new StringBuffer(getCacheGroup());
		Vector vRet = null;

		if(useCache)
		{
			if(sCacheEnabled == null || sCacheEnabled.equalsIgnoreCase("true"))
			{
				sbKey.append(oTOClass.getName());
				sbKey.append(sWhereClause);

				Object oData = CacheList.getInstance().getObject(sbKey.toString(), CacheList.invalidateAfter);
				vRet = (Vector)oData;
			}
		}

		if(vRet == null)
		{
			Vector v = retrieveList(sWhereClause, _oConnection);
			vRet = new Vector();
			for(int i = 0; i < v.size(); i++) {
				BaseTO boTo = materializeWith((Object[])v.elementAt(i));
				vRet.addElement(boTo);
			}
			if(sCacheEnabled == null)
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), vRet, false);
			else if(sCacheEnabled.equalsIgnoreCase("true"))
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), vRet, true);
		}

		return vRet;
	}
	/**
	 * Materializes a vector of TO from the given parameters
	 * *
	 * @param sWhereClause	Where clause that would be used to retrieve and form object
	 * @param _oConnection 	Connection to the DataSource
	 * @param iCurrentPage 	Number of rows to skip before reading
	 * @param iPageSize		No of records to be retrieved
	 *
	 * @return A Vector of materialized TO
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 */
	public Vector materializeListWith(String sWhereClause, Connection _oConnection, int iCurrentPage, int iPageSize) throws SQLException {
		return materializeListWith(sWhereClause, _oConnection, iCurrentPage, iPageSize, true);
	}
	/**
	 * Materializes a vector of TO from the given parameters
	 * *
	 * @param sWhereClause	Where clause that would be used to retrieve and form object
	 * @param _oConnection 	Connection to the DataSource
	 * @param iCurrentPage 	Number of rows to skip before reading
	 * @param iPageSize		No of records to be retrieved
	 * @param useCache		Whether to look up the cache first or not
	 *
	 * @return A Vector of materialized TO
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 */
	public Vector materializeListWith(String sWhereClause,Connection _oConnection
														, int iCurrentPage, int iPageSize, boolean useCache) throws SQLException {
		Vector vRet = null;
		StringBuffer sbKey = new StringBuffer(getCacheGroup());

		if(useCache)
		{
			if(sCacheEnabled == null || sCacheEnabled.equalsIgnoreCase("true"))
			{
				sbKey.append(oTOClass.getName());
				sbKey.append(sWhereClause);
				sbKey.append(iCurrentPage);
				sbKey.append(iPageSize);

				Object o = CacheList.getInstance().getObject(sbKey.toString(), CacheList.invalidateAfter);
				vRet = (Vector)o;
			}
		}

		if(vRet == null)
		{
			Vector v = retrieveList(sWhereClause, _oConnection, iCurrentPage, iPageSize);
			vRet = new Vector();
			for(int i = 0; i < v.size(); i++) {
				BaseTO boTo = materializeWith((Object[])v.elementAt(i));
				vRet.addElement(boTo);
			}
			if(sCacheEnabled == null)
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), vRet, false);
			else if(sCacheEnabled.equalsIgnoreCase("true"))
				CacheList.getInstance().putObject(sTOGroupName, sbKey.toString(), vRet, true);
		}
		return vRet;
	}
/**
 *
 * Retrieves a vector of data
 *
 * @param sWhereClause where clause which is used to retrieve the data
 * @param _oConnection The Connection
 *
 * @return a Vector
 * @throws SQLException If a database access error occurs, this method is called on a closed Connection
 *
 *
 *
 */
	private Vector retrieveList(String sWhereClause, Connection _oConnection)throws SQLException {
		StringBuffer sbSQL = new StringBuffer("SELECT * FROM ");
		sbSQL.append(tableName).append(" TBL");
		if(sWhereClause != null && !sWhereClause.equals("")) {
			sbSQL.append(" WHERE ").append(sWhereClause);
		}
		Statement oStmt = null;
		java.sql.ResultSet oRS = null;
		Vector vRet = new Vector();
		try {
			oStmt = _oConnection.createStatement();
			oRS = oStmt.executeQuery(sbSQL.toString());
			while(oRS.next()) {
				Object aoRow[] = new Object[asSQLFields.length];
				for(int i = 0; i < asSQLFields.length; i++)
				{
					if(isSQLColumnTypeEquals(asSQLFieldTypes[i], java.sql.Types.TIMESTAMP))
						aoRow[i] = oRS.getTimestamp(asSQLFields[i]);
					else
						aoRow[i] = oRS.getObject(asSQLFields[i]);
				}
				vRet.addElement(aoRow);
			}
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, oStmt, oRS);
		}
		return vRet;
	}
	/**
	 * Retrieves the data corresponding to the where clause, current page and page size from a table
	 * @param sWhereClause	Where clause that would be used to retrieve and form object
	 * @param _oConnection 	Connection to the DataSource
	 * @param iCurrentPage 	Number of rows to skip before reading
	 * @param iPageSize		No of records to be retrieved
	 *
	 * @return a Vector of data
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	private Vector retrieveList(String sWhereClause, Connection _oConnection, int iCurrentPage, int iPageSize) throws SQLException {
		StringBuffer sbSQL = new StringBuffer("SELECT * FROM ");
		sbSQL.append(tableName).append(" TBL");
		if(sWhereClause != null && !sWhereClause.equals("")) {
			sbSQL.append(" WHERE ").append(sWhereClause);
		}
		Vector vRet = new Vector();
		PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			ps = _oConnection.prepareStatement(sbSQL.toString());
			rs = ps.executeQuery();
			boolean bHasRecords = seekToPosition(rs, iCurrentPage);
			int iRecordCount = 0;
			if(bHasRecords) {
				while(rs.next()) {
					if(iRecordCount >= iPageSize && iPageSize >=0)
						break;
					iRecordCount++;
					Object aoRow[] = new Object[asSQLFields.length];
					for(int i = 0; i < asSQLFields.length; i++)
					{
						if(isSQLColumnTypeEquals(asSQLFieldTypes[i], java.sql.Types.TIMESTAMP))
							aoRow[i] = rs.getTimestamp(asSQLFields[i]);
						else
							aoRow[i] = rs.getObject(asSQLFields[i]);
					}
					vRet.addElement(aoRow);
				}
			}
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, ps, rs);
		}
		return vRet;
	}
	/**
	 *
	 * Seek till the particular position in resultset
	 *
	 * @param rs ResultSet
	 * @param iPosition Position to be set
	 *
	 * @return a boolean value
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	static boolean seekToPosition(java.sql.ResultSet rs, int iPosition) throws SQLException {
		int i = 0;
		if(iPosition == 0)
			return true;
		while(rs.next())
			if(++i == iPosition)
				return true;
		return false;
	}
	/**
	 *
	 * Inserts the PFW object
	 *
	 * @param _oTO The TO that needs to be inserted
	 * @param _oConnection The Connection
	 *
	 * @return returns count of the inserted data.
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	public int insert(BaseTO _oTO, Connection _oConnection) throws SQLException {
		Object objs[] = getValues(_oTO);

		StringBuffer sbSQL = new StringBuffer("INSERT INTO ");
		sbSQL.append(tableName).append(" (");
		sbSQL.append(asSQLFields[0]);
		for(int i = 1; i < asSQLFields.length; i++)
			sbSQL.append(", ").append(asSQLFields[i]);
		sbSQL.append(") VALUES (");
		for(int i = 0; i < asSQLFields.length; i++) {
			if(i > 0)
				sbSQL.append(", ");
			sbSQL.append("?");
		}
		sbSQL.append(")");
		PreparedStatement ps = null;
		int iRet = 0;
		try {
			ps = _oConnection.prepareStatement(sbSQL.toString());
			for(int k = 0; k < objs.length; k++)
				setSQLField(ps, k + 1, k, objs[k], asSQLFields, asSQLFieldTypes);
			iRet = ps.executeUpdate();
			CacheList.getInstance().flushGroup(getCacheGroup());//Flush the cache after insert
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, ps, null);
		}
		return iRet;
	}
	/**
	 *
	 * Updates the TO objects
	 *
	 * @param _oTO The TO that needs to be updated
	 * @param _oConnection The Connection
	 *
	 * @return returns count of the updated data.
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	public int update(BaseTO _oTO, Connection _oConnection) throws SQLException {
		Object aoToData[] = getValues(_oTO);
		Object aoOidData[] = getKeyValues(_oTO);
		int iToVersion = getVersion(_oTO);
		if(aoOidData == null) {
			throw new SQLException("OID is NULL when trying to update an object");
		}
		StringBuffer sbSQL = new StringBuffer("UPDATE ");
		sbSQL.append(tableName).append(" SET ");
		for(int i = 0; i < asSQLFields.length; i++) {
			if(i > 0)
				sbSQL.append(", ");
			sbSQL.append(asSQLFields[i]).append(" = ?");
		}
		sbSQL.append(" WHERE ");
		for(int i = 0; i < keys.length; i++) {
			if(i > 0)
				sbSQL.append("AND ");
			sbSQL.append(keys[i]).append(" = ? ");
		}
		if(isVersioningRequired())
			sbSQL.append((new StringBuffer(" AND ")).append(asSQLFields[iVersionColumn]).append(" = ?").toString());
		PreparedStatement ps = null;
		int iRet = 0;
		try {
			checkKeys(aoOidData);
			ps = _oConnection.prepareStatement(sbSQL.toString());
			int k = 0;
			while(k < aoToData.length)  {
				if(k == iVersionColumn)
				{
					int nextVersion = getNextVersion(_oTO);
					setSQLField(ps, k + 1, k, new Integer(nextVersion), asSQLFields, asSQLFieldTypes);
				}
				else
					setSQLField(ps, k + 1, k, aoToData[k], asSQLFields, asSQLFieldTypes);
				k++;
			}
			for(int l = 0; l < keys.length; l++) {
				setSQLField(ps, k + 1, keys[l], aoOidData[l], asSQLFields, asSQLFieldTypes);
				k++;
			}
			if(isVersioningRequired())
				ps.setInt(k + 1, iToVersion);
			iRet = ps.executeUpdate();
			CacheList.getInstance().flushGroup(getCacheGroup());//Flush the cache after update
		} catch(SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			freeResources(null, ps, null);
		}
		return iRet;
	}
	/**
	 *
	 * Deletes the TO object from the table
	 *
	 * @param _oTO The TO that needs to be deleted
	 * @param _oConnection The Connection
	 *
	 * @return returns count of the deleted data.
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	public int delete(BaseTO _oTO, Connection _oConnection) throws SQLException {
		PreparedStatement ps = null;
		int iRet = 0;
		try {
			Object aoData[] = getKeyValues(_oTO);
  		       	checkKeys(aoData);
			int iToVersion = getVersion(_oTO);
			if(aoData == null) {
				throw new SQLException("OID is NULL when trying to delete an object");
			}
			StringBuffer sbSQL = new StringBuffer("DELETE FROM ");
			sbSQL.append(tableName).append(" WHERE ");
			for(int i = 0; i < keys.length; i++) {
				if(i > 0)
					sbSQL.append("AND ");
				sbSQL.append(keys[i]).append(" = ? ");
			}
			if(isVersioningRequired())
			{
				sbSQL.append("AND ");
				sbSQL.append(asSQLFields[iVersionColumn]).append(" = ?");
			}
			ps = _oConnection.prepareStatement(sbSQL.toString());
			int i = 0;
			while(i < keys.length)  {
				setSQLField(ps, i + 1, keys[i], aoData[i], asSQLFields, asSQLFieldTypes);
				i++;
			}
			if(isVersioningRequired())
				ps.setInt(i + 1, iToVersion);
			iRet = ps.executeUpdate();
			CacheList.getInstance().flushGroup(getCacheGroup());//Flush the cache after delete
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, ps, null);
		}
		return iRet;
	}
	/**
	 *
	 * Save the list of TOs into the table
	 *
	 * @param voTO The list of TO that needs to be inserted
	 * @param _oConnection The Connection
	 *
	 * @return returns count of the inserted data.
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	public int[] saveList(Vector voTO, Connection _oConnection) throws SQLException {
		int ai[] = new int[voTO.size()];
		for(int i = 0; i < voTO.size(); i++) {
			Object objs[] = getValues((BaseTO)voTO.elementAt(i));
			StringBuffer sbSQL = new StringBuffer("INSERT INTO ");
			sbSQL.append(tableName).append(" (");
			sbSQL.append(asSQLFields[0]);
			for(int j = 1; j < asSQLFields.length; j++)
				sbSQL.append(", ").append(asSQLFields[j]);
			sbSQL.append(") VALUES (");
			for(int k = 0; k < asSQLFields.length; k++) {
				if(k > 0)
					sbSQL.append(", ");
				sbSQL.append("?");
			}
			sbSQL.append(")");
			PreparedStatement ps = null;
			try {
				ps = _oConnection.prepareStatement(sbSQL.toString());
				for(int j = 0; j < objs.length; j++)
					setSQLField(ps, j + 1, j, objs[j], asSQLFields, asSQLFieldTypes);
				ai[i] = ps.executeUpdate();
				CacheList.getInstance().flushGroup(getCacheGroup());//Flush the cache after insert
			} catch(SQLException e) {
				_oConnection.rollback();
				_oConnection.close();
				throw e;
			} finally {
				freeResources(null, ps, null);
			}
		}
		return ai;
	}
	/**
	 *
	 * Retrieve the no of records present in the table for the corresponding where clause
	 *
	 * @param sWhereClause
	 * @param _oConnection The Connection
	 *
	 * @return returns count of the records.
	 *
	 * @throws SQLException 	If a database access error occurs
	 *
	 *
	 */
	public int getCount(String sWhereClause, Connection _oConnection)throws SQLException {
		if(_oConnection == null) {
			throw new SQLException("[RelationalPFWBroker] Connection is null");
		}
		StringBuffer sbSQL = new StringBuffer("SELECT COUNT(*) FROM ");
		sbSQL.append(tableName);
		if(sWhereClause != null && !sWhereClause.equals("")) {
			sbSQL.append(" WHERE ").append(sWhereClause);
		}
		Statement oStmt = null;
		java.sql.ResultSet oRS = null;
		int iRet = 0;
		try {
			oStmt = _oConnection.createStatement();
			oRS = oStmt.executeQuery(sbSQL.toString());
			if(oRS.next())
				iRet = oRS.getInt(1);
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, oStmt, oRS);
		}
		return iRet;
	}

	/**
	 *
	 * Sets the decimal precision
	 *
	 * @param iPrecision precision required
	 *
	 */
	public void setDecimalPrecision(int iPrecision) {
		decimalPrecision = iPrecision;
	}

	private boolean isVersioningRequired() {
		return iVersionColumn != -1;
	}

	private Object[] getKeyValues(BaseTO _oTO) {
		Object aoRet[];
		aoRet = new Object[keys.length];
		try {
			for(int i = 0; i < keys.length; i++) {
				int index = getIndex(asSQLFields,keys[i]);
				if(index < 0 || index >= asFields.length)
					throw new Exception("Invalid index for key: " + keys[i] + ", iIndex: " + index);
				aoRet[i] = PropertyUtils.getProperty(_oTO, asFields[index]);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return new Object[0];
		}
		return aoRet;
	}

	private int getIndex(String asData[],String sKey)
	{
		for(int iNoOfData = 0; iNoOfData < asData.length; iNoOfData++)
			if(asData[iNoOfData].equalsIgnoreCase(sKey))
				return iNoOfData;
		return -1;

	}

	public static Vector executeSQLQuery(String sSQL, Connection _oConnection, int iCurrentPage, int iPageSize) throws SQLException {
		Vector vRet = new Vector();
		PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			ps = _oConnection.prepareStatement(sSQL);
			rs = ps.executeQuery();
			//Seek 'iCurrentPage' times
			boolean bHasRecords = seekToPosition(rs, iCurrentPage);
			int iMaxColumns = rs.getMetaData().getColumnCount();
			int iRecordCount = 0;
			if(bHasRecords) {
				while(rs.next() && !(iPageSize != -1 && iRecordCount >= iPageSize)) {
					iRecordCount++;
					ArrayList lsData=new ArrayList();
					for(int i = 0; i < iMaxColumns; i++)
					{
						lsData.add(rs.getObject(i+1));
					}
					vRet.addElement(lsData);
				}
			}
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, ps, rs);
		}
		return vRet;
	}
	public int executeSQLUpdate(String sSQL, Connection _oConnection) throws SQLException {
		PreparedStatement ps = null;
		int iRet=0;
		try {
			ps = _oConnection.prepareStatement(sSQL);
			iRet=ps.executeUpdate();
		} catch(SQLException e) {
			throw e;
		} finally {
			freeResources(null, ps, null);
		}
		return iRet;
	}

	private String getSQLFieldType(String asSQLFieldTypes[], int iSQLIndex) {
		String sRet = null;
		if(iSQLIndex >= 0 && iSQLIndex < asSQLFieldTypes.length)
			sRet = asSQLFieldTypes[iSQLIndex];
		return sRet;
	}

	/**
	 * * Get the SQL Field  index based on the SQL Field name from the SQL Fields array
	 *
	 * @param asSQLFields Array of SQL Fields
	 * @param sSQLField SQL field name
	 * @return SQL field index/position in the SQL Fields array
	 */
	public int getSQLFieldIndex(String asSQLFields[], String sSQLField) {
		if(asSQLFields == null)
			return -1;
		int iIndex=-1;
		for(int iCount = 0; iCount < asSQLFields.length; iCount++){
				if(asSQLFields[iCount].equalsIgnoreCase(sSQLField)){
						 iIndex=iCount;
						 break;
					 }

		}
	return iIndex;
	}

	/**
	 * * Set the field value in the prepared statement
	 *
	 * @param  ps Prepared statement
	 * @param iParamIndex parameters Index
	 * @param sSQLField SQL Field name
	 * @param objValue Value to be setinto statement
	 * @param asSQLFields List of SQL fields
	 * @param asSQLFieldTypes List of SQL fields types
	 */
	public void setSQLField(PreparedStatement ps, int iParamIndex,String sSQLField, Object objValue, String[] asSQLFields, String[] asSQLFieldTypes)throws SQLException  {

		setSQLField(ps,iParamIndex,getSQLFieldIndex(asSQLFields,sSQLField),objValue,asSQLFields,asSQLFieldTypes);

	}

	/**
	 * Set the field value in the prepared statement
	 *
	 * @param  ps Prepared statement
	 * @param iParamIndex parameters Index
	 * @param iKeyIndex SQL Index
	 * @param objValue Value to be set into statement
	 * @param asSQLFields List of SQL fields
	 * @param asSQLFieldTypes List of SQL fields types
	 */
	public void setSQLField(PreparedStatement ps, int iParamIndex,int iKeyIndex, Object objValue, String[] asSQLFields, String[] asSQLFieldTypes)throws SQLException  {

		int iSqlTypes = -1;
		String sSQLType = null;
		sSQLType = getSQLFieldType(asSQLFieldTypes,iKeyIndex );
		if(sSQLType == null)
			throw new SQLException("Undefined key column type in pfw-mapping-*.config file. SQL Index: " + iKeyIndex);

		if(htSQLTypes.containsKey(sSQLType))
			iSqlTypes = Integer.parseInt((String)htSQLTypes.get(sSQLType));

		if(iSqlTypes == -1)
			throw new SQLException("Unknown SQL Field type defined in pfw-mapping-*.config file. SQL Fields: " + sSQLType);

		if(objValue==null)
		ps.setNull(iParamIndex, iSqlTypes);
		else if(iSqlTypes==java.sql.Types.DATE && objValue.getClass().getName().equals("java.util.Date"))
			ps.setDate(iParamIndex,new Date(((java.util.Date)objValue).getTime()));
		else if(iSqlTypes==java.sql.Types.DATE && objValue.getClass().getName().equals("java.sql.Timestamp"))
			ps.setDate(iParamIndex,new Date(((java.sql.Timestamp)objValue).getTime()));
		else
		ps.setObject(iParamIndex, objValue, iSqlTypes);
	}

	private boolean isSQLColumnTypeEquals(String sSQLType, int iSQLType)
	{
		String sType = (String)htSQLTypes.get(sSQLType);
		int iVal;
		if(sType == null)
		{
			return false;
		}
		else
		{
			try
			{
				iVal = Integer.parseInt(sType);
				if(iSQLType == iVal)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		}
	}

	private Object ConvertToValidNumericType(Object objValue,String sClassName)
	{
		if(objValue==null)
		{
		   objValue = ConvertToValidDefaultNumericType(objValue,sClassName);
	 	}
		else if(sClassName.equals("java.lang.Integer"))
			objValue = new Integer(((BigDecimal)objValue).intValue());
		else if(sClassName.equals("java.lang.Byte"))
			objValue = new Byte(((BigDecimal)objValue).byteValue());
		else if(sClassName.equals("java.lang.Short"))
			objValue = new Short(((BigDecimal)objValue).shortValue());
		else if(sClassName.equals("java.lang.Long"))
			objValue = new Long(((BigDecimal)objValue).longValue());
		else if(sClassName.equals("java.lang.Float"))
			objValue = new Float(((BigDecimal)objValue).floatValue());
		else if(sClassName.equals("java.lang.Double"))
			objValue = new Double(((BigDecimal)objValue).doubleValue());
	return objValue;

	}
	private Object ConvertToValidDefaultNumericType(Object objValue,String sClassName)
	{
		if(sClassName.equals("java.lang.Integer"))
			objValue = new Integer(0);
		else if(sClassName.equals("java.lang.Byte"))
			objValue = new Byte("0");
		else if(sClassName.equals("java.lang.Short"))
			objValue = new Short("0");
		else if(sClassName.equals("java.lang.Long"))
			objValue = new Long("0");
		else if(sClassName.equals("java.lang.Float"))
			objValue = new Float("0");
		else if(sClassName.equals("java.lang.Double"))
			objValue = new Double("0");

	return objValue;

	}

	private Object convertToNumericTypeIfRequired(Object paramValue, String sClassName)
	{
		if(paramValue==null)
		  return   ConvertToValidDefaultNumericType(paramValue,sClassName);

		else if(paramValue.getClass()==BigDecimal.class)
			return ConvertToValidNumericType(paramValue,sClassName);
		else if((paramValue instanceof Long ) &&sClassName.equals(Integer.class.getName()) )
		{
		 	String sValue=String.valueOf(paramValue);
		 	paramValue=new Integer(sValue);
		}

		return paramValue;
	}

	private void setProperty(Object oToSerialize, String sToData, String sToDataClass, Object objValue)throws Exception
	{
			PropertyUtils.setProperty(oToSerialize,sToData,convertToNumericTypeIfRequired(objValue,sToDataClass));
	}

	private int getNextVersion(BaseTO _oTO)
	{
		if(!isVersioningRequired())
			return -1;
		int iToVersion = getVersion(_oTO) + 1;
		return iToVersion;
	}

	/**
	 *
	 * Retrieve version control value
	 *
	 */
	private int getVersion(BaseTO _oTO)
	{
		if(!isVersioningRequired())
			return -1;
		Object aoToData[] = getValues(_oTO);
		int iToVersion =((Integer)aoToData[iVersionColumn]).intValue();
		return iToVersion;
	}
	/**
	 *
	 * Frees the resources like connection, statement, result set. When the transaction type is LocalRequired
	 * and a jndi name is given, the connection is released through the data source with that jndi name
	 *
	 * @param _oConnection	The Connection
	 * @param _oStatement	The statement
	 * @param _oResultSet	The ResultSet
	 *
	 * @param jndiName		The jndi name
	 *
	 */

	public static void freeResources(Connection _oConnection,Statement _oStatement, java.sql.ResultSet _oResultSet,String jndiName)
	{
		try
		{
			if(_oResultSet != null)
			{
				_oResultSet.close();
				_oResultSet = null;
			}
		}
		catch(Exception ignored) { }

		try
		{
			if(_oStatement != null)
			{
				_oStatement.close();
				_oStatement = null;
			}
		}
		catch(Exception ignore) { }

		try
		{
			if( sTransactionType.equalsIgnoreCase("LocalRequired") && jndiName != null )
			{
				DataSource dsSpring = DataSourceUtils.getDataSourceFromJndi(jndiName);
				DataSourceUtils.closeConnectionIfNecessary(_oConnection,dsSpring);
			}
			else if(_oConnection != null)
			{
				_oConnection.close();
				_oConnection = null;
			}

		}
		catch(SQLException ed) { }
	}
	/**
	 *
	 * Frees the resources like connection, statement, result set
	 *
	 * @param _oConnection	The Connection
	 * @param _oStatement	The statement
	 * @param _oResultSet	The ResultSet
	 *
	 *
	 */
	public static void freeResources(Connection _oConnection,Statement _oStatement, java.sql.ResultSet _oResultSet)
	{
		freeResources(_oConnection,_oStatement,_oResultSet,null);
	}

	public static void freeResources(DirContext context)
	{
		try
		{
			if(context != null)
			{
				context.close();
				context = null;
			}
		}
		catch(NamingException ed)
		{
		}
	}

	//Methods related to SQLMap

	public void setMapSQLId(String sMapSQLId)
	{
		this.sMapSQLId = sMapSQLId;
	}

	public String getMapSQLId()
	{
		return sMapSQLId;
	}

	public void setMapSQL(DynaPFWMapSQL oMapSQL)
	{
		this.oMapSQL = oMapSQL;
	}

	public DynaPFWMapSQL getMapSQL()
	{
		return oMapSQL;
	}

	public void setParamMap(DynaPFWParamMap oParamMap)
	{
		this.oParamMap = oParamMap;
	}

	public DynaPFWParamMap getParamMap()
	{
		return oParamMap;
	}

	public void setResultMap(DynaPFWResultMap oResultMap)
	{
		this.oResultMap = oResultMap;
	}

	public DynaPFWResultMap getResultMap()
	{
		return oResultMap;
	}

	public Object executeMapSQL(Connection _oConnection,Map mapParam) throws SQLException
	{
		return executeMapSQL(_oConnection, mapParam, true);
	}

	public Object executeMapSQL(Connection _oConnection,Map mapParam, boolean useCache) throws SQLException
	{
		if(_oConnection == null)
		{
			throw new SQLException("[RelationalPFWBroker] Connection is null");
		}

		if(oMapSQL == null)
		{
			throw new SQLException("[RelationalPFWBroker] Map SQL object is null");
		}

		Object oRet = null;
		//Create a key for cache
		StringBuffer sbKey = new StringBuffer(oMapSQL.getCacheGroupNamesAsString());
		sbKey.append(oMapSQL.getId());
		sbKey.append(getParamsAsString(mapParam));

		if(oMapSQL.getType().equalsIgnoreCase("query") && useCache)
		{
			if(oMapSQL.getCacheGroupNamesAsString() != null && oMapSQL.getCacheGroupNamesAsString().length() > 0)
				oRet = CacheList.getInstance().getObject(sbKey.toString(), CacheList.invalidateAfter);
		}

		if(oRet == null)
		{
			DynaPFWStatement oStatement = new DynaPFWStatement();
			oStatement.prepareSQL(oMapSQL, mapParam, oParamMap);
			oRet = oStatement.executeStatement(_oConnection, mapParam, oResultMap);

			if(oMapSQL.getType().equalsIgnoreCase("query"))
			{
				if(oMapSQL.getCacheGroupNamesAsString() != null && oMapSQL.getCacheGroupNamesAsString().length() > 0)
					CacheList.getInstance().putObject(oMapSQL.getCacheGroupNames(), sbKey.toString(), oRet, true);
			}
			else if(oMapSQL.getType().equalsIgnoreCase("update"))
			{
				oMapSQL.getCacheGroupNames();
				if(oMapSQL.getCacheGroupNamesAsString() != null && oMapSQL.getCacheGroupNamesAsString().length() > 0)
					CacheList.getInstance().flushGroups(oMapSQL.getCacheGroupNames());
			}
		}

		return oRet;
	}

	public Object executeMapLdap(DirContext oDirContext, Map mapParam) throws Exception
	{
		if(oDirContext == null)
		{
			throw new Exception("[RelationalPFWBroker] oDirContext is null");
		}

		if(oMapSQL == null)
		{
			throw new SQLException("[RelationalPFWBroker] Map SQL object is null");
		}

		DynaPFWStatement oStatement = new DynaPFWStatement();
		return oStatement.executeLdap(oMapSQL, oParamMap, oDirContext, mapParam, oResultMap);

	}

	private String getParamsAsString(Map mapParam)
	{
		if(oParamMap != null)
		{
			StringBuffer sbData = new StringBuffer();
			String[] asData = oParamMap.getNameArray();
			for(int i = 0; i < asData.length; i++)
			{
				if(mapParam.get(asData[i]) != null)
					sbData.append(mapParam.get(asData[i]));
			}

			Collection objValues = mapParam.values();
			if(mapParam != null)
			{
				Object[] aobjValues = objValues.toArray();
				for(int i = 0; i < objValues.size(); i++)
					sbData.append(aobjValues[i]);
			}
			return sbData.toString();
		}
		return "";
	}

	static {
		sTransactionType = DefaultIFrameProperties.getPropertyAsString("global.command.transaction", "local");
		htSQLTypes.put("ARRAY", String.valueOf(java.sql.Types.ARRAY));
		htSQLTypes.put("BIGINT", String.valueOf(java.sql.Types.BIGINT));
		htSQLTypes.put("BINARY", String.valueOf(java.sql.Types.BINARY));
		htSQLTypes.put("BIT", String.valueOf(java.sql.Types.BIT));
		htSQLTypes.put("BLOB", String.valueOf(java.sql.Types.BLOB));
		htSQLTypes.put("CHAR", String.valueOf(java.sql.Types.CHAR));
		htSQLTypes.put("CLOB", String.valueOf(java.sql.Types.CLOB));
		htSQLTypes.put("DATE", String.valueOf(java.sql.Types.DATE));
		htSQLTypes.put("DATETIME", String.valueOf(java.sql.Types.TIMESTAMP));
		htSQLTypes.put("DECIMAL", String.valueOf(java.sql.Types.DECIMAL));
		htSQLTypes.put("DISTINCT", String.valueOf(java.sql.Types.DISTINCT));
		htSQLTypes.put("DOUBLE", String.valueOf(java.sql.Types.DOUBLE));
		htSQLTypes.put("FLOAT", String.valueOf(java.sql.Types.FLOAT));
		htSQLTypes.put("INTEGER", String.valueOf(java.sql.Types.INTEGER));
		htSQLTypes.put("JAVA_OBJECT", String.valueOf(java.sql.Types.JAVA_OBJECT));
		htSQLTypes.put("LONGVARBINARY", String.valueOf(java.sql.Types.LONGVARBINARY));
		htSQLTypes.put("LONGVARCHAR", String.valueOf(java.sql.Types.LONGVARCHAR));
		htSQLTypes.put("NULL", String.valueOf(java.sql.Types.NULL));
		htSQLTypes.put("NUMERIC", String.valueOf(java.sql.Types.NUMERIC));
		htSQLTypes.put("OTHER", String.valueOf(java.sql.Types.OTHER));
		htSQLTypes.put("REAL", String.valueOf(java.sql.Types.REAL));
		htSQLTypes.put("REF", String.valueOf(java.sql.Types.REF));
		htSQLTypes.put("SMALLINT", String.valueOf(java.sql.Types.SMALLINT));
		htSQLTypes.put("STRUCT", String.valueOf(java.sql.Types.STRUCT));
		htSQLTypes.put("TIME", String.valueOf(java.sql.Types.TIME));
		htSQLTypes.put("TIMESTAMP", String.valueOf(java.sql.Types.TIMESTAMP));
		htSQLTypes.put("TINYINT", String.valueOf(java.sql.Types.TINYINT));
		htSQLTypes.put("VARBINARY", String.valueOf(java.sql.Types.VARBINARY));
		htSQLTypes.put("VARCHAR", String.valueOf(java.sql.Types.VARCHAR));
	}
}

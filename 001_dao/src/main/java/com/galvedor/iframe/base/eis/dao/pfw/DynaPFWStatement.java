/*
 * Builds and runs statements described by a mapped-SQL definition. prepareSQL joins the
 * definition's fragments into SQL text, turns each ##name## into a JDBC "?" while recording the
 * name, its SQL type and its stored-procedure direction, and then writes #name# values straight
 * into the text. executeStatement expands $name$ elements, prepares a statement or call, binds
 * values by the recorded placeholder order, and turns the outcome into an update count, a single
 * value, a list of beans, or the out parameters of a procedure. executeLdap uses the same map
 * conventions to search, add, modify or delete directory entries. executeStatement reads the state
 * that prepareSQL fills, so prepareSQL must run first on the same instance.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.pfw.fragment.BaseFragment;
import com.galvedor.iframe.commons.datastruct.KeyValueTypeList;
import com.galvedor.iframe.commons.datastruct.OrderedMap;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.transform.SeparatorTokenizer;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import org.apache.commons.beanutils.PropertyUtils;

public class DynaPFWStatement {
	protected static transient Logger log =
		Logger.getLogger(DynaPFWStatement.class);
	/**
	 * Three delimiter syntaxes are handled in turn: ##name## becomes a bound "?", #name# is
	 * replaced by literal text at prepare time, and $name$ is replaced by literal text at
	 * execution time; a doubled delimiter emits one literal delimiter.
	 */
	private static final String PREPARED_STATEMENT_PARAMETER_TOKEN = "##";
	private static final String PARAMETER_TOKEN = "#";
	private static final String ELEMENT_TOKEN = "$";
	/**
	 * prepareSQL compares these type names with equals, while executeStatement and executeLdap
	 * compare them with equalsIgnoreCase.
	 */
	public static final String QUERY="query";
	public static final String UPDATE="update";
	public static final String STORED_PROCEDURE="stored_procedure";
	/**
	 * searchLdap compares a result-map type against this class name; a match collects every value
	 * of a multi-valued attribute.
	 */
	private static final String KEY_VALUE_TYPE_LIST =
		"com.galvedor.iframe.commons.datastruct.KeyValueTypeList";
	
	/**
	 * Maps each placeholder name to its SQL type name; a repeated name keeps a single entry.
	 */
	private Map oMapParamType = new OrderedMap();
	// the name of each ## placeholder in order, a repeated name once for each place
	private List oParamNames = new ArrayList();
	
	private static final String STORED_PROC_IN = "IN";
	private static final String STORED_PROC_OUT = "OUT";
	private static final String STORED_PROC_INOUT = "INOUT";
	/**
	 * A parameter with this SQL type is read back as a cursor, both when binding a call and when
	 * choosing how to read a procedure's result.
	 */
	private static final String SQL_TYPE_OTHER = "OTHER";
	
	/**
	 * Maps each stored-procedure placeholder to IN, OUT or INOUT; IN is the default when no
	 * direction is declared.
	 */
	private Map oMapStoreProcType = new OrderedMap();
	/**
	 * Maps each stored-procedure placeholder to the class name that supplies its cursor type, or
	 * to null.
	 */
	private Map oMapStoreProcTypeClass = new OrderedMap();
	
	/**
	 * Holds the SQL after both prepare passes: "?" markers and inlined #values# are in place, and
	 * $elements$ are still unexpanded.
	 */
	private String sSQL = "";
	private DynaPFWMapSQL oMapSQL = null;

	/**
	 * The pass order matters: the # pass would read "##x##" as two escaped "#" and produce "#x#",
	 * so ## placeholders are consumed first. The second pass receives this.oMapSQL, which the
	 * first pass has just set to mapSQL.
	 */
	public void prepareSQL(DynaPFWMapSQL mapSQL,Map oParamMap, DynaPFWParamMap oClassParamMap){
		preparePreparedStatementSQL(mapSQL,oParamMap,oClassParamMap);
		prepareNonPreparedStatementSQL(this.oMapSQL,oParamMap,oClassParamMap);
	}
	
	/**
	 * Example: " select * from t where id = ##id## and a = ##a## " becomes "... id = ? and a = ? "
	 * with oParamNames [id, a]. Each call appends to the name lists and never clears them, so the
	 * recorded positions assume one prepareSQL per instance.
	 */
	private void preparePreparedStatementSQL(DynaPFWMapSQL mapSQL,Map oParamMap, DynaPFWParamMap oClassParamMap) {
		SeparatorTokenizer parser = null;
		parser =new SeparatorTokenizer(getSql(mapSQL,oParamMap), PREPARED_STATEMENT_PARAMETER_TOKEN, true);
		StringBuffer sbNewSQL = new StringBuffer();
		String nextToken = null;
		String previousToken = null;
		while (parser.hasMoreTokens()) {
			nextToken = parser.nextToken();
			// A token right after an opening ## is either another ##, which is an escape, or a
			// placeholder name.
			if (PREPARED_STATEMENT_PARAMETER_TOKEN.equals(previousToken)) {
				if (PREPARED_STATEMENT_PARAMETER_TOKEN.equals(nextToken)) {
					sbNewSQL.append(PREPARED_STATEMENT_PARAMETER_TOKEN);
					// Clearing the token stops the following token from being treated as coming
					// right after a delimiter.
					nextToken = null;
				} else {					
					// Only the three known statement types emit a "?"; any other type drops the
					// placeholder but still requires its closing delimiter.
					if ((mapSQL.getType().equals(this.QUERY)) ||
						(mapSQL.getType().equals(this.UPDATE)) ||
						(mapSQL.getType().equals(this.STORED_PROCEDURE))) {
						String sqlType = oClassParamMap.getSQLTypeByName(nextToken);
						// The type map keeps one entry per name, but oParamNames gets one entry
						// per occurrence. The binding methods depend on this to number positions,
						// so "##a## ... ##a##" binds a at positions 1 and 2.
						oMapParamType.put(nextToken, sqlType);
						oParamNames.add(nextToken);
					
						if (mapSQL.getType().equals(this.STORED_PROCEDURE)) {
							// With no declared direction the placeholder is bound as input only
							// and is never registered as an output.
							if (oClassParamMap.getStoredProcTypeByName(nextToken) == null) {
								oMapStoreProcType.put(nextToken, DynaPFWStatement.STORED_PROC_IN);
								oMapStoreProcTypeClass.put(nextToken, null);
							} else {
								oMapStoreProcType.put(nextToken, oClassParamMap.getStoredProcTypeByName(nextToken));
								oMapStoreProcTypeClass.put(nextToken, oClassParamMap.getStoredProcTypeClassByName(nextToken));
							}
						}
						sbNewSQL.append("?");
					}
				}

				// This consumes the token that must close the placeholder; any other token means
				// the placeholder was left unbalanced.
				if (!PREPARED_STATEMENT_PARAMETER_TOKEN.equals(parser.nextToken())) {
					throw new IllegalArgumentException(
						"Unterminated inline parameter in mapped statement ("
							+ mapSQL.getId()
							+ ").");
				}
				nextToken = null;
			} else {
				// A bare delimiter token outside a placeholder is dropped, and only the text
				// between delimiters is kept.
				if (!PREPARED_STATEMENT_PARAMETER_TOKEN.equals(nextToken)) {
					sbNewSQL.append(nextToken);
				}
			}
			previousToken = nextToken;
		}
		sSQL = sbNewSQL.toString();
		this.oMapSQL  = mapSQL;
	}
	
	/**
	 * Runs over sSQL, not the fragment text, and inlines values as literal SQL text rather than
	 * binding them. For example, #sort# with the map entry sort="name" yields name. A missing key
	 * or a null value inserts the text "null", and a null map inserts an empty string.
	 */
	private void prepareNonPreparedStatementSQL(DynaPFWMapSQL mapSQL,Map oParamMap, DynaPFWParamMap oClassParamMap){
		StringTokenizer parser = new StringTokenizer(sSQL , PARAMETER_TOKEN, true);
		StringBuffer sbNewSQL = new StringBuffer();
		String nextToken = null;
		String previousToken = null;
		
		while (parser.hasMoreTokens()) {
			nextToken = parser.nextToken();
			if (PARAMETER_TOKEN.equals(previousToken)) {
				// "##" at this point produces a single literal "#".
				if (PARAMETER_TOKEN.equals(nextToken)) {
					sbNewSQL.append(PARAMETER_TOKEN);
					nextToken = null;
				} else {
					String  sParam = "";
					if ((mapSQL.getType().equals(this.QUERY))
							|| (mapSQL.getType().equals(this.UPDATE))
							|| (mapSQL.getType().equals(this.STORED_PROCEDURE))) {
						if(oParamMap != null ){
							sParam = String.valueOf(oParamMap.get(nextToken));
						} else {
							sParam = String.valueOf("");
						}
						sbNewSQL.append(sParam);
					}

					// The placeholder name must be followed by its closing "#".
					if (!PARAMETER_TOKEN.equals(parser.nextToken())) {
						throw new IllegalArgumentException(
							"Unterminated inline parameter in mapped statement ("
								+ mapSQL.getId()
								+ ").");
					}
					nextToken = null;
				}
			} else {
				if (!PARAMETER_TOKEN.equals(nextToken)) {
					sbNewSQL.append(nextToken);
				}
			}
			previousToken = nextToken;
		}
		sSQL = sbNewSQL.toString();
		this.oMapSQL  = mapSQL;
	}
	
	/**
	 * Each non-empty fragment text is padded with one space on each side; a fragment decides its
	 * own text from parameterObject. For example, fragments "select a", "" and "from t" give "
	 * select a  from t ".
	 */
	protected String getSql(DynaPFWMapSQL mapSQL, Object parameterObject) {
		StringBuffer sbSqlFrag = new StringBuffer();

		Iterator iterFragment = mapSQL.getChildFragments();
		while (iterFragment.hasNext()) {
			BaseFragment sqlFragment = (BaseFragment) iterFragment.next();

			String sSqlFragment = sqlFragment.getSqlFragment(parameterObject);

			if (sSqlFragment.length() > 0) {
				sbSqlFrag.append(" ").append(sSqlFragment).append(" ");
			}
		}
		return sbSqlFrag.toString();				
	}
	
	/**
	 * Narrows a JDBC BigDecimal to the wrapper named by typeName using BigDecimal's narrowing
	 * methods. For example, 12.7 as java.lang.Integer gives 12, and 300 as java.lang.Byte keeps
	 * the low 8 bits and gives 44. For any other type name the BigDecimal is returned unchanged.
	 */
	private Object ConvertToValidNumericType(Object valueObject, String typeName) {
		// To enable parsing of NULL values in numeric fields from BigDecimal to
		// its relevant data type		
		if (valueObject == null) {
			//Default fields are converted to a non-null value to match the Data Types as defined in the resultMap
			valueObject = ConvertToValidDefaultNumericType(valueObject,typeName);
		} else {
			if (typeName.equals("java.lang.Integer")) {
				valueObject = new Integer(((BigDecimal) valueObject).intValue());
			} else if (typeName.equals("java.lang.Byte")) {
				valueObject = new Byte(((BigDecimal) valueObject).byteValue());
			} else if (typeName.equals("java.lang.Short")) {
				valueObject =
					new Short(((BigDecimal) valueObject).shortValue());
			} else if (typeName.equals("java.lang.Long")) {
				valueObject = new Long(((BigDecimal) valueObject).longValue());
			} else if (typeName.equals("java.lang.Float")) {
				valueObject =
					new Float(((BigDecimal) valueObject).floatValue());
			} else if (typeName.equals("java.lang.Double")) {
				valueObject =
					new Double(((BigDecimal) valueObject).doubleValue());
			}
		} //to cater the null values   
		return valueObject;
	}	
	
	/**
	 * Gives a zero of the named numeric wrapper; for any other type name the incoming value, null
	 * when called from the converters, is returned.
	 */
	private Object ConvertToValidDefaultNumericType(
		Object valueObject,
		String typeName) {
			
		if (typeName.equals("java.lang.Integer")) {
			valueObject = new Integer(0);
		} else if (typeName.equals("java.lang.Byte")) {
			valueObject = new Byte("0");
		} else if (typeName.equals("java.lang.Short")) {
			valueObject = new Short("0");
		} else if (typeName.equals("java.lang.Long")) {
			valueObject = new Long("0");
		} else if (typeName.equals("java.lang.Float")) {
			valueObject = new Float("0");
		} else if (typeName.equals("java.lang.Double")) {
			valueObject = new Double("0");
		}
		return valueObject;
	}	
	
	/**
	 * Dispatches on the prepared type. An update returns an Integer row count. A result class of
	 * the java.lang package returns the first column of the first row. A result map returns a List
	 * of beans, optionally paged. A stored procedure without a cursor returns a list holding one
	 * bean built from its out parameters. Anything else returns null.
	 */
	public Object executeStatement(Connection oConn, Map oParamMap, DynaPFWResultMap oClassResultMap) throws SQLException {
		CallableStatement oCSt  = null;
		PreparedStatement oPSt = null;
		Statement oSt = null;
		ResultSet oRS = null;
		Object returnList = null;
		
		try{
			if (log.isDebugEnabled()) {
				log.debug("Executing SQL: " + this.sSQL);
			}
			
			if(oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.QUERY)){
				oPSt = createStatement(oConn, this.sSQL, oParamMap);
				applyParameterMap(oPSt, oParamMap, this.oMapParamType);
				oRS = oPSt.executeQuery();
			}else if(oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.UPDATE)){
				oPSt = createStatement(oConn, this.sSQL, oParamMap);
				applyParameterMap(oPSt, oParamMap, this.oMapParamType);
				int iRowCount = oPSt.executeUpdate();
				returnList = new Integer(iRowCount);
				// Returning here still runs the finally block, which passes the statement to
				// freeResources.
				return returnList;
			}else if (oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.STORED_PROCEDURE)) {
				// Removes the padding spaces that getSql put around the fragments before the call
				// text is prepared.
				this.sSQL = this.sSQL.trim();
				oCSt = prepareCall(oConn,this.sSQL, oParamMap);
				
				applyParameterMap(
						oCSt,
						oParamMap,
						this.oMapParamType,
						this.oMapStoreProcType,
						this.oMapStoreProcTypeClass);

				oCSt.execute();
			}
			
			String sResultClass = this.oMapSQL.getResultClass();
			
			if (oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.STORED_PROCEDURE)) {
				// With no OTHER-typed parameter, the out parameters are read into a single bean,
				// and the result-class handling below is skipped.
				if(!this.oMapParamType.containsValue(SQL_TYPE_OTHER)){
					return getSingleRecordFromStoredProcedure(oCSt, oClassResultMap);
				}else{
					// The cursor out parameter becomes the result set, and it is mapped below in
					// the same way as a query's.
					oRS = getResultSetFromStoredProcedure(oCSt);
				}
			}
			
			if (sResultClass != null) {

				// A non-simple result class returns null, as does an empty result. Otherwise the
				// first column is converted; for example, a BigDecimal count with java.lang.Long
				// becomes a Long.
				if (isSimpleType(Class.forName(sResultClass))&& oRS.next()) {
					returnList = oRS.getObject(1);
					returnList = convertToNumericType(returnList, sResultClass);
				}

			} else if(oClassResultMap != null){

				Integer pStart = null;
				Integer pPageSize = null;

				int iSkippedRows = -1;
				int iResultSize = -1;
				boolean bHasRecords = true;

				if (oParamMap != null) {
					// The paging values must be Integer; any other type raises ClassCastException,
					// which the catch below wraps as an SQLException.
					pStart =
						(Integer) oParamMap.get("startIndex");
					pPageSize =
						(Integer) oParamMap.get("pageSize");
				}

				if (pStart != null) {
					iSkippedRows = pStart.intValue();
					// Example: startIndex 20 and pageSize 10 skip 20 rows and then map rows 21 to
					// 30. When fewer than 20 rows exist, the result is an empty list.
					bHasRecords = seekToPosition(oRS, iSkippedRows);
				}

				if (pPageSize != null) {
					// -1 means no page limit, so every remaining row is mapped.
					iResultSize = pPageSize.intValue();
				}

				ArrayList array = new ArrayList();

				if (bHasRecords) {

					int iCurrentRecordCount = 0;

					// The bean class is created once per row through its no-argument constructor.
					// The field, name and type arrays are parallel by index.
					Class objectClass =
						Class.forName(oClassResultMap.getParamClass());
					String[] sDBField = oClassResultMap.getFieldArray();
					String[] sObjField = oClassResultMap.getNameArray();
					String[] sType = oClassResultMap.getTypeArray();

					Object objRow = null;
					while (oRS.next()
						&& (iResultSize == -1
							|| iCurrentRecordCount < iResultSize)) {
						objRow = objectClass.newInstance();
						
						for (int i = 0; i < sDBField.length; i++) {
							// Columns are read by name, so each sDBField entry must match a column
							// label in the result set.
							Object o = oRS.getObject(sDBField[i]);

							o = convertToNumericType(o, sType[i]);

							PropertyUtils.setProperty(objRow, sObjField[i], o);
						}

						iCurrentRecordCount++;

						if (objRow != null) {
							array.add(objRow);
						}
					}
				}
				returnList = array;
			}
			
		} catch (Exception e) {
			// Checked exceptions from reflection and bean property access are wrapped, so callers
			// only handle SQLException, with the original as the cause.
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), e);
		} finally {
			// The result set is passed to freeResources before the statements that produced it.
			RelationalPFWBroker.freeResources(null, null, oRS);

			RelationalPFWBroker.freeResources(null, oCSt, null);
			RelationalPFWBroker.freeResources(null, oPSt, null);
			RelationalPFWBroker.freeResources(null, oSt, null);
		}
		
		return returnList;
	}
	
	/**
	 * Builds one bean from the procedure's out parameters: each result-map property named like a
	 * placeholder is read from that placeholder's position. The list always holds exactly one
	 * bean.
	 */
	private ArrayList getSingleRecordFromStoredProcedure(CallableStatement oCSt,
			DynaPFWResultMap oClassResultMap) throws ClassNotFoundException, InstantiationException, SQLException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		ArrayList array = new ArrayList();
		Class objectClass = Class.forName(oClassResultMap.getParamClass());
		String[] sObjField = oClassResultMap.getNameArray();
		String[] sType = oClassResultMap.getTypeArray();
		Object objRow = null;
		Object o;
		int j = 0;
		int i = 0;
		
		objRow = objectClass.newInstance();
		for (i = 0; i < sObjField.length; i++) {
			j = 0;
			boolean isoutParam = false;
			
			// j ends at the 1-based position of the first matching name. For example, with
			// oParamNames [id, name, total], the property "total" reads position 3.
			for (Iterator iter = this.oParamNames.iterator(); iter.hasNext();) {
				j++;
				if(sObjField[i].equals((String) iter.next())){
					isoutParam = true;
					break;
				}
			}
			// Properties with no placeholder of the same name keep the bean's default value.
			if(isoutParam){
				o = oCSt.getObject(j);
				o = convertToNumericType(o, sType[i]);
				PropertyUtils.setProperty(objRow, sObjField[i], o);
			}
		}
		if (objRow != null) {
			array.add(objRow);
		}
		
		return array;
	}

	/**
	 * Returns the out parameter at the position of the first OTHER-typed placeholder, cast to
	 * ResultSet, or null when there is none.
	 */
	private ResultSet getResultSetFromStoredProcedure(CallableStatement oCSt) throws SQLException {

		String pProcParamName;
		int j = 0;
		boolean isOutParam = false;
		ResultSet oRS = null;
		for (Iterator iter = oParamNames.iterator(); iter.hasNext();) {
			j++;
			pProcParamName = (String) iter.next();
			if(((String) oMapParamType.get(pProcParamName)).equals(SQL_TYPE_OTHER)){
				isOutParam = true;
				break;
			}
		}
		
		if(isOutParam){
			oRS = (ResultSet)oCSt.getObject(j);
		}
		return oRS;
	}
	
	/**
	 * A query returns a List of beans, while an update returns null; after either, the directory
	 * context is passed to freeResources.
	 */
	public Object executeLdap(DynaPFWMapSQL oMapSQL, DynaPFWParamMap paramMap,DirContext oLDAP, Map oParamMap, DynaPFWResultMap oClassResultMap) throws Exception {
		Object oResult = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("Executing ldap query: " + this.sSQL);
			}
			if(oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.QUERY)){
				oResult = searchLdap(oMapSQL,oLDAP, oParamMap, oClassResultMap);
			}else if(oMapSQL.getType().equalsIgnoreCase(DynaPFWStatement.UPDATE)){
				createUpdateDeleteLDAP(paramMap, oLDAP, oParamMap);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			RelationalPFWBroker.freeResources(oLDAP);
		}
		
		return oResult;
	}

	/**
	 * Searches only when both the search base and the filter are in the map; otherwise it returns
	 * an empty list. Each search result becomes one bean whose properties are filled from
	 * attributes whose IDs equal the result map's field names.
	 */
	private Object searchLdap(
		DynaPFWMapSQL oMapSQL,
		DirContext oLDAP,
		Map oParamMap,
		DynaPFWResultMap oClassResultMap)
		throws
			NamingException,
			ClassNotFoundException,
			InstantiationException,
			IllegalAccessException,
			InvocationTargetException,
			NoSuchMethodException {
		NamingEnumeration results = null;
		int scope ;
		ArrayList array = new ArrayList();
		Object objRow = null;	

		if (oParamMap.containsKey(PFWLdap.LDAP_SEARCH_BASE) && oParamMap.containsKey(PFWLdap.LDAP_SEARCH_FILTER)) {

			if(oParamMap.containsKey(PFWLdap.LDAP_SEARCH_SCOPE)){
				// The scope follows the SearchControls numbering: 0 object, 1 one level, 2
				// subtree. Subtree is used when the key is absent.
				scope = Integer.parseInt((oParamMap.get(PFWLdap.LDAP_SEARCH_SCOPE).toString()));	
			}else{
				scope = ((SearchControls.SUBTREE_SCOPE));	
			}
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(scope);
			
				results =
					oLDAP.search(
					oParamMap.get(PFWLdap.LDAP_SEARCH_BASE).toString(),
					oParamMap.get(PFWLdap.LDAP_SEARCH_FILTER).toString(),
						constraints);
		}
		
		String sResultClass = oMapSQL.getResultClass();

		if(oClassResultMap != null){
			Class objectClass = Class.forName(oClassResultMap.getParamClass());
			String[] sDBField = oClassResultMap.getFieldArray();
			String[] sObjField = oClassResultMap.getNameArray();
			String[] sType = oClassResultMap.getTypeArray();

			while (results != null && results.hasMore()) {
				javax.naming.directory.SearchResult si = (javax.naming.directory.SearchResult) results.next();

				javax.naming.directory.Attributes result = si.getAttributes();
				
				objRow = objectClass.newInstance();
				boolean hasDBField = false;

				for (NamingEnumeration ne = result.getAll();
					ne.hasMoreElements();
					) {
					javax.naming.directory.Attribute attr =
						(javax.naming.directory.Attribute) ne.next();
					String aID = attr.getID();

					for (int j = 0; j < sDBField.length; j++) {
						if (aID.equals(sDBField[j])) {
							hasDBField = true;
							// Multi-valued mapping: each value is stored under the keys "0", "1"
							// and so on. Each value is converted against its own class name, which
							// leaves it as it is.
							if (sType[j].equals(DynaPFWStatement.KEY_VALUE_TYPE_LIST)) {
								KeyValueTypeList keyValueList =
									new KeyValueTypeList();
								int i = 0;
								
								for (Enumeration e = attr.getAll();
									e.hasMoreElements();
									) {
									Object o = e.nextElement();
									o = convertToNumericType(o, o.getClass().getName());
									keyValueList.add(
										Integer.toString(i),
										o,
										o.getClass().getName());
									i++;
								}
								
								PropertyUtils.setProperty(objRow, sObjField[j], keyValueList);
							} else {
								// Single-valued mapping sets the property once per value, so the
								// last value of the attribute wins.
								for (Enumeration e = attr.getAll();
								e.hasMoreElements();
								) {
									Object o = e.nextElement();
									o = convertToNumericType(o, sType[j]);
									PropertyUtils.setProperty(objRow, sObjField[j], o);
								}
							}
						}
					}
				}
				
				// Entries that have none of the mapped attributes are not added.
				if (objRow != null && hasDBField==true) {
					array.add(objRow);
				}
			} //end while
		}
		return array;
	}

	/**
	 * The LDAP type declared for the DN parameter selects the operation: create the entry, modify
	 * its attributes, or delete it. Nothing happens when the map has neither "dn" nor "DN".
	 */
	private void createUpdateDeleteLDAP(DynaPFWParamMap paramMap,
			DirContext oLDAP, Map oParamMap) throws NamingException {
		
		String sDNKey = null;
		String BASICATTRIBUTECLASSNAME = "javax.naming.directory.BasicAttribute";
		String sAttsID;
		
		if(oParamMap.containsKey("dn"))
		{
			sDNKey = "dn";
		}
		// Checked after "dn", so "DN" wins when both keys are present.
		if(oParamMap.containsKey("DN"))
		{
			sDNKey = "DN";
		}
		
		//Create Attribute List
		if(sDNKey != null) {
			if(paramMap.getLDAPTypeByName(sDNKey).equalsIgnoreCase(PFWLdap.LDAP_TYPE_ADD)){
				
				Object oAttributeValues = null;
				BasicAttributes oBAs = new BasicAttributes();
				
				for(Iterator iter = oParamMap.keySet().iterator(); iter.hasNext();){
					// Get attribute Name
					sAttsID =(String) iter.next();
					if(!sAttsID.equals(sDNKey)){
						oAttributeValues = oParamMap.get(sAttsID);
						if (oAttributeValues != null) {
							// Exact class-name comparison: a BasicAttribute value is added with
							// its own ID and values, while any other value, including a subclass,
							// goes to the branch below.
							if (oAttributeValues.getClass().getName().equals(BASICATTRIBUTECLASSNAME)){
								oBAs.put((Attribute) oAttributeValues);
							} else {
								// Any other non-null value becomes an attribute under the map key;
								// null values are skipped.
								oBAs.put(sAttsID, oAttributeValues);
							}							
						}
					}
				}
				
				//Attribute List for a single record
				oLDAP.createSubcontext(oParamMap.get(sDNKey).toString(), oBAs);
			
				
			}else if(paramMap.getLDAPTypeByName(sDNKey).equalsIgnoreCase(PFWLdap.LDAP_TYPE_UPDATE)){
				int iModItems=0;
				ModificationItem[] oModItems;
				BasicAttribute oModAttribute;
				Object oModValue = null;
				
				// one slot for every attribute except the DN key
				oModItems = new ModificationItem[oParamMap.size() - 1];
				
				for(Iterator iter = oParamMap.keySet().iterator(); iter.hasNext();){
					// Get attribute Name
					sAttsID =(String) iter.next();
					if(!sAttsID.equals(sDNKey)){
						oModValue = oParamMap.get(sAttsID);
						oModAttribute = new BasicAttribute(sAttsID, oModValue); 
								
						// Each attribute's own LDAP type picks the change: add, replace or remove.
						// The items are stored in order from slot 0.
						if(paramMap.getLDAPTypeByName(sAttsID).equalsIgnoreCase(PFWLdap.LDAP_TYPE_ADD))		
							oModItems[iModItems++] = new ModificationItem(DirContext.ADD_ATTRIBUTE, oModAttribute);
						else if(paramMap.getLDAPTypeByName(sAttsID).equalsIgnoreCase(PFWLdap.LDAP_TYPE_UPDATE))
							oModItems[iModItems++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, oModAttribute);
						else if(paramMap.getLDAPTypeByName(sAttsID).equalsIgnoreCase(PFWLdap.LDAP_TYPE_DEL))
							oModItems[iModItems++] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, oModAttribute);
					}
				}
				
				// The modify call is only made when at least one item was built.
				if(iModItems>0){
					oLDAP.modifyAttributes(oParamMap.get(sDNKey).toString(), oModItems);
				}
			
			}else if(paramMap.getLDAPTypeByName(sDNKey).equalsIgnoreCase(PFWLdap.LDAP_TYPE_DEL)){
				oLDAP.destroySubcontext(oParamMap.get(sDNKey).toString());
			}
		}
	}
	
	/**
	 * $name$ elements are expanded here at execution time from parameterObject, after the prepare
	 * passes have run.
	 */
	protected PreparedStatement createStatement(Connection oConn, String sSqlString, Object parameterObject) throws SQLException {
		PreparedStatement oPSt = null;
		String sSqlText = processDynamicElements(sSqlString, parameterObject);
		
		oPSt = oConn.prepareStatement(sSqlText);
		
		return oPSt;
	}
	
	protected CallableStatement prepareCall(Connection oConn, String sSqlString, Object parameterObject) throws SQLException {		
		CallableStatement oCSt = null;
		String sSqlText = processDynamicElements(sSqlString, parameterObject);
		
		oCSt = oConn.prepareCall(sSqlText);
		
		return oCSt;
	}	
	
	/**
	 * Example: "from $table$" with a bean whose table property is "orders" gives "from orders".
	 * "$$" yields a literal "$". The error message reads oMapSQL, so prepareSQL must have run.
	 */
	protected String processDynamicElements(String sSqlString, Object parameterObject) {
		StringTokenizer parser = new StringTokenizer(sSqlString, ELEMENT_TOKEN, true);
		StringBuffer    newSql = new StringBuffer();
		String          token = null;
		String          lastToken = null;
		 
        while (parser.hasMoreTokens()) {
            token = parser.nextToken();
            if (ELEMENT_TOKEN.equals(lastToken)) {
                if (ELEMENT_TOKEN.equals(token)) {
                    newSql.append(ELEMENT_TOKEN);
                    token = null;
                } else {
                	Object value=null;
                	if(parameterObject!=null){
                	    // A java.lang parameter such as a String or an Integer is inserted in
                	    // place of every element, whatever the element's name.
                	    if (isSimpleType(parameterObject.getClass())) {
                	    value = parameterObject;
                	  } else {
                       try
						{
						    // A property that cannot be read prints its stack trace and inserts
						    // nothing, exactly as a null value does.
						    value = PropertyUtils.getProperty(parameterObject, token);
						} catch (Exception x)
						{
						    x.printStackTrace();
						    value = null;
						}
                	  }
                  }
                	if (value!=null){
                	    newSql.append(String.valueOf(value));
                	}

                    if (!ELEMENT_TOKEN.equals(parser.nextToken()))
                    {
                        throw new RuntimeException("Unterminated inline parameter in mapped statement ("
                                        + oMapSQL.getId() + ").");
                    }
                    token = null;
                }
            } else {
                if (!ELEMENT_TOKEN.equals(token)) {
                    newSql.append(token);
                }
            }

            lastToken = token;
        }

        return newSql.toString();
	}

	/**
	 * Example: java.lang.String and java.lang.Integer count as simple, while java.util.HashMap
	 * does not.
	 */
	private boolean isSimpleType(Class clazz) {
		return clazz.getName().startsWith("java.lang.");
	}	

	/**
	 * Binds in oParamNames order with 1-based positions. Type names and names are recorded
	 * together, so an empty type map also means there are no placeholders to bind.
	 */
	private void applyParameterMap(PreparedStatement pStmt, Map oParamMap, Map oParamTypeMap) throws SQLException {

		Object pObj = null;
		String pParamName;
		String sDataType;

		// nothing to bind without parameter types
		if (oParamTypeMap == null || oParamTypeMap.size() == 0) {
			return;
		}
		
		int j = 0;

		for (Iterator iter = oParamNames.iterator(); iter.hasNext();) {
			j++;
			pParamName = (String) iter.next();
			if (oParamMap != null) {
				pObj = oParamMap.get(pParamName);
			} else {
				pObj = null;
			}

			sDataType = (String) oParamTypeMap.get(pParamName);
			// The type name is looked up in htSQLTypes and the code found there is parsed; a name
			// missing from the table gives Integer.parseInt(null), which throws
			// NumberFormatException.
			int iXMLType = Integer.parseInt((String) RelationalPFWBroker.htSQLTypes.get(sDataType));

			if (pObj == null) {
				pStmt.setNull(j, iXMLType);
			} else {
				pStmt.setObject(j, pObj, iXMLType);
			}

		} //end for	

	}
	
	/**
	 * Positions follow oParamNames just as in the prepared-statement version, but each position's
	 * direction decides how it is handled. OUT registers the position only, IN binds it only, and
	 * INOUT does both on the same position.
	 */
	@SuppressWarnings("rawtypes")
	private void applyParameterMap(CallableStatement cStmt, Map oParamMap, Map oParamTypeMap,
			Map oStoredProcTypeMap, Map oStoredProcTypeClassMap) throws SQLException
	{

		Object pObj = null;
		String pProcParamName;
		String sDataType;

		// nothing to bind without parameter types
		if (oParamTypeMap == null || oParamTypeMap.size() == 0)
		{
			return;
		}

		int j = 0;

		for (Iterator iter = oParamNames.iterator(); iter.hasNext();)
		{
			j++;
			pProcParamName = (String) iter.next();
			if (oParamMap != null)
			{
				pObj = oParamMap.get(pProcParamName);
			} else
			{
				pObj = null;
			}

			sDataType = (String) oParamTypeMap.get(pProcParamName);
			String pProcParamType = (String) oStoredProcTypeMap.get(pProcParamName);
			int iXMLType = Integer.parseInt((String) RelationalPFWBroker.htSQLTypes.get(sDataType));

			if (pProcParamType.equalsIgnoreCase(DynaPFWStatement.STORED_PROC_OUT)
					|| pProcParamType.equalsIgnoreCase(DynaPFWStatement.STORED_PROC_INOUT))
			{
				// A cursor out parameter needs a declared type class. That class is created
				// reflectively, and its getDatabaseSpecificCursorType supplies the type code to
				// register.
				if (sDataType.equals(SQL_TYPE_OTHER))
				{
					IStoredProcTypeClass oCursorTypeClass = null;
					if (oStoredProcTypeClassMap.get(pProcParamName) == null)
					{
						// These SQLExceptions carry no message or cause, so a missing, unloadable
						// or non-instantiable type class all look alike to the caller.
						throw new SQLException();
					}
					
					
					try
					{
						oCursorTypeClass = (IStoredProcTypeClass) Class.forName(
								(String) oStoredProcTypeClassMap.get(pProcParamName)).newInstance();
						
					} catch (InstantiationException e)
					{
						throw new SQLException();
					} catch (IllegalAccessException e)
					{
						throw new SQLException();
					} catch (ClassNotFoundException e)
					{
						throw new SQLException();
					}
					
					cStmt.registerOutParameter(j, oCursorTypeClass.getDatabaseSpecificCursorType());
				} else
				{
					cStmt.registerOutParameter(j, iXMLType);
				}
			}
			
			if (pProcParamType.equalsIgnoreCase(DynaPFWStatement.STORED_PROC_IN)
					|| pProcParamType.equalsIgnoreCase(DynaPFWStatement.STORED_PROC_INOUT))
			{
				if (pObj == null)
				{
					// A null or missing value is bound as SQL NULL with the mapped type.
					cStmt.setNull(j, iXMLType);
				} else
				{
					cStmt.setObject(j, pObj, iXMLType);
				}
			}
		} //end for		
	}	
	
	// Check if the cursor has advanced to wanted position.
	private boolean seekToPosition(ResultSet oRS, int iSkipRows) throws SQLException {
		int iRowCount=0;
		
		// A skip of zero returns true without moving the cursor.
		if(iSkipRows==0){
			return true;
		}
		
		// Each next() consumes one row. For example, a skip of 3 over a two-row result returns
		// false, and a negative skip never matches, so it consumes every row and returns false.
		while(oRS.next()){
			iRowCount++;
			
			if(iRowCount==iSkipRows){
				return true;
			}
		
		}

		return false;
		
	}

	/**
	 * A null becomes a zero of the named numeric wrapper, or stays null for other names. A
	 * BigDecimal is narrowed by ConvertToValidNumericType. Any other value is returned as it is,
	 * except in the Long case below.
	 */
	private Object convertToNumericType(
			Object valueObject,
			String typeName) {
			if (valueObject == null) {
				valueObject = ConvertToValidDefaultNumericType(valueObject,typeName);
			} else if (valueObject.getClass() == BigDecimal.class) {
				valueObject = ConvertToValidNumericType(valueObject,typeName);
			} else if (valueObject instanceof Long && typeName.equals(Integer.class.getName())) {
				String returnValue = String.valueOf(valueObject);
				valueObject = new Integer(returnValue);
			}
		        
		   return valueObject;
		} 
	
}

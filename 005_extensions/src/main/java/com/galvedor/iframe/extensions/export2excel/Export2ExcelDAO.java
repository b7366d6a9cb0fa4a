/*
 * Reads a code type's table out of the database for export, and writes rows read back from a sheet
 * into a table. getTableMetaData runs the mapped query that yields the table details for a code
 * type id. getTableData takes the first of those details and returns the table's column names and
 * its rows as lists of strings. saveTableData updates each row by its key columns and inserts it
 * when no row matches. Every method takes its connection from the database named by PFW_ID and
 * frees it in a finally block.
 */
package com.galvedor.iframe.extensions.export2excel;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO;
import com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase;
import com.galvedor.iframe.base.eis.dao.pfw.RelationalPFWBroker;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CacheList;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to handle all the database fetching operations 
 * @see com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO
 */
public class Export2ExcelDAO
    extends BasePFWDAO {
    /**
     * Read once per instance from the "global.pfwId" property, falling back to "unknown" when it
     * is not set.
     */
    private String PFW_ID = DefaultIFrameProperties.getPropertyAsString("global.pfwId", 
                                                                        "unknown");

    
	/**This method takes the Hashmap as an input, executes the query mapped as
	* "/codeadmin/getCodeTypeTable" and returns the arraylist of table Names 
	* 
	* @param oMap The hashmap input
	* @return The ArrayList of table names obtained
	* @throws DAOException	If an Error occurs while retrieving the table names.
	*/
    public ArrayList getTableMetaData(Map oMap) throws DAOException {
        // Stays empty and is returned as is when oMap is null.
        ArrayList tableNames = new ArrayList();

        Connection oConnection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        if (oMap != null) {
            try {
                PFWDatabase db = getDatabase(PFW_ID);
                oConnection = getConnection(db);
                // The mapped query looks for its parameter under "codeTypeId", so the value is
                // copied there; the caller's map is changed as a side effect.
                oMap.put("codeTypeId", oMap.get("tableData"));
                RelationalPFWBroker oBroker = getBroker(db, "/codeadmin/getCodeTypeTable");
                // A result that is not an ArrayList throws ClassCastException, which the last
                // catch wraps in a DAOException.
                ArrayList oList =  (ArrayList) oBroker.executeMapSQL(oConnection, oMap);
				for (int i =0;i<oList.size();i++){
                	tableNames.add(oList.get(i));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw new DAOException(e);
            } catch (DAOException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new DAOException(e);
            } finally {
                // ps and rs are never assigned here, so only the connection is actually released.
                freeResources(oConnection, ps, rs);
            }
        }
        return tableNames;
    }

    /**
	 * This method takes the Hashmap as an input and returns the hashmap of all the contents and the column names
	 * 
	 * @param oMap The Hashmap input
	 * @return The hashmap containing header and data of the selected table
	 * @throws DAOException
	 */
    public HashMap getTableData(Map oMap) 
		throws DAOException {
        ArrayList tableColumns = new ArrayList();
        Connection oConnection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSetMetaData md = null;
        HashMap hm = new HashMap(4);
        ArrayList data = new ArrayList();
		
        if (oMap != null) {
            try {
                PFWDatabase db = getDatabase(PFW_ID);
                oConnection = getConnection(db);
                // Only the first entry of tableDetails is used; an empty list throws
                // IndexOutOfBoundsException, which is wrapped in a DAOException.
                ArrayList tableDetails = new ArrayList((ArrayList) oMap.get("tableDetails"));
                // With a non-empty code type column the rows are filtered to those whose column
                // equals tableData; otherwise the whole table is read.
                if (((CodeTypeTableTO) tableDetails.get(0)).getColCodeTypeId() != null && ((CodeTypeTableTO) tableDetails.get(0)).getColCodeTypeId().length() > 0) {
                ps = oConnection.prepareStatement(new StringBuffer("select * from ").append(((CodeTypeTableTO) tableDetails.get(0)).getCodeTypeTable()).append(" where ").append(((CodeTypeTableTO) tableDetails.get(0)).getColCodeTypeId()).
                                                  append(" = ?").toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                ps.setString(1, (String) oMap.get("tableData"));
                } else {
					ps = oConnection.prepareStatement(new StringBuffer("select * from ").append(((CodeTypeTableTO) tableDetails.get(0)).getCodeTypeTable()).toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                }  
                ps.setFetchSize(50);
                ps.setFetchDirection(ResultSet.FETCH_FORWARD);
                rs = ps.executeQuery();
                    
                md = rs.getMetaData();
				int count = md.getColumnCount();
                // JDBC columns start at 1, hence i + 1; the header keeps the same order as the
                // cells of each data row.
                for (int i = 0; i < count; i++) {
                    tableColumns.add(md.getColumnName(i + 1));
                }
                hm.put("header", tableColumns);
                while (rs.next()) {
                    ArrayList row = new ArrayList();
                    for (int i = 0; i < count; i++) {
                        Object oValue = rs.getObject(i + 1);
                        // A SQL null becomes "" so every row holds exactly count strings; other
                        // values use toString, e.g. a BigDecimal of 12.50 gives "12.50".
                        if (oValue == null)
                            row.add("");
                        else
                            row.add(oValue.toString());
                    }
                    data.add(row);
                }
                hm.put("data", data);

            } catch (SQLException e) {
                e.printStackTrace();
                throw new DAOException(e);
            } catch (DAOException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new DAOException(e);
            } finally {
                freeResources(oConnection, ps, rs);
            }
        }
        
        // When oMap is null the map is returned empty, without the "header" and "data" keys.
        return hm;
    }
    /**
     * Writes the rows read back from a sheet into sTable: each row updates the row with the same
     * key values, or is inserted when there is none. The first row holds the column names; an
     * empty cell is written as null, a cell of a numeric column as a number.
     *
     * @return the number of rows written
     */
    public int saveTableData(String sTable, List oPrimaryKeys, List oRows) throws DAOException {
        // The first row must hold the column names; an empty oRows throws
        // IndexOutOfBoundsException before any connection is opened.
        List oColumns = (List) oRows.get(0);
        StringBuffer sbSet = new StringBuffer();
        StringBuffer sbWhere = new StringBuffer();
        StringBuffer sbColumns = new StringBuffer();
        StringBuffer sbValues = new StringBuffer();
        ArrayList updateOrder = new ArrayList();
        // For columns [ID, NAME, AGE] with key [ID], this loop builds "NAME" = ?, "AGE" = ? and
        // adds 1 and 2 to updateOrder.
        for (int i = 0; i < oColumns.size(); i++) {
            String sColumn = quote((String) oColumns.get(i));
            sbColumns.append(i > 0 ? ", " : "").append(sColumn);
            sbValues.append(i > 0 ? ", ?" : "?");
            if (!oPrimaryKeys.contains(oColumns.get(i))) {
                sbSet.append(sbSet.length() > 0 ? ", " : "").append(sColumn).append(" = ?");
                updateOrder.add(new Integer(i));
            }
        }
        // Key columns come after the set columns, so updateOrder ends as [1, 2, 0], matching the
        // order of the update's parameters.
        for (int i = 0; i < oColumns.size(); i++) {
            if (oPrimaryKeys.contains(oColumns.get(i))) {
                sbWhere.append(sbWhere.length() > 0 ? " and " : "").append(quote((String) oColumns.get(i))).append(" = ?");
                updateOrder.add(new Integer(i));
            }
        }

        Connection oConnection = null;
        PreparedStatement psUpdate = null;
        PreparedStatement psInsert = null;
        int iWritten = 0;
        try {
            oConnection = getConnection(getDatabase(PFW_ID));
            // This select is never executed; it is prepared only so its metadata gives each
            // column's SQL type. It is then closed and the variable reused for the insert.
            psInsert = oConnection.prepareStatement(new StringBuffer("select ").append(sbColumns).append(" from ")
                    .append(quote(sTable)).toString());
            ResultSetMetaData md = psInsert.getMetaData();
            boolean[] abNumber = new boolean[oColumns.size()];
            for (int i = 0; i < abNumber.length; i++) {
                int iType = md.getColumnType(i + 1);
                // NUMERIC through DOUBLE covers the java.sql.Types codes from NUMERIC to DOUBLE,
                // such as DECIMAL, INTEGER, SMALLINT, FLOAT and REAL; TINYINT and BIGINT lie
                // outside that range and are added separately.
                abNumber[i] = iType >= Types.NUMERIC && iType <= Types.DOUBLE || iType == Types.TINYINT || iType == Types.BIGINT;
            }
            psInsert.close();
            psUpdate = oConnection.prepareStatement(new StringBuffer("update ").append(quote(sTable)).append(" set ")
                    .append(sbSet).append(" where ").append(sbWhere).toString());
            psInsert = oConnection.prepareStatement(new StringBuffer("insert into ").append(quote(sTable)).append(" (")
                    .append(sbColumns).append(") values (").append(sbValues).append(")").toString());
            // Starts at 1 to skip the header row.
            for (int r = 1; r < oRows.size(); r++) {
                List oRow = (List) oRows.get(r);
                for (int i = 0; i < updateOrder.size(); i++) {
                    int iColumn = ((Integer) updateOrder.get(i)).intValue();
                    psUpdate.setObject(i + 1, value(oRow, iColumn, abNumber[iColumn]));
                }
                // Zero updated rows means no row has these key values, so the whole row is
                // inserted with every column in header order.
                if (psUpdate.executeUpdate() == 0) {
                    for (int i = 0; i < oColumns.size(); i++) {
                        psInsert.setObject(i + 1, value(oRow, i, abNumber[i]));
                    }
                    psInsert.executeUpdate();
                }
                // Counts each row once, whether it was updated or inserted.
                iWritten++;
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            // the table's cached lookups (its cache group) are stale now, also after a failed row
            CacheList.getInstance().flushGroup(sTable);
            // The insert statement is freed without the connection, so the second call is the only
            // one that closes the connection.
            freeResources(null, psInsert, null);
            freeResources(oConnection, psUpdate, null);
        }
        return iWritten;
    }

    /**
     * A missing cell (the row is shorter than the header) or an empty one becomes null. In a
     * numeric column the text becomes a BigDecimal, e.g. "42.0" becomes 42.0. Text that is not a
     * number throws NumberFormatException, which passes through because saveTableData catches only
     * SQLException.
     */
    private static Object value(List oRow, int i, boolean bNumber) {
        String sValue = i < oRow.size() ? (String) oRow.get(i) : null;
        return sValue == null || sValue.length() == 0 ? null : bNumber ? (Object) new BigDecimal(sValue) : sValue;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, e.g. my"col becomes
     * "my""col".
     */
    private static String quote(String sName) {
        return new StringBuffer("\"").append(sName.replaceAll("\"", "\"\"")).append("\"").toString();
    }
}

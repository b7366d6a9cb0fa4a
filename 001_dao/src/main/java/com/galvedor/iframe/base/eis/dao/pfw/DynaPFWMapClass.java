/*
 * Collects, while a mapping is read, how one class maps to a table: its id, table name, field
 * names and types, SQL column names and types, primary keys, a version column and cache settings.
 * Each list keeps insertion order, and its array getter returns a fresh array on each call.
 * BasePFWDAO copies these values into a broker.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.ArrayList;

public class DynaPFWMapClass {

    private String sId = null;
    private String sTableName = null;
    private int iVersionColumn = -1;

    private ArrayList oListField = new ArrayList();
    private ArrayList oListFieldType = new ArrayList();
    private ArrayList oListSQLField = new ArrayList();
    private ArrayList oListSQLFieldType = new ArrayList();
    private ArrayList oListPK = new ArrayList();

    private String sCacheGroup = null;
    private String sCacheEnabled = null;

    public DynaPFWMapClass() { }

    public void setId(String id) { this.sId = id; }
    public String getId() { return sId; }

    public void setTableName(String tablename) { this.sTableName = tablename; }
    public String getTableName() { return sTableName; }

    public void setCacheGroup(String cacheGroup) { this.sCacheGroup = cacheGroup; }
    public String getCacheGroup() { return sCacheGroup; }

    /**
     * A null value is stored as an empty string, so getCacheEnabled returns null only when this
     * setter was never called.
     */
    public void setCacheEnabled(String cacheEnabled) {
        if (cacheEnabled == null) {
            this.sCacheEnabled = "";
        } else {
            this.sCacheEnabled = cacheEnabled;
        }
    }
    public String getCacheEnabled() { return sCacheEnabled; }

    public void addField(String field) { oListField.add(field); }
    public String[] getFieldArray() { return (String[]) oListField.toArray(new String[0]); }

    public void addFieldType(String fieldType) { oListFieldType.add(fieldType); }
    public String[] getFieldTypeArray() { return (String[]) oListFieldType.toArray(new String[0]); }

    public void addSQLField(String sqlField) { oListSQLField.add(sqlField); }
    public String[] getSQLFieldArray() { return (String[]) oListSQLField.toArray(new String[0]); }

    public void addSQLFieldType(String sqlFieldType) { oListSQLFieldType.add(sqlFieldType); }
    public String[] getSQLFieldTypeArray() { return (String[]) oListSQLFieldType.toArray(new String[0]); }

    public void addPK(String key) { oListPK.add(key); }
    public String[] getPKArray() { return (String[]) oListPK.toArray(new String[0]); }

    /**
     * Stores the position of field in the SQL field list, so the SQL fields must be added first.
     * With SQL fields ID, NAME and VER, setVersionField("VER") gives 2, and an unknown or not yet
     * added field gives -1, the same as the initial value.
     */
    public void setVersionField(String field) { iVersionColumn = oListSQLField.indexOf(field); }
    public int getVersionColumn() { return iVersionColumn; }
}

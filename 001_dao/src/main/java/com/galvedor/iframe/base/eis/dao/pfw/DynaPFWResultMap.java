/*
 * Holds one result-map definition: its id, a class name, and three lists of property field, name
 * and type values. The lists grow in document order with one entry per add call, and each getter
 * returns a new String array copied from its list. Position i describes one property across all
 * three arrays only when every property supplied all three values.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.ArrayList;

public class DynaPFWResultMap {
    private String id = null;
    private String paramClass = null;
    private ArrayList fieldList = new ArrayList();
    private ArrayList nameList = new ArrayList();
    private ArrayList typeList = new ArrayList();

    public DynaPFWResultMap() {
        super();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setParamClass(String paramClass) {
        this.paramClass = paramClass;
    }

    public String getParamClass() {
        return this.paramClass;
    }

    public void addField(String field) {
        fieldList.add(field);
    }

    public String[] getFieldArray() {
        return (String [])fieldList.toArray(new String[0]);
    }

    public void addName(String name) {
        nameList.add(name);
    }

    public String[] getNameArray() {
        return (String [])nameList.toArray(new String[0]);
    }

    public void addType(String type) {
        typeList.add(type);
    }

    public String[] getTypeArray() {
        return (String [])typeList.toArray(new String[0]);
    }
}

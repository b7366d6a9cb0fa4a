/*
 * Holds one database entry of the configuration: its id, the JNDI name of its data source and the
 * mapping file names listed for it, all filled by the Digester rules in DynaPFWServlet. Parsed
 * mappings are kept not in the instance but in the shared CacheList, under keys built from
 * PFW_MAPPING_CACHE, so every PFWDatabase reads and writes the same entries.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.finder.CacheList;

import java.util.ArrayList;
import java.util.List;

public class PFWDatabase
{

    public PFWDatabase()
    {
        sId = null;
        sDataSourceJNDI = null;
        oMappingName = new ArrayList();
    }

    public String getId()
    {
        return sId;
    }

    public void setId(String id)
    {
        sId = id;
    }

    public String getDataSourceJNDI()
    {
        return sDataSourceJNDI;
    }

    public void setDataSourceJNDI(String dataSourceJNDI)
    {
        sDataSourceJNDI = dataSourceJNDI;
    }

    public ArrayList getMappingList()
    {
        return oMappingName;
    }

    /**
     * Appends rather than replaces, because the Digester calls this once per <mapping href>
     * element; two mapping elements give a two-name list.
     */
    public void setMappingName(String mappingName)
    {
        oMappingName.add(mappingName);
    }

    /**
     * Stores the mapping under its file name, then again under each map-class id and each map-sql
     * id, so getPFWMapping finds the whole mapping by any of them; a null mapping is ignored.
     */
    public void addPFWMapping(String mappingFileName, DynaPFWMapping dynapfwmapping)
    {
        if(dynapfwmapping == null)
            return;
        CacheList.getInstance().putObject(PFW_MAPPING_CACHE, (new StringBuffer()).append(PFW_MAPPING_CACHE).append(mappingFileName).toString(), dynapfwmapping, true);
        List oMapClass = dynapfwmapping.getMapClassList();
        if(oMapClass != null)
        {
            for(int i = 0; i < oMapClass.size(); i++)
            {
                DynaPFWMapClass dpfwmc = (DynaPFWMapClass)oMapClass.get(i);
                CacheList.getInstance().putObject(PFW_MAPPING_CACHE, (new StringBuffer()).append(PFW_MAPPING_CACHE).append(dpfwmc.getId()).toString(), dynapfwmapping, true);
            }

        }
        List oMapSQL = dynapfwmapping.getMapSQLList();
        if(oMapSQL != null)
        {
            for(int i = 0; i < oMapSQL.size(); i++)
            {
                DynaPFWMapSQL dpfwms = (DynaPFWMapSQL)oMapSQL.get(i);
                CacheList.getInstance().putObject(PFW_MAPPING_CACHE, (new StringBuffer()).append(PFW_MAPPING_CACHE).append(dpfwms.getId()).toString(), dynapfwmapping, true);
            }

        }
    }

    /**
     * Key is the class prefix followed directly by the name, with no separator and no entry id.
     */
    public DynaPFWMapping getPFWMapping(String mappingFileName)
    {
        return (DynaPFWMapping)CacheList.getInstance().getObject((new StringBuffer()).append(PFW_MAPPING_CACHE).append(mappingFileName).toString());
    }

    private String sId;
    private String sDataSourceJNDI;
    private ArrayList oMappingName;
    /**
     * Evaluates to "class com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase.PFW_MAPPING", since
     * appending a Class uses its toString.
     */
    private static final String PFW_MAPPING_CACHE = (new StringBuffer()).append(PFWDatabase.class).append(".PFW_MAPPING").toString();

}

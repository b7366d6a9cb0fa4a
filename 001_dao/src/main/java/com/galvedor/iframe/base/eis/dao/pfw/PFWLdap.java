/*
 * Holds one LDAP entry of the configuration: its id, data source JNDI name, directory connection
 * settings and mapping file names. DynaPFWServlet's Digester rules fill these from the ldap,
 * data-source, ldap-jndi and mapping elements. Parsed mappings go to the shared CacheList under a
 * prefix built from this class, distinct from PFWDatabase's, so the same file name is cached
 * separately for LDAP and database entries. The public static strings give search-parameter names,
 * search-scope values and operation type names.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.finder.CacheList;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.SearchControls;

public class PFWLdap
{

    public PFWLdap()
    {
        sId = null;
        sDataSourceJNDI = null;
        sInitCtx = null;
        sLdapHost = null;
        sLdapAuthType = null;
        sLdapLoginPrincipal = null;
        sLdapLoginPassword = null;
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

    public String getInitCtx()
    {
        return sInitCtx;
    }

    public void setInitCtx(String initCtx)
    {
        sInitCtx = initCtx;
    }

    public String getLdapHost()
    {
        return sLdapHost;
    }

    public void setLdapHost(String ldapHost)
    {
        sLdapHost = ldapHost;
    }

    public String getLdapAuthType()
    {
        return sLdapAuthType;
    }

    public void setLdapAuthType(String ldapAuthType)
    {
        sLdapAuthType = ldapAuthType;
    }

    public String getLdapLoginPrincipal()
    {
        return sLdapLoginPrincipal;
    }

    public void setLdapLoginPrincipal(String ldapLoginPrincipal)
    {
        sLdapLoginPrincipal = ldapLoginPrincipal;
    }

    public String getLdapLoginPassword()
    {
        return sLdapLoginPassword;
    }

    public void setLdapLoginPassword(String ldapLoginPassword)
    {
        sLdapLoginPassword = ldapLoginPassword;
    }

    public ArrayList getMappingList()
    {
        return oMappingName;
    }

    /**
     * Appends, because the Digester calls it for each <mapping href> inside an <ldap>; a repeated
     * name is added again.
     */
    public void setMappingName(String mappingName)
    {
        oMappingName.add(mappingName);
    }

    /**
     * Caches the mapping under its file name and under every map-class and map-sql id it contains;
     * a null mapping leaves the cache untouched.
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
     * Finds a mapping by file name or by any map-class or map-sql id cached through addPFWMapping,
     * under this class's prefix only.
     */
    public DynaPFWMapping getPFWMapping(String mappingFileName)
    {
        return (DynaPFWMapping)CacheList.getInstance().getObject((new StringBuffer()).append(PFW_MAPPING_CACHE).append(mappingFileName).toString());
    }

    private String sId;
    private String sDataSourceJNDI;
    /**
     * This field and the four after it are set from the init_ctx, ldap_host, ldap_auth_type,
     * ldap_login_principal and ldap_login_password attributes of ldap-jndi.
     */
    private String sInitCtx;
    private String sLdapHost;
    private String sLdapAuthType;
    private String sLdapLoginPrincipal;
    private String sLdapLoginPassword;
    private ArrayList oMappingName;
    /**
     * Evaluates to "class com.galvedor.iframe.base.eis.dao.pfw.PFWLdap.PFW_MAPPING".
     */
    private static final String PFW_MAPPING_CACHE = (new StringBuffer()).append(PFWLdap.class).append(".PFW_MAPPING").toString();
    /**
     * JNDI scope constants as decimal strings: OBJECT_SCOPE 0 gives "0", ONELEVEL_SCOPE 1 gives
     * "1" and SUBTREE_SCOPE 2 gives "2". Like the names below, they are public and not final, so
     * any code can reassign them.
     */
    public static String sLdapSearchScope_OBJECT_SCOPE = Integer.toString(SearchControls.OBJECT_SCOPE);
    public static String sLdapSearchScope_ONELEVEL_SCOPE = Integer.toString(SearchControls.ONELEVEL_SCOPE);
    public static String sLdapSearchScope_SUBTREE_SCOPE = Integer.toString(SearchControls.SUBTREE_SCOPE);
    /**
     * Fixed names for search base, scope and filter.
     */
    public static String LDAP_SEARCH_BASE = "SearchBase";
    public static String LDAP_SEARCH_SCOPE = "SearchScope";
    public static String LDAP_SEARCH_FILTER = "SearchFilter";
    /**
     * Operation type names as plain upper-case strings.
     */
    public static String LDAP_TYPE_ADD = "ADD";
    public static String LDAP_TYPE_UPDATE = "UPDATE";
    public static String LDAP_TYPE_DEL = "DELETE";

}

/*
 * Reads the menu data of one repository through the PFW broker layer. The database is chosen by a
 * PFW id that defaults to the global.pfwId property, or to unknown. getMenuDisplayerMappings
 * returns the repository's mapping rows with one query. getMenus loads the top-level items, those
 * with no parent, and fills in each subtree through the private getMenus, which queries children
 * by parent item id, one query per item, on the same connection and broker. Both public methods
 * build their WHERE text by concatenation, double quotes through escapeSql, and release the
 * connection in finally.
 */
package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.base.eis.dao.pfw.BasePFWDAO;
import com.galvedor.iframe.base.eis.dao.pfw.PFWDatabase;
import com.galvedor.iframe.base.eis.dao.pfw.RelationalPFWBroker;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class MenuDAO extends BasePFWDAO
{
    /**
     * These are the column names used to build the WHERE clauses passed to the broker.
     */
    private static String DB_FIELD_REPOSITORY_ID = "REPOSITORY_ID";
    private static String DB_FIELD_PARENT_ITEM_ID = "PARENT_ITEM_ID";
    private static String DB_FIELD_ITEM_SEQ = "ITEM_SEQ";

    /**
     * This is set on each construction; the String constructor and setPFW_ID replace it, and every
     * query method reads it when choosing the database.
     */
    private String PFW_ID = DefaultIFrameProperties.getPropertyAsString( "global.pfwId" , "unknown");

    public MenuDAO()
    {
    }

    /**
     * This constructor overrides default properties
     */
    public MenuDAO( String sPFW_ID )
    {
        PFW_ID = sPFW_ID;
    }

    /**
     * Set PFW_ID.
     * @param sPFW_ID the PFW_ID to set
     */
    public void setPFW_ID( String sPFW_ID )
    {
        this.PFW_ID = sPFW_ID;
    }
    /**
     * Get PFW_ID.
     * @return String PFW_ID
     */
    public String getPFW_ID()
    {
        return PFW_ID;
    }

    public Vector getMenuDisplayerMappings(String sRepositoryId) throws DAOException
    {
        Connection oConnection = null;
        
        try
        {
			if (log.isDebugEnabled())
			   log.debug("In getMenuDisplayerMappings().");
			
            PFWDatabase oDatabase = getDatabase( PFW_ID );
			
            oConnection = getConnection( oDatabase );

            RelationalPFWBroker oBroker = getBroker( oDatabase, MenuDisplayerMappingTO.class);

            StringBuffer sbClause = new StringBuffer();
			sbClause.append(DB_FIELD_REPOSITORY_ID);
			sbClause.append(" = '").append(escapeSql(sRepositoryId)).append("'");
			
            // For repository id a'b the clause is REPOSITORY_ID = 'a''b', and the broker fills
            // MenuDisplayerMappingTO objects from the matching rows.
            return oBroker.materializeListWith(sbClause.toString(), oConnection);
        }
        catch (SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            // This runs after the result is built or an exception is thrown, so the connection is
            // freed either way.
            freeResources(oConnection);
        }
    }
 
    public Vector getMenus(String sRepositoryId) throws DAOException
    {
        Connection oConnection = null;
        
        try
        {
			PFWDatabase oDatabase = getDatabase( PFW_ID );
			
            oConnection = getConnection( oDatabase);

            RelationalPFWBroker oBroker = getBroker( oDatabase, MenuTO.class);

            StringBuffer sbClause = new StringBuffer();
			sbClause.append(DB_FIELD_REPOSITORY_ID);
			sbClause.append(" = '").append(escapeSql(sRepositoryId)).append("' and ");
			// Only root items are selected here, ordered by ITEM_SEQ; deeper levels come from the
			// recursive helper.
			sbClause.append(DB_FIELD_PARENT_ITEM_ID).append(" IS NULL ORDER BY ");
			sbClause.append(DB_FIELD_ITEM_SEQ).append(" ASC");
			
            Vector vMenuTO = oBroker.materializeListWith(sbClause.toString(), oConnection);
			for (int i = 0; i < vMenuTO.size(); i++)
			{
				MenuTO oMenuTO = (MenuTO)vMenuTO.elementAt(i);
				// The whole tree walk shares this connection and broker, so the connection must
				// stay open until the loop finishes, which the finally below ensures.
				oMenuTO = getMenus(oConnection, oBroker, oMenuTO, sRepositoryId);
				vMenuTO.setElementAt(oMenuTO,i);
			}
			
			return vMenuTO;
        }
        catch (SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            freeResources(oConnection);
        }
    }
	
	private MenuTO getMenus(Connection oConnection, RelationalPFWBroker oBroker, 
	            MenuTO oMenuTO, String sRepositoryId) throws SQLException
	{
		if (oMenuTO == null)
			return null;
		
		StringBuffer sbClause = new StringBuffer();
		sbClause.append(DB_FIELD_REPOSITORY_ID);
		sbClause.append(" = '").append(escapeSql(sRepositoryId)).append("' and ");
		sbClause.append(DB_FIELD_PARENT_ITEM_ID).append(" ='");
		// For example, for repository R and item 10 the clause reads REPOSITORY_ID = 'R' and
		// PARENT_ITEM_ID ='10' ORDER BY ITEM_SEQ ASC.
		sbClause.append(escapeSql(oMenuTO.getItemId())).append("' ORDER BY ");
		sbClause.append(DB_FIELD_ITEM_SEQ).append(" ASC");			
		
		Vector vMenuTO = oBroker.materializeListWith(sbClause.toString(), oConnection);
		 		
		if (vMenuTO.size() == 0)
			return oMenuTO;
		else 
		{
			for( int i = 0; i < vMenuTO.size(); i++ )
			{
				MenuTO oChildMenuTO = (MenuTO)vMenuTO.elementAt(i);
				// The helper returns the same child it was given, now with its children attached,
				// so the contains check guards a replace that matters only if a different object
				// came back.
				oChildMenuTO = getMenus( oConnection, oBroker, oChildMenuTO, sRepositoryId );
				if( vMenuTO.contains(oChildMenuTO))
					continue;
				vMenuTO.setElementAt(oChildMenuTO,i);
			}
			// For example, take item A with rows B (seq 1) and C (seq 2), where B has child D. D
			// is attached to B first, then A receives B and C in that order, and addMenu skips any
			// entry A already holds.
			for( int i = 0; i < vMenuTO.size(); i++ )
				oMenuTO.addMenu((MenuTO)vMenuTO.elementAt(i));
		}			
		return oMenuTO;
	}	

	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSql(String sValue)
	{
		// Null passes through, and appending it to a clause writes the text null. O'Brien becomes
		// O''Brien.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}

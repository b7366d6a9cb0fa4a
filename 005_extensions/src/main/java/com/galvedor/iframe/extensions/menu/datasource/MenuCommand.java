/*
 * Loads one menu repository and converts its stored rows into the objects the menu display layer
 * uses. getRepository reads the repository id from the request map and asks MenuDAO for the
 * displayer mapping rows and the already nested menu tree. It then copies each transfer object
 * into a MenuDisplayerMapping or a MenuComponent by matching bean properties. The result map holds
 * both lists, under "mapping" and "menu".
 */
package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.ejb.command.BaseCommand;
import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.extensions.menu.MenuComponent;
import com.galvedor.iframe.extensions.menu.displayer.MenuDisplayerMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.beanutils.PropertyUtils;

public class MenuCommand extends BaseCommand
{
	
	public Map getRepository( Map oMap ) throws CommandException
	{
		// A missing key yields null, and the DAO then writes the text null inside the quoted
		// clause.
		String sRepositoryId = (String)oMap.get("repository_id");
		try{
			MenuDAO oDAO = new MenuDAO();

			// get all displayer mapping
			Vector vDisplayerMapping = oDAO.getMenuDisplayerMappings( sRepositoryId );
			Vector vMapping = new Vector();
			
			for( int i = 0; i < vDisplayerMapping.size(); i++ )
			{
				MenuDisplayerMappingTO oTO = (MenuDisplayerMappingTO)vDisplayerMapping.elementAt(i);
				MenuDisplayerMapping oMapping = new MenuDisplayerMapping();
				PropertyUtils.copyProperties( oMapping, oTO );
                vMapping.addElement( oMapping );				
			}  
			
			// get all menu		
			Vector vMenuTO = oDAO.getMenus( sRepositoryId );
			Vector vMenuComponent = new Vector();
			
			for( int i = 0; i < vMenuTO.size(); i++ )
			{
				MenuTO oMenuTO = (MenuTO)vMenuTO.elementAt(i);
				MenuComponent oMenuComponent = new MenuComponent();
				PropertyUtils.copyProperties(oMenuComponent, oMenuTO);
				// The DAO has already attached each top item's children, so this call converts the
				// whole subtree into components, not only this row.
				oMenuComponent = recurseCopyProperties( oMenuComponent, oMenuTO );
				vMenuComponent.addElement(oMenuComponent);				
			}	         
			
			HashMap oMapResult = new HashMap();
			oMapResult.put( "mapping", vMapping );
			oMapResult.put( "menu", vMenuComponent );	
			
			return oMapResult;					
		}catch(Exception e){
			e.printStackTrace();
			throw new CommandException(e);
		} 				
	}

	private MenuComponent recurseCopyProperties( MenuComponent oMenuComponent, MenuTO oMenuTO ) throws Exception
	{
		ArrayList aMenuTO = oMenuTO.getMenus();		
		// A leaf ends the recursion. Children are appended in list order, which the DAO sorts by
		// ITEM_SEQ, so the component tree keeps the display order.
		if( aMenuTO.size() == 0 ) 
		{
		    return oMenuComponent;		
		}else
		{
			for( int i = 0; i < aMenuTO.size(); i++ )
			{
				MenuTO oChildMenuTO = (MenuTO)aMenuTO.get(i);
				MenuComponent oChildMenuComponent = new MenuComponent();
				PropertyUtils.copyProperties( oChildMenuComponent, oChildMenuTO );
				oChildMenuComponent = recurseCopyProperties( oChildMenuComponent, oChildMenuTO );
				oMenuComponent.addMenuComponent( oChildMenuComponent );
			}
		}
		return oMenuComponent;		
	}
		
}

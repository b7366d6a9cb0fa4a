package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

import java.util.ArrayList;

/**
 * One menu item plus its ordered child items. MenuCommand copies its properties by name into
 * MenuComponent, so renaming an accessor here drops that value from the copy.
 */
public class MenuTO extends BaseTO
{
    protected String sItemId;
    protected String sRepositoryId;
    protected String sName;
    protected String sTitle;
    protected String sLocation;
    protected String sTarget;
    protected String sDescription;
    protected String sOnClick;
    protected String sOnMouseOver;
    protected String sOnMouseOut;
    protected String sImage;
    protected String sAltImage;
    protected String sToolTip;
    protected String sRoles;
    protected String sPage;
    /**
     * Top-level items are the rows whose PARENT_ITEM_ID is null. Children are loaded by matching
     * that column to their parent's item id.
     */
    protected String sParentItemId;
	/**
	 * Sibling order: the DAO sorts each level by ITEM_SEQ ascending.
	 */
	protected int iItemSeq;
	protected int iVersion; 
	/**
	 * Created with the object and never replaced, so getMenus() never returns null.
	 */
	protected ArrayList aMenu = new ArrayList();	
    
	/**
	 * Sets the sItemId.
	 * @param sItemId The sItemId to set
	 */
	public void setItemId(String sItemId)
	{
	    this.sItemId = sItemId;
	}	
	/**
	 * @return String
	 */
	public String getItemId()
	{
	    return sItemId;
	}	
	
	/**
	 * Sets the sRepositoryId.
	 * @param sRepositoryId The sRepositoryId to set
	 */
	public void setRepositoryId(String sRepositoryId)
	{
	    this.sRepositoryId = sRepositoryId;
	}	
	/**
	 * @return String
	 */
	public String getRepositoryId()
	{
	    return sRepositoryId;
	}	
	
	/**
	 * Sets the sName.
	 * @param sName The sName to set
	 */
	public void setName(String sName)
	{
	    this.sName = sName;
	}	
	/**
	 * @return String
	 */
	public String getName()
	{
	    return sName;
	}	
	
	/**
	 * Sets the sTitle.
	 * @param sTitle The sTitle to set
	 */
	public void setTitle(String sTitle)
	{
	    this.sTitle = sTitle;
	}	
	/**
	 * @return String
	 */
	public String getTitle()
	{
	    return sTitle;
	}	
	
	/**
	 * Sets the sLocation.
	 * @param sLocation The sLocation to set
	 */
	public void setLocation(String sLocation)
	{
	    this.sLocation = sLocation;
	}	
	/**
	 * @return String
	 */
	public String getLocation()
	{
	    return sLocation;
	}	
	
	/**
	 * Sets the sTarget.
	 * @param sTarget The sTarget to set
	 */
	public void setTarget(String sTarget)
	{
	    this.sTarget = sTarget;
	}	
	/**
	 * @return String
	 */
	public String getTarget()
	{
	    return sTarget;
	}	
	
	/**
	 * Sets the sDescription.
	 * @param sDescription The sDescription to set
	 */
	public void setDescription(String sDescription)
	{
	    this.sDescription = sDescription;
	}	
	/**
	 * @return String
	 */
	public String getDescription()
	{
	    return sDescription;
	}	
	
	/**
	 * Sets the sOnClick.
	 * @param sOnClick The sOnClick to set
	 */
	public void setOnClick(String sOnClick)
	{
	    this.sOnClick = sOnClick;
	}	
	/**
	 * @return String
	 */
	public String getOnClick()
	{
	    return sOnClick;
	}	
	
	/**
	 * Sets the sOnMouseOver.
	 * @param sOnMouseOver The sOnMouseOver to set
	 */
	public void setOnMouseOver(String sOnMouseOver)
	{
	    this.sOnMouseOver = sOnMouseOver;
	}	
	/**
	 * @return String
	 */
	public String getOnMouseOver()
	{
	    return sOnMouseOver;
	}             

	/**
	 * Sets the sOnMouseOut.
	 * @param sOnMouseOut The sOnMouseOut to set
	 */
	public void setOnMouseOut(String sOnMouseOut)
	{
	    this.sOnMouseOut = sOnMouseOut;
	}	
	/**
	 * @return String
	 */
	public String getOnMouseOut()
	{
	    return sOnMouseOut;
	}	

	/**
	 * Sets the sImage.
	 * @param sImage The sImage to set
	 */
	public void setImage(String sImage)
	{
	    this.sImage = sImage;
	}	
	/**
	 * @return String
	 */
	public String getImage()
	{
	    return sImage;
	}	
	
	/**
	 * Sets the sAltImage.
	 * @param sAltImage The sAltImage to set
	 */
	public void setAltImage(String sAltImage)
	{
	    this.sAltImage = sAltImage;
	}	
	/**
	 * @return String
	 */
	public String getAltImage()
	{
	    return sAltImage;
	}	
	
	/**
	 * Sets the sToolTip.
	 * @param sToolTip The sToolTip to set
	 */
	public void setToolTip(String sToolTip)
	{
	    this.sToolTip = sToolTip;
	}	
	/**
	 * @return String
	 */
	public String getToolTip()
	{
	    return sToolTip;
	}	
	
	/**
	 * Sets the sRoles.
	 * @param sRoles The sRoles to set
	 */
	public void setRoles(String sRoles)
	{
	    this.sRoles = sRoles;
	}	
	/**
	 * @return String
	 */
	public String getRoles()
	{
	    return sRoles;
	}	
	
	/**
	 * Sets the sPage.
	 * @param sPage The sPage to set
	 */
	public void setPage(String sPage)
	{
	    this.sPage = sPage;
	}	
	/**
	 * @return String
	 */
	public String getPage()
	{
	    return sPage;
	}	
	
	/**
	 * Sets the sParentItemId.
	 * @param sParentItemId The sParentItemId to set
	 */
	public void setParentItemId(String sParentItemId)
	{
	    this.sParentItemId = sParentItemId;
	}	
	/**
	 * @return String
	 */
	public String getParentItemId()
	{
	    return sParentItemId;
	}	

	/**
	 * Sets the iItemSeq.
	 * @param iItemSeq The iItemSeq to set
	 */
	public void setItemSeq(int iItemSeq)
	{
		this.iItemSeq = iItemSeq;
	}	

	/**
	 * @return int
	 */
	public int getItemSeq()
	{
		return iItemSeq;
	}

	/**
	 * Adds a sub menu unless it is already present.
	 * @param oMenuTO The sub menu to add
	 */
	public void addMenu(MenuTO oMenuTO)
	{
		// contains() uses equals() and scans the whole list, so adding n children costs about
		// n*n/2 comparisons. For example, 10 children take 45 comparisons. A duplicate is dropped,
		// and the order of first insertion is kept.
		if( aMenu.contains(oMenuTO) ) return;
	    aMenu.add(oMenuTO);
	}

	/**
	 * @return ArrayList
	 */
	public ArrayList getMenus()
	{
	    // Returns the live list, not a copy. Changes made through it alter this menu's children
	    // and bypass the duplicate check in addMenu.
	    return aMenu;
	}

	/**
	 * Sets the iVersion.
	 * @param iVersion The iVersion to set
	 */
	public void setVersion(int iVersion)
	{
	    this.iVersion = iVersion;
	}

	/**
	 * @return int
	 */
	public int getVersion()
	{
	    return iVersion;
	}   
  
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() { 
		StringBuffer sbBuff = new StringBuffer(); 
		sbBuff.append("MENU: [itemId=").append(sItemId);
		sbBuff.append(", repositoryId=").append(sRepositoryId);	
		// Reports only the number of direct children, so printing never walks the subtree.
		sbBuff.append(", subMenuSize=").append(aMenu.size());
		sbBuff.append("]");
		return sbBuff.toString();
	}    
}

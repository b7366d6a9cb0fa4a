/*
 * Declares the contract for password changes and password checks against a realm, login-name
 * lookup, creating and removing portal group pages, permission and protection checks that answer
 * with booleans or boolean arrays, and listing subject ids by group. No behaviour is given here.
 * Every list parameter and result is a raw List, so element types are not checked at compile time.
 */
package com.galvedor.iframe.commons.aa;

import java.util.List;

public interface IAAMethods {
	
	public abstract String modifyUserPassword(String subjectId, String password);
	
	public abstract boolean authEncryptedUSerPassword(String subjectId, String password, String realmName);
	
	public abstract boolean authUSerPassword(String subjectId, String password, String realmName);
	
	public abstract String getLoginNameBySubjectId(String subjectId);
	
	public abstract boolean createNewPortalGroupPage(String strSubjectId, List csDomain, String strGroupName, String strPermissionName, List arrResourceId);
	
	public abstract boolean[] getPortalPageAccessRight(List deltas, List subEs, List ownEs);
 
	public abstract boolean removePortalGroupPage(String strSubjectId, List csDomain, String strGroupName, String strPermissionName);
	
	public abstract boolean doesPortalUserHaveTheRequiredPermission(List listOfAllowedGroupIds, String uid);
	
	public abstract boolean[] areTheseResourcesProtected(List roleIdOrNames);
	
	/**
	 * Overload of the method above, told apart only by the extra userContext argument.
	 */
	public abstract boolean[] areTheseResourcesProtected(List usernames, String userContext);

	public abstract List getAllSubjectIdsInThisGroupUsingGroupId(String strGroupId);
	
	public abstract List getAllSubjectIdsInTheseGroupsUsingGroupId(List groupIds);

	public abstract List getAllSubjectIdsInThisGroupUsingGroupName(String strGroupName);
	
	public abstract List getAllSubjectIdsInTheseGroupsUsingGroupName(List groupNames);

	/**
	 * Unlike the lookups above, these two also take in the subgroups of the given group, found by
	 * id or by name.
	 */
	public abstract List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupId(String strGroupId);

	public abstract List getAllSubjectIdsInThisGroupAndItsSubgroupsUsingGroupName(String strGroupName);

}

package com.galvedor.iframe.commons.usi;

import java.util.Collection;
import java.util.List;

/**
 * This interface should ideally contain important methods extracted from
 * UserSessionInfo. This is the access point, developers should use usually, to
 * get information about the user.
 */
public interface IUserSessionInfo
{
    // Methods dealing with user details.

    /**
     * returns the unique user id of the user
     *
     * @return java.lang.String
     */
    public String getUserId();

    /**
     * Returns the login id of the user
     *
     * @return java.lang.String
     */
    public String getLoginId();

    /**
     * Returns the login type of the user
     *
     * @return java.lang.String
     */
    public String getLoginType();

    // Role Policy Methods

    /**
     * Returns the user roles linked to the user -- should be able to handle includes and/or calculations and others
     *
     * @return java.util.List
     */
    public List getUserRoles();

    /**
     * Returns the user roles linked to the user -- should be able to handle includes and other calculations and others
     *
     * @return java.util.List
     */
    public List getUserRoleNames();

    /**
     * Returns true if the user has all the roles in this list
     *
     * @param theserolelist A List of Roles
     */
    public boolean doesUserHaveAllTheseRole(Collection theserolelist);

    /**
     * Returns true if the user has all the rolenames in this list
     *
     * @param theserolelist A List of Role Names
     */
    public boolean doesUserHaveAllTheseRoleNames(Collection theserolelist);

    /**
     * Returns true if the user has a role of this type
     *
     * @param rolename A Role Name
     */
    public boolean doesUserHasThisRoleName(String rolename);

    /**
     * Returns true if the user has ANY of the roles in this list
     *
     * @param theserolelist A List of Roles
     */
    public boolean doesUserHaveAnyOfTheseRoleIds(List theserolelist);

    /**
     * Returns true if the user has any of the roles in this list
     *
     * @param theserolelist A List of Role Names
     */
    public boolean doesUserHaveAnyOfTheseRoleNames(List theserolelist);

    // GROUP Policy Methods

    /**
     * Returns the groups and items that this user administers
     */
    public List getGroupsAdministeredByUser();

    /**
     * Returns the ids of the groups of the user
     */
    public List getUserGroupsId();

    /**
     * Returns the list of immediate administrate liners of the user including his own groups
     */
    public List getImmediateAdministrators();

    /**
     * Is resource Allowed
     */
    public boolean isResourceAllowed(String resource, String doing);

    /**
     * Batch form of isResourceAllowed. This interface fixes neither the element type of resdo nor
     * how the results line up with it.
     */
    public boolean[] areTheseResourcesAllowed(List resdo);
}

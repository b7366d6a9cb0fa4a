/*
 * STAND-IN for the itrust sign-on and authorisation product's user session info. The real product
 * is a separate sign-in service that is not rebuilt here; this plain holder lets the project's
 * tags and menus run. SignOnServlet fills it from settings or request parameters.
 */
package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserSessionInfo implements IUserSessionInfo, Serializable {
    String userId;
    String loginId;
    String loginType;
    String remoteAddress;
    String userFirstName;
    String userLastName;
    List roles = new ArrayList();
    List groups = new ArrayList();
    List delegators = new ArrayList();
    List delegatorsGroups = new ArrayList();
    List editableGroups = new ArrayList();
    Set allowedResources = new HashSet();

    public String getUserId() { return userId; }
    public String getLoginId() { return loginId; }
    public String getLoginType() { return loginType; }
    public String getRemoteAddress() { return remoteAddress; }
    public String getUserFirstName() { return userFirstName; }
    public String getUserLastName() { return userLastName; }

    // Lists are returned as copies: callers add to them.
    public List getUserRoles() { return new ArrayList(roles); }
    public List getUserRoleNames() { return new ArrayList(roles); }
    public List getUserGroupsId() { return new ArrayList(groups); }
    public List getAllUserGroupsId() { return new ArrayList(groups); }
    public List getImmediateAdministrators() { return new ArrayList(groups); }
    public List getDelegatorsId() { return new ArrayList(delegators); }
    public List getDelegatorsGroupsId() { return new ArrayList(delegatorsGroups); }
    public List getEditableGroupsId() { return new ArrayList(editableGroups); }
    public List getGroupsAdministeredByUser() { return new ArrayList(editableGroups); }

    public boolean doesUserHaveAllTheseRole(Collection theserolelist) { return roles.containsAll(theserolelist); }
    public boolean doesUserHaveAllTheseRoleNames(Collection theserolelist) { return roles.containsAll(theserolelist); }
    public boolean doesUserHasThisRoleName(String rolename) { return roles.contains(rolename); }
    public boolean doesUserHaveAnyOfTheseRoleIds(List theserolelist) { return hasAny(theserolelist); }
    public boolean doesUserHaveAnyOfTheseRoleNames(List theserolelist) { return hasAny(theserolelist); }

    private boolean hasAny(List theserolelist) {
        for (Iterator it = theserolelist.iterator(); it.hasNext();) {
            if (roles.contains(it.next())) return true;
        }
        return false;
    }

    /** A resource is allowed when it is among the user's allowed resources, whatever the doing. */
    public boolean isResourceAllowed(String resource, String doing) {
        return allowedResources.contains(resource);
    }

    /** One answer per element of resdo, in order. */
    public boolean[] areTheseResourcesAllowed(List resdo) {
        boolean[] allowed = new boolean[resdo.size()];
        for (int i = 0; i < allowed.length; i++) {
            allowed[i] = isResourceAllowed(String.valueOf(resdo.get(i)), null);
        }
        return allowed;
    }
}

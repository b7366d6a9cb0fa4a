/*
 * Answers menu permission checks from a table built at construction, when the request's
 * MenuValidator rates all listed menu actions in one call.
 */
package com.galvedor.iframe.extensions.menu;

import com.galvedor.itrust.aa.MenuValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AAPermissionsAdapter implements PermissionsAdapter {
	private HttpServletRequest request;
	private Map menuPermissions;
    
	public AAPermissionsAdapter(HttpServletRequest request, List menuActions) {
	    this.request = request;
        initPermissions(menuActions);
    }
    
	public void initPermissions(List menuActions) {
        MenuValidator MV = new MenuValidator(request);
        boolean result[] = MV.areTheseResourcesAllowed(menuActions);
        menuPermissions = new HashMap();
        // Result i belongs to list entry i; a repeated action keeps its last result.
        for(int i = 0; i < result.length; i++) {
            menuPermissions.put(menuActions.get(i), new Boolean(result[i]));
        }
    }
	
	public boolean isAllowed(MenuComponent menu) {
	    if(menu.getLocation() == null) return true;
		Boolean allowed = (Boolean)menuPermissions.get(menu.getLocation());
		// Missing locations and components without one count as allowed.
		if(allowed == null) return true;
		else return allowed.booleanValue();
	}
    

}

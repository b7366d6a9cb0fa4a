package com.galvedor.iframe.extensions.taglib.menu;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.menu.AAPermissionsAdapter;
import com.galvedor.iframe.extensions.menu.MenuComponent;
import com.galvedor.iframe.extensions.menu.MenuRepository;
import com.galvedor.iframe.extensions.menu.PermissionsAdapter;
import com.galvedor.iframe.extensions.menu.RolesPermissionsAdapter;
import com.galvedor.iframe.extensions.menu.displayer.MenuDisplayer;
import com.galvedor.iframe.extensions.menu.displayer.MenuDisplayerMapping;
import com.galvedor.iframe.extensions.menu.displayer.MessageResourcesMenuDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.collections.FastHashMap;
import org.apache.struts.util.MessageResources;

/**
 * Tag that renders the menus of the configured menu repositories using the
 * menu displayer mapping named by the <strong>name</strong> attribute.
 */
public class DisplayTag extends TagSupport {

	private final static String RESOURCE_DELIM = ",";

	/**
	 * Kept by this tag instance; getMenuDisplayer returns this displayer again while the session
	 * locale matches oCachedLocale and the displayer mapping and config are those it was made for.
	 */
	public MenuDisplayer oCachedMenuDisplayer = null;
	public Locale oCachedLocale = null;
	private MenuDisplayerMapping oCachedMapping = null;
	private String sCachedConfig = null;

	public final static String DISPLAYER_KEY = "com.galvedor.iframe.extensions.menu.DISPLAYER";

	public static String MENU_REPOSITORY_KEY = "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY";
	public static String POLICY_REPOSITORY_KEY = "com.galvedor.iframe.extensions.menu.POLICY_REPOSITORY";
	public static String POLICY_DISPLAYER_KEY = "com.galvedor.iframe.extensions.menu.POLICY_DISPLAYER";
	public static String POLICY_SYSTEM_PROFILE_KEY = "com.galvedor.iframe.extensions.menu.POLICY_SYSTEM_PROFILE";

	public final static String ROLES_ADAPTER = "rolesAdapter";
	public final static String AA_ADAPTER = "aaAdapter";

	protected transient Logger log = Logger.getLogger(getClass());

	/**
	 * Default constructor
	 */
	public DisplayTag() {
	}

	protected MenuDisplayer menuDisplayer = null;

	private String bundleKey = "org.apache.struts.action.MESSAGE";

	private String config = "menu-displayer-strings";

	protected String localeKey;

	public String getBundle() {
		return bundleKey;
	}

	/**
	 * Sets the attribute name of the message resources used by the menu
	 * displayer.
	 */
	public void setBundle(String bundle) {
		this.bundleKey = bundle;
	}

	public String getConfig() {
		return config;
	}

	/**
	 * Set the configuration passed to the menu displayer.
	 * 
	 * @param config
	 *            The displayer configuration name
	 */
	public void setConfig(String config) {
		this.config = config;
	}

	public String getLocale() {
		return localeKey;
	}

	/**
	 * Sets the attribute containing the Locale object used for this menu.
	 */
	public void setLocale(String locale) {
		this.localeKey = locale;
	}

	/**
	 * The name of the menu displayer mapping to use.
	 */
	protected String name = "CoolMenu";

	/**
	 * Get the menu displayer mapping name
	 * 
	 * @return The name of the menu displayer mapping
	 */
	public String getName() {

		return name;

	}

	/**
	 * Set the menu displayer mapping name
	 * 
	 * @param name
	 *            The name of the menu displayer mapping.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Comma-separated ids of the menu repositories to display.
	 */
	private String sRepositories;

	public String getRepository() {
		return sRepositories;
	}

	private ArrayList repositoryList = new ArrayList();

	public void setRepository(String sRepositories) {

		// Each call replaces the whole list. Id "a" becomes key
		// "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.a"; ids are not trimmed, so "a, b" gives
		// a second key ending in " b".
		repositoryList.clear();
		this.sRepositories = sRepositories;

		StringTokenizer st = new StringTokenizer(sRepositories, RESOURCE_DELIM);
		while (st.hasMoreTokens()) {
			StringBuffer sb = new StringBuffer();
			sb.append(MENU_REPOSITORY_KEY);
			sb.append(".");
			sb.append(st.nextToken());

			repositoryList.add(sb.toString());
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("Setting repositories to ").append(
					sRepositories).toString());
		}
	}

	private String permissions;

	public String getPermissions() {
		return this.permissions;
	}

	/**
	 * Sets the attribute name which contains the adapter to be used to determine
	 * permissions.
	 */
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	private String target;

	public String getTarget() {
		return this.target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	private boolean usePolicy = false;

	public String getUsePolicy() {
		return (usePolicy) ? "true" : "false";
	}

	public void setUsePolicy(String sUsePolicy) {
		// Case is ignored, so "TRUE" also enables the policy.
		if (sUsePolicy.toLowerCase().equals("true"))
			this.usePolicy = true;
		else // anything else will cause false.
			this.usePolicy = false;
	}

	private ArrayList menuActions = new ArrayList();

	/**
	 * Process the start tag.
	 * 
	 * @exception JspException
	 *                if a JSP exception has occurred
	 */
	public int doStartTag() throws JspException {

		// menuActions lives on the instance, so it is cleared before collecting the actions for
		// this rendering.
		menuActions.clear();

		MessageResources resources = (MessageResources) pageContext
				.findAttribute(bundleKey);

		MenuDisplayerMapping displayerMapping = null;
		MenuDisplayer displayer = null;

		ArrayList allMenuNames = new ArrayList();
		FastHashMap allMenus = new FastHashMap();

		// Each source found replaces the previous list: the repository attribute, then the system
		// profile repositories, then, with usePolicy, the policy repositories.
		String systemRepositories = (String) pageContext
				.getAttribute(POLICY_SYSTEM_PROFILE_KEY);
		if (systemRepositories != null) {
			setRepository(systemRepositories);
		}

		if (usePolicy) {
			String policyRepositories = (String) pageContext
					.getAttribute(POLICY_REPOSITORY_KEY);
			if (policyRepositories != null) {
				setRepository(policyRepositories);
			}
			String policyDisplayer = (String) pageContext
					.getAttribute(POLICY_DISPLAYER_KEY);
			if (policyDisplayer != null) {
				// The policy displayer replaces name on the instance, so it also applies to later
				// uses of this instance.
				name = policyDisplayer;
			}
		}

		for (int i = 0; i < repositoryList.size(); i++) {

			MenuRepository menuRep = (MenuRepository) pageContext
					.findAttribute((String) repositoryList.get(i));
			// fall back to the default menu repository
			if (menuRep == null) {
				if (log.isWarnEnabled())
					log.warn(new StringBuffer(
							"Menu Repository not found: ").append(
							(String) repositoryList.get(i)).toString());
				menuRep = (MenuRepository) pageContext
						.findAttribute("com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.default");
				// without a default repository the missing one is skipped
				if (menuRep == null)
					continue;
			}
			// The displayer mapping comes from the first repository only; the mappings of later
			// repositories are not consulted.
			if (displayerMapping == null) {

				displayerMapping = menuRep.getMenuDisplayerMapping(name);

				if (displayerMapping == null) {

					if (log.isErrorEnabled()) {
						log.error(resources
								.getMessage("displayer.mapping.not.found"));
					}

					throw new JspException(resources
							.getMessage("displayer.mapping.not.found"));
				}
			}

			ArrayList thisMenuNames = menuRep.getMenuLayouts();
			// putAll means a menu name defined in several repositories resolves to the one read
			// last.
			allMenus.putAll(menuRep.getMenus());
			menuActions.addAll(menuRep.getMenuActions());
			allMenuNames.addAll(thisMenuNames);

		}

		// The adapter is built after the loop because the AA adapter takes the collected
		// menuActions.
		PermissionsAdapter permissions = getPermissionsAdapter();

		// No repository was found: no menu is shown, and doEndTag ends no displayer.
		if (displayerMapping == null) {
			menuDisplayer = null;
			return SKIP_BODY;
		}

		// This may be the cached displayer of an earlier rendering, so init and the adapter are
		// applied again on every rendering.
		menuDisplayer = getMenuDisplayer(displayerMapping);
		menuDisplayer.init(pageContext, displayerMapping);
		menuDisplayer.setPermissionsAdapter(permissions);
		displayer = menuDisplayer;

		// iterate over menu layout to use when rendering menu
		Iterator allMenuNamesIter = allMenuNames.iterator();
		while (allMenuNamesIter.hasNext()) {

			// get next menu to render
			String menuName = (String) allMenuNamesIter.next();

			// convert String menu name to MenuComponent object
			MenuComponent menu = (MenuComponent) allMenus.get(menuName);

			if (menu != null) {

				// display this menu
				try {
					// The target is set per menu and cleared afterwards so the cached displayer
					// does not keep it.
					if (target != null)
						displayer.setTarget(target);

					setPageLocation(menu);

					displayer.display(menu);

					displayer.setTarget(null);
				} catch (Exception e) {
				}

			}
		}

		return SKIP_BODY;
	}

	protected PermissionsAdapter getPermissionsAdapter() throws JspException {
		MessageResources resources = (MessageResources) pageContext
				.findAttribute(bundleKey);
		PermissionsAdapter adapter = null;

		if (permissions != null) {

			if (permissions.equalsIgnoreCase(ROLES_ADAPTER)) {
				adapter = new RolesPermissionsAdapter(
						(HttpServletRequest) pageContext.getRequest());
			} else if (permissions.equalsIgnoreCase(AA_ADAPTER)) {
				adapter = new AAPermissionsAdapter(
						(HttpServletRequest) pageContext.getRequest(),
						menuActions);
			} else {
				// Any other value is taken as an attribute name searched through all scopes.
				adapter = (PermissionsAdapter) pageContext
						.findAttribute(permissions);

				if (adapter == null) {
					throw new JspException(resources
							.getMessage("permissions.not.found"));
				}
			}
		}

		return adapter;
	}

	/**
	 * Called after rendering a menu completes. The MenuDisplayer
	 * <code>end(PageContext)</code> method will be called.
	 * 
	 * @exception JspException
	 *                if a JSP exception has occurred
	 */
	public int doEndTag() throws JspException {
		if (menuDisplayer != null)
			menuDisplayer.end(pageContext);
		pageContext.removeAttribute(DISPLAYER_KEY);
		pageContext.removeAttribute(MENU_REPOSITORY_KEY);
		return EVAL_PAGE;
	}

	/**
	 * Release all allocated resources.
	 */
	public void release() {
		this.bundleKey = null;
		this.config = "menu-displayer-strings";
		this.localeKey = null;
		this.name = null;
		this.permissions = null;
	}

	/**
	 * Sets a location only where none is set and a page exists, then recurses into all submenus.
	 * Context "/app" and page "list.jsp" give "/app/list.jsp".
	 */
	protected void setPageLocation(MenuComponent menu) {

		if (menu.getLocation() == null && menu.getPage() != null) {

			HttpServletRequest request = (HttpServletRequest) pageContext
					.getRequest();

			menu.setLocation(new StringBuffer(String.valueOf(request
					.getContextPath())).append(getPage(menu.getPage()))
					.toString());
		}

		MenuComponent[] subMenus = menu.getMenuComponents();

		if (subMenus.length > 0) {
			for (int i = 0; i < subMenus.length; i++) {
				setPageLocation(subMenus[i]);
			}

		}

		return;
	}

	private String getPage(String page) {
		if (page.startsWith("/")) {
			return page;
		} else {
			return new StringBuffer("/").append(page).toString();
		}

	}

	private MenuDisplayer getMenuDisplayer(MenuDisplayerMapping displayerMapping)
			throws JspException {

		// reuse the cached displayer while the session locale is unchanged
		Locale currentSessionLocale = (Locale) pageContext.getSession()
				.getAttribute("org.apache.struts.action.LOCALE");
		// A cache hit needs both locales to be present and to have equal strings; with no session
		// locale a new displayer is always created.
		if (oCachedLocale != null
				&& currentSessionLocale != null
				&& oCachedLocale.toString()
						.equals(currentSessionLocale.toString())
				&& oCachedMenuDisplayer != null
				&& oCachedMapping == displayerMapping
				&& config != null && config.equals(sCachedConfig)) {
			return oCachedMenuDisplayer;
		}

		MenuDisplayer displayerInstance = null;

		try {
			displayerInstance = (MenuDisplayer) Class.forName(
					displayerMapping.getType()).newInstance();
			this.menuDisplayer = displayerInstance;
		} catch (Exception e) {
			throw new JspException(e.getMessage());
		}

		if (bundleKey != null
				&& (displayerInstance instanceof MessageResourcesMenuDisplayer)) {

			MessageResourcesMenuDisplayer mrDisplayerInstance = (MessageResourcesMenuDisplayer) displayerInstance;

			MessageResources resources = (MessageResources) pageContext
					.findAttribute(bundleKey);

			// Without a locale attribute the session locale is used; the chosen locale also
			// becomes the cache key.
			if (localeKey == null) {
				this.oCachedLocale = currentSessionLocale;
			} else {
				oCachedLocale = (Locale) pageContext
						.findAttribute(this.localeKey);
			}

			mrDisplayerInstance.setMessageResources(resources);
			mrDisplayerInstance.setLocale(oCachedLocale);
		}

		displayerInstance.setConfig(config);
		// The new instance replaces the cache; oCachedLocale changes only in the branch above.
		oCachedMenuDisplayer = displayerInstance;
		oCachedMapping = displayerMapping;
		sCachedConfig = config;
		return displayerInstance;
	}

}

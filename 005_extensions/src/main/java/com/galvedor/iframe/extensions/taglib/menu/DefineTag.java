/*
 * Works out which menu repositories a page should show and makes sure each one is loaded into the
 * servlet context before anything renders it. doStartTag first resolves the system profile named
 * by sSysProfileKey and stores its repository ids in page scope. For an iTrust session user it
 * then gathers user, delegator and group profiles, adds the system profile, picks the current or
 * first profile, and stores that profile's repository ids and the profile list in page scope.
 * Finally it joins the system and profile ids and calls LoadRepository for every id not yet held
 * in the servlet context.
 */
package com.galvedor.iframe.extensions.taglib.menu;

import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;
import com.galvedor.iframe.extensions.menu.MenuRepository;
import com.galvedor.iframe.extensions.menu.datasource.ProfileDAO;
import com.galvedor.iframe.extensions.menu.datasource.ProfileTO;
import com.galvedor.iframe.extensions.menu.datasource.SysProfileKeyTO;
import com.galvedor.iframe.extensions.menu.resource.LoadableResourceException;
import com.galvedor.itrust.aa.UserSessionInfo;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class DefineTag extends TagSupport {

	// Key Constants
	public static String POLICY_REPOSITORY_KEY = "com.galvedor.iframe.extensions.menu.POLICY_REPOSITORY";
	public static String POLICY_DISPLAYER_KEY = "com.galvedor.iframe.extensions.menu.POLICY_DISPLAYER";
	public static String POLICY_PROFILE_KEY = "com.galvedor.iframe.extensions.menu.POLICY_PROFILE";
	public static String POLICY_CURRENT_PROFILE_KEY = "com.galvedor.iframe.extensions.menu.POLICY_CURRENT_PROFILE";
	public static String POLICY_SYSTEM_PROFILE_KEY = "com.galvedor.iframe.extensions.menu.POLICY_SYSTEM_PROFILE";
	public static String POLICY_PROFILE_DISPLAY_KEY = "com.galvedor.iframe.extensions.menu.POLICY_PROFILE_DISPLAY";

	private final static String RESOURCE_DELIM = ",";

	protected transient Logger log = Logger.getLogger(getClass());

	/**
	 * Tag attribute naming the system profile; doStartTag passes it to getSysProfileId.
	 */
	protected String sSysProfileKey;

	/**
	 * Working value: holds the chosen profile's repository ids, and after doStartTag the joined
	 * system-plus-profile list.
	 */
	private String sRepositories;

	/**
	 * Process the start tag.
	 */
	public int doStartTag() {

		ProfileDAO oDAO = new ProfileDAO();
		// Starts empty rather than null, so the join below works when there is no system profile.
		String sSysRepositories = "";
		SysProfileKeyTO oSysTO = null;
		try {
			// If this lookup throws, the error is logged and processing continues with an empty
			// system repository list.
			oSysTO = oDAO.getSysProfileId(sSysProfileKey);
			if (oSysTO != null) {
				sSysRepositories = oDAO.getProfileRepository(oSysTO
						.getProfileId());
				pageContext.setAttribute(POLICY_SYSTEM_PROFILE_KEY,
						sSysRepositories);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(new StringBuffer("Exception in DefineTag").append(
					e.toString()).toString());

		}
		com.galvedor.itrust.aa.UserSessionInfo iTrust_USI;
		IUserSessionInfo USI = (IUserSessionInfo) pageContext.getSession()
				.getAttribute(BaseAction.USER_SESSION_INFO);

		// Without an iTrust session there is no profile list. Page-scope attributes are removed
		// when their names match repository keys in the servlet context, by substring on the
		// repository key prefix.
		if (USI == null || !(USI instanceof UserSessionInfo)) {
			pageContext.removeAttribute(POLICY_PROFILE_KEY);
			// remove menu repository attributes named in the servlet context from page scope
			Enumeration e = pageContext.getServletContext()
					.getAttributeNames();
			Vector v = new Vector();
			while (e.hasMoreElements()) {
				String sAttributeName = e.nextElement().toString();
				if (sAttributeName
						.indexOf("com.galvedor.iframe.extensions.menu.MENU_REPOSITORY") != -1) {
					v.add(sAttributeName);
				}
			}
			v.trimToSize();
			for (int i = 0; i < v.size(); i++) {
				pageContext.removeAttribute((String) v.get(i), PageContext.PAGE_SCOPE);
			}
		} else {
			iTrust_USI = (UserSessionInfo) USI;

			String sSubjectId = iTrust_USI.getUserId();

			try {
				Vector vAllProfile = new Vector();

				List delegatorsId = iTrust_USI.getDelegatorsId();
				// Adding the user's own id lets one DAO call return profiles for the user and all
				// delegators.
				delegatorsId.add(sSubjectId);

				Vector vUsrProfile = oDAO.getUsersProfile(delegatorsId);
				for (int i = 0; i < vUsrProfile.size(); i++) {
					ProfileTO oTO = (ProfileTO) vUsrProfile.elementAt(i);
					// The label tells user profiles apart in the list ProfileTag shows, so
					// "Finance" becomes "USR: Finance".
					oTO.setProfileName(new StringBuffer("USR: ").append(
							oTO.getProfileName()).toString());
				}

				List vGroups = iTrust_USI.getAllUserGroupsId();
				vGroups.addAll(iTrust_USI.getDelegatorsGroupsId());
				// Administered groups are included only when this property equals "true" in any
				// letter case; it defaults to "false".
				String adminGroupsSetting = DefaultIFrameProperties
						.getPropertyAsString(
								"AccessAdministeredGroupsProfiles", "false");
				if (adminGroupsSetting != null
						&& adminGroupsSetting.equalsIgnoreCase("true"))
					vGroups.addAll(iTrust_USI.getEditableGroupsId());

				Vector vGrpProfile = oDAO.getGroupsProfile(vGroups);

				// The order is user profiles, then group profiles, then the system profile. It
				// matters because the first entry becomes the default profile below.
				vAllProfile.addAll(vUsrProfile);
				vAllProfile.addAll(vGrpProfile);
				if (oSysTO != null) {
					ProfileTO oTO = new ProfileTO();
					oTO.setProfileId(oSysTO.getProfileId());
					oTO.setProfileName(new StringBuffer("SYS: ").append(
							oSysTO.getSysProfileKey()).toString());
					vAllProfile.addElement(oTO);
				}
				if (vAllProfile.size() != 0) {
					// findAttribute searches page, request, session and application scope, so a
					// profile already chosen in the session wins. If the list is empty, neither
					// attribute is set.
					String defaultProfile = (String) pageContext
							.findAttribute(POLICY_CURRENT_PROFILE_KEY);
					if (defaultProfile == null) {
						defaultProfile = ((ProfileTO) vAllProfile.elementAt(0))
								.getProfileId();
					}
					sRepositories = oDAO.getProfileRepository(defaultProfile);
					pageContext.setAttribute(POLICY_REPOSITORY_KEY,
							sRepositories);
					pageContext.setAttribute(POLICY_PROFILE_KEY, vAllProfile);
				}

			} catch (Exception e) {
				e.printStackTrace();
				log.error("Exception in DefineTag");
			}
		}

		// Re-read from page scope. This is null for users without a session profile unless the
		// attribute was already set.
		sRepositories = (String) pageContext
				.getAttribute(POLICY_REPOSITORY_KEY);

		if (sRepositories == null) {
			sRepositories = sSysRepositories;
		} else {
			// For example, system "sys" and profile "a,b" give "sys,a,b". With no system profile
			// the result is ",a,b", and StringTokenizer skips the empty leading token.
			sRepositories = new StringBuffer(String.valueOf(sSysRepositories))
					.append(RESOURCE_DELIM).append(sRepositories).toString();
		}
		if (sRepositories != null) {
			StringTokenizer st = new StringTokenizer(sRepositories,
					RESOURCE_DELIM);

			while (st.hasMoreTokens()) {
				String sRepositoryId = st.nextToken();
				sRepositoryId = sRepositoryId.trim();

				// look whether we have resource loaded into servlet context
				String menuKey = new StringBuffer("com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.")
						.append(sRepositoryId).toString();
				// Repositories are cached application-wide under prefix plus trimmed id, so each
				// id is loaded once across requests.
				if (pageContext.getServletContext().getAttribute(menuKey) == null) {
					// load repository into servlet context
					MenuRepository repository = LoadRepository(sRepositoryId);

					// LoadRepository names the repository with the same trimmed id, so this key
					// matches the check above.
					pageContext.getServletContext().setAttribute(
							new StringBuffer("com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.")
									.append(repository.getName())
									.toString(), repository);
				}
			}

			return SKIP_BODY;
		}
		return SKIP_BODY;
	}

	/**
	 * Builds a repository whose name and load parameter are both the id, then loads it from the
	 * database. On LoadableResourceException it only logs and still returns the repository, which
	 * doStartTag caches either way.
	 */
	private MenuRepository LoadRepository(String sRepositoryId) {

		if (log.isInfoEnabled()) {
			log.info(new StringBuffer(
					"Loading menu configuration from database. Repository id=[")
					.append(sRepositoryId).append("].").toString());
		}

		MenuRepository repository = new MenuRepository();
		repository.setName(sRepositoryId);
		repository.setLoadParam(sRepositoryId);
		repository.setServletContext(pageContext.getServletContext());

		try {
			repository.loadFromDB();

			if (log.isInfoEnabled()) {
				log.info(new StringBuffer("Repository name is : ").append(
						repository.getName()).toString());
				log.info(new StringBuffer(
						"Attribute is com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.")
						.append(repository.getName()).toString());
			}

			if (log.isDebugEnabled()) {
				log.debug("Menu initialization successful");
			}

		} catch (LoadableResourceException e) {
			if (log.isErrorEnabled()) {
				log.error("Unable to initialise menu for repository.");
			}
		}
		return repository;

	}

	public String getSysProfileKey() {
		return sSysProfileKey;
	}

	public void setSysProfileKey(String sysProfileKey) {
		this.sSysProfileKey = sysProfileKey;
	}

}

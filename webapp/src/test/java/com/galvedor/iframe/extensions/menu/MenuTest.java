/*
 * Boots enough of the web app in memory for the menu extension: an H2 database filled from
 * schema.sql is bound under java:comp/env/jdbc/iframe, and the DynaPFW and command servlets are
 * initialised on a mock servlet context rooted at src/main/webapp. The tests load menu
 * repositories through MenuPlugIn or MenuServlet, which keep them as context attributes named KEY
 * plus the repository name. They render them with DisplayTag on a TestPage and sign users on
 * through TestPage.signOn. All tests share the one static context, so the tests that load the XML
 * repository through MenuServlet destroy the servlet at the end, which removes its attribute
 * again.
 */
package com.galvedor.iframe.extensions.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.base.eis.dao.pfw.DynaPFWServlet;
import com.galvedor.iframe.base.ejb.command.action.CommandServlet;
import com.galvedor.iframe.extensions.action.ChangeProfileAction;
import com.galvedor.iframe.extensions.menu.datasource.ProfileTO;
import com.galvedor.iframe.extensions.menu.displayer.MenuDisplayerMapping;
import com.galvedor.iframe.extensions.menu.displayer.MessageResourcesMenuDisplayer;
import com.galvedor.iframe.extensions.taglib.menu.DefineTag;
import com.galvedor.iframe.extensions.taglib.menu.DisplayTag;
import com.galvedor.iframe.extensions.taglib.menu.ProfileTag;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.jsp.JspException;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;
import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** The web app's menu repositories (XML and database), their display, profiles and the profile switch. */
public class MenuTest {
    /**
     * Prefix of the context attribute names that repositories are kept under; the repository name
     * is appended, as in "main-xml" for the one read from menu-config.xml and "main" for the one
     * the plug-in reads from the database.
     */
    private static final String KEY = "com.galvedor.iframe.extensions.menu.MENU_REPOSITORY.";

    private static MockServletContext context;

    /** The web app's DataSource, DynaPFW mapping and commands, as the start configures them. */
    @BeforeClass
    public static void startWebApp() throws Exception {
        // In-memory database kept for the life of the JVM by DB_CLOSE_DELAY=-1, so it is not
        // dropped when a connection closes; INIT runs schema.sql when a connection opens.
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:menutest;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        dataSource.setUser("sa");
        // Jetty's java:comp of the test's class loader, which WebServicesTest's web app uses after this test
        NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/iframe", dataSource);
        // Resolves resource paths against src/main/webapp on the file system, so the servlets and
        // plug-ins read the web app's real WEB-INF configuration files.
        context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        // Puts the ApplicationResources bundle under Struts' messages key, where Struts code looks
        // up message resources for titles and labels.
        context.setAttribute(Globals.MESSAGES_KEY, MessageResources.getMessageResources("ApplicationResources"));
        // Each servlet reads the file named by its "config" init parameter when init runs.
        init(new DynaPFWServlet(), "config", "/WEB-INF/pfw-config.xml");
        init(new CommandServlet(), "config", "/WEB-INF/command-config.xml");
    }

    /**
     * Destroys the env subcontext, which takes the DataSource binding made in startWebApp away
     * with it.
     */
    @AfterClass
    public static void unbindDataSource() throws Exception {
        ((Context) new InitialContext().lookup("java:comp")).destroySubcontext("env");
    }

    /**
     * Gives the servlet a config on the shared context with a single init parameter and calls
     * init, as a container would on start.
     */
    private static void init(HttpServlet servlet, String name, String value) throws Exception {
        MockServletConfig config = new MockServletConfig(context);
        config.addInitParameter(name, value);
        servlet.init(config);
    }

    /**
     * Renders a menu and its children recursively as name(title,location)[child child]: children
     * are separated by a space, the bracket opens before the first and closes after the last, and
     * a menu without children gets no brackets. The cast to this package's MenuComponent is what
     * gives access to the children.
     */
    private static String tree(net.sf.navigator.menu.MenuComponent menu) {
        StringBuffer sb = new StringBuffer(menu.getName()).append('(').append(menu.getTitle()).append(',')
                .append(menu.getLocation()).append(')');
        MenuComponent[] items = ((MenuComponent) menu).getMenuComponents();
        for (int i = 0; i < items.length; i++) {
            sb.append(i == 0 ? "[" : " ").append(tree(items[i])).append(i == items.length - 1 ? "]" : "");
        }
        return sb.toString();
    }

    /**
     * Starts with the displayer type mapped to CoolMenu, then appends each top-level menu in
     * getMenuLayouts order, so two repositories with the same content yield the same string.
     */
    private static String tree(MenuRepository repository) {
        StringBuffer sb = new StringBuffer(repository.getMenuDisplayerMapping("CoolMenu").getType());
        for (Iterator it = repository.getMenuLayouts().iterator(); it.hasNext();) {
            sb.append(' ').append(tree((MenuComponent) repository.getMenus().get(it.next())));
        }
        return sb.toString();
    }

    /**
     * Reads both repositories with one plug-in: the XML one is checked against an expected tree,
     * and the database one must produce exactly the same string.
     */
    @Test
    public void plugInLoadsTheSameTreeFromXmlAndDatabaseAndRemovesThemOnDestroy() throws Exception {
        // The plug-in reaches the servlet context through the servlet it is given, so this servlet
        // hands back the shared mock context.
        ActionServlet servlet = new ActionServlet() {
            public ServletContext getServletContext() {
                return context;
            }
        };
        MenuPlugIn plugIn = new MenuPlugIn();
        plugIn.setMenuConfig("/WEB-INF/menu-config.xml");
        plugIn.setMenuConfigDB("main");
        plugIn.init(servlet, null);

        String xml = tree((MenuRepository) context.getAttribute(KEY + "main-xml"));
        assertEquals("com.galvedor.iframe.extensions.menu.displayer.MessageResourcesMenuDisplayer"
                + " Tools(menu.tools,null)[Codes(menu.codes,/codelookup.jsp) Excel(menu.excel,/excel.jsp)]", xml);
        assertEquals(xml, tree((MenuRepository) context.getAttribute(KEY + "main")));

        // destroy must remove both attributes, the XML one and the database one.
        plugIn.destroy();
        assertNull(context.getAttribute(KEY + "main-xml"));
        assertNull(context.getAttribute(KEY + "main"));
    }

    /**
     * Runs the optional DefineTag first on the same page, so DisplayTag sees the page attributes
     * it set. Then it renders DisplayTag with the given permissions adapter and usePolicy flag,
     * leaving the repository unset when null. Only DisplayTag's own output is returned, because
     * run slices from the offset before each tag.
     */
    private static String display(MockHttpServletRequest request, String repository, String permissions,
            boolean usePolicy, DefineTag define) throws Exception {
        TestPage page = new TestPage(context, request);
        if (define != null) page.run(define);
        DisplayTag tag = new DisplayTag();
        if (repository != null) tag.setRepository(repository);
        tag.setPermissions(permissions);
        tag.setUsePolicy(String.valueOf(usePolicy));
        return page.run(tag);
    }

    @Test
    public void displayShowsAllowedItemsOnlyWithTheRolesOrTheSignOnAdapter() throws Exception {
        MenuServlet servlet = new MenuServlet();
        MockServletConfig config = new MockServletConfig(context);
        config.addInitParameter("menuConfig", "/WEB-INF/menu-config.xml");
        servlet.init(config);
        MenuRepository repository = (MenuRepository) context.getAttribute(KEY + "main-xml");
        // Restricts the second item, Excel, to role admin; the repository object in the context is
        // changed in place, so the next display already sees it.
        repository.getMenu("Tools").getMenuComponents()[1].setRoles("admin");

        MockHttpServletRequest user = new MockHttpServletRequest(context);
        user.addUserRole("user");
        // With the roles adapter and only role user, Tools and the code lookup link show and
        // nothing about excel appears; adding role admin then brings the excel link in.
        String html = display(user, "main-xml", DisplayTag.ROLES_ADAPTER, false, null);
        assertTrue(html, html.indexOf(">Tools<") > 0 && html.indexOf("href=\"/codelookup.jsp\" title=\"Code lookup\"") > 0);
        assertEquals(html, -1, html.indexOf("excel"));
        user.addUserRole("admin");
        html = display(user, "main-xml", DisplayTag.ROLES_ADAPTER, false, null);
        assertTrue(html, html.indexOf("href=\"/excel.jsp\"") > 0);

        // A signed-on session whose allowed resources list only /excel.jsp: with the AA adapter
        // the items follow that list, so excel shows and codelookup is hidden.
        MockHttpServletRequest signedOn = TestPage.signOn(context, new String[] { "userId", "u1", "resources", "/excel.jsp" });
        html = display(signedOn, "main-xml", DisplayTag.AA_ADAPTER, false, null);
        assertTrue(html, html.indexOf("href=\"/excel.jsp\"") > 0);
        assertEquals(html, -1, html.indexOf("codelookup"));

        // destroy removes main-xml again, leaving the shared context as the next test expects.
        servlet.destroy();
        assertNull(context.getAttribute(KEY + "main-xml"));
    }

    @Test
    public void profilesOfTheUserAndItsGroupsAndTheProfileSwitch() throws Exception {
        // Signs on user admin in group users, with two allowed resources.
        MockHttpServletRequest request = TestPage.signOn(context, new String[] { "userId", "admin", "groups", "users",
                "resources", "/codelookup.jsp,/admin.jsp" });
        DefineTag define = new DefineTag();
        // The system profile is named after this key, hence "SYS: PUBLIC" at the end of the
        // expected list.
        define.setSysProfileKey("PUBLIC");
        TestPage page = new TestPage(context, request);
        page.run(define);
        StringBuffer names = new StringBuffer();
        // DefineTag leaves the profile list in page scope under POLICY_PROFILE_KEY; each entry is
        // written as id=name; so the order of the list is checked too.
        for (Iterator it = ((List) page.getAttribute(DefineTag.POLICY_PROFILE_KEY)).iterator(); it.hasNext();) {
            ProfileTO profile = (ProfileTO) it.next();
            names.append(profile.getProfileId()).append('=').append(profile.getProfileName()).append(';');
        }
        assertEquals("P_ADMIN=USR: Administrator;P_USER=User;P_SYS=SYS: PUBLIC;", names.toString());
        ProfileTag profiles = new ProfileTag();
        profiles.setForward("/changeProfile.do");
        // The profile switch renders each profile as an option of a select; P_USER must be among
        // them.
        assertTrue(page.run(profiles).indexOf("<option value=\"P_USER\">User</option>") > 0);

        // Display runs with usePolicy on and DefineTag first, so the current profile decides the
        // items; before any switch, both Administration and Code lookup show.
        String html = display(request, null, DisplayTag.AA_ADAPTER, true, define);
        assertTrue(html, html.indexOf(">Administration<") > 0 && html.indexOf(">Code lookup<") > 0);

        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("success", "/menu.jsp", false));
        // ChangeProfileAction takes the profile id from parameter code and forwards to success;
        // the same request is reused afterwards, so the next display runs under P_USER and loses
        // Administration.
        request.addParameter("code", "P_USER");
        assertEquals("/menu.jsp", new ChangeProfileAction().execute(mapping, null, request, new MockHttpServletResponse()).getPath());
        html = display(request, null, DisplayTag.AA_ADAPTER, true, define);
        assertTrue(html, html.indexOf(">Code lookup<") > 0);
        assertEquals(html, -1, html.indexOf("Administration"));

        // Even for a request with no signed-on user, DefineTag runs, and afterwards the database
        // repository "main" is present in the context.
        new TestPage(context, new MockHttpServletRequest(context)).run(define);
        assertTrue(context.getAttribute(KEY + "main") instanceof MenuRepository);
    }

    /** A second displayer type, writing the names of the menus alone. */
    public static class NamesDisplayer extends MessageResourcesMenuDisplayer {
        /**
         * Writes only [name] for each menu passed in, so its output is easy to tell apart from the
         * default displayer's.
         */
        public void display(MenuComponent menu) throws JspException, IOException {
            out.print("[" + menu.getName() + "]");
        }
    }

    /**
     * Loads menu-config.xml through MenuServlet into attribute main-xml; the caller destroys the
     * returned servlet to remove the attribute.
     */
    private static MenuServlet loadXmlRepository() throws Exception {
        MenuServlet servlet = new MenuServlet();
        MockServletConfig config = new MockServletConfig(context);
        config.addInitParameter("menuConfig", "/WEB-INF/menu-config.xml");
        servlet.init(config);
        return servlet;
    }

    @Test
    public void displayTakesTheDisplayerOfItsMappingNameOnReuse() throws Exception {
        MenuServlet servlet = loadXmlRepository();
        // A displayer mapping named Names with NamesDisplayer as its type, added to the repository
        // already loaded.
        MenuDisplayerMapping names = new MenuDisplayerMapping();
        names.setName("Names");
        names.setType(NamesDisplayer.class.getName());
        ((MenuRepository) context.getAttribute(KEY + "main-xml")).addMenuDisplayerMapping(names);
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        // Sets the session locale under Struts' locale key to English.
        request.getSession().setAttribute(Globals.LOCALE_KEY, Locale.ENGLISH);
        TestPage page = new TestPage(context, request);
        DisplayTag tag = new DisplayTag();
        tag.setRepository("main-xml");
        assertTrue(page.run(tag).indexOf(">Tools<") > 0);
        // The same tag instance runs again with a mapping name set; it must use the Names
        // displayer this time rather than keep the one from its first run.
        tag.setName("Names");
        String html = page.run(tag);
        assertTrue(html, html.indexOf("[Tools]") >= 0);
        servlet.destroy();
    }

    @Test
    public void displaySkipsARepositoryFoundNowhere() throws Exception {
        MenuServlet servlet = loadXmlRepository();
        DisplayTag tag = new DisplayTag();
        // A comma-separated repository list: main-xml is found and shown, nosuch is skipped
        // without failing the tag.
        tag.setRepository("main-xml,nosuch");
        TestPage page = new TestPage(context, new MockHttpServletRequest(context));
        String html = page.run(tag);
        assertTrue(html, html.indexOf(">Tools<") > 0);
        // with its only repository found nowhere, the same tag shows no menu and ends no displayer
        tag.setRepository("nosuch");
        assertEquals("", page.run(tag));
        servlet.destroy();
    }

    @Test
    public void equalProfilesAreOneInASet() {
        ProfileTO user = new ProfileTO();
        user.setProfileId("P_USER");
        ProfileTO named = new ProfileTO();
        named.setProfileId("P_USER");
        named.setProfileName("User");
        // The two profiles share an id but differ in name; the set holds one element, so equality
        // and hash code do not depend on the name.
        assertEquals(1, new HashSet(Arrays.asList(new ProfileTO[] { user, named })).size());
    }
}

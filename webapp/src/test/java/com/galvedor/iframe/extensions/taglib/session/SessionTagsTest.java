/*
 * Checks the session and itrust tags against a user that SignOnServlet put into the session
 * through TestPage.signOn. JUnit builds a new instance for each test, so each test gets a fresh
 * mock context. Pages on a plain request with no session user cover the signed-out case.
 */
package com.galvedor.iframe.extensions.taglib.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvedor.iframe.extensions.menu.TestPage;
import com.galvedor.iframe.extensions.taglib.itrust.CheckACL;

import java.util.Arrays;

import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/** Session and itrust tags over the user that the sign-on stand-in put into the session. */
public class SessionTagsTest {
    private final MockServletContext context = new MockServletContext();

    /**
     * Signs on u7 with first and last name, two roles given as one comma-separated string, and one
     * allowed resource.
     */
    private TestPage signedOn() throws Exception {
        return new TestPage(context, TestPage.signOn(context, new String[] { "userId", "u7", "firstName", "Ann",
                "lastName", "Lee", "roles", "clerk, auditor", "resources", "/reports.jsp" }));
    }

    private static SessionInfoTag info(String name, String var) {
        SessionInfoTag tag = new SessionInfoTag();
        tag.setName(name);
        tag.setVar(var);
        return tag;
    }

    @Test
    public void sessionInfoAndCollectionShowTheSessionUser() throws Exception {
        TestPage page = signedOn();
        // LoginId comes out equal to the user id here, and RemoteAddress is the mock request's
        // default address, 127.0.0.1.
        assertEquals("u7 Ann Lee u7 127.0.0.1", page.run(info("UserId", null)) + " " + page.run(info("UserFirstName", null))
                + " " + page.run(info("UserLastName", null)) + " " + page.run(info("LoginId", null))
                + " " + page.run(info("RemoteAddress", null)));
        // With var set the tag writes nothing and stores the value in page scope instead.
        assertEquals("", page.run(info("UserFirstName", "first")));
        assertEquals("Ann", page.getAttribute("first"));

        CollectionTag roles = new CollectionTag();
        roles.setName("UserRoles");
        roles.setVar("roles");
        page.run(roles);
        // The roles string "clerk, auditor" is split at the comma and trimmed into a two-element
        // list.
        assertEquals(Arrays.asList(new String[] { "clerk", "auditor" }), page.getAttribute("roles"));

        TestPage anonymous = new TestPage(context, new MockHttpServletRequest(context));
        // Without a session user the info tag writes nothing and the collection tag sets no
        // attribute.
        assertEquals("", anonymous.run(info("UserId", null)));
        anonymous.run(roles);
        assertNull(anonymous.getAttribute("roles"));
    }

    @Test
    public void checkACLIncludesItsBodyOnlyForAnAllowedResource() throws Exception {
        TestPage page = signedOn();
        // The body is included only for a resource in the user's list; an unlisted resource, or no
        // signed-on user, gives SKIP_BODY.
        assertEquals(Tag.EVAL_BODY_INCLUDE, start(page, "/reports.jsp"));
        assertEquals(Tag.SKIP_BODY, start(page, "/admin.jsp"));
        assertEquals(Tag.SKIP_BODY, start(new TestPage(context, new MockHttpServletRequest(context)), "/reports.jsp"));
    }

    /**
     * Calls doStartTag directly, because its return value is what is checked and TestPage.run
     * discards it.
     */
    private static int start(TestPage page, String resource) throws Exception {
        CheckACL tag = new CheckACL();
        tag.setPageContext(page);
        tag.setTagId(resource);
        return tag.doStartTag();
    }

    @Test
    public void loginTagShowsLoginOrLogoutBySessionState() throws Exception {
        // Message resources on the context, so the menu.login and menu.logout keys resolve to Log
        // in and Log out.
        context.setAttribute(Globals.MESSAGES_KEY, MessageResources.getMessageResources("ApplicationResources"));
        LoginTag tag = new LoginTag();
        tag.setLoginPath("login");
        tag.setLogoutPath("logout");
        tag.setLoginText("menu.login");
        tag.setLogoutText("menu.logout");
        tag.setType("link");
        // A request with no user gets the login link; a signed-on user gets a logout button whose
        // onclick sends the frame named by target to the logout path.
        assertEquals("<a href=\"login\">Log in</a>\n\n",
                new TestPage(context, new MockHttpServletRequest(context)).run(tag));
        tag.setType("button");
        tag.setTarget("main");
        assertEquals("<input type=\"button\" value=\"Log out\" onclick=\"parent.main.location.href='logout'\" />\n\n",
                signedOn().run(tag));
    }
}

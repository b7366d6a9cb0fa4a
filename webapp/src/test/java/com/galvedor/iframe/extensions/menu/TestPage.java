/*
 * Lets JSP tag classes run outside a container: a mock page context whose JspWriter appends
 * everything to one StringWriter, so a test can run several tags in a row on one page, sharing its
 * attributes, and get back each tag's own output. signOn posts the given pairs to SignOnServlet as
 * a login request and hands back a new request on that login's session, which tests pass to a
 * TestPage.
 */
package com.galvedor.iframe.extensions.menu;

import com.galvedor.itrust.aa.SignOnServlet;

import java.io.StringWriter;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

/** A page of the web app in a test: runs tags and keeps what they write. */
public class TestPage extends MockPageContext {
    /**
     * All text written by every tag run on this page; run returns only the slice added by the
     * current tag.
     */
    private final StringWriter text = new StringWriter();

    /**
     * Buffer size 0 with autoflush: each write goes straight into text. Every print overload
     * funnels into print(String), each println adds a newline, and clear, flush and close do
     * nothing since nothing is held back.
     */
    private final JspWriter out = new JspWriter(0, true) {
        public void write(char[] c, int off, int len) { text.write(c, off, len); }
        public void newLine() { text.write('\n'); }
        public void print(boolean b) { print(String.valueOf(b)); }
        public void print(char c) { print(String.valueOf(c)); }
        public void print(int i) { print(String.valueOf(i)); }
        public void print(long l) { print(String.valueOf(l)); }
        public void print(float f) { print(String.valueOf(f)); }
        public void print(double d) { print(String.valueOf(d)); }
        public void print(char[] s) { print(new String(s)); }
        // String.valueOf makes a null print as the text null instead of failing inside
        // StringWriter.
        public void print(String s) { text.write(String.valueOf(s)); }
        public void print(Object o) { print(String.valueOf(o)); }
        public void println() { newLine(); }
        public void println(boolean b) { print(b); newLine(); }
        public void println(char c) { print(c); newLine(); }
        public void println(int i) { print(i); newLine(); }
        public void println(long l) { print(l); newLine(); }
        public void println(float f) { print(f); newLine(); }
        public void println(double d) { print(d); newLine(); }
        public void println(char[] s) { print(s); newLine(); }
        public void println(String s) { print(s); newLine(); }
        public void println(Object o) { print(o); newLine(); }
        public void clear() { }
        public void clearBuffer() { }
        public void flush() { }
        public void close() { }
        public int getRemaining() { return 0; }
    };

    public TestPage(ServletContext context, MockHttpServletRequest request) {
        super(context, request, new MockHttpServletResponse());
    }

    /**
     * Tags fetch their writer through getOut, so their output lands in text.
     */
    public JspWriter getOut() {
        return out;
    }

    /** Runs the tag on this page and returns what it wrote. */
    public String run(Tag tag) throws JspException {
        // Offset before the tag runs: a second tag on the same page returns only its own text. The
        // value doStartTag returns is ignored, so no tag body is processed.
        int start = text.getBuffer().length();
        tag.setPageContext(this);
        tag.doStartTag();
        tag.doEndTag();
        return text.getBuffer().substring(start);
    }

    /** A request in the session that the sign-on stand-in filled from the given name/value pairs. */
    public static MockHttpServletRequest signOn(ServletContext context, String[] params) throws Exception {
        MockHttpServletRequest login = new MockHttpServletRequest(context, "GET", "/login");
        login.setServletPath("/login");
        // Pairs are read two at a time as name then value; an odd-length array fails at params[i +
        // 1].
        for (int i = 0; i < params.length; i += 2) {
            login.addParameter(params[i], params[i + 1]);
        }
        SignOnServlet servlet = new SignOnServlet();
        servlet.init(new MockServletConfig(context));
        servlet.service(login, new MockHttpServletResponse());
        // A new request on the login's session carries the signed-on user without the login
        // request's path and parameters.
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setSession(login.getSession());
        return request;
    }
}

/*
 * Test double for the JSP writer. Everything printed goes into an in-memory string that tests read
 * back with getString. pageContext wraps a mock page context so that tags writing to getOut land
 * in the given writer. Because it is a BodyContent, the same object can also stand in as a tag's
 * buffered body.
 */
package com.galvedor.iframe.extensions.taglib;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Test helper: a JSP writer (and body content) that keeps what the tags write as text, and a
 * mock page context whose out is such a writer.
 */
public class TextBodyContent extends BodyContent {
	/**
	 * text holds the output. out is the PrintWriter that every print and write method goes
	 * through, so it must be flushed before text is read.
	 */
	private final StringWriter text = new StringWriter();
	private final PrintWriter out = new PrintWriter(text);

	public TextBodyContent() {
		// No enclosing writer is passed, so getEnclosingWriter gives null.
		super(null);
	}

	/**
	 * The writer is captured as final and returned by every getOut call, so all tags sharing this
	 * context append to one buffer.
	 */
	public static PageContext pageContext(MockServletContext context, MockHttpServletRequest request, final JspWriter out) {
		return new MockPageContext(context, request, new MockHttpServletResponse()) {
			public JspWriter getOut() {
				return out;
			}
		};
	}

	/**
	 * Flushes first so nothing still held in the PrintWriter is missed.
	 */
	public String getString() { out.flush(); return text.toString(); }
	public Reader getReader() { return new StringReader(getString()); }
	public void writeOut(Writer w) throws java.io.IOException { w.write(getString()); }
	public void write(char[] b, int off, int len) { out.write(b, off, len); }
	public void newLine() { out.println(); }
	public void print(boolean b) { out.print(b); }
	public void print(char c) { out.print(c); }
	public void print(int i) { out.print(i); }
	public void print(long l) { out.print(l); }
	public void print(float f) { out.print(f); }
	public void print(double d) { out.print(d); }
	public void print(char[] s) { out.print(s); }
	public void print(String s) { out.print(s); }
	public void print(Object o) { out.print(o); }
	public void println() { out.println(); }
	public void println(boolean b) { out.println(b); }
	public void println(char c) { out.println(c); }
	public void println(int i) { out.println(i); }
	public void println(long l) { out.println(l); }
	public void println(float f) { out.println(f); }
	public void println(double d) { out.println(d); }
	public void println(char[] s) { out.println(s); }
	public void println(String s) { out.println(s); }
	public void println(Object o) { out.println(o); }
	/**
	 * Empties the output by truncating the StringWriter's StringBuffer to length 0; clearBuffer
	 * does the same.
	 */
	public void clear() { out.flush(); text.getBuffer().setLength(0); }
	public void clearBuffer() { clear(); }
	public void flush() { out.flush(); }
	public void close() { out.close(); }
	/**
	 * Always 0: the StringWriter grows as needed, so there is no fixed capacity to report.
	 */
	public int getRemaining() { return 0; }
}

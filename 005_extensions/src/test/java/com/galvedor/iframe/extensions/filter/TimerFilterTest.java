/*
 * Puts a capturing log4j appender on TimerFilter's logger, runs the filter with a chain that
 * sleeps 30 ms, and expects exactly one message naming the request path with an elapsed time of at
 * least 30 ms.
 */
package com.galvedor.iframe.extensions.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * TimerFilter runs the rest of the chain and logs how long the request took.
 */
public class TimerFilterTest {

	@Test
	public void logsTheRequestTimeAfterTheChain() throws Exception {
		final List oLines = new ArrayList();
		Logger oLog = Logger.getLogger(TimerFilter.class.getName());
		// INFO lets info-level messages through whatever level the logger had been given.
		oLog.setLevel(Level.INFO);
		AppenderSkeleton oAppender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) { oLines.add(event.getRenderedMessage()); }
			public void close() { }
			public boolean requiresLayout() { return false; }
		};
		oLog.addAppender(oAppender);
		final boolean[] abRan = new boolean[1];
		try {
			// The request URI "/app/home.do" is what the message has to name.
			new TimerFilter().doFilter(new MockHttpServletRequest("GET", "/app/home.do"), new MockHttpServletResponse(), new FilterChain() {
				public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
					abRan[0] = true;
				}
			});
		} finally {
			// Removed in finally, so later tests do not keep feeding this list.
			oLog.removeAppender(oAppender);
		}

		assertTrue(abRan[0]);
		assertEquals(1, oLines.size());
		String sLine = (String) oLines.get(0);
		assertTrue(sLine, sLine.matches("Request /app/home\\.do took \\d+ ms"));
		// Strips every non-digit; the path has no digits, so for example "Request /app/home.do
		// took 31 ms" leaves "31".
		long lMillis = Long.parseLong(sLine.replaceAll("\\D", ""));
		assertTrue(sLine, lMillis >= 30);
	}
}

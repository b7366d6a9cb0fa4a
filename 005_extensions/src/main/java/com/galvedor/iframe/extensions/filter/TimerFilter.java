/*
 * Logs how long each request spends in the rest of the filter chain, measured as wall-clock
 * milliseconds around the call to the next element and tagged with the request URI. Debug-level
 * markers bracket the work.
 */
package com.galvedor.iframe.extensions.filter;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * TimerFilter is very simple, it uses the current system time to perform timing
 * of requests.
 * </p>
 * 
 */
public class TimerFilter implements Filter {

    protected transient Logger log = Logger.getLogger(getClass());

    FilterConfig oConfig;

    public void init(FilterConfig oConfig) {
        this.oConfig = oConfig;
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain oChain)
            throws IOException, ServletException {
        long lBefore;
        long lAfter;

        if (log.isDebugEnabled()) {
            log.debug("= = = = = = start of TimerFilter = = = = = =");
        }

        // Non-HTTP requests have no URI, so their log line shows an empty name.
        String sRequestURI = "";
        if (request instanceof HttpServletRequest) {
            HttpServletRequest oRequest = (HttpServletRequest) request;
            sRequestURI = oRequest.getRequestURI();
        }

        // perform time logging
        lBefore = System.currentTimeMillis();
        // Only the downstream chain is timed; if it throws, the exception propagates and no timing
        // line is written. For clock readings 1000 and 1250 the log reads "Request /app/x took 250
        // ms".
        oChain.doFilter(request, response);
        lAfter = System.currentTimeMillis();

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Request ").append(sRequestURI).append(" took ").append((lAfter - lBefore))
                    .append(" ms").toString());
        }

        if (log.isDebugEnabled()) {
            log.debug("= = = = = =  end of TimerFilter  = = = = = =");
        }

    }
}

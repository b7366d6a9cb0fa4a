/*
 * Starts the scheduler as a Struts plug-in and instantiates the task classes listed in its
 * scheduledTaskClassName property, which Struts sets from the plug-in configuration before calling
 * init. init first checks that this object is registered among the module's plug-ins, then gets
 * and starts a scheduler, then builds the listed classes. destroy asks the factory for a scheduler
 * again and shuts it down. Any failure during start-up is printed and swallowed, so the
 * application still loads.
 */
package com.galvedor.iframe.commons.scheduler;

import com.galvedor.iframe.commons.logging.Logger;

import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 *
 *<p>Description : This file is used for running the scheduler.
 */
public class SchedulerPlugIn implements PlugIn {
    private final static String RESOURCE_DELIM = ",";
    private static transient Logger log = Logger.getLogger(SchedulerPlugIn.class);
    private ModuleConfig config = null;
    private ActionServlet servlet = null;
    private String scheduledTaskClassName;
    private IScheduler iScheduler;

    public String getScheduledTaskClassName() {
        return scheduledTaskClassName;
    }

    public void setScheduledTaskClassName(String scheduledTaskClassName) {
        this.scheduledTaskClassName = scheduledTaskClassName;
    }

    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
        this.config = config;
        this.servlet = servlet;
        findPlugInConfigProperties(servlet, config);
        if (log.isInfoEnabled()) {
            log.info("Initializing Task Scheduler Plugin... '");
        }

        try {
            iScheduler = IFrameSchedulerFactory.getNewScheduler();
            iScheduler.start();
            // If the factory returned null, start throws and the catch below prints it, so no
            // listed class is instantiated.
            createInstancesOfScheduledTask(servlet);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void destroy() {
        try {
            iScheduler = IFrameSchedulerFactory.getNewScheduler();
            iScheduler.shutdown();
            if (log.isInfoEnabled()) {
                log.info("Destroying Task Scheduler Plugin");
            }

            servlet = null;
            config = null;
        } catch (Exception e) {
        } catch (Throwable e) {
        }
    }

    /**
     * Each comma-separated entry is trimmed and created through its public no-argument
     * constructor, and the object is dropped, so a class must do its work in that constructor.
     * SchedulerDefaultTask has no such constructor and fails here with InstantiationException;
     * SchedulerServlet routes it separately. A reflection failure on one entry is printed and the
     * loop moves on.
     */
    protected void createInstancesOfScheduledTask(ActionServlet servlet) throws ServletException {

        if ((scheduledTaskClassName != null) && (scheduledTaskClassName.length() > 0)) {
            StringTokenizer st = new StringTokenizer(scheduledTaskClassName, RESOURCE_DELIM);

            // instantiate each configured task class, split by the delimiter...
            while (st.hasMoreTokens()) {
                String className = st.nextToken().trim();
                try {
                    Class scheduledTaskClass = Class.forName(className);
                    scheduledTaskClass.newInstance();
                } catch (InstantiationException ie) {
                    ie.printStackTrace();
                } catch (IllegalAccessException ia) {
                    ia.printStackTrace();
                } catch (ClassNotFoundException cnf) {
                    cnf.printStackTrace();
                }

            }
        }

    }

    /**
     * Finds this plug-in's position in the PlugIn array Struts stores in the servlet context under
     * PLUG_INS_KEY plus the module prefix, and returns the properties of the plug-in config at
     * that same position, pairing the two lists by index. For example, if this object is the
     * second entry, i ends at 1 and the second plug-in config's properties are returned.
     */
    protected Map findPlugInConfigProperties(ActionServlet servlet, ModuleConfig config) throws ServletException {
        ServletContext servletContext = servlet.getServletContext();
        String attrName = Globals.PLUG_INS_KEY + config.getPrefix();
        PlugIn[] plugIns = (PlugIn[])servletContext.getAttribute(attrName);
        int i = 0;

        for (; i < plugIns.length; i++) {
            if (plugIns[i] == this) {
                break;
            }
        }

        if (plugIns[i] != this) {
            String errMsg = "Can't initialize Task Scheduler definition factory : plugin configuration object not found.";
            if (log.isWarnEnabled())
                log.warn(errMsg);
            servlet.log(errMsg);
            throw new ServletException(errMsg);
        }

        return config.findPlugInConfigs()[i].getProperties();
    }
}

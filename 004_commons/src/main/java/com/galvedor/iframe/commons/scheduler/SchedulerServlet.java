/*
 * Runs the scheduler inside a web application as a servlet that refuses every HTTP request and is
 * used only for its lifecycle hooks. On init it reads shutdown-on-unload, gets and starts a
 * scheduler, prepares a sample cron task, then walks the comma-separated scheduledTaskClassName
 * init parameter: entries naming SchedulerDefaultTask are scheduled from the Job* init parameters
 * at the same position, and the others are simply instantiated. On destroy it shuts down a
 * scheduler from the factory unless shutdown-on-unload turned that off.
 */
package com.galvedor.iframe.commons.scheduler;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 *         <p>Description : This file is used for running the scheduler.
 */
public class SchedulerServlet extends HttpServlet {
    private final static String RESOURCE_DELIM = ",";

    /**
     * Stays true unless the shutdown-on-unload init parameter is present and is anything other
     * than true, ignoring case.
     */
    private boolean performShutdown = true;
    private static transient Logger log = Logger.getLogger(SchedulerServlet.class);
    
    /**
     * Fully qualified name that entries in scheduledTaskClassName are compared with exactly, after
     * trimming, so a short class name does not match.
     */
    String DEFAULT_TASK = SchedulerDefaultTask.class.getName();

    /**
     * First method called by the servlet container. This method starts the scheduler and
     * prepares a sample task.
     */
    public void init() {

        if (log.isInfoEnabled()) {
            log.info("Initializing Task Scheduler Servlet... ");
        }
        try {
            String shutdownOnUnload = getServletConfig().getInitParameter("shutdown-on-unload");
            if (shutdownOnUnload != null) {
                // Boolean.valueOf gives true only for "true" in any case; values such as "yes" or
                // "1" turn shutdown off.
                performShutdown = Boolean.valueOf(shutdownOnUnload).booleanValue();
            }
            IScheduler iScheduler = IFrameSchedulerFactory.getNewScheduler();

            // A null from the factory makes this call throw; the catch prints it and nothing below
            // runs.
            iScheduler.start();

            log.info("Initializing Task.... ");
            // Fire immediately
            long jobStartTimeInMS = System.currentTimeMillis();

            // Code to prepare the Task
            ITask iTask;
            iTask = iScheduler.createNewTask();

            iTask.setJobClassName("DumbJob");
            iTask.setStartTime(new Date(jobStartTimeInMS));
            iTask.setEndTime(null);
            iTask.setNoOfRetries(1);
            iTask.setExpression("0/55 * * * * ?");

            iTask.setTimeOut(1);

            iTask.setTriggerType(ITask.CRON_TRIGGER);

            createInstancesOfScheduledTask();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * COntains methods to cleanly shutdown the schedulers when the servlet is destroyed.
     */
    public void destroy() {
        if (!performShutdown) {
            return;
        }
        try {
            IScheduler iScheduler = IFrameSchedulerFactory.getNewScheduler();
            if (iScheduler != null) {
                iScheduler.shutdown();
            }
        } catch (Exception e) {
            // Both log calls in this method go to the container's servlet log through the
            // inherited log method, not to the Logger field, because a call expression resolves to
            // the method.
            log("Task Scheduler failed to shutdown cleanly: " + e.toString());
            e.printStackTrace();
        }
        if (log.isInfoEnabled()) {
            log("Task Scheduler successful shutdown.");
        }
    }

    /**
     * Inherited method from HttpServlet. Does nothing. Just returns 403
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    /**
     * Inherited method from HttpServlet. Does nothing. Just returns 403
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    /**
     * Method to instantiate all the classes defined as scheduled tasks in the web.xml. This can
     * be used to initialize any other tasks other than the default SchedulerDefaultTask.
     */
    protected void createInstancesOfScheduledTask() {
        Class scheduledTaskClass;
        Object scheduledTaskObj = null;
        // Counts every entry, not only default tasks, so it is the entry's position in the list
        // and selects the matching slot in each Job* parameter.
        int taskCount = 0;
        String scheduledTaskClassName = getServletConfig().getInitParameter("scheduledTaskClassName");
        if ((scheduledTaskClassName != null) && (scheduledTaskClassName.length() > 0)) {
            StringTokenizer st = new StringTokenizer(scheduledTaskClassName, RESOURCE_DELIM);
            // instantiate each configured task class, split by the delimiter...

            while (st.hasMoreTokens()) {
                String className = st.nextToken().trim();

                // SchedulerDefaultTask has no no-argument constructor, so it goes to
                // createADefaultTask instead of being instantiated by reflection.
                if (className.equals(DEFAULT_TASK)) {
                    createADefaultTask(taskCount);
                } else {
                    try {
                        // The created object is not kept, so the class must do its work in its
                        // constructor. Checked reflection failures are printed and the loop
                        // continues; an exception thrown by the constructor itself propagates to
                        // init and stops the remaining entries.
                        scheduledTaskClass = Class.forName(className);
                        scheduledTaskObj = scheduledTaskClass.newInstance();
                    } catch (InstantiationException ie) {
                        ie.printStackTrace();
                    } catch (IllegalAccessException ia) {
                        ia.printStackTrace();
                    } catch (ClassNotFoundException cnf) {
                        cnf.printStackTrace();
                    }
                }

                taskCount++;
            }
        }

    }

    /**
     * Schedules the default task described at the given position of the comma separated
     * Job* init parameters.
     */
    private void createADefaultTask(int taskCount) {
        String sToken;

        String sJobClassNameParam = getServletConfig().getInitParameter("JobClassName");
        String sJobStartTimeParam = getServletConfig().getInitParameter("JobStartTime");
        String sJobEndTimeParam = getServletConfig().getInitParameter("JobEndTime");
        String sJobNoOfRetriesParam = getServletConfig().getInitParameter("JobNoOfRetries");
        String sJobExpressionParam = getServletConfig().getInitParameter("JobExpression");
        String sJobTriggerTypeParam = getServletConfig().getInitParameter("JobTriggerType");

        String arrJobClassName[] = null;
        String arrJobStartTime[] = null;
        String arrJobEndTime[] = null;
        String arrJobNoOfRetries[] = null;
        String arrJobExpression[] = null;
        String arrJobTriggerType[] = null;

        // Each of the six parameters is split the same way. StringTokenizer drops empty entries
        // and does not trim, so "X,,Y" yields two values and ", Y" keeps its leading space; a cron
        // expression containing commas would be split into several values.
        if (sJobClassNameParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobClassNameParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobClassName = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobClassName[i] = sToken;
                ++i;
            }
        }

        if (sJobStartTimeParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobStartTimeParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobStartTime = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobStartTime[i] = sToken;
                ++i;
            }

        }

        if (sJobEndTimeParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobEndTimeParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobEndTime = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobEndTime[i] = sToken;
                ++i;
            }

        }

        if (sJobNoOfRetriesParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobNoOfRetriesParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobNoOfRetries = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobNoOfRetries[i] = sToken;
                ++i;
            }

        }

        if (sJobExpressionParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobExpressionParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobExpression = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobExpression[i] = sToken;
                ++i;
            }
        }

        if (sJobTriggerTypeParam != null) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(sJobTriggerTypeParam, RESOURCE_DELIM);
            // split the values by the delimiter...
            arrJobTriggerType = new String[st.countTokens()];
            while (st.hasMoreTokens()) {
                sToken = st.nextToken();
                arrJobTriggerType[i] = sToken;
                ++i;
            }
        }

        String sJobClassName = null;
        String sExpression = null;
        Date dStartTime = null;
        Date dEndTime = null;
        String sJobNoOfRetries = null;
        String sTriggerType = null;

        // All six parameters must be present and hold an entry at taskCount; a missing parameter
        // leaves its array null and indexing it throws NullPointerException, and too few entries
        // throw ArrayIndexOutOfBoundsException. For example, with scheduledTaskClassName "a.Job,
        // com.galvedor.iframe.commons.scheduler.SchedulerDefaultTask" taskCount is 1, so
        // JobClassName "x.First,x.Second" gives x.Second.
        sJobClassName = arrJobClassName[taskCount];
        sExpression = arrJobExpression[taskCount];
        // NOW, in any case, starts the job at the current time; any other value is parsed, and a
        // value that fails to parse leaves the start time null.
        if ((arrJobStartTime[taskCount] != null) && (!arrJobStartTime[taskCount].equalsIgnoreCase("NOW"))) {
            dStartTime = parseUserDate(arrJobStartTime[taskCount]);
        } else {
            dStartTime = new Date(System.currentTimeMillis());
        }

        // NULL, in any case, leaves the end time null; other values are parsed the same way as the
        // start time.
        if ((arrJobEndTime[taskCount] != null) && (!arrJobEndTime[taskCount].equalsIgnoreCase("NULL"))) {
            dEndTime = parseUserDate(arrJobEndTime[taskCount]);
        }

        sJobNoOfRetries = arrJobNoOfRetries[taskCount];
        sTriggerType = arrJobTriggerType[taskCount];

        // Retries must be a plain integer; a value with a space left from the split, such as " 3",
        // makes parseInt throw NumberFormatException, which ends in the catch in init.
        new SchedulerDefaultTask(sJobClassName, dStartTime, dEndTime, Integer
                .parseInt(sJobNoOfRetries), sExpression, sTriggerType);

    }

    /**
     * Parses dates written as day/month/year with a 24-hour time, such as 25/12/2030 08:00:00; on
     * a ParseException it prints the trace and returns null.
     */
    private Date parseUserDate(String sDate) {
        Date dUserDate = null;
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            dUserDate = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dUserDate;
    }

}

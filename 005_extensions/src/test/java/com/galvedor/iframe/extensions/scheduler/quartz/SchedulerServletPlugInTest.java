/*
 * Tests the two ways of starting the scheduler from a web application. SchedulerServlet reads
 * comma-separated init parameters, where the entries at the same position in each parameter make
 * up one task, and its destroy shuts the scheduler down. The scheduler taken from
 * IFrameSchedulerFactory afterwards is the one the servlet used, as its "shutdown" state shows.
 * SchedulerPlugIn creates the configured task class, whose constructor schedules its job, once
 * init is called with an ActionServlet and module config.
 */
package com.galvedor.iframe.extensions.scheduler.quartz;

import static com.galvedor.iframe.extensions.scheduler.quartz.RecordingJob.awaitRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.commons.scheduler.IFrameSchedulerFactory;
import com.galvedor.iframe.commons.scheduler.IScheduler;
import com.galvedor.iframe.commons.scheduler.ITask;
import com.galvedor.iframe.commons.scheduler.SchedulerDefaultTask;
import com.galvedor.iframe.commons.scheduler.SchedulerPlugIn;
import com.galvedor.iframe.commons.scheduler.SchedulerServlet;

import java.text.SimpleDateFormat;

import javax.servlet.ServletContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class SchedulerServletPlugInTest {

    public static class ServletJob extends RecordingJob {}
    public static class LaterJob extends RecordingJob {}
    public static class PlugInJob extends RecordingJob {}

    /** A task class as SchedulerPlugIn expects: its constructor schedules the task. */
    public static class PlugInTask extends SchedulerDefaultTask {
        public PlugInTask() {
            super(PlugInJob.class.getName(), null, null, 1, null, ITask.SIMPLE_TRIGGER);
        }
    }

    @Test
    public void servletInitParamsScheduleDefaultTasksAndUnloadShutsDown() throws Exception {
        String task = SchedulerDefaultTask.class.getName();
        MockServletConfig config = new MockServletConfig(new MockServletContext(), "scheduler");
        // Two entries: the first schedules ServletJob to start "NOW" with no end ("NULL") and fire
        // every second; the second schedules LaterJob over a far-future window.
        config.addInitParameter("scheduledTaskClassName", task + "," + task);
        config.addInitParameter("JobClassName", ServletJob.class.getName() + "," + LaterJob.class.getName());
        // Dates use the "dd/MM/yyyy HH:mm:ss" pattern, the same one the format below parses.
        config.addInitParameter("JobStartTime", "NOW,01/01/2099 08:00:00");
        config.addInitParameter("JobEndTime", "NULL,02/01/2099 08:00:00");
        config.addInitParameter("JobNoOfRetries", "1,1");
        config.addInitParameter("JobExpression", "* * * * * ?,0 0 * * * ?");
        config.addInitParameter("JobTriggerType", "CronTrigger,CronTrigger");
        SchedulerServlet servlet = new SchedulerServlet();
        servlet.init(config);
        assertTrue(awaitRuns(ServletJob.class, 1));

        IScheduler scheduler = IFrameSchedulerFactory.getNewScheduler();
        String later = LaterJob.class.getName();
        // The first task name in LaterJob's group leads to its trigger, whose start and end must
        // equal the second entries of JobStartTime and JobEndTime.
        ITask trigger = scheduler.getTrigger(scheduler.getTaskNames(later)[0], later);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertEquals(format.parse("01/01/2099 08:00:00"), trigger.getStartTime());
        assertEquals(format.parse("02/01/2099 08:00:00"), trigger.getEndTime());

        servlet.destroy();
        assertEquals("shutdown", scheduler.getState());
    }

    @Test
    public void plugInStartsTheSchedulerAndItsTaskClassesSchedule() throws Exception {
        // Shuts down whatever scheduler is running, so the scheduled run below depends on plug-in
        // init starting it again.
        IFrameSchedulerFactory.getNewScheduler().shutdown();
        final ServletContext context = new MockServletContext();
        // getServletContext is overridden, so the plug-in reaches the mock context without the
        // servlet ever being initialised.
        ActionServlet servlet = new ActionServlet() {
            public ServletContext getServletContext() {
                return context;
            }
        };
        ModuleConfigImpl moduleConfig = new ModuleConfigImpl("");
        PlugInConfig plugInConfig = new PlugInConfig();
        plugInConfig.setClassName(SchedulerPlugIn.class.getName());
        // The task class is named both in the plug-in config and directly on the instance stored
        // in the context under PLUG_INS_KEY.
        plugInConfig.addProperty("scheduledTaskClassName", PlugInTask.class.getName());
        moduleConfig.addPlugInConfig(plugInConfig);
        SchedulerPlugIn plugIn = new SchedulerPlugIn();
        plugIn.setScheduledTaskClassName(PlugInTask.class.getName());
        context.setAttribute(Globals.PLUG_INS_KEY, new PlugIn[] {plugIn});

        plugIn.init(servlet, moduleConfig);
        assertTrue(awaitRuns(PlugInJob.class, 1));
        // Ends the plug-in's lifecycle after the run has been seen.
        plugIn.destroy();
    }
}

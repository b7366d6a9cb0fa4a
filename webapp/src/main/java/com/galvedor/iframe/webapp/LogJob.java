package com.galvedor.iframe.webapp;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.scheduler.IJob;
import com.galvedor.iframe.commons.scheduler.ITask;
import com.galvedor.iframe.commons.scheduler.SchedulerDefaultTask;

/**
 * The web app's scheduled job (SchedulerServlet in web.xml): each run leaves a log line, and so a
 * TBL_LOG row.
 */
public class LogJob implements IJob {

    public void execute() {
        Logger.getLogger(getClass()).info("Scheduled job ran: " + getClass().getName());
    }

    /** Task class of SchedulerPlugIn (struts-config.xml): schedules PlugInJob at each minute. */
    public static class PlugInTask extends SchedulerDefaultTask {
        public PlugInTask() {
            super(PlugInJob.class.getName(), null, null, 1, "0 * * * * ?", ITask.CRON_TRIGGER);
        }
    }

    /** A job class of its own, since the scheduler keeps one task per job class. */
    public static class PlugInJob extends LogJob {
    }
}

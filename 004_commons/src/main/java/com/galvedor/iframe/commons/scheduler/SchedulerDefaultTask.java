/*
 * Schedules one job as a side effect of construction: the constructor audits its arguments, then
 * asks the factory for a scheduler, fills a fresh task from it and submits it. SchedulerServlet
 * creates one of these for each SchedulerDefaultTask entry it reads from its init parameters and
 * keeps no reference to the object.
 */
package com.galvedor.iframe.commons.scheduler;

import com.galvedor.iframe.commons.logging.Logger;

import java.util.Date;

public class SchedulerDefaultTask {
    
    /** For printing Log Information. **/
    private transient Logger log = Logger.getLogger(getClass());

    public SchedulerDefaultTask(String sJobClassName, Date dStartTime, Date dEndTime, int iNoOfRetries, String sExpression, String sTriggerType) {

        if (log.isInfoEnabled()) {
            log.audit("Generic Task Invoked with e following values");
            log.audit("============================================");
            log.audit("sJobClassName : " + sJobClassName);
            log.audit("dStartTime : " + dStartTime);
            log.audit("dEndTime : " + dEndTime);
            log.audit("sNoOfRetries : " + iNoOfRetries);
            log.audit("sExpression : " + sExpression);
            log.audit("TriggerType : " + sTriggerType);
            log.audit("============================================");
        }

        this.createCheckUserInactiveStatusJob(sJobClassName, dStartTime, dEndTime,
                iNoOfRetries, sExpression, sTriggerType);
    }

    public void createCheckUserInactiveStatusJob(String sJobClassName, Date dStartTime,
            Date dEndTime, int iNoOfRetries, String sExpression, String sTriggerType) {

        // A null from the factory makes the next call throw NullPointerException, which reaches
        // the caller; from SchedulerServlet it ends in the catch inside init.
        IScheduler iScheduler = IFrameSchedulerFactory.getNewScheduler();

        ITask iTask = iScheduler.createNewTask();
        
        iTask.setJobClassName(sJobClassName);
        iTask.setStartTime(dStartTime);
        iTask.setEndTime(dEndTime);
        iTask.setNoOfRetries(iNoOfRetries);
        iTask.setExpression(sExpression);
        iTask.setTimeOut(1);
        iTask.setTriggerType(sTriggerType);

        // The id returned by scheduleTask is not kept.
        iScheduler.scheduleTask(iTask);
    }
}

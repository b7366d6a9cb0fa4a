/*
 * Describes one schedulable unit as a bag of properties that callers fill in before handing it to
 * IScheduler.scheduleTask: the job class to run, its timing (start, end, cron expression or repeat
 * count and interval), retry and timeout settings, free-form named parameters, and read-back
 * fields such as fire times and state. SchedulerTask is the plain implementation in this package,
 * and the servlet and the default task get their instances through IScheduler.createNewTask.
 */
package com.galvedor.iframe.commons.scheduler;

import java.util.Date;
import java.util.Hashtable;

/**
 * This interface encapsulates a task that can be scheduled.
 * And also the parameters that can be used to configure a task.
 * 
 * 
 * 
 */

public interface ITask {
    
    /**
     * Values meant for setTriggerType; that setter takes any String, so nothing here limits it to
     * these two.
     */
    public static final String SIMPLE_TRIGGER = "SimpleTrigger";
    public static final String CRON_TRIGGER = "CronTrigger";
    
    public void setJobClassName(String sJobClassName);
    public String getJobClassName();

    public void setTaskId(String taskId);
    public String getTaskId();

    public void setJobGroupName(String sJobGroupName);    
    public String getJobGroupName();  
    
    public void setParameter(String sName, Object oValue);
    public Object getParameter(String sName);
    /**
     * In SchedulerTask this returns the backing table itself, not a copy.
     */
    public Hashtable getAllParameters();

    public void setStartTime(Date dStartTime);
    public Date getStartTime();
    
    public void setEndTime(Date dEndTime);
    public Date getEndTime();
    
    public void setExpression(String sExpression);
    public String getExpression();
    
    public void setNoOfRetries(int iNoOfRetries);
    public int getNoOfRetries();

    public void setTimeOut(long lTimeOut);
    public long getTimeOut();
    
    public void setTriggerType(String sTriggerType);
    public String getTriggerType();

    public void setPreviousFireTime(Date dPreviousFireTime);
    public Date getPreviousFireTime();

    public void setNextFireTime(Date dNextFireTime);
    public Date getNextFireTime();

    public void setDescription(String sDescription);
    public String getDescription();

    public void setRunTime(long lRunTime);
    public long getRunTime();

    public void setState(String sState);
    public String getState();
    
    public void setRepeatCount(int iRepeatCount); 
    public int getRepeatCount();
    
    public void setRepeatInterval(long lRepeatInterval); 
    public long getRepeatInterval();

}

package com.galvedor.iframe.commons.scheduler;

import java.util.Vector;

/**
 * This interface encapsulates various methods to an underlying scheduler that a developer would
 * use to schedule jobs in an most efficient manner without having to be tied to the underlying 
 * scheduling implementation.
 * 
 * 
 * 
 */
public interface IScheduler {

    /**
     * Acts on the whole scheduler; pauseTask and resumeTask act on a single task.
     */
    public void pausescheduler();

    public void start();

    public void shutdown();
    
    /**
     * Separate from start; SchedulerServlet calls start without calling init first.
     */
    public void init();
    
    public String getSchedulerName();
    
    public int getNumJobsExecuted();
    
    public String getPersistenceType();
    
    /**
     * Times and states come back as strings, so callers compare text rather than dates or codes.
     */
    public String getRunningSince();
    
    public String getState();
    
    public int getThreadpoolSize();
    
    public String getVersion();
    
    public String getSummary();
    
    /**
     * A job is addressed by its name and group together, the same way unscheduleTask and
     * getTrigger address triggers.
     */
    public int getExecutedRetriesCount(String jobName, String jobGroup);
    
    /**
     * Calling this method automatically adds the created task into a DB configured to persist.
     */
    public String scheduleTask(ITask task);

    /**
     * For unscheduling a task.
     */
    boolean unscheduleTask(String triggerName, String groupName);

    /**
     * Creates a task and adds the default parameters to it.
     */
    ITask createNewTask();

    /** For getting job group names for any job already scheduled in the DB. **/
    String[] getJobGroupNames();

    /** For getting job names for any job already scheduled in the DB. **/
    String[] getJobNames(String sGroupName);

    /** For getting task group names for any job already scheduled in the DB. **/
    String[] getTaskGroupNames();

    /** For getting task names for any job already scheduled in the DB. **/
    String[] getTaskNames(String sGroupName);

    /** For getting trigger for a trigger name in a group. **/
    ITask getTrigger(String sTriggerName, String sTriggerGroup);

    /** For getting trigger group names for any job already scheduled in the DB. **/
    String[] getTriggerGroupNames();

    /** For getting trigger names for any job already scheduled in the DB. **/
    String[] getTriggerNames(String sGroupName);

    /** Fires the defined task immediately irrespective of the trigger. **/
    void triggerTask(ITask task);

    /** For getting job for a task stored in DB. **/
    Vector getJobs();

    /** For pausing a task. **/
    void pauseTask(ITask task);

    /** For getting all the jobs scheduled in the DB, which is to be executed once or many times. **/
    Vector getTasks();

    /** For resuming a task. **/
    void resumeTask(ITask task);

    /** For killing a job immediately, if it is running, irrespective of its state. **/
    void killJob(ITask task);

    /** For deleting a task from the DB. **/
    void deleteTask(ITask task);
    
    /** For getting currently executing jobs. **/
    Vector getCurrentlyExecutingJobs();

}

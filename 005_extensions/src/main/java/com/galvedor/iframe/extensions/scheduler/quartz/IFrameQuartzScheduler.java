/*
 * Adapts the Quartz scheduler to the IScheduler interface, mapping ITask objects onto Quartz jobs
 * and triggers and reading them back as SchedulerTask objects. Construction runs init, which loads
 * quartz.properties from the class path and builds a scheduler that is not yet started; start
 * builds it again, starts it and registers a global job listener whose killed, successful and
 * failed run lists feed getJobs. scheduleTask names both a task's job and its trigger after the
 * task id and puts both in a group named after the task's job class. The lookups in
 * unscheduleTask, getExecutedRetriesCount and getTasks depend on that shared naming. Most methods
 * catch SchedulerException, print its stack trace and return null, zero, false or whatever part of
 * the result was built.
 */
package com.galvedor.iframe.extensions.scheduler.quartz;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.scheduler.IScheduler;
import com.galvedor.iframe.commons.scheduler.ITask;
import com.galvedor.iframe.commons.scheduler.SchedulerTask;
import com.galvedor.iframe.commons.sequence.SequenceUUID;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Quartz based implementation of the scheduler
 */
public class IFrameQuartzScheduler
  implements IScheduler
{
  private SchedulerFactory schedFact;
  /**
   * The Quartz scheduler that every method after construction works through; init assigns it from
   * the constructor and start assigns it again from a new factory.
   */
  private Scheduler sched;
  /**
   * This first instance has the same name as the listener start() registers, but the code here
   * never adds it to a scheduler, because start() replaces it before the add.
   */
  private static IFrameQuartzJobListener IFrameGlobalJobListener = new IFrameQuartzJobListener("GlobalJobListener");
  protected transient Logger log = Logger.getLogger(getClass());

  public IFrameQuartzScheduler()
  {
    // Only prepares the scheduler from quartz.properties; Quartz fires no trigger until start()
    // has been called.
    init();
  }

  /**
   * return scheduler name
   * @return
   */
  public String getSchedulerName()
  {
    // Like the other metadata getters, this returns null (or 0 for numeric getters) when Quartz
    // throws, after printing the stack trace.
    String sSchedName = null;
    try
    {
      sSchedName = sched.getSchedulerName();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return sSchedName;

  }

  /**
   * return number of jobs executed
   * @return
   */
  public int getNumJobsExecuted()
  {
    int num = 0 ;
    try
    {
      num =sched.getMetaData().numJobsExecuted() ;
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return num;
  }

  /**
   * return persistence type of the job store
   * @return
   */
  public String getPersistenceType()
  {
    String type = null ;
    try
    {
      // A job store that supports persistence, such as a JDBC store, is reported as "database";
      // any other store, such as the in-memory one, as "memory".
      if (sched.getMetaData().jobStoreSupportsPersistence())
      {
       type = "database";
      }
      else
      {
       type = "memory";
      }
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return type ;
  }

  /**
   * return date since scheduler started
   * @return
   */
  public String getRunningSince()
  {
    String date = null ;
    try
    {
     // String.valueOf turns a null date into the four-letter text "null" rather than returning
     // null.
     date = String.valueOf(sched.getMetaData().runningSince());
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return date ;
  }

  /**
   * return the state of the scheduler
   * @return
   */
  public String getState()
  {
    String state = null ;
    try
    {
      // Shutdown is tested before paused, so a scheduler that is shut down is reported as
      // "shutdown" whatever its paused flag says.
      if (sched.isShutdown())
      {
        state ="shutdown";
      }
      else if (sched.isPaused())
      {
        state = "paused";
      }
      else
      {
        state = "started";
      }
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return state ;
  }

  /**
   * return threadpool size for scheduler
   * @return
   */
  public int getThreadpoolSize()
  {
    int poolsize = 0 ;

    try
    {
      poolsize = sched.getMetaData().getThreadPoolSize();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();

    }

    return poolsize ;

  }

  /**
   * return Version for Quartz Scheduler
   * @return
   */
  public String getVersion()
  {
    String version = null ;

    try
    {
      version = sched.getMetaData().getVersion();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();

    }

    return version ;

  }


  /**
   * return summary of scheduling information
   * @return
   */
  public String getSummary()
  {
    String summary = null ;
    try
    {
      summary = sched.getMetaData().getSummary();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return summary ;

  }


  /**
   * Initialize and Start the Scheduler
   */
  public void start()
  {
    try
    {


      Properties quartzProp = new Properties();
      InputStream quartzStream = null;
      String sPath = null;
            
      // When "WEB-INF" resolves, the code treats this as a web application. The order tried is
      // config/quartz.properties, then quartz.properties, or WEB-INF/classes/quartz.properties,
      // then WEB-INF/quartz.properties (class loader names take no leading slash). The fallback
      // path must resolve, because openStream is called on the lookup result without a null check.
      if(Thread.currentThread().getContextClassLoader().getResource("WEB-INF") == null)
      {
        sPath = "config/quartz.properties";
        if (Thread.currentThread().getContextClassLoader().getResource(sPath) == null)
        {
          sPath =   "quartz.properties";
        }
        System.out.println("sPath : " + sPath);
        quartzStream = Thread.currentThread().getContextClassLoader().getResource(sPath).openStream();
      }
      else
      {
        sPath = "WEB-INF/classes/quartz.properties";
        if (Thread.currentThread().getContextClassLoader().getResource(sPath) == null)
        {
          sPath =   "WEB-INF/quartz.properties";
        }

        quartzStream = Thread.currentThread().getContextClassLoader().getResource(sPath).openStream();

      }

      if (quartzStream != null)
      {
        quartzProp.load(quartzStream);
        quartzStream.close();
      }

      // Builds a fresh factory and scheduler from the properties just read instead of reusing
      // those made by init, so sched ends up holding whatever this factory returns.
      schedFact = new StdSchedulerFactory(quartzProp) ;
      sched = schedFact.getScheduler();

      // Triggers begin firing only after this call, which is why a constructed but unstarted
      // instance runs nothing.
      sched.start();

      // The listener is static. Each start() on any instance replaces it for all instances, and
      // getJobs reads its lists (kept by the listener class, so they read empty before a start).
      IFrameGlobalJobListener = new IFrameQuartzJobListener("GlobalJobListener");
      // The listener is added after start(), so a job run that begins between these two calls may
      // not appear in the listener's lists.
      sched.addGlobalJobListener(IFrameGlobalJobListener);

      if (log.isInfoEnabled())
      {
        log.audit("Scheduler Started");
      }
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Initialize Quartz Scheduler but do not start it
   */
  public void init()
  {
    try
    {


      Properties quartzProp = new Properties();
      InputStream quartzStream = null;
      String sPath = null;

      // Same lookup order as start(): config then the root outside a web application,
      // WEB-INF/classes then WEB-INF inside one.
      if(Thread.currentThread().getContextClassLoader().getResource("WEB-INF") == null)
      {
        sPath = "config/quartz.properties";

        if (Thread.currentThread().getContextClassLoader().getResource(sPath) == null)
        {
          sPath =   "quartz.properties";
        }

        System.out.println("sPath : " + sPath);
        quartzStream = Thread.currentThread().getContextClassLoader().getResource(sPath).openStream();
      }
      else
      {
        sPath = "WEB-INF/classes/quartz.properties";
        if (Thread.currentThread().getContextClassLoader().getResource(sPath) == null)
        {
          sPath =   "WEB-INF/quartz.properties";
        }

        quartzStream = Thread.currentThread().getContextClassLoader().getResource(sPath).openStream();

      }

      if (quartzStream != null)
      {
        quartzProp.load(quartzStream);
        quartzStream.close();
      }

      System.out.println("yes");
      // Unlike start(), this neither starts the scheduler nor registers the global job listener.
      schedFact = new StdSchedulerFactory(quartzProp) ;
      sched = schedFact.getScheduler();


      if (log.isInfoEnabled())
      {
        log.audit("Scheduler Init");
      }
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }


  /**
   * return job group names
   * @return
   */
  public String[] getJobGroupNames()
  {
    String[] groups = null;

    try
    {
      // For jobs created by scheduleTask these group names are job class names.
      groups = sched.getJobGroupNames();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return groups ;

  }

  /**
   * return job names for a group
   * @param groupName
   * @return
   */
  public String[] getJobNames(String groupName)
  {
    String[] jobs = null;
    try
    {
      // groupName is a job class name for jobs created by scheduleTask; the job names in it are
      // task ids.
      jobs = sched.getJobNames(groupName);
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return jobs ;

  }

  /**
   * return trigger groups names
   * @return
   */
  public String[] getTriggerGroupNames()
  {
    String[] groups = null;
    try
    {
      // Trigger groups from scheduleTask use the same names as the job groups, one per job class.
      groups = sched.getTriggerGroupNames();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return groups ;

  }

  /**
   * return trigger names for a trigger group
   * @param groupName
   * @return
   */
  public String[] getTriggerNames(String groupName)
  {
    String[] triggers = null;
    try
    {
      triggers = sched.getTriggerNames(groupName);
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return triggers ;

  }

  /**
   * Shutdown Scheduler
   */
  public void shutdown()
  {
    try
    {
      // Quartz's plain shutdown does not wait for running jobs to finish.
      sched.shutdown();
      // Metadata is read after shutdown only for the console line; any failure in this block,
      // including non-Quartz errors, is swallowed without output.
      System.out.println("At shut down: " + sched.getMetaData().toString()) ;
    }
    catch (SchedulerException e)
    {

    }
    catch (Throwable e)
    {

    }

  }

  /**
   * Unscheduling job
   */
  public boolean unscheduleTask(String sTaskId)
  {
    // Tasks from scheduleTask sit in the group named by their job class name.
    return unscheduleTask(sTaskId,getTaskGroupName(sTaskId)) ;
  }

  /**
   * The group of the trigger named sTaskId, or "DEFAULT" when no group has one
   */
  private String getTaskGroupName(String sTaskId)
  {
    // Scans every trigger group and returns the first one holding a trigger named sTaskId; for
    // example task "abc" scheduled with job class "pkg.ReportJob" yields "pkg.ReportJob".
    // "DEFAULT" is Quartz's default group name.
    String[] groups = getTriggerGroupNames();
    for (int i = 0; groups != null && i < groups.length; i++)
    {
      if (Arrays.asList(getTriggerNames(groups[i])).contains(sTaskId))
      {
        return groups[i];
      }
    }
    return "DEFAULT";
  }

  /**
   * Unschedule a job for group
   * @param sTaskId
   * @param sGroup
   * @return
   */
  public boolean unscheduleTask(String sTaskId,String sGroup)
  {

    boolean success = false;

    try
    {
      // false when no trigger of that name existed.
      success = sched.unscheduleJob(sTaskId, sGroup);
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return success;
  }

  /**
   * Finds the group with the same trigger scan as unscheduleTask; that gives the job's group
   * because scheduleTask puts a task's job and trigger in the same group.
   */
  public int getExecutedRetriesCount(String sTaskId)
  {
    return getExecutedRetriesCount(sTaskId,getTaskGroupName(sTaskId));
  }

  /**
   * Returns the number of retries for a job executed so far
   * @param sTaskId
   * @param sGroupId
   * @return
   */
  public int getExecutedRetriesCount(String sTaskId,String sGroupId)
  {
    JobDetail job = null ;

    try
    {
      // The job is looked up by task id, since scheduleTask names each job after its task.
      job = sched.getJobDetail(sTaskId, sGroupId) ;
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    // 0 if the job is not found; throws if its data map has no integer under "retriesTriggered".
    if (job == null)
    {
      return 0;
    }
    JobDataMap dataMap = job.getJobDataMap();
    return dataMap.getInt("retriesTriggered");
  }

  /**
   * Schedule a Job
   */
  public String scheduleTask(ITask oTask )
  {

    int numRetryActivated = 0 ;
    Timestamp expiretime = null;
    Class oSchedulerJobClass = null;

    String sJobGroupName = null;
    String[] listOfallGroupName = null;
    String[] listOfallJobName = null;
    Trigger trigger = null;


    // A task without an id gets a generated UUID, which is written back into the task and also
    // returned, so callers learn the id from the return value.
    if(oTask.getTaskId() == null)
    {
      // generate Id for object
      SequenceUUID oGeneration = new SequenceUUID();
      oTask.setTaskId(oGeneration.getUUID()) ;
    }

    // A zero timeout is replaced by SimpleTrigger.REPEAT_INDEFINITELY; the timeout is later added
    // to the current time to give the default start time.
    if(oTask.getTimeOut() == 0)
    {
      oTask.setTimeOut(SimpleTrigger.REPEAT_INDEFINITELY) ;
    }


    //Creation of the JobDetail object
    try
    {
        // The Quartz job class that actually runs is read from configuration and defaults to
        // IFrameQuartzJob; the task's own job class name travels separately in the data map as
        // ActualJobClassName.
        oSchedulerJobClass = Class.forName(DefaultIFrameProperties.getPropertyAsString("global.task_scheduler.job.class_name","com.galvedor.iframe.extensions.scheduler.quartz.IFrameQuartzJob"));
    }
    catch(ClassNotFoundException e)
    {
        e.printStackTrace();
    }

    // Job name is the task id and job group is the task's job class name; both triggers below
    // reuse exactly this pair, which getTasks and the group lookups rely on.
    JobDetail jobDetail = new JobDetail(oTask.getTaskId() , oTask.getJobClassName() ,
                                        oSchedulerJobClass) ;

    if(oTask.getAllParameters() != null)
    {
      // Parameters are stored only when present, so code reading ParametersRequired back, such as
      // getJobs, can get null.
      jobDetail.getJobDataMap().put("ParametersRequired",oTask.getAllParameters());
    }
    jobDetail.getJobDataMap().put("ActualJobClassName",oTask.getJobClassName());
    // IFrameQuartzJob fires a failed run again while retriesTriggered is below NoOfRetries.
    jobDetail.getJobDataMap().put("NoOfRetries",oTask.getNoOfRetries());
    // The retry counter starts at 0 for every newly scheduled task, including one that replaces an
    // earlier job of the same group.
    jobDetail.getJobDataMap().put("retriesTriggered",numRetryActivated);


    // set start time
    Date curTime = Calendar.getInstance().getTime() ;

    // Example: with a timeout of 5000 ms and no start time, the start becomes now plus 5 seconds;
    // a start time already past is moved to now, so the trigger never begins in the past.
    if(oTask.getStartTime() == null)
    {
      // if start time is not set then start after the timeout
      oTask.setStartTime(new Timestamp(curTime.getTime() + oTask.getTimeOut()));
    }
    else
    {
      // if start time set to past then assuming current time as starttime
      if(curTime.after(oTask.getStartTime()))
      {
        oTask.setStartTime(curTime);
      }
    }

    // Recovery makes Quartz re-run the job if the scheduler stopped during its execution, and a
    // non-volatile job and trigger are kept by a persistent job store across restarts.
    jobDetail.setRequestsRecovery(true);
    jobDetail.setVolatility(false);


    // The type is matched ignoring case; any value other than SimpleTrigger or CronTrigger leaves
    // the trigger null, and then nothing is scheduled although the task id is still returned.
    if(oTask.getTriggerType().equalsIgnoreCase("SimpleTrigger"))
    {
      // Fires first at the start time, then repeatCount more times every repeatInterval
      // milliseconds, stopping early at the end time when one is set.
      trigger = new SimpleTrigger(oTask.getTaskId(),oTask.getJobClassName(),
                                  oTask.getTaskId(), oTask.getJobClassName(),
                                  oTask.getStartTime(), oTask.getEndTime(),
                                  oTask.getRepeatCount(),
                                  oTask.getRepeatInterval()) ;

      expiretime = new Timestamp(new Date().getTime()+ oTask.getTimeOut());
    }
    else if(oTask.getTriggerType().equalsIgnoreCase("CronTrigger"))
    {
      try
      {
        // The cron expression is evaluated in the JVM's default time zone; a malformed expression
        // is only printed and leaves the trigger null, so nothing is scheduled.
        trigger = new CronTrigger(oTask.getTaskId(),oTask.getJobClassName(),
                                  oTask.getTaskId(), oTask.getJobClassName(),
                                  oTask.getStartTime(), oTask.getEndTime(),
                                  oTask.getExpression() ,TimeZone.getDefault());

      }
      catch (ParseException ex)
      {
        ex.printStackTrace();
      }
    }

    try
    {
      if(trigger != null && jobDetail != null)
      {
        trigger.setVolatility(false);
        // Smart policy lets each trigger type choose its own handling when a fire time is missed,
        // for example while the scheduler was paused or down.
        trigger.setMisfireInstruction(Trigger.MISFIRE_INSTRUCTION_SMART_POLICY);

        // replace an existing job of the same job class group
        listOfallGroupName = sched.getJobGroupNames();
        listOfallJobName = null;
        for(int iGroupNames=0;iGroupNames < listOfallGroupName.length ; iGroupNames++)
        {
          sJobGroupName = listOfallGroupName[iGroupNames];
          if(sJobGroupName.equals(oTask.getJobClassName()))
          {
            listOfallJobName = sched.getJobNames(sJobGroupName) ;
            if(listOfallJobName != null)
            {
              sched.deleteJob(listOfallJobName[0],sJobGroupName);
            }
            if (log.isInfoEnabled())
            {
              log.audit("Existing Task ["+ sJobGroupName + "] updated ");
            }

            break;
          }
        }

        // If a job with this task id and group still exists, Quartz rejects the call with an
        // exception that is printed below, and the id is still returned.
        sched.scheduleJob(jobDetail, trigger);

        // A trigger added to a paused trigger group starts out paused; resuming it here makes a
        // newly scheduled task run on its schedule regardless.
        if(sched.getTriggerState(oTask.getTaskId(), oTask.getJobClassName())== Trigger.STATE_PAUSED)
        {
          sched.resumeTrigger(oTask.getTaskId(), oTask.getJobClassName());
        }


        if (log.isInfoEnabled())
        {
          log.audit("Task ["+ oTask.getTaskId() + "] Scheduled");
        }

      }

    }
    catch (SchedulerException e)
    {
      e.printStackTrace();
    }


    // Returned whether or not scheduling succeeded, so a non-null id alone does not show the task
    // is in Quartz.
    return oTask.getTaskId();

  }



  /**
   * create ITask Object
   * @return
   */
  public ITask createNewTask()
  {
    // Returns an empty task for the caller to fill in and pass to scheduleTask.
    SchedulerTask newTask = new SchedulerTask();
    return newTask ;

  }

  /**
   * return job group names
   * @return
   */
  public String[] getTaskGroupNames()
  {
    String[] groups = null;

    try
    {
      // Returns the same list as getJobGroupNames.
      groups = sched.getJobGroupNames();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return groups ;

  }

  /**
   * return job names for a group
   * @param groupName
   * @return
   */
  public String[] getTaskNames(String groupName)
  {
    String[] jobs = null;
    try
    {
      jobs = sched.getJobNames(groupName);
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return jobs ;

  }

  /**
   * return task trigger group names
   * @return
   */
  public String[] getTaskTriggerGroupNames()
  {
    String[] groups = null;
    try
    {
      groups = sched.getTriggerGroupNames();
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }

    return groups ;

  }

  /**
   * return an ITask object describing a trigger
   * @param triggerName
   * @param triggerGroup
   * @return
   */
  public ITask getTrigger(String triggerName,String triggerGroup )
  {
    SchedulerTask newTask = null;
    Date start_time = null;
    Date end_time = null;
    Trigger trigger = null;

    try
    {
      // The trigger is fetched by name and group, which for tasks from scheduleTask are the task
      // id and the job class name.
      trigger = sched.getTrigger(triggerName,triggerGroup) ;
      start_time = trigger.getStartTime();
      end_time = trigger.getEndTime();

      newTask = new SchedulerTask();
      newTask.setStartTime(start_time);
      // The end time is copied only when the trigger has one, so an open-ended trigger leaves the
      // task's end time as SchedulerTask sets it.
      if(end_time != null)
      {
        newTask.setEndTime(end_time);
      }
      newTask.setTaskId(triggerName);
      newTask.setJobGroupName(triggerGroup);
      // This stores the trigger's fully qualified class name, such as org.quartz.CronTrigger, not
      // the short name that scheduleTask matches on.
      newTask.setTriggerType(trigger.getClass().getName());
      newTask.setPreviousFireTime(trigger.getPreviousFireTime());
      newTask.setNextFireTime( trigger.getNextFireTime()) ;
    }
    catch (SchedulerException ex)
    {
        ex.printStackTrace();
    }
    return newTask ;
  }

  /**
   * Trigger a task
   * @param oTask
   */
  public void triggerTask(ITask oTask)
  {
    String TaskName = null;
    String TaskGroup = null;

    try
    {
      TaskName = oTask.getTaskId();
      TaskGroup = oTask.getJobGroupName();
      // Fires the job once immediately, outside its schedule; the task's job group must be set,
      // and for tasks from scheduleTask it is the job class name.
      sched.triggerJob(TaskName, TaskGroup);

      if (log.isInfoEnabled())
      {
        log.audit("Task ["+ oTask.getTaskId() + "] Triggered");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

  /**
   * Kill a task
   * @param oTask
   */
  public void killJob(ITask oTask)
  {
    String TaskName = null;
    String TaskGroup = null;

    try
    {
      TaskName = oTask.getTaskId();
      TaskGroup = oTask.getJobGroupName();
      // Quartz interrupts only running instances of jobs that implement InterruptableJob; for any
      // other job it throws an exception that lands in the catch below, so the "Killed" audit line
      // is skipped.
      sched.interrupt(TaskName, TaskGroup);


      if (log.isInfoEnabled())
      {
        log.audit("Task ["+ oTask.getTaskId() + "] Killed");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

  /**
   * return list of ITask Objects which are currently executing
   * @return
   */
  public Vector getCurrentlyExecutingJobs()
  {
    JobDetail jobDetail = null ;
    SchedulerTask newTask = null;
    Date start_time = null;
    long run_time =0 ;
    Trigger trigger = null;
    String description = null;
    List executingjobs = null;
    Iterator it = null;
    JobExecutionContext jec = null;
    String jobName = null;
    String jobGroup = null;
    Vector result = new Vector();


    try
    {
      // Quartz reports only the jobs running in this scheduler instance, not those running on
      // other nodes of a cluster.
      executingjobs = sched.getCurrentlyExecutingJobs();

      it = executingjobs.iterator() ;
      System.out.println("Size is " + executingjobs.size()) ;
      while(it.hasNext())
      {
        jec = (JobExecutionContext)it.next();
        jobDetail = jec.getJobDetail() ;
        jobName = jobDetail.getName();
        jobGroup = jobDetail.getGroup() ;
        trigger = sched.getTrigger(jobName,jobGroup) ;
        // The fire time of the running execution becomes the task's start time.
        start_time = jec.getFireTime() ;


        run_time = jec.getJobRunTime() ;
        // Rebuilds the task around the stored parameter table, which is null for tasks scheduled
        // without parameters.
        newTask = new SchedulerTask((Hashtable)jobDetail.getJobDataMap().get("ParametersRequired"));

        newTask.setTaskId(jobName);
        newTask.setJobGroupName(jobGroup);
        // This is the configured Quartz job class, such as IFrameQuartzJob, not the task's
        // ActualJobClassName from the data map.
        newTask.setJobClassName(jobDetail.getJobClass().getName());
        description = jobDetail.getDescription() ;
        if(description != null)
        {
          newTask.setDescription(description);
        }
        newTask.setStartTime(start_time);
        newTask.setState("EXECUTING");
        result.add(newTask) ;

      }


      return result ;
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();

    }
    return result;
  }

  /**
   * return list of ITask objects
   * @return
   */
  public Vector getJobs()
  {
    JobDetail jobDetail = null ;
    SchedulerTask newTask = null;
    Date start_time = null;
    long run_time =0 ;
    Trigger trigger = null;
    String description = null;
    List executingjobs = null;
    List successfuljobs = null;
    List killedjobs = null;
    List failedjobs = null;
    Iterator it = null;
    JobExecutionContext jec = null;
    String jobName = null;
    String jobGroup = null;
    Vector result = new Vector();


    try
    {
      // The result lists executing runs first, then killed, then successful, then failed; only the
      // executing part comes straight from Quartz.
      executingjobs = sched.getCurrentlyExecutingJobs();

      it = executingjobs.iterator() ;
      System.out.println("get exec Size is " + executingjobs.size()) ;
      while(it.hasNext())
      {
        jec = (JobExecutionContext)it.next();
        jobDetail = jec.getJobDetail() ;
        jobName = jobDetail.getName();
        jobGroup = jobDetail.getGroup() ;
        trigger = sched.getTrigger(jobName,jobGroup) ;
        start_time = jec.getFireTime() ;


        run_time = jec.getJobRunTime() ;
        newTask = new SchedulerTask((Hashtable)jobDetail.getJobDataMap().get("ParametersRequired"));

        newTask.setTaskId(jobName);
        newTask.setJobGroupName(jobGroup);
        newTask.setJobClassName(jobDetail.getJobClass().getName());
        description = jobDetail.getDescription() ;
        if(description != null)
        {
          newTask.setDescription(description);
        }
        newTask.setStartTime(start_time);
        newTask.setState("EXECUTING");
        result.add(newTask) ;

      }


      // Killed runs come from the global listener rather than from Quartz, and unlike the
      // successful and failed entries they carry no run time.
      killedjobs  = IFrameGlobalJobListener.getKilledJobs();

      it = killedjobs.iterator() ;
      System.out.println("get killed Size is " + killedjobs.size()) ;
      while(it.hasNext())
      {
        jec = (JobExecutionContext)it.next();
        jobDetail = jec.getJobDetail() ;
        jobName = jobDetail.getName();
        jobGroup = jobDetail.getGroup() ;
        trigger = sched.getTrigger(jobName,jobGroup) ;
        start_time = jec.getFireTime() ;


        newTask = new SchedulerTask((Hashtable)jobDetail.getJobDataMap().get("ParametersRequired"));

        newTask.setTaskId(jobName);
        newTask.setJobGroupName(jobGroup);
        newTask.setJobClassName(jobDetail.getJobClass().getName());
        description = jobDetail.getDescription() ;
        if(description != null)
        {
          newTask.setDescription(description);
        }
        newTask.setStartTime(start_time);
        newTask.setState("KILLED");
        result.add(newTask) ;

      }



      // Each successful entry also carries the run time Quartz measured for that execution; one
      // job can appear several times, once per recorded run.
      successfuljobs  = IFrameGlobalJobListener.getSuccessfulExecutedJobs();

      it = successfuljobs.iterator() ;
      System.out.println("Size is " + successfuljobs.size() + " " + IFrameGlobalJobListener.getNumJobsFired()) ;
      while(it.hasNext())
      {
        jec = (JobExecutionContext)it.next();
        jobDetail = jec.getJobDetail() ;
        jobName = jobDetail.getName();
        jobGroup = jobDetail.getGroup() ;
        trigger = sched.getTrigger(jobName,jobGroup) ;
        start_time = jec.getFireTime() ;


        run_time = jec.getJobRunTime() ;
        newTask = new SchedulerTask((Hashtable)jobDetail.getJobDataMap().get("ParametersRequired"));

        newTask.setTaskId(jobName);
        newTask.setJobGroupName(jobGroup);
        newTask.setJobClassName(jobDetail.getJobClass().getName());
        description = jobDetail.getDescription() ;
        if(description != null)
        {
          newTask.setDescription(description);
        }
        newTask.setStartTime(start_time);
        newTask.setState("SUCCESS");
        newTask.setRunTime(run_time);
        result.add(newTask) ;

      }


      // Failed runs are built the same way as successful ones and differ only in their FAILED
      // state.
      failedjobs  = IFrameGlobalJobListener.getFailedExecutedJobs();

      it = failedjobs.iterator() ;
      System.out.println("Size is " + failedjobs.size()) ;
      while(it.hasNext())
      {
        jec = (JobExecutionContext)it.next();
        jobDetail = jec.getJobDetail() ;
        jobName = jobDetail.getName();
        jobGroup = jobDetail.getGroup() ;
        trigger = sched.getTrigger(jobName,jobGroup) ;
        start_time = jec.getFireTime() ;


        run_time = jec.getJobRunTime() ;
        newTask = new SchedulerTask((Hashtable)jobDetail.getJobDataMap().get("ParametersRequired"));

        newTask.setTaskId(jobName);
        newTask.setJobGroupName(jobGroup);
        newTask.setJobClassName(jobDetail.getJobClass().getName());
        description = jobDetail.getDescription() ;
        if(description != null)
        {
          newTask.setDescription(description);
        }
        newTask.setStartTime(start_time);
        newTask.setState("FAILED");
        newTask.setRunTime(run_time);
        result.add(newTask) ;

      }



      return result ;
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * return tasks
   * @return
   */
  public Vector getTasks()
  {
    JobDetail jobDetail = null ;
    SchedulerTask newTask = null;
    Trigger trigger = null;
    String description = null;
    Vector result = new Vector();


    try
    {
      // Walks every trigger of every group; NORMAL is reported as WAITING, PAUSED and BLOCKED keep
      // their names, and any other state, such as COMPLETE or ERROR, is only printed and left out
      // of the result.
      String[] triggerGroups = sched.getTriggerGroupNames() ;
      for(int i=0;i<triggerGroups.length; i++)
      {
        String groupName = triggerGroups[i];
        String[] triggerNames = sched.getTriggerNames(groupName) ;
        for(int j=0; j< triggerNames.length ; j++)
        {
          String triggerName = triggerNames[j];
          int state = sched.getTriggerState(triggerName,groupName) ;
          trigger = sched.getTrigger(triggerName,groupName) ;
          if ( state == Trigger.STATE_NORMAL)
          {
            newTask = new SchedulerTask();
            newTask.setTaskId(triggerName);
            newTask.setJobGroupName(groupName);
            System.out.println(groupName+ " " + triggerName );
            // The job is looked up with the trigger's own name and group, which matches because
            // scheduleTask names each job and its trigger alike.
            jobDetail = sched.getJobDetail(triggerName,groupName);
            System.out.println(jobDetail.toString());
            newTask.setJobClassName(jobDetail.getJobClass().getName());
            description = jobDetail.getDescription() ;
            if(description != null)
            {
              newTask.setDescription(description);
            }
            newTask.setNextFireTime(trigger.getNextFireTime()) ;
            newTask.setState("WAITING");
            result.add(newTask) ;
          }
          else if (state == Trigger.STATE_PAUSED)
          {
            newTask = new SchedulerTask();
            newTask.setTaskId(triggerName);
            newTask.setJobGroupName(groupName);
            jobDetail = sched.getJobDetail(triggerName,groupName);
            newTask.setJobClassName(jobDetail.getJobClass().getName());
            description = jobDetail.getDescription() ;
            if(description != null)
            {
              newTask.setDescription(description);
            }
            newTask.setNextFireTime(trigger.getNextFireTime()) ;
            newTask.setState("PAUSED");
            result.add(newTask) ;
          }
          else if(state == Trigger.STATE_BLOCKED)
          {
            newTask = new SchedulerTask();
            newTask.setTaskId(triggerName);
            newTask.setJobGroupName(groupName);
            jobDetail = sched.getJobDetail(triggerName,groupName);
            newTask.setJobClassName(jobDetail.getJobClass().getName());
            description = jobDetail.getDescription() ;
            if(description != null)
            {
              newTask.setDescription(description);
            }
            // A BLOCKED trigger is one whose job is busy and does not allow concurrent runs; its
            // next fire time is still reported.
            newTask.setNextFireTime(trigger.getNextFireTime()) ;
            newTask.setState("BLOCKED");
            result.add(newTask) ;

          }
          else
          {
               System.out.println("State is " + state);
          }

        }


      }
      return result ;
    }
    catch (SchedulerException ex)
    {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Pause a task
   * @param oTask
   */
  public void pauseTask(ITask oTask)
  {
    String TaskName = null;
    String TaskGroup = null;

    try
    {
      TaskName = oTask.getTaskId();
      TaskGroup = oTask.getJobGroupName();
      // Pauses every trigger of the job, so getTasks reports the task as PAUSED until resumeTask
      // is called.
      sched.pauseJob(TaskName, TaskGroup);

      if (log.isInfoEnabled())
      {
        log.audit("Task ["+ oTask.getTaskId() + "] Paused");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

  /**
   * Resume a task
   * @param oTask
   */
  public void resumeTask(ITask oTask)
  {
    String TaskName = null;
    String TaskGroup = null;

    try
    {
      TaskName = oTask.getTaskId();
      TaskGroup = oTask.getJobGroupName();
      // Resumed triggers that missed fire times while paused follow their misfire instruction,
      // which is the smart policy for tasks from scheduleTask.
      sched.resumeJob(TaskName, TaskGroup);

      if (log.isInfoEnabled())
      {
        log.audit("Task ["+ oTask.getTaskId() + "] resumed");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

  /**
   * Delete Task
   * @param oTask
   */
  public void deleteTask(ITask oTask)
  {
    String TaskName = null;
    String TaskGroup = null;

    try
    {
      TaskName = oTask.getTaskId();
      TaskGroup = oTask.getJobGroupName();
      // Removes the trigger named by the task id in the task's job group; unlike unscheduleTask,
      // the boolean result is dropped, so the "deleted" audit line is written even when no trigger
      // matched.
      sched.unscheduleJob(TaskName, TaskGroup);

      if (log.isInfoEnabled())
      {
        log.audit("Task ["+ oTask.getTaskId() + "] deleted");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

  /**
   * Pause Scheduler
   */
  public void pausescheduler()
  {
    try
    {
      // Pauses all triggers of this scheduler while it keeps running; getTasks then reports them
      // as PAUSED.
      sched.pause() ;

      if (log.isInfoEnabled())
      {
        log.audit("Schedule ["+ sched.getSchedulerInstanceId() + "] paused");
      }

    }
    catch (SchedulerException e)
    {
      System.out.println("Error code " + e.getErrorCode());
      e.printStackTrace();
    }
  }

}

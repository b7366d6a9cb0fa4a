/*
 * Tests the Quartz-backed scheduler that IFrameSchedulerFactory provides, started once in
 * startScheduler and shared by every test. Each test uses its own RecordingJob subclass, because
 * runs are counted per class name, so the counters of different tests never mix. Tasks are
 * scheduled either through the SchedulerDefaultTask constructor or with createNewTask and
 * scheduleTask. The tests wait with awaitRuns and then sleep before checking that no extra run
 * happened. getTasks lists scheduled tasks by trigger, while getJobs lists executions with their
 * state.
 */
package com.galvedor.iframe.extensions.scheduler.quartz;

import static com.galvedor.iframe.extensions.scheduler.quartz.RecordingJob.awaitRuns;
import static com.galvedor.iframe.extensions.scheduler.quartz.RecordingJob.runs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.commons.scheduler.IFrameSchedulerFactory;
import com.galvedor.iframe.commons.scheduler.IScheduler;
import com.galvedor.iframe.commons.scheduler.ITask;
import com.galvedor.iframe.commons.scheduler.SchedulerDefaultTask;

import java.util.Iterator;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class IFrameQuartzSchedulerTest {

    public static class OnceJob extends RecordingJob {}
    public static class EverySecondJob extends RecordingJob {}
    public static class ManagedJob extends RecordingJob {}
    public static class ParameterJob extends RecordingJob {}
    /** Fails on its first two runs. */
    public static class FlakyJob extends RecordingJob {
        public void execute() {
            super.execute();
            // super.execute counts the run first, so runs 1 and 2 throw and run 3 succeeds; with
            // two retries that makes three runs in all.
            if (runs(getClass()) <= 2) {
                throw new IllegalStateException("run " + runs(getClass()) + " fails");
            }
        }
    }
    /**
     * Inherits the failing behaviour but counts separately, because runs keys on getClass.
     */
    public static class FailingJob extends FlakyJob {}
    public static class UnscheduledJob extends RecordingJob {}
    /**
     * Abstract, so it cannot be instantiated and its execution must fail.
     */
    public abstract static class AbstractJob extends RecordingJob {}

    private static IScheduler scheduler;

    @BeforeClass
    public static void startScheduler() {
        scheduler = IFrameSchedulerFactory.getNewScheduler();
        // the job listing works before any scheduler has started
        assertTrue(scheduler.getJobs().isEmpty());
        scheduler.start();
    }

    /**
     * Finds the task whose job group name equals the job class name, or returns null when none is
     * scheduled.
     */
    private static ITask listed(String jobClass) {
        for (Iterator it = scheduler.getTasks().iterator(); it.hasNext();) {
            ITask task = (ITask) it.next();
            if (task.getJobGroupName().equals(jobClass)) {
                return task;
            }
        }
        return null;
    }

    @Test
    public void defaultTasksRunTheirJobWithSimpleAndCronTriggers() throws Exception {
        assertEquals("IFrameScheduler", scheduler.getSchedulerName());
        assertEquals("memory", scheduler.getPersistenceType());
        assertEquals(3, scheduler.getThreadpoolSize());
        assertEquals("started", scheduler.getState());

        new SchedulerDefaultTask(OnceJob.class.getName(), null, null, 1, null, ITask.SIMPLE_TRIGGER);
        // Quartz cron fields begin with seconds, so "* * * * * ?" fires every second.
        new SchedulerDefaultTask(EverySecondJob.class.getName(), null, null, 1, "* * * * * ?", ITask.CRON_TRIGGER);
        assertTrue(awaitRuns(OnceJob.class, 1));
        assertTrue(awaitRuns(EverySecondJob.class, 2));
        // After a further 1.2 s the simple task has still run once, so it does not repeat; the
        // executed count of at least 3 is its one run plus the two cron runs.
        Thread.sleep(1200);
        assertEquals(1, runs(OnceJob.class));
        assertTrue(scheduler.getNumJobsExecuted() >= 3);
    }

    @Test
    public void listedTaskIsPausedResumedTriggeredAndUnscheduled() throws Exception {
        String jobClass = ManagedJob.class.getName();
        ITask task = scheduler.createNewTask();
        task.setJobClassName(jobClass);
        task.setTriggerType(ITask.CRON_TRIGGER);
        task.setExpression("* * * * * ?");
        // The returned id is what the listed task must carry.
        String id = scheduler.scheduleTask(task);
        assertTrue(awaitRuns(ManagedJob.class, 1));

        ITask listedTask = listed(jobClass);
        assertEquals(id, listedTask.getTaskId());
        assertNotEquals("PAUSED", listedTask.getState()); // WAITING, or BLOCKED while it runs
        // The scheduler runs each task through the IFrameQuartzJob wrapper, and the real job class
        // appears as the job group name.
        assertEquals(IFrameQuartzJob.class.getName(), listedTask.getJobClassName());

        scheduler.pauseTask(listedTask);
        assertEquals("PAUSED", listed(jobClass).getState());
        // The first sleep lets a firing already under way finish before the baseline is taken; the
        // next 1.5 s would hold at least one firing if the pause did not hold.
        Thread.sleep(300);
        int runsWhilePaused = runs(ManagedJob.class);
        Thread.sleep(1500);
        assertEquals(runsWhilePaused, runs(ManagedJob.class));

        // A manual trigger runs the job even while its task is paused.
        scheduler.triggerTask(listedTask);
        assertTrue(awaitRuns(ManagedJob.class, runsWhilePaused + 1));
        // getTasks lists jobs by their trigger's name, which Quartz's one-off trigger does not share
        for (int i = 0; i < 200 && scheduler.getTriggerNames("MANUAL_TRIGGER").length > 0; i++) {
            Thread.sleep(50);
        }

        scheduler.resumeTask(listedTask);
        assertNotEquals("PAUSED", listed(jobClass).getState());
        assertTrue(awaitRuns(ManagedJob.class, runsWhilePaused + 2));

        // Unscheduling by id and class returns true, after which the task is neither listed nor
        // named in its group.
        assertTrue(scheduler.unscheduleTask(id, jobClass));
        assertNull(listed(jobClass));
        assertEquals(0, scheduler.getTaskNames(jobClass).length);
    }

    private static String scheduleRetried(Class<?> job, int retries) {
        ITask task = scheduler.createNewTask();
        task.setJobClassName(job.getName());
        task.setTriggerType(ITask.SIMPLE_TRIGGER);
        // a second firing a minute later keeps the job, and its data map, in the scheduler
        task.setRepeatCount(1);
        task.setRepeatInterval(60000);
        task.setNoOfRetries(retries);
        return scheduler.scheduleTask(task);
    }

    @Test
    public void failedJobIsFiredAgainWhileItsRetriesLast() throws Exception {
        String id = scheduleRetried(FlakyJob.class, 2);
        assertTrue(awaitRuns(FlakyJob.class, 3));
        Thread.sleep(300);
        assertEquals(3, runs(FlakyJob.class));
        // Two failed runs were retried, so the executed retry count is 2.
        assertEquals(2, scheduler.getExecutedRetriesCount(id, FlakyJob.class.getName()));

        // With no retries, the failing job runs once and is not fired again; it is unscheduled at
        // the end so its second firing never happens.
        id = scheduleRetried(FailingJob.class, 0);
        assertTrue(awaitRuns(FailingJob.class, 1));
        Thread.sleep(300);
        assertEquals(1, runs(FailingJob.class));
        assertEquals(0, scheduler.getExecutedRetriesCount(id, FailingJob.class.getName()));
        assertTrue(scheduler.unscheduleTask(id, FailingJob.class.getName()));
    }

    @Test
    public void taskIsUnscheduledByItsIdAlone() throws Exception {
        String id = scheduleRetried(UnscheduledJob.class, 0);
        assertTrue(awaitRuns(UnscheduledJob.class, 1));
        // The single-argument unscheduleTask belongs to IFrameQuartzScheduler, hence the cast; the
        // second call finds nothing and returns false.
        IFrameQuartzScheduler quartz = (IFrameQuartzScheduler) scheduler;
        assertTrue(quartz.unscheduleTask(id));
        assertNull(listed(UnscheduledJob.class.getName()));
        assertFalse("nothing is left to unschedule", quartz.unscheduleTask(id));
    }

    @Test
    public void retriesOfAnUnknownJobAreNone() {
        // An unknown id and class give 0 rather than an exception.
        assertEquals(0, scheduler.getExecutedRetriesCount("unknown", "none"));
    }

    /** Schedules a single run of the job class and waits for its listed outcome. */
    private static String outcome(String jobClass) throws InterruptedException {
        ITask task = scheduler.createNewTask();
        task.setJobClassName(jobClass);
        task.setTriggerType(ITask.SIMPLE_TRIGGER);
        String id = scheduler.scheduleTask(task);
        // Checks every 50 ms for up to 10 s and returns the first state other than "EXECUTING" for
        // this id, or null when time runs out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Iterator it = scheduler.getJobs().iterator(); it.hasNext();) {
                ITask job = (ITask) it.next();
                if (job.getTaskId().equals(id) && !"EXECUTING".equals(job.getState())) {
                    return job.getState();
                }
            }
        }
        return null;
    }

    @Test
    public void jobOfAMissingClassIsListedAsFailed() throws Exception {
        // scheduleTask accepts a class name that cannot be loaded, and the execution is listed as
        // "FAILED".
        assertEquals("FAILED", outcome("com.example.jobs.MissingJob"));
    }

    @Test
    public void jobOfAnAbstractClassIsListedAsFailed() throws Exception {
        assertEquals("FAILED", outcome(AbstractJob.class.getName()));
    }

    @Test
    public void executedJobIsListedWithTheTaskParameters() throws Exception {
        ITask task = scheduler.createNewTask();
        task.setJobClassName(ParameterJob.class.getName());
        task.setTriggerType(ITask.SIMPLE_TRIGGER);
        task.setParameter("report", "daily");
        String id = scheduler.scheduleTask(task);
        assertTrue(awaitRuns(ParameterJob.class, 1));
        // The counter goes up inside execute, before the job finishes, so the short sleep gives
        // the listing time to record the outcome.
        Thread.sleep(200);

        Vector jobs = scheduler.getJobs();
        ITask done = null;
        // If several entries share the id, the last one is kept.
        for (Iterator it = jobs.iterator(); it.hasNext();) {
            ITask job = (ITask) it.next();
            if (job.getTaskId().equals(id)) {
                done = job;
            }
        }
        assertEquals("SUCCESS", done.getState());
        assertEquals(ParameterJob.class.getName(), done.getJobGroupName());
        // The parameter set on the task is carried into the listed job.
        assertEquals("daily", done.getParameter("report"));
    }
}

package com.galvedor.iframe.extensions.scheduler.quartz;

import com.galvedor.iframe.commons.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Sorts each finished execution into successful, killed or failed, keyed by the trigger's fire
 * instance id.
 */
public class IFrameQuartzJobListener implements JobListener {
	
	/**
	 * Static, so every listener instance shares these records and the fired count; a repeated fire
	 * instance id replaces the earlier entry.
	 */
	static HashMap successfulExecutedJobs = new HashMap();
	static HashMap failedExecutedJobs = new HashMap();
	static HashMap killedJobs = new HashMap();
    static int numJobsFired = 0;
    String name;
	private static transient Logger log = Logger.getLogger(IFrameQuartzJobListener.class);
    
    
    public IFrameQuartzJobListener(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }

    /**
     * Called by the Scheduler when a {@link JobDetail}
     * is about to be executed (an associated {@link Trigger}
     * has occured).
     *
     * <P>This method will not be invoked if the execution of the Job was vetoed
     * by a {@link TriggerListener}.</P>
     *
     * @see #jobExecutionVetoed(JobExecutionContext)
     */
    public void jobToBeExecuted(JobExecutionContext context) {
		if (log.isInfoEnabled()) {
			log.info(".......(" + name + "): jobToBeExecuted: " + new Date() + " " + context.getJobDetail().getFullName());
		}
    }

    /**
     * Called by the <code>{@link Scheduler}</code> after a <code>{@link JobDetail}</code>
     * was executed.
     *
     * Records the execution as successful, killed or failed, keyed by the
     * trigger's fire instance id.
     *
     * @see #jobExecutionVetoed(JobExecutionContext)
     */
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {

        // Counted for every outcome, whether success, kill or failure.
        numJobsFired++;
		if (log.isInfoEnabled()) {
			log.info(".......(" + name + "): jobWasExecuted: " + context.toString() + " " + numJobsFired);
		}

        if (jobException == null) {
            synchronized (successfulExecutedJobs) {
                successfulExecutedJobs.put(context.getTrigger().getFireInstanceId(), context);
            }
            log.info("successful logged at " + numJobsFired);
        } else if ("Job Killed".equals(jobException.getMessage())) {
            synchronized (killedJobs) {
                killedJobs.put(context.getTrigger().getFireInstanceId(), context);
            }
        } else {
            synchronized (failedExecutedJobs) {
                failedExecutedJobs.put(context.getTrigger().getFireInstanceId(), context);
            }
        }

    } // end jobWasExecuted method

    /**
     * Returns a read-only copy taken under the map lock, so later executions do not appear in it.
     */
    public List getSuccessfulExecutedJobs() {
        synchronized (successfulExecutedJobs) {
            return Collections.unmodifiableList(new ArrayList(successfulExecutedJobs.values()));
        }
    }

    public List getFailedExecutedJobs() {
        synchronized (failedExecutedJobs) {
            return Collections.unmodifiableList(new ArrayList(failedExecutedJobs.values()));    
        }
    }

    public List getKilledJobs() {
        synchronized (killedJobs) {
            return Collections.unmodifiableList(new ArrayList(killedJobs.values()));    
        }
    }

    public int getNumJobsFired() {
        return numJobsFired;
    }

    /**
     * Called by the <code>{@link Scheduler}</code> when a <code>{@link JobDetail}</code>
     * was about to be executed (an associated <code>{@link Trigger}</code>
     * has occured), but a <code>{@link TriggerListener}</code> vetoed it's 
     * execution.
     *
     * @see #jobToBeExecuted(JobExecutionContext)
     */
    public void jobExecutionVetoed(JobExecutionContext context) { /* Do nothing... */ }
}

/*
 * Quartz job that runs another job, named by the "ActualJobClassName" entry of its data map and
 * created by reflection as an IJob. A fire-time check first decides whether this firing still runs
 * that job. An interrupted flag, set by interrupt(), is checked before and after the run and turns
 * the outcome into a "Job Killed" failure, the message IFrameQuartzJobListener files as killed.
 */
package com.galvedor.iframe.extensions.scheduler.quartz;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.scheduler.IJob;

import java.util.Date;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.Trigger;
import org.quartz.UnableToInterruptJobException;

public class IFrameQuartzJob implements StatefulJob, InterruptableJob {

	private boolean interrupted = false;
    private transient Logger log = Logger.getLogger(getClass());
    
    
    public IFrameQuartzJob() {
    }

    
    public void execute(JobExecutionContext context) throws JobExecutionException {
    	
    	JobDataMap dataMap = context.getJobDetail().getJobDataMap();
    	String sActualJobClassName = dataMap.getString("ActualJobClassName");
    	IJob iJob = null;
    	
		try {
    		
    		Trigger oTrigger = context.getTrigger();
    		
    		if (interrupted) {
				if (log.isInfoEnabled()) {
					log.audit("--- " + context.getJobDetail().getFullName() + "  -- Interrupted... bailing out!");
				}
	            throw new JobExecutionException("Job Killed");
    		}
    		
    		if (oTrigger.getPreviousFireTime()!=null && context.getNextFireTime()!=null && context.getPreviousFireTime()!=null) {
    			
    			if (oTrigger.getPreviousFireTime().getTime() + (context.getNextFireTime().getTime() - context.getPreviousFireTime().getTime()) >= System.currentTimeMillis()) {
	    			iJob = (IJob) Class.forName(sActualJobClassName).newInstance();
	    			iJob.execute();
    			} 
    			
    		} else {
    			iJob = (IJob) Class.forName(sActualJobClassName).newInstance();
    			iJob.execute();
    		}

    		if (interrupted) {
				if (log.isInfoEnabled()) {
					log.audit("--- " + context.getJobDetail().getFullName() + "  -- Interrupted... bailing out!");
				}
	            throw new JobExecutionException("Job Killed");
    		}
    		
        } 
        catch (InstantiationException e) {
            System.out.println("IJob.Instance Class not Found : Error Code => " + e); 
            e.printStackTrace();
            throw new JobExecutionException(e);
        } 
        catch(IllegalAccessException e) {
        	System.out.println("IJob.Instance not able to be instantiated : Error Code => " + e); 
            e.printStackTrace();
            throw new JobExecutionException(e);
        } 
        catch(ClassNotFoundException e) {
            throw new JobExecutionException(e);
        } 
        catch(RuntimeException e) {
        	// A failed IJob is fired again while its retries last. The count stays in the data
        	// map, which Quartz keeps between the runs of this StatefulJob.
        	int iRetriesTriggered = dataMap.getInt("retriesTriggered");
        	// With NoOfRetries 2 the count goes 0 to 1 and then 1 to 2, each time refiring at
        	// once; the third failure rethrows the original exception.
        	if (iRetriesTriggered < dataMap.getInt("NoOfRetries")) {
        		dataMap.put("retriesTriggered", iRetriesTriggered + 1);
        		throw new JobExecutionException(e, true);
        	}
        	throw e;
        }
        finally {
			if (log.isInfoEnabled()) {
				log.audit("--- " + context.getJobDetail().getFullName() + " complete.[" + new Date() + "]");
			}
        }
        
    }
    
    
    public void interrupt() throws UnableToInterruptJobException {
		if (log.isInfoEnabled()) {
			log.audit("---  -- INTERRUPTING --");
		}
		this.interrupted = true;
    }

}

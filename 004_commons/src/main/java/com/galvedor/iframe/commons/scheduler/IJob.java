package com.galvedor.iframe.commons.scheduler;

/**
 * This interface encapsulates a job that can be scheduled.
 * 
 *
 */
public interface IJob {
    
    /**
     * Takes no arguments and returns nothing, so a job must carry its own input.
     */
    public void execute();
    
}

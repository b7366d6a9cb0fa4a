package com.galvedor.iframe.commons.scheduler;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

/**
 * This is a convenience class that creates the configured IScheduler implementation
 * for services to use when needed.  It does not provide too much functionality, because
 * most of that is delegated just to IScheduler class.
 * 
 *
 */
public class IFrameSchedulerFactory {

    
    /**
     * Builds a new instance on every call from global.task_scheduler.class_name, falling back to
     * the Quartz-based class, so callers share nothing unless they keep the result. The class
     * needs a public no-argument constructor.
     */
    public synchronized static IScheduler getNewScheduler() {

        IScheduler iScheduler = null;
        try {

            iScheduler = (IScheduler)Class.forName(
                    DefaultIFrameProperties.getPropertyAsString("global.task_scheduler.class_name", "com.galvedor.iframe.extensions.scheduler.quartz.IFrameQuartzScheduler")).newInstance();

        } catch (ClassNotFoundException e) {

            System.out.println(
                    "TaskSchedulerManager.Instance Class not FOund : Error Code => " + e);

        } catch (InstantiationException e) {

            System.out.println(
                    "TaskSchedulerManager.Instance not able to be instantiated : Error Code => " + e);

        } catch (IllegalAccessException e) {

            System.out.println("TaskSchedulerManager.Instance java Exception : Error Code => " + e);

        }

        // Null when the class is missing, abstract or inaccessible; the cause is only printed to
        // standard output.
        return iScheduler;
    }
}

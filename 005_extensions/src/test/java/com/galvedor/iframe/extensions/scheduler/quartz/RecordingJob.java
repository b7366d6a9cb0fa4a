package com.galvedor.iframe.extensions.scheduler.quartz;

import com.galvedor.iframe.commons.scheduler.IJob;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Test IJob: counts the runs of each class (one class per task, as the scheduler keeps one task per job class). */
public class RecordingJob implements IJob {

    private static final Map<String, AtomicInteger> RUNS = new ConcurrentHashMap<>();

    public void execute() {
        RUNS.computeIfAbsent(getClass().getName(), k -> new AtomicInteger()).incrementAndGet();
    }

    static int runs(Class<?> job) {
        AtomicInteger n = RUNS.get(job.getName());
        return n == null ? 0 : n.get();
    }

    /** Waits up to ten seconds for the job class to reach the given number of runs. */
    static boolean awaitRuns(Class<?> job, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (runs(job) >= count) {
                return true;
            }
        }
        return false;
    }
}

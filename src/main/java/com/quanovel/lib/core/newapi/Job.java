/*
 * Base for work run by the dispatcher. Subclasses supply an id and runJob, and run wraps runJob so
 * any Exception is logged rather than thrown into the dispatcher loop. After each run the
 * dispatcher reads the recurrent interval in milliseconds: ONE_TIME_SHOT (0) means no resend, and
 * runJob may change the interval to set the next delay.
 */
package com.quanovel.lib.core.newapi;

import com.quanovel.lib.core.Logger;

public abstract class Job implements Runnable {
    public static final int ONE_TIME_SHOT = 0;

    private final String mJobName;

    private long mRecurrentInterval;

    Job(final String jobName) {
        this(jobName, ONE_TIME_SHOT);
    }

    public Job(final String jobName, final int recurrentInterval) {
        mJobName = jobName;
        mRecurrentInterval = recurrentInterval;
    }

    /**
     * Used as the message what, so two jobs with the same id cancel each other's pending runs on
     * add or remove.
     */
    protected abstract int getJobId();

    String getJobName() {
        return mJobName;
    }

    long getRecurrentInterval() {
        return mRecurrentInterval;
    }

    @Override
    public final void run() {
        try {
            runJob();
        } catch (final Exception e) {
            Logger.e("Error occured while executing a job", e);
        }
    }

    protected abstract void runJob();

    void setRecurrentInterval(final long recurrentInterval) {
        mRecurrentInterval = recurrentInterval;
    }
}

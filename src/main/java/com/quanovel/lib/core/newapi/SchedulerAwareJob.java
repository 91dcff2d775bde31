/*
 * A Job that keeps the scheduler it was attached to, so it can requeue or cancel itself later; the
 * scheduler is null until setScheduler runs.
 */
package com.quanovel.lib.core.newapi;

abstract class SchedulerAwareJob extends Job {
    private IJobScheduler mScheduler;

    SchedulerAwareJob(final String jobName) {
        super(jobName);
    }

    IJobScheduler getScheduler() {
        return mScheduler;
    }

    void setScheduler(final IJobScheduler scheduler) {
        mScheduler = scheduler;
    }
}

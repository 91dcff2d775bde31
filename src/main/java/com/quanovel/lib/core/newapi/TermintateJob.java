/*
 * A one-shot job with id 3 that calls stop on its JobScheduler from the dispatch thread itself.
 * Jobs already due ahead of it still run, stop's posted quit then ends the looper, and later adds
 * are ignored.
 */
package com.quanovel.lib.core.newapi;

import com.quanovel.lib.core.Logger;

public class TermintateJob extends Job {
    private final JobScheduler mJobDispatcher;

    public TermintateJob(final JobScheduler dispatcher) {
        super("Terminate job");
        mJobDispatcher = dispatcher;
    }

    @Override
    protected int getJobId() {
        return 3;
    }

    @Override
    protected void runJob() {
        Logger.d("Terminating worker thread");
        mJobDispatcher.stop();
    }
}

package com.quanovel.lib.core.newapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;

class JobHandler extends PausableHandler implements Runnable {
    private final Lock mJobDispatcherLock;
    // The id of the job now running, and whether removeJob cancelled it during the run; the
    // scheduler's lock guards both.
    private int mRunningJobId = -1;
    private boolean mRunningJobRemoved;

    JobHandler(final Lock jobDispatcherLock) {
        mJobDispatcherLock = jobDispatcherLock;
    }

    /**
     * The message's what is the job id, so removeMessages(id) cancels every pending run with that
     * id.
     */
    static Message getMessage(final Handler handler,
                                                        final Job job) {
        return Message.obtain(handler, job.getJobId(), job);
    }

    @Override
    public void handleMessage(final Message msg) {
        if(msg.obj instanceof Job) {
            final Job job = (Job)msg.obj;
            mJobDispatcherLock.lock();
            mRunningJobId = job.getJobId();
            mRunningJobRemoved = false;
            mJobDispatcherLock.unlock();
            job.run();
            // Read after the run so that the job can set or cancel its own recurrence.
            final long reschedule = job.getRecurrentInterval();
            if(reschedule != Job.ONE_TIME_SHOT) {
                // Shares the scheduler's lock so the resend cannot interleave with
                // addJob/removeJob's remove-then-send. A job removed during its run is not resent,
                // and one added again meanwhile already has its run queued.
                mJobDispatcherLock.lock();
                try {
                    if(!mRunningJobRemoved) {
                        sendMessageDelayed(getMessage(this, job), reschedule);
                    }
                } finally {
                    mJobDispatcherLock.unlock();
                }
            }
        }
    }

    /**
     * Cancels the job's pending runs, and the resend of its run if it is running now. Called with
     * the scheduler's lock held.
     */
    void removeJob(final int jobId) {
        removeMessages(jobId);
        if(jobId == mRunningJobId) {
            mRunningJobRemoved = true;
        }
    }

    /**
     * Posted by JobScheduler.stop(). It runs on the dispatcher thread, so this quits that thread's
     * looper.
     */
    @Override
    public void run() {
        Looper.myLooper().quit();
    }
}

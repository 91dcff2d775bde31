package com.quanovel.lib.core.newapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;

class JobHandler extends PausableHandler implements Runnable {
    private final Lock mJobDispatcherLock;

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
            job.run();
            // Read after the run so that the job can set or cancel its own recurrence.
            final long reschedule = job.getRecurrentInterval();
            if(reschedule != Job.ONE_TIME_SHOT) {
                // Shares the scheduler's lock so the resend cannot interleave with
                // addJob/removeJob's remove-then-send.
                mJobDispatcherLock.lock();
                try {
                    sendMessageDelayed(getMessage(this, job), reschedule);
                } finally {
                    mJobDispatcherLock.unlock();
                }
            }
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

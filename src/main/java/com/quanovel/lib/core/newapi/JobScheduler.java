/*
 * Runs jobs on one dedicated Looper thread through a JobHandler. start creates that thread and
 * blocks until its handler exists. Before start and after stop, adding and removing jobs do
 * nothing. Every add first removes pending runs with the same job id, so each id has at most one
 * pending run. mLock is shared with the handler, so it orders add and remove against the handler's
 * running-job state and its resends, as well as against start and stop.
 */
package com.quanovel.lib.core.newapi;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JobScheduler implements IJobScheduler {
    private Thread mDispatchThread;
    /**
     * Volatile so callers on other threads see the handler published by the dispatch thread.
     */
    volatile JobHandler mHandler;

    // True until start, so stopping a scheduler that never started does nothing.
    private boolean mStopped = true;

    final Lock mLock = new ReentrantLock();

    @Override
    public void addJob(final Job job) {
        // Read once into a local, so a concurrent stop setting the field to null cannot slip in
        // between the check and the send.
        final Handler handler = mHandler;
        if(handler != null) {
            mLock.lock();
            try {
                removeJob(job);
                handler.sendMessage(JobHandler.getMessage(handler, job));
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Only attaches the scheduler and queues nothing by itself. SessionJob queues itself in
     * setScheduler, while RegisterApplicationJob waits for a connectivity callback. The overload
     * is picked by static type, so a SchedulerAwareJob passed as a Job goes to the queuing
     * overload instead.
     */
    public void addJob(final SchedulerAwareJob job) {
        job.setScheduler(this);
    }

    @Override
    public void addUrgentJob(final Job job) {
        final Handler handler = mHandler;
        if(handler != null) {
            mLock.lock();
            try {
                removeJob(job);
                // Runs next, ahead of both queued runs and delayed resends.
                handler.sendMessageAtFrontOfQueue(JobHandler.getMessage(handler, job));
            } finally {
                mLock.unlock();
            }
        }
    }

    @Override
    public void removeJob(final Job job) {
        final JobHandler handler = mHandler;
        if(handler != null) {
            mLock.lock();
            try {
                handler.removeJob(job.getJobId());
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * A second call only clears mStopped. After stop, a new thread is created.
     */
    public void start() {
        final Condition condition = mLock.newCondition();
        mLock.lock();
        try {
            if(mDispatchThread == null) {
                mDispatchThread = new Thread("Job dispatcher thread") {

                  @Override
                  public void run() {
                      Looper.prepare();
                      mHandler = new JobHandler(mLock);
                      mLock.lock();
                      try {
                          condition.signalAll();
                      } finally {
                          mLock.unlock();
                      }
                      Looper.loop();
                  }
                };
                mDispatchThread.start();
                // The loop guards against spurious wakeups. The signal cannot be missed, because
                // the new thread needs mLock to signal and this thread holds it until it waits.
                while(mHandler == null) {
                    condition.awaitUninterruptibly();
                }
            }
        } finally {
            mStopped = false;
            mLock.unlock();
        }
    }

    /**
     * The handler's run quits its looper. Messages already due ahead of it still run, and delayed
     * ones are dropped when the looper quits.
     */
    public void stop() {
        mLock.lock();
        try {
            if(!mStopped) {
                mHandler.post(mHandler);
            }
        } finally {
            mStopped = true;
            // With the field cleared, a waitForExit made after stop returns at once; it only
            // blocks when it reads the thread before stop runs.
            mDispatchThread = null;
            mHandler = null;
            mLock.unlock();
        }
    }

    public void waitForExit() {
        final Thread thread = mDispatchThread;
        if(thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Kept for the caller, which returns before the thread has exited.
                Thread.currentThread().interrupt();
            }
        }
    }
}

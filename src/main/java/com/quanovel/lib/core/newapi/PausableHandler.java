/*
 * A Handler whose looper thread can be held between messages. pause sets a flag, and after the
 * current or next message finishes, the thread waits until resume signals. While paused, the whole
 * looper thread is blocked, including any quit runnable posted to it.
 */
package com.quanovel.lib.core.newapi;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class PausableHandler extends Handler {
    private final Lock mLock = new ReentrantLock();
    private final Condition mPauseCondition = mLock.newCondition();

    private volatile boolean mPaused;

    @Override
    public void dispatchMessage(final Message msg) {
        super.dispatchMessage(msg);
        // The volatile read avoids taking the lock on every message when not paused.
        if(mPaused) {
            mLock.lock();
            try {
                while(mPaused) {
                    mPauseCondition.awaitUninterruptibly();
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    void pause() {
        mPaused = true;
    }

    void resume() {
        // A resume without an earlier pause signals nothing.
        if(mPaused) {
            mPaused = false;
            mLock.lock();
            try {
                mPauseCondition.signalAll();
            } finally {
                mLock.unlock();
            }
        }
    }
}

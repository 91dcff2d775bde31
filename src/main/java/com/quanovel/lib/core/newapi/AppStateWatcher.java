/*
 * Polls this process's importance on a recurring job and tells the listener whenever it flips
 * between background and foreground. After each poll it sets its own recurrent interval, which the
 * dispatcher reads to resend it. By default that is every 2000 ms while in background and every
 * 1000 ms while in foreground.
 */
package com.quanovel.lib.core.newapi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

public class AppStateWatcher extends Job {
    private static int sBackgroundInterval = 2000;
    private static int sForegroundInterval = 1000;

    private boolean mIsInBackground;

    private final Context mContext;
    private final IStateChangeListener mListener;

    public AppStateWatcher(final Context context, final IStateChangeListener listener) {
        super("Application Background Watcher", sForegroundInterval);
        mContext = context;
        mListener = listener;
    }

    /**
     * Matches this process by both pid and uid. Only IMPORTANCE_BACKGROUND counts as background,
     * so visible or service importances count as foreground.
     */
    public static boolean isAppInBackground(final Context context) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(final RunningAppProcessInfo runningProcess : procInfos) {
            if(runningProcess.pid == android.os.Process.myPid() &&
               runningProcess.uid == android.os.Process.myUid()) {
                return runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        // A process missing from the list is reported as background.
        return true;
    }

    /**
     * Values in milliseconds. Only the next reschedule picks them up, and the foreground value
     * seeds jobs constructed afterwards.
     */
    public static void setCheckIntervals(int background, int foreground) {
        sBackgroundInterval = background;
        sForegroundInterval = foreground;
    }

    @Override
    protected int getJobId() {
        return 0;
    }

    @Override
    protected void runJob() {
        final boolean isInBackground = isAppInBackground(mContext);
        // mIsInBackground starts false, so a first poll that finds the app in background notifies,
        // while one that finds it in foreground stays silent.
        if(isInBackground != mIsInBackground) {
            if(mListener != null) {
                mListener.appStateChanged(isInBackground);
            }
        }
        mIsInBackground = isInBackground;
        final int reschedule = isInBackground ? sBackgroundInterval : sForegroundInterval;
        setRecurrentInterval(reschedule);
    }

    public interface IStateChangeListener {
        void appStateChanged(final boolean newState);
    }
}

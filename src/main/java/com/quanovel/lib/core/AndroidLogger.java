/*
 * Sends the messages of the static Logger façade to android.util.Log. Calling setAsLogger installs
 * an instance as the object that every Logger static method dispatches to, and sets the default
 * tag used by the tag-less overloads; until then those calls dereference a null instance. Each
 * override hands its arguments unchanged to the matching Log method and returns that method's
 * result.
 */
package com.quanovel.lib.core;

import android.util.Log;

/**
 * Android log implementation that uses android.util.Log
 *
 */
public class AndroidLogger extends Logger{

    /**
     * Set the TestFlight logger as the android logger
     * 
     * @param tag the tag used for log messages
     */
    public static void setAsLogger(String tag){
        // Replaces any logger installed earlier; the minimum log level is left as it was.
        sInstance = new AndroidLogger();
        setTag(tag);
    }

    @Override
    protected int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    protected int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    @Override
    protected int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    protected int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    protected int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    protected int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    /**
     * Public, unlike the other hooks, and never filtered by the minimum level.
     */
    @Override
    public int println(int priority, String tag, String msg) {
        return Log.println(priority, tag, msg);
    }

    @Override
    protected int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    protected int verbose(String tag, String msg, Throwable tr) {
        return Log.v(tag, msg, tr);
    }

    @Override
    protected int warning(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    protected int warning(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    /**
     * Reached from Logger.wtf without any minimum-level check.
     */
    @Override
    protected int whatATerribleFailure(String tag, String msg) {
        return Log.wtf(tag, msg);
    }

    @Override
    protected int whatATerribleFailure(String tag, String msg, Throwable tr) {
        return Log.wtf(tag, msg, tr);
    }
}

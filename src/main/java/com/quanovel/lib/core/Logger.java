/*
 * Provides static logging calls named like android.util.Log that filter by a shared minimum level
 * and forward to one installed subclass instance. Each level has four overloads: the tag-less ones
 * fill in the shared default tag and delegate to the tagged ones, which compare the minimum level
 * and then call the matching protected abstract hook on that instance. All state is static and
 * shared process-wide, so the instance, tag and level must be set before logging; wtf is never
 * filtered.
 */
package com.quanovel.lib.core;

import android.util.Log;

/**
 * All of the android log methods but can be changed, ignored, or the min log level changed. Also saves having to pass
 * in the tag every time
 *
 */
public abstract class Logger {

    /**
     * Defaults to the lowest Log priority, so every level passes until this is raised.
     */
    protected static int sMinLogLevel = Log.VERBOSE;
    /**
     * Null until a subclass installs itself; every unsuppressed call dereferences it.
     */
    protected static Logger sInstance;
    /**
     * Default tag for the overloads without a tag argument; null until setTag runs.
     */
    protected static String sTag;

    public static int d(String msg) {
        return d(sTag, msg);
    }

    public static int d(String tag, String msg) {
        // Log priorities rise from VERBOSE (2) to ASSERT (7), so a call passes when the minimum is
        // at or below its level; with the minimum set to Log.WARN (5), 5 <= 3 fails here and the
        // call returns -1.
        if (sMinLogLevel <= Log.DEBUG) {
            return sInstance.debug(tag, msg);
        } else {
            // -1 tells the caller the message was suppressed rather than written.
            return -1;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (sMinLogLevel <= Log.DEBUG) {
            return sInstance.debug(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int d(String msg, Throwable tr) {
        return d(sTag, msg, tr);
    }

    public static int e(String msg) {
        return e(sTag, msg);
    }

    public static int e(String tag, String msg) {
        if (sMinLogLevel <= Log.ERROR) {
            return sInstance.error(tag, msg);
        } else {
            return -1;
        }
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (sMinLogLevel <= Log.ERROR) {
            return sInstance.error(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int e(String msg, Throwable tr) {
        return e(sTag, msg, tr);
    }

    public static int i(String msg) {
        return i(sTag, msg);
    }

    public static int i(String tag, String msg) {
        if (sMinLogLevel <= Log.INFO) {
            return sInstance.info(tag, msg);
        } else {
            return -1;
        }
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (sMinLogLevel <= Log.INFO) {
            return sInstance.info(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int i(String msg, Throwable tr) {
        return i(sTag, msg, tr);
    }

    /**
     * No range check: any int is stored, and a value above Log.ERROR suppresses every level except
     * wtf.
     */
    public static void setLogMinLogLevel(int minLogLevel) {
        sMinLogLevel = minLogLevel;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static int v(String msg) {
        return v(sTag, msg);
    }

    public static int v(String tag, String msg) {
        if (sMinLogLevel <= Log.VERBOSE) {
            return sInstance.verbose(tag, msg);
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (sMinLogLevel <= Log.VERBOSE) {
            return sInstance.verbose(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int v(String msg, Throwable tr) {
        return v(sTag, msg, tr);
    }

    public static int w(String msg) {
        return w(sTag, msg);
    }

    public static int w(String tag, String msg) {
        if (sMinLogLevel <= Log.WARN) {
            return sInstance.warning(tag, msg);
        } else {
            return -1;
        }
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (sMinLogLevel <= Log.WARN) {
            return sInstance.warning(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int w(String msg, Throwable tr) {
        return w(sTag, msg, tr);
    }
    

    public static int wtf(String msg) {
        return wtf(sTag, msg);
    }

    /**
     * No level check, so wtf reaches the instance whatever the minimum level is.
     */
    public static int wtf(String tag, String msg) {
        return sInstance.whatATerribleFailure(tag, msg);
    }
    
    public static int wtf(String tag, String msg, Throwable tr) {
       return sInstance.whatATerribleFailure(tag, msg, tr);
      }
   
    public static int wtf(String msg, Throwable tr) {
       return wtf(sTag, msg, tr);
    }
    
    protected abstract int debug(String tag, String msg);
    protected abstract int debug(String tag, String msg, Throwable tr);
    
    protected abstract int error(String tag, String msg);
    protected abstract int error(String tag, String msg, Throwable tr);
    
    /**
       * Returns debugging information for an exception.
       * @param tr An exception to log
       * @return Stacktrace as a string
       */
       public String getStackTraceString(Throwable tr) {
        // An instance method, unlike the static logging calls; it goes straight to Log and ignores
        // the installed logger.
        return Log.getStackTraceString(tr);
       }
    
    protected abstract int info(String tag, String msg);
    protected abstract int info(String tag, String msg, Throwable tr);
    
    /**
       * Checks to see whether or not a log for the specified tag is loggable at the specified level.
       * @param tag The tag to check.
       * @param level The level to check.
       * @return Whether or not that this is allowed to be logged.
       */
       public boolean isLoggable(String tag, int level) {
        // Asks Log about its own per-tag setting and does not consult sMinLogLevel.
        return Log.isLoggable(tag, level);
       }
    /**
     * Has no static wrapper and is not filtered by the minimum level.
     */
    public abstract int println(int priority, String tag, String msg);
    
    
    protected abstract int verbose(String tag, String msg);
    protected abstract int verbose(String tag, String msg, Throwable tr);
    
    protected abstract int warning(String tag, String msg);
    protected abstract int warning(String tag, String msg, Throwable tr);
    
    protected abstract int whatATerribleFailure(String tag, String msg);
    protected abstract int whatATerribleFailure(String tag, String msg, Throwable tr);
}

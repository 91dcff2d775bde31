package com.quanovel.lib.events;

import java.util.Map;

/**
 * A crash, with its stack trace and the name of the thread that crashed.
 */
public class CrashEvent extends SessionEvent {
    private static final long serialVersionUID = 1L;

    private final String mStackTrace;
    private final String mThreadName;

    public CrashEvent(final long timestamp, final String stackTrace, final String threadName) {
        super(timestamp);
        mStackTrace = stackTrace;
        mThreadName = threadName;
    }

    @Override
    protected String getType() {
        return "crash";
    }

    @Override
    protected void packFields(final Map<String, Object> event) {
        event.put("stack_trace", mStackTrace);
        event.put("thread_name", mThreadName);
    }
}

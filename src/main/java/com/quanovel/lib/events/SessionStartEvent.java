/*
 * A session event of type "session_start" that carries the app's package name as "bundle_id".
 */
package com.quanovel.lib.events;

import android.content.Context;

import java.util.Map;

/**
 * Opens a session, at the time set by setSessionStartEventTimeToNow.
 */
public class SessionStartEvent extends SessionEvent {
    private static final long serialVersionUID = 1L;

    private final String mPackageName;

    public SessionStartEvent(final Context context) {
        // Uses the shared start time instead of now, so this event's timestamp equals the
        // session_start value every event of the session carries. setSessionStartEventTimeToNow
        // must run before construction to begin a new session.
        super(getSessionStartTime());
        mPackageName = context.getPackageName();
    }

    @Override
    protected String getType() {
        return "session_start";
    }

    @Override
    protected void packFields(final Map<String, Object> event) {
        event.put("bundle_id", mPackageName);
    }
}

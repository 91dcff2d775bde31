package com.quanovel.lib.events;

import com.quanovel.lib.TestFlight;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An event of a session, kept serialized in SQLite until the sessions endpoint has taken it. Each
 * event carries the session id that was current when it was made.
 */
public abstract class SessionEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** When the current session started, in ms. */
    private static long sSessionStartTime = System.currentTimeMillis();

    /** The SQLite row id, or -1 while the event is not stored. */
    private long mPersistentId = -1;

    private final String mSessionId;
    private final long mSessionStartTime;
    private final long mTimestamp;

    protected SessionEvent(final long timestamp) {
        mSessionId = TestFlight.getSessionID();
        mSessionStartTime = sSessionStartTime;
        mTimestamp = timestamp;
    }

    public static void setSessionStartEventTimeToNow() {
        sSessionStartTime = System.currentTimeMillis();
    }

    static long getSessionStartTime() {
        return sSessionStartTime;
    }

    public long getPersistentId() {
        return mPersistentId;
    }

    public void setPersistentId(final long persistentId) {
        mPersistentId = persistentId;
    }

    /** The event's name on the wire. */
    protected abstract String getType();

    /** Adds the fields of this kind of event. */
    protected abstract void packFields(Map<String, Object> event);

    /**
     * Puts the events into a sessions request's parameters under "events". Times go out as whole
     * seconds, since the encoders send integers as 32 bits.
     */
    public static void packEvents(final SessionEvent[] events, final Map<String, Object> params) {
        final Object[] packed = new Object[events.length];
        for (int i = 0; i < events.length; i++) {
            final Map<String, Object> event = new HashMap<String, Object>();
            event.put("type", events[i].getType());
            event.put("session_id", events[i].mSessionId);
            event.put("session_start", seconds(events[i].mSessionStartTime));
            event.put("timestamp", seconds(events[i].mTimestamp));
            events[i].packFields(event);
            packed[i] = event;
        }
        params.put("events", packed);
    }

    static Integer seconds(final long millis) {
        return (int) (millis / 1000);
    }

    @Override
    public String toString() {
        return getType() + "(" + mSessionId + ")";
    }
}

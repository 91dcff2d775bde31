package com.quanovel.lib.events;

import com.quanovel.lib.TestFlight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Closes a session. It takes the log lines written since the last session end, and sends them when
 * the service wants logs.
 */
public class SessionEndEvent extends SessionEvent {
    private static final long serialVersionUID = 1L;

    private final ArrayList<EventLogLine> mLogs = new ArrayList<EventLogLine>();

    public SessionEndEvent(final long timestamp, final List<EventLogLine> logs) {
        super(timestamp);
        synchronized (logs) {
            if (TestFlight.sendsLogs()) {
                mLogs.addAll(logs);
            }
            logs.clear();
        }
    }

    @Override
    protected String getType() {
        return "session_end";
    }

    @Override
    protected void packFields(final Map<String, Object> event) {
        final Object[] lines = new Object[mLogs.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = mLogs.get(i).pack();
        }
        event.put("logs", lines);
    }

    /**
     * One line given to TestFlight.log, with the time it was written.
     */
    public static class EventLogLine implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String mLine;
        private final long mTimestamp = System.currentTimeMillis();

        public EventLogLine(final String line) {
            mLine = line;
        }

        Map<String, Object> pack() {
            final Map<String, Object> line = new HashMap<String, Object>();
            line.put("line", mLine);
            line.put("timestamp", seconds(mTimestamp));
            return line;
        }
    }
}

/*
 * A session event that packs the given name under "name" with the type "checkpoint".
 */
package com.quanovel.lib.events;

import java.util.Map;

/**
 * A checkpoint the app passed.
 */
public class CheckpointEvent extends SessionEvent {
    private static final long serialVersionUID = 1L;

    private final String mName;

    public CheckpointEvent(final String name) {
        // The timestamp is the moment the event is made, not when it is sent.
        super(System.currentTimeMillis());
        mName = name;
    }

    @Override
    protected String getType() {
        return "checkpoint";
    }

    @Override
    protected void packFields(final Map<String, Object> event) {
        event.put("name", mName);
    }
}

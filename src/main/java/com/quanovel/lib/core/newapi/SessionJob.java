/*
 * Buffers SessionEvents in a SQLite-backed store and uploads them in batches of at most 50 through
 * a SessionsEndpoint. A send is due when events are stored and one of three things holds: a flush
 * was requested, at least 10 events are stored, or more than 30 s have passed since the last
 * successful send. Adding an event or attaching a scheduler queues the job. Each run sends one
 * batch, removes it on success and requeues itself while more is due. A failure leaves a 10 s
 * recurrent interval so the dispatcher retries. If the store cannot be opened, every event method
 * does nothing.
 */
package com.quanovel.lib.core.newapi;

import android.content.Context;
import android.util.Log;

import com.quanovel.lib.core.Logger;
import com.quanovel.lib.core.SqliteObjectPersistor;
import com.quanovel.lib.core.networking.IEndpoint;
import com.quanovel.lib.endpoints.SessionsEndpoint;
import com.quanovel.lib.events.SessionEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class SessionJob extends SchedulerAwareJob implements ConnectionStateWatcher.IConnectivityListener {
    private static final String TAG = SessionJob.class.getSimpleName();

    private static final int HTTP_TIMEOUT_MS = 10000;

    static final int MIN_EVENTS_FOR_SEND = 10;
    private static final int MAX_EVENTS_FOR_SEND = 50;
    private static final int MAX_TIME_MILLIS_FOR_SEND = 30000;
    private static final int WAIT_TIME_ON_FAILURE = 10000;

    /**
     * Static, so it is shared by all instances. It starts at 0, so the first check after launch
     * sees a huge elapsed time: for example, one stored event at startup is sent at once.
     */
    private static long sTimeAtLastEventSend;

    private INetworkJobListener mListener;

    private IEndpoint mSessionsEndpoint;
    private SqliteObjectPersistor<SessionEvent> mEvents;

    private boolean mStoreSessionEvents;
    /**
     * Volatile because flushEvents may run on another thread than the dispatcher that clears it.
     */
    private volatile boolean mFlush;

    public SessionJob(final Context context,
                      final INetworkJobListener listener,
                      final String sessionUrl) {
        super("Session Job");
        mListener = listener;
        mSessionsEndpoint = new SessionsEndpoint(sessionUrl);
        try {
            mEvents = new SqliteObjectPersistor<SessionEvent>(context, "session_events");
            // Stays false if opening fails, and mEvents is then null, which is why every method
            // checks this flag first.
            mStoreSessionEvents = true;
        } catch (final IOException e) {
            Logger.e("Unable to open SessionEvent DB", e);
        }
    }

    private void processSessionData() {
        if (mStoreSessionEvents) {
            final int eventCount = mEvents.getObjectCount();
            if (shouldSendEvents()) {
                int eventsToSend = eventCount;
                // Example: with 73 stored, 50 are sent and 23 remain.
                if (eventCount > MAX_EVENTS_FOR_SEND) {
                    eventsToSend = MAX_EVENTS_FOR_SEND;
                }

                SessionEvent[] sessionEvents = new SessionEvent[eventsToSend];
                for (int i = 0; i < eventsToSend; ++i) {
                    sessionEvents[i] = mEvents.getObject(i);
                }
                Log.d(TAG, "Sending " + eventsToSend + " events...");
                if (sendEvents(sessionEvents)) {
                    Log.d(TAG, "Successfully sent " + eventsToSend + " events.");
                    // Events are removed only after the server confirms. On failure they stay
                    // stored and are sent again.
                    mEvents.removeObjects(sessionEvents);
                    sTimeAtLastEventSend = System.currentTimeMillis();
                }
            }

            // A flush lasts until the store is empty, which can take several runs: 120 events need
            // three batches.
            if (mEvents.getObjectCount() == 0) {
                mFlush = false;
            }

            final IJobScheduler scheduler = getScheduler();
            // Requeues only when the interval is ONE_TIME_SHOT, so after a failure the 10 s resend
            // does the retry instead of an immediate run. Example: after 50 of 73 are sent, 23
            // remain, which is at least 10, so another run is queued.
            if (scheduler != null && getRecurrentInterval() == ONE_TIME_SHOT &&
                    shouldSendEvents()) {
                Logger.d(TAG, "There are cached events to send, " +
                        "rescheduling sending events...");
                scheduler.addJob(this);
            }
        }
    }

    private boolean sendEvents(final SessionEvent[] sessionEvents) {
        Logger.d(TAG, "Sending events: " + Arrays.toString(sessionEvents));
        try{
            HashMap<String, Object> params = new HashMap<String, Object>();
            SessionEvent.packEvents(sessionEvents, params);
            final HttpResponse response = mSessionsEndpoint.generateRequest(params).executeRequest(HTTP_TIMEOUT_MS);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final Map<String, Object> resultMap = mSessionsEndpoint.parseResponse(response.getEntity());
                // Success needs both a 200 and an "ok" value equal to "yup", ignoring case. A
                // non-String value throws ClassCastException, which the catch below turns into a
                // retry.
                if ("yup".equalsIgnoreCase((String)resultMap.get("ok"))) {
                    // Passes null as the result map. If the listener throws, the catch below keeps
                    // the events, and they are sent again.
                    mListener.onSessionsRequestFinished(this, sessionEvents, null);
                    setRecurrentInterval(ONE_TIME_SHOT);
                    return true;
                }
            } else {
                // Read out so the connection goes back to the client; without a body it already has.
                if(response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (final Exception e) {
            Logger.e(TAG, "Error sending events. Attempt rescheduled in "
                    + WAIT_TIME_ON_FAILURE + " ms");
        }
        //If any of above fails reschedule after WAIT_TIME_ON_FAILURE
        setRecurrentInterval(WAIT_TIME_ON_FAILURE);
        return false;
    }

    /**
     * Also queues a send when one is due.
     */
    public boolean addEvent(final SessionEvent event) {
        return addEvent(event, true);
    }

    /**
     * Does exactly the same as {@link SessionJob#addEvent(SessionEvent)}, but
     * allows specify whether send job should be rescheduled after inserting new event.
     *
     * @return whether new session event has been added.
     */
    protected boolean addEvent(final SessionEvent event, final boolean scheduleSend) {
        boolean addEvent = false;
        if (mStoreSessionEvents) {
            // A write result of 1 counts as added.
            addEvent = mEvents.writeObject(event) == 1;
            final IJobScheduler scheduler = getScheduler();
            // Nothing here checks the 30 s rule on a timer. With 3 events and no flush, the next
            // check comes only on a later add, connect or run.
            if(scheduleSend && scheduler != null &&
                    shouldSendEvents()) {
                scheduler.addJob(this);
            }
            Log.d(TAG, "Total events collected - " + getEventCount());
        }
        return addEvent;
    }

    public void clearAllEvents() {
        if (mStoreSessionEvents) {
            mEvents.clear();
        }
    }

    /**
     * Only sets the flag and queues nothing; it takes effect at the next add or run.
     */
    public void flushEvents() {
        mFlush = true;
    }

    public int getEventCount() {
        return mStoreSessionEvents? mEvents.getObjectCount() : 0;
    }

    @Override
    protected int getJobId() {
        // Distinct from the other jobs' ids because queued runs are keyed by id.
        return 1;
    }

    public boolean isFlushing() {
        return mFlush;
    }

    @Override
    public void onConnected() {
        // Queues a run even when nothing is due; that run sends only if shouldSendEvents allows.
        final IJobScheduler scheduler = getScheduler();
        if(scheduler != null) {
            scheduler.addJob(this);
        }
    }

    @Override
    public void onDisconnected() {
        final IJobScheduler scheduler = getScheduler();
        if(scheduler != null) {
            scheduler.removeJob(this);
        }
    }

    @Override
    protected void runJob() {
        Logger.d("Executing Network job");
        processSessionData();
    }

    /**
     * Unlike the base class, attaching queues a run at once, which sends any events already due. A
     * null scheduler throws here.
     */
    @Override
    void setScheduler(final IJobScheduler scheduler) {
        super.setScheduler(scheduler);
        scheduler.addJob(this);
    }

    protected boolean shouldSendEvents() {
        if (mStoreSessionEvents) {
            int count = mEvents.getObjectCount();
            if (count < 1) {
                return false;
            }

            long timeSinceLastSend = System.currentTimeMillis() - sTimeAtLastEventSend;
            // Example: 4 events last sent 31 s ago gives true; 4 events sent 10 s ago without a
            // flush gives false.
            if (mFlush || count >= MIN_EVENTS_FOR_SEND || timeSinceLastSend > MAX_TIME_MILLIS_FOR_SEND) {
                return true;
            }
        }
        return false;
    }

    public interface INetworkJobListener {
        void onSessionsRequestFinished(final SessionJob networkJob, SessionEvent[] events, final Map<String, Object> resultMap);
    }
}

package com.quanovel.lib.core.newapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasafen.psl.AppTest;
import com.quanovel.lib.events.CheckpointEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** When the session job sends its stored events. */
public class SessionJobTest extends AppTest {

	@Test
	public void sendsAtTenEventsAfterThirtySecondsOrOnAFlushButNeverWhenEmpty() throws Exception {
		SessionJob job = new SessionJob(RuntimeEnvironment.getApplication(), null, "localhost");
		setStatic(SessionJob.class, "sTimeAtLastEventSend", 0L);
		assertFalse("empty", job.shouldSendEvents());

		setStatic(SessionJob.class, "sTimeAtLastEventSend", System.currentTimeMillis());
		for (int i = 0; i < 9; i++) {
			job.addEvent(new CheckpointEvent("c" + i), false);
		}
		assertFalse("9 events, just sent", job.shouldSendEvents());
		job.addEvent(new CheckpointEvent("c9"), false);
		assertTrue("10 events", job.shouldSendEvents());

		job.clearAllEvents();
		job.addEvent(new CheckpointEvent("one"), false);
		setStatic(SessionJob.class, "sTimeAtLastEventSend", System.currentTimeMillis() - 29000);
		assertFalse("1 event, sent 29 s ago", job.shouldSendEvents());
		setStatic(SessionJob.class, "sTimeAtLastEventSend", System.currentTimeMillis() - 31000);
		assertTrue("1 event, sent 31 s ago", job.shouldSendEvents());

		setStatic(SessionJob.class, "sTimeAtLastEventSend", System.currentTimeMillis());
		job.flushEvents();
		assertTrue("1 event, flushing", job.shouldSendEvents());
		job.clearAllEvents();
		assertFalse("empty, flushing", job.shouldSendEvents());
	}
}

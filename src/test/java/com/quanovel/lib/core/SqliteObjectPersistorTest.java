/*
 * Checks the SQLite event store by writing checkpoint events, removing some, and opening a fresh
 * store on the same name to see what stayed. The second half shows that a store holds at most 50
 * events in memory and loads the rest once those are removed.
 */
package com.quanovel.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.drasafen.psl.AppTest;
import com.quanovel.lib.events.CheckpointEvent;
import com.quanovel.lib.events.SessionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The SQLite store that keeps session events until they are sent. */
public class SqliteObjectPersistorTest extends AppTest {

	@Test
	public void removedEventsLeaveTheStoreAndTheOthersSurviveAReopen() throws Exception {
		SqliteObjectPersistor<SessionEvent> store = open();
		SessionEvent[] events = { new CheckpointEvent("a"), new CheckpointEvent("b"), new CheckpointEvent("c") };
		assertEquals(3, store.writeObjects(events));
		// writeObjects gives each event its own row id in place of -1.
		assertNotEquals(-1, events[0].getPersistentId());
		assertNotEquals(events[0].getPersistentId(), events[1].getPersistentId());

		assertEquals(2, store.removeObjects(new SessionEvent[] { events[0], events[1] }));
		assertEquals(1, store.getObjectCount());
		store.close();
		store = open();
		assertEquals(1, store.getObjectCount());
		// The one survivor is events[2], identified by its row id.
		assertEquals(events[2].getPersistentId(), store.getObject(0).getPersistentId());
		store.close();
		assertEquals(1, open().getObjectCount());

		// Up to 50 are held in memory; removing them brings in the rest.
		store = open();
		for (int i = 0; i < 51; i++) {
			store.writeObject(new CheckpointEvent("more"));
		}
		store.close();
		store = open();
		// 52 rows exist now, the one left above plus 51, but only 50 are counted.
		assertEquals(50, store.getObjectCount());
		SessionEvent[] loaded = new SessionEvent[50];
		for (int i = 0; i < loaded.length; i++) {
			loaded[i] = store.getObject(i);
		}
		assertEquals(50, store.removeObjects(loaded));
		// Removing the 50 brings in the remaining 52 - 50 = 2.
		assertEquals(2, store.getObjectCount());
	}

	private static SqliteObjectPersistor<SessionEvent> open() throws Exception {
		return new SqliteObjectPersistor<SessionEvent>(RuntimeEnvironment.getApplication(), "test_events");
	}
}

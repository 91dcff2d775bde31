package com.quanovel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.drasafen.psl.AppTest;
import com.quanovel.lib.core.newapi.AppStateWatcher;
import com.quanovel.lib.core.networking.TestFlightHost;
import com.quanovel.lib.core.newapi.Job;
import com.quanovel.lib.endpoints.TokensEndpoint;

import org.apache.http.HttpResponse;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The beta-testing library as the app's Application starts it, against the beta stand-in. */
public class TestFlightTest extends AppTest {
	private static final String UNKNOWN_TOKEN = "0badc0de-0000-4000-8000-000000000000";

	@Test
	public void registersWithTheAppTokenAndLandsWhenTheTokenIsRejected() throws Exception {
		int registrations = beta.registrations().size();
		Map<String, Object> start = register();
		assertEquals(TOKEN, beta.registrations().get(registrations));
		assertEquals(TestFlight.getSessionID(), start.get("session_id"));
		assertTrue(TestFlight.isActive());

		// Landed as between tests, so a fresh connectivity receiver sees the network come up.
		landLibrary();
		// landLibrary dropped the old receiver, so the broadcast below makes a new one register
		// again, this time with the other token.
		TestFlight.takeOff(RuntimeEnvironment.getApplication(), UNKNOWN_TOKEN);
		sendConnectivityBroadcast();
		waitUntil("rejected and landed", () -> beta.registrations().contains(UNKNOWN_TOKEN) && !TestFlight.isActive());
	}

	@Test
	public void rejectsBadlyFormedTokens() throws Exception {
		TestFlight.land();
		// The literal text, then TOKEN with a non-hex last character, then TOKEN with its first
		// hyphen moved one place right.
		for (String token : new String[] { "YOUR_TESTFLIGHT_APP_TOKEN", "3f6c1a2e-8b4d-4e7a-9c21-5d0b7e9f1a3g",
				"3f6c1a2e8-b4d-4e7a-9c21-5d0b7e9f1a36" }) {
			try {
				TestFlight.takeOff(RuntimeEnvironment.getApplication(), token);
				fail("took off with " + token);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid App Token"));
			}
			assertFalse(TestFlight.isActive());
		}
		// Upper-case hex digits are accepted.
		TestFlight.takeOff(RuntimeEnvironment.getApplication(), TOKEN.toUpperCase());
		assertTrue(TestFlight.isActive());
	}

	@Test
	public void sendsCheckpointsAndSessionEndsAndSendsQueuedEventsOnceTheServiceIsBack() throws Exception {
		register();
		String session = TestFlight.getSessionID();
		int mark = beta.events(TOKEN).size();
		// One checkpoint, one log line and a session end; the log line is expected to travel
		// inside the session_end event.
		TestFlight.passCheckpoint("lesson opened");
		TestFlight.log("first line");
		TestFlight.endSession();
		awaitEvent(mark, "session_start");
		List<Map<String, Object>> events = since(mark);
		// The session_start comes last and carries a new id, while the checkpoint and the session
		// end keep the old one.
		assertEquals(List.of("checkpoint", "session_end", "session_start"), types(events));
		assertEquals("lesson opened", events.get(0).get("name"));
		assertEquals(session, events.get(0).get("session_id"));
		assertEquals(session, events.get(1).get("session_id"));
		assertEquals("first line", ((List<Map<String, Object>>) events.get(1).get("logs")).get(0).get("line"));
		assertNotEquals(session, events.get(2).get("session_id"));
		assertEquals(TestFlight.getSessionID(), events.get(2).get("session_id"));

		session = TestFlight.getSessionID();
		mark = beta.events(TOKEN).size();
		beta.stop();
		try {
			TestFlight.passCheckpoint("offline");
			TestFlight.endSession();
			// The test takes a recurrent interval of 10000 on the session job as the sign that a
			// send has failed.
			waitUntil("a send fails", () -> recurrentInterval(TestFlight.sSessionJob) == 10000);
		} finally {
			beta.start();
		}
		awaitEvent(mark, "session_start");
		events = since(mark);
		assertEquals(List.of("checkpoint", "session_end", "session_start"), types(events));
		assertEquals("offline", events.get(0).get("name"));
		assertEquals(session, events.get(1).get("session_id"));
	}

	@Test
	public void sendsACrashReportWithTheSessionEnd() throws Exception {
		register();
		String session = TestFlight.getSessionID();
		int mark = beta.events(TOKEN).size();
		// A silent ACRA report, in which no thread dies; the library turns it into a crash event.
		ACRA.getErrorReporter().handleSilentException(new RuntimeException("boom"));
		Map<String, Object> crash = awaitEvent(mark, "crash");
		List<Map<String, Object>> events = since(mark);
		// The session end arrives before the crash, and both carry the session that was current.
		assertEquals(List.of("session_end", "crash"), types(events));
		assertEquals(session, events.get(0).get("session_id"));
		assertEquals(session, crash.get("session_id"));
		assertTrue(String.valueOf(crash.get("stack_trace")), ((String) crash.get("stack_trace")).contains("boom"));
		// A silent report has no broken thread, so ACRA gives no name and the name is empty.
		assertEquals("", crash.get("thread_name"));
	}

	@Test
	public void sendsACrashReportWhenTheServiceTurnsCheckpointsOff() throws Exception {
		// The service's answer to the registration, as the library takes it.
		new TestFlight.TFEndpointCallbacks().onTokensRequestFinished(null,
				Map.of("valid", true, "send_logs", true, "send_checkpoints", false, "send_crashes", true));
		int mark = beta.events(TOKEN).size();
		ACRA.getErrorReporter().handleSilentException(new RuntimeException("boom"));
		waitUntil("crash received", () -> find(since(mark), "crash") != null);
	}

	@Test
	public void requestsMayOverlap() throws Exception {
		TokensEndpoint tokens = new TokensEndpoint(TestFlightHost.getHost(TestFlight.ENV, TOKEN));
		HttpResponse first = tokens.generateRequest(null).executeRequest(10000);
		// The second request goes out before the first response's body is read, and the two bodies
		// are then parsed in reverse order.
		HttpResponse second = tokens.generateRequest(null).executeRequest(10000);
		assertEquals(true, tokens.parseResponse(second.getEntity()).get("valid"));
		assertEquals(true, tokens.parseResponse(first.getEntity()).get("valid"));
	}

	@Test
	public void endsTheSessionAfterABackgroundTimeoutAndStopsOnLanding() throws Exception {
		register();
		String session = TestFlight.getSessionID();
		int mark = beta.events(TOKEN).size();
		// A short check interval and a session timeout of 50 make backgrounding end the session
		// within test time; finally puts back 2000, 1000 and 30000.
		AppStateWatcher.setCheckIntervals(100, 100);
		TestFlight.setSessionTimeout(50);
		try {
			long backgrounded = System.currentTimeMillis();
			setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
			waitUntil("seen in the background", () -> backgroundingTime() >= backgrounded);
			Thread.sleep(100);
			// Back in the foreground after the 100 ms pause, the library is expected to end the
			// old session and start a new one.
			setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			awaitEvent(mark, "session_start");
		} finally {
			AppStateWatcher.setCheckIntervals(2000, 1000);
			TestFlight.setSessionTimeout(30000);
		}
		List<Map<String, Object>> events = since(mark);
		assertEquals(List.of("session_end", "session_start"), types(events));
		assertEquals(session, events.get(0).get("session_id"));
		assertEquals(TestFlight.getSessionID(), events.get(1).get("session_id"));

		// The dispatch thread is read before landing, because landing leaves sJobDispatcher null,
		// as asserted below.
		Thread dispatcher = (Thread) field(TestFlight.sJobDispatcher, "mDispatchThread");
		TestFlight.land();
		dispatcher.join(5000);
		assertFalse(dispatcher.isAlive());
		assertNull(TestFlight.sJobDispatcher);
		mark = beta.events(TOKEN).size();
		TestFlight.passCheckpoint("landed");
		TestFlight.endSession();
		TestFlight.startSession();
		assertEquals(mark, beta.events(TOKEN).size());
	}

	/** Lets the library register on the connectivity broadcast and returns its session start. */
	private static Map<String, Object> register() throws Exception {
		int mark = beta.events(TOKEN).size();
		sendConnectivityBroadcast();
		return awaitEvent(mark, "session_start");
	}

	/**
	 * Waits until the stand-in has the event and the library has taken the answer, so no send is
	 * still under way (and setting the last send time) when the test lands the library.
	 */
	private static Map<String, Object> awaitEvent(int mark, String type) throws InterruptedException {
		waitUntil(type + " received", () -> find(since(mark), type) != null
				&& TestFlight.sSessionJob.getEventCount() == 0 && !TestFlight.sSessionJob.isFlushing());
		return find(since(mark), type);
	}

	private static List<Map<String, Object>> since(int mark) {
		List<Map<String, Object>> events = beta.events(TOKEN);
		return events.subList(mark, events.size());
	}

	private static Map<String, Object> find(List<Map<String, Object>> events, String type) {
		return events.stream().filter(e -> type.equals(e.get("type"))).findFirst().orElse(null);
	}

	private static List<Object> types(List<Map<String, Object>> events) {
		return events.stream().map(e -> e.get("type")).collect(Collectors.toList());
	}

	private static void setImportance(int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo();
		info.pid = android.os.Process.myPid();
		info.uid = android.os.Process.myUid();
		info.importance = importance;
		Application app = RuntimeEnvironment.getApplication();
		info.processName = app.getPackageName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
	}

	private static long backgroundingTime() {
		try {
			// Checked exceptions become AssertionError so this can run inside a BooleanSupplier,
			// which cannot throw them.
			return (Long) getStatic(TestFlight.class, "sBackgroundingTime");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static long recurrentInterval(Job job) {
		try {
			// Looked up on Job itself, since getDeclaredField only finds fields declared by the
			// class it is called on, not inherited ones.
			Field field = Job.class.getDeclaredField("mRecurrentInterval");
			field.setAccessible(true);
			return field.getLong(job);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}

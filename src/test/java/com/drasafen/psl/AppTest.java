package com.drasafen.psl;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.quanovel.lib.TestFlight;
import com.quanovel.lib.core.newapi.ConnectionStateWatcher;
import com.quanovel.lib.core.newapi.SessionJob;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.beta.BetaService;
import stubs.psl.PslService;

/**
 * The host's part for the tests: the stand-ins on this machine, the main looper, the system's
 * connectivity broadcast, and a library that starts afresh with each test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String TOKEN = "3f6c1a2e-8b4d-4e7a-9c21-5d0b7e9f1a36";

	/** The data file the app's stand-in serves: a fresh copy of stubs/psl/data.json each test. */
	protected static File data;
	protected static PslService service;
	protected static BetaService beta;

	@Before
	public void startServices() throws Exception {
		if (service == null) {
			data = File.createTempFile("psl-data", ".json");
			data.deleteOnExit();
			service = new PslService(data, new File("stubs/psl/thumbnails"));
			beta = new BetaService(new File("stubs/beta"));
			beta.start();
		}
		Files.copy(new File("stubs/psl/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		service.start(8089);
	}

	/**
	 * The library keeps its state in statics, which outlive a test's Application here: land it and
	 * forget the old Application's receiver, so the next test's Application takes off afresh.
	 */
	@After
	public void landLibrary() throws Exception {
		TestFlight.land();
		waitUntil("the library's dispatcher thread ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().equals("Job dispatcher thread")));
		setStatic(ConnectionStateWatcher.class, "sNetworkStateReceiver", null);
		setStatic(ConnectionStateWatcher.class, "sConnectivityManager", null);
		((List<?>) getStatic(ConnectionStateWatcher.class, "LISTENERS")).clear();
		setStatic(SessionJob.class, "sTimeAtLastEventSend", 0L);
	}

	/** The sticky broadcast a device sends when a connectivity receiver registers. */
	protected static void sendConnectivityBroadcast() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Runs the main looper, and lets background threads work, until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Timed out waiting until " + what);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}

package com.quanovel.lib.core.newapi;

import static org.junit.Assert.assertEquals;

import com.drasafen.psl.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs queued and cancelled as the network comes and goes. */
public class ConnectionStateWatcherTest extends AppTest {

	@Test
	public void aListenerThatLeavesWhileNotifiedLetsTheOthersHear() {
		List<String> heard = new ArrayList<>();
		ConnectionStateWatcher.IConnectivityListener leaving = new Listener(heard, "leaving") {
			@Override
			public void onConnected() {
				super.onConnected();
				ConnectionStateWatcher.removeConnectionListener(this);
			}
		}, staying = new Listener(heard, "staying");
		ConnectionStateWatcher.LISTENERS.clear();
		ConnectionStateWatcher.addConnectionListener(leaving);
		ConnectionStateWatcher.addConnectionListener(staying);
		ConnectionStateWatcher.notifyConnectioChanged(true);
		ConnectionStateWatcher.notifyConnectioChanged(true);
		assertEquals(List.of("leaving", "staying", "staying"), heard);
	}

	@Test
	public void aJobRemovedWhileItRunsIsNotRunAgain() throws Exception {
		CountDownLatch running = new CountDownLatch(1), removed = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger();
		Job job = new Job("recurring", 50) {
			@Override
			protected int getJobId() {
				return 7;
			}

			@Override
			protected void runJob() {
				runs.incrementAndGet();
				running.countDown();
				try {
					removed.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		};
		JobScheduler scheduler = new JobScheduler();
		scheduler.start();
		try {
			scheduler.addJob(job);
			running.await(5, TimeUnit.SECONDS);
			scheduler.removeJob(job);
			removed.countDown();
			// Time for several more runs, had the job been resent.
			for (int i = 0; i < 5; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			assertEquals(1, runs.get());
		} finally {
			scheduler.stop();
		}
	}

	private static class Listener implements ConnectionStateWatcher.IConnectivityListener {
		private final List<String> heard;
		private final String name;

		Listener(List<String> heard, String name) {
			this.heard = heard;
			this.name = name;
		}

		@Override
		public void onConnected() {
			heard.add(name);
		}

		@Override
		public void onDisconnected() {
		}
	}
}

package com.drasafen.psl;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubs.beta.BetaService;
import stubs.psl.PslService;

/**
 * The start: Robolectric is the host. It starts the stand-ins, launches the launcher activity with
 * its Application as a device does, lets the first sync finish and prints the home screen.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PslService service = new PslService(new File("stubs/psl/data.json"), new File("stubs/psl/thumbnails"));
		BetaService beta = new BetaService(new File("stubs/beta"));
		service.start(8089);
		beta.start();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// The system's sticky connectivity broadcast, which starts the beta library's registration.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.searchFieldForHome);
			long deadline = System.currentTimeMillis() + 30000;
			while ((!search.isEnabled() || beta.events(getToken(home)).isEmpty())
					&& System.currentTimeMillis() < deadline) {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}
			System.out.println("Home screen:");
			System.out.println("  main layout visible: " + home.findViewById(R.id.mainLayout).isShown());
			System.out.println("  search enabled: " + search.isEnabled() + ", hint: \"" + search.getHint() + "\"");
			System.out.println("  search suggests " + search.getAdapter().getCount() + " titles");
			for (int id : new int[] { R.id.categoryBtn, R.id.favoritesBtn, R.id.recentlyViewedBtn }) {
				System.out.println("  button: " + ((Button) home.findViewById(id)).getText());
			}
		} finally {
			beta.stop();
			service.stop();
		}
	}

	private static String getToken(HomeActivity home) {
		return home.getString(R.string.testflight_app_token);
	}
}

/*
 * Robolectric tests of HomeActivity. They cover the no-network alert, a first sync filling the
 * database and the search field, a failed sync and its full retry, and later syncs that update
 * rows but keep local favourite and viewed state. They also cover title loading after a restart
 * and search by suggestion or by typed text. Each test runs against the local service AppTest
 * starts on port 8089 with a fresh data file. An enabled search field is used throughout as the
 * sign that titles are loaded.
 */
package com.drasafen.psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.VideoClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The app's start, its sync with the web service and the search on the home screen. */
public class HomeActivityTest extends AppTest {

	@Test
	public void withoutNetworkTheAppAsksForItAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, HomeActivity shows its connection alert during setup instead
		// of syncing.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The application requires internet connection. Please enable your internet connection and reopen this application.",
				shadowOf(alert).getMessage().toString());
		// Idling the main looper runs the work the click left pending, so the finishing state can
		// be checked.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
	}

	@Test
	public void firstLaunchStoresTheDataAndEnablesSearch() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PakistanSignLanguage);
		// Only create runs at first, so the main layout can be seen invisible before the logo
		// animation starts.
		ActivityController<HomeActivity> launch = Robolectric.buildActivity(HomeActivity.class).create();
		HomeActivity home = launch.get();
		View mainLayout = home.findViewById(R.id.mainLayout);
		assertEquals(View.INVISIBLE, mainLayout.getVisibility());
		launch.start().postCreate(null).resume().visible(); // the rest of setup()
		// isShown needs the layout and its parents visible, which happens only once the animation
		// ends.
		waitUntil("the logo animation reveals the main layout", mainLayout::isShown);
		AutoCompleteTextView search = searchField(home);
		// The field stays disabled until titles are available, so waiting for it waits for the
		// sync.
		waitUntil("synced", search::isEnabled);

		DB db = new DB(home);
		assertEquals(4, db.getCategories().size());
		assertEquals(10, db.getAllVideos().size());
		assertEquals("Search", search.getHint().toString());
		// The suggestions must equal the stored English titles in the same order as DB returns
		// them.
		assertEquals(titles(db), suggestions(search));
	}

	/** The alert asks to try again later, so the next launch must get the whole data. */
	@Test
	public void aFailedFirstSyncShowsAnAlertAndIsRetriedInFull() throws Exception {
		// With the service stopped, both requests of the first sync fail and the alert appears.
		service.stop();
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("There was a problem retrieving the videos. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		service.start(8089);
		// The second launch finding ten videos shows it fetched the full lists. A since stamp left
		// by the failed sync would have limited it to changed rows.
		HomeActivity home = launch();
		assertEquals(10, new DB(home).getAllVideos().size());
		assertEquals(10, searchField(home).getAdapter().getCount());
	}

	@Test
	public void laterLaunchesUpdateChangedRowsAndReloadTitlesAfterARestart() throws Exception {
		DB db = new DB(launch());
		// Gives video 2 the local state checked below: favourited, and viewed at the given time.
		db.updateVideo(2);
		db.updateVideo("2026-12-01 10:00:00", 2);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Index 1 gets a new title and a lastupdated a minute ahead, so it is newer than the since
		// stamp the next sync sends.
		json.getJSONArray("videos").getJSONObject(1).put("videoTitleEn", "Thank you very much")
				.put("videoLastupdated", stamp.format(new Date(System.currentTimeMillis() + 60000)));
		// The title changes but lastupdated does not, so a since-filtered sync leaves it out and
		// the old title stays.
		json.getJSONArray("videos").getJSONObject(2).put("videoTitleEn", "Good night"); // not changed since
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

		// Same process: the titles come from the Application, then from the sync.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoCompleteTextView search = searchField(home);
		// Enabled at once because the Application kept the titles from the earlier launch in this
		// process.
		assertTrue(search.isEnabled());
		// Suggestions stay as they were until the sync replaces them with the new titles.
		waitUntil("synced", () -> suggestions(search).contains("Thank you very much"));
		VideoClass video = db.getAllVideos2("Thank you very much").get(0);
		assertEquals(2, video.videoId);
		assertEquals("1", video.videoFavorited);
		assertEquals(1, video.isVideoLastviewed);
		// Parsed in the default zone, matching how the viewed time was written; the sync's update
		// must leave it as written.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 10:00:00"), video.videoLastviewed);
		assertEquals(1, db.getAllVideos2("Good morning").size());
		// Still ten videos: the changed row was updated in place, not added.
		assertEquals(10, db.getAllVideos().size());

		// After a restart the titles load from the database; the stand-in is down so the sync
		// cannot fill them instead, and DB.open is held so the loading state can be seen.
		((PakistanSignLanguage) RuntimeEnvironment.getApplication()).setVideoTitles(null);
		// With the kept titles cleared and the service down, only the database can fill the search
		// field.
		service.stop();
		// Holding the DB class lock blocks DB.open on the loading thread, so the disabled field
		// and its loading hint are seen before loading ends.
		synchronized (DB.class) {
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			AutoCompleteTextView loading = searchField(home);
			assertFalse(loading.isEnabled());
			assertEquals("Loading...this may take a few minutes", loading.getHint().toString());
		}
		AutoCompleteTextView reloaded = searchField(home);
		waitUntil("titles loaded", reloaded::isEnabled);
		assertEquals("Search", reloaded.getHint().toString());
		assertEquals(titles(db), suggestions(reloaded));
		// The sync still runs and fails against the stopped service. Waiting for its alert lets it
		// finish inside this test.
		waitUntil("the sync failed", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void searchOpensTheVideoOfAPickedOrTypedTitle() throws Exception {
		HomeActivity home = launch();
		AutoCompleteTextView search = searchField(home);
		search.setText("you");
		// Filtering runs off the calling thread, so the adapter count is polled until one title
		// remains.
		waitUntil("suggested", () -> search.getAdapter().getCount() == 1);
		assertEquals("Thank you", search.getAdapter().getItem(0));
		// A tap on the suggestion's row (the dropdown's list is not laid out here).
		search.getOnItemClickListener().onItemClick(null, search.getAdapter().getView(0, null, null), 0, 0);
		// The extras come from the picked row: both titles, the reference, the id and the category
		// id.
		assertVideo(shadowOf(home).getNextStartedActivity(), "Thank you", "شکریہ", "81374950", 2, 1);

		search.setText("father");
		// The search action looks up the typed text without a picked suggestion. Lowercase
		// "father" still finds "Father".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertVideo(shadowOf(home).getNextStartedActivity(), "Father", "ابو", "81374953", 5, 2);
	}

	@Test
	public void searchWithoutAMatchingTitleOnlyAsksForOne() throws Exception {
		HomeActivity home = launch();
		AutoCompleteTextView search = searchField(home);
		// An empty text and a title matching no video give the same toast, and neither starts an
		// activity.
		for (String text : new String[] { "", "Purple" }) {
			search.setText(text);
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals("Please, type video name to search.", ShadowToast.getTextOfLatestToast());
		}
		// Exactly two toasts, one per attempt, so launch itself showed none.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static HomeActivity launch() throws InterruptedException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Returns only once the sync or the kept titles have enabled the field.
		waitUntil("synced", searchField(home)::isEnabled);
		return home;
	}

	private static AutoCompleteTextView searchField(HomeActivity home) {
		return (AutoCompleteTextView) home.findViewById(R.id.searchFieldForHome);
	}

	private static List<String> titles(DB db) {
		List<String> titles = new ArrayList<>();
		for (VideoClass video : db.getAllVideos()) {
			titles.add(video.videoTitleEn);
		}
		return titles;
	}

	private static List<String> suggestions(AutoCompleteTextView search) {
		ListAdapter adapter = search.getAdapter();
		List<String> items = new ArrayList<>();
		// A null adapter gives an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	/**
	 * Checks the started activity's class and all five extras that opening a video carries.
	 */
	private static void assertVideo(Intent intent, String english, String urdu, String ref, int id, int category) {
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals(english, extras.getString("englishTitle"));
		assertEquals(urdu, extras.getString("urduTitle"));
		assertEquals(ref, extras.getString("videoRef"));
		assertEquals(id, extras.getInt("vidId"));
		assertEquals(category, extras.getInt("categoryId"));
	}
}

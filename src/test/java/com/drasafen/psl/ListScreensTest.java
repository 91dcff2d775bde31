/*
 * Robolectric tests that start the app on a synced home screen, open each list screen, read its
 * rows from the adapter and check which screen a row tap or a search starts, with which extras.
 * The static helpers are shared with VideoScreensTest. started takes the next intent from the
 * application's queue of started activities and checks its class. open builds that activity from
 * the same intent, and opened also compares the video extras with the data file. Each started or
 * open call consumes one intent, so a test must call them in the order its clicks started the
 * activities.
 */
package com.drasafen.psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The list screens after the home screen: categories, a category's videos, favourites, recently viewed, the header. */
public class ListScreensTest extends AppTest {
	/**
	 * Grid positions of the categories, which the grid shows as Colours, Family, Greetings,
	 * Numbers; the tests use a position as both adapter position and item id.
	 */
	static final int COLOURS = 0, FAMILY = 1, GREETINGS = 2;
	/**
	 * Toast shown when the text typed in a list's search field opens no video.
	 */
	static final String SEARCH_HINT = "Please, type any name or video name to search.";

	@Test
	public void categoryGridListsTheCategorysVideosAndSearchesThem() throws Exception {
		// The lists read the synced data, so every test begins after the first sync.
		HomeActivity home = startSynced();
		home.findViewById(R.id.categoryBtn).performClick();
		GridView grid = open(SelectCategoryActivity.class).findViewById(R.id.grid);
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cells.add(grid.getAdapter().getItem(i).toString());
		}
		assertEquals(List.of("Colours", "Family", "Greetings", "Numbers"), cells);
		// Position 1 in the grid leads to categoryId 2, so the extra is the category's id and not
		// its grid position.
		grid.performItemClick(grid.getAdapter().getView(FAMILY, null, grid), FAMILY, FAMILY);
		Intent intent = started(CategoryListActivity.class);
		assertEquals("Family", intent.getStringExtra("Title"));
		assertEquals(2, intent.getIntExtra("categoryId", 0));
		CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
		ListView rows = list.findViewById(R.id.list);
		// Adapter row 0 is a header that shows the category title in upper case; the video rows
		// follow it.
		assertEquals("FAMILY", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.categoryTitle)).getText());
		assertEquals(List.of("Mother", "Father", "Brother", "Sister"), titles(rows));

		// Tapping the header starts nothing; row 2 is the second video, Father, because the header
		// shifts each video down by one.
		tap(rows, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(rows, 2);
		assertEquals(2, opened(VideoActivity.class, "Father").getIntExtra("categoryId", 0));

		AutoCompleteTextView search = list.findViewById(R.id.searchFieldForList);
		// Both the empty text and a name that matches nothing show the hint toast, so the toast
		// count grows by one per attempt (1, then 2).
		String[] noMatch = { "", "Uncle" };
		for (int i = 0; i < noMatch.length; i++) {
			search.setText(noMatch[i]);
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(SEARCH_HINT, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(list).getNextStartedActivity());
		}
		pick(search, "Mot");
		assertEquals(2, opened(VideoActivity.class, "Mother").getIntExtra("categoryId", 0));
		// The lower-case text still opens Sister when search is pressed.
		search.setText("sister");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, opened(VideoActivity.class, "Sister").getIntExtra("categoryId", 0));
	}

	@Test
	public void favoritesListsTheMarkedVideos() throws Exception {
		HomeActivity home = startSynced();
		home.findViewById(R.id.favoritesBtn).performClick();
		open(FavoritesActivity.class);
		// With no video marked, opening favourites only shows this toast.
		assertEquals("Sorry, there are no favorite videos.", ShadowToast.getTextOfLatestToast());

		// Marks Mother, steps three times to Sister and marks it too, so favourites then hold
		// these two in list order.
		Activity video = openVideo(home, FAMILY, 1);
		video.findViewById(R.id.favBtn).performClick();
		for (int i = 0; i < 3; i++) {
			video.findViewById(R.id.nextVideo).performClick();
		}
		video.findViewById(R.id.favBtn).performClick();
		home.findViewById(R.id.favoritesBtn).performClick();
		FavoritesActivity favorites = open(FavoritesActivity.class);
		ListView rows = favorites.findViewById(R.id.list);
		assertEquals("FAVORITES", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.categoryTitle)).getText());
		assertEquals(List.of("Mother", "Sister"), titles(rows));

		tap(rows, 0);
		assertNull(shadowOf(favorites).getNextStartedActivity());
		tap(rows, 2);
		opened(FavoritesVideoActivity.class, "Sister");
		AutoCompleteTextView search = favorites.findViewById(R.id.searchFieldForList);
		pick(search, "Mot");
		opened(FavoritesVideoActivity.class, "Mother");
		search.setText("sister");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		opened(FavoritesVideoActivity.class, "Sister");
	}

	@Test
	public void recentlyViewedListsThePlayedVideos() throws Exception {
		HomeActivity home = startSynced();
		home.findViewById(R.id.recentlyViewedBtn).performClick();
		open(RecentlyViewedActivity.class);
		assertEquals("Sorry, there are no recently viewed videos.", ShadowToast.getTextOfLatestToast());

		// Row 1 of Greetings is Hello; each play starts the player screen and puts the video into
		// recently viewed.
		Activity video = openVideo(home, GREETINGS, 1);
		video.findViewById(R.id.playVideoImage).performClick();
		// Takes the player's intent off the queue so the later started call sees the screen it
		// expects.
		started(com.drasafen.psl.Test.class);
		video.findViewById(R.id.nextVideo).performClick();
		video.findViewById(R.id.playVideoImage).performClick();
		started(com.drasafen.psl.Test.class);
		home.findViewById(R.id.recentlyViewedBtn).performClick();
		ListView rows = open(RecentlyViewedActivity.class).findViewById(R.id.list);
		assertEquals(List.of("Hello", "Thank you"), titles(rows));

		tap(rows, 2);
		opened(RecentlyViewedVideoActivity.class, "Thank you");
	}

	@Test
	public void headerButtonsOpenHomeAndCategories() throws Exception {
		HomeActivity home = startSynced();
		CategoryListActivity list = openCategory(home, FAMILY);
		// The category list hides its category button; the video screen below shows it and opens
		// the grid.
		assertEquals(View.GONE, list.findViewById(R.id.cattBtn).getVisibility());
		list.findViewById(R.id.homeBtn).performClick();
		started(HomeActivity.class);

		tap(list.findViewById(R.id.list), 1);
		Activity video = open(VideoActivity.class);
		video.findViewById(R.id.homeBtn).performClick();
		started(HomeActivity.class);
		video.findViewById(R.id.cattBtn).performClick();
		started(SelectCategoryActivity.class);
	}

	// Helpers shared with VideoScreensTest.

	/** Starts the app as a device does and waits for the first sync. */
	static HomeActivity startSynced() throws InterruptedException {
		// setup runs the activity through create, start and resume, as a device launch does.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoCompleteTextView search = home.findViewById(R.id.searchFieldForHome);
		// The home search field stays disabled until the first sync is done, so its enabled state
		// marks the end of the sync.
		waitUntil("synced", search::isEnabled);
		return home;
	}

	/** The next activity the app started, which must be of the given type. */
	static Intent started(Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once, oldest first.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Class<T> type) {
		// Built from the intent the app sent, so the activity reads the same extras it would on a
		// device.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The started screen for a video, with the video's extras as the data file has them. */
	static Intent opened(Class<? extends Activity> type, String title) throws Exception {
		Intent intent = started(type);
		JSONObject video = video(title);
		assertEquals(title, intent.getStringExtra("englishTitle"));
		// Videos whose Urdu title is null in the data file have no Urdu extra to compare.
		if (!video.isNull("videoTitleUr")) {
			assertEquals(video.getString("videoTitleUr"), intent.getStringExtra("urduTitle"));
		}
		assertEquals(video.getString("videoVimeoreference"), intent.getStringExtra("videoRef"));
		assertEquals(video.getInt("videoId"), intent.getIntExtra("vidId", 0));
		return intent;
	}

	static JSONObject video(String title) throws Exception {
		// Reads the whole data file on each call; the title must equal videoTitleEn exactly and
		// the first match is returned.
		JSONArray videos = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			if (videos.getJSONObject(i).getString("videoTitleEn").equals(title)) {
				return videos.getJSONObject(i);
			}
		}
		// A missing title fails the test at once instead of returning null.
		throw new AssertionError("No video " + title);
	}

	static CategoryListActivity openCategory(HomeActivity home, int position) {
		home.findViewById(R.id.categoryBtn).performClick();
		GridView grid = open(SelectCategoryActivity.class).findViewById(R.id.grid);
		// Position serves as both the clicked position and the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return open(CategoryListActivity.class);
	}

	/** The video screen for a row (1 is the first video) of a category's list. */
	static VideoActivity openVideo(HomeActivity home, int category, int row) {
		// Row numbers start at 1 because row 0 is the list's header.
		tap(openCategory(home, category).findViewById(R.id.list), row);
		return open(VideoActivity.class);
	}

	/** The English titles of a list's rows, as its adapter shows them. */
	static List<String> titles(ListView rows) {
		List<String> titles = new ArrayList<>();
		// getCount includes the header views, so the loop starts past them and reads only video
		// rows.
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
			titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.englishTitle)).getText().toString());
		}
		return titles;
	}

	/** A finger's tap on a list row: down and up in its middle. */
	static void tap(ListView rows, int position) {
		// Running pending work first lets the list lay out its children; getChildAt counts from
		// the first visible row, so a row off screen cannot be tapped.
		ShadowLooper.idleMainLooper();
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		// Coordinates are the row's centre in the list's own space, which is what
		// dispatchTouchEvent expects.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows the down by 50 ms, well within the long-press timeout, so the list sees a
		// click.
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list posts the click, so the looper is run on for a second to deliver it and start
		// the next screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Types the start of a title and picks the one suggestion from the drop-down. */
	static void pick(AutoCompleteTextView search, String typed) throws InterruptedException {
		search.setText(typed);
		// Filtering the suggestions runs off the main thread; waiting for exactly one match makes
		// suggestion 0 the wanted title.
		waitUntil("one suggestion for " + typed, () -> search.getAdapter().getCount() == 1);
		search.showDropDown();
		ShadowLooper.idleMainLooper();
		// The drop-down is reached through the private mPopup field; clicking its item 0 acts as
		// the user picking the suggestion.
		ListPopupWindow dropDown = ReflectionHelpers.getField(search, "mPopup");
		dropDown.performItemClick(0);
	}
}

/*
 * Robolectric tests for the video screens opened from a category, favourites or recently viewed,
 * and for the DB queries that feed them. walk taps a list row, then steps with the previous and
 * next buttons across every title, and check compares the screen at each stop with the data file:
 * titles, the activity's videoId field and the neighbour buttons. The ListScreensTest helpers do
 * the navigation, so intents have to be consumed in the order clicks started them. ids reduces DB
 * results to video ids for comparison.
 */
package com.drasafen.psl;

import static com.drasafen.psl.ListScreensTest.COLOURS;
import static com.drasafen.psl.ListScreensTest.FAMILY;
import static com.drasafen.psl.ListScreensTest.GREETINGS;
import static com.drasafen.psl.ListScreensTest.open;
import static com.drasafen.psl.ListScreensTest.openCategory;
import static com.drasafen.psl.ListScreensTest.openVideo;
import static com.drasafen.psl.ListScreensTest.startSynced;
import static com.drasafen.psl.ListScreensTest.started;
import static com.drasafen.psl.ListScreensTest.tap;
import static com.drasafen.psl.ListScreensTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.VideoClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The video screens: titles, thumbnail, previous/next, favourite, play, share and download. */
public class VideoScreensTest extends AppTest {

	@Test
	public void labelsStepThroughCategoryFavouritesAndRecentlyViewed() throws Exception {
		HomeActivity home = startSynced();
		// Row 1 of Colours is Red; the test waits until the thumbnail view holds a loaded bitmap.
		VideoActivity red = openVideo(home, COLOURS, 1);
		ImageView thumbnail = red.findViewById(R.id.tempImage);
		waitUntil("thumbnail shown", () -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
		// Colours holds two videos and Family four, so the walks cover both a short and a longer
		// list.
		walk(openCategory(home, COLOURS), VideoActivity.class, "Red", "Blue");
		walk(openCategory(home, FAMILY), VideoActivity.class, "Mother", "Father", "Brother", "Sister");

		// The two calls mark a video favourite and recently viewed, so both lists then show it.
		DB db = new DB(home);
		// The second round adds Father to the two already marked, and both lists must show all
		// three in this order.
		for (String[] titles : new String[][] { { "Red", "Blue" }, { "Father", "Red", "Blue" } }) {
			for (String title : titles) {
				int id = video(title).getInt("videoId");
				db.updateVideo(id);
				db.updateVideo("2026-01-10 10:00:00", id);
			}
			home.findViewById(R.id.favoritesBtn).performClick();
			walk(open(FavoritesActivity.class), FavoritesVideoActivity.class, titles);
			home.findViewById(R.id.recentlyViewedBtn).performClick();
			walk(open(RecentlyViewedActivity.class), RecentlyViewedVideoActivity.class, titles);
		}
	}

	@Test
	public void heartMarksTheVideoFavourite() throws Exception {
		VideoActivity video = openVideo(startSynced(), FAMILY, 1);
		// The overlay in linee appears when the heart is pressed.
		View heart = video.findViewById(R.id.favBtn), overlay = video.findViewById(R.id.linee);
		heart.performClick();
		assertFalse(heart.isEnabled());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Still visible at 900 ms and hidden at 1000 ms, so the overlay shows for about one
		// second.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// Mother is video 4, now the only favourite.
		assertEquals(List.of(4), ids(new DB(video).getFavoriteVideos()));
	}

	@Test
	public void playStoresTheViewAndOpensThePlayer() throws Exception {
		HomeActivity home = startSynced();
		VideoActivity video = openVideo(home, FAMILY, 1);
		// Video 5 becomes the only favourite, so the favourites list has one row.
		new DB(video).updateVideo(5);
		home.findViewById(R.id.favoritesBtn).performClick();
		tap(open(FavoritesActivity.class).findViewById(R.id.list), 1);
		Activity favourite = open(FavoritesVideoActivity.class);
		// Cut to whole seconds, the precision of the stored time, so a time read back can be
		// compared with it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		// A zone where it is afternoon now, when 12- and 24-hour clocks differ.
		TimeZone zone = TimeZone.getDefault();
		// The offset is 15 minus the UTC hour, so local time is 15:xx; at 09:00 UTC the zone is
		// +6.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - Instant.now().atOffset(ZoneOffset.UTC).getHour())));
		List<VideoClass> viewed;
		try {
			favourite.findViewById(R.id.playVideoImage).performClick();
			// Consumes the player intent from the favourite screen; the one from the second play
			// is left for open below.
			started(com.drasafen.psl.Test.class);
			video.findViewById(R.id.playVideoImage).performClick();
			viewed = new DB(video).getRecentlyViewedVideos();
		} finally {
			TimeZone.setDefault(zone);
		}
		// Both plays are stored: video 4 from the category screen and video 5 from favourites.
		assertEquals(List.of(4, 5), ids(viewed));
		for (VideoClass played : viewed) {
			long at = played.videoLastviewed.getTime();
			// The stored time must read back as the same instant, between the cut start time and
			// now; a 12-hour clock would move it by 12 hours.
			assertTrue(new Date(at) + " is now", at >= before && at <= System.currentTimeMillis());
		}

		// Opens the player for the second play, Mother, whose reference is 81374952.
		com.drasafen.psl.Test player = open(com.drasafen.psl.Test.class);
		WebView web = (WebView) shadowOf(player).getContentView();
		assertTrue(web instanceof HTML5WebView);
		assertEquals("http://player.vimeo.com/video/81374952", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareOffersTitleAndReference() throws Exception {
		openVideo(startSynced(), FAMILY, 1).findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is the English title, a space and the reference.
		assertEquals("Mother 81374952", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadEnqueuesTheVideoFile() throws Exception {
		VideoActivity video = openVideo(startSynced(), GREETINGS, 1);
		View download = video.findViewById(R.id.downloadBtn);
		download.performClick();
		ShadowDownloadManager manager = shadowOf((DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		DownloadManager.Request request = manager.getRequest(0);
		assertEquals("http://localhost:8089/psl/downloads/hello.mp4", shadowOf(request).getUri().toString());
		// The downloaded file is named after the English title.
		assertEquals("Hello.mp4", shadowOf(request).getDestination().getLastPathSegment());

		video.findViewById(R.id.nextVideo).performClick();
		assertEquals("Thank you", ((TextView) video.findViewById(R.id.engTitle)).getText().toString());
		// After stepping to Thank you the download button is hidden.
		assertEquals(View.GONE, download.getVisibility());
	}

	@Test
	public void neighbourWindowsEndAtTheFirstAndLast() throws Exception {
		DB db = new DB(startSynced());
		// A window holds the previous, current and next video of category 2; at its first video
		// (4) and its last (7) only two remain.
		assertEquals(List.of(4, 5), ids(db.getPreNexVideos(2, 4)));
		assertEquals(List.of(4, 5, 6), ids(db.getPreNexVideos(2, 5)));
		assertEquals(List.of(6, 7), ids(db.getPreNexVideos(2, 7)));
		// Videos 2, 5 and 9 are marked favourite and viewed, so the favourite and recent windows
		// must behave alike.
		for (int id : new int[] { 2, 5, 9 }) {
			db.updateVideo(id);
			db.updateVideo("2026-01-10 10:00:00", id);
		}
		for (boolean favourites : new boolean[] { true, false }) {
			assertEquals(List.of(2, 5), ids(favourites ? db.getFavPreNexVideos(2) : db.getRecentPreNexVideos(2)));
			assertEquals(List.of(2, 5, 9), ids(favourites ? db.getFavPreNexVideos(5) : db.getRecentPreNexVideos(5)));
			assertEquals(List.of(5, 9), ids(favourites ? db.getFavPreNexVideos(9) : db.getRecentPreNexVideos(9)));
		}
	}

	@Test
	public void favouriteAndDownloadButtonsFollowTheStoredValues() throws Exception {
		VideoActivity video = openVideo(startSynced(), FAMILY, 1);
		View heart = video.findViewById(R.id.favBtn), download = video.findViewById(R.id.downloadBtn);
		// Only flags containing "1", such as "01", disable the heart; "null", "0" and empty leave
		// it enabled.
		for (String flag : new String[] { "1", "01", "null", "0", "" }) {
			ReflectionHelpers.callInstanceMethod(video, "setFavBtn", ClassParameter.from(String.class, flag));
			assertEquals(flag, !flag.contains("1"), heart.isEnabled());
		}
		// Only a url starting with http shows the download button.
		for (String url : new String[] { "", "null", "http://localhost:8089/psl/downloads/mother.mp4" }) {
			ReflectionHelpers.callInstanceMethod(video, "setDownloadBtn", ClassParameter.from(String.class, url));
			assertEquals(url, url.startsWith("http") ? View.VISIBLE : View.GONE, download.getVisibility());
		}
	}

	/**
	 * Opens the screen from the first and from the last row of the list, and from there steps back
	 * to the first video, on to the last and back to the first, checking the screen at each stop.
	 */
	private static void walk(Activity list, Class<? extends Activity> screen, String... titles) throws Exception {
		ListView rows = list.findViewById(R.id.list);
		// Each walk starts from the first and from the last row; tap gets start + 1 because of the
		// header.
		for (int start : new int[] { 0, titles.length - 1 }) {
			tap(rows, start + 1);
			Activity video = open(screen);
			int at = start;
			check(video, at, titles);
			// Visiting 0, the last and 0 again drives both buttons in both directions; a leg that
			// starts where it ends does nothing.
			for (int end : new int[] { 0, titles.length - 1, 0 }) {
				while (at != end) {
					boolean forward = at < end;
					video.findViewById(forward ? R.id.nextVideo : R.id.preVideo).performClick();
					at += forward ? 1 : -1;
					check(video, at, titles);
				}
			}
		}
	}

	private static void check(Activity video, int at, String... titles) throws Exception {
		String where = video.getClass().getSimpleName() + " at " + titles[at];
		JSONObject shown = video(titles[at]);
		assertEquals(where, titles[at], text(video, R.id.engTitle));
		// A null Urdu title in the data file shows as empty text.
		assertEquals(where, shown.isNull("videoTitleUr") ? "" : shown.getString("videoTitleUr"), text(video, R.id.urduTitle));
		// videoId is a private field of the screen, read by reflection.
		assertEquals(where, shown.getInt("videoId"), (int) ReflectionHelpers.getField(video, "videoId"));
		TextView pre = video.findViewById(R.id.preVideo), next = video.findViewById(R.id.nextVideo);
		// The buttons become INVISIBLE, not GONE, at the ends of the list.
		assertEquals(where, at > 0 ? View.VISIBLE : View.INVISIBLE, pre.getVisibility());
		assertEquals(where, at < titles.length - 1 ? View.VISIBLE : View.INVISIBLE, next.getVisibility());
		if (at > 0) {
			// The neighbour buttons show the titles of the videos they lead to.
			assertEquals(where, titles[at - 1], pre.getText().toString());
		}
		if (at < titles.length - 1) {
			assertEquals(where, titles[at + 1], next.getText().toString());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<Integer> ids(List<VideoClass> videos) {
		List<Integer> ids = new ArrayList<>();
		for (VideoClass video : videos) {
			ids.add(video.videoId);
		}
		return ids;
	}
}

/*
 * Checks how DB stores synced rows depending on HomeActivity.firstSyncDate. While it is "", adding
 * an existing id fails and returns false; once it holds a date, the same add updates the row in
 * place and keeps its favourite and viewed flags. The second test sets an afternoon time zone to
 * check that stored dates read back unchanged, and uses ShadowCloseGuard to check that every query
 * closes its cursor.
 */
package com.drasafen.psl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasafen.psl.AppTest;
import com.drasafen.psl.HomeActivity;
import com.drasafen.psl.objectclasses.CategoryClass;
import com.drasafen.psl.objectclasses.VideoClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** How the sync's rows land in SQLite: plain inserts on the first sync, upserts afterwards. */
public class DBTest extends AppTest {

	@Test
	public void theFirstSyncInsertsAndLaterSyncsUpdateInPlace() {
		// A bare activity serves as the context; the tables must be created before anything is
		// added.
		DB db = new DB(Robolectric.buildActivity(Activity.class).get());
		db.createDatabaseAndTable();
		HomeActivity.firstSyncDate = "";
		assertTrue(db.addCategory(category(1, "Greetings")));
		assertFalse(db.addCategory(category(1, "Greetings")));
		assertTrue(db.addVideo(video(1, "Hello", 1)));
		assertFalse(db.addVideo(video(1, "Hello", 1)));
		// Marks the video before the later adds so the test can see the flags survive the update.
		db.updateVideo(1);
		db.updateVideo("2026-12-01 10:00:00", 1);

		HomeActivity.firstSyncDate = "2026-12-01 09:00:00";
		// The same id 1 now renames the category and, below, moves video 1 to category 2.
		assertTrue(db.addCategory(category(1, "Salutations")));
		assertTrue(db.addCategory(category(2, "Family")));
		assertTrue(db.addVideo(video(1, "Hi", 2)));
		assertTrue(db.addVideo(video(4, "Mother", 2)));

		List<CategoryClass> categories = db.getCategories();
		assertEquals(2, categories.size());
		// The renamed category sits at index 1, after Family.
		assertEquals("Salutations", categories.get(1).categoryTitle);
		List<VideoClass> videos = db.getAllVideos();
		assertEquals(2, videos.size());
		VideoClass updated = videos.get(0);
		assertEquals("Hi", updated.videoTitleEn);
		assertEquals(2, updated.fkCategoryId);
		// The flags set before the upsert are kept.
		assertEquals("1", updated.videoFavorited);
		assertEquals(1, updated.isVideoLastviewed);
		assertEquals("Mother", videos.get(1).videoTitleEn);
	}

	@Test
	public void datesReadBackAsStoredAndEveryCursorIsClosed() throws Exception {
		// A zone where it is afternoon now, when 12- and 24-hour clocks differ.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - Instant.now().atOffset(ZoneOffset.UTC).getHour())));
		try {
			DB db = new DB(Robolectric.buildActivity(Activity.class).get());
			db.createDatabaseAndTable();
			// Cleared after setup so only cursors left open by the calls below are counted.
			ShadowCloseGuard.reset();
			// 15:30 is afternoon, so a 12-hour format would store a different time.
			Date updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-05 15:30:00");
			HomeActivity.firstSyncDate = "";
			CategoryClass greetings = category(1, "Greetings");
			greetings.categoryLastupdated = updated;
			db.addCategory(greetings);
			VideoClass hello = video(1, "Hello", 1);
			hello.videoLastupdated = updated;
			db.addVideo(hello);
			HomeActivity.firstSyncDate = "2026-12-01 09:00:00";
			// The same objects go through the update path and must keep their date.
			db.addCategory(greetings);
			db.addVideo(hello);
			// This video has no lastupdated date.
			db.addVideo(video(2, "Thank you", 1));
			long before = System.currentTimeMillis() / 1000 * 1000;
			// Adding by title alone stamps the current time, and the category comes first in the
			// list.
			db.addCategory("Family");

			List<CategoryClass> categories = db.getCategories();
			long added = categories.get(0).categoryLastupdated.getTime();
			assertTrue(new Date(added) + " is now", added >= before && added <= System.currentTimeMillis());
			assertEquals(updated, categories.get(1).categoryLastupdated);
			List<VideoClass> videos = db.getVideos(1);
			assertEquals(updated, videos.get(0).videoLastupdated);
			assertNull("a video with no date gets none", videos.get(1).videoLastupdated);

			db.getAllVideos();
			db.getAllVideos2("Hello");
			db.getPreNexVideos(1, 1);
			// With nothing marked, these queries return null, not an empty list.
			assertNull(db.getFavoriteVideos());
			assertNull(db.getFavPreNexVideos(1));
			assertNull(db.getRecentlyViewedVideos());
			assertNull(db.getRecentPreNexVideos(1));
			assertEquals(List.of(), ShadowCloseGuard.getErrors());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Only id and title are set; every other field keeps its default.
	 */
	private static CategoryClass category(int id, String title) {
		CategoryClass category = new CategoryClass();
		category.categoryId = id;
		category.categoryTitle = title;
		return category;
	}

	private static VideoClass video(int id, String title, int categoryId) {
		VideoClass video = new VideoClass();
		video.videoId = id;
		video.videoTitleEn = title;
		video.fkCategoryId = categoryId;
		return video;
	}
}

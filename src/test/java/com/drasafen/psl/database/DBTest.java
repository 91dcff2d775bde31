package com.drasafen.psl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasafen.psl.AppTest;
import com.drasafen.psl.HomeActivity;
import com.drasafen.psl.objectclasses.CategoryClass;
import com.drasafen.psl.objectclasses.VideoClass;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** How the sync's rows land in SQLite: plain inserts on the first sync, upserts afterwards. */
public class DBTest extends AppTest {

	@Test
	public void theFirstSyncInsertsAndLaterSyncsUpdateInPlace() {
		DB db = new DB(Robolectric.buildActivity(Activity.class).get());
		db.createDatabaseAndTable();
		HomeActivity.firstSyncDate = "";
		assertTrue(db.addCategory(category(1, "Greetings")));
		assertFalse(db.addCategory(category(1, "Greetings")));
		assertTrue(db.addVideo(video(1, "Hello", 1)));
		assertFalse(db.addVideo(video(1, "Hello", 1)));
		db.updateVideo(1);
		db.updateVideo("2026-12-01 10:00:00", 1);

		HomeActivity.firstSyncDate = "2026-12-01 09:00:00";
		assertTrue(db.addCategory(category(1, "Salutations")));
		assertTrue(db.addCategory(category(2, "Family")));
		assertTrue(db.addVideo(video(1, "Hi", 2)));
		assertTrue(db.addVideo(video(4, "Mother", 2)));

		List<CategoryClass> categories = db.getCategories();
		assertEquals(2, categories.size());
		assertEquals("Salutations", categories.get(1).categoryTitle);
		List<VideoClass> videos = db.getAllVideos();
		assertEquals(2, videos.size());
		VideoClass updated = videos.get(0);
		assertEquals("Hi", updated.videoTitleEn);
		assertEquals(2, updated.fkCategoryId);
		assertEquals("1", updated.videoFavorited);
		assertEquals(1, updated.isVideoLastviewed);
		assertEquals("Mother", videos.get(1).videoTitleEn);
	}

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

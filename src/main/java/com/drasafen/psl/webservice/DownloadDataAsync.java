/*
 * Downloads the category and video lists as JSON arrays from the web service on a background
 * thread. It maps each row into CategoryClass or VideoClass and hands it to DB, then reports the
 * outcome on the UI thread through the static mActivity. Both lists are fetched before anything is
 * written, so a failed request leaves the database untouched. A write failure stops at the first
 * row DB rejects and keeps the rows already added. onPostExecute calls mActivity without a check,
 * so it must be set before the task runs.
 */
package com.drasafen.psl.webservice;

import android.app.Activity;
import android.os.AsyncTask;

import com.drasafen.psl.HomeActivity;
import com.drasafen.psl.R;
import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.CategoryClass;
import com.drasafen.psl.objectclasses.VideoClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;

/**
 * Syncs the categories and videos from the web service into SQLite. After the first sync only the
 * rows changed since HomeActivity.firstSyncDate are fetched, and DB turns them into updates.
 */
public class DownloadDataAsync extends AsyncTask<Void, Void, Boolean> {

	/** Receives the result on the UI thread. */
	public static OnDownloadCompleted mActivity;

	private final DB db;
	private final String serviceUrl;

	public DownloadDataAsync(Activity activity) {
		db = new DB(activity);
		serviceUrl = activity.getString(R.string.service_url);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONArray categories = fetch("categories");
			JSONArray videos = fetch("videos");
			// All categories are stored before any video is written.
			for (int i = 0; i < categories.length(); i++) {
				JSONObject row = categories.getJSONObject(i);
				CategoryClass category = new CategoryClass();
				category.categoryId = row.getInt("categoryId");
				category.categoryTitle = text(row, "categoryTitle");
				category.categoryIconurl = text(row, "categoryIconurl");
				category.categoryLastupdated = date(text(row, "categoryLastupdated"));
				// A false from DB ends the sync at once and reports failure. Later rows are
				// skipped.
				if (!db.addCategory(category)) {
					return false;
				}
			}
			for (int i = 0; i < videos.length(); i++) {
				JSONObject row = videos.getJSONObject(i);
				VideoClass video = new VideoClass();
				video.videoId = row.getInt("videoId");
				video.videoTitleEn = text(row, "videoTitleEn");
				video.videoTitleUr = text(row, "videoTitleUr");
				video.videoVimeoreference = text(row, "videoVimeoreference");
				video.fkCategoryId = row.getInt("fkCategoryId");
				video.videoDownloadUrl = text(row, "videoDownloadUrl");
				video.videoThumbnail = text(row, "videoThumbnail");
				video.videoLastupdated = date(text(row, "videoLastupdated"));
				if (!db.addVideo(video)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			mActivity.onDownloadCompleted();
		} else {
			mActivity.showAlertView();
		}
	}

	/**
	 * Reads one list from the service, only the rows changed since the last sync when there was
	 * one.
	 */
	private JSONArray fetch(String list) throws Exception {
		String url = serviceUrl + list;
		// A null or empty firstSyncDate gets the whole list. Otherwise the stamp is URL-encoded,
		// so the space between date and time becomes "+".
		if (HomeActivity.firstSyncDate != null && HomeActivity.firstSyncDate.length() > 0) {
			url += "?since=" + URLEncoder.encode(HomeActivity.firstSyncDate, "UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails the whole sync before the body is read, so an error
			// page is never parsed as JSON.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("The service answered " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The stream is read to its end in 4096-byte chunks and decoded as UTF-8 all at once.
			// A multibyte character split across two chunks is therefore still decoded correctly.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return new JSONArray(body.toString("UTF-8"));
		} finally {
			// Runs on success and on failure alike.
			connection.disconnect();
		}
	}

	/** A JSON null becomes a Java null, which DB stores as the text "null". */
	private static String text(JSONObject row, String key) {
		// isNull is true both for a missing key and for a JSON null, so either one gives null.
		return row.isNull(key) ? null : row.optString(key);
	}

	/**
	 * A null value gives a null date instead of a ParseException. A malformed value throws, and
	 * that fails the sync.
	 */
	private static Date date(String value) throws ParseException {
		if (value == null) {
			return null;
		}
		return Common.apiDateFormat().parse(value);
	}
}

/*
 * Lists the recently viewed videos from DB under a "RECENTLY VIEWED" header row, and opens
 * RecentlyViewedVideoActivity for a tapped row. onCreate reads the list once. When DB returns null
 * it only shows a toast and sets no adapter. The click handler takes every extra from the tapped
 * row's views, which TitleListAdapter fills: the titles from their text, the reference and the
 * Integer id from their tags.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.VideoClass;

import java.util.ArrayList;

/**
 * Lists the videos that were played. A tap opens RecentlyViewedVideoActivity.
 */
public class RecentlyViewedActivity extends Activity {

	ListView list_videoTitles;
	TitleListAdapter adapter = null;
	DB db;
	ArrayList<VideoClass> arrlstVideoClass = new ArrayList<VideoClass>();
	Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		db = new DB(this);
		header = (Header) findViewById(R.id.headerLayout);
		header.setActivity(this, 0);
		list_videoTitles = (ListView) findViewById(R.id.list);

		arrlstVideoClass = db.getRecentlyViewedVideos();
		// A null result ends setup before the header and adapter are added. A non-null empty list
		// is not caught here and shows only the header.
		if (arrlstVideoClass == null) {
			Toast.makeText(getApplicationContext(), "Sorry, there are no recently viewed videos.", Toast.LENGTH_LONG).show();
			return;
		}
		LinearLayout header_view = (LinearLayout) View.inflate(getApplicationContext(), R.layout.list_header, null);
		TextView category_title_txt = (TextView) header_view.findViewById(R.id.categoryTitle);
		category_title_txt.setText("RECENTLY VIEWED");
		// isSelectable false keeps the header from taking clicks, but it still holds position 0.
		// That is why the handler reads the tapped row's views instead of indexing
		// arrlstVideoClass by position.
		list_videoTitles.addHeaderView(header_view, null, false);
		adapter = new TitleListAdapter(this, arrlstVideoClass);
		list_videoTitles.setAdapter(adapter);
		list_videoTitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				TextView eng = (TextView) v.findViewById(R.id.englishTitle);
				TextView urdu = (TextView) v.findViewById(R.id.urduTitle);
				Intent intent = new Intent(RecentlyViewedActivity.this, RecentlyViewedVideoActivity.class);
				intent.putExtra("englishTitle", eng.getText().toString());
				intent.putExtra("urduTitle", urdu.getText().toString());
				intent.putExtra("videoRef", eng.getTag().toString());
				// The cast relies on TitleListAdapter tagging the Urdu view with videoId. A row
				// whose tag was never set would pass null here.
				intent.putExtra("vidId", (Integer) urdu.getTag());
				startActivity(intent);
			}
		});
	}
}

package com.drasafen.psl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasafen.psl.objectclasses.VideoClass;

import java.util.ArrayList;

/**
 * Rows of English and Urdu titles. The click handlers read the reference from the English title's
 * tag and the Integer videoId from the Urdu title's tag.
 */
public class TitleListAdapter extends ArrayAdapter<VideoClass> {
	private final Activity activity;

	public TitleListAdapter(Activity activity, ArrayList<VideoClass> videos) {
		super(activity, R.layout.title_row, videos);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.title_row, parent, false);
		}
		VideoClass video = getItem(position);
		TextView eng = (TextView) row.findViewById(R.id.englishTitle);
		TextView urdu = (TextView) row.findViewById(R.id.urduTitle);
		eng.setText(video.videoTitleEn);
		eng.setTag(video.videoVimeoreference);
		// A missing Urdu title is stored as the text "null".
		urdu.setText("null".equals(video.videoTitleUr) ? "" : video.videoTitleUr);
		urdu.setTag(video.videoId);
		return row;
	}
}

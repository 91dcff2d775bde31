package com.drasafen.psl;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 
 * Helps to resize listView depending on content or number of items.
 * 
 */

public class ListViewHelper {

	/**
	 * Gets listView item params and sets listview params 
	 * @param listView
	 */
	public static void getListViewSize(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			// Zero for both specs means UNSPECIFIED, giving each row its natural height.
			mView.measure(0, 0);
			totalHeight += mView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 50 px with a 2 px
		// divider give 150 + 2×2 = 154, and no rows give 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}
}

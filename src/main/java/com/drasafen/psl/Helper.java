package com.drasafen.psl;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Helper {
	public static void getListViewSize(GridView myListView,
			SelectCategoryActivity act) {
		ListAdapter myListAdapter = myListView.getAdapter();
		// Without an adapter the layout is left unchanged.
		if (myListAdapter == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalHeight = 0;
		// measure each item; the height is ten times the last item's height
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			View listItem = myListAdapter.getView(size, null, myListView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size.
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight() * 10;
			System.out.println("totalHeight " + listItem);

		}
		// apply the computed height to the grid
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// An empty adapter sets the height to 0. A last item of 48px gives 480.
		params.height = totalHeight;
		myListView.setLayoutParams(params);
		// print height of adapter on log
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}
}

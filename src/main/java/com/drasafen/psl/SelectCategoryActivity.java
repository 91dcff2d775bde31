/*
 * Shows every category from DB as a title in a GridView, and opens CategoryListActivity with the
 * tapped category's title and id. onCreate reads the categories once. A null result shows a toast
 * and leaves the grid without an adapter.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.CategoryClass;

import java.util.ArrayList;

/**
 * A grid of the stored categories. A tap lists that category's videos.
 */
public class SelectCategoryActivity extends Activity {

	Header header;
	GridView grid;
	DB db;
	ArrayList<CategoryClass> arrlstCategoryClass = new ArrayList<CategoryClass>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		db = new DB(this);
		header = (Header) findViewById(R.id.headerLayout);
		header.setActivity(this, 0);
		grid = (GridView) findViewById(R.id.grid);

		arrlstCategoryClass = db.getCategories();
		if (arrlstCategoryClass == null) {
			Toast.makeText(getApplicationContext(), "Sorry, there are no categories.", Toast.LENGTH_LONG).show();
			return;
		}
		// Titles are copied in list order and the grid has no header row, so a grid position is
		// also an index into arrlstCategoryClass. The click handler depends on that.
		String[] titles = new String[arrlstCategoryClass.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = arrlstCategoryClass.get(i).categoryTitle;
		}
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.category_cell, titles));
		Helper.getListViewSize(grid, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent intent = new Intent(SelectCategoryActivity.this, CategoryListActivity.class);
				// Both extras come from the same list entry, so the title and the id always belong
				// to one category.
				intent.putExtra("Title", arrlstCategoryClass.get(position).categoryTitle);
				intent.putExtra("categoryId", arrlstCategoryClass.get(position).categoryId);
				startActivity(intent);
			}
		});
	}
}

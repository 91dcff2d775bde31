/*
 * Shows the videos of one category, loaded from the local DB by the category id in the launching
 * intent, under a header with the category title, plus an autocomplete search over the English
 * titles. Tapping a row, picking a suggestion or a search that matches a title starts
 * VideoActivity with five extras: English title, Urdu title, video reference, video id and
 * category id. Searches fill the fields videoIdForSearch, videoUrduName and videoReff before
 * showListScreen reads them, and a search-action match sets the static getText flag that onResume
 * clears. RightDrawableOnTouchListener reports presses on a TextView's right compound drawable.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.VideoClass;
import com.drasafen.psl.webservice.Common;

import java.util.ArrayList;

public class CategoryListActivity extends Activity {

	ImageButton homeBtn;
	Button catTitleBtn;
	ListView list_videoTitles;
	TitleListAdapter adapter = null;
	ArrayList<VideoClass> title = new ArrayList<VideoClass>();
	boolean isFirstStartList = false;
	DB db;
	AutoCompleteTextView searchFieldForList;
	/**
	 * These four fields hold the video last matched by a search; showListScreen sends them, so a
	 * search must set them before it is called.
	 */
	String videoName;
	String videoUrduName;
	public static String videoRef = "";
	int VidId;
	String[] video_text;
	String videoReff;
	int videoIdForSearch;
	static boolean getText;
	int categoryId;
	String categoryTitle;
	ArrayList<VideoClass> arrlstVideoClass = new ArrayList<VideoClass>();
	Header header;
	VideoClass parsedVideoClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		db = new DB(this);
		initUI();

	}

	private void initUI() {
		Bundle extras = getIntent().getExtras();
		// Without extras categoryId stays 0 and categoryTitle stays null; with extras but no
		// categoryId key, getInt also gives 0.
		if (extras != null) {

			categoryTitle = extras.getString("Title");
			categoryId = extras.getInt("categoryId");
		}

		header = (Header) findViewById(R.id.headerLayout);
		header.setActivity(this, 0);
		searchFieldForList = (AutoCompleteTextView) findViewById(R.id.searchFieldForList);
		list_videoTitles = (ListView) findViewById(R.id.list);
		// The videos are read once here; the list adapter, the title array and both search helpers
		// all use this list.
		arrlstVideoClass = db.getVideos(categoryId);
		setAdapter();
	}

	private void getVideoTitle() {

		for (int i = 0; i < arrlstVideoClass.size(); i++) {

			video_text[i] = arrlstVideoClass.get(i).videoTitleEn.toString();

		}

	}

	private void setAdapter() {
		
		// A null result skips the header, adapter and search setup and shows only the toast; the
		// click listener below is attached either way.
		if (arrlstVideoClass != null) {
			video_text = new String[arrlstVideoClass.size()];
			getVideoTitle();
			searchFieldForList.setEnabled(true);
			setAutocompleteListener();
			LinearLayout header_view = (LinearLayout) View.inflate(getApplicationContext(), R.layout.list_header, null);
			
			TextView category_title_txt = (TextView) header_view.findViewById(R.id.categoryTitle);
			category_title_txt.setText(categoryTitle.toUpperCase());
			// The header is added before setAdapter and takes position 0, so click positions are
			// one above adapter indices. It is not selectable, so a tap on it opens nothing.
			list_videoTitles.addHeaderView(header_view, null, false); // Add the Header of the List
			adapter = new TitleListAdapter(CategoryListActivity.this, arrlstVideoClass);
			adapter.notifyDataSetChanged();
			adapter.setNotifyOnChange(true);
			list_videoTitles.setAdapter(adapter);
		} else {
			Toast.makeText(getApplicationContext(), "Loading videos...", Toast.LENGTH_SHORT).show();
		}
		list_videoTitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Header taps fire nothing, so v is an adapter row, and the data sent is read back
				// from its title views rather than from arrlstVideoClass by position.
				RelativeLayout rel = (RelativeLayout) v;
				TextView eng = (TextView) rel.findViewById(R.id.englishTitle);
				TextView urdu = (TextView) rel.findViewById(R.id.urduTitle);
				rel.setBackgroundResource(R.drawable.list_item_press);
				eng.setTextColor(Color.WHITE);
				urdu.setTextColor(Color.WHITE);

				Intent intent = new Intent(CategoryListActivity.this, VideoActivity.class);
				Bundle b = new Bundle();
				b.putString("englishTitle", eng.getText().toString());
				b.putString("urduTitle", urdu.getText().toString());
				// The English title view's tag supplies the reference and the Urdu title view's
				// tag must hold an Integer id, or the cast on the next line throws.
				b.putString("videoRef", eng.getTag().toString());
				b.putInt("vidId", (Integer) urdu.getTag());
				b.putInt("categoryId", categoryId);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	// Sets the autocomplete listener
	private void setAutocompleteListener() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.autocomplete_row, video_text);
        
		// Suggestions appear from the first typed character and come from ArrayAdapter's own
		// filter over video_text, separate from the containment match the watcher does.
		searchFieldForList.setThreshold(1);
		searchFieldForList.setAdapter(adapter);
		
		searchFieldForList.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, including the clears done with setText in this class, and
				// re-matches the whole current text.
				searchFieldForList.setCursorVisible(true);
				videoName = searchFieldForList.getText().toString();
				getVideoInfoForSearch(videoName);

			}

			// Stores id, Urdu title and reference of the typed video
			private void getVideoInfoForSearch(String title) {
				// A video matches when the typed text contains its whole English title: with a
				// title Apple, typing Apple tree matches but App does not. With no break the last
				// fitting title in the list wins, and without a match the earlier values stay.
				for (int i = 0; i < arrlstVideoClass.size(); i++) {
					if (title.contains(arrlstVideoClass.get(i).videoTitleEn.toString())) {
						videoIdForSearch = arrlstVideoClass.get(i).videoId;
						videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
						videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		searchFieldForList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// AutoCompleteTextView writes the chosen suggestion into the field before calling
				// this listener, so the watcher has already stored that title's id, Urdu title and
				// reference.
				TextView selectedLabel = (TextView) v;
				videoName = selectedLabel.getText().toString();
				showListScreen(videoName);
				searchFieldForList.setText("");
			}

		});

		searchFieldForList
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled; any other action goes
						// straight to return false.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							try {
								if (v.getText().toString().length() == 0) {
									// Collapse keyboard when press the search
									// without any input
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(
											InputMethodManager.SHOW_FORCED,
											0);
									searchFieldForList.setText("");
									searchFieldForList.setCursorVisible(false);
									Toast.makeText(
											getApplicationContext(),
											"Please, type any name or video name to search.",
											Toast.LENGTH_LONG).show();

								} else {
									// The text passes through Common.capitalizeFirstLetter first;
									// on a match getVideoInfooForSearch opens the video itself and
									// sets getText, which is checked right after.
									getVideoInfooForSearch(Common
											.capitalizeFirstLetter(v.getText()
													.toString()));
									// getText is cleared only in onResume, so once a search has
									// matched, this warning stays off until the activity resumes
									// again.
									if (getText == false) {
										// Collapse keyboard when no video matches the input
										InputMethodManager imm = (InputMethodManager) getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												InputMethodManager.SHOW_FORCED,
												0);
										searchFieldForList.setText("");
										searchFieldForList
												.setCursorVisible(false);
										Toast.makeText(
												getApplicationContext(),
												"Please, type any name or video name to search.",
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								// Collapse keyboard when the search fails
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_FORCED,
										0);
								Toast.makeText(
										getApplicationContext(),
										"Please, type any name or video name to search.",
										Toast.LENGTH_LONG).show();
							}

						}
						// Returning false leaves the action unconsumed, so the framework can still
						// apply its default handling.
						return false;
					}
				});
	}

	// Gets video id and reference to perform search
	private void getVideoInfooForSearch(String title) {

		for (int i = 0; i < arrlstVideoClass.size(); i++) {
			// Uses the same containment rule; the first match opens VideoActivity.
			if (title.contains(arrlstVideoClass.get(i).videoTitleEn.toString())) {
				videoIdForSearch = arrlstVideoClass.get(i).videoId;
				videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
				videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
				// The typed text, not the stored title, goes out as the English title, so
				// searching Apple tree sends Apple tree while the other extras come from the
				// matched video.
				showListScreen(title);
				searchFieldForList.setText("");
				getText = true;
				break;
			}
		}
	}

	// Intent initialization
	private void showListScreen(String videoname) {
		// Only the English title comes from the argument; the Urdu title, reference and id come
		// from the search fields and the category id from the launching intent.
		Intent intent = new Intent(this, VideoActivity.class);
		Bundle b = new Bundle();
		b.putString("englishTitle", videoname);
		b.putString("urduTitle", videoUrduName);
		b.putString("videoRef", videoReff);
		b.putInt("vidId", videoIdForSearch);
		b.putInt("categoryId", categoryId);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Subclasses supply onDrawableTouch; onTouch calls it only for a press inside the right
	 * drawable's hit box and otherwise returns false so the view handles the touch as usual.
	 */
	public abstract class RightDrawableOnTouchListener implements
			View.OnTouchListener {
		Drawable drawable;
		private int fuzz = 10;

		public RightDrawableOnTouchListener(TextView view) {
			final Drawable[] drawables = view.getCompoundDrawables();
			// getCompoundDrawables lists left, top, right, bottom, so index 2 is the right
			// drawable; if it is null, onTouch never reaches the callback.
			if (drawables != null && drawables.length == 4)
				this.drawable = drawables[2];
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				final Rect bounds = drawable.getBounds();
				// The hit box runs from the drawable's left edge to the right padding edge, across
				// the padded height, widened by fuzz on every side, in the view's own coordinates
				// like the touch. With a width of 300, a 40-wide drawable and 8 right padding, x
				// must fall within 250 to 302.
				if (x >= (v.getWidth() - bounds.width() - fuzz)
						&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
						&& y >= (v.getPaddingTop() - fuzz)
						&& y <= (v.getHeight() - v.getPaddingBottom() + fuzz)) {
					return onDrawableTouch(event);
				}
			}
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);

	}

	@Override
	public void onResume() {
		super.onResume();
		searchFieldForList.setCursorVisible(false);
		// Clearing getText gives the next search action a fresh result, and the hidden cursor
		// shows again when the watcher sees typing.
		getText = false;
		list_videoTitles.setAdapter(adapter); // On Resume load the selected list
	}
}

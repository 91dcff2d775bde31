/*
 * Lists the videos saved as favorites in the local DB, read when the activity is created, under a
 * FAVORITES header, with the same autocomplete search over English titles as the category list.
 * Tapping a row, picking a suggestion or a search that matches a title starts
 * FavoritesVideoActivity with the English title, Urdu title, video reference and video id, but no
 * category id. Searches fill the fields videoIdForSearch, videoUrduName and videoReff that
 * showListScreen sends, and a search-action match sets the static getVidtext flag that onResume
 * clears.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

// Favorites List Activity, shows list of selected favorite videos
public class FavoritesActivity extends Activity 
{
	
	ImageButton homeBtn;
	Button catTitleBtn;
	ListView list_videoTitles;
	TitleListAdapter adapter = null;
	ArrayList<String> title = new ArrayList<String>();
	DB db;
	AutoCompleteTextView searchFieldForList;
	String videoName, categoryTitle;
	String videoUrduName;  
	/**
	 * Assigned and read only inside the row click listener, each time from the tapped row.
	 */
	TextView eng, urdu;
	String[] video_text;
	String videoReff;
	int videoIdForSearch;
	/**
	 * Static, so every instance of this activity shares it; only getVideoInfooForSearch sets it.
	 */
	static boolean getVidtext;
	ArrayList<VideoClass> arrlstVideoClass = new ArrayList<VideoClass>();
	Header header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		db = new DB(this);
		initUI();
	}
	
	// Sets UI components
	private void initUI()
	{
		header = (Header)findViewById(R.id.headerLayout);
		header.setActivity(this, 0);
		searchFieldForList = (AutoCompleteTextView) findViewById(R.id.searchFieldForList);
		list_videoTitles = (ListView) findViewById(R.id.list);
		setAdapter();
	}
	
	private void getVideoTitle()
	{

		for (int i = 0; i < arrlstVideoClass.size(); i++) 
		{
			
			video_text[i] = arrlstVideoClass.get(i).videoTitleEn.toString();
			
		}
 
	}
	
	// Fills videos in the ListView
	private void setAdapter() 
	{
		
		// Favorites are queried only here, once per activity instance; onResume rebinds the
		// adapter but does not query again.
		arrlstVideoClass  = db.getFavoriteVideos();
		
		// A null result skips the header, adapter and search setup and shows the no-favorites
		// toast; the click listener is attached either way.
		if (arrlstVideoClass != null)
		{
			video_text = new String[arrlstVideoClass.size()];
			getVideoTitle();
			searchFieldForList.setEnabled(true);
			setAutocompleteListener();
			LinearLayout header_view = (LinearLayout) View.inflate(getApplicationContext(), R.layout.list_header, null);
			TextView category_title_txt = (TextView) header_view.findViewById(R.id.categoryTitle);
			category_title_txt.setText("FAVORITES");
			// Drawables go left, top, right, bottom and a 0 id means none, so the favorite icon
			// sits only to the left of the title.
			category_title_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_pressed, 0, 0, 0);
			// The header goes in before setAdapter and occupies position 0. It is not selectable.
			list_videoTitles.addHeaderView(header_view, null, false);
			adapter = new TitleListAdapter(FavoritesActivity.this, arrlstVideoClass);
			adapter.notifyDataSetChanged();
			adapter.setNotifyOnChange(true);
			list_videoTitles.setAdapter(adapter); 
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Sorry, there are no favorite videos.", Toast.LENGTH_LONG).show();
		}
			list_videoTitles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				RelativeLayout rel = (RelativeLayout)v;
				eng = (TextView)rel.findViewById(R.id.englishTitle);
				urdu = (TextView)rel.findViewById(R.id.urduTitle);
				rel.setBackgroundResource(R.drawable.list_item_press);
				eng.setTextColor(Color.WHITE);
				urdu.setTextColor(Color.WHITE);
				
				// The row's views carry what is sent; unlike the category list, no categoryId
				// extra is added.
				Intent intent = new Intent(FavoritesActivity.this, FavoritesVideoActivity.class);
				Bundle b = new Bundle();
                b.putString("englishTitle", eng.getText().toString());
				b.putString("urduTitle", urdu.getText().toString());
				b.putString("videoRef", eng.getTag().toString());
				// The Urdu title view's tag must hold an Integer id, or this cast throws.
				b.putInt("vidId", (Integer)urdu.getTag());
				intent.putExtras(b);
				startActivity(intent);
			}
		});	
	}
	
	// Sets the autocomplete listener
	private void setAutocompleteListener() 
	{
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.autocomplete_row, video_text);
        
		// Suggestions appear from the first typed character via ArrayAdapter's own filter over
		// video_text, separate from the watcher's containment match.
		searchFieldForList.setThreshold(1);
		searchFieldForList.setAdapter(adapter);

		
		searchFieldForList.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchFieldForList.setCursorVisible(true);
				videoName = searchFieldForList.getText().toString();
				getVideoInfoForSearch(videoName);
				
				
			}

			// Stores id, Urdu title and reference of the typed video
			private void getVideoInfoForSearch(String title)
			{
				// Matches when the typed text contains a whole English title, so Apple tree
				// matches a title Apple but App does not; with no break the last fitting favorite
				// wins, and with none the earlier values stay.
				for (int i=0; i<arrlstVideoClass.size(); i++){
					if (title.contains(arrlstVideoClass.get(i).videoTitleEn.toString()))
					{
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
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				// AutoCompleteTextView puts the chosen suggestion into the field before calling
				// this listener, so the watcher has already stored that title's id, Urdu title and
				// reference.
				TextView selectedLabel = (TextView) v;
				videoName = selectedLabel.getText().toString();
				showListScreen(videoName);
				searchFieldForList.setText("");
			}


		});

		searchFieldForList.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; other actions go straight to
				// return false, which leaves the action unconsumed.
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					try{
						if (v.getText().toString().length() == 0) 
						{
							//Collapse keyboard when press the search without any input
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							searchFieldForList.setText("");
							searchFieldForList.setCursorVisible(false);
							Toast.makeText(getApplicationContext(),"Please, type any name or video name to search.",Toast.LENGTH_LONG).show();


						} else {
							// Matching uses the text after Common.capitalizeFirstLetter; on a
							// match getVideoInfooForSearch opens the video and sets getVidtext,
							// which decides the warning below.
							getVideoInfooForSearch(Common.capitalizeFirstLetter(v.getText().toString()));
							if(getVidtext == false){
								//Collapse keyboard when no video matches the input
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								searchFieldForList.setText("");
								searchFieldForList.setCursorVisible(false);
								Toast.makeText(getApplicationContext(),"Please, type any name or video name to search.",Toast.LENGTH_LONG).show();
							}
						}
					}catch(Exception e)
					{
						//Collapse keyboard when the search fails
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						Toast.makeText(getApplicationContext(),"Please, type any name or video name to search.",Toast.LENGTH_LONG).show();
					}

				}
				return false;
			}
		});
	}
	
	// Gets video id and reference to perform search
	private void getVideoInfooForSearch(String title) 
	{
		
		for (int i=0; i<arrlstVideoClass.size(); i++){
			// The first matching favorite opens FavoritesVideoActivity.
			if (title.contains(arrlstVideoClass.get(i).videoTitleEn.toString())) 
			{
				videoIdForSearch = arrlstVideoClass.get(i).videoId;
				videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
				videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
				// The typed text goes out as the English title, so Apple tree is sent while the
				// other extras come from the matched favorite.
				showListScreen(title);
				searchFieldForList.setText("");
				getVidtext = true;
				break;
			}
		}
	}
	
	// Initializes intent
	private void showListScreen(String videoname) 
	{
		// The Urdu title, reference and id come from the search fields, so a search must have set
		// them first.
		Intent i = new Intent(this, FavoritesVideoActivity.class);
		Bundle b = new Bundle();
		b.putString("englishTitle", videoname);
		b.putString("urduTitle", videoUrduName);
		b.putString("videoRef", videoReff);
		b.putInt("vidId", videoIdForSearch);
		i.putExtras(b);
		startActivity(i);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		searchFieldForList.setCursorVisible(false);
		// Clearing getVidtext gives the next search action a fresh result; the cursor shows again
		// once the watcher sees typing.
		getVidtext = false;
		// Setting the same adapter again makes the ListView request fresh row views from it.
		list_videoTitles.setAdapter(adapter); //On Resume load the selected list
	}

}

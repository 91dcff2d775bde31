/*
 * Runs the home screen: after creating the local database it checks for an active network
 * connection, and without one shows a dialog whose OK button closes the screen. With a connection
 * it starts a DownloadDataAsync sync, animates the logo in on a first run, and fills an
 * autocomplete search field with the English titles of the stored videos. Those titles come from
 * the Application object, from a background database read, or from the onDownloadCompleted
 * callback after a finished sync. Picking a suggestion or pressing the keyboard's search action
 * looks the text up with db.getAllVideos2 and copies the first matching video's id, Urdu title,
 * reference and category id into fields; showVidListScreen then reads those fields to start
 * VideoActivity, so the lookup must run first. Three keys in this activity's own preferences file
 * carry state between launches: isFirstStartService, firstSyncDate and isDownloadComplete.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.CategoryClass;
import com.drasafen.psl.objectclasses.VideoClass;
import com.drasafen.psl.webservice.Common;
import com.drasafen.psl.webservice.DownloadDataAsync;
import com.drasafen.psl.webservice.OnDownloadCompleted;

import java.util.ArrayList;

/**
 * Serves as the sync task's listener: onDownloadCompleted and showAlertView do work here, while
 * the two video download callbacks at the end are empty.
 */
public class HomeActivity extends Activity implements OnDownloadCompleted{

	// HEADER
	public static String firstSyncDate;
	/**
	 * Defaults to true when the key is absent and turns false only through saveDataInPreferences,
	 * so it decides between the logo animation (true) and showing the layout at once (false).
	 */
	public static boolean isFirstStartService;
	private String syncStartDate;
	
	//Preference vizibility / Animation
	private ImageView logo ;
	/**
	 * Made visible either at once in loadScreenElements on later runs, or when the logo animation
	 * ends on a first run.
	 */
	private RelativeLayout mainLayout;
	
	//Shows progress bar on screen
	ProgressDialog progress = null; 
	
	//Detect internet connection
	NetworkInfo mWifi;
	/**
	 * Mirrors the isDownloadComplete preference, which onDownloadCompleted sets to true; it is
	 * read only on runs after the first.
	 */
	boolean isDownloadComplete = false;
	boolean isInternetPresent = false;
	
	//SQLITE 
	DB db;
	ArrayList<CategoryClass> arrlstCategoryClass = new ArrayList<CategoryClass>();
	/**
	 * Holds the full video list after getAllVideos, and is overwritten with search results by
	 * every getAllVideos2 lookup, so getVidCatTitles must run right after a full load.
	 */
	ArrayList<VideoClass> arrlstVideoClass = new ArrayList<VideoClass>();

	
	//UI
	public static Button categoryBtn;
	Button favBtn, recViewedBtn;
	AutoCompleteTextView searchField;
	/**
	 * Static flag that onResume resets to false and the keyboard search sets to true only when a
	 * row matched; the search action checks it to decide whether to show the hint toast.
	 */
	static boolean getCatVidText = false;
	String[] category_text = { "Adjectives" , "Adverbs", "Airport", "Appliances" , "Around the House",
							   "Arts", "Basic Phrases", "Beach", "Bedroom"};
	
	/**
	 * Filled by the search lookups and read by showVidListScreen for the VideoActivity extras.
	 */
	String catVidName, videoReff, videoUrduName;
	/**
	 * English titles in the same order as arrlstVideoClass at the time they were built; the same
	 * array is also stored on the Application object.
	 */
	public static String[] videoCat_text;
	int catVidIdForSearch;
	/**
	 * Category id of the matched video, passed as the categoryId extra.
	 */
	int fkCatId;
	
	//Video cat titles
	static String[] videoCat_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view lookups and createDatabase come before checkInternetConnection because
		// loadScreenElements, showLoading and the search listeners all use searchField,
		// categoryBtn and db.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		searchField = (AutoCompleteTextView) findViewById(R.id.searchFieldForHome);
		categoryBtn = (Button) findViewById(R.id.categoryBtn);
		createDatabase();
		
		//Check internet connection
		checkInternetConnection();
	}
	
	/**
	 * Checks the internet connection. Starts the application only when internet connection is present.
	 */
	private void checkInternetConnection() {
		// Without a connection neither the sync, the preference read nor the buttons are set up;
		// only the closing dialog is shown.
		isInternetPresent = isConnectingToInternet();
		if(isInternetPresent){
			retrieveDataFromPreferences();
			loadScreenElements();
		}else{
			exitAppWhenNoWifi();
		}
	}
	
	/**
	 * Checks whether the active network is connected
	 */	
	private boolean isConnectingToInternet(){
        // Returns true only when the active network reports CONNECTED; a missing
        // ConnectivityManager or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null){
        	NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        	if(networkInfo != null){
        		return (networkInfo.getState() == NetworkInfo.State.CONNECTED);
        	}
        }
        return false; 
    }
	
	/**
	 * Retrieves data from shared preferences
	 */
	private void retrieveDataFromPreferences(){
		// getPreferences(MODE_PRIVATE) opens the file tied to this activity, the same one
		// saveDataInPreferences and onDownloadCompleted write to.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		//Get values from shared preferences
		isFirstStartService = settings.getBoolean("isFirstStartService", true);
		firstSyncDate = settings.getString("firstSyncDate", "");
		// The new timestamp is taken before the sync, and onDownloadCompleted stores it for the next
		// run, so isFirstStartService stays true until a sync succeeds and a failed sync is retried
		// from the previous run's firstSyncDate. firstSyncDate keeps that value for this session.
		syncStartDate = Common.getTimeStampForApi();
		//Start async task 
		DownloadDataAsync.mActivity = this;
		new DownloadDataAsync(HomeActivity.this).execute();
 
		// On a first run the animation makes the logo and layout visible; later runs do this in
		// loadScreenElements instead.
		if (isFirstStartService == true) {
			linearlyMoveLogo();
		}
		
	}
	
	/**
	 * Save values in shared Preferences for next execution
	 */
	private void saveDataInPreferences(){
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
		
		sharedPrefsEditor.putBoolean("isFirstStartService", false);
		sharedPrefsEditor.putString("firstSyncDate",syncStartDate);
		
		// commit() writes synchronously, so once it returns the next launch sees
		// isFirstStartService as false.
		sharedPrefsEditor.commit();
	}
	
	/**
	 * load/initialize screen elements.
	 */
	private void loadScreenElements(){
		// On a first run this block is skipped and the search field is filled only when
		// onDownloadCompleted runs.
		if(isFirstStartService != true){
			logo = (ImageView)findViewById(R.id.logo);		
			mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			logo.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			isDownloadComplete = settings.getBoolean("isDownloadComplete", false);
			// When the preference is false on a later run, the search field is left as the layout
			// defines it until onDownloadCompleted runs.
			if(isDownloadComplete){
				String titlesFromAppLevel[] = ((PakistanSignLanguage)getApplication()).getVideoTitles();
				System.out.println("titlesFromAppLevel " + titlesFromAppLevel);
				// The titles on the Application object last only as long as the process, so after
				// a restart they are null and the list is rebuilt from the database.
				if(titlesFromAppLevel != null && titlesFromAppLevel.length>0){
					searchField.setEnabled(true);
					searchField.setHint("Search");
					setAutocompleteListener(titlesFromAppLevel);
				}else{
					searchField.setEnabled(false);
					searchField.setHint("Loading...this may take a few minutes");
					showLoading();
				}
			}
		}
		// The three navigation buttons are wired on every connected launch, first run or not.
		setButtonClickListener();
	}
	
	/**
	 * Loads the video titles in the background and enables the search field when done.
	 */
	public void showLoading()
	{

	    // The database read runs on a new worker thread so the screen stays responsive.
	    Thread thread = new Thread(new Runnable(){
	        @Override
	        public void run() {
				// onDownloadCompleted fills the same list and titles, so the two take turns.
				synchronized (HomeActivity.this) {
					try {
						arrlstVideoClass = db.getAllVideos();
					} catch (Exception e) {
						videoCat_text = ((PakistanSignLanguage)getApplication()).getVideoTitles();
						System.out.println("ErrorFromDB "+e.getMessage());

					}
					
					// A non-null list is turned into titles in list order, e.g. three videos give
					// titles at indexes 0 to 2.
					if(arrlstVideoClass != null){
						videoCat_text = new String[arrlstVideoClass.size()];
						getVidCatTitles();
						((PakistanSignLanguage)getApplication()).setVideoTitles(videoCat_text);
					
					}else{
						videoCat_text = ((PakistanSignLanguage)getApplication()).getVideoTitles();
					}
				
					((PakistanSignLanguage)getApplication()).setVideoTitles(videoCat_text);
				}
	            // View changes are posted to the UI thread, since Android views may only be
	            // changed there.
	            runOnUiThread(new Runnable() { 
	                @Override
	                public void run() {
						searchField.setEnabled(true);
						searchField.setHint("Search");
						setAutocompleteListener(videoCat_text);
	                }
	            });
	        }
	    });
	    thread.start();
	}
	
	/**
	 * Gets video cat titles and put in array
	 */
	private void getVidCatTitles() {
		// Needs videoCat_text to have at least arrlstVideoClass.size() slots, and each
		// videoTitleEn to be non-null because toString() is called on it.
		for(int i=0; i<arrlstVideoClass.size(); i++){
			videoCat_text[i] = arrlstVideoClass.get(i).videoTitleEn.toString();
		}
	}
	
	/**
	 * Creates database
	 */
	private void createDatabase() {
		try {
			// If the constructor throws, db is never assigned and stays null; the exception is
			// only printed.
			db = new DB(this);
			db.createDatabaseAndTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets auto complete
	 * @param videoCat_text
	 */
	public void setAutocompleteListener(final String[] videoCat_text){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeActivity.this, R.layout.autocomplete_row, videoCat_text);
		// A threshold of 1 shows suggestions as soon as one character is typed.
		searchField.setThreshold(1);
		searchField.setAdapter(adapter);
		// setAdapter and the item and editor listeners replace earlier ones, while
		// addTextChangedListener adds one more watcher on each call.
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Shows the cursor again after onResume or a failed search hid it, and keeps
				// catVidName equal to the current text.
				searchField.setCursorVisible(true);
				catVidName = searchField.getText().toString();
			}
			
			/**
			 * Gets category name and video name for search
			 * @param catVidName2
			 */
			private void getCatVidDataForSearch(String catVidName2) {
				arrlstVideoClass = db.getAllVideos2(catVidName2);
				for(int i=0; i<arrlstVideoClass.size(); i++){
					if(catVidName2.contains(arrlstVideoClass.get(i).videoTitleEn.toString())){
						catVidIdForSearch = arrlstVideoClass.get(i).videoId;
						videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
						videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
						fkCatId = arrlstVideoClass.get(i).fkCategoryId;
						break;
					}
				}
				
			}

		});
		
		searchField.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	        @Override
	        public void onItemClick(
	        AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	        // The clicked row is cast to TextView, so the autocomplete_row layout's root must be a
	        // TextView.
	        TextView tv = (TextView) arg1;
	        catVidName = tv.getText().toString();
	        // The lookup sets the id, Urdu title, reference and fkCatId that showVidListScreen
	        // reads next, so these two calls must keep this order.
	        getCatVidDataForSearch(catVidName);
	        showVidListScreen(catVidName, fkCatId);
	        searchField.setText("");
	        }

			/**
			 * Get cat vid data for search
			 * @param catVidName2
			 */
			private void getCatVidDataForSearch(String catVidName2) {
				arrlstVideoClass = db.getAllVideos2(catVidName2);
				for(int i=0; i<arrlstVideoClass.size(); i++){
					// A row matches when the chosen text contains its English title, and the first
					// match wins: with rows "Good" then "Good morning", the text "Good morning"
					// picks "Good".
					if(catVidName2.contains(arrlstVideoClass.get(i).videoTitleEn.toString())){
						catVidIdForSearch = arrlstVideoClass.get(i).videoId;
						videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
						videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
						fkCatId = arrlstVideoClass.get(i).fkCategoryId;
						System.out.println("fkCatId22 " + fkCatId);
						break;
					}
				}
				
			}

	       });
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the search action is handled; returning false leaves the event unconsumed
				// for default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						String getValueFromSearchField = v.getText().toString();
						// An empty query toggles the keyboard, clears the field, hides the cursor
						// and shows the hint toast.
						if (getValueFromSearchField.length() == 0) {
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							searchField.setText("");
							searchField.setCursorVisible(false);
							Toast.makeText(getApplicationContext(), "Please, type video name to search.",
									Toast.LENGTH_LONG).show();
						} else {
							// The typed text goes through Common.capitalizeFirstLetter first, so
							// the contains test and the englishTitle extra use that form.
							getCatViddDataForSearch(Common
									.capitalizeFirstLetter(v.getText()
											.toString()));
							// False here means no row matched, since the flag is only set by a
							// match.
							if (getCatVidText == false) {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								searchField.setText("");
								searchField.setCursorVisible(false);
								Toast.makeText(getApplicationContext(), "Please, type video name to search.",
										Toast.LENGTH_LONG).show();
							}

						}
					} catch (Exception e) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						// Any exception during the lookup ends the same way as an empty query.
						searchField.setText("");
						searchField.setCursorVisible(false);
						Toast.makeText(getApplicationContext(), "Please, type video name to search.",
								Toast.LENGTH_LONG).show();
					}
				}
				return false;
			}
			
			
		});
	}

	
	/**
	 * Like the listener lookups, this stops at the first match, which starts VideoActivity.
	 * getCatVidText is set only when something matched.
	 */
	private void getCatViddDataForSearch(String catVidName) {
		
		arrlstVideoClass = db.getAllVideos2(catVidName);
		for (int i = 0; i < arrlstVideoClass.size(); i++) {
			if (catVidName.contains(arrlstVideoClass.get(i).videoTitleEn.toString())) {
				catVidIdForSearch = arrlstVideoClass.get(i).videoId;
				videoUrduName = arrlstVideoClass.get(i).videoTitleUr.toString();
				videoReff = arrlstVideoClass.get(i).videoVimeoreference.toString();
				fkCatId = arrlstVideoClass.get(i).fkCategoryId;
				// Navigation happens inside the loop, right after the fields are set and before
				// break.
				showVidListScreen(catVidName, fkCatId);
				searchField.setText("");
				HomeActivity.getCatVidText = true;
				break;
			}
		}

	}

	/**
	 * Navigates to specific videos screen
	 * @param videoName
	 * @param categoryId 
	 */
	private void showVidListScreen(String videoName, int categoryId){
		Intent i = new Intent(HomeActivity.this, VideoActivity.class);
		Bundle b = new Bundle();
		// The englishTitle extra is the text passed in, i.e. the chosen or typed text, not the
		// stored videoTitleEn.
		b.putString("englishTitle", videoName);
		b.putString("urduTitle", videoUrduName);
		b.putString("videoRef", videoReff);
		b.putInt("vidId", catVidIdForSearch);
		b.putInt("categoryId", categoryId);
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * On Resume
	 */
	@Override
	public void onResume(){
		// Also runs right after onCreate in the Android lifecycle, when searchField is already
		// set; it also clears the match flag before the next search.
		super.onResume();
		searchField.setText("");
		searchField.setCursorVisible(false);
		HomeActivity.getCatVidText = false;
	}

	/**
	 * Sets button click listener
	 */
	private void setButtonClickListener(){
		// Only these two buttons are looked up here; categoryBtn was found in onCreate.
		favBtn = (Button) findViewById(R.id.favoritesBtn);
		recViewedBtn = (Button) findViewById(R.id.recentlyViewedBtn);
		
		//Category
		categoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, SelectCategoryActivity.class);
				startActivity(i);
			}
		});
		
		//Recently Viewed
		recViewedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, RecentlyViewedActivity.class);
				startActivity(i);
			}
		});
		
		//Favorites
		favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, FavoritesActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Linearly moves the logo up
	 */
	private void linearlyMoveLogo(){
		logo = (ImageView)findViewById(R.id.logo);		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// Moves the logo vertically from 440 to 30 pixels below its layout position over 2000 ms,
		// with no horizontal movement; setFillAfter keeps it at the end position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 440, 30);
		anim.setDuration(2000);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				logo.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				// The main layout appears only when the logo animation ends.
				mainLayout.setVisibility(View.VISIBLE);
			}
		});
		logo.startAnimation(anim);
	}
	
	/**
	 * Exits application when no wifi connection is found.
	 */ 
	public void exitAppWhenNoWifi(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(getString(R.string.app_name));
	    alertDialog.setMessage("The application requires internet connection. Please enable your internet connection and reopen this application.");
	    alertDialog.setIcon(R.drawable.ic_launcher);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
         // Tapping OK finishes this activity.
         finish();
       }
	    });
	    alertDialog.show();
	}


	@Override
	public synchronized void onDownloadCompleted() {
		searchField.setEnabled(true);
		searchField.setHint("Search");
		
		arrlstVideoClass = db.getAllVideos();
		
		// A null list leaves videoCat_text at its previous value, which is then used for the
		// adapter and the Application object.
		if(arrlstVideoClass != null){
			videoCat_text = new String[arrlstVideoClass.size()];
			getVidCatTitles();
		}
		
		setAutocompleteListener(videoCat_text);
		
		((PakistanSignLanguage)getApplication()).setVideoTitles(videoCat_text);
		
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// isDownloadComplete is committed here, and saveDataInPreferences then commits the
		// first-run flag and the sync timestamp in a second write.
		editor.putBoolean("isDownloadComplete", true);
		editor.commit();
		saveDataInPreferences();
	}


	@Override
	public void showAlertView() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("PSL");
		alertDialog.setMessage("There was a problem retrieving the videos. Please try again later.");
		// The OK button has no action of its own; pressing it only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Inner abstract class that calls onDrawableTouch only when a press lands on the view's right
	 * compound drawable, taken from index 2 of the left, top, right, bottom array.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
	    Drawable drawable;
	    /**
	     * Extra pixels of tolerance added around the hit area.
	     */
	    private int fuzz = 10;

	    /**
	     * @param view
	     */
	    public RightDrawableOnTouchListener(TextView view) {
	        super();
	        final Drawable[] drawables = view.getCompoundDrawables();
	        if (drawables != null && drawables.length == 4)
	            this.drawable = drawables[2];
	    }

	    @Override
	    public boolean onTouch(final View v, final MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
	            final int x = (int) event.getX();
	            final int y = (int) event.getY();
	            final Rect bounds = drawable.getBounds();
	            // Example: width 300, drawable width 40, right padding 8 and fuzz 10 accept x from
	            // 250 to 302, and y spans the padded height plus 10 pixels on each side.
	            if (x >= (v.getWidth() - bounds.width() - fuzz)
	                    && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
	                    && y >= (v.getPaddingTop() - fuzz)
	                    && y <= (v.getHeight() - v.getPaddingBottom()) + fuzz) {
	                return onDrawableTouch(event);
	            }
	        }
	        // Other actions, misses, or a view without a right drawable return false, so the
	        // view's own handling runs.
	        return false;
	    }

	    public abstract boolean onDrawableTouch(final MotionEvent event);

	}
	/**
	 * No work is done here when a video download completes or fails.
	 */
	@Override
	public void onDownloadVideoCompleted() {
		
	}


	@Override
	public void onDownloadVideoFailed() {
		
	}
	
}

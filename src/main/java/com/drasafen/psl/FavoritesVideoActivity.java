/*
 * Shows one video from the user's favorites, with its thumbnail, titles, download, share and play
 * buttons, and links to the previous and next favorite. initUI reads the chosen video from the
 * intent extras and finds it in the favorites list from DB, then wires the buttons and the
 * previous/next links. The previous and next TextViews carry state: their text is the neighbour's
 * English title and their tag is its videoId. Each navigation click swaps the fields videoRef,
 * videoId, videoThumbnail and videodownloadUrl, which the share, play and download handlers read
 * later.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.psl.database.DB;
import com.drasafen.psl.objectclasses.VideoClass;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Single screen whose fields hold the current video; every navigation step overwrites them rather
 * than starting a new activity.
 */
public class FavoritesVideoActivity extends Activity{

	Header header;
	TextView engTitle;
	TextView urduTitle;
	TextView NextVideo;
	TextView preVideo;
	ImageView imgBtn;
	LinearLayout linTrans,linDown,lineForPlayVid;
	protected int animationTime = 500;
	/**
	 * Delay in milliseconds used twice in a row by the download overlay, so the overlay stays up
	 * for about 1600 ms.
	 */
	protected int animationTimeForDownload = 800;
	boolean isFav = false;
	ImageButton playVideoImage,shareBtn,favBtn,downloadBtn,favTransBtn;
	/**
	 * Whole favorites list, loaded once in initUI; navigation compares against its first and last
	 * entries to detect the ends.
	 */
	ArrayList<VideoClass> arrlistVideoClass=new ArrayList<VideoClass>();
	/**
	 * Window of favorites read from db.getFavPreNexVideos; the code reads its entries 0, 1 and 2
	 * as previous, current and next, or 0 and 1 as current and next at the list's start.
	 */
	ArrayList<VideoClass> arrlist2VideoClass=new ArrayList<VideoClass>();
	
	public ImageLoader imageLoader;
	DB db;
	String englishTitle;
	/**
	 * Reference of the current video, sent to the player and appended to the share text.
	 */
	String videoRef;
	String urdTitle;
	String videoThumbnail;
	int categoryId;
	/**
	 * Set only by setDownloadBtn when the URL is usable, so it keeps the last valid URL.
	 */
	String videodownloadUrl;
	/**
	 * videoId of the neighbour that was clicked, read from the clicked TextView's tag and passed
	 * to db.getFavPreNexVideos.
	 */
	int VideoIdForDb;
	int videoId,vidId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// DB must exist before initUI, which queries the favorites at once.
		db = new DB(this);
		initUI();
	}

	private void initUI() {
		// Extras give the English and Urdu titles, the video reference and vidId; together they
		// pick the starting video.
		Bundle bdl = getIntent().getExtras();
		if(bdl !=null){
			englishTitle = bdl.getString("englishTitle");
			urdTitle = bdl.getString("urduTitle");
			videoRef = bdl.getString("videoRef");
		 vidId= bdl.getInt("vidId");
			
		}
        header=(Header)findViewById(R.id.headerLayout);
        //call method on header to set the activity context
        //which will the current activity context.
        //setActivity(Activity,KEY)
        header.setActivity(this, 1);
		linTrans = (LinearLayout)findViewById(R.id.linee);
		linDown = (LinearLayout)findViewById(R.id.linDown);
		lineForPlayVid = (LinearLayout)findViewById(R.id.lineForPlayVid);
		imgBtn = (ImageView) findViewById(R.id.tempImage);
		downloadBtn = (ImageButton) findViewById(R.id.downloadBtn);
		favBtn = (ImageButton) findViewById(R.id.favBtn);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		playVideoImage = (ImageButton) findViewById(R.id.playVideoImage);
		urduTitle = (TextView) findViewById(R.id.urduTitle);
		engTitle = (TextView) findViewById(R.id.engTitle);
		preVideo = (TextView) findViewById(R.id.preVideo);
		NextVideo = (TextView) findViewById(R.id.nextVideo);
		favTransBtn = (ImageButton) findViewById(R.id.favTransBtn);
		// The literal text "null" is treated as a missing Urdu title, so the view keeps its layout
		// text.
		if(!urdTitle.contentEquals("null")){
			urduTitle.setText(urdTitle);
		}
		engTitle.setText(englishTitle);
		arrlistVideoClass = db.getFavoriteVideos();
		imageLoader=new ImageLoader(getApplicationContext());
		
		
		/*
		 in this case , user has only one video which he added to favourites list
		 */
		if(arrlistVideoClass.size()==1) {
			videoId = arrlistVideoClass.get(0).videoId;
			preVideo.setVisibility(View.INVISIBLE);
			NextVideo.setVisibility(View.INVISIBLE);
			videoThumbnail = arrlistVideoClass.get(0).videoThumbnail;
			imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
			setDownloadBtn(arrlistVideoClass.get(0).videoDownloadUrl.toString());
			favBtn.setBackgroundResource(R.drawable.heart_press);
		}
		else {
			// A row matches only if both its English title and its videoId equal the extras. With
			// no favorites the loop never runs, so no thumbnail or links are filled.
			for (int i = 0; i < arrlistVideoClass.size(); i++) {
				if(engTitle.getText().equals(arrlistVideoClass.get(i).videoTitleEn.toString()) && vidId==(arrlistVideoClass.get(i).videoId)){
					
					videoId = arrlistVideoClass.get(i).videoId;
					videoThumbnail = arrlistVideoClass.get(i).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
					setFavBtn(arrlistVideoClass.get(i).videoFavorited);
				
					setDownloadBtn(arrlistVideoClass.get(i).videoDownloadUrl.toString());

					// Index 0 has no previous entry, and the last index has no next; e.g. with 4
					// favorites and a match at i=3, preVideo shows entry 2 and NextVideo is
					// hidden.
					if(i==0){
						preVideo.setVisibility(View.INVISIBLE);
						NextVideo.setText(arrlistVideoClass.get(i+1).videoTitleEn);
						NextVideo.setTag(arrlistVideoClass.get(i+1).videoId);
					}
					else if(i==arrlistVideoClass.size()-1){
						preVideo.setText(arrlistVideoClass.get(i-1).videoTitleEn);
						preVideo.setTag(arrlistVideoClass.get(i-1).videoId);
						NextVideo.setVisibility(View.INVISIBLE);
					}
					else{
						preVideo.setText(arrlistVideoClass.get(i-1).videoTitleEn);
						preVideo.setTag(arrlistVideoClass.get(i-1).videoId);
						NextVideo.setText(arrlistVideoClass.get(i+1).videoTitleEn);
						NextVideo.setTag(arrlistVideoClass.get(i+1).videoId);
					}
				}
			}
		}
		
		// Listeners are attached after the fields and link tags are filled, since the handlers
		// read those tags.
		setImageButtonClickEvents();
		setPreNextVideos();
	}
	
	private void setPreNextVideos() {
		
		preVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both links are made visible first; each branch below hides the one that has no
				// target.
				preVideo.setVisibility(TextView.VISIBLE);
				NextVideo.setVisibility(TextView.VISIBLE);
				VideoIdForDb = (Integer)preVideo.getTag();
				// An empty next text means the screen began on the last favorite, so NextVideo was
				// never filled.
				if(NextVideo.getText().toString().isEmpty()){
					// With two favorites, going back from the last always lands on entry 0, so the
					// local list is used and no query is needed.
					if(arrlistVideoClass.size()==2){
						preVideo.setVisibility(View.INVISIBLE);
						engTitle.setText(arrlistVideoClass.get(0).videoTitleEn);
						videoRef =arrlistVideoClass.get(0).videoVimeoreference.toString();
						videoId =arrlistVideoClass.get(0).videoId;
						videoThumbnail = arrlistVideoClass.get(0).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlistVideoClass.get(0).videoDownloadUrl.toString());
						urduTitle.setText(arrlistVideoClass.get(0).videoTitleUr.contains("null") ? "" : arrlistVideoClass.get(0).videoTitleUr);
						NextVideo.setText(arrlistVideoClass.get(1).videoTitleEn);
						NextVideo.setTag(arrlistVideoClass.get(1).videoId);
					}
					else{
						// General case: e.g. favorites A, B, C, D while showing D; clicking back
						// passes B's id, and entries 0, 1 and 2 become previous (A), current (B)
						// and next (C).
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlist2VideoClass.get(0).videoId);
						engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
						videoRef =arrlist2VideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(1).videoId;
						videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
						NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					}
				}
				else if(preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()){
					preVideo.setVisibility(View.INVISIBLE);
				}
				else if(!preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()){
					// When the previous link points at the first favorite, by title and id, the
					// window starts there: entry 0 becomes current, entry 1 next, and the previous
					// link is hidden.
					if(preVideo.getText().toString().contains(arrlistVideoClass.get(0).videoTitleEn.toString())
							&&(int)preVideo.getTag()==arrlistVideoClass.get(0).videoId){
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setVisibility(View.INVISIBLE);
						engTitle.setText(arrlist2VideoClass.get(0).videoTitleEn);
						videoRef =arrlist2VideoClass.get(0).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(0).videoId;
						videoThumbnail = arrlist2VideoClass.get(0).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(0).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(0).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(0).videoTitleUr);
						NextVideo.setText(arrlist2VideoClass.get(1).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(1).videoId);
					}
					else{
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlist2VideoClass.get(0).videoId);
						engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
						videoRef =arrlist2VideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(1).videoId;
						videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
						NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
						
					}
				}
			}
		});
		NextVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preVideo.setVisibility(TextView.VISIBLE);
				NextVideo.setVisibility(TextView.VISIBLE);
				// Mirror of the previous handler: the tag holds the neighbour's videoId.
				VideoIdForDb = (Integer)NextVideo.getTag();
				// An empty previous text means the screen began on the first favorite.
				if(preVideo.getText().toString().isEmpty()){
					// With two favorites, stepping forward from the first lands on the last, so
					// the next link is hidden and the previous link points at entry 0.
					if(arrlistVideoClass.size()==2){
						preVideo.setText(arrlistVideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlistVideoClass.get(0).videoId);
						engTitle.setText(arrlistVideoClass.get(1).videoTitleEn);
						videoRef =arrlistVideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlistVideoClass.get(1).videoId;
						videoThumbnail = arrlistVideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlistVideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlistVideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlistVideoClass.get(1).videoTitleUr);
						NextVideo.setVisibility(View.INVISIBLE);
					}
					else{
						// E.g. favorites A, B, C, D while showing A; clicking next passes B's id,
						// so A becomes previous, B current and C next.
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlist2VideoClass.get(0).videoId);
						engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
						videoRef =arrlist2VideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(1).videoId;
						videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
						NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					}
				}
				else if(NextVideo.getText().toString().isEmpty() && !preVideo.getText().toString().isEmpty()){
					NextVideo.setVisibility(View.INVISIBLE);
				}
				else if(!preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()){
					// When the next link points at the last favorite, by title and id, that video
					// becomes current and the next link is hidden; entry 0 still fills the
					// previous link.
					if(NextVideo.getText().toString().contains(arrlistVideoClass.get(arrlistVideoClass.size()-1).videoTitleEn.toString())
							&&(int)NextVideo.getTag()==arrlistVideoClass.get(arrlistVideoClass.size()-1).videoId){
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlist2VideoClass.get(0).videoId);
						engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
						videoRef =arrlist2VideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(1).videoId;
						videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
						NextVideo.setVisibility(View.INVISIBLE);
					}
					else{
						arrlist2VideoClass = db.getFavPreNexVideos(VideoIdForDb);
						preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
						preVideo.setTag(arrlist2VideoClass.get(0).videoId);
						engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
						videoRef =arrlist2VideoClass.get(1).videoVimeoreference.toString();
						videoId =arrlist2VideoClass.get(1).videoId;
						videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
						imageLoader.DisplayImage(videoThumbnail, imgBtn ,0,0);
						setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
						urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
						NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
						
					}
				}
			}
		});
		
	}

	/**
	 * Fetches the URL's content as a stream, decodes it into a Drawable and sets it as the
	 * thumbnail background; any exception is printed and the result stays null.
	 */
	private Drawable LoadImageFromURL(String url) {
		Drawable draw = null;
		try {
			URL newurl = new URL(url);
			draw = Drawable.createFromStream((InputStream)newurl.getContent(), "src");        
            imgBtn.setBackgroundDrawable(draw);  
            System.out.println("draw " + draw);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		return draw;
	}

	/**
	 * An empty value, or one containing the text "null", removes the button from the layout.
	 * Otherwise the button is shown and the URL is kept for downloadFile.
	 */
	private void setDownloadBtn(String value) {
		if(value.isEmpty()||value.contains("null")){
			downloadBtn.setVisibility(View.GONE);
		}
		else{
			downloadBtn.setVisibility(View.VISIBLE);
			videodownloadUrl = value;
		}
	}

	/**
	 * The favorited flag is a string; any value containing "1" counts as favorited, e.g. "1" or
	 * "10". A favorited heart is shown pressed and its button is disabled.
	 */
	private void setFavBtn(String value) {
        if(value.contains("1")){
            favBtn.setBackgroundResource(R.drawable.heart_press);
            isFav = true;
            favBtn.setEnabled(false);
        }
        else {
            favBtn.setBackgroundResource(R.drawable.heart_unpress);
            isFav = false;
            favBtn.setEnabled(true);
        }
	}

	private void setImageButtonClickEvents() {
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plain-text share whose body is the current English title, a space, then
				// videoRef.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT , getString(R.string.app_name));
			    
			    intent.putExtra(Intent.EXTRA_TEXT, engTitle.getText().toString() + " " +videoRef);
			    startActivity(Intent.createChooser(intent, "Share this video"));
			    
			}
		});
		
		playVideoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the current time for videoId before opening the player, which receives
				// only videoRef under "playVideoRef".
				db.updateVideo(getTimeStamp(),videoId);
				Intent i = new Intent(FavoritesVideoActivity.this,Test.class);
				Bundle b = new Bundle();
				b.putString("playVideoRef",videoRef);
				i.putExtras(b);
				startActivity(i);
			}
		});
		
		
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Queues the download first, then shows the overlay at alpha 180 of 255 and hides
				// it after two nested 800 ms delays.
				downloadFile();
				linDown.setVisibility(View.VISIBLE);
                linDown.getBackground().setAlpha(180);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                linDown.setVisibility(View.INVISIBLE);
                            }
                        }, animationTimeForDownload);
                    }
                }, animationTimeForDownload);
			}
		});
	}
	
	public void downloadFile(){
        // Uses the URL kept by setDownloadBtn; the button is hidden when the current video has no
        // usable URL.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videodownloadUrl));
        // Both calls need API level 11 (HONEYCOMB) or later. With them, the media scanner sees the
        // file and a notification stays after completion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // File lands in the app's external files directory, with a null type meaning its root,
        // named after the current English title plus ".mp4".
        request.setDestinationInExternalFilesDir(getApplicationContext(), null, engTitle.getText().toString()+".mp4");
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
}
	
	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss", always 19 characters, passed to db.updateVideo.
	 */
	private String getTimeStamp() {
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return s.format(new Date());

	}
}

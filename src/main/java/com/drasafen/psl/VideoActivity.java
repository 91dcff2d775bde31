/*
 * Shows one video from a category with its titles, thumbnail, play, share, download and favorite
 * buttons, and links to the previous and next videos. initUI reads the intent extras, loads the
 * category's videos from DB, finds the entry that matches both the English title and the id, and
 * fills the screen and the two neighbor links. Each neighbor TextView holds the neighbor's English
 * title as its text and the neighbor's video id as its tag. A click reads that tag, asks DB for
 * the videos around it, and rewrites the same views and fields. The button listeners read videoId,
 * videoRef, videoThumbnail, videodownloadUrl and isFav, so every navigation branch must refresh
 * them for the video now shown.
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
import android.widget.Button;
import android.widget.FrameLayout;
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

public class VideoActivity extends Activity {
	FrameLayout frame;

	String SrcPath = "http://player.vimeo.com/video/81374949";
	TextView thanks;
	TextView engTitle, urduTitle;
	ImageButton shareBtn, downloadBtn, favBtn;
	ImageView imgBtn;
	LinearLayout linTrans, linDown, lineForPlayVid;
	/**
	 * Delay in milliseconds for the favorite overlay. It is used by two nested postDelayed calls,
	 * so the overlay stays up about 500 + 500 = 1000 ms.
	 */
	protected int animationTime = 500;
	/**
	 * Same nested use as animationTime, so the download overlay stays up about 800 + 800 = 1600
	 * ms.
	 */
	protected int animationTimeForDownload = 800;
	Header header;
	ImageButton homeBtn;
	Button ListTitle;
	TextView preVideo, NextVideo;
	int categoryId;
	public ImageLoader imageLoader;

	DB db;
	/**
	 * The whole category list from db.getVideos, in the order the code uses to decide which video
	 * is first and which is last: index 0 is first and size() - 1 is last.
	 */
	ArrayList<VideoClass> arrlistVideoClass = new ArrayList<VideoClass>();
	int width;
	int height;
	String englishTitle;
	String videoRef;
	String urdTitle;
	/**
	 * Window returned by getPreNexVideos. Most branches read index 0 as previous, 1 as current and
	 * 2 as next. The branch that lands on the first video reads 0 as current and 1 as next.
	 */
	ArrayList<VideoClass> arrlist2VideoClass = new ArrayList<VideoClass>();
	HTML5WebView mWebView;
	String videoThumbnail;
	boolean isFav = false;
	String videodownloadUrl;
	int videoId;
	ImageButton playVideoImage;
	/**
	 * Id passed in the extras. It is checked together with the English title to pick the starting
	 * entry.
	 */
	int vidId;
	/**
	 * Id taken from the tag of the clicked neighbor link and passed to getPreNexVideos.
	 */
	int VideoIdForDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Must exist before initUI, which queries it straight away.
		db = new DB(this);

		initUI();
	}

	private void initUI() {
		// Without extras, the titles, videoRef and ids keep their defaults of null and 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			englishTitle = extras.getString("englishTitle");
			urdTitle = extras.getString("urduTitle");
			videoRef = extras.getString("videoRef");
			categoryId = extras.getInt("categoryId");
			vidId = extras.getInt("vidId");
		}

		header = (Header) findViewById(R.id.headerLayout);
		header.setActivity(this, 1);

		frame = (FrameLayout) findViewById(R.id.frame);

		linTrans = (LinearLayout) frame.findViewById(R.id.linee);
		linDown = (LinearLayout) frame.findViewById(R.id.linDown);
		lineForPlayVid = (LinearLayout) frame
				.findViewById(R.id.lineForPlayVid);

		imgBtn = (ImageView) frame.findViewById(R.id.tempImage);
		playVideoImage = (ImageButton) frame.findViewById(R.id.playVideoImage);
		downloadBtn = (ImageButton) findViewById(R.id.downloadBtn);
		favBtn = (ImageButton) findViewById(R.id.favBtn);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);

		urduTitle = (TextView) findViewById(R.id.urduTitle);

		engTitle = (TextView) findViewById(R.id.engTitle);
		preVideo = (TextView) findViewById(R.id.preVideo);
		NextVideo = (TextView) findViewById(R.id.nextVideo);

		// A missing Urdu title can arrive as the literal text "null". In that case the view keeps
		// its layout text.
		if (!urdTitle.contentEquals("null"))
			urduTitle.setText(urdTitle);
		engTitle.setText(englishTitle);

		imageLoader = new ImageLoader(getApplicationContext());
		arrlistVideoClass = db.getVideos(categoryId);

		for (int i = 0; i < arrlistVideoClass.size(); i++) {

			// Both the title and the id must match, so two videos with the same English title are
			// told apart by id.
			if (engTitle.getText().equals(
					arrlistVideoClass.get(i).videoTitleEn.toString())) {
				if (vidId == arrlistVideoClass.get(i).videoId) {
					videoId = arrlistVideoClass.get(i).videoId;
					videoThumbnail = arrlistVideoClass.get(i).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
					setDownloadBtn(arrlistVideoClass.get(i).videoDownloadUrl.toString());
					setFavBtn(arrlistVideoClass.get(i).videoFavorited);

					// The neighbor links follow the position. For example, with five videos and i
					// = 2, previous shows index 1 and next shows index 3. At i = 0 previous is
					// hidden, and at i = 4 next is hidden.
					if (i == 0) {
						preVideo.setVisibility(View.INVISIBLE);
						// A category with a single video has no next one
						if (arrlistVideoClass.size() > 1) {
							NextVideo.setText(arrlistVideoClass.get(i + 1).videoTitleEn);
							NextVideo.setTag(arrlistVideoClass.get(i + 1).videoId);
						} else {
							NextVideo.setVisibility(View.INVISIBLE);
						}
						
					}

					else if (i == (arrlistVideoClass.size() - 1)) {
						// Last of at least two videos: only a previous link is filled.
						preVideo.setText(arrlistVideoClass.get(i - 1).videoTitleEn);
						preVideo.setTag(arrlistVideoClass.get(i - 1).videoId);
						NextVideo.setVisibility(View.INVISIBLE);
					} else {

						// Middle video: both links are filled, and their tags are used as ids on
						// the next click.
						preVideo.setText(arrlistVideoClass.get(i - 1).videoTitleEn);
						preVideo.setTag(arrlistVideoClass.get(i - 1).videoId);
						NextVideo.setText(arrlistVideoClass.get(i + 1).videoTitleEn);
						NextVideo.setTag(arrlistVideoClass.get(i + 1).videoId);
			}
				
					 

				}
			}
		}


		// Listeners are attached after the fields above are set, since they read them on click.
		setImageButtonClickEvents();
		setPreNextVideos();

	}

	/**
	 * Each listener picks a branch by whether the other link's text is empty. An empty text marks
	 * a link that was never filled, because the current video sits at an end of the list.
	 */
	private void setPreNextVideos() {
		
		preVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both links are shown first, and the chosen branch hides whichever one has no
				// target.
				preVideo.setVisibility(View.VISIBLE);
				NextVideo.setVisibility(View.VISIBLE)	;
				// The tag was stored as an Integer by initUI or by an earlier click, and the cast
				// unboxes it.
				VideoIdForDb = (Integer) preVideo.getTag();

				if (NextVideo.getText().toString().isEmpty() && arrlistVideoClass.size() == 2) {
					// With two videos, going back from the last always lands on the first, which
					// has no previous and the last as next.
					preVideo.setVisibility(View.INVISIBLE);
					engTitle.setText(arrlistVideoClass.get(0).videoTitleEn);
					videoRef = arrlistVideoClass.get(0).videoVimeoreference.toString();
					videoId = arrlistVideoClass.get(0).videoId;
					videoThumbnail = arrlistVideoClass.get(0).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
					setDownloadBtn(arrlistVideoClass.get(0).videoDownloadUrl.toString());
					urduTitle.setText(arrlistVideoClass.get(0).videoTitleUr.contains("null") ? "" : arrlistVideoClass.get(0).videoTitleUr);
					NextVideo.setText(arrlistVideoClass.get(1).videoTitleEn);
					NextVideo.setTag(arrlistVideoClass.get(1).videoId);
					setFavBtn(arrlistVideoClass.get(0).videoFavorited);
				}
				else if (NextVideo.getText().toString().isEmpty()) {
					
					// The current video was last (next is empty) and the list has more than two
					// videos, so the target has neighbors on both sides at window indexes 0 and 2.
					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlist2VideoClass.get(0).videoId);
					engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
					videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
					
					videoId =	arrlist2VideoClass.get(1).videoId;
					videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
					
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
					NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
					NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					setFavBtn(arrlist2VideoClass.get(1).videoFavorited);

				}
				else if (preVideo.getText().toString().isEmpty()&& !NextVideo.getText().toString().isEmpty() ) {
					// No previous text while next is filled means the current video is already
					// first, so the link is only hidden again.
					preVideo.setVisibility(View.INVISIBLE);
				}
				
				else if(!preVideo.getText().toString().isEmpty()&& !NextVideo.getText().toString().isEmpty() )
								{
				// The target is the first video in the list, so the window starts at it: index 0
				// becomes current and index 1 becomes next, with no previous.
				if (preVideo.getText().toString().contains(arrlistVideoClass.get(0).videoTitleEn.toString())
											&& (Integer) preVideo.getTag() ==arrlistVideoClass.get(0).videoId) {

					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setVisibility(View.INVISIBLE);
					engTitle.setText(arrlist2VideoClass.get(0).videoTitleEn);
					videoRef = arrlist2VideoClass.get(0).videoVimeoreference.toString();
					videoId =	arrlist2VideoClass.get(0).videoId;
					videoThumbnail = arrlist2VideoClass.get(0).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(0).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(0).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(0).videoTitleUr);
					
						NextVideo.setText(arrlist2VideoClass.get(1).videoTitleEn);
						NextVideo.setTag(arrlist2VideoClass.get(1).videoId);
					
					setFavBtn(arrlist2VideoClass.get(0).videoFavorited);
				} else {
					// General step back: the target sits between two videos, shown as previous,
					// current and next from window indexes 0, 1 and 2.
					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlist2VideoClass.get(0).videoId);
					engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
					videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
					videoId =	arrlist2VideoClass.get(1).videoId;
					videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
					
					NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
					NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
				
	}
					}
			}
		});
		// Mirror of the previous-link listener, moving one video forward.
		NextVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preVideo.setVisibility(View.VISIBLE);
				NextVideo.setVisibility(View.VISIBLE)	;
				VideoIdForDb = (Integer) NextVideo.getTag();

				if (preVideo.getText().toString().isEmpty() && arrlistVideoClass.size() == 2) {
					// With two videos, going forward from the first always lands on the last, which
					// has the first as previous and no next.
					preVideo.setText(arrlistVideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlistVideoClass.get(0).videoId);
					engTitle.setText(arrlistVideoClass.get(1).videoTitleEn);
					videoRef = arrlistVideoClass.get(1).videoVimeoreference.toString();
					videoId = arrlistVideoClass.get(1).videoId;
					videoThumbnail = arrlistVideoClass.get(1).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
					setDownloadBtn(arrlistVideoClass.get(1).videoDownloadUrl.toString());
					urduTitle.setText(arrlistVideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlistVideoClass.get(1).videoTitleUr);
					NextVideo.setVisibility(View.INVISIBLE);
					setFavBtn(arrlistVideoClass.get(1).videoFavorited);
				}
				else if (preVideo.getText().toString().isEmpty()) {
					
					// The current video was first (previous is empty) and the list has more than
					// two videos, so the window gives previous, current and next at indexes 0, 1
					// and 2.
					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlist2VideoClass.get(0).videoId);
					engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
					videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
					
					videoId =	arrlist2VideoClass.get(1).videoId;
					videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
					
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
					NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
					NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					setFavBtn(arrlist2VideoClass.get(1).videoFavorited);

				}
				else if (NextVideo.getText().toString().isEmpty()&& !preVideo.getText().toString().isEmpty() ) {
					// No next text while previous is filled means the current video is already
					// last, so the link is only hidden again.
					NextVideo.setVisibility(View.INVISIBLE);
				}
				
				else if(!preVideo.getText().toString().isEmpty()&& !NextVideo.getText().toString().isEmpty() )
								{
				// The target is the last video in the list, checked by both title and id. Window
				// index 0 becomes previous, 1 becomes current, and the next link is hidden.
				if (NextVideo.getText().toString().contains(arrlistVideoClass.get(arrlistVideoClass.size()-1).videoTitleEn.toString())&& (Integer) NextVideo.getTag() ==arrlistVideoClass.get(arrlistVideoClass.size()-1).videoId) {

					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlist2VideoClass.get(0).videoId);
					engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
					videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
					videoId =	arrlist2VideoClass.get(1).videoId;
					videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
					
					NextVideo.setVisibility(View.INVISIBLE);
					setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
				} else {
				
				
					// General step forward with both neighbors present after the move.
					arrlist2VideoClass = db.getPreNexVideos(categoryId,VideoIdForDb);
					preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
					preVideo.setTag(arrlist2VideoClass.get(0).videoId);
					engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
					videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
					videoId =	arrlist2VideoClass.get(1).videoId;
					videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
					imageLoader.DisplayImage(videoThumbnail, imgBtn,0, 0);
					
					setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
					
					urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
					
					NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
					NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
					setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
				
	}
					}	
			}
		});
	}
		

	/**
	 * Shows the download button only for a non-empty URL that does not contain "null". In the
	 * other case videodownloadUrl keeps its old value, but the button is GONE and cannot be
	 * clicked.
	 */
	private void setDownloadBtn(String string) {
		
		if(!string.isEmpty() && !string.contains("null") )
		{
			downloadBtn.setVisibility(View.VISIBLE);
			videodownloadUrl = string;
		}
		
		else
		{
		downloadBtn.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * A value containing "1" counts as favorited, for example "1" gives the pressed heart with the
	 * button disabled. The click handler only adds a favorite, so disabling the button stops
	 * repeat clicks.
	 */
	private void setFavBtn(String videoFavorited) {
		
		if(videoFavorited.contains("1")){
		favBtn.setBackgroundResource(R.drawable.heart_press);
		isFav = true;
		favBtn.setEnabled(false);}
		else
		{
			favBtn.setBackgroundResource(R.drawable.heart_unpress);
			isFav = false;
			favBtn.setEnabled(true);

		}
		
	}

	/**
	 * Opens the URL's content stream, decodes it into a Drawable and sets it as the thumbnail
	 * view's background. Any exception is printed and the method returns null.
	 */
	private Drawable LoadImageFromURL(String url) {
               try {
        	   System.out.println("Drawable1 "+url);
                       InputStream is = (InputStream)new URL(url).getContent();
                       System.out.println("Drawable2 "+is);
  
   Drawable d = Drawable.createFromStream(is, "src");
                       imgBtn.setBackgroundDrawable(d);
   System.out.println("Drawable3 "+d);
   return d;

               } catch (Exception e) {
                       System.out.println(e);
                   return null;
               }
         }

	private void setImageButtonClickEvents() {

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared text is the English title, a space and videoRef, sent as plain text
				// through a chooser.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT,
						engTitle.getText()
								.toString() + " " + videoRef);
				startActivity(Intent.createChooser(sharingIntent,
						"Share this video"));
			}
		});

		playVideoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the current time stamp against the video before opening Test, which
				// receives videoRef under the key "playVideoRef".
				db.updateVideo(getTimeStamp(), videoId);
				 Intent intent = new Intent(VideoActivity.this, Test.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("playVideoRef", videoRef);
				 intent.putExtras(bundle);
				 startActivity(intent);
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Enqueues the download first, then shows the overlay at alpha 180 of 255 and
				// hides it after the two 800 ms delays.
				downloadFile();
				linDown.setVisibility(View.VISIBLE);
				linDown.getBackground().setAlpha(180);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								linDown.setVisibility(View.INVISIBLE);
								
							}
						}, animationTimeForDownload);
						
					}
				}, animationTimeForDownload);

			}
		});

		favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs only while the video is not yet a favorite. It marks the video in DB, sets
				// the local state and flashes the overlay.
				if (!isFav) {
					favBtn.setBackgroundResource(R.drawable.heart_press);
					isFav = true;
					favBtn.setEnabled(false);
					linTrans.setVisibility(View.VISIBLE);
					linTrans.getBackground().setAlpha(180);
					db.updateVideo(videoId);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									linTrans.setVisibility(View.INVISIBLE);
									
								}
							}, animationTime);
							
						}
					}, animationTime);

				}

			}
		});
	}

	/**
	 * Hands videodownloadUrl to the system DownloadManager. The file is saved as the English title
	 * plus ".mp4" in the app's external files directory root, since the type argument is null.
	 */
	public void downloadFile()
	{
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videodownloadUrl));
		// The scanner and notification calls are only made on API 11 and up. The notification
		// stays visible while the download runs and after it finishes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    request.allowScanningByMediaScanner();
		    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		request.setDestinationInExternalFilesDir(getApplicationContext(), null, engTitle.getText().toString()+".mp4");
		
		
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
	}
	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss on a 24-hour clock, in the device's default
	 * time zone.
	 */
	private String getTimeStamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

}

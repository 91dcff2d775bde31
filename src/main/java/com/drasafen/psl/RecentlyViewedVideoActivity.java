/*
 * Shows one recently viewed video with its thumbnail, English and Urdu titles, play, share,
 * favourite and download buttons, and previous and next labels that step through the list. The
 * start video comes from intent extras and is located in the full list from DB, and each step
 * queries DB for a window around the tapped neighbour. Stepping rewrites the shared fields
 * videoId, videoRef, videoThumbnail and videodownloadUrl, which the button handlers read at tap
 * time. Label texts and tags double as navigation state: empty text means no neighbour was linked
 * on that side, and the tag holds the neighbour's id.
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
import java.util.ArrayList;

public class RecentlyViewedVideoActivity extends Activity {

    Header header;
    ImageView imgBtn;
    ImageButton downloadBtn, favBtn, shareBtn, favTransBtn, playVideoImage;
    TextView urduTitle, engTitle, NextVideo, preVideo;
    String englishTitle, urdTitle, videoRef, videoThumbnail, videodownloadUrl;
    /**
     * vidId is the id passed in the intent, and videoId is the id of the video on screen, which
     * favouriting uses. VideoIdForDb holds the tag id of the tapped neighbour for the window
     * query.
     */
    int vidId, categoryId, videoId, VideoIdForDb;
    DB db;
    /**
     * Each overlay stays up for two chained delays of its length: about one second for the
     * favourite overlay at 500 ms, and about 1.6 seconds for the download overlay at 800 ms.
     */
    protected int animationTime = 500;
    protected int animationTimeForDownload = 800;
    LinearLayout linTrans, linDown, lineForPlayVid;
    /**
     * The whole recently viewed list, loaded once in initUI and then used only to find the first
     * and last entries and the two-entry case.
     */
    ArrayList<VideoClass> arrlistVideoClass = new ArrayList<>();
    /**
     * The latest window from getRecentPreNexVideos. Its indices are read as previous, target, next
     * in the general case, as target, next at the start of the list and as previous, target at its
     * end.
     */
    ArrayList<VideoClass> arrlist2VideoClass = new ArrayList<>();
    /**
     * Mirrors the favourite state of the video on screen; setFavBtn and the favourite handler both
     * set it.
     */
    boolean isFav = false;
    public ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The DB must exist before initUI, which reads the recent list from it.
        db = new DB(this);
        initUI();
    }

    private void initUI() {

        // Extras are optional here; with no bundle the title, reference and id fields keep their
        // Java defaults of null and 0.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            englishTitle = b.getString("englishTitle");
            urdTitle = b.getString("urduTitle");
            videoRef = b.getString("videoRef");
            vidId = b.getInt("vidId");
        }

        header = (Header) findViewById(R.id.headerLayout);
        header.setActivity(this, 1);

        linTrans = (LinearLayout) findViewById(R.id.linee);
        linDown = (LinearLayout) findViewById(R.id.linDown);
        lineForPlayVid = (LinearLayout) findViewById(R.id.lineForPlayVid);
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

        // Urdu titles stored as the literal text "null" are not shown, and the view keeps its
        // layout text. This check needs an exact match, while the navigation code below blanks the
        // label for any title containing "null".
        if (!urdTitle.contentEquals("null"))
            urduTitle.setText(urdTitle);
        engTitle.setText(englishTitle);

        // Must exist before the thumbnail calls that follow.
        imageLoader = new ImageLoader(getApplicationContext());

        // The order of this list defines previous and next: index 0 is the start of navigation and
        // the last index is its end.
        arrlistVideoClass = db.getRecentlyViewedVideos();

        //if there are only one video in db the pre & Next videos will disappear.
        if (arrlistVideoClass.size() == 1) {
            // With exactly one entry, that entry is shown whether or not it matches the intent's
            // title or id.
            videoId = arrlistVideoClass.get(0).videoId;
            preVideo.setVisibility(View.INVISIBLE);
            NextVideo.setVisibility(View.INVISIBLE);
            videoThumbnail = arrlistVideoClass.get(0).videoThumbnail;
            imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
            setFavBtn(arrlistVideoClass.get(0).videoFavorited);
            setDownloadBtn(arrlistVideoClass.get(0).videoDownloadUrl.toString());
        } else {

            //otherwise find the current video and link its neighbours as previous & next

            for (int i = 0; i < arrlistVideoClass.size(); i++) {

                // A match needs both the English title shown and the intent's id, so a title
                // shared by two entries still picks one. With an empty list or no match nothing is
                // linked, and the thumbnail, favourite and download views keep their layout state.
                if (engTitle.getText().equals(arrlistVideoClass.get(i).videoTitleEn.toString()) && vidId == arrlistVideoClass.get(i).videoId) {

                    videoId = arrlistVideoClass.get(i).videoId;
                    videoThumbnail = arrlistVideoClass.get(i).videoThumbnail;
                    imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                    setFavBtn(arrlistVideoClass.get(i).videoFavorited);
                    setDownloadBtn(arrlistVideoClass.get(i).videoDownloadUrl.toString());
                    // At the first entry the previous label is hidden and its text is not set; the
                    // click handlers treat that empty text as being at the start. Example with
                    // three entries and a match at 0: the next label shows entry 1's title, and
                    // entry 1's id is its tag.
                    if (i == 0) {
                        preVideo.setVisibility(View.INVISIBLE);

                        NextVideo.setText(arrlistVideoClass.get(i + 1).videoTitleEn);
                        NextVideo.setTag(arrlistVideoClass.get(i + 1).videoId);

                    } else if (i == arrlistVideoClass.size() - 1) {
                        preVideo.setText(arrlistVideoClass.get(i - 1).videoTitleEn);
                        preVideo.setTag(arrlistVideoClass.get(i - 1).videoId);

                        NextVideo.setVisibility(View.INVISIBLE);
                    } else {
                        preVideo.setText(arrlistVideoClass.get(i - 1).videoTitleEn);
                        preVideo.setTag(arrlistVideoClass.get(i - 1).videoId);

                        NextVideo.setText(arrlistVideoClass.get(i + 1).videoTitleEn);
                        NextVideo.setTag(arrlistVideoClass.get(i + 1).videoId);
                    }
                }
            }
        }
        // The handlers are attached after the labels and shared fields are filled, because they
        // read them on every tap.
        setImageButtonClickEvents();
        setPreNextVideos();
    }

    /**
     * Wires both labels. On each tap, the handler uses the label texts, tags and the full list to
     * decide where the current video sits. It then reads the in-memory list (two entries) or a DB
     * window around the tapped neighbour, and refreshes the titles, thumbnail, download, favourite
     * and both labels.
     */
    private void setPreNextVideos() {
        preVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both labels become visible first, and branches that reach a list end hide one
                // again.
                preVideo.setVisibility(View.VISIBLE);
                NextVideo.setVisibility(View.VISIBLE);

                // The tag holds the id set when this label was linked, and it seeds the window
                // query below.
                VideoIdForDb = (Integer) preVideo.getTag();

                // Empty next text means the start video was the last entry and no step has linked
                // a next label yet, so the tapped previous entry becomes a target with something
                // after it.
                if (NextVideo.getText().toString().isEmpty()) {

                    // With two entries the target is entry 0, which has no predecessor, so the
                    // list is read directly and the previous label is hidden.
                    if (arrlistVideoClass.size() == 2) {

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
                    } else {

                        // Window for a middle entry: index 0 is the new previous, 1 the target and
                        // 2 its next. All three are read, so the query must return at least three
                        // entries here.
                        arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                        preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
                        preVideo.setTag(arrlist2VideoClass.get(0).videoId);

                        engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
                        videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
                        videoId = arrlist2VideoClass.get(1).videoId;
                        videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
                        imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                        setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());

                        urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);

                        NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
                        NextVideo.setTag(arrlist2VideoClass.get(2).videoId);

                        setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
                    }
                } else {
                        // The previous label has no text, so nothing precedes the current video;
                        // the tap only undoes the visibility change above.
                        if (preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()) {
                            preVideo.setVisibility(View.INVISIBLE);

                        }else{
                            if (!preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()) {

                                // The tapped entry counts as the first in the full list when its
                                // label contains entry 0's English title and its tag equals entry
                                // 0's id. The Integer tag meets an int, so it is unboxed and
                                // compared by value.
                                if (preVideo.getText().toString().contains(arrlistVideoClass.get(0).videoTitleEn.toString()) && ((Integer) preVideo.getTag()) == (arrlistVideoClass.get(0).videoId)) {

                                    // For the first entry the window is read as target at 0 and
                                    // next at 1, with no previous, and the previous label is
                                    // hidden.
                                    arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                                    preVideo.setVisibility(View.INVISIBLE);

                                    engTitle.setText(arrlist2VideoClass.get(0).videoTitleEn);
                                    videoRef = arrlist2VideoClass.get(0).videoVimeoreference.toString();
                                    videoId = arrlist2VideoClass.get(0).videoId;
                                    videoThumbnail = arrlist2VideoClass.get(0).videoThumbnail;
                                    imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                                    setDownloadBtn(arrlist2VideoClass.get(0).videoDownloadUrl.toString());
                                    urduTitle.setText(arrlist2VideoClass.get(0).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(0).videoTitleUr);

                                    NextVideo.setText(arrlist2VideoClass.get(1).videoTitleEn);
                                    NextVideo.setTag(arrlist2VideoClass.get(1).videoId);

                                    setFavBtn(arrlist2VideoClass.get(0).videoFavorited);

                                } else {
                                    // Otherwise the window is read as previous, target and next,
                                    // the same three-entry layout as above.
                                    arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                                    preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
                                    preVideo.setTag(arrlist2VideoClass.get(0).videoId);

                                    engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
                                    videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
                                    videoId = arrlist2VideoClass.get(1).videoId;
                                    videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
                                    imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                                    setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
                                    urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);

                                    NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
                                    NextVideo.setTag(arrlist2VideoClass.get(2).videoId);

                                    setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
                                }
                            }
                        }
                        }
                    }
        });

        // Mirrors the previous handler, with the next label's tag as the query id and the last
        // list entry as the end to detect.
        NextVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                preVideo.setVisibility(View.VISIBLE);
                NextVideo.setVisibility(View.VISIBLE);

                VideoIdForDb = (Integer) NextVideo.getTag();
                // Empty previous text means the start video was the first entry and no step has
                // linked a previous label yet.
                if (preVideo.getText().toString().isEmpty()) {

                                // With two entries the target is entry 1, the last one, so the
                                // next label is hidden. Its old text stays, which keeps later taps
                                // out of the empty-next branch of the previous handler.
                                if (arrlistVideoClass.size() == 2) {
                                    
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
                                } else {

            
                                    // The window is read as previous, target and next, as in the
                                    // previous handler.
                                    arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                                    preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
                                    preVideo.setTag(arrlist2VideoClass.get(0).videoId);

                                    engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
                                    videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
                                    videoId = arrlist2VideoClass.get(1).videoId;
                                    videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
                                    imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                                    setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
                                    urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);

                                    NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
                                    NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
                                    setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
                                }
                } else {
                    // No next text means the current video is last, so the tap only re-hides the
                    // next label.
                    if (NextVideo.getText().toString().isEmpty() && !preVideo.getText().toString().isEmpty()) {
                                    NextVideo.setVisibility(View.INVISIBLE);
                    }else{
                        if (!preVideo.getText().toString().isEmpty() && !NextVideo.getText().toString().isEmpty()) {

                            // The tapped entry counts as the last in the full list when its label
                            // contains that entry's title and its tag matches that id. Example:
                            // with five entries, index 4 is the one checked.
                            if (NextVideo.getText().toString().contains(arrlistVideoClass.get(arrlistVideoClass.size() - 1).videoTitleEn.toString()) && ((Integer) NextVideo.getTag()) == (arrlistVideoClass.get(arrlistVideoClass.size() - 1).videoId)) {

                                // For the last entry the window is read as previous at 0 and
                                // target at 1, with no index 2, and the next label is hidden.
                                arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                                preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
                                preVideo.setTag(arrlist2VideoClass.get(0).videoId);

                                engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
                                videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
                                videoId = arrlist2VideoClass.get(1).videoId;
                                videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
                                imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                                setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
                                urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);
                                NextVideo.setVisibility(View.INVISIBLE);

                                setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
                            } else {
                                arrlist2VideoClass = db.getRecentPreNexVideos(VideoIdForDb);

                                preVideo.setText(arrlist2VideoClass.get(0).videoTitleEn);
                                preVideo.setTag(arrlist2VideoClass.get(0).videoId);

                                engTitle.setText(arrlist2VideoClass.get(1).videoTitleEn);
                                videoRef = arrlist2VideoClass.get(1).videoVimeoreference.toString();
                                videoId = arrlist2VideoClass.get(1).videoId;
                                videoThumbnail = arrlist2VideoClass.get(1).videoThumbnail;
                                imageLoader.DisplayImage(videoThumbnail, imgBtn, 0, 0);
                                setDownloadBtn(arrlist2VideoClass.get(1).videoDownloadUrl.toString());
                                urduTitle.setText(arrlist2VideoClass.get(1).videoTitleUr.contains("null") ? "" : arrlist2VideoClass.get(1).videoTitleUr);

                                NextVideo.setText(arrlist2VideoClass.get(2).videoTitleEn);
                                NextVideo.setTag(arrlist2VideoClass.get(2).videoId);
                                setFavBtn(arrlist2VideoClass.get(1).videoFavorited);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the URL's content as a stream, decodes it into a Drawable and sets it as the thumbnail
     * view's background. Any exception is printed and null is returned, and the background stays
     * unchanged.
     */
    private Drawable LoadImageFromURL(String url) {  // this method can be use to load images from url
        Drawable d;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            d = Drawable.createFromStream(is, "src");
            imgBtn.setBackgroundDrawable(d);
            System.out.println("draw " + d);
            return d;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Hides the download button when the URL is empty or contains "null" anywhere, such as a path
     * ending in null.mp4. The URL is stored only when the button is shown, so the field can still
     * hold an earlier video's URL while the button is gone.
     */
    private void setDownloadBtn(String videodownloadUrl) {
        if (videodownloadUrl.isEmpty() || videodownloadUrl.contains("null")) {
            downloadBtn.setVisibility(View.GONE);
        } else {
            downloadBtn.setVisibility(View.VISIBLE);
            this.videodownloadUrl = videodownloadUrl;
        }
    }

    /**
     * Any value containing the character 1 counts as favourited, so "1" and "10" do and "0" does
     * not. A favourited video gets the pressed heart and a disabled button, so it cannot be
     * unfavourited from here.
     */
    private void setFavBtn(String string) {
        if (string.contains("1")) {
            favBtn.setBackgroundResource(R.drawable.heart_press);
            isFav = true;
            favBtn.setEnabled(false);
        } else {
            favBtn.setBackgroundResource(R.drawable.heart_unpress);
            isFav = false;
            favBtn.setEnabled(true);
        }
    }

    /**
     * Attaches the share, play, download and favourite handlers. Each reads the shared fields at
     * tap time, so they follow navigation without being attached again.
     */
    private void setImageButtonClickEvents() {

        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares plain text made of the English title, a space and videoRef, with the app
                // name as the subject.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        engTitle.getText().toString() + " " + videoRef);
                startActivity(Intent.createChooser(sharingIntent,
                        "Share this video"));
            }
        });

        playVideoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Test receives the current reference under the key playVideoRef.
                Intent i = new Intent(RecentlyViewedVideoActivity.this, Test.class);
                Bundle b = new Bundle();
                b.putString("playVideoRef", videoRef);
                i.putExtras(b);
                startActivity(i);
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The download is queued before the overlay appears. The overlay's background is
                // set to alpha 180 of 255, about 70 percent opaque.
                downloadFile();
                linDown.setVisibility(View.VISIBLE);
                linDown.getBackground().setAlpha(180);

                // Two chained delays of animationTimeForDownload, 800 ms each, hide the overlay
                // about 1.6 seconds after the tap.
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
                // Only an unfavourited video reacts. setFavBtn also disables the button once a
                // video is favourited, so this check is a second guard.
                if (!isFav) {
                    favBtn.setBackgroundResource(R.drawable.heart_press);
                    isFav = true;
                    favBtn.setEnabled(false);
                    linTrans.setVisibility(View.VISIBLE);
                    linTrans.getBackground().setAlpha(180);
                    // Uses videoId, the video on screen after any navigation, not vidId from the
                    // intent.
                    db.updateVideo(videoId);

                    // The overlay hides after two chained 500 ms delays, about one second after
                    // the tap.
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
     * Queues the current videodownloadUrl with the system DownloadManager and returns at once;
     * that service carries out the transfer.
     */
    public void downloadFile() {

        String url = videodownloadUrl;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // Media scanning and a notification that stays after completion need API level 11 or
        // higher. On older devices the download is still queued, without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file goes in the root of this app's external files directory, because the type is
        // null. Its name is the English title shown plus .mp4, so a title Lesson One becomes
        // Lesson One.mp4.
        request.setDestinationInExternalFilesDir(getApplicationContext(),
                null, engTitle.getText().toString() + ".mp4");

        DownloadManager mgr = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        mgr.enqueue(request);
    }
}

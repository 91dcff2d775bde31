/*
 * Loads bitmaps from URLs into ImageViews. DisplayImage records which URL each view last asked
 * for, shows a cached bitmap if its soft reference still holds one, and otherwise queueJob
 * downloads it on a shared thread pool. downloadBitmap optionally scales the image and caches it
 * under the URL, and the Handler sets it on the view only if the view still maps to that URL. The
 * URL map, cache and pool are static and shared by all instances.
 */
package com.drasafen.psl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * Gets image from given url. Checks image cache. 
 *
 */

public class ImageLoader {
    static final int stub_id = R.drawable.ic_launcher;
    /**
     * Weak keys let views that are no longer used be garbage-collected; each value is the latest
     * URL requested for that view.
     */
    private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Soft references let the system reclaim cached bitmaps under memory pressure; keys are URLs
     * alone, so the size requested is not part of the key.
     */
    private static final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * All queued downloads from every instance share these 50 threads.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(50);
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    ExecutorService executorService;

    public ImageLoader(Context context){
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, ImageView imageView, int width, int height)
    {
        // The URL is recorded before anything else, so the latest request for a view wins any
        // race.
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);

        if(bitmap != null)
        {
        	System.out.println("Image downloaded from cache: " + url);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);            
        }
        else
        {
            queueJob(url, imageView, width, height);
        }
    }

    public static Bitmap getBitmapFromCache(String url) {
        if(cache.containsKey(url))
        {
            // Returns null when the soft reference was cleared or a failed decode cached null,
            // which sends the caller to a new download.
            return cache.get(url).get();
        }

        return null;
    }

    public static void queueJob(final String url, final ImageView imageView, final int width, final int height) {
        /* Create handler in UI thread. */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = imageViews.get(imageView);
                // Drops results that are out of date: if a view asked for A and then B, A's bitmap
                // arrives with tag B and is ignored.
                if (tag != null && tag.equals(url)) {
                        if (msg.obj != null) {
                        	imageView.setImageBitmap((Bitmap) msg.obj);
                        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        	imageView.requestLayout();
                        	imageView.refreshDrawableState();
                        	imageView.invalidate(); 
                        } else {
                        	System.out.println("Image downloaded fail: " + url);
                        }
                }
            }
        };

        pool.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the bitmap, or null on failure, travels to the Handler in
                // the message.
                final Bitmap bmp = downloadBitmap(url, width ,height);
                Message message = Message.obtain();
                message.obj = bmp;
                System.out.println("Image downloaded: " + url);
                handler.sendMessage(message);
            }
        });
    }

    public static Bitmap downloadBitmap(String url, int width ,int height) {
    	Bitmap bm;
        try {
        	URL aURL = new URL(url);

			InputStream is = (InputStream)aURL.getContent();
			
            bm = BitmapFactory.decodeStream(is);
            is.close();
            
            // Scales only when both sizes are positive; a width or height of 0 keeps the decoded
            // size.
            if( bm != null && width > 0 && height > 0){      	
            	bm = Bitmap.createScaledBitmap(bm, width, height, true);
            }

            // The cached bitmap has the size of the first request for that URL, which later
            // requests with other sizes reuse.
            cache.put(url, new SoftReference<Bitmap>(bm));          
            return bm;
        } catch(MalformedURLException exception) {
            exception.printStackTrace();
        } catch(IOException exception) {
            exception.printStackTrace();
        }
        // Malformed URLs and I/O errors end here, so the Handler gets null and logs the failure.
        return null;
    }
}

/*
 * Process-wide holder of one Volley request queue and an image loader backed by a disk LRU bitmap
 * cache. getInstance creates it on the first call, using whatever context is passed.
 * addToRequestQueue tags and queues requests when the online check passes; when it fails, GET
 * BaseRequest2s publish their cached data instead. cancelPendingRequests cancels queued requests
 * by tag, and loadImage fetches images through the shared loader.
 */
package com.peldebex.tripple;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.peldebex.helper.UiHelper;
import com.peldebex.request.BaseRequest2;

public class MyVolleySingleton {
    private static MyVolleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context mCtx;
    /**
     * 1024*1024*10 is 10,485,760 bytes of disk cache; PNG compression is lossless, so the quality
     * value of 100 does not change the output.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024*1024*10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100;

    private MyVolleySingleton(Context context) {
        // mCtx keeps the context passed on the first call; the queue itself is created from its
        // application context.
        mCtx = context;
        // The field is still null here, so getRequestQueue creates the queue.
        mRequestQueue = getRequestQueue();

        // The image loader shares the request queue, and its disk cache is given the application's
        // package code path.
        mImageLoader = new ImageLoader(mRequestQueue,
                new DiskLruBitmapCache( context,
                        TrippleApplication.getInstance().getPackageCodePath(),
                        DISK_IMAGECACHE_SIZE,
                        DISK_IMAGECACHE_COMPRESS_FORMAT,
                        DISK_IMAGECACHE_QUALITY
                ));
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the context argument
     * is ignored once the instance exists.
     */
    public static synchronized MyVolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyVolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Returns true only when the requests were queued; a null context or a failed online check
     * gives false.
     */
    public static boolean addToRequestQueue(Context context, Request... reqs) {
        boolean result = false;
        if (context != null) {
            if (UiHelper.checkOnlineAndPromptIfNot(context)) {
                result = true;
                for (Request req : reqs) {
                    // Every request shares TrippleApplication.TAG, so cancelPendingRequests with
                    // that tag cancels them all together.
                    req.setTag(TrippleApplication.TAG);
                    getInstance(context).getRequestQueue().add(req);
                }
            } else {
                for (Request req : reqs) {
                    // While offline, any request that is not a GET BaseRequest2 is dropped and
                    // gets no callback.
                    if (req instanceof BaseRequest2) {
                        if (req.getMethod() == Request.Method.GET) {
                            ((BaseRequest2) req).publishCachedData();
                        }
                    }
                }
            }
        }
        return result;
    }

    public static void cancelPendingRequests(Context context, Object tag) {
        // Calling this creates the singleton if it does not exist yet.
        if (getInstance(context).mRequestQueue != null) {
            getInstance(context).mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static void loadImage(Context context, ImageView iv, String imageUrl, int defaultImageResId, int errorImageResId) {
        // The listener shows defaultImageResId while loading and errorImageResId when the load
        // fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, defaultImageResId, errorImageResId);
        getInstance(context).getImageLoader().get(imageUrl, listener);
    }

    private static String createKey(String url) {
        // Maps a URL to the decimal text of its String hashCode; different URLs with the same hash
        // code get the same key.
        return String.valueOf(url.hashCode());
    }
}

/*
 * Downloads one image on a shared thread pool and reports the outcome to registered observers.
 * request hands download to the executor. download fetches the URL through HttpUtil's client,
 * decodes the body with BitmapFactory and stores the bitmap. It then calls modelFinished on a
 * snapshot of the observers, or modelFinishedWithError if anything failed. The observer list is
 * guarded by this object's monitor, and the bitmap field is volatile so the worker thread's write
 * is seen by other threads.
 */
package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.LogConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one image in the background and tells its observers when it is done. The observers
 * are called on the download thread, so they must move to the UI thread themselves.
 */
public class HttpImageAsync {

    private static final String TAG = HttpImageAsync.class.getSimpleName();

    /**
     * Cached pool: idle threads are reused and a new thread starts whenever none is free, so
     * concurrent requests never wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final List<ImageHttpAsyncObserverListener> observers = new ArrayList<ImageHttpAsyncObserverListener>();
    private volatile Bitmap imageResponse;

    public HttpImageAsync() {
    }

    /**
     * An observer added after the download has finished is never called, so observers should be
     * added before request.
     */
    public synchronized void addObserver(ImageHttpAsyncObserverListener observer) {
        observers.add(observer);
    }

    /**
     * The downloaded image, or null before the download has finished or when it failed.
     */
    public Bitmap getImageResponse() {
        return imageResponse;
    }

    /**
     * Starts downloading the image at url and returns at once.
     */
    public void request(final String url) {
        // Each call starts a separate download. With two calls on one object, both notify the
        // observers, and the one finishing last leaves its bitmap in imageResponse.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    private void download(String url) {
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(url);
            HttpResponse response = HttpUtil.getHttpClient().execute(httpGet);
            HttpEntity entity = response.getEntity();
            Bitmap bitmap = null;
            // With no entity, bitmap stays null, and the IOException below sends it down the error
            // path.
            if (entity != null) {
                InputStream in = entity.getContent();
                try {
                    // decodeStream returns null for data it cannot decode, which also ends in the
                    // error path.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            if (bitmap == null) {
                throw new IOException("No image at " + url);
            }
            // Stored before the observers are called, so getImageResponse already returns it
            // inside modelFinished.
            imageResponse = bitmap;
            // Iterates over a copy taken under the lock, so observers run without holding it and
            // may call addObserver from their callback.
            for (ImageHttpAsyncObserverListener observer : copyObservers()) {
                observer.modelFinished(this);
            }
        } catch (Exception e) {
            if (httpGet != null) {
                // abort releases the connection of a request that failed partway.
                httpGet.abort();
            }
            if (LogConstants.DEBUG) Log.d(TAG, "image download failed url=" + url, e);
            for (ImageHttpAsyncObserverListener observer : copyObservers()) {
                // The observer gets a string resource id, not the message text.
                observer.modelFinishedWithError(this, R.string.network_operation_error);
            }
        }
    }

    private synchronized List<ImageHttpAsyncObserverListener> copyObservers() {
        return new ArrayList<ImageHttpAsyncObserverListener>(observers);
    }
}

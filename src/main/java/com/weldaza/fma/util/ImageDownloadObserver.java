/*
 * Download callback that sets the finished bitmap on an ImageView, but only if the view's tag
 * still equals the URL captured at construction. This lets a reused view that now shows another
 * URL keep its image. The progress and error callbacks do nothing.
 */
package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageDownloadObserver implements
                ImageHttpAsyncObserverListener {

        private final ImageView  image;
        protected final String   url;

        public ImageDownloadObserver(String url, ImageView img) {
                image = img;
                this.url = url;
        }
       
        public void modelInProgress(int value) {
               
        }
       
        public void modelFinished(HttpImageAsync model) {         
                if(image.getTag().equals(url)) {
                        final Bitmap bm = model.getImageResponse();
                        // The bitmap is set in a Runnable posted to the view, so the view is
                        // updated on its UI thread.
                        image.post(new Runnable() {
                                @Override
                                public void run() {
                                        image.setImageBitmap(bm);
                                }
                        });
                }
        }
       
        public void modelFinishedWithError(HttpImageAsync model, int msgId) {
               
        }

}

/*
 * Finishes an image load on the Handler's thread. Each message carries a LoadRequest and a type in
 * arg1. For types 1 to 3, the ImageTag stored on the view under R.id.icon is compared with the
 * request's uri. A missing tag or a different uri means the view now wants another image, so the
 * result is dropped. Otherwise the bitmap is shown, or else the fallback resource.
 */
package com.obvaren.emicall.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.obvaren.emicall.R;

public final class ImageHandler extends Handler
{

    /**
     * Stored on the ImageView as a tag to record which uri the view currently expects.
     */
    private static final class ImageTag
    {

        public Uri uri;
    }

    private static final class LoadRequest
    {

        /**
         * -1 means there is no fallback; with no bitmap as well, the view is left as it was.
         */
        public int defaultResId;
        /**
         * Must be an android.graphics.Bitmap when non-null, because handleMessage casts it.
         */
        public Object bitmap;
        public ImageLoadListener listener;
        public Uri uri;
        public Object cookie;
        public ImageView view;
    }

    public static interface ImageLoadListener
    {
    }

    @Override
    public final void handleMessage(Message msg)
    {
        LoadRequest request = (LoadRequest)msg.obj;
        // Any arg1 other than 1, 2 or 3 leaves the view untouched.
        switch (msg.arg1){
        case 1:
        case 2:
        case 3:
            boolean uriIsChanged = false;
            ImageTag tag = (ImageTag)request.view.getTag(R.id.icon);
            if(tag == null)
            {
                Logger.warn("ContactsAsyncHelper", "Tag has been removed meanwhile");
                break;
            }
            Uri requestUri = request.uri;
            Uri tagUri = tag.uri;
            // Two null uris count as a match. Exactly one null, or two unequal uris, counts as
            // changed. For example, a view reused for another uri keeps only the newest request.
            if(requestUri == null && tagUri == null)
                uriIsChanged = false;
            else
            if(requestUri != null && tagUri != null)
                uriIsChanged = !requestUri.equals(tagUri);
            else
                uriIsChanged = true;
            if(uriIsChanged)
            {
                Logger.warn("ContactsAsyncHelper", "Image view has changed uri meanwhile");
                break;
            }
            if(request.bitmap != null)
            {
                request.view.setVisibility(View.VISIBLE);
                request.view.setImageBitmap((Bitmap)request.bitmap);
            } else
            if(request.defaultResId != -1)
            {
                request.view.setVisibility(View.VISIBLE);
                request.view.setImageResource(request.defaultResId);
            }
            if(request.listener != null)
            {
                Logger.verbose("ContactsAsyncHelper", (new StringBuilder("Notifying listener: ")).append(request.listener.toString()).append(" image: ").append(request.uri).append(" completed").toString());
                ImageLoadListener listener = request.listener;
                int type = msg.what;
                Object cookie = request.cookie;
            }
            break;

        }
    }

}

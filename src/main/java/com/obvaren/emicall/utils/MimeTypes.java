package com.obvaren.emicall.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obvaren.emicall.filemanager.FileMimeHelper;

/**
 * Mime types of message files by their name (FileMimeHelper's table), and video thumbnails.
 */
public final class MimeTypes {

    public static final String TEXT_MIME_TYPE = "text/plain";

    public static String getMimeType(String fileName) {
        return FileMimeHelper.getMimeType(fileName);
    }

    /** The type of the file a message row names. */
    public static String parse(String fileName) {
        return fileName == null ? "*/*" : getMimeType(fileName);
    }

    public static Bitmap getVideoThumbnail(String path) {
        // MINI_KIND gives the small thumbnail; the result is null when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

}

package com.obvaren.emicall.utils;

import com.obvaren.emicall.filemanager.FileMimeHelper;

/**
 * Mime type of a file by its name (FileMimeHelper's table).
 */
public final class MimeUtils {

    /**
     * Same lookup as MimeTypes.getMimeType, without the null check of parse.
     */
    public static String getMIMEType(String fileName) {
        return FileMimeHelper.getMimeType(fileName);
    }
}

package com.obvaren.emicall.utils;

/**
 * Message row values the database queries filter on (the same values as in GroupXmlUtils).
 */
public final class MessageConstants {

    /**
     * Same value as MessageTypes.TEXT and MimeTypes.TEXT_MIME_TYPE.
     */
    public static final String TEXT_MIME_TYPE = "text/plain";
    public static final String commonFileType = "common_file";
    public static final String SESSION_PREFIX = "s_";
}

package com.obvaren.emicall.utils;

/**
 * The message kinds whose body is text to show (the values of the mime_type column, as the
 * message parser writes them): chat text, group notices, notice tips and web links.
 */
public final class MessageTypes {

    /**
     * Changing a value stops matching rows already stored with the old one.
     */
    public static final String TEXT = "text/plain";
    public static final String TEXT_GROUP = "notify/plain";
    public static final String TEXT_P2P = "notify/tips";
    public static final String TEXT_PUBLIC = "webview/plain";
}

/*
 * Closes cursors and streams that may be null. A cursor is only closed if it is still open.
 */
package com.obvaren.emicall.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing cursors and streams that may be null.
 */
public final class CursorUtil {

    public static void closeCursor(Cursor cursor) {
        // Skips cursors that are already closed.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is logged as a warning and not rethrown, so the caller's cleanup
                // goes on.
                Logger.warn("CursorUtil", "close failed: " + e);
            }
        }
    }
}

/*
 * Exercises DBProvider through the content resolver, covering customer rows reached through
 * several app URIs, chat messages grouped into conversations, per-account status rows, and the
 * handling of paths without a table or with an unknown name. The provider is registered afresh
 * before each test, and the resolver is taken from the test application. The insertMessage helper
 * inserts messages built from ChatMessage through toContentValues and asserts that each insert
 * returns a URI.
 */
package com.obvaren.emicall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DBProvider.class, DBProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void customerRow_insertQueryUpdateDelete_throughTheAppUris() {
        ContentValues values = new ContentValues();
        // cid 7 is the key that the later update and delete select on.
        values.put("cid", 7);
        values.put("cm_name", "Acme");
        Uri row = resolver.insert(ApiUris.CUSTOMERS_URI, values);
        assertNotNull(row);

        ContentValues change = new ContentValues();
        change.put("cm_name", "Acme Ltd");
        // The row inserted through CUSTOMERS_URI is expected to be updated through CRM_ITEM_URI
        // and deleted through CUSTOMER_CIRCLE_URI, each touching exactly one row.
        assertEquals(1, resolver.update(ApiUris.CRM_ITEM_URI, change, "cid = ?", new String[] { "7" }));

        // The id parsed from the URI returned by the insert addresses that single row.
        Cursor c = resolver.query(ContentUris.withAppendedId(ApiUris.CUSTOMER_URI, ContentUris.parseId(row)),
                null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Acme Ltd", c.getString(c.getColumnIndex("cm_name")));
        c.close();

        assertEquals(1, resolver.delete(ApiUris.CUSTOMER_CIRCLE_URI, "cid = ?", new String[] { "7" }));
        c = resolver.query(ApiUris.CUSTOMERS_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void conversations_groupMessagesByTheOtherParty() {
        // Three messages: one sent to 1002 and read, one from 1002 unread, and one from 1003
        // unread. Grouped by the other party, 1002 gets 2 messages with 1 unread and 1003 gets 1
        // message.
        insertMessage("SELF", "sip:1002@host", 1L, true);
        insertMessage("sip:1002@host", "SELF", 2L, false);
        insertMessage("sip:1003@host", "SELF", 3L, false);

        Cursor threads = resolver.query(ChatMessage.CONVERSATION_URI, null, null, null, null);
        assertEquals(2, threads.getCount());
        assertTrue(threads.moveToFirst());
        // newest conversation first, carrying its message and unread counts
        assertEquals("sip:1003@host", threads.getString(threads.getColumnIndex("message_ordering")));
        assertTrue(threads.moveToNext());
        assertEquals("sip:1002@host", threads.getString(threads.getColumnIndex("message_ordering")));
        assertEquals(2, threads.getInt(threads.getColumnIndex("counter")));
        assertEquals(1, threads.getInt(threads.getColumnIndex("unread")));
        threads.close();

        // The address is appended as an encoded path, so its ':' and '@' go in as written; the
        // rows are sorted by date.
        Cursor one = resolver.query(ChatMessage.CONVERSATION_URI.buildUpon().appendEncodedPath("sip:1002@host").build(),
                null, null, null, "date");
        assertEquals(2, one.getCount());
        one.close();
    }

    @Test
    public void accountStatus_isKeptPerAccount() {
        // Account id 3 is appended to the status path, and the update is expected to count one row
        // although no status was inserted first.
        Uri status = ContentUris.withAppendedId(Uri.parse("content://" + DBProvider.AUTHORITY + "/accounts_status"), 3);
        ContentValues values = new ContentValues();
        values.put("status_code", 200);
        assertEquals(1, resolver.update(status, values, null, null));

        Cursor c = resolver.query(status, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getLong(c.getColumnIndex("id")));
        assertEquals(200, c.getInt(c.getColumnIndex("status_code")));
        c.close();
    }

    @Test
    public void pathsWithoutTable_deleteNothing_andUnknownPathsAreRefused() {
        insertMessage("SELF", "sip:1002@host", 1L, true);
        // The threads path is expected to delete nothing, and the message inserted above must
        // still be there afterwards.
        assertEquals(0, resolver.delete(ApiUris.THREADS_URI, null, null));
        Cursor c = resolver.query(ChatMessage.MESSAGES_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        try {
            // A path with no table behind it is expected to throw IllegalArgumentException with a
            // non-empty message; reaching fail means no exception was thrown.
            resolver.query(Uri.parse("content://" + DBProvider.AUTHORITY + "/nosuchtable"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }

    private void insertMessage(String sender, String receiver, long date, boolean read) {
        ChatMessage message = new ChatMessage(sender, receiver, "key" + date, "text " + date, "text/plain", date, 1,
                sender, "", "");
        message.setRead(read);
        assertNotNull(resolver.insert(ChatMessage.CONTENT_URI, message.toContentValues()));
    }
}

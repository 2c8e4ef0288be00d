/*
 * Covers picking a file and opening received files. The first test writes docs/report.txt on
 * emulated external storage, opens FileManagerActivity, enters the folder, goes up and back in,
 * ticks the file, confirms, and checks the result intent. The second stores a small JPEG and a
 * message row for it, opens the file through FileUtils.openFile2, and expects the photo browser to
 * show that bitmap; it then expects an mp3 to open the music player. The position helper finds an
 * entry's list index by its path in the activity's browser items.
 */
package com.obvaren.emicall.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The file manager the chat opens to pick a file: browse folders, go up, pick a file. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void browseIntoAFolder_upAgain_andPickAFile() throws Exception {
        // With storage marked mounted, the external storage directory is available for writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        docs.mkdirs();
        File report = new File(docs, "report.txt");
        FileOutputStream out = new FileOutputStream(report);
        out.write("q3".getBytes());
        out.close();

        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, new Intent()).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.left_list);
        TextView path = (TextView) manager.findViewById(R.id.left_dir);
        // The listing starts at the storage root.
        assertEquals(root.getPath(), path.getText().toString());

        // open the folder (folders are listed first)
        int folder = position(manager, docs.getPath());
        // performItemClick needs a view, so the adapter's view for that position is built first;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);
        assertEquals(docs.getPath(), path.getText().toString());
        // Inside docs the only entry is report.txt.
        assertEquals(1, manager.browser.getItems().size());

        // up one level and back in
        manager.findViewById(R.id.btn_uplevel).performClick();
        assertEquals(root.getPath(), path.getText().toString());
        // The index is looked up again after going up, because the root listing is rebuilt.
        folder = position(manager, docs.getPath());
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);

        // tick the file and confirm: it goes back to the chat
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        manager.findViewById(R.id.exitfilemanager).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<FileEntry> picked = (ArrayList<FileEntry>) shadowOf(manager).getResultIntent()
                .getSerializableExtra("selectedFileList");
        assertEquals(1, picked.size());
        assertEquals(report.getPath(), picked.get(0).Path);
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aReceivedPictureOpensInThePhotoBrowser_andMusicInThePlayer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "EmiCall/fileTrans/8004");
        dir.mkdirs();
        File photo = new File(dir, "lake.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 40 by 30 bitmap saved as a JPEG gives a width of 40 that identifies the image once it
        // is shown.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The same timestamp goes into the message row and into the openFile2 call.
        long date = 1700000000000L;
        com.obvaren.emicall.api.ChatMessage msg = new com.obvaren.emicall.api.ChatMessage("sip:8004@127.0.0.1", "SELF", "",
                photo.getPath(), com.obvaren.emicall.utils.GroupXmlUtils.COMMON_FILE_TYPE_ALT, date, 1, "lake.jpg", "", "");
        app.getContentResolver().insert(com.obvaren.emicall.api.ChatMessage.MESSAGES_URI, msg.toContentValues());
        // A bare activity is the calling context, so its recorded started activities can be read
        // back.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        com.obvaren.emicall.utils.FileUtils.openFile2(chat, "lake.jpg", photo.getPath(), "sip:8004@127.0.0.1", date,
                true, "8004", "1", "lake.jpg");
        Intent show = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoBrowser.class.getName(), show.getComponent().getClassName());
        PhotoBrowser browser = Robolectric.buildActivity(PhotoBrowser.class, show).setup().get();
        // The zoom view's bitmap field is private, so it is read by reflection.
        java.lang.reflect.Field shown = com.obvaren.emicall.view.ZoomImageView.class.getDeclaredField("bitmap");
        shown.setAccessible(true);
        assertEquals(40, ((android.graphics.Bitmap) shown.get(browser.findViewById(R.id.CurrentPhoto))).getWidth());

        File song = new File(dir, "song.mp3");
        out = new FileOutputStream(song);
        // The mp3 holds only 64 zero bytes; the test checks just the title and the pause button.
        out.write(new byte[64]);
        out.close();
        // This call passes a null sender, a zero date and empty strings for the remaining fields.
        com.obvaren.emicall.utils.FileUtils.openFile2(chat, "song.mp3", song.getPath(), null, 0, true, "", "", "");
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, play).setup().get();
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.mediaTitle)).getText().toString());
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
    }

    /**
     * Linear search over the current items; an absent path throws an AssertionError that names it
     * and fails the test.
     */
    private static int position(FileManagerActivity manager, String path) {
        for (int i = 0; i < manager.browser.getItems().size(); i++) {
            if (manager.browser.getItems().get(i).Path.equals(path)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + path);
    }
}

/*
 * Exercises the own-profile screen opened from the me tab. It checks the department shown, edits
 * the email in EditActivity against its format check, and waits for the upload once the edit
 * result comes back. A second test keeps an emptied name editor open through a stop and restart,
 * and a third takes an avatar from the camera through the crop step to a stored photo on the
 * server. Robolectric starts no other activity, so each result is handed back by hand with
 * receiveResult, and the nested MediaScanner provider answers the media store call that the camera
 * path makes.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Own profile (me tab, account row): the own department shows; a field is edited in EditActivity (its checks apply) and uploaded to the server; so is the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meTabAccountRow_showsOwnDepartment_emailCheckedInEditor_thenUploaded() throws Exception {
        EmiSipHome home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        ContactSettingActivity setting = Robolectric.buildActivity(ContactSettingActivity.class,
                AppsSupport.openFromMeTab(home, R.id.account_setting)).setup().get();
        // deptItem shows the signed-in admin's own department, which is Management in the stub
        // data.
        assertEquals("Management", setting.deptItem.contentView.getText().toString());

        // onClick is called directly with the row view rather than through performClick.
        setting.onClick(setting.emailItem);
        Intent editIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();

        // With an address that is not valid, the editor stays open and shows the email tip instead
        // of returning a result.
        editor.inputView.setText("not-an-email");
        editor.findViewById(R.id.savesetting).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.edit_please_input_right_email), editor.tipsView.getText().toString());

        editor.inputView.setText("wang.fang@example.com");
        editor.findViewById(R.id.savesetting).performClick();
        // A valid address ends the editor with result code 9, not RESULT_OK, and the same code is
        // handed to the settings screen below.
        assertEquals(9, shadowOf(editor).getResultCode());

        // The editor's result intent goes back to the settings screen as the answer to editIntent;
        // after that the server is polled until member 8001 holds the new email.
        shadowOf(setting).receiveResult(editIntent, 9, shadowOf(editor).getResultIntent());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "wang.fang@example.com".equals(SignedIn.memberField(server, "number", "8001", "email")) ? Boolean.TRUE : null;
            }
        });
    }
    @Test
    public void editor_nameShortened_thenLeftAndResumed_staysOpen() throws Exception {
        EmiSipHome home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        ContactSettingActivity setting = Robolectric.buildActivity(ContactSettingActivity.class,
                AppsSupport.openFromMeTab(home, R.id.account_setting)).setup().get();
        setting.onClick(setting.nameItem);
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        // The name editor opens already filled in.
        assertFalse(editor.get().inputView.getText().toString().isEmpty());

        editor.get().inputView.setText("");
        // After a full pause, stop, restart, start and resume with an empty input, the editor must
        // not be finishing; only isFinishing is checked.
        editor.pause().stop().restart().start().resume();
        assertFalse(editor.get().isFinishing());
    }
    @Test
    public void avatar_fromCamera_croppedAndUploaded() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // Opened with a plain intent, not from the me tab.
        final ContactSettingActivity setting = Robolectric.buildActivity(ContactSettingActivity.class, new Intent()).setup().get();

        // the system media provider takes the camera's output file (Intent.maybeConvertFileToContentUri)
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // imageItem opens a chooser dialog, and its take-photo button starts the camera for a
        // result.
        setting.onClick(setting.imageItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers RESULT_OK with an empty intent, and the app then starts the crop for
        // a result.
        shadowOf(setting).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answer carries a 150 by 150 ARGB_8888 bitmap in the data extra.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The store's blobs field is read by reflection; the upload counts as done once
                // the map holds the key photo/1001/1.
                Object store = server.store();
                Field blobs = store.getClass().getDeclaredField("blobs");
                blobs.setAccessible(true);
                return ((Map<?, ?>) blobs.get(store)).containsKey("photo/1001/1") ? Boolean.TRUE : null;
            }
        });
    }
    /** Stands in for the system media provider, which Robolectric lacks (the camera's output file is scanned
     * below target SDK 30): a scanned file is handed back as its own uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as a file path and comes back as a file uri under EXTRA_STREAM; a null
            // arg makes the File constructor throw NullPointerException.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining methods do nothing: query, getType and insert answer null, and delete
            // and update report zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

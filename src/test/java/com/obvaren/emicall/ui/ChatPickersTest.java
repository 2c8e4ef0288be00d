/*
 * Starts each screen the chat opens from an intent built in the test, performs its one action and
 * reads the result it set or the URL it loaded. The map test takes its position from a system
 * property, which the teardown clears again. The map is checked both in picking mode and in the
 * mode that shows a given place.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obvaren.emicall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The screens the chat opens to pick a location, write a notice, preview a photo or show a link. */
@RunWith(RobolectricTestRunner.class)
public class ChatPickersTest {

    @After
    public void clearLocation() {
        // Clears the position so it does not carry over into other tests in the same JVM.
        System.clearProperty("baidu.location");
    }

    @Test
    public void mapUI_locatesAndReturnsThePlace_orShowsAGivenPlace() throws Exception {
        // The position the map reports when it locates the user.
        System.setProperty("baidu.location", "30.274085,120.155070");
        MapUI map = Robolectric.buildActivity(MapUI.class, new Intent()).setup().get();
        // Locating is asynchronous: up to ten passes of the main looper, and the next assertion
        // fails if no address has come by then.
        for (int i = 0; i < 10 && map.address == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("30.274085,120.155070", map.address);
        map.findViewById(R.id.btn_send).performClick();
        ShadowActivity shadow = shadowOf(map);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Latitude and longitude are returned as integer strings of the coordinate times one
        // million: 30.274085 becomes "30274085", 120.155070 becomes "120155070".
        assertEquals("30274085", shadow.getResultIntent().getStringExtra("lat"));
        assertEquals("120155070", shadow.getResultIntent().getStringExtra("long"));
        assertEquals(map.address, shadow.getResultIntent().getStringExtra("address"));

        // a location message opens the map on its own point, without sending
        Intent show = new Intent().putExtra("long", 116.4).putExtra("lat", 39.9).putExtra("address", "Beijing");
        MapUI shown = Robolectric.buildActivity(MapUI.class, show).setup().get();
        assertEquals("Beijing", shown.overlay.getInfo());
        // 39.9 degrees is stored as microdegrees: 39.9 × 1,000,000 = 39900000.
        assertEquals(39900000, shown.geoPoint.getLatitudeE6());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void noticeEdit_returnsTheWrittenNotice() {
        NoticeEditActivity edit = Robolectric.buildActivity(NoticeEditActivity.class,
                new Intent().putExtra("notice_mid", "Sales")).setup().get();
        ((EditText) edit.findViewById(R.id.et_notice_edit_remark)).setText("Meeting at 3");
        edit.findViewById(R.id.btn_notice_edit_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Meeting at 3", shadowOf(edit).getResultIntent().getStringExtra("notice"));
    }

    @Test
    public void previewPhoto_sendsThePreviewedPath() throws Exception {
        // A real file with three bytes, so the preview gets a path that exists.
        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class,
                new Intent().putExtra("preview", photo.getPath())).setup().get();
        preview.findViewById(R.id.btn_preview_photo_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(photo.getPath(), shadowOf(preview).getResultIntent().getStringExtra("path"));
        // The default of true means the assertion holds only if the extra is present and set to
        // false.
        assertFalse(shadowOf(preview).getResultIntent().getBooleanExtra("isSendOriginalPic", true));
    }

    @Test
    public void webView_loadsTheMessageLink() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "News").putExtra("link", "http://127.0.0.1:1046/news")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:1046/news", shadowOf(view).getLastLoadedUrl());
        // The screen must still be open after loading the link.
        assertTrue(web.isFinishing() == false);
    }
}

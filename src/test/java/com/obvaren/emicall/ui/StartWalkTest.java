/*
 * One end-to-end test drives the natively drawn UI with touch events rather than performClick.
 * TOUCH checks that a control is shown, has a size and lies on the screen, and finger then sends a
 * down and an up at the centre of its visible part. Each activity in the walk is built from the
 * intent the previous one started, which started finds. TOUCH is also handed to SignedIn.home, so
 * the registration steps are tapped the same way. The server started first is stopped in finally,
 * whatever the outcome.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.EnterpriseServer;

/**
 * A phone of 360 by 740 dp, drawn for real: from the launcher through the guide, registration and the
 * directory offer to each tab of the main screen and a colleague's card, every step a touch in the middle of
 * its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    /** A finger on the middle of the control's visible part: it must show, on the screen, and take the press. */
    static final SignedIn.Tap TOUCH = new SignedIn.Tap() {
        public void on(View control) {
            // The resource name is used only in failure messages. A control with no id, such as a
            // list row, takes its parent's id, and getResourceEntryName throws if that is NO_ID
            // too.
            String name = control.getResources().getResourceEntryName(control.getId() == View.NO_ID
                    ? ((View) control.getParent()).getId() : control.getId());
            // the screen is drawn before the finger comes
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(name + " shown", control.isShown());
            assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
            View screen = control.getRootView();
            Rect seen = new Rect();
            // getGlobalVisibleRect gives the visible part in screen coordinates, or false when
            // nothing shows; intersect clips it to the root view and fails if nothing is left. A
            // 100-pixel button half past the right edge is tapped at the middle of its visible 50
            // pixels.
            assertTrue(name + " on the screen", control.getGlobalVisibleRect(seen)
                    && seen.intersect(0, 0, screen.getWidth(), screen.getHeight()));
            finger(screen, seen.exactCenterX(), seen.exactCenterY(), control, name);
        }
    };

    /** Down and up at this point of the screen; while down, the control given (if any) shows the press. */
    static void finger(View screen, float x, float y, View pressed, String name) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same downTime, which ties the up to this down. The meta state is
        // 0.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for the tap timeout lets the press state appear, since a view inside a scrolling
        // container delays showing its press by that long.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        // A null control skips the press check.
        assertTrue(name + " reached by the touch", pressed == null || pressed.isPressed());
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the view posts on ACTION_UP.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fromTheLauncher_eachStepIsATouchOnAControlThatShows() throws Exception {
        EnterpriseServer server = SignedIn.startServer();
        try {
            SignedIn.newProcess();
            Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            // Six seconds of main-looper time pass so the splash moves on to the guide.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            Activity guide = Robolectric.buildActivity(GuideViewActivity.class, started(splash)).setup().get();
            ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
            // Jumps to the last page without smooth scrolling, so guide_view_4 is laid out on
            // screen at once.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            ShadowLooper.idleMainLooper();
            TOUCH.on(guide.findViewById(R.id.guide_view_4));
            EmiSipHome home = SignedIn.home(server, SignedIn.ADMIN_MOBILE,
                    Robolectric.buildActivity(RegCodeActivity.class, started(guide)).setup(), TOUCH);

            // a first start lays the calling guide over the tabs, at once or when the directory is in: the user
            // closes it on its first page
            final ViewPager calling = home.vp_guide_container;
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return calling.isShown() ? Boolean.TRUE : null;
                }
            });
            for (int i = 0; i < calling.getChildCount(); i++) {
                // The pager keeps neighbouring pages as children; the page on screen is the one
                // whose left edge equals the scroll offset, for example the child at left 0 when
                // the scroll is 0.
                if (calling.getChildAt(i).getLeft() == calling.getScrollX()) {
                    TOUCH.on(calling.getChildAt(i).findViewById(R.id.guide_close));
                    break;
                }
            }
            // The guide must be GONE, not just INVISIBLE.
            assertEquals(View.GONE, calling.getVisibility());
            int[] tabs = { R.id.iv_tab_message, R.id.iv_tab_application, R.id.iv_tab_me, R.id.iv_tab_calllog,
                    R.id.iv_tab_contacts };
            // Contacts comes last, so the walk ends on the tab whose hint and list follow.
            for (int tab : tabs) {
                TOUCH.on(home.findViewById(tab));
                // After each tab exactly one fragment may be added, not hidden and showing.
                assertEquals(1, shownTabs(home));
            }
            // the administrator's first visit lays the add-member hint over the list: a touch anywhere puts it away
            View hint = home.contactFrag.getView().findViewById(R.id.contacts_add_hint);
            assertTrue(hint.isShown());
            int[] at = new int[2];
            hint.getLocationInWindow(at);
            // A null control skips the press check; the point is the hint's centre in window
            // coordinates.
            finger(hint.getRootView(), at[0] + hint.getWidth() / 2f, at[1] + hint.getHeight() / 2f, null, "contacts_add_hint");
            assertFalse(hint.isShown());
            final ListView members = (ListView) home.contactFrag.getView().findViewById(R.id.lv_company_contact);
            // Rows appear only after the directory data has loaded.
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return members.getChildCount() > 0 ? Boolean.TRUE : null;
                }
            });
            // The first row has no id, so its failure messages name the list.
            TOUCH.on(members.getChildAt(0));
            assertEquals(ContactDetailActivity.class.getName(), started(home).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    private static Intent started(Activity from) {
        // A start made with the application context is recorded on the application's shadow, and
        // one made from an activity on that activity's shadow; the application is checked first.
        // Both calls remove the intent they return.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf(from).getNextStartedActivity();
    }

    private static int shownTabs(EmiSipHome home) {
        int shown = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The support fragment manager's list can hold null entries, so they are skipped.
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().isShown()) {
                shown++;
            }
        }
        return shown;
    }
}

/*
 * Walks the app from its launcher entry to whichever screen it settles on, then prints that
 * screen's visible text. A server class is started by reflection, the splash activity is built
 * with a main intent, and a loop of at most ten steps idles the main looper, takes the next
 * started activity intent, resolves it to a class and builds that activity. When the guide screen
 * has started nothing, it is paged to its end and tapped. The server handle is stopped in a
 * finally block, so it is released even when a step throws.
 */
package com.obvaren.emicall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not part of the default test run: the name has no "Test"):
 * starts the replacement server from stubs/server, launches ui.SplashActivity with ACTION_MAIN under
 * Robolectric, lets it run, follows the activities it starts (paging through the first-run guide as a person
 * would), and prints what the screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Class<?> server = Class.forName("stubserver.EnterpriseServer");
        // The static start method is invoked with a null target, and the object it returns is the
        // one later handed to stop.
        Object running = server.getMethod("start").invoke(null);
        try {
            Class<? extends Activity> splash =
                    Class.forName("com.obvaren.emicall.ui.SplashActivity").asSubclass(Activity.class);
            Activity current = Robolectric.buildActivity(splash, new Intent(Intent.ACTION_MAIN)).setup().get();
            // Ten steps bound the walk, so screens that keep starting one another cannot loop
            // forever.
            for (int step = 0; step < 10; step++) {
                // Six seconds of looper time lets delayed posts, such as a splash timer, fire
                // before the started intent is checked.
                ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
                Intent next = nextStarted(current);
                if (next == null && current.getClass().getSimpleName().equals("GuideViewActivity")) {
                    // as a person would: page to the guide's last page and tap it
                    System.out.println("== screen: " + current.getClass().getName() + " (paged through, last page tapped)");
                    ViewPager pager = (ViewPager) current.findViewById(R.id.guidePages);
                    // The last page index is count minus one; with four pages the pager moves to
                    // index 3.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    ShadowLooper.idleMainLooper();
                    current.findViewById(R.id.guide_view_4).performClick();
                    next = nextStarted(current);
                }
                if (next == null) {
                    break;
                }
                Class<? extends Activity> type = resolve(next);
                // A null type means the intent matched no activity here, for example an implicit
                // intent nothing resolves, so the walk ends on the current screen.
                if (type == null) {
                    System.out.println("started (no activity here): " + next);
                    break;
                }
                current = Robolectric.buildActivity(type, next).setup().get();
            }
            System.out.println("== screen: " + current.getClass().getName());
            print(current.getWindow().getDecorView());
        } finally {
            server.getMethod("stop").invoke(running);
        }
    }

    private static Intent nextStarted(Activity current) {
        // Starts recorded on the application are checked first, and the activity's own record only
        // when that is empty.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : Shadows.shadowOf(current).getNextStartedActivity();
    }

    /**
     * An explicit component is used as given; otherwise the package manager's best match supplies
     * the package and class, and null is returned when nothing matches.
     */
    private static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        android.content.ComponentName c = intent.getComponent();
        if (c == null) {
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            c = new android.content.ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return Class.forName(c.getClassName()).asSubclass(Activity.class);
    }

    private static void print(View view) {
        // Returning on a non-visible view also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is printed when present; the hint is printed in parentheses only when the
            // text is empty or null.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

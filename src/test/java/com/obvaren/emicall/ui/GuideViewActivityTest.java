/*
 * Tests the guide pager when it is opened with a splash extra: the button on its last page starts
 * the registration-code screen and finishes the guide.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {

    @Test
    public void lastPageButton_fromSplash_goesOnToRegistration() {
        // The guide is started as the splash screen would start it, with a splash extra.
        Intent intent = new Intent().putExtra("splash", "splash");
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, intent).setup().get();

        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(3);
        // Index 3 is the fourth page, and its button is clicked only after the pager shows that
        // page.
        guide.findViewById(R.id.guide_view_4).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(RegCodeActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing turns true once finish() has run, so the guide does not stay behind the
        // registration screen.
        assertTrue(guide.isFinishing());
    }
}

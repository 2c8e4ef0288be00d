package com.obvaren.emicall.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegCodeActivityTest {

    private RegCodeActivity open() {
        return Robolectric.buildActivity(RegCodeActivity.class, new Intent()).setup().get();
    }

    @Test
    public void numberEntry_shortOrServerlessNumber_isRefused() {
        RegCodeActivity activity = open();

        activity.numberInput.setText("1380000");
        assertFalse(activity.checkMobileButton.isEnabled());

        activity.numberInput.setText("13800000001@");
        activity.checkMobileButton.performClick();
        assertEquals(View.VISIBLE, activity.invalidNumberTips.getVisibility());
        assertEquals(activity.getString(R.string.please_input_number_tips), activity.invalidNumberTips.getText().toString());
    }

    @Test
    public void testNumber_opensTheManualAccountWizard() {
        RegCodeActivity activity = open();

        activity.numberInput.setText("test2013");
        activity.checkMobileButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePrefsWizardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BASIC", next.getStringExtra("wizard"));
    }
}

/*
 * Back-arrow handler that finishes the wizard with RESULT_CANCELED and the launching intent,
 * without the exit broadcast that the exit button sends.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.Activity;
import android.view.View;

final class ReturnClickListener implements View.OnClickListener {

    final BasePrefsWizardActivity activity;
    ReturnClickListener(BasePrefsWizardActivity activity){
    	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
    	activity.finish();
    }
}

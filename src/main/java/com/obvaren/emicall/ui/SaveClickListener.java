package com.obvaren.emicall.ui;

import android.view.View;

/**
 * Save button of EditActivity: runs the input checks and returns the value when they pass.
 */
final class SaveClickListener implements View.OnClickListener {
    final EditActivity activity;

    SaveClickListener(EditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        // The view argument is unused; every check and the result handling live in confirmInput.
        activity.confirmInput();
    }
}

/*
 * Closes the toolbox activity when the bound view is clicked, by calling finish on it.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ToolBoxCloseListener implements android.view.View.OnClickListener {
    final ToolBoxActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    ToolBoxCloseListener(ToolBoxActivity toolboxactivity) {
        super();
        activity = toolboxactivity;
    }
}

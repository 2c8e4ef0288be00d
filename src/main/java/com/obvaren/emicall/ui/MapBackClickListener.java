/*
 * Treats a click on the map screen's back control as a press of the system back button.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class MapBackClickListener implements View.OnClickListener {
    final MapUI mapUI;

    MapBackClickListener(MapUI ui) {
        this.mapUI = ui;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.mapUI.onBackPressed();
    }
}

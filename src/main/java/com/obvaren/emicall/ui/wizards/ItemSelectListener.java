/*
 * Stores the tapped enterprise list position in RegCodeActivity.selectedIndex. It then marks that
 * item in the adapter and refreshes the list so the selection is redrawn.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectListener implements AdapterView.OnItemClickListener {

    final RegCodeActivity activity;

    ItemSelectListener(RegCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.selectedIndex = arg2;
        activity.enterpriseAdapter.selectItem(activity.selectedIndex);
        activity.enterpriseAdapter.notifyDataSetChanged();
    }
}

/*
 * Adapts a list item click to a plain View.OnClickListener: the clicked row view is passed on,
 * while the adapter view, position and id are dropped, so the listener sees only which view was
 * tapped.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickDelegate implements AdapterView.OnItemClickListener {
    final ChooseContactsActivity activity;
    final View.OnClickListener listener;

    ItemClickDelegate(ChooseContactsActivity chooseContactsActivity, View.OnClickListener onclicklistener) {
        activity = chooseContactsActivity;
        listener = onclicklistener;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i,
                                  long l) {
        View.OnClickListener onclicklistener = listener;
        onclicklistener.onClick(view);
    }
}

/*
 * Click handler bound to one row position of the customer circle details adapter.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

/**
 * Works like the detail click listener, but reports through onClockClick.
 */
final class CustomerCircleDetailsNotebookListener implements View.OnClickListener {
    final CustomerCircleDetailsAdapter adapter;
    final int position;

    CustomerCircleDetailsNotebookListener(CustomerCircleDetailsAdapter customerCircleDetailsAdapter, int i) {
        this.adapter = customerCircleDetailsAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        // String concatenation turns the long item id into text, so id 42 is sent as "42".
        this.adapter.mListViewListener.onClockClick("" + this.adapter.getItemId(this.position));
    }
}

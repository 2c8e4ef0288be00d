/*
 * Click handler for one row of the customer circle details list that reports the row's adapter
 * item id, as a decimal string, through onDeleteClick.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class CustomerCircleDetailsClickListener implements View.OnClickListener {
    final CustomerCircleDetailsAdapter adapter;
    final int position;

    CustomerCircleDetailsClickListener(CustomerCircleDetailsAdapter customerCircleDetailsAdapter, int i) {
        this.adapter = customerCircleDetailsAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.mListViewListener.onDeleteClick("" + this.adapter.getItemId(this.position));
    }
}

/*
 * Click handler for the more-info row in search results that opens
 * CustomerCircleSearchMoreInfoActivity and passes along the adapter's searchKey.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.CustomerCircleSearchMoreInfoActivity;

final class SearchMoreInfoClickListener implements View.OnClickListener {
    final CustomerCircleSearchAdapter adapter;

    SearchMoreInfoClickListener(CustomerCircleSearchAdapter customerCircleSearchAdapter) {
        this.adapter = customerCircleSearchAdapter;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.adapter.context, CustomerCircleSearchMoreInfoActivity.class);
        // searchKey holds the raw prefix last given to performFiltering, before lowercasing.
        intent.putExtra("searchKey", this.adapter.searchKey);
        this.adapter.context.startActivity(intent);
    }
}

/*
 * Makes a tapped row the selected result. It moves the list selection, stores the item as the
 * dialog's selectedResult, re-sizes the list and redraws rows so only the new selection shows the
 * pressed flag.
 */
package com.obvaren.emicall.widgets;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.TeleMarketResultInfo;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final ResultChooseDialog dialog;

    ResultItemClickListener(final ResultChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        this.dialog.resultList.setSelection(i);
        this.dialog.selectedResult = (TeleMarketResultInfo) this.dialog.results.get(i);
        this.dialog.adjustListHeight();
        this.dialog.adapter.notifyDataSetChanged();
    }
}

/*
 * Moves focus to the bound header row when it is clicked, by calling requestFocus on it.
 */
package com.obvaren.emicall.view;

import android.view.View;

final class ItemBaseViewClickListener implements View.OnClickListener {

    ItemBaseViewClickListener(ItemBaseView itemBaseView1) {
        itemBaseView = itemBaseView1;
    }

    final ItemBaseView itemBaseView;

    @Override
    public final void onClick(View view) {
        this.itemBaseView.requestFocus();
    }
}

/*
 * Toggles a help entry's answer panel when its fold icon is tapped, switching the icon to match.
 * It reads and changes the row's current holder views.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;

final class FaqFoldClickListener implements View.OnClickListener {
    final HelpAdapter adapter;
    final HelpAdapter.HelpViewHolder holder;

    FaqFoldClickListener(HelpAdapter adapter, HelpAdapter.HelpViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // isShown is also false when a parent is hidden, so such a tap expands the panel.
        if(holder.optionsLayout.isShown()){
            holder.optionsLayout.setVisibility(View.GONE);
            holder.foldIcon.setImageResource(R.drawable.ic_faq_fold_icon);
        }else{
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.foldIcon.setImageResource(R.drawable.ic_faq_unfold_icon);
        }
    }

}

/*
 * Toggles a help entry's answer panel when the question row is tapped, switching the fold icon to
 * match. It does the same toggle as the fold icon's listener on the same holder.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;

final class FaqItemClickListener implements View.OnClickListener {
    final HelpAdapter adapter;
    final HelpAdapter.HelpViewHolder holder;

    FaqItemClickListener(HelpAdapter adapter, HelpAdapter.HelpViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The check uses the panel's shown state rather than a stored flag, so a toggle from
        // either listener keeps both in step.
        if(holder.optionsLayout.isShown()){
            holder.optionsLayout.setVisibility(View.GONE);
            holder.foldIcon.setImageResource(R.drawable.ic_faq_fold_icon);
        }else{
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.foldIcon.setImageResource(R.drawable.ic_faq_unfold_icon);
        }
    }
}

/*
 * Lists help questions with answers that fold open and closed. Row views are recycled through a
 * view holder. Each bind resets the row to folded, fills in the question and answer, and attaches
 * two listeners, one for the row and one for the fold icon. Both listeners toggle the same answer
 * panel. The answer's open state is held only in the views, so it is not kept once a row is bound
 * again.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FaqItem;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

public final class HelpAdapter extends BaseAdapter {

    private Context context;//上下文
    /**
     * Held by reference, so changes by the caller show after notifyDataSetChanged.
     */
    private ArrayList<FaqItem> faqItems = null;
    private LayoutInflater inflater;

    public HelpAdapter(Context context, ArrayList<FaqItem> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        faqItems = dataList;
    }

    final class HelpViewHolder {
        public RelativeLayout itemLayout;
        public TextView questionView;
        public ImageView foldIcon;
        public LinearLayout optionsLayout;
        public TextView answerView;
    }

    @Override
    public int getCount() {
        return faqItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // Out-of-range positions return null instead of throwing.
        return (Object)((pos < faqItems.size()) ? faqItems.get(pos) : null);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Logger.info("HelpAdapter", "getView(), mList.size():" + faqItems.size());
        HelpViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_help_item, parent, false);
            holder = new HelpViewHolder();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.faq_help_item);
            holder.questionView = (TextView) view.findViewById(R.id.faq_help_question);
            holder.foldIcon = (ImageView) view.findViewById(R.id.faq_help_fold);
            holder.optionsLayout = (LinearLayout) view.findViewById(R.id.faq_help_options);
            holder.answerView = (TextView) view.findViewById(R.id.faq_help_answer);

            view.setTag(holder);
        } else {
            holder = (HelpViewHolder) view.getTag();
        }

        // Each bind starts folded, so a row scrolled off and back, or recycled for another item,
        // shows its answer hidden.
        holder.optionsLayout.setVisibility(View.GONE);
        holder.foldIcon.setImageResource(R.drawable.ic_faq_fold_icon);

        FaqItem item = faqItems.get(pos);
        // A null entry leaves the row folded with whatever text the recycled view held, and with
        // its old listeners.
        if (item == null) {
            return view;
        }

        String question = item.getQuestion();
        String answer = item.getAnswer();
        holder.questionView.setText(question);
        holder.answerView.setText(answer);
        Logger.info("HelpAdapter", "getView(), postion:" + pos + ", question:" + question + ", answer:" + answer);
        // The row and the fold icon both toggle the same answer panel through this holder.
        holder.itemLayout.setOnClickListener(new FaqItemClickListener(this, holder));
        holder.foldIcon.setOnClickListener(new FaqFoldClickListener(this, holder));

        return view;
    }
}

/*
 * List adapter for per-member attendance statistics, each row showing a name, a check-in cell and
 * a check-out cell. getView fills the two cells through buildStateText. That method turns a
 * numeric state string into a localized label, colors the label and appends the time on a new line
 * when one exists. The list comes from the constructor or from setStatistics; the no-argument
 * constructor sets neither the list nor the context.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsMember;

import java.util.List;

public final class StatisticsMemberAdapter extends BaseAdapter {
    private List<StatisticsMember> statistics;
    private Context context;

    public StatisticsMemberAdapter() {
    }

    public StatisticsMemberAdapter(List<StatisticsMember> statistics, Context context) {
        this.statistics = statistics;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be set before the list view asks for a count.
        return statistics.size();
    }

    @Override
    public Object getItem(int i) {
        return statistics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup view1) {
        StatisticsViewHolder statisticsViewHolder;
        if (view == null) {
            statisticsViewHolder = new StatisticsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.statistics_detail_item, null);
            view.setTag(statisticsViewHolder);
            statisticsViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            statisticsViewHolder.inView = (TextView) view.findViewById(R.id.tv_in);
            statisticsViewHolder.outView = (TextView) view.findViewById(R.id.tv_out);
        } else {
            statisticsViewHolder = (StatisticsViewHolder) view.getTag();
        }
        statisticsViewHolder.nameView.setText(statistics.get(i).getName());


        // 拼接特殊字体上下班状态
        if (!TextUtils.isEmpty(statistics.get(i).on_time)) {
            // A state of "1" with a time of "09:12" becomes the late label, then a newline, then
            // "09:12".
            statisticsViewHolder.inView.setText(buildStateText(statistics.get(i).on_state, "\n" + statistics.get(i).on_time));
        } else {
            // Without a time only the label is shown, with no trailing newline.
            statisticsViewHolder.inView.setText(buildStateText(statistics.get(i).on_state, ""));
        }

        if (!TextUtils.isEmpty(statistics.get(i).off_time)) {
            statisticsViewHolder.outView.setText(buildStateText(statistics.get(i).off_state, "\n" + statistics.get(i).off_time));
        } else {
            statisticsViewHolder.outView.setText(buildStateText(statistics.get(i).off_state, ""));
        }

        return view;
    }

    /**
     * Replaces the list without notifying the list view, so call notifyDataSetChanged afterwards
     * to redraw.
     */
    public void setStatistics(List<StatisticsMember> statistics) {
        this.statistics = statistics;
    }

    private final class StatisticsViewHolder {
        private TextView nameView;

        private TextView inView;
        private TextView outView;
    }

    /**
     * Maps the state to a label by index: 0 normal, 1 late, 2 early, 3 no check-in, 4 no
     * check-out, 5 rest, 6 work. A state that fails to parse, including null, falls back to 0, the
     * normal label.
     */
    private SpannableString buildStateText(String state, String time) {
        int State = 0;
        try {
            State = Integer.valueOf(state);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String[] temp = {context.getString(R.string.normal),
                context.getString(R.string.late),
                context.getString(R.string.early),
                context.getString(R.string.no_check_in),
                context.getString(R.string.no_check_out),
                context.getString(R.string.rest),
                context.getString(R.string.work)};
        SpannableString spannableString = new SpannableString(temp[State] + time);
        // Normal, rest and work are black; late, early and the two missed-check states are red.
        // The span covers only the label, so the appended time keeps the view's own color.
        if (State == 0 || State == 5 || State == 6) {
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, temp[State].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, temp[State].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }
}

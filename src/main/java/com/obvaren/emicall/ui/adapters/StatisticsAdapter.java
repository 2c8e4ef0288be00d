/*
 * Backs a list of attendance statistics with one row per StatisticsGroup, using one of two row
 * layouts chosen by the group's worktimeFlag. A flag of 0 gives the workday row with normal, late,
 * early, no check-in and no check-out counts; any other flag gives the rest-day row with rest and
 * work counts. Each count is the number of ';'-separated entries in the matching string field,
 * shown both as text and as a percentage bar against the group's sum. Row clicks call
 * RuleActionListener.onRangeSet, and clicks on a count area call onNameSet with that count's entry
 * string and a label.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.ui.attendanceCard.RuleActionListener;

import java.util.List;

public final class StatisticsAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts and to look up the person suffix and the count labels.
     */
    Context context;
    /**
     * Receives every click from a row and from the count areas inside it.
     */
    RuleActionListener callback;
    /**
     * Every position passed to getItem, getItemViewType and getView indexes this list, so it must
     * not be null.
     */
    List<StatisticsGroup> items;

    public StatisticsAdapter(List<StatisticsGroup> list, Context context, RuleActionListener ruleActionListener) {
        this.items = list;
        this.context = context;
        this.callback = ruleActionListener;
    }

    /**
     * This only replaces the list reference. Nothing here notifies observers, so the list redraws
     * only after a separate notifyDataSetChanged call.
     */
    public final void setData(List<StatisticsGroup> list) {
        this.items = list;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getViewTypeCount() {
        // Two types, matching the workday and rest-day layouts inflated in getView.
        return 2;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getItemViewType(int i) {
        // worktimeFlag is used directly as the type index, so it must be 0 or 1 to stay within
        // getViewTypeCount.
        return this.items.get(i).worktimeFlag;
    }

    @Override // android.widget.Adapter
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The list view only recycles a view into a row of the same type, so a reused view's tag
        // always holds the holder for the matching layout.
        if (view == null) {
            viewHolder = new ViewHolder();
            if (getItemViewType(i) == 0) {
                view = LayoutInflater.from(this.context).inflate(R.layout.workday_list_item, (ViewGroup) null);
                viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout_attendance_detail);
                viewHolder.departmentName = (TextView) view.findViewById(R.id.tv_department_name);
                viewHolder.normalNum = (TextView) view.findViewById(R.id.tv_nomal_num);
                viewHolder.lateNum = (TextView) view.findViewById(R.id.tv_late_num);
                viewHolder.earlyNum = (TextView) view.findViewById(R.id.tv_early_num);
                viewHolder.noCheckinNum = (TextView) view.findViewById(R.id.tv_no_checkin_num);
                viewHolder.noCheckoutNum = (TextView) view.findViewById(R.id.tv_no_checkout_num);
                viewHolder.normalBar = (ProgressBar) view.findViewById(R.id.pb_normal);
                viewHolder.lateBar = (ProgressBar) view.findViewById(R.id.pb_late);
                viewHolder.earlyBar = (ProgressBar) view.findViewById(R.id.pb_early);
                viewHolder.noCheckinBar = (ProgressBar) view.findViewById(R.id.pb_no_checkinl);
                viewHolder.noCheckoutBar = (ProgressBar) view.findViewById(R.id.pb_no_checkout);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.restday_list_item, (ViewGroup) null);
                viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout_attendance_detail);
                viewHolder.departmentName = (TextView) view.findViewById(R.id.tv_department_name);
                viewHolder.restNum = (TextView) view.findViewById(R.id.tv_rest_num);
                viewHolder.restBar = (ProgressBar) view.findViewById(R.id.pb_rest);
                viewHolder.workNum = (TextView) view.findViewById(R.id.tv_work_num);
                viewHolder.workBar = (ProgressBar) view.findViewById(R.id.pb_work);
            }
            // Storing the holder as the tag avoids repeating the findViewById lookups when the
            // view is recycled.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The listener is replaced on every bind because the captured position i changes when the
        // view is recycled.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                StatisticsAdapter.this.callback.onRangeSet(StatisticsAdapter.this.items.get(i).agid, StatisticsAdapter.this.items.get(i).timestamp, StatisticsAdapter.this.items.get(i).agName);
            }
        });
        String str = this.items.get(i).agName;
        // Names of up to 11 characters are shown whole. A 15-character name is cut to its first 10
        // characters, followed by the more_dot string.
        if (str.length() > 11) {
            str = str.substring(0, 10) + this.context.getString(R.string.more_dot);
        }
        // For a group of 12 the header reads the name, then "( 12", the person string and " )".
        viewHolder.departmentName.setText(String.valueOf(str) + "( " + this.items.get(i).sum + this.context.getString(R.string.person) + " )");
        if (getItemViewType(i) == 0) {
            // Each count opens its members: normal, late, early, no check-in and no check-out. The
            // whole parent of each count is clickable, and the cast requires that parent to be a
            // RelativeLayout.
            viewHolder.normalNum.setText(new StringBuilder().append(countPersons(this.items.get(i).normal)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.normalNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).normal, StatisticsAdapter.this.context.getString(R.string.normal));
                }
            });
            viewHolder.lateNum.setText(new StringBuilder().append(countPersons(this.items.get(i).late)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.lateNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).late, StatisticsAdapter.this.context.getString(R.string.late));
                }
            });
            viewHolder.earlyNum.setText(new StringBuilder().append(countPersons(this.items.get(i).early)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.earlyNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).early, StatisticsAdapter.this.context.getString(R.string.early));
                }
            });
            viewHolder.noCheckinNum.setText(new StringBuilder().append(countPersons(this.items.get(i).noOn)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.noCheckinNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).noOn, StatisticsAdapter.this.context.getString(R.string.no_check_in));
                }
            });
            viewHolder.noCheckoutNum.setText(new StringBuilder().append(countPersons(this.items.get(i).noOff)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.noCheckoutNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).noOff, StatisticsAdapter.this.context.getString(R.string.no_check_out));
                }
            });
            // Each bar is the count divided by sum as a float, times 100, truncated toward zero.
            // For example, 3 of 8 gives 37.5, which is shown as 37.
            viewHolder.normalBar.setProgress((int) ((float) countPersons(this.items.get(i).normal) / this.items.get(i).sum * 100.0F));
            viewHolder.lateBar.setProgress((int) ((float) countPersons(this.items.get(i).late) / this.items.get(i).sum * 100.0F));
            viewHolder.earlyBar.setProgress((int) ((float) countPersons(this.items.get(i).early) / this.items.get(i).sum * 100.0F));
            viewHolder.noCheckinBar.setProgress((int) ((float) countPersons(this.items.get(i).noOn) / this.items.get(i).sum * 100.0F));
            viewHolder.noCheckoutBar.setProgress((int) ((float) countPersons(this.items.get(i).noOff) / this.items.get(i).sum * 100.0F));
        } else {
            // On a rest day the counts are the members resting and the members working.
            viewHolder.restNum.setText(new StringBuilder().append(countPersons(this.items.get(i).rest)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.restNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).rest, StatisticsAdapter.this.context.getString(R.string.rest));
                }
            });
            // Same percentage formula as the workday bars, here against the group's sum of rest
            // entries.
            viewHolder.restBar.setProgress((int) ((float) countPersons(this.items.get(i).rest) / this.items.get(i).sum * 100.0F));
            viewHolder.workNum.setText(new StringBuilder().append(countPersons(this.items.get(i).work)).append(this.context.getString(R.string.person)).toString());
            ((RelativeLayout) viewHolder.workNum.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view2) {
                    StatisticsAdapter.this.callback.onNameSet(StatisticsAdapter.this.items.get(i).work, StatisticsAdapter.this.context.getString(R.string.work));
                }
            });
            // The rest and work bars are computed separately, so together they need not add up to
            // 100.
            viewHolder.workBar.setProgress((int) ((float) countPersons(this.items.get(i).work) / this.items.get(i).sum * 100.0F));
        }
        return view;
    }

    // entries are separated by ';'; a value without any separator counts as empty
    private static int countPersons(String str) {
        if (TextUtils.isEmpty(str) || !str.contains(";")) {
            return 0;
        }
        // split drops trailing empty strings, so "a;b;" and "a;b" both count 2. A leading empty
        // entry is kept, so ";a" also counts 2.
        return str.split(";").length;
    }

    /**
     * Holds the views of one inflated row. A workday row fills the five count and bar pairs; a
     * rest-day row fills only rest and work, so the other layout's fields stay null.
     */
    private final class ViewHolder {
        private ProgressBar earlyBar;
        private TextView earlyNum;
        private TextView departmentName;
        private RelativeLayout layout;
        private ProgressBar lateBar;
        private TextView lateNum;
        private ProgressBar noCheckinBar;
        private TextView noCheckinNum;
        private ProgressBar noCheckoutBar;
        private TextView noCheckoutNum;
        private ProgressBar normalBar;
        private TextView normalNum;
        private ProgressBar restBar;
        private TextView restNum;
        private ProgressBar workBar;
        private TextView workNum;

        private ViewHolder() {
        }
    }
}

/*
 * Renders attendance records, one row per AttendanceHistory, each with an optional check-in part,
 * an optional check-out part and a date line. getView recycles rows through a view holder kept in
 * each row's tag, so id lookups happen only when a row is first inflated. The list starts empty
 * and is replaced by setHistories, which keeps the caller's list by reference, so later changes to
 * that list appear on the next redraw.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceHistory;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public final class AttendanceAdapter extends BaseAdapter {

    /**
     * Backing list that getCount, getItem and getView all index into, so positions must stay
     * within its size.
     */
    private List<AttendanceHistory> items;

    private LayoutInflater inflater;
    private Context context;

    public AttendanceAdapter(final Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the given list by reference; the next getCount and getView calls read from it
     * directly.
     */
    public final void setHistories(final List<AttendanceHistory> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getHistory(position);
    }

    private AttendanceHistory getHistory(final int position) {
        return this.items.get(position);
    }

    /**
     * Row ids are plain positions, so an id does not follow a record if the list is reordered.
     */
    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        AttendanceViewHolder holder;
        // Only a fresh row is inflated and given a holder; recycled rows reuse the holder in their
        // tag, so every field below is reset on each call to avoid showing values from an earlier
        // record.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.attendance_card_query_item,
                    parent, false);
            holder = new AttendanceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AttendanceViewHolder) convertView.getTag();
        }
        AttendanceHistory history = getHistory(position);
        // Time used for the date line: the check-in time, overwritten by the check-out time when
        // that exists; with neither, it stays 0.
        long loopTime = 0;
        if (!StringUtils2.isEmpty(history.getCheckin_work_start())) {
            // The record holds seconds as a string; multiplying by 1000 gives milliseconds, e.g.
            // "90" becomes 90000. A non-numeric string makes Long.valueOf throw
            // NumberFormatException.
            long startTime = Long.valueOf(history.getCheckin_work_start()) * 1000;
            loopTime = startTime;
            holder.checkinTime.setText(DateTimeUtils.formatWithPattern(startTime,
                    "HH:mm"));
            // Any non-empty is_late value counts as late; the selected flag follows the same
            // choice and is set on every bind because rows are recycled.
            if (StringUtils2.isEmpty(history.getIs_late())) {
                holder.checkinStatus.setText(R.string.normal);
                holder.checkinStatus.setSelected(false);
            } else {
                holder.checkinStatus.setText(R.string.late);
                holder.checkinStatus.setSelected(true);
            }
            holder.checkinContainer.setVisibility(View.VISIBLE);
        } else {
            holder.checkinContainer.setVisibility(View.GONE);
        }
        if (!StringUtils2.isEmpty(history.getCheckin_work_off())) {
            long endTime = Long.valueOf(history.getCheckin_work_off()) * 1000;
            loopTime = endTime;
            holder.checkoutTime.setText(DateTimeUtils.formatWithPattern(endTime,
                    "HH:mm"));
            // Same rule for check-out: any non-empty is_early value shows the early label and sets
            // the selected flag.
            if (StringUtils2.isEmpty(history.getIs_early())) {
                holder.checkoutStatus.setText(R.string.normal);
                holder.checkoutStatus.setSelected(false);
            } else {
                holder.checkoutStatus.setText(R.string.early);
                holder.checkoutStatus.setSelected(true);
            }
            holder.checkoutContainer.setVisibility(View.VISIBLE);
        } else {
            holder.checkoutContainer.setVisibility(View.GONE);
        }
        // The pattern puts the localized month and day strings after MM and dd, followed by the
        // weekday, so the literal words come from resources.
        holder.date.setText(DateTimeUtils.formatWithPattern(loopTime,
                "MM"+context.getResources().getString(R.string.month)+"dd"+context.getResources().getString(R.string.day)+"EEEE"));
        // The divider needs both parts visible; it reads the visibility set just above, so it must
        // stay after both branches.
        if (holder.checkinContainer.getVisibility() == View.VISIBLE
                && holder.checkoutContainer.getVisibility() == View.VISIBLE) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views; time and status labels are looked up inside their own containers.
     */
    private final class AttendanceViewHolder {
        public TextView checkinTime;
        public TextView checkinStatus;
        public TextView checkoutTime;
        public TextView checkoutStatus;
        public TextView date;
        public LinearLayout checkinContainer;
        public LinearLayout checkoutContainer;
        public View divider;

        public AttendanceViewHolder(View view) {
            date = (TextView) view.findViewById(R.id.attendance_date);
            checkinContainer = (LinearLayout) view.findViewById(R.id.attendance_container_checkin);
            checkinTime = (TextView) checkinContainer.findViewById(R.id.attendance_time_checkin);
            checkinStatus = (TextView) checkinContainer.findViewById(R.id.attendance_status_checkin);
            checkoutContainer = (LinearLayout) view.findViewById(R.id.attendance_container_checkout);
            checkoutTime = (TextView) checkoutContainer.findViewById(R.id.attendance_time_checkout);
            checkoutStatus = (TextView) checkoutContainer.findViewById(R.id.attendance_status_checkout);
            divider = view.findViewById(R.id.attendance_divider);
        }
    }
}

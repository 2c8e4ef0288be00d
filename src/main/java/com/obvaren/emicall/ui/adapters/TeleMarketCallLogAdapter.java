/*
 * Shows telemarketing call logs grouped by day. setLogs keeps the given list, fills in each
 * entry's time, inserts a date header entry before the first log of each new day, then notifies
 * the list. getView draws headers as a single date line and logs as a time plus call direction.
 * The list is changed in place, so it must support add.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TeleMarketCallLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class TeleMarketCallLogAdapter extends BaseAdapter
{
    private Context context;
    private List<TeleMarketCallLog> logs;

    public TeleMarketCallLogAdapter(Context context)
    {
        this.logs = new LinkedList<TeleMarketCallLog>();
        this.context = context;
    }

	/**
	 * Timestamps are in seconds, hence the multiplication by 1000; both formats use the device's
	 * default time zone.
	 */
	public final void setLogs(List<TeleMarketCallLog> logs)
    {
        Object dateText;
        this.logs = logs;
        String previousDate = "";
        int i = 0;
        while(true)
        {
            // The bound is rechecked on each pass because inserted headers grow the list.
            if (i >= this.logs.size())
            {
                notifyDataSetChanged();
                return;
            }
            TeleMarketCallLog log = this.logs.get(i);
            long timestamp = log.incoming_timestamp;
            dateText = new SimpleDateFormat("HH:mm:ss");
            String time = ((SimpleDateFormat)dateText).format(new Date(timestamp*1000));
            log.time = time;
            log.item_type = 1;
            long dateTimestamp = log.incoming_timestamp;
            Object dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            dateText = ((SimpleDateFormat)dateFormat).format(new Date(dateTimestamp*1000));
            // 日期变化时插入一条日期标题
            if(!previousDate.endsWith((String)dateText))
            {
                // The first log always gets a header, since the empty previous date cannot end
                // with a non-empty date. Example: logs on days A, A, B become header A, log, log,
                // header B, log.
                TeleMarketCallLog header = new TeleMarketCallLog();
                ((TeleMarketCallLog) header).item_type = 0;
                ((TeleMarketCallLog) header).date = ((String)dateText);
                this.logs.add(i, (TeleMarketCallLog) header);
                // Steps over the inserted header so that the increment below moves past the
                // current log as well.
                i++;
            }
            i++;
            previousDate = (String)dateText;
        }
    }

    private TeleMarketCallLog getLogAt(int position)
    {
        Object result = null;
        if (this.logs == null)
        {
        	// A null list yields null; the position is not range-checked.
        	return(TeleMarketCallLog)result;
        }
        return(TeleMarketCallLog)this.logs.get(position);
    }

    public final int getCount()
    {
        int count;
        if (this.logs == null)
            count = 0;
        else
            count = this.logs.size();
        return count;
    }

    public final Object getItem(int position)
    {
        return(TeleMarketCallLog)getLogAt(position);
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if(convertView == null)
        {
        	// Inflated without a parent, so the row's root layout params are not taken from the
        	// list.
        	view = LayoutInflater.from(this.context).inflate(R.layout.telemarket_call_log_item, null);
        }
        else
        {
        	view = convertView;
        }
        
        Object holder;
        // A holder is built whenever the view has no tag, whether it was just inflated or not.
        if(view.getTag() == null)
        {
        	holder = new CallLogViewHolder();
        	((CallLogViewHolder)holder).dateText = ((TextView)view.findViewById(R.id.tv_call_log_date));
        	((CallLogViewHolder)holder).timeText = ((TextView)view.findViewById(R.id.tv_call_log_time));
        	((CallLogViewHolder)holder).typeText = ((TextView)view.findViewById(R.id.tv_call_log_type));
        	view.setTag(holder);
        }
        else
        {
        	holder = (CallLogViewHolder)view.getTag(); 
        }
        TeleMarketCallLog log;
        log = getLogAt(position);
        if (log != null)
        {
            // item_type 1 is a call log; any other value is drawn as a date header.
            if (log.item_type == 1)
            {
                ((CallLogViewHolder)holder).dateText.setVisibility(View.GONE);
                ((CallLogViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                ((CallLogViewHolder)holder).typeText.setVisibility(View.VISIBLE);
                ((CallLogViewHolder)holder).timeText.setText(log.time);
                // Only type 1 (call-out string) and type 0 (call-in string) set the direction
                // text; other values keep the text the recycled row had.
                if (log.type == 1)
                {
                	((CallLogViewHolder)holder).typeText.setText(this.context.getString(R.string.tele_market_call_log_call_out));
                }
                else if(log.type == 0) {
                	((CallLogViewHolder)holder).typeText.setText(this.context.getString(R.string.tele_market_call_log_call_in));
                }
            }
            else
            {
                ((CallLogViewHolder)holder).dateText.setVisibility(View.VISIBLE);
                ((CallLogViewHolder)holder).timeText.setVisibility(View.GONE);
                ((CallLogViewHolder)holder).typeText.setVisibility(View.GONE);
                ((CallLogViewHolder)holder).dateText.setText(log.date);
            }
        }
        return view;
    }

    /**
     * Holds the row's three text views in the view tag.
     */
    private final class CallLogViewHolder
    {
        private TextView dateText;
        private TextView timeText;
        private TextView typeText;
    }
}

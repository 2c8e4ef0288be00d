/*
 * Binds call-log entries to rows of the dialer's call history. Each row gets a day label, the
 * time, the name with the call count in a smaller span, an avatar, the number and a type icon.
 * Each row also gets listeners that call the number or open CallLogInfoActivity. The call button
 * is enabled only for single-number entries while AppUtils reports a current contact, and its
 * colour follows EmiCallApplication's call-in type. The list passed in is kept by reference, not
 * copied.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class DialerCallLogAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    
    private EmiCallApplication app;

    private List<CallLogItem> calls;
    PreferenceStore callLogHelper;

    public DialerCallLogAdapter(Context context, List<CallLogItem> calls)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.calls = calls;
        this.app = (EmiCallApplication)context.getApplicationContext();
        this.callLogHelper = new PreferenceStore(context);
    }

    public final int getCount()
    {
      // Assumes a non-null list; no null check is made here.
      return this.calls.size();
    }

    public final Object getItem(int position)
    {
      return position < this.calls.size() ? this.calls.get(position) : null;
    }

    public final long getItemId(int position)
    {
      // Every row reports the same id, -1, so ids cannot tell rows apart.
      return -1L;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      CallLogViewHolder holder;
      // The first use of a recycled row inflates the layout and caches its child views in a
      // CallLogViewHolder tag; later uses read the tag back.
      if (convertView == null)
      {
        convertView = this.inflater.inflate(R.layout.layout_calllog_item, parent, false);
        holder = new CallLogViewHolder();
        holder.itemLayout = ((RelativeLayout)convertView.findViewById(R.id.calllog_item));
        holder.avatarView = ((ImageView)convertView.findViewById(R.id.iv_avatar));
        holder.nameView = ((TextView)convertView.findViewById(R.id.name));
        holder.numberView = ((TextView)convertView.findViewById(R.id.call_num));
        holder.typeIcon = ((ImageView)convertView.findViewById(R.id.calllog_type));
        holder.timeView = ((TextView)convertView.findViewById(R.id.call_time));
        holder.callButton = ((ImageView)convertView.findViewById(R.id.call));
        holder.infoButton = ((ImageView)convertView.findViewById(R.id.call_info));
        holder.divider = convertView.findViewById(R.id.list_line);
        holder.dayView = ((TextView)convertView.findViewById(R.id.call_day));
        convertView.setTag(holder);
      }
      else
      {
        holder = (CallLogViewHolder)convertView.getTag();
      }	
      CallLogItem callLogItem = (CallLogItem)this.calls.get(position);
      // A null entry leaves the row exactly as the recycled view had it.
      if (callLogItem != null)
      {
        long callTime = callLogItem.getCallTime();
        String displayName = callLogItem.displayName;
        TextView timeView = holder.timeView;
        TextView dayView = holder.dayView;
        long currentTime = System.currentTimeMillis();

        // All formatters use the default locale and time zone, so the labels follow the device's
        // local time.
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat sdfTime2 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
        
        // The label is chosen as follows: a call from another calendar year shows "yyyy/MM/dd"; a
        // call on the same month and day as now shows today; otherwise whole local days are
        // compared below.
        if(!sdfYear.format(new Date(callTime)).equals(sdfYear.format(new Date(currentTime)))){
        	dayView.setText(sdf.format(new Date(callTime)));
        }else {
        	 if (sdfDay.format(new Date(callTime)).equals(sdfDay.format(new Date(currentTime)))) {
        		 dayView.setText(R.string.today);
        	 }else{
        		 // Day numbers are whole local days since the epoch. For example, 90,000,000 ms /
        		 // 86,400,000 gives day 1.
        		 long daynumber1 = (callTime + TimeZone.getDefault().getOffset(callTime)) / (1000*24*3600);
                 long daynumber2 = (currentTime + TimeZone.getDefault().getOffset(currentTime)) / (1000*24*3600);
                 // A negative difference means the call was on an earlier day. For example, a call
                 // on local day 19000 viewed on day 19001 gives -1, which shows yesterday; -2
                 // shows yesterday_before; any other value shows "MM/dd".
                 long dayTime = daynumber1 - daynumber2;
                 if(-1==dayTime){
                 	dayView.setText(R.string.yesterday);
                 }else if(-2==dayTime){
                 	dayView.setText(R.string.yesterday_before);
                 }else{
            		 dayView.setText(sdfDay.format(new Date(callTime)));
                 }
        	 }
        }
        timeView.setText(sdfTime2.format(new Date(callTime)));
        // Appends the call count in parentheses and sizes it at 18 pixels. For example, "Ann" with
        // count 3 becomes "Ann(3)", and the span covers "(3)" from index 3. indexOf finds the
        // first parenthesis, so a name that already contains one starts the span there.
        String displayName2 = displayName + "(" + callLogItem.getCount() + ")";
        int length = displayName2.indexOf("(");
        SpannableStringBuilder builder = new SpannableStringBuilder(displayName2);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(18);
        builder.setSpan(span, length, displayName2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.nameView.setText(builder);
        // Several numbers joined by commas mark a group entry, which gets the group icon and skips
        // loading a picture.
        String[] arrayString = callLogItem.getWebPhoneNumber().split(",");
        if (arrayString.length > 1) {
          holder.avatarView.setImageResource(R.drawable.group_icon);
        } else {
          // The default picture is set first, so the row shows it until ImageLoader supplies the
          // contact's image for this number.
          holder.avatarView.setImageResource(callLogItem.getDefaultImageRes()); 
          ImageLoader.getInstance().displayImage(callLogItem.getWebPhoneNumber(), holder.avatarView, "web contact_number");
        }
	holder.numberView.setText(callLogItem.displayNumber);
        // Types 1, 2 and 3 get the incoming, outgoing and missed icons, and missed calls also get
        // the alert colour. Any other type keeps the icon and name colour of the recycled row.
        switch (callLogItem.getType())
        {
	          case 1:
	            holder.typeIcon.setImageResource(R.drawable.ic_calllog_incomming);
	            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
	            break;
	          case 2:
	            holder.typeIcon.setImageResource(R.drawable.ic_calllog_outgoing);
	            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
	            break;
	          case 3:
	            holder.typeIcon.setImageResource(R.drawable.ic_calllog_miss_call);
	            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.alert_color));
        }
        // Fresh listeners are created on each bind, so each one holds the entry currently shown in
        // this row.
        holder.callButton.setOnClickListener(new CallLogCallClickListener(this, callLogItem));
        holder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, callLogItem));
        holder.itemLayout.setOnLongClickListener(new DialerCallLogLongClickListener(this));

	Drawable drawable;
	EmiCallApplication application = this.app;
	// The button is enabled only while AppUtils.hasCurrentContact() is true and the entry has at
	// least one single number; group entries are always disabled.
	if ((AppUtils.hasCurrentContact()) &&(callLogItem.getWebPhoneNumber().split(",").length <= 1))
	{
	  holder.callButton.setEnabled(true);
	}
	else
	{
	  holder.callButton.setEnabled(false);
	}
	application = this.app;
	// A call-in type of 1 picks the green call icon; every other value picks blue.
	if (EmiCallApplication.getCallinType() != 1)
	{
	  holder.callButton.setImageResource(R.drawable.ic_detail_call_blue);
	  drawable = this.context.getResources().getDrawable(R.drawable.ic_detail_call_blue);
	  drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}
	else
	{
	  holder.callButton.setImageResource(R.drawable.ic_detail_call_green);
	  drawable = this.context.getResources().getDrawable(R.drawable.ic_detail_call_green);
	  drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}
	    holder.infoButton.setOnClickListener(new CallLogInfoClickListener(this, callLogItem));
      }
        return convertView;

    }

    private final class CallLogViewHolder
    {
      public ImageView avatarView;
      public TextView nameView;
      public TextView numberView;
      public ImageView typeIcon;
      public TextView timeView;
      public ImageView callButton;
      public RelativeLayout itemLayout;
      public ImageView infoButton;
      public View divider;
      public TextView dayView;
    }

}

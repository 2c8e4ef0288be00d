/*
 * Lists phone numbers and shows each one either as a local contact's name and number or as a
 * no-item row. Every bind looks the number up in the local contact database. The string "0" and
 * numbers with no matching contact both get the no-item row.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;

import java.util.List;

public final class SwitchContactAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<String> numbers;

    public SwitchContactAdapter(Context context, List<String> numbers)
    {
        inflater = LayoutInflater.from(context);
        this.numbers = numbers;
    }

    public int getCount()
    {
    	// A null list counts as empty.
    	return this.numbers != null ? this.numbers.size() : 0;
    }

    public Object getItem(int position)
    {
        Object result = null;
        if (position < this.numbers.size())
        {
            result = this.numbers.get(position);
        }
        return result;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        SwitchViewHolder holder;
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.switch_item, parent, false);
            holder = new SwitchViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_displayName);
            holder.mobileText = (TextView)convertView.findViewById(R.id.tv_mobile);
            holder.noItemText = (TextView)convertView.findViewById(R.id.tv_noitem);
            convertView.setTag(holder);
        }else{
            holder = (SwitchViewHolder)convertView.getTag();
        }
        
        String user = this.numbers.get(position);
        // "0" skips the lookup and falls through to the no-item row.
        if(!"0".equals(user))
        {
        	ContactItem item = LocalContactDBHelper.getInstance().getContactByPhone(user);
        	if(item != null)
        	{
        		holder.nameText.setText(item.displayname);
        		holder.mobileText.setText(item.number);
        		holder.nameText.setVisibility(View.VISIBLE);
        		holder.mobileText.setVisibility(View.VISIBLE);
        		holder.noItemText.setVisibility(View.GONE);
        		// Returns early so the no-item layout below applies only when no contact was
        		// found.
        		return convertView;
			}
        }
    	
		holder.nameText.setVisibility(View.GONE);
		holder.mobileText.setVisibility(View.GONE);
		holder.noItemText.setVisibility(View.VISIBLE);
		
    	return convertView;
    }

    /**
     * Does not notify the list; callers must call notifyDataSetChanged themselves.
     */
    public void setNumbers(List<String> numbers)
    {
        this.numbers = numbers;
    }

    
	public static final class SwitchViewHolder {
		public TextView mobileText, nameText, noItemText;

		public SwitchViewHolder() {
		}
	}

}

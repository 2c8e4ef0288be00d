/*
 * Feeds a list of PBX choices into a single-choice dialog list, drawing each row as a radio-style
 * button, a name and a number. The caller owns the list. selectItem rewrites the selected flag on
 * every entry so that only one stays true, and the next getView pass shows the new state once the
 * list redraws. The name, number and server URL of a row are read back by position through the
 * getter methods.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.utils.Logger;

import java.util.List;

public final class AlertDialogAdapter extends BaseAdapter 
{
	private Context context = null;	
	private LayoutInflater inflater	= null;	
	/**
	 * Holds the same list object the caller passed in, so selectItem changes the selected flags of
	 * the caller's entries.
	 */
	private List<RegCodeActivity.PbxOption> items= null;
	public AlertDialogAdapter(final Context context, List<RegCodeActivity.PbxOption> items)
	{
		Logger.info("AlertDialogAdapter","AlertDialogAdapter()");
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    	this.items = items;
    	// items must be non-null here, since its size is read for the log.
    	Logger.info("AlertDialogAdapter","AlertDialogAdapter(), mLV.size():" + this.items.size());
    }	
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) 
	{
		Logger.info("AlertDialogAdapter","getView(), mLV.size():" + this.items.size());
		AlertViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the tag, so reuse skips findViewById.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.alert_dialog_list_item, null);
			holder = new AlertViewHolder();			
			holder.radioButton = (Button) convertView.findViewById(R.id.iv_alert_dialog_list_item_radio);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_alert_dialog_list_item_name);
			holder.eidView = (TextView) convertView.findViewById(R.id.tv_alert_dialog_list_item_eid);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (AlertViewHolder) convertView.getTag();
		}
	
		RegCodeActivity.PbxOption pbxOption = items.get(position);
		if(pbxOption != null)
		{
			Logger.info("AlertDialogAdapter","getView(), position > 0.");
			
			// The flag picks the drawable on every bind, so a recycled row never keeps the
			// previous row's selection look.
			if(pbxOption.selected == true)
			{
				holder.radioButton.setBackgroundResource(R.drawable.alert_dialog_list_item_radio_selected);
			}
			else
			{
				holder.radioButton.setBackgroundResource(R.drawable.alert_dialog_list_item_radio_unselected);
			}
			
			// The literal text "null", not a null reference, is shown as a dash.
			if(pbxOption.pbxNo.equals("null"))
			{
				holder.eidView.setText("—");
			}
			else
			{
				holder.eidView.setText(pbxOption.pbxNo);
			}
			Logger.info("AlertDialogAdapter","getView(), position:" + position + ",pbxNo:" + pbxOption.pbxNo);
			holder.nameView.setText(pbxOption.name);
		}
		return convertView;
	}
	
	@Override
	public final int getCount()
	{
		return items.size();
	}
	
	@Override
	public final Object getItem(final int position)	
	{
		// Positions past the end give null rather than throwing.
		if(position < items.size())
		{
			return items.get(position);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public final long getItemId(final int position)	
	{
		// The position doubles as the id, so an id names the same entry only while the list order
		// stays unchanged.
		return position;
	}
	
	private final class AlertViewHolder
	{
		private Button radioButton;
		private TextView nameView;
		private TextView eidView;	
	}
	
	/**
	 * Walks every entry and sets selected only where the index equals position. For example,
	 * position 2 in a four-item list leaves the flags false, false, true, false, and a position
	 * outside the list clears them all.
	 */
	public final void selectItem(final int position)
	{
		if(items != null && !items.isEmpty())
		{			
			for(int i = 0; i < items.size(); i++)
			{
				RegCodeActivity.PbxOption pbxOption = items.get(i);
				if(i == position)
				{
					pbxOption.selected = true;
				}
				else
				{
					pbxOption.selected = false;
				}
			}
		}
	}	
	/**
	 * Gives an empty string for a null or empty list; otherwise reads the entry at position
	 * directly.
	 */
	public final String getItemName(final int position)
	{
		if(items != null && !items.isEmpty())
		{
			return items.get(position).name;
		}
		else
		{
			return "";
		}
	}	
	public final String getPbxNo(final int position)
	{
		if(items != null && !items.isEmpty())
		{
			return items.get(position).pbxNo;
		}
		else
		{
			return "";
		}
	}	
	/**
	 * Returns the entry's serverUrl field for the row.
	 */
	public final String getEid(final int position)
	{
		if(items != null && !items.isEmpty())
		{
			return items.get(position).serverUrl;
		}
		else
		{
			return "";
		}
	}
	
}

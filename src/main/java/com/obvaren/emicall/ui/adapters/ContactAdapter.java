/*
 * Shows a list of ContactItem rows with avatar, name and a short name badge, optionally marking
 * row 0 with a host icon. Contacts with an image get their avatar through ImageLoader keyed by
 * number; others get their default image resource with the last two characters of the name drawn
 * over it. The constructor keeps the caller's list as given, while setContacts and getContacts
 * work with shallow copies.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;

import java.util.ArrayList;

public final class ContactAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<ContactItem> contacts = null;
    private boolean showIdentity = false;

    /**
     * Holds a row's child views and is stored as the row's tag for reuse.
     */
    public static final class ContactViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView logoView; // 显示logo背景
        public ImageView identityView; // 显示会议身份：主持人
    }

    /**
     * The list must be non-null, because getCount and getView read it without a check.
     */
    public ContactAdapter(Context context,
            ArrayList<ContactItem> contacts) {
    	this.inflater = LayoutInflater.from(context); // 获取LayoutInflater实例
    	this.contacts = contacts;
    }
    
    /**
     * 设置联系人列表的第一条是否显示会议主持人标志
     * @param showIdentity
     */
    public void setShowIdentity(boolean showIdentity) {
    	this.showIdentity = showIdentity;
    }
    
	
	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null; negative positions are not checked.
		return (position < this.contacts.size()) ? this.contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem contact = this.contacts.get(position);
		ContactViewHolder viewHolder;
		
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the row the list's layout
			// parameters without adding it to the parent.
			convertView = inflater.inflate(R.layout.reception_contact_item,
                    parent, false);
			
			viewHolder = new ContactViewHolder();
			viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.img_head);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.logoView = (TextView) convertView.findViewById(R.id.tv_logo_name);
			viewHolder.identityView = (ImageView) convertView.findViewById(R.id.iv_identity);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		// The icon is shown only on row 0 when enabled; setting GONE in the else branch clears it
		// from a recycled row-0 view reused further down.
		if(position == 0 && showIdentity){
			viewHolder.identityView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.identityView.setVisibility(View.GONE);
		}
		
		viewHolder.nameView.setText(contact.displayname);
		
		if (contact != null) {
			viewHolder.avatarView.setTag(contact.number);
			
			if (contact.hasImage) {
				viewHolder.logoView.setVisibility(View.GONE);
				// The default head icon replaces any image left on a recycled row before
				// displayImage is called.
				viewHolder.avatarView.setImageResource(R.drawable.default_head_icon_round);
				ImageLoader.getInstance().displayImage(contact.number, viewHolder.avatarView, "web contact_number");
			} else {
				viewHolder.logoView.setVisibility(View.VISIBLE);
				viewHolder.avatarView.setImageResource(contact.getDefaultImageRes());
				
				if(contact.displayname == null){
					viewHolder.logoView.setText("");
				} else {
					// Names longer than two characters show their last two, e.g. "王小明" gives "小明";
					// shorter names show whole.
					if(contact.displayname.length() > 2){
						viewHolder.logoView.setText(contact.displayname.substring(contact.displayname.length()-2, contact.displayname.length()));
					}else{
						viewHolder.logoView.setText(contact.displayname);
					}
				}
			}
			
			viewHolder.nameView.setText(contact.displayname);
		}
		return convertView;
	}
	
	/**
     * <设置列表内容>
     * 
     * @param contacts
     */
    public void setContacts(ArrayList<ContactItem> contacts) {
        // A null argument keeps the current list; no refresh is triggered here.
        if (contacts != null) {
            this.contacts = (ArrayList<ContactItem>) contacts.clone();
        }
    }
	
    /**
     * <获取列表内容>
     */
    public ArrayList<ContactItem> getContacts() {
        // Returns a shallow copy, so adding or removing entries does not change the adapter's
        // list, while edits to the ContactItem objects do.
        return (ArrayList<ContactItem>) this.contacts.clone();
    }

}

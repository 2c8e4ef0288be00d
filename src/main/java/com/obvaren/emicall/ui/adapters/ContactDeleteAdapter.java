/*
 * Lists ContactItem rows for deletion, each with a checkbox, avatar, name, and a section letter
 * above the first contact of each letter group. getView derives a letter from each contact's
 * pinyin with getIndexLetter and compares it with the previous row's letter, so groups form
 * correctly only when the list is ordered by pinyin. The checkbox mirrors each contact's isChecked
 * flag, and avatars follow the same image-or-name-badge rule as ContactAdapter. setData,
 * setContacts and the constructor keep the caller's list itself, not a copy.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;

import java.util.List;
import java.util.regex.Pattern;

public final class ContactDeleteAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<ContactItem> contacts = null;

    public ContactDeleteAdapter(Context context,
            List<ContactItem> contacts) {
        this.inflater = LayoutInflater.from(context); // 获取LayoutInflater实例
        this.contacts = contacts;
    }
    
    
    /**
     * Stores the reference without triggering a refresh, same as setContacts.
     */
    public void setData(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    /**
     * Holds a row's child views and is stored as the row's tag for reuse.
     */
    public static final class DeleteContactViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public CheckBox checkBox;
        TextView indicatorView;
        TextView logoView; //没有头像显示的姓名
    }
	
	@Override
	public int getCount() {
		// The list must be non-null; it is read without a check.
		return this.contacts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return (arg0 < this.contacts.size()) ? this.contacts.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem contact = this.contacts.get(position);
		DeleteContactViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.reception_delete_item,
                    parent, false);

			viewHolder = new DeleteContactViewHolder();
			viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.img_head);
			viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
			viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.btn_delete_reception);
			viewHolder.indicatorView = (TextView) convertView.findViewById(R.id.tv_indicator);
			viewHolder.logoView = (TextView) convertView.findViewById(R.id.tv_logo_name); 
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DeleteContactViewHolder) convertView.getTag();
		}
		
        // Row 0 compares against " ", which getIndexLetter does not return, so the first row shows
        // its letter every time. For "wang" below "wu" both give "W" and the header is hidden;
        // below "li" the "W" header is shown.
        String currentIndicator = getIndexLetter(contacts.get(position).pinyin);

        String lastIndicator = (position - 1 >= 0) ? 
                getIndexLetter(contacts.get(position - 1).pinyin) : " ";

        if (!lastIndicator.equals(currentIndicator)) {
        	viewHolder.indicatorView.setText(currentIndicator);
            viewHolder.indicatorView.setVisibility(View.VISIBLE);

        } else {
        	viewHolder.indicatorView.setVisibility(View.GONE);

        }
        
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
					if(contact.displayname.length() > 2){
						// Names longer than two characters show their last two, e.g. "王小明" gives
						// "小明".
						viewHolder.logoView.setText(contact.displayname.substring(contact.displayname.length()-2, contact.displayname.length()));
					}else{
						viewHolder.logoView.setText(contact.displayname);
					}
				}
			}
			
			viewHolder.nameView.setText(contact.displayname);
		}
        // Set from the model on every bind so a recycled row does not keep another contact's check
        // state.
        viewHolder.checkBox.setChecked(contact.isChecked);
		return convertView;
	}
	
	/**
	 * Maps pinyin to one uppercase letter or "#": null, blank, or a first character outside A-Z
	 * and a-z gives "#". Example: " li " trims to "li" and gives "L"; "3d" gives "#".
	 */
	private static String getIndexLetter(String pinyin) {
        String indexLetter;

        if (pinyin == null) {
            indexLetter = "#";
        } else {
            if (pinyin.trim().length() == 0) {
                indexLetter = "#";
            } else {
                String firstLetter = pinyin.trim().substring(0, 1);
                char indexLetterTemp = firstLetter.charAt(0);
                // 判断首个字符是否是字母
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                // The pattern tests only the first character, so accented letters or Chinese
                // characters at the start fall into "#".
                if (pattern.matcher("" + indexLetterTemp).matches()) {
                    indexLetter = ("" + indexLetterTemp).toUpperCase();
                } else {
                    indexLetter = "#";
                }
            }
        }
        return indexLetter;
    }
	
	/**
     * <设置列表内容>
     * 
     * @param contacts
     */
    public void setContacts(List<ContactItem> contacts) {
        // Stores the reference without copying or refreshing; the caller calls
        // notifyDataSetChanged.
        this.contacts = contacts;
    }

}

/*
 * Lists conference members by phone number, showing the image returned by getContactImage or a
 * default head, and the matching contact's name trimmed to its last two characters or the bare
 * number when no contact matches. Clicking an avatar hands the row to
 * ConferenceRemoveClickListener, which may drop the number from phones, call notifyDataSetChanged
 * and rewrite countView. notifyDataSetChanged is overridden to rebuild the checked and labels
 * arrays at the new count, clearing them, before the list is redrawn. phones is held by reference,
 * so removals change the caller's list.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;

import java.util.HashMap;
import java.util.List;

public final class ReserveMemberAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Package-private so ConferenceRemoveClickListener can remove entries directly.
     */
    List<String> phones;
    /**
     * Maps each phone to the last row view bound for it; getView adds entries and nothing in this
     * class removes them.
     */
    private HashMap<String, View> views;
    TextView countView;
    boolean removable;
    private int count = 0;
    /**
     * Together with labels, sized to the list in the constructor and rebuilt empty by
     * notifyDataSetChanged, so their contents do not survive a refresh.
     */
    public boolean checked[];
    public String labels[];
    private Context context;

    public static final class ConferenceViewHolder {
        public ImageView avatarView;
        public TextView nameView;
    }

    public List<String> getPhones() {
        return this.phones;
    }

    public ReserveMemberAdapter(Context context,
            List<String> phones, boolean removable, TextView countView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context); // 获取LayoutInflater实例
        this.phones = phones;
        this.removable = removable;
        this.views = new HashMap<String, View>();
        // getCount runs after phones is assigned, so both arrays start at the list size; a null
        // list gives empty arrays.
        this.checked = new boolean[getCount()];
        this.labels = new String[getCount()];
        this.countView = countView;
    }
    
    @Override
	public int getCount() {
		return this.phones != null ? this.phones.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
        // phones must be non-null here; negative positions are not checked.
        return (arg0 < this.phones.size()) ? this.phones.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView,
            ViewGroup parent) {
		final String phone = this.phones.get(position);
        ConferenceViewHolder viewHolder;

        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.conference_item_select, parent, false);

            viewHolder = new ConferenceViewHolder();
			viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.im_head);
			viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_nm);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConferenceViewHolder) convertView.getTag();
        }

        this.views.put(phone, convertView);

        // The user's own contact is handed to the listener, which refuses to remove a number equal
        // to its mobile or telephone.
        final ContactItem userContact = WebUrlManager
				.getInstance().getContact();
		final ContactItem contact = LocalContactDBHelper.getInstance()
				.getContactByPhone(phone);


        Bitmap avatar = LocalContactDBHelper.getInstance()
                .getContactImage(phone, this.context, 2);
        // A null image falls back to the default head icon so a recycled row does not keep another
        // member's picture.
        if (avatar != null) {
            viewHolder.avatarView.setImageBitmap(avatar);
        } else {
            viewHolder.avatarView
					.setImageResource(R.drawable.default_head_icon_round);
        }
        
        if (contact != null) {
        	// A matched contact must have a non-null displayname; "王小明" shows as "小明", while names
        	// of two characters or fewer show whole.
        	if(contact.displayname.length() > 2){
        		viewHolder.nameView.setText(contact.displayname.substring(contact.displayname.length()-2, contact.displayname.length()));
        	}else{
        		viewHolder.nameView.setText(contact.displayname);
        	}
		} else {
			viewHolder.nameView.setText(phone);
		}
        
        // A new listener is attached on every bind with this row's phone and position, replacing
        // the one a recycled view carried.
        viewHolder.avatarView.setOnClickListener(new ConferenceRemoveClickListener(this, userContact, phone, position));

        return convertView;
	}
	
	 /**
	  * Swaps the reference only; checked and labels follow the new size after the next
	  * notifyDataSetChanged.
	  */
	 public void setPhones(List<String> phones) {
	        this.phones = phones;
	    }
	 
	 @Override
	 public void notifyDataSetChanged() {
		 // The count is recomputed before the arrays are rebuilt, and the superclass is notified
		 // last so the redraw sees arrays of the new size, e.g. a list shrinking from 4 to 3 gives
		 // two arrays of length 3, all false and null.
		 this.count = getCount();
		 this.checked = new boolean[this.count];
		 this.labels = new String[this.count];
		 super.notifyDataSetChanged();
	 }
}

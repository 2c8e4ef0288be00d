/*
 * Shows a grid of phone numbers, each cell with an avatar and a name taken from the local contact
 * database. Views are recycled through a view holder. Each cell's avatar opens the contact detail
 * screen through ContactClickListener. The per-item selection arrays are sized to the list and are
 * rebuilt whenever the data set changes.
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
import com.obvaren.emicall.models.LocalContactDBHelper;

import java.util.HashMap;
import java.util.List;

public final class ContactGridAdapter extends BaseAdapter {

    /**
     * One label slot per item; the array is reallocated empty on every notifyDataSetChanged.
     */
    public String label[];
    private int itemCount = 0;
    /**
     * Per-item check flags, sized to getCount(); reallocation on a data change clears every
     * selection.
     */
    public boolean checkedStates[];

    Context context;
    private List<String> phoneNumbers;
    private LayoutInflater inflater;
    /**
     * Maps each displayed number, after any leading 9 is removed, to the cell view most recently
     * bound to it.
     */
    private HashMap<String, View> viewsByNumber;
    public boolean isAllSelected = false;
    private boolean multipleSelectMode = false;

    public ContactGridAdapter(Context context, List<String> phonenumbers) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // The list is kept by reference, so callers that change it must call notifyDataSetChanged
        // to resize the arrays.
        this.phoneNumbers = phonenumbers;
        viewsByNumber = new HashMap<>();

        checkedStates = new boolean[getCount()];
        label = new String[getCount()];
    }

    public static final class ContactViewHolder {
        public ImageView avatar;
        public TextView nameView;
    }

    @Override
    public int getCount() {
        return phoneNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return (position < phoneNumbers.size()) ? phoneNumbers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String phoneNumber = phoneNumbers.get(position);
        // Drops a single leading 9 before lookup and display, so "9123" is looked up as "123".
        if(phoneNumber.startsWith("9"))
            phoneNumber = phoneNumber.substring(1,phoneNumber.length());

        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, parent, false);

            holder = new ContactViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        viewsByNumber.put(phoneNumber, convertView);

        ContactItem item = LocalContactDBHelper.getInstance().getContactByPhone(phoneNumber);

        // Resets to the default avatar first so a recycled cell never shows the previous contact's
        // image while the loader works.
        holder.avatar.setImageResource(R.drawable.default_head_icon_round);

        if (item != null) {
            String className = item.isFromLocalContacts ? "local contact" : "web contact";
            ImageLoader.getInstance().displayImage(
                    item.n_esnhead, String.valueOf(item.n_uid), holder.avatar, className);
        }

        // Item may be null here; the listener then ignores the tap.
        holder.avatar.setOnClickListener(new ContactClickListener(this, item));

        if (item != null)
            holder.nameView.setText(item.displayname);
        else
            holder.nameView.setText(LocalContactDBHelper.getInstance().getNumber(phoneNumber));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        itemCount = getCount();
        // Rebuilds both arrays at the new size before the base class tells observers, so views
        // never index past their ends.
        checkedStates = new boolean[itemCount];
        label = new String[itemCount];
        super.notifyDataSetChanged();
    }

}

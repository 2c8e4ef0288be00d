/*
 * Shows a set of phone numbers for conference selection, each row with a contact image and a short
 * name taken from the local contact store. getView strips one leading 9 from each number before
 * looking it up through LocalContactDBHelper, and attaches a ConferenceSelectClickListener to the
 * image to open contact details. The public selected and numbers arrays are sized to the item
 * count and are reallocated, and so emptied, on every notifyDataSetChanged call.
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
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;

import java.util.HashMap;

public final class ConferenceSelectAdapter extends BaseAdapter {

    /**
     * Set only by notifyDataSetChanged; it holds the count used to size the two public arrays.
     */
    private int itemCount;

    private LayoutInflater inflater;

    private String[] items;

    /**
     * Last row view handed out for each number; because rows are recycled, one view can end up
     * stored under several numbers.
     */
    private HashMap<String, View> viewsByNumber;
    Context context;

    /**
     * Per-position flags kept parallel to items by index; they start all false and are reset
     * whenever notifyDataSetChanged runs.
     */
    public boolean[] selected;

    public String[] numbers;

    private boolean enabled;

    public ConferenceSelectAdapter(final Context context, final String[] items) {
        this.itemCount = 0;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.enabled = false;
        this.viewsByNumber = new HashMap<String, View>();
        // getCount already works here because items was assigned above; a null items array gives
        // zero-length arrays.
        this.selected = new boolean[getCount()];
        this.numbers = new String[getCount()];
    }

    @Override
    public final int getCount() {
        return (this.items != null) ? this.items.length : 0;
    }

    @Override
    public final Object getItem(final int position) {
        // Positions past the end give null instead of throwing.
        return (position < this.items.length) ? this.items[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ConferenceSelectAdapter.ConferenceSelectViewHolder holder;
        final String contactNumber = this.items[position];
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.conference_item_select, parent, false);
            holder = new ConferenceSelectAdapter.ConferenceSelectViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.im_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_nm);
            convertView.setTag(holder);
        } else {
            holder = (ConferenceSelectAdapter.ConferenceSelectViewHolder) convertView.getTag();
        }
        this.viewsByNumber.put(contactNumber, convertView);
        String number = contactNumber;
        // One leading 9 is removed before lookup, e.g. "9123" is looked up as "123"; the
        // unmodified number stays the key in viewsByNumber.
        if (number.startsWith("9")) {
            number = number.substring(1);
        }
        final ContactItem contact = LocalContactDBHelper.getInstance().getContactByPhone(number);
        final Bitmap image = LocalContactDBHelper.getInstance().getContactImage(number,
                this.context, 2);
        if (image != null) {
            holder.image.setImageBitmap(image);
        } else {
            holder.image.setImageResource(R.drawable.default_head_icon_round);
        }
        if (contact != null) {
            // Names longer than two characters are cut to their last two, e.g. "ABCD" shows "CD";
            // an unknown number shows the stripped number instead.
            if (contact.displayname.length() > 2) {
                holder.name.setText(contact.displayname.substring(contact.displayname.length() - 2,
                        contact.displayname.length()));
            } else {
                holder.name.setText(contact.displayname);
            }
        } else {
            holder.name.setText(number);
        }
        // A new listener is attached on each bind so a recycled image never keeps the previous
        // row's contact; a null contact makes the listener do nothing.
        holder.image.setOnClickListener(new ConferenceSelectClickListener(this, contact));
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Reallocating here clears every selection flag and stored number before the list redraws,
        // so selections must be set again after each call.
        final int newItemCount = this.getCount();
        this.itemCount = newItemCount;
        this.selected = new boolean[this.itemCount];
        this.numbers = new String[this.itemCount];
        super.notifyDataSetChanged();
    }

    public static final class ConferenceSelectViewHolder {
        public ImageView image;
        public TextView name;
    }
}

/*
 * Lists the participants of a video meeting from one string of numbers joined by semicolons,
 * showing each as a contact image and a short name. Each number has one leading 9 removed before
 * it is looked up through LocalContactDBHelper for its contact and image.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParticipantAdapter extends BaseAdapter {

    private Context context;

    private List<String> items;
    private LayoutInflater inflater;

    /**
     * A null or empty string leaves an empty list; otherwise each segment becomes one item, e.g.
     * "9101;102" gives "9101" and "102", and String.split drops trailing empty segments.
     * Arrays.asList makes the list fixed-size.
     */
    public ParticipantAdapter(final Context context, final String items) {
        this.items = new ArrayList<String>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items.clear();
        if (items != null && !items.equals("")) {
            this.items = Arrays.asList(items.split(";"));
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        // An empty list gives null; for a non-empty list, an out-of-range position still throws
        // from get.
        return this.items.size() > 0 ? this.items.get(position) : null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ParticipantAdapter.ParticipantViewHolder holder;
        String number = this.items.get(position);
        // The 9 prefix is stripped only for lookup and display, e.g. "9101" is looked up as "101".
        if (number.startsWith("9")) {
            number = number.substring(1);
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.video_meeting_paticipant_item,
                    parent, false);
            holder = new ParticipantAdapter.ParticipantViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_participant_name);
            convertView.setTag(holder);
        } else {
            holder = (ParticipantAdapter.ParticipantViewHolder) convertView.getTag();
        }
        ContactItem contact = LocalContactDBHelper.getInstance().getContactByPhone(number);
        final Bitmap image = LocalContactDBHelper.getInstance().getContactImage(number,
                this.context, 2);
        if (image != null) {
            holder.image.setImageBitmap(image);
        } else {
            holder.image.setImageResource(R.drawable.default_head_icon_round);
        }
        // Unknown numbers get no name text.
        if (contact != null) {
            // Names longer than two characters show only their last two, e.g. "ABCD" shows "CD".
            if (contact.displayname.length() > 2) {
                holder.name.setText(contact.displayname.substring(contact.displayname.length() - 2,
                        contact.displayname.length()));
            } else {
                holder.name.setText(contact.displayname);
            }
        } else {
            holder.name.setText("");
        }
        return convertView;
    }

    public static final class ParticipantViewHolder {
        public ImageView image;
        public TextView name;
    }
}

/*
 * Shows a meeting's participants, given as one comma-separated string, each cell with an avatar
 * and a short name. Views are recycled through a view holder. Each bind looks up the contact,
 * either in the web cache under the current user's uid or by number. The avatar comes from the
 * local contact image when there is one, and otherwise from a default image for that account.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParticipantAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty, so a null or empty data string gives zero items.
     */
    private List<String> participants = new ArrayList<>();
    private Context context;
    private boolean useWebCache = false;

    public ParticipantAdapter2(Context context, String data, boolean useWebCache) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        participants.clear();

        if(data != null && !data.equals("")) {
            // "a,b" becomes ["a","b"]; the resulting list is fixed-size and backed by the split
            // array.
            participants = Arrays.asList(data.split(","));
        }

        this.useWebCache = useWebCache;
    }

    public static final class ParticipantViewHolder {
        public RoundImageView avatar;
        public TextView nameView;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        // Only an empty list is guarded; any position in a non-empty list must be in range.
        return (participants.size() > 0) ? participants.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String account = participants.get(position);

        ParticipantViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_meeting_paticipant_item, parent, false);

            holder = new ParticipantViewHolder();
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_image_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_participant_name);

            convertView.setTag(holder);
        } else {
            holder = (ParticipantViewHolder) convertView.getTag();
        }

        ContactItem item;
        if (useWebCache) {
            // With the web cache the lookup is by the current user's uid and the account;
            // otherwise it is by the account as a phone number.
            item = ContactCache.getInstance().getContact(UserSession.getInstance().getUid(), account);
        } else {
            item = ContactCache.getInstance().getContactByNumber(account);
        }

        // The local contact image is read on every bind, for the default image too.
        Bitmap bitmap = LocalContactDBHelper.getInstance().getContactImage(account, this.context, 2);
        if (bitmap != null) // 优先显示本地头像
            holder.avatar.setImageBitmap(bitmap);
        else
            holder.avatar.setImageResource(
                    LocalContactDBHelper.getInstance().getDefaultImageRes(account));
        // Keeps only the last two characters of names longer than two. The name is cleared when the
        // contact is missing, so a recycled view does not keep the old name.
        if(item != null) {
            // For example "ABCDE" shows as "DE".
            if(item.displayname.length() > 2)
                holder.nameView.setText(item.displayname.substring( item.displayname.length()-2, item.displayname.length()));
            else
                holder.nameView.setText(item.displayname);
        } else {
            holder.nameView.setText("");
        }

        return convertView;
    }

}

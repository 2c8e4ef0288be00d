/*
 * List adapter for group members that renders each contact as a row with an avatar, a name and an
 * alphabetical section letter. getView recycles row views through ContactViewHolder and derives
 * each row's initial from its pinyin via getPinyinInitial. It shows the letter only where it
 * differs from the previous row's letter. setShowHeader marks row 0 as a header, so its identity
 * label is shown and its section letter hidden. An avatar is either loaded by number through the
 * shared ImageLoader or replaced by a default image showing up to two characters of the name.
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

import java.util.List;
import java.util.regex.Pattern;

public final class GroupMemberListAdapter extends BaseAdapter {
    private Context context;
    private List<ContactItem> contacts;
    private LayoutInflater inflater;

    /**
     * When true, row 0 shows the identity label and never a section letter; the flag takes effect
     * on the next getView.
     */
    private boolean showHeader;

    public GroupMemberListAdapter(Context context, List<ContactItem> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts == null ? null : contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactViewHolder h;
        if (view == null) {
            view = inflater.inflate(R.layout.member_list_item, null);
            h = new ContactViewHolder();
            view.setTag(h);

            h.headView = (ImageView) view.findViewById(R.id.iv_head);
            h.nameView = (TextView) view.findViewById(R.id.tv_name);
            h.logoNameView = (TextView) view.findViewById(R.id.tv_logo_name);
            h.indicatorView = (TextView) view.findViewById(R.id.tv_indicator);
            h.identityView = (TextView) view.findViewById(R.id.tv_identity);
        } else {
            h = (ContactViewHolder) view.getTag();
        }

        // Both branches are needed because a recycled row may still carry the visibility it had at
        // another position.
        if (i == 0 && showHeader) {
            h.identityView.setVisibility(View.VISIBLE);
        } else {
            h.identityView.setVisibility(View.GONE);
        }

        String pinyin = contacts.get(i).pinyin;
        String initial = getPinyinInitial(pinyin);
        // A single space never equals an initial, which is always "#" or one uppercase letter, so
        // row 0 gets a letter unless it is the header.
        String prevInitial = " ";
        int prev = i - 1;
        if (prev >= 0) {
            pinyin = contacts.get(prev).pinyin;
            prevInitial = getPinyinInitial(pinyin);
        }
        // For example, pinyin "wang" after "wu" gives W equal to W, so the letter is hidden; "li"
        // after "wu" shows L.
        if (prevInitial.equals(initial) || (i == 0 && showHeader)) {
            h.indicatorView.setVisibility(View.GONE);
        } else {
            h.indicatorView.setText(initial);
            h.indicatorView.setVisibility(View.VISIBLE);
        }

        ContactItem contact = contacts.get(i);
        if (contact != null) {
            // Tags the avatar with the number, the same key that is passed to displayImage below.
            h.headView.setTag(contact.number);
            if (contact.hasImage) {
                h.logoNameView.setVisibility(View.GONE);
                // The default round icon is set first so a recycled row does not keep the previous
                // contact's picture until the loader replaces it.
                h.headView.setImageResource(R.drawable.default_head_icon_round);
                ImageLoader.getInstance().displayImage(contact.number, h.headView, "web contact_number");
            } else {
                h.logoNameView.setVisibility(View.VISIBLE);
                h.headView.setImageResource(contact.getDefaultImageRes());
                if (contact.displayname == null) {
                    h.logoNameView.setText("");
                } else if (contact.displayname.length() > 2) {
                    String realname = contact.displayname.substring(contact.displayname.length() - 2, contact.displayname.length());
                    h.logoNameView.setText(realname);
                } else {
                    h.logoNameView.setText(contact.displayname);
                }
            }
            h.nameView.setText(contact.displayname);
        }

        return view;
    }

    /**
     * Returns the uppercase first letter of the trimmed pinyin, or "#" when the pinyin is null,
     * blank or starts with anything but an ASCII letter; " zhao" gives "Z" and "3d" gives "#".
     */
    private static String getPinyinInitial(String pinyin) {
        String initial = "#";
        if (pinyin == null) {
            return initial;
        }
        if (pinyin.trim().length() == 0) {
            return initial;
        }

        pinyin = pinyin.trim().substring(0, 1);
        final Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        char c = pinyin.charAt(0);
        if (pattern.matcher(c + "").matches()) {
            initial = (c + "").toUpperCase();
        }

        return initial;
    }

    /**
     * Caches a row's child views on the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    protected final class ContactViewHolder {
        ImageView headView;
        TextView nameView;
        TextView logoNameView;

        TextView indicatorView;
        TextView identityView;
    }
}

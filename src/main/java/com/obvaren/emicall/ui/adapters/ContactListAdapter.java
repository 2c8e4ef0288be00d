/*
 * Renders a contact list with letter section headers, search-match highlighting, a check box and
 * an admin toggle on some rows. Each row's header letter comes from getSectionLetter and is shown
 * only where it differs from the row above, so headers appear once per group only when the list is
 * ordered by that letter. For rows from a search, the matched part of the number or pinyin is
 * coloured using the search box's current text. The admin icons flip the contact's role through
 * SetAdminClickListener or UnsetAdminClickListener, which call notifyDataSetChanged so getView
 * redraws them.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ContactListAdapter extends BaseAdapter {

    private ArrayList<ContactItem> topItems;
    private ArrayList<ContactItem> searchItems;
    /**
     * The caller's list is used directly; count, items and ids follow its current contents.
     */
    private List<ContactItem> contacts;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read on every getView call, so highlighting follows the live search text rather than a saved
     * copy.
     */
    private EditText searchInput;

    public ContactListAdapter(final Context context, final LayoutInflater inflater,
                    final List<ContactItem> contacts, final EditText searchInput) {
        this.topItems = new ArrayList<ContactItem>();
        this.searchItems = new ArrayList<ContactItem>();
        this.context = context;
        this.inflater = inflater;
        this.contacts = contacts;
        this.searchInput = searchInput;
        this.topItems.clear();
        this.searchItems.clear();
    }

    @Override
    public final int getCount() {
        return this.contacts.size();
    }

    @Override
    public final Object getItem(final int position) {
        return (position < this.contacts.size()) ? this.contacts.get(position) : null;
    }

    @Override
    public final long getItemId(final int position) {
        // An in-range contact gets its n_uid when positive and 0 otherwise, so several rows can
        // share id 0; positions past the end fall back to the position itself.
        long id = 0;
        if (position < this.contacts.size()) {
            final ContactItem item = this.contacts.get(position);
            if (item.n_uid > 0) {
                id = item.n_uid;
            }
        } else {
            id = position;
        }
        return id;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ContactViewHolder holder;
        final ContactItem item = this.contacts.get(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.contacts_list_item, parent, false);
            holder = new ContactViewHolder();
            holder.divider = (TextView) convertView.findViewById(R.id.tvDivider);
            holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.number = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.pinyin = (TextView) convertView.findViewById(R.id.tvPinyin);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.adminIcon = (ImageView) convertView.findViewById(R.id.admin);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBtn);
            // The check box does not take clicks itself; its state is set from item.isChecked on
            // each bind.
            holder.checkBox.setClickable(false);
            holder.dividerIcon = (ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        final String section = this.getSectionLetter(this.contacts.get(position));
        // Row 0 compares against " ", which never equals a section value, so the first ordinary
        // row always shows its header.
        final String previousSection = (position - 1 >= 0) ? this.getSectionLetter(this.contacts.get(
                position - 1)) : " ";
        // Top and search rows never show a header letter; they show the divider icon instead.
        if (item.isTopUser || item.isFromSearch) {
            holder.alpha.setVisibility(View.GONE);
            holder.dividerIcon.setVisibility(View.VISIBLE);
        } else if (!previousSection.equals(section)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(section);
            holder.dividerIcon.setVisibility(View.GONE);
        } else {
            holder.alpha.setVisibility(View.GONE);
            holder.dividerIcon.setVisibility(View.VISIBLE);
        }
        if (item != null) {
            // The separator drawable appears above a local contact whose n_uid is 1, except in the
            // first row.
            if (position > 0 && item.n_uid == 1 && item.isFromLocalContacts) {
                holder.divider.setBackgroundResource(R.drawable.divider);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            // Admin toggles are wired only for uid 0. Other rows show the contact icon with no
            // admin toggle.
            if (item.n_uid == 0 && !item.isAdminRole()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.adminIcon.setVisibility(View.GONE);
                holder.icon.setOnClickListener(new SetAdminClickListener(this, item));
            } else if (item.n_uid == 0 && item.isAdminRole()) {
                holder.icon.setVisibility(View.GONE);
                holder.adminIcon.setVisibility(View.VISIBLE);
                holder.adminIcon.setOnClickListener(new UnsetAdminClickListener(this, item));
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.adminIcon.setVisibility(View.GONE);
                holder.icon.setOnClickListener(null);
                holder.icon.setClickable(false);
            }
        }
        if (item.isChecked) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        final String name = item.displayname;
        if (holder.name != null) {
            holder.name.setText(name);
        }
        if (item.isFromSearch && this.searchInput.getText().length() > 0) {
            final String key = this.searchInput.getText().toString();
            // The search text is not empty here. A digit first character means the key is
            // matched against the number.
            if (Character.isDigit(this.searchInput.getText().toString().charAt(0))) {
                // If the key is not found, start is -1 and no span is set.
                final int start = item.number.indexOf(key);
                final SpannableStringBuilder style = new SpannableStringBuilder(item.number);
                if (start >= 0) {
                    style.setSpan(new ForegroundColorSpan(-65536), start, start + key.length(), 34);
                }
                holder.number.setText(style);
            } else if ((key.charAt(0) >= 'a' && key.charAt(0) <= 'z')
                    || (key.charAt(0) >= 'A' && key.charAt(0) <= 'Z')) {
                // A key starting with a letter is matched against the pinyin ignoring case, and
                // the number is shown plain. Example: key "ab" on pinyin "XABY" lowercases to
                // "xaby", finds index 1 and colours characters 1 to 3.
                holder.number.setText(item.number);
                final int start = item.pinyin.toLowerCase().indexOf(key.toLowerCase());
                if (start == -1) {
                    // When the key is not a substring of the pinyin but is found in shortName,
                    // each key letter is coloured at its first upper-case occurrence in the
                    // pinyin; e.g. key "ad" on pinyin "ABC DEF" colours A at 0 and D at 4.
                    if (item.shortName.toLowerCase().indexOf(key.toLowerCase()) != -1) {
                        final SpannableStringBuilder style2 = new SpannableStringBuilder(
                                item.pinyin);
                        for (int i = 0; i < key.length(); ++i) {
                            final String candidate = key.substring(i, i + 1);
                            // A letter not found in the pinyin gives -1 and is not highlighted.
                            final int candidateIndex = item.pinyin.indexOf(candidate.toUpperCase());
                            if (candidateIndex >= 0) {
                                style2.setSpan(new ForegroundColorSpan(-65536), candidateIndex,
                                        candidateIndex + 1, 34);
                            }
                        }
                        holder.pinyin.setText(style2);
                    }
                } else {
                    final SpannableStringBuilder style = new SpannableStringBuilder(item.pinyin);
                    style.setSpan(new ForegroundColorSpan(-65536), start, start + key.length(), 34);
                    holder.pinyin.setText(style);
                }
            } else {
                // Keys starting with neither a digit nor an ASCII letter get no highlight.
                holder.number.setText(item.number);
            }
        } else {
            // Non-search rows, or an empty search box, clear the pinyin line so a recycled row
            // shows no earlier highlight.
            holder.pinyin.setText("");
            holder.number.setText(item.number);
        }
        if (item.hasImage) {
            // The default head is set before ImageLoader.displayImage is asked for this contact's
            // image with n_esnhead and n_uid, so a recycled row does not keep the previous picture
            // meanwhile.
            holder.icon.setImageResource(R.drawable.default_head_icon_round);
            ImageLoader.getInstance().displayImage(item.n_esnhead, String.valueOf(item.n_uid),
                    holder.icon, "local contact");
        } else {
            // Contacts without an image use the resource chosen by getDefaultImageRes.
            holder.icon.setImageResource(item.getDefaultImageRes());
        }
        return convertView;
    }

    /**
     * Returns "" for top users, "#" for a null or blank pinyin or one whose first non-space
     * character is not an ASCII letter, and otherwise that letter in upper case, e.g. " li" gives
     * "L" and "3d" gives "#".
     */
    private static String getSectionLetter(final ContactItem contact) {
        String section = "";
        if (contact.isTopUser) {
            section = "";
        } else {
            final String py = contact.pinyin;
            if (py == null) {
                section = "#";
            } else if (py.trim().length() == 0) {
                section = "#";
            } else {
                final String firstChar = py.trim().substring(0, 1);
                // Applied to a single character, this pattern acts as an ASCII letter test.
                final Pattern p = Pattern.compile("^[A-Za-z]+$");
                if (p.matcher("" + firstChar).matches()) {
                    section = ("" + firstChar).toUpperCase();
                } else {
                    section = "#";
                }
            }
        }
        return section;
    }

    /**
     * Cached row views, stored in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    public final class ContactViewHolder {
        public TextView divider;
        public TextView alpha;
        public TextView name;
        public TextView number;
        public TextView pinyin;
        public CheckBox checkBox;
        public ImageView icon;
        public ImageView adminIcon;
        public ImageView dividerIcon;
    }
}

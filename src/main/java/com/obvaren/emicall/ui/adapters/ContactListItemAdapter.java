/*
 * Binds a list of ContactItem objects to contact rows. Each row has an alphabetical section header
 * or a divider, the name, number and pinyin, an avatar and a check box. When an item came from a
 * search and the given EditText holds text, the matching part of the number or pinyin is colored
 * red. Rows whose UID is 0 get a tappable icon that toggles the item's admin role and redraws the
 * list. A separate checked list backs the select-all helpers and is emptied when the adapter is
 * built.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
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

public class ContactListItemAdapter extends BaseAdapter{

    private static final String TAG = "ContactListItemAdapter";

    private LayoutInflater inflater;
    /**
     * The list is held by reference. getCount and getView read it directly, so changes the caller
     * makes appear after notifyDataSetChanged.
     */
    private List<ContactItem> list;
    private EditText searchContacts;

    private Context _context;

    public ContactListItemAdapter(Context context,LayoutInflater mInflater,List<ContactItem> item, EditText mEditText) {
        this._context=context;
        inflater = mInflater;
        list = item;
        searchContacts = mEditText;
        checkeddata.clear();
        addcheckeddata.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the UID when positive and 0 otherwise, so several items can share ID 0. A
        // position past the end falls back to the position itself.
        long ret = position;
        if (position < list.size()) {
            ContactItem o = (ContactItem) list.get(position);
            ret = o.UID > 0 ? o.UID : 0;
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        final ContactItem item = list.get(position);
        ItemViewHolder holder = null;
        if (retView == null) {
            retView = inflater.inflate(R.layout.contacts_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.tvDivider = (TextView) retView.findViewById(R.id.tvDivider);
            holder.alpha = (TextView)retView.findViewById(R.id.tv_alpha);
            holder.tvName = (TextView) retView.findViewById(R.id.tvName);
            holder.tvNumber = (TextView) retView.findViewById(R.id.tvNumber);
            holder.tvPinyin = (TextView) retView.findViewById(R.id.tvPinyin);
            holder.common = (ImageView) retView.findViewById(R.id.ivIcon);
            holder.admin = (ImageView) retView.findViewById(R.id.admin);
            holder.checkBtn = (CheckBox) retView.findViewById(R.id.checkBtn);
            // The check box ignores taps, so its state only follows item.isChecked, which is set
            // below.
            holder.checkBtn.setClickable(false);
            holder.iv_divider = (ImageView)retView.findViewById(R.id.iv_divider);

            retView.setTag(holder);
        } else {
            holder = (ItemViewHolder) retView.getTag();
        }

        // A header letter shows only when it differs from the previous row's letter. The first row
        // compares against a single space, which getAlpha never returns, so it gets a header. For
        // example, pinyin "an", "ba" and "bo" give A, then B, then a divider.
        String currentStr = getAlpha(list.get(position));
        String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1)) : " ";
        // Top users and search results never get a header; they get only the divider.
        if(!item.isTopUser && !item.isFromSearch){
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
                holder.iv_divider.setVisibility(View.GONE);
            }else{
                holder.alpha.setVisibility(View.GONE);
                holder.iv_divider.setVisibility(View.VISIBLE);
            }
        }else{
            holder.alpha.setVisibility(View.GONE);
            holder.iv_divider.setVisibility(View.VISIBLE);
        }

        if(item != null){
            // A divider bar appears above a local contact whose UID is 1, except at the top of the
            // list.
            if ((position > 0) && (item.UID == 1) && (item.isFromLocalContacts)) {
                holder.tvDivider.setBackgroundResource(R.drawable.divider);
                holder.tvDivider.setVisibility(View.VISIBLE);
            } else {
                holder.tvDivider.setVisibility(View.GONE);
            }

            // Only rows with UID 0 toggle the admin role. The common icon marks the item as admin
            // and the admin icon clears it. Each is followed by a redraw that swaps which icon is
            // visible.
            if (item.UID == 0 && !item.isAdminRole()) {
                holder.common.setVisibility(View.VISIBLE);
                holder.admin.setVisibility(View.GONE);
                holder.common.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setAdminRole(true);
                        notifyDataSetChanged();
                    }
                });
            } else if(item.UID == 0 && item.isAdminRole()) {
                holder.common.setVisibility(View.GONE);
                holder.admin.setVisibility(View.VISIBLE);
                holder.admin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setAdminRole(false);
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Other rows show the plain icon with its listener removed. This matters because a
                // recycled view may still carry the toggle listener from a UID 0 row.
                holder.common.setVisibility(View.VISIBLE);
                holder.admin.setVisibility(View.GONE);
                holder.common.setOnClickListener(null);
                holder.common.setClickable(false);
            }
        }

        if (item.isChecked) {
            holder.checkBtn.setChecked(true);
        } else {
            holder.checkBtn.setChecked(false);
        }

        String tmpName = item.displayname;
        if(holder.tvName != null){
            holder.tvName.setText(tmpName);
        }

        // The highlight mode depends on the first character typed: a digit, an ASCII letter, or
        // anything else (which only shows the number).
        if(item.isFromSearch && searchContacts.getText().length() > 0){
            String inputText = searchContacts.getText().toString();
            // The search box is not empty here.
            if(Character.isDigit(searchContacts.getText().toString().charAt(0))){
                // If the typed digits are not in the number, indexOf gives -1 and no span is set.
                int star = item.number.indexOf(inputText);
                SpannableStringBuilder phoneNumber = new SpannableStringBuilder(item.number);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                if (star >= 0) {
                    // For example, number "5551234" with input "12" puts the red span on indexes 3
                    // to 5.
                    phoneNumber.setSpan(colorSpan, star, star + inputText.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.tvNumber.setText(phoneNumber);
            }else if(inputText.charAt(0) >= 'a' && inputText.charAt(0) <= 'z' || inputText.charAt(0) >= 'A' && inputText.charAt(0) <= 'Z'){
                holder.tvNumber.setText(item.number);
                // For example, pinyin "ZhangSan" with input "san" lowercases to "zhangsan". That
                // gives index 5, and indexes 5 to 8 are colored.
                int star = item.pinyin.toLowerCase().indexOf(inputText.toLowerCase());
                if(star == -1){
                    int star2 = item.shortName.toLowerCase().indexOf(inputText.toLowerCase());
                    if(star2 != -1){
                        // highlight each typed initial in the pinyin
                        SpannableStringBuilder pinyin = new SpannableStringBuilder(item.pinyin);
                        // Each typed character is uppercased and searched in the pinyin as it
                        // stands, with case kept. For example, "zs" against "ZhangSan" colors
                        // index 0 and index 5.
                        for(int i = 0; i< inputText.length();i++){
                            String substring = inputText.substring(i,i+1);
                            // A repeated initial finds the same first occurrence again, and a
                            // letter not found gives -1 and is not highlighted.
                            star =  item.pinyin.indexOf(substring.toUpperCase());
                            if (star >= 0) {
                                pinyin.setSpan(new ForegroundColorSpan(Color.RED), star, star+1,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                        holder.tvPinyin.setText(pinyin);
                    }
                }else{
                    SpannableStringBuilder pinyin = new SpannableStringBuilder(item.pinyin);
                    pinyin.setSpan(new ForegroundColorSpan(Color.RED), star, star + inputText.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tvPinyin.setText(pinyin);
                }

            }else{
                holder.tvNumber.setText(item.number);
            }
        }else{
            // Outside search mode the pinyin line is cleared, so recycled rows don't keep an old
            // highlight.
            holder.tvPinyin.setText("");
            holder.tvNumber.setText(item.number);
        }

        // The round default head is set first as a placeholder. ImageLoader is then asked to fill
        // the same view, keyed by the UID as text. The same view also carries the admin toggle
        // listener set above.
        if (item.hasImage) {
            String type = "local contact";
            holder.common.setImageResource(R.drawable.default_head_icon_round);
            ImageLoader.getInstance().DisplayImage(String.valueOf(item.UID), holder.common, type, false);
        } else {
            holder.common.setImageResource(item.getDefaultImageRes());
        }

        return retView;
    }

    public class ItemViewHolder {
        public TextView alpha;
        public TextView tvName;
        public TextView tvNumber;
        public TextView tvPinyin;
        public TextView tvDivider;
        public ImageView common;
        public ImageView admin;
        public ImageView unchecked;
        public CheckBox checkBtn;
        public ImageView iv_divider;
    }

    /**
     * This selection store serves the select-all helpers. It is separate from each item's
     * isChecked flag, which is what drives the check boxes.
     */
    private ArrayList<ContactItem> checkeddata = new ArrayList<ContactItem>();

    private ArrayList<ContactItem> addcheckeddata = new ArrayList<ContactItem>();

    public static final int HDPI_IMAGE_SCALE = 150;

    public static final int HDPI_IMAGE_PROFILE = 90;

    public static final int MDPI_IMAGE_PROFILE = 60;

    public static final int MDPI_IMAGE_SCALE = 100;

    public int getCheckedSize() {
        return checkeddata.size();
    }

    public ArrayList<ContactItem> getChecked() {
        return checkeddata;
    }

    public boolean isSelectAll() {
        // Only the sizes of the checked list and the data list are compared.
        return checkeddata.size() == list.size();
    }

    public void selectAll() {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            checkeddata.add(list.get(i));
        }
    }

    public void removeAllChecked() {
        checkeddata.clear();
    }

    /**
     * Top users give an empty string. A null or blank pinyin, or one whose first non-space
     * character is not an ASCII letter, gives "#". Otherwise the result is that letter uppercased.
     * For example, " li" gives "L" and "3d" gives "#".
     */
    private String getAlpha(ContactItem contactItem) { // get alpha of group item
        if (contactItem.isTopUser) {
            return "";
        }

        String s = contactItem.pinyin;
        if (s == null) {
            return "#";
        }
        if (s.trim().length() == 0) {
            return "#";
        }
        char c = (s.trim().substring(0, 1)).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}

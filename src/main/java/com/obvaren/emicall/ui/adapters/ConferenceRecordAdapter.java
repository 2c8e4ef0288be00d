/*
 * Turns an array of conference participant numbers into list rows. Each row shows the matching
 * local contact's avatar, or a default image with the number beneath it. getView looks each number
 * up through LocalContactDBHelper. Tapping the avatar opens ContactDetailActivity with the
 * contact's ID, its source flag and one chosen phone number. Every bound row view is also kept in
 * a map keyed by its number, which callers reach through getItemViews. The per-row check arrays
 * are sized from the current list when the adapter is built and are rebuilt on every
 * notifyDataSetChanged.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.ContactDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ConferenceRecordAdapter extends BaseAdapter {
    public static final String REMOVE_CONTACT = "remove_contact";
    private int count = 0;
    private ArrayList<String> applicants = new ArrayList<String>();
    private Context context;
    private EmiCallApplication app;

    /**
     * Holds the last view bound for each number. Entries are only ever added, so a recycled view
     * can sit under several numbers at once. A repeated number overwrites its earlier entry.
     */
    private HashMap<String, View> itemViews;
    private boolean remove = false;
    public final static class ConferenceItemView {
        public ImageView im_head ;
        public TextView tv_info ;
        public TextView tv_name;
        public TextView tv_displayName;
        public TextView tv_nm ;
        public TextView tv_myName;
        public Button bt_remove;
    }
    private LayoutInflater inflater;
    private String[] mlist;

    private String outName;

    public String[] getMlist() {
        return mlist;
    }

    /**
     * These arrays follow mlist by index. notifyDataSetChanged re-creates both of them empty, so
     * any marks are lost.
     */
    public boolean[] isChecked;
    public String[] checkedMessages;
    private boolean admin;

    public ConferenceRecordAdapter(Context context, String[] callee, boolean admin) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mlist = callee;
        this.admin = admin;
        itemViews = new HashMap<String, View>();
        // getCount reads mlist, so mlist must be assigned before these arrays are sized. A null
        // callee gives zero-length arrays.
        isChecked = new boolean[getCount()];
        checkedMessages = new String[getCount()];
        this.app = (EmiCallApplication) context.getApplicationContext();
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public int getCount() {
        return mlist != null ? mlist.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        return position < mlist.length ? mlist[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        View retView = convertView;
        ConferenceItemView holder = null;
        String msgEntry = mlist[postion];

        // A new row is inflated and its subviews cached in a holder stored as the tag. A recycled
        // row reuses that holder, so every field set below must be set again for each binding.
        if (retView == null) {
            retView = inflater.inflate(R.layout.conference_item_select, parent, false);
            holder = new ConferenceItemView();
            holder.im_head = (ImageView) retView.findViewById(R.id.im_head);
            holder.tv_displayName = (TextView) retView.findViewById(R.id.tv_displayName);
            holder.tv_myName = (TextView) retView.findViewById(R.id.tv_myName);
            holder.tv_name = (TextView) retView.findViewById(R.id.tv_name);
            holder.tv_nm = (TextView) retView.findViewById(R.id.tv_nm);
            holder.bt_remove = (Button) retView.findViewById(R.id.bt_remove);
            retView.setTag(holder);
        } else {
            holder = (ConferenceItemView) retView.getTag();
        }

        // The view is recorded under the raw number, before the "9" prefix is stripped.
        itemViews.put(msgEntry, retView);
        // numbers prefixed with "9" are looked up without the prefix
        String tv_name = msgEntry;
        if(tv_name.startsWith("9")){
            tv_name = tv_name.substring(1);
        }

        // For example, "9123" is looked up as "123". The lookup can return null;
        // startDetailActivity handles that case.
        final ContactItem user = LocalContactDBHelper.getInstance().getContactByPhone(context, tv_name);
        Bitmap headImage = LocalContactDBHelper.getInstance().getContactImage(tv_name, context, 2);

        // Both branches set the label's visibility, so a recycled row never keeps the state left
        // by the previous number.
        if (headImage != null) {
            holder.im_head.setImageBitmap(headImage);
            holder.tv_nm.setVisibility(View.GONE);
        } else {
            holder.im_head.setImageResource(LocalContactDBHelper.getInstance().getDefaultImageRes(tv_name));
            holder.tv_nm.setVisibility(View.VISIBLE);
        }

        holder.tv_nm.setText(tv_name);

        // A new listener is attached on each bind, so the click always refers to the contact of
        // the row now shown.
        holder.im_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(context,user);
            }
        });

        return retView;
    }

    /**
     * A null contact, as when the number has no local match, also returns at the guard below.
     */
    private void startDetailActivity(Context context,ContactItem item) {
        // Returns when all of number, mobile, telephone, office phone and other phone are empty.
        if (item == null || (TextUtils.isEmpty(item.number) && TextUtils.isEmpty(item.mobile) && TextUtils.isEmpty(item.telephone)
                && TextUtils.isEmpty(item.office_phone) && TextUtils.isEmpty(item.other_phone))) {
            return;
        }
        String number = "";
        // The order of preference is mobile, telephone, office phone, other phone, number.
        if(!TextUtils.isEmpty(item.mobile)){
            number = item.mobile;
        } else if(!TextUtils.isEmpty(item.telephone)){
            number = item.telephone;
        } else if(!TextUtils.isEmpty(item.office_phone)){
            number = item.office_phone;
        } else if(!TextUtils.isEmpty(item.other_phone)){
            number = item.other_phone;
        } else if(!TextUtils.isEmpty(item.number)){
            number = item.number;
        }

        // The extras are Key_ID (the UID as text), isLocal and phone_number. The number is never
        // empty here, because the guard above ensures at least one of the five fields is set.
        String conid = String.valueOf(item.UID);
        Intent intent = new Intent();
        Bundle myBundelForName = new Bundle();
        myBundelForName.putString("Key_ID", conid);
        myBundelForName.putBoolean("isLocal", item.isFromLocalContacts);
        myBundelForName.putString("phone_number", number);
        intent.putExtras(myBundelForName);
        intent.setClass(context, ContactDetailActivity.class);
        context.startActivity(intent);
    }

    private String getWebName(String num) {
        return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(context, num);
    }

    public void setList(String[] list) {
        this.mlist = list;
    }

    public HashMap<String, View> getItemViews() {
        return itemViews;
    }

    @Override
    public void notifyDataSetChanged() {
        // The arrays are resized before super, so they match the new list length when the list
        // redraws. setList alone does not resize them, so it must be followed by this call.
        count = getCount();
        isChecked = new boolean[count];
        checkedMessages = new String[count];
        super.notifyDataSetChanged();
    }

}

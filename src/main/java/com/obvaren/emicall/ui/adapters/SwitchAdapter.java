/*
 * Adapts a list of phone numbers into a fixed run of slot rows followed by one or two action rows
 * for a switch list. getCount sizes the list from switchNum alone, not from the list's length.
 * getView shows a contact's name and number for a filled slot, or a placeholder for an empty or
 * unmatched one. The rows after the slots offer "add more" while switchNum is below
 * IVRSwitchActivity.maxSwitchCount, and always offer "delete". Changes made through setList and
 * setSwitchNum show only after the adapter is redrawn.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.IVRSwitchActivity;

import java.util.List;

public class SwitchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private EmiCallApplication app;
    private List<String> mlist;
    /**
     * Number of slot rows before the action rows.
     */
    private int switchNum = 5;
    private Context context;

    public List<String> getMlist() {
        return mlist;
    }

    public SwitchAdapter(Context context, List<String> callee) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mlist = callee;
        app = (EmiCallApplication) context.getApplicationContext();
    }

    /**
     * For example, with switchNum 5 and a maximum above 5, this returns 7: slots 0–4, "add more"
     * at 5 and "delete" at 6. At or above the maximum it returns 6, and "delete" sits at 5.
     */
    @Override
    public int getCount() {
        if (switchNum < IVRSwitchActivity.maxSwitchCount) {
            return switchNum + 2;
        } else {
            return switchNum + 1;
        }

    }

    /**
     * Returns null for slot positions past the end of mlist and for the action rows, since the
     * count does not follow the list size.
     */
    @Override
    public Object getItem(int position) {
        if (position < mlist.size()) {

            return mlist.get(position);

        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row kind is chosen from position and switchNum. Each branch sets the visibility of all four
     * views it uses, because a recycled row may keep the state of another kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the list end keep the empty string and so render as placeholders.
        String str = "";
        if (mlist.size() > position) {
            str = mlist.get(position);
        }
        SwitchHolder holder = null;

        // Rows are inflated once and their views cached in a SwitchHolder tag for reuse.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.switch_item, parent, false);
            holder = new SwitchHolder();
            holder.tv_displayName = (TextView) convertView.findViewById(R.id.tv_displayName);
            holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.tv_noitem = (TextView) convertView.findViewById(R.id.tv_noitem);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.delete_members);

            convertView.setTag(holder);

        } else {
            holder = (SwitchHolder) convertView.getTag();
        }
        // First row after the slots: "add more" while below the maximum, otherwise "delete", each
        // with its own text color.
        if (position == switchNum) {
            holder.tv_displayName.setVisibility(View.GONE);
            holder.tv_mobile.setVisibility(View.GONE);
            holder.tv_noitem.setVisibility(View.GONE);
            holder.tv_delete.setVisibility(View.VISIBLE);
            if (switchNum < IVRSwitchActivity.maxSwitchCount) {
                holder.tv_delete.setText(context.getResources().getString(R.string.add_more_members));
                holder.tv_delete.setTextColor(Color.parseColor("#18aeed"));
            } else {
                holder.tv_delete.setText(context.getResources().getString(R.string.delete_members));
                holder.tv_delete.setTextColor(Color.parseColor("#ff3b30"));
            }

        }
        else if (switchNum < IVRSwitchActivity.maxSwitchCount && position == switchNum + 1) {
            holder.tv_displayName.setVisibility(View.GONE);
            holder.tv_mobile.setVisibility(View.GONE);
            holder.tv_noitem.setVisibility(View.GONE);
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setText(context.getResources().getString(R.string.delete_members));
            holder.tv_delete.setTextColor(Color.parseColor("#ff3b30"));

        } else {
            holder.tv_delete.setVisibility(View.GONE);
            // An empty number and a number with no matching local contact both show the
            // placeholder view.
            if (TextUtils.isEmpty(str)) {
                holder.tv_displayName.setVisibility(View.GONE);
                holder.tv_mobile.setVisibility(View.GONE);
                holder.tv_noitem.setVisibility(View.VISIBLE);
            } else {
                // One contact lookup per bound row, keyed by the phone number string.
                ContactItem c = LocalContactDBHelper.getInstance().getContactByPhone(context, str);
                if (c != null) {
                    holder.tv_displayName.setText(c.displayname);
                    holder.tv_mobile.setText(c.number);
                    holder.tv_displayName.setVisibility(View.VISIBLE);
                    holder.tv_mobile.setVisibility(View.VISIBLE);
                    holder.tv_noitem.setVisibility(View.GONE);
                  } else {
                    holder.tv_displayName.setVisibility(View.GONE);
                    holder.tv_mobile.setVisibility(View.GONE);
                    holder.tv_noitem.setVisibility(View.VISIBLE);

                }
            }
        }

        return convertView;
    }

    /**
     * Looks up the local name stored for a number.
     */
    private String getWebName(String num) {
        String codeName = LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(context, num);
        return codeName;
    }

    /**
     * Replaces the backing list by reference; the new list is not copied.
     */
    public void setList(List<String> list) {
        mlist = list;
    }

    /**
     * Changing this changes getCount and where the action rows fall.
     */
    public void setSwitchNum(int num) {
        switchNum = num;
    }

    public static final class SwitchHolder {
        public TextView tv_displayName, tv_mobile, tv_delete, tv_noitem;
    }

}

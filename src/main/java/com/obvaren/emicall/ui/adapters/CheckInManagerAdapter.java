/*
 * Shows saved check-in addresses in a list, where each row has a name, a map location, and edit
 * and delete buttons. setListData3 stores a copy of the caller's list. getView binds each row and
 * attaches new edit and delete listeners that capture that row's values and position. The delete
 * flow shares state through package fields: the delete listener puts its dialog in deleteDialog,
 * and the confirm listener then uses listener, removeItem and that dialog in turn. Both row
 * listeners read app and netFailText to check the SIP state and show the network-failure text.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

public final class CheckInManagerAdapter
        extends BaseAdapter {
    /**
     * The network-failure text is resolved once here, so the row listeners can show it without
     * looking up the resource on each tap.
     */
    public CheckInManagerAdapter(EmiCallApplication paramEmiCallApplication, Context paramContext, ListView paramListView) {
        Logger.info("CheckInManagerAdapter", "CheckInManagerAdapter()");
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.listView = paramListView;
        this.app = paramEmiCallApplication;
        this.netFailText = paramContext.getResources().getString(R.string.net_fail);
    }

    @Override
    public final View getView(final int position, View paramView, ViewGroup paramViewGroup) {
        final CheckInAddr addrModel = this.addrs.get(position);
        Logger.info("CheckInManagerAdapter", "getView(), position:" + position + ", mLV.size():" + this.addrs.size() + ", name:" + addrModel.getLocation() + ", addr:" + addrModel.getMapLocation());
        CheckInViewHolder viewHolder;
        // A view handed back for reuse keeps its holder in the tag, so the findViewById lookups
        // run only when a row view is first created.
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.check_in_manager_item, null);
            viewHolder = new CheckInViewHolder();
            viewHolder.addrName = ((TextView) paramView.findViewById(R.id.tv_check_in_manager_item_addr_name));
            viewHolder.addrDetail = ((TextView) paramView.findViewById(R.id.tv_check_in_manager_addrs_detail));
            viewHolder.editButton = ((Button) paramView.findViewById(R.id.btn_check_in_manager_item_edit));
            viewHolder.deleteButton = ((Button) paramView.findViewById(R.id.btn_check_in_manager_item_delete));
            paramView.setTag(viewHolder);
        } else {
            viewHolder = (CheckInViewHolder) paramView.getTag();
        }
        if ((viewHolder != null) && (addrModel != null)) {
            String addrId = addrModel.getID();
            String addrName = addrModel.getLocation();
            String addressLocation = addrModel.getMapLocation();
            String longitude = addrModel.getLongtitude();
            String latitude = addrModel.getLatitude();
            String validRange = addrModel.getValidRange();
            viewHolder.addrName.setText(addrName);
            viewHolder.addrDetail.setText(addressLocation);
            // New listeners are attached on every bind, because a reused view would otherwise keep
            // the listeners and captured values of the row it showed before.
            viewHolder.editButton.setOnClickListener(new EditAddrClickListener(this, addrId, addrName, addressLocation, longitude, latitude, validRange));
            viewHolder.deleteButton.setOnClickListener(new DeleteAddrClickListener(this, addrId, position));
        }
        return paramView;
    }

    EmiCallApplication app;
    String netFailText;

    OnAddrRemovedListener listener;

    @Override
    public final int getCount() {
        int count = 0;
        // An unset list counts as zero rows.
        if (this.addrs != null) {
            count = this.addrs.size();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        Object object = null;
        // A position at or past the end, or an unset list, gives null instead of an item.
        if ((this.addrs != null) && (position < this.addrs.size())) {
            object = this.addrs.get(position);
        }
        return object;
    }

    public final void removeItem(int paramInt) {
        // An index at or past the end is ignored. For example, with three rows, removing index 1
        // leaves two rows, and the row formerly at 2 rebinds as position 1 with a new delete
        // listener.
        if (paramInt < this.addrs.size()) {
            this.addrs.remove(paramInt);
            notifyDataSetChanged();
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setListData3(ArrayList<CheckInAddr> arrayList) {
        // A null argument keeps the current list. ArrayList.clone is a shallow copy, so the
        // adapter owns its own list while the CheckInAddr objects are still shared with the
        // caller. The adapter is not notified here, so the caller must trigger the refresh.
        if (arrayList != null) {
            this.addrs = ((ArrayList) arrayList.clone());
        }
        Logger.info("CheckInManagerAdapter", "setListData(), mLV.size():" + (this.addrs != null ? this.addrs.size() : 0) + ", ls.size:" + (arrayList != null ? arrayList.size() : 0));
    }

    public final void setListener(OnAddrRemovedListener onAddrRemovedListener) {
        // The listener is told the address id before the row is removed locally; with no listener
        // set, confirming a delete does nothing.
        this.listener = onAddrRemovedListener;
    }

    Context context;
    AlertDialog deleteDialog;
    private ListView listView;
    private LayoutInflater inflater;
    private ArrayList<CheckInAddr> addrs;

    private final class CheckInViewHolder {
        public TextView addrName;

        public TextView addrDetail;

        public Button editButton;

        public Button deleteButton;
    }

    public interface OnAddrRemovedListener {
        void onAddrRemoved(String addrId);
    }
}

/*
 * List adapter for hot points, each row showing a name, an address and a radio button that mirrors
 * the bean's selected flag. Rows are recycled through a HotPointViewHolder stored in the view's
 * tag. The first row's name gets a highlight color. The adapter reads the list it was given
 * directly, so changes to that list appear after the list view is refreshed.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.HotPointBean;

import java.util.List;

public final class HotPointAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HotPointBean> pointList;

    public HotPointAdapter(Context context, List<HotPointBean> pointList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pointList = pointList;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null.
        return pointList.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the end return null instead of throwing.
        return (i < pointList.size()) ? pointList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotPointViewHolder h;
        if (view == null) {
            // Inflating against the parent with attachToRoot false keeps the layout's own layout
            // parameters without adding the row to the parent.
            view = inflater.inflate(R.layout.hotpoint_list_item, viewGroup, false);

            h = new HotPointViewHolder();
            h.nameView = (TextView) view.findViewById(R.id.tv_hotpoint_item_name);
            h.addressView = (TextView) view.findViewById(R.id.tv_hotpoint_item_address);
            h.selectRadio = (RadioButton) view.findViewById(R.id.rb_hotpoint_item_select);

            view.setTag(h);
        } else {
            h = (HotPointViewHolder) view.getTag();
        }

        HotPointBean hotPoint = pointList.get(i);
        h.nameView.setText(hotPoint.getPointName());
        h.addressView.setText(hotPoint.getPointAddress());
        // The check state is set on every bind because a recycled radio button keeps the state of
        // its previous row.
        h.selectRadio.setChecked(hotPoint.isSelected());
        // 第一项的名称用蓝色显示
        if (i == 0) {
            h.nameView.setTextColor(Color.parseColor("#18aeed"));
        } else {
            h.nameView.setTextColor(Color.parseColor("#333333"));
        }

        return view;
    }

    public static final class HotPointViewHolder {
        public TextView nameView;
        public TextView addressView;
        public RadioButton selectRadio;
    }
}

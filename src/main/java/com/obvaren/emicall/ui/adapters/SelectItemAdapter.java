/*
 * List adapter that shows an array of strings as rows and highlights in red the one equal to the
 * selected string given at construction. Each row is recycled through SelectItemViewHolder and
 * re-colored on every bind.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class SelectItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private String[] items;
    private String selected;


    public SelectItemAdapter(Context context, String[] items, String selected) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the end return null.
        return (i < items.length) ? items[i] : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectItemViewHolder holder;
        String item = items[i];
        if (view == null) {
            view = inflater.inflate(R.layout.select_item, viewGroup, false);
            holder = new SelectItemViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (SelectItemViewHolder) view.getTag();
        }

        // The default color is set first on every bind, since a recycled row may still be red from
        // the selected item.
        holder.nameView.setTextColor(context.getResources().getColor(R.color.select_item_color));
        // The selected string must be non-null because equals is called on it. Only an item equal
        // to it turns red, so selected "B" over items A, B, C colors only B.
        if (selected.equals(item)) {
            holder.nameView.setTextColor(Color.RED);
        }
        holder.nameView.setText(item);
        return view;
    }

    public static final class SelectItemViewHolder {
        public TextView nameView;
    }
}

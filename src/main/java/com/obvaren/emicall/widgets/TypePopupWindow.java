/*
 * Shows the given results as a white single-column list inside the popup. A tap looks the item up
 * in that same list, passes it to the listener if one is set, and then dismisses the popup whether
 * or not anyone was told.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaren.emicall.models.TeleMarketResultInfo;

import java.util.List;

/**
 * Drop-down list of the telemarketing call results; picking one reports it and closes the list.
 */
public final class TypePopupWindow extends PopupWindow {

    public interface OnSelectListener {
        void onSelected(TeleMarketResultInfo info);
    }

    private OnSelectListener listener;

    public TypePopupWindow(Context context, final List<TeleMarketResultInfo> infos) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<TeleMarketResultInfo>(context,
                android.R.layout.simple_list_item_1, infos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a lone TextView, so the cast holds; its text is replaced
                // by cm_result instead of the item's toString().
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).cm_result);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it can be set after construction or
                // replaced later.
                if (listener != null) {
                    listener.onSelected(infos.get(position));
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}

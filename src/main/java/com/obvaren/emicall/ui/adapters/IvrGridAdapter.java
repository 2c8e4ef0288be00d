/*
 * Backs a draggable grid of IVR slots, each showing the assigned numbers as contact names or as
 * raw numbers. A fresh view is inflated for every position and its image is saved by position for
 * callers. Dragging goes through the IvrGridListener calls: setHiddenPosition hides the cell being
 * dragged, and moveItem reorders the backing list. Slots with no name show a numbered placeholder
 * image and a prompt to set them up.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.IVRItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IvrGridAdapter extends BaseAdapter implements IvrGridListener{
    private Context context;//上下文
    private ArrayList<IVRItem> ivrItems;//存放数据的ArrayList
    public ArrayList<IVRItem> getIvrItems(){
        return ivrItems;
    }
    private LayoutInflater inflater;
    /**
     * 记录拖动哪个条目了
     */
    private int selectedPosition = -1;

    /**
     * Holds the image of each position; every getView call replaces the entry at its position.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    public List<ImageView> getImageViews() {
        return imageViews;
    }

    /**
     * Placeholder images indexed by position for slots whose name is empty.
     */
    private int[] drawableIds = {R.drawable.ivr_item_1, R.drawable.ivr_item_2, R.drawable.ivr_item_3, R.drawable.ivr_item_4, R.drawable.ivr_item_5, R.drawable.ivr_item_6, R.drawable.ivr_item_7, R.drawable.ivr_item_8, R.drawable.ivr_item_9};

    /**
     * Total count of numbers across all slots; an empty list gives 0.
     */
    public int countNumbers() {
        int total = 0;
        for (IVRItem item : ivrItems) {
            total += item.getNumbers().size();
        }
        return total;
    }

    public IvrGridAdapter(Context context, ArrayList<IVRItem> list){
        this.context = context;
        ivrItems = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return ivrItems.size();
    }

    @Override
    public Object getItem(int position) {
        return ivrItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.info("DragAdapter", "getView " + position);
        IVRItem item = ivrItems.get(position);
        // Inflated fresh on every call; convertView is not reused.
        View v = inflater.inflate(R.layout.drag_grid_item, null);
        ImageView image = (ImageView) v.findViewById(R.id.item_image);
        // Replaces the entry at an existing position or appends the next one, so the list grows as
        // getView reaches each new position.
        if (position < imageViews.size()) {
            imageViews.set(position, image);
        } else {
            imageViews.add(image);
        }
        TextView text = (TextView) v.findViewById(R.id.item_text);

        TextView dep = (TextView) v.findViewById(R.id.tv_department);
        String number = "";
        for (String num : item.getNumbers()) {
            ContactItem c = WebContactInfo.getInstance().getContactByAccount(num);
            // Each number becomes its contact's display name when the web contact cache knows it.
            // Otherwise the number itself is used, and every entry is followed by a space.
            number += (c != null ? c.displayname : num) + " ";
        }
        // A non-empty name marks the slot as set up.
        if (!TextUtils.isEmpty(item.getName())) {
            image.setImageResource(R.drawable.ivr_item_setted);
            text.setText(number);
            text.setTextColor(context.getResources().getColor(R.color.black));
        }
        else {
            image.setImageResource(drawableIds[position]);
            text.setText(R.string.switch_click_setting);
            text.setTextColor(context.getResources().getColor(R.color.black));
        }
        dep.setText(item.getName());

        if(position == selectedPosition){
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void moveItem(int oldPos,int newPos){
        // Moves one item to newPos, shifting the items in between by one. From [A,B,C,D] with
        // oldPos 1 and newPos 3, the swaps give [A,C,D,B].
        IVRItem item = ivrItems.get(oldPos);
        if(oldPos<newPos){
            for(int i=oldPos; i<newPos; i++){
                Collections.swap(ivrItems,i,i+1);
            }
        }
        else if(oldPos>newPos){
            for(int i=oldPos; i>newPos; i--){
                Collections.swap(ivrItems,i,i-1);
            }
        }
        // After the swaps the item already sits at newPos; this leaves it there.
        ivrItems.set(newPos,item);
    }

    @Override
    public void setHiddenPosition(int position){
        selectedPosition = position;
        // Rebinds all cells so the hidden cell and the one shown again both update.
        notifyDataSetChanged();
    }
}

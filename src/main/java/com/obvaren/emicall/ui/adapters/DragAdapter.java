/*
 * Grid adapter for IVR entries that a drag grid can reorder and partly hide through the
 * DragGridBaseAdapter calls. Each entry shows the display names of its numbers, looked up in
 * WebContactInfo. An entry with no name shows a numbered placeholder image and a prompt instead.
 * getView also records each position's ImageView in a list exposed to callers.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private static final String TAG = "DragAdapter";

    private Context mContext;

    private ArrayList<IVRItem> list;
    private LayoutInflater mInflater;
	private int mHidePosition = -1;
    
    
    public DragAdapter(Context context, ArrayList<IVRItem> list){
    	mContext = context;
        this.list=list;
        mInflater = LayoutInflater.from(context);
    }

	/**
	 * Returns the live list, so callers see every later replacement made by getView.
	 */
	public List<ImageView> getImageViewList() {
		return imageViewList;
	}

	/**
	 * Holds the image of each position; every getView call replaces the entry at its position.
	 */
	private  List<ImageView> imageViewList = new ArrayList<ImageView>();

	public ArrayList<IVRItem> getList() {
		return list;
	}

	public void setList(ArrayList<IVRItem> list) {
		this.list = list;
	}

    /**
     * Total count of numbers across all entries, e.g. entries holding 2, 0 and 1 numbers give 3.
     */
    public int getSwitchNum() {
        int switchNum = 0;
        for(IVRItem item:list) {
            switchNum += item.getNumbers().size();
        }
        return switchNum;
    }

	@Override
    public int getCount() {
    	return list.size();
    }

    @Override
    public Object getItem(int position) {
    	return list.get(position);
    }

    @Override
    public long getItemId(int position) {
    	   	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// 获得item,根据item的结构来填充出界面
		Log.i(TAG,"getView " + position);
		IVRItem item = list.get(position);
        // Inflates a fresh view on each call without reusing convertView, so each view in
        // imageViewList is the one most recently built for its position.
        View view = mInflater.inflate(R.layout.drag_grid_item, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.item_image);
		if (position < imageViewList.size()) {
			imageViewList.set(position, mImageView);
		} else {
			imageViewList.add(mImageView);
		}
        TextView mTextView = (TextView) view.findViewById(R.id.item_text);
        TextView mIdView = (TextView) view.findViewById(R.id.tv_department);
        // Unknown accounts keep the raw number in the label, and each name is followed by a space.
        String webName = "";
        for(String num:item.getNumbers()){
            webName += getWebName(num) + " ";
        }
        // A named entry counts as configured and shows the set image; otherwise the placeholder is
        // chosen by position from mIVRDrawables.
        if (!TextUtils.isEmpty(item.getName())) {
        	mImageView.setImageResource(R.drawable.ivr_item_setted);
            mTextView.setText(
                    webName
                    
                        
                        );
            mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			mImageView.setImageResource(mIVRDrawables[position]);
			mTextView.setText(R.string.switch_click_setting);
			mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
        mIdView.setText(item.getName());

		// The hidden position stays laid out but invisible, leaving a gap in the grid while it is
		// dragged.
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

        return view;
    }

    private String getWebName(String num){
        ContactItem item = WebContactInfo.getInstance().getContactByAccount(num);
        String name = num;
        if (item != null) {
            name = item.displayname;
        }

        return name;
    }
    
    /**
     * Nine placeholders indexed by position, covering positions 0 to 8 only.
     */
    private  int [] mIVRDrawables = new int [] {
    		R.drawable.ivr_item_1,
    		R.drawable.ivr_item_2,
    		R.drawable.ivr_item_3,
    		R.drawable.ivr_item_4,
    		R.drawable.ivr_item_5, 
    		R.drawable.ivr_item_6,
    		R.drawable.ivr_item_7, 
    		R.drawable.ivr_item_8,
    		R.drawable.ivr_item_9 
	};

    /**
     * Moves one entry from oldPosition to newPosition by adjacent swaps, shifting the entries
     * between them by one. For example, [A,B,C,D,E] with old 1 and new 4 becomes [A,C,D,E,B].
     */
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        IVRItem temp = list.get(oldPosition);
        if(oldPosition < newPosition){
            for(int i=oldPosition; i<newPosition; i++){
                Collections.swap(list, i, i+1);
            }
        }else if(oldPosition > newPosition){
            for(int i=oldPosition; i>newPosition; i--){
                Collections.swap(list, i, i-1);
            }
        }
        list.set(newPosition, temp);
    }


	@Override
	public void setHideItem(int hidePosition) {
		// -1, the initial value, hides nothing; the notify call redraws the grid at once.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}	
	public final class DragHolder{
		public TextView title;
		public TextView content;
		public TextView more;
	}

}

/*
 * Feeds a ListView with check-in records held as DayAndTime items, inflating one row per record
 * and filling in its date, time, location and photo. setListData2 stores a shallow copy of the
 * caller's list, and getCount, getItem, findByTimestamp and getView all read that copy. In "query"
 * mode getView walks the list from the end, while "checkin" mode keeps list order; getItem uses
 * list order in both modes. A row whose photo file decodes gets a CheckInPhotoClickListener, which
 * opens the photo screen through this adapter's context field.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 签到列表的adapter
 */
public final class CheckInAdapter extends BaseAdapter {

	/**
	 * context
	 */
	Context context = null;

	/**
	 * 签到默认模式：签到界面
	 */
	private String mode = "checkin";

	/**
	 * inflater
	 */
	private LayoutInflater inflater = null;

	/**
	 * 列表数据
	 */
	private ArrayList<DayAndTime> dayTimes = null;
	
	private ListView listView;
	
	/**
	 * Keeps a row's child views so a recycled row skips the findViewById lookups; getView stores
	 * it as the row view's tag and reads it back on reuse.
	 */
	private final class CheckInViewHolder {
		TextView dayView; //日期
		TextView timeView; // 时间
		TextView addressView; // 地址
		ImageView photoView; //照片
		View bottomLine; //每天最后一条签到底部有横线
	}
	
	/**
	 * mode is expected to be "checkin" or "query"; with any other value getView picks no record
	 * and returns the row unfilled. dayTimes stays null until setListData2 is called, and until
	 * then getCount reports 0.
	 */
	public CheckInAdapter(Context context, ListView listView, String mode) {
		super();
		Logger.info("OutsideCheckInAdapter", "CheckInAdapter()");
		this.context = context;
        inflater = LayoutInflater.from(context); // 获取LayoutInflater实例
        this.listView = listView;
        this.mode = mode;
    }

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayAndTime data = null;
		if(mode.equals("checkin")){
			// "checkin" maps the position straight onto the list index.
			data = (DayAndTime) dayTimes.get(position);
		} else if(mode.equals("query")){
			// Reverses the order: with 5 records, position 0 reads index 4 and position 4 reads
			// index 0.
			data = (DayAndTime) dayTimes.get(dayTimes.size() - 1 - position);
		}
		
		Logger.info("OutsideCheckInAdapter", "getView(), position:" + position + ", mLV.size():" + dayTimes.size());
		
		CheckInViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the row does not take layout parameters from the
			// ListView.
			convertView = inflater.inflate(R.layout.outside_checkin_item, null);
			
			viewHolder = new CheckInViewHolder();
			// Every freshly inflated row carries its holder as its tag, which is what lets the
			// else branch below recover it from a recycled view.
			convertView.setTag(viewHolder);
			viewHolder.dayView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
		} else {
			viewHolder = (CheckInViewHolder) convertView.getTag();
		}
		
		if (viewHolder != null && data != null) {
			//如果是第一条，或者当前签到日期为每天的第一条，则要显示日期
			if(position == 0){
				Logger.info("OutsideCheckInAdapter", "getView(), position == 0.");
				viewHolder.dayView.setText(data.getDay());
				viewHolder.dayView.setVisibility(View.VISIBLE);
			} else {
				// Later rows show the date only when the record is flagged as the day's first; the
				// other branch hides the date and puts the raw time in the time view before the
				// trimming below.
				if(data.getFirstOfDay()){
					Logger.info("OutsideCheckInAdapter", "getView(), getFirstOfDay.");
					viewHolder.dayView.setText(data.getDay());
					viewHolder.dayView.setVisibility(View.VISIBLE);
				} else {
					Logger.info("OutsideCheckInAdapter", "getView(), position > 0.");
					viewHolder.dayView.setVisibility(View.GONE);
					viewHolder.timeView.setText(data.getTime());
				}
				
			}
			
			// The divider is hidden on a record flagged as the last of its day and shown on every
			// other record.
			if(data.isLastOfDay()){
				viewHolder.bottomLine.setVisibility(View.GONE);
			} else {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
			
			//时间，去掉秒钟
			if(data.getTime().length() == 8){
				viewHolder.timeView.setText(data.getTime().substring(0, 5));
			}
			
			//地址
			viewHolder.addressView.setText(data.getLocation());
			
			//照片
			if(data.getPhotoLocalUrl() != null && !data.getPhotoLocalUrl().equals("") && 
					!data.getPhotoLocalUrl().equals(context.getResources().getString(R.string.check_in_photo_default))){
				// A photo is shown only when the path is non-null, non-empty and differs from the
				// check_in_photo_default string resource; otherwise the image view is hidden.
				String photoLocalUrl = data.getPhotoLocalUrl();
				File file = new File(photoLocalUrl);
				if(file.exists()){
					// The bitmap is decoded during getView; a null result clears the image instead
					// of showing a stale one.
					Bitmap bm2 = FileUtils.loadSampledBitmap(photoLocalUrl);
					if(bm2 != null){
						// The click listener is attached only when a bitmap was decoded, and it
						// carries this record's path.
						viewHolder.photoView.setImageBitmap(bm2);
						
						//照片点击事件
						viewHolder.photoView.setOnClickListener(new CheckInPhotoClickListener(this, photoLocalUrl));
						
					} else {
						viewHolder.photoView.setImageBitmap(null);
					}
				} else {
					viewHolder.photoView.setImageBitmap(null);
				}
				// The image view stays visible when the path is set but the file is missing or
				// cannot be decoded, leaving it empty.
				viewHolder.photoView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.photoView.setVisibility(View.GONE);
			}
			
		}
		
		return convertView;
	}
	
	
    /**
     * <获取总条数>
     * @return
     */
    @Override
    public int getCount() {
        // Reports 0 while no data has been set, so the ListView requests no rows.
        return dayTimes != null ? dayTimes.size() : 0;
    }

    /**
     * <获取实体内容>
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Uses list order regardless of mode, and returns null for a position past the end or when
        // no data is set.
        return dayTimes == null ? null : (dayTimes.size() > position ? dayTimes
                .get(position) : null);
    }
    
    /**
     * Linear search returning the first record whose timestamp equals the argument, or null for a
     * null timestamp, no data or no match. getTimestamp() is called on each record until a match,
     * so those records need a non-null timestamp.
     */
    public Object findByTimestamp(String timestamp){
    	if(timestamp == null || dayTimes == null || dayTimes.size() <= 0){
    		return null;
    	}
    	
    	for(int i = 0 ; i < dayTimes.size(); i++){
    		if(dayTimes.get(i).getTimestamp().equals(timestamp)){
    			return dayTimes.get(i);
    		}
    	}
    	return null;
    }

    /**
     * <获取索引的ID>
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The position itself is used as the id.
        return position;
    }
    
    /**
     * <设置列表内容>
     * @param dayTimes 
     */
    public void setListData2(ArrayList<DayAndTime> dayTimes) {
    	// A null argument keeps the previous data. The clone copies the list but shares the
    	// DayAndTime objects, and no refresh is triggered here, so the caller calls
    	// notifyDataSetChanged.
    	if(dayTimes != null){
    		this.dayTimes = (ArrayList<DayAndTime>) dayTimes.clone();
    	}
    	
    	Logger.info("OutsideCheckInAdapter", "setListData(), mLV.size():" + getCount());
    }
	
}

/*
 * Lets the user choose a check-in radius from seven fixed options, 50 to 500, each shown with the
 * localized meters suffix. The "currentRange" extra is parsed into a number that marks the
 * matching option in selectedMap, and the adapter draws a pressed or normal icon from that map.
 * Row taps go to RangeItemClickListener. Confirm returns whatever the currentRange field holds as
 * "returnRange".
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;

import java.util.HashMap;

@SuppressLint("InflateParams") 
public class AttendanceRangeActivity extends BaseActivity implements OnClickListener {
	

	private final String TAG = "AttendanceRangeActivity";
	String[] rangeOptions;
	String currentRange;
	/**
	 * Keyed by the full option label, such as 50 followed by the meters string, so lookups must
	 * use rangeOptions entries.
	 */
	HashMap<String, Boolean> selectedMap;
	RangeAdapter rangeAdapter;

	private Button backButton; // 返回

	private TextView okView; // 确定
	
	private ListView rangeList;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.attendance_range_layout);
		// The labels are the number followed by the check_in_meters string; selectedMap keys and
		// the row text both come from this array.
		rangeOptions=new String[]{
				50+getResources().getString(R.string.check_in_meters),
				100+getResources().getString(R.string.check_in_meters),
				150+getResources().getString(R.string.check_in_meters),
				200+getResources().getString(R.string.check_in_meters),
				300+getResources().getString(R.string.check_in_meters),
				400+getResources().getString(R.string.check_in_meters),
				500+getResources().getString(R.string.check_in_meters)
		};
		currentRange = getIntent().getStringExtra("currentRange");
		// The extra must be present and be digits followed by exactly one trailing character; for
		// example "150m" becomes 150. A missing extra, or a remainder that is not an integer,
		// throws here.
		int currentRangeInt = Integer.parseInt(currentRange.substring(0, currentRange.length()-1));
		selectedMap = new HashMap<String, Boolean>();
		for(int i=0;i<rangeOptions.length;i++){
			selectedMap.put(rangeOptions[i], false);
		}
		// Only these seven values mark an option. Any other radius leaves every row unmarked,
		// while currentRange still holds the original value.
		switch (currentRangeInt) {
		case 50:
			selectedMap.put(rangeOptions[0], true);
			break;
		case 100:
			selectedMap.put(rangeOptions[1], true);
			break;
		case 150:
			selectedMap.put(rangeOptions[2], true);
			break;
		case 200:
			selectedMap.put(rangeOptions[3], true);
			break;
		case 300:
			selectedMap.put(rangeOptions[4], true);
			break;
		case 400:
			selectedMap.put(rangeOptions[5], true);
			break;
		case 500:
			selectedMap.put(rangeOptions[6], true);
			break;
		default:
			break;
		}
		backButton = (Button) findViewById(R.id.btn_attendance_back);
		okView = (TextView) findViewById(R.id.tv_attendance_ok);
		rangeList = (ListView) findViewById(R.id.lv_attendance_range);
		rangeAdapter = new RangeAdapter();
		rangeList.setAdapter(rangeAdapter);
		rangeList.setOnItemClickListener(new RangeItemClickListener(this));
		
		backButton.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attendance_back:
			finish();
			break;
		case R.id.tv_attendance_ok:
			Intent intent = getIntent();
			// Returns the currentRange field on the launching intent, so the caller's own extras
			// come back as well.
			intent.putExtra("returnRange", currentRange);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	
	final class RangeAdapter extends BaseAdapter{
		
		@Override
		public final int getCount() {
			return rangeOptions.length;
		}

		@Override
		public final Object getItem(int position) {
			return rangeOptions[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			RangeItemHolder itemHolder;
			// The holder and its view lookups are created only when a row is inflated; recycled
			// rows reuse them through the tag.
			if (convertView == null) {
				itemHolder = new RangeItemHolder();
				convertView = LayoutInflater.from(AttendanceRangeActivity.this).inflate(R.layout.range_choose_item, null);
				convertView.setTag(itemHolder);
				itemHolder.rangeIcon = (ImageView) convertView.findViewById(R.id.iv_identify);
				itemHolder.rangeText = (TextView) convertView.findViewById(R.id.customer_name);
			} else {
				itemHolder = (RangeItemHolder) convertView.getTag();
			}

			itemHolder.rangeText.setText(rangeOptions[position]);
			// Each row shows the pressed icon when its label maps to true, so more than one row
			// can appear selected if the map says so.
			if (selectedMap.get(rangeOptions[position])) {
				itemHolder.rangeIcon.setBackgroundResource(R.drawable.ic_single_mode_pressed);
			} else {
				itemHolder.rangeIcon.setBackgroundResource(R.drawable.ic_single_mode_normal);
			}
			return convertView;
		}
	}


	private final class RangeItemHolder {
		private TextView rangeText;
		private ImageView rangeIcon;
	}

}

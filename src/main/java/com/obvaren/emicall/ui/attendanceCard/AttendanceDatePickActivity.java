/*
 * Lets the user tick weekdays in a seven-row list and returns the choice to the activity that
 * launched it. onCreate builds localized Monday-to-Sunday names and marks each one false in
 * selectedMap. It then marks true the names found in the comma-separated "date" extra. Row taps
 * flip a map entry, and the adapter redraws every check icon from the map. Confirm walks the names
 * in order and returns a display string plus a parallel string of day codes.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;

import java.util.HashMap;

public class AttendanceDatePickActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private Button backButton; // 返回按钮
	private TextView okView; // 确定按钮
	private ListView dateList;
	private String[] weekdayNames; // 星期列表
	/**
	 * Aligned by index with weekdayNames: index 0 (Monday) maps to "w-1" and index 6 (Sunday) maps
	 * to "w-0", so both arrays must keep the same order.
	 */
	private String[] weekdayCodes={"w-1","w-2","w-3","w-4","w-5","w-6","w-0"};
	private DateAdapter<String> dateAdapter;
	/**
	 * Keyed by the localized display name, not by index; onClick and getView both look entries up
	 * through weekdayNames.
	 */
	private HashMap<String, Boolean> selectedMap;
	private String mode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.attendance_date_pick_layout);
		// Every weekday gets a false entry before the preselection is applied, so later get()
		// calls never unbox a missing value for a listed name.
		selectedMap=new HashMap<String, Boolean>();
		weekdayNames = new String[]{getResources().getString(R.string.monday),
				getResources().getString(R.string.tuesday),
				getResources().getString(R.string.wednesday),
				getResources().getString(R.string.thursday),
				getResources().getString(R.string.friday),
				getResources().getString(R.string.saturday),
				getResources().getString(R.string.sunday)};
		for(int i=0;i<weekdayNames.length;i++){
			selectedMap.put(weekdayNames[i], false);
		}
		final Intent intent = getIntent();
		final String selectedItemName = intent.getStringExtra("date"); // 已选中的日期，逗号分隔
		mode=intent.getStringExtra("mode");
		if(!TextUtils.isEmpty(selectedItemName)){
			String[] selectedName=selectedItemName.split(",");
			for(int i=0;i<selectedName.length;i++){
				// A preselected name that matches no weekday adds a key that nothing reads,
				// because every lookup iterates weekdayNames.
				selectedMap.put(selectedName[i], true);
			}
		}
		dateList = (ListView) findViewById(R.id.lv_attendance_date);
		backButton = (Button) findViewById(R.id.btn_attendance_back);
		okView = (TextView) findViewById(R.id.tv_attendance_ok);
		// Mode "read" only hides the confirm button; disabling row taps depends on the separate
		// "model" extra checked below.
		if("read".equals(mode)){
			okView.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(this);
		okView.setOnClickListener(this);
		dateAdapter = new DateAdapter<String>();
		dateList.setAdapter(dateAdapter);
		dateList.setOnItemClickListener(this);
		String model = getIntent().getStringExtra("model");
		if (model != null && model.equals("read")) {
			dateList.setEnabled(false);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attendance_back:
			finish();
			break;
		case R.id.tv_attendance_ok:
			// Both strings are built in Monday-to-Sunday order, whatever order the rows were
			// tapped in; with Wednesday and Monday ticked they become "Monday,Wednesday," and
			// "w-1,w-3,".
			String dateSets = "";
			String datesToPost = "";
			for (int i = 0; i < weekdayNames.length; i++) {
				if (selectedMap.get(weekdayNames[i])) {
					dateSets = dateSets + weekdayNames[i] + ",";
					datesToPost = datesToPost + weekdayCodes[i] + ",";
				}
			}
			// With nothing ticked, a toast is shown and the screen stays open with no result set.
			if(dateSets.equals("")){
				Toast.makeText(this, getResources().getString(R.string.no_attendance_date), Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the display string is trimmed; datesToPost is returned with its trailing comma.
			if (dateSets.endsWith(",")) {
				dateSets = dateSets.substring(0, dateSets.length() - 1);
			}
			// Exactly Monday through Friday collapses to the mon_to_fri label; any other set,
			// including all seven days, is returned as the plain list.
			String returnDate = dateSets.equals(getResources().getString(R.string.monday)+","
					+getResources().getString(R.string.tuesday)+","
					+getResources().getString(R.string.wednesday)+","
					+getResources().getString(R.string.thursday)+","
					+getResources().getString(R.string.friday)) ? getResources().getString(R.string.mon_to_fri)
					: dateSets;
			// Reuses the launching intent, so the caller's original extras come back alongside the
			// two results.
			Intent data = getIntent();
			data.putExtra("returnDate", returnDate);
			data.putExtra("dateToPost", datesToPost);
			this.setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes weekdayNames directly, matching the adapter's row order.
		selectedMap.put(weekdayNames[position], !selectedMap.get(weekdayNames[position]));
		dateAdapter.notifyDataSetChanged();
	}


	/**
	 * 星期列表适配器
	 **/
	private final class DateAdapter<T> extends BaseAdapter {
		

		@Override
		public final int getCount() {
			return weekdayNames.length;
		}

		@Override
		public final Object getItem(int position) {
			return weekdayNames[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// The views are looked up again on every call, even when a recycled row supplies its
			// holder. An unselected icon is INVISIBLE rather than GONE, so the row layout does not
			// shift.
			DateItemHolder itemHolder = new DateItemHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AttendanceDatePickActivity.this).inflate(R.layout.attendance_datepick_item, null);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (DateItemHolder) convertView.getTag();
			}
			itemHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			itemHolder.dateIcon = (ImageView) convertView.findViewById(R.id.iv_date);
			itemHolder.dateText.setText(weekdayNames[position]);
			if (selectedMap.get(weekdayNames[position])) {
				itemHolder.dateIcon.setVisibility(View.VISIBLE);
				itemHolder.dateIcon.setBackgroundResource(R.drawable.ic_selected);
			} else {
				itemHolder.dateIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private final class DateItemHolder {
		private TextView dateText;
		private ImageView dateIcon;
	}

}

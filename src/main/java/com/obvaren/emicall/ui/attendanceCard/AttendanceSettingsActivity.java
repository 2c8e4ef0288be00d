/*
 * Shows the attendance groups fetched through WebService as list rows, with a loading dialog shown
 * while they load. showGroups turns each group in groups into an AttendanceBean row (name, first
 * shift times, day summary, whether it is in effect). It also gathers the member uids of all
 * groups. Tapping a row opens NewAttendanceRuleActivity in edit mode with that group and the uid
 * list. An OK result from it sets this screen's own result to OK and reloads the groups.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.AttendanceBean;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendanceSettingsActivity extends BaseActivity implements
		OnItemClickListener {

	private final String TAG = "AttendanceSettingsActivity";
	private RelativeLayout nameLayout;
	private Button backButton;
	private ListView listView;

	List<AttendanceGroup> groups;
	SettingsAdapter adapter;
	List<AttendanceBean> attendanceBeans;
	ArrayList<String> hasInGroupUids;
	/**
	 * Maps each work-time entry's getH_day() value to a day name; showGroups cannot run until
	 * onCreate assigns it.
	 */
	Map dayNames;
	LoadingDialog loadingDialog10 = null;

	/**
	 * Matched in onActivityResult so that only results from the rule editor trigger a reload.
	 */
	private final int REQUEST_CODE = 100;

	/**
	 * 根据获取到的考勤组生成列表数据并刷新
	 */
	static void showGroups(AttendanceSettingsActivity activity) {
		// Both lists are cleared first, so each reload replaces the rows and uids instead of
		// appending duplicates.
		activity.attendanceBeans.clear();
		activity.hasInGroupUids.clear();
		for (AttendanceGroup group : activity.groups) {
			AttendanceBean bean = new AttendanceBean();
			bean.setAttendanceName(group.agName);
			// Start and end times come only from the first work-time entry; a group without
			// entries leaves them unset.
			if (group.work_plan.getWork_time() != null && group.work_plan.getWork_time().size() > 0) {
				bean.setStartTime(((AttendanceWorkPlan.WorkTimeBean) group.work_plan.getWork_time().get(0))
						.getWork_start());
				bean.setEndTime(((AttendanceWorkPlan.WorkTimeBean) group.work_plan.getWork_time().get(0))
						.getWork_off());
			}
			String dateText = "";
			if (group.work_plan.getWork_time() != null && group.work_plan.getWork_time().size() > 0) {
				String allDays = "";
				for (AttendanceWorkPlan.WorkTimeBean workTime : group.work_plan.getWork_time()) {
					allDays = allDays + activity.dayNames.get(workTime.getH_day()) + ",";
				}
				// The trailing comma is dropped before comparing. Only exactly Monday to Friday,
				// in that order, becomes the mon_to_fri label.
				if (allDays.substring(0, allDays.length() - 1)
						.equals(activity.getResources().getString(R.string.monday) + ","
						+ activity.getResources().getString(R.string.tuesday) + ","
						+ activity.getResources().getString(R.string.wednesday) + ","
						+ activity.getResources().getString(R.string.thursday) + ","
						+ activity.getResources().getString(R.string.friday))) {
					dateText = activity.getResources().getString(R.string.mon_to_fri);
				} else if (group.work_plan.getWork_time().size() <= 3) {
					String days = "";
					for (AttendanceWorkPlan.WorkTimeBean workTime : group.work_plan.getWork_time()) {
						days = days + activity.dayNames.get(workTime.getH_day()) + ",";
					}
					dateText = days.substring(0, days.length() - 1);
				} else {
					// 超过三天时只显示前三天
					AttendanceWorkPlan.WorkTimeBean first = (AttendanceWorkPlan.WorkTimeBean) group.work_plan
							.getWork_time().get(0);
					AttendanceWorkPlan.WorkTimeBean second = (AttendanceWorkPlan.WorkTimeBean) group.work_plan
							.getWork_time().get(1);
					AttendanceWorkPlan.WorkTimeBean third = (AttendanceWorkPlan.WorkTimeBean) group.work_plan
							.getWork_time().get(2);
					dateText = activity.dayNames.get(first.getH_day()) + ","
							+ activity.dayNames.get(second.getH_day()) + ","
							+ activity.dayNames.get(third.getH_day()) + "...";
				}
			}
			bean.setAttendanceDate(dateText);
			// The device clock is shifted by getTimeDiff. generate_time is read as seconds and
			// scaled by 1000 to milliseconds; a generation time later than the adjusted now marks
			// the group as not yet in effect.
			long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(activity);
			if (Long.parseLong(group.generate_time) * 1000L > now) {
				bean.setEffected(false);
			} else {
				bean.setEffected(true);
			}
			activity.attendanceBeans.add(bean);
			// Empty pieces are skipped, so ",a,,b" contributes only "a" and "b", and an empty uid
			// string contributes nothing.
			String[] uids = group.uid.split(",");
			if (uids.length != 0) {
				for (int i = 0; i < uids.length; i++) {
					if (!uids[i].equals("")) {
						activity.hasInGroupUids.add(uids[i]);
					}
				}
			}
		}
		// The adapter is notified once, after both lists are rebuilt.
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_settings_layout);
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		adapter = new SettingsAdapter();
		attendanceBeans=new ArrayList<AttendanceBean>();
		hasInGroupUids = new ArrayList<String>();
		nameLayout = (RelativeLayout) findViewById(R.id.rl_attendance_name);
		nameLayout.setOnClickListener(new AddRuleClickListener(this));

		// This list is the one the adapter reads through getCount and getView, and the one
		// showGroups fills.
		attendanceBeans = new ArrayList<AttendanceBean>();
		
		backButton = (Button) findViewById(R.id.btn_attendance_back);
		backButton.setOnClickListener(new CloseClickListener(this));
		listView = (ListView) findViewById(R.id.lv_attendance_list);
		adapter = new SettingsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Must be assigned before loadGroups runs, because the load result reaches showGroups,
		// which reads dayNames.
		dayNames = new WeekdayNameMap2(this);
		loadingDialog10 = new LoadingDialog(this, getResources().getString(
				R.string.get_rules_loading));
		loadingDialog10.setCancelable(true);
		loadGroups();
	}

	/**
	 * Shows the dialog, then requests the groups with argument "0"; the callback receives this
	 * activity.
	 */
	private void loadGroups() {
			loadingDialog10.show();
			WebService.fetchAttendanceGroups("0",
					new SettingsListCallback(this));
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes groups directly; this works because showGroups adds one bean per
		// group in the same order.
		AttendanceGroup attendanceGroup = groups.get(position);
		Intent intent = new Intent(this, NewAttendanceRuleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("attendanceGroup", attendanceGroup);
		// The editor receives the uids of every group, not only the tapped one.
		intent.putStringArrayListExtra("hasInGroupList", hasInGroupUids);
		intent.putExtra("model", "edit_attendance_rule_mode"); // 编辑考勤规则模式
		intent.putExtras(bundle);
		this.startActivityForResult(intent, REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// Passes OK on to this screen's own caller so it knows a rule changed, then refreshes
			// the list.
			setResult(RESULT_OK);
			loadGroups();
		}
	}

	
	private final class SettingsItemHolder {
		private TextView nameText;
		private TextView startTimeDisplay, endTimeDisplay, dateDisplay;
		private TextView startTimeText;
	}

	final class SettingsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return attendanceBeans.size();
		}

		@Override
		public final Object getItem(int position) {
			return attendanceBeans.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is made on each call but replaced by the tagged one when a row is
			// recycled; the view lookups happen only when a row is inflated.
			SettingsItemHolder itemHolder = new SettingsItemHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AttendanceSettingsActivity.this).inflate(
						R.layout.attendance_list_item, null);
				convertView.setTag(itemHolder);
				itemHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_attendance_name);
				itemHolder.startTimeDisplay = (TextView) convertView
						.findViewById(R.id.tv_attendance_start_time_display);
				itemHolder.endTimeDisplay = (TextView) convertView
						.findViewById(R.id.tv_attendance_end_time_display);
				itemHolder.dateDisplay = (TextView) convertView
						.findViewById(R.id.tv_attendance_date_display);
				itemHolder.startTimeText = (TextView) convertView
						.findViewById(R.id.tv_attendance_tips);

			} else {
				itemHolder = (SettingsItemHolder) convertView.getTag();
			}

			// The effective flag set in showGroups chooses between the start-now text and the
			// start-later tip.
			if (attendanceBeans.get(position).isEffected()) {
				itemHolder.startTimeText.setText(getResources().getString(
						R.string.start_time_now));
			} else {
				itemHolder.startTimeText.setText(getResources().getString(
						R.string.start_time_tip));
			}
			itemHolder.nameText.setText(attendanceBeans.get(position)
					.getAttendanceName());
			itemHolder.startTimeDisplay.setText(attendanceBeans.get(position)
					.getStartTime());
			itemHolder.endTimeDisplay.setText(attendanceBeans.get(position)
					.getEndTime());
			itemHolder.dateDisplay.setText(attendanceBeans.get(position)
					.getAttendanceDate());

			return convertView;
		}

	}

}

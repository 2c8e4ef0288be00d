/*
 * Builds the screen for creating or editing an attendance rule: a name, a start and end time, work
 * days, members, an optional leader, and check-in places and Wi-Fi networks. onCreate fills in
 * defaults (08:30 to 17:30 on five weekdays) or, in edit mode, copies them from the
 * AttendanceGroup passed in the intent and inflates one row per saved place and network. Each row
 * click opens a picker activity under its own request code, and onActivityResult writes the
 * returned value into both the shared fields and the on-screen text. Place and Wi-Fi rows are kept
 * in SparseArrays keyed by the inflated layout's hashCode, so a row's view and its data object
 * share one key. Tapping OK checks the collected state step by step, and commitRule then sends
 * either a create or an update request depending on whether groupId is empty.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.date.TimePicker;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.models.AttendanceWorkPlan.WorkTimeBean;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.Id;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideLocationActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A single onClick switch dispatches every row and button registered in onCreate, and the same
 * activity instance is handed to the helper listeners, threads and callbacks so they can reach its
 * package-private fields.
 */
@SuppressLint("InflateParams")
public class NewAttendanceRuleActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button deleteRuleButton;
	private TextView addWifiText;
	private TextView addPlaceText;
	TextView membersText;
	private TextView nameText;
	TextView startTimeText;
	private TextView leaderText;
	TextView endTimeText;
	private TextView dateText;
	private TextView okText;
	private TextView titleText;
	private LinearLayout wifiContainer;
	private LinearLayout placeContainer;

	private RelativeLayout leaderRow;
	private RelativeLayout deleteRow;
	private RelativeLayout membersRow;
	private RelativeLayout addPlaceRow;
	private RelativeLayout addWifiRow;
	private RelativeLayout nameRow;
	private RelativeLayout startTimeRow;
	private RelativeLayout endTimeRow;
	private RelativeLayout dateRow;

	/**
	 * Holds the "model" intent extra; only "new_attendance_rule_mode" and
	 * "edit_attendance_rule_mode" are compared against it.
	 */
	private String mode;
	private String epId;

	String groupName;
	/**
	 * An empty string marks a rule that does not exist on the server yet; commitRule relies on
	 * this to choose between add and update.
	 */
	String groupId;
	/**
	 * Times are kept as "HH:mm" text, for example "08:30", and the same text is shown in the time
	 * rows.
	 */
	String startTime;
	String endTime;
	/**
	 * Comma-separated localized day names for display only; workDays holds the matching day codes
	 * that are actually posted.
	 */
	private String days;
	private String dateToPost;
	private String startHour;
	private String startMinute;
	private String endHour;
	private String endMinute;

	/**
	 * Phone numbers of the chosen members; they are passed to the contact chooser as the
	 * preselection and counted against memberUids before submitting.
	 */
	ArrayList<String> memberNumbers;
	/**
	 * Uids that already belong to some attendance group, passed to the contact chooser as
	 * "has_in_group_people".
	 */
	ArrayList<String> hasInGroupUids;
	List<Id> memberIds;
	List<Id> memberIdsExtra;

	/**
	 * Comma-separated member uids sent to the server; OK refuses to submit while this is empty.
	 */
	String memberUids = "";
	// workplace
	double longitude;
	double latitude;
	String address;
	/**
	 * Default day codes for Monday to Friday; replaced by the saved h_day values in edit mode or
	 * by the picker's dateToPost list.
	 */
	private String[] workDays = new String[]{"w-1", "w-2", "w-3", "w-4", "w-5"};

	/**
	 * Place and Wi-Fi rows are keyed by the inflated layout's hashCode, and locations and
	 * wifiAddrs use the same key for the data behind each row.
	 */
	SparseArray<View> placeViews;
	SparseArray<View> wifiViews;
	SparseArray<AttendanceAddr> wifiAddrs;
	SparseArray<AttendanceLocation> locations;
	AttendanceWorkPlan workPlan;
	private AttendanceGroup attendanceGroup;  //已存在的规则
	private HashMap dayNames;
	ArrayList<ContactItem> leaders; //只有1个

	private final int defaultValue = 0;
	private final int stepValue = 2;
	private final int initialValue = 0;

	/**
	 * Shown by commitRule while a create or update request is running.
	 */
	LoadingDialog loadingDialog11 = null;

	private boolean isSuperIp = false;
	/**
	 * Holds the picker from the most recently opened time dialog; each time row click replaces it
	 * with a new one.
	 */
	TimePicker dateContextHolder;

	private Boolean pendingFlag = false;

	private Thread workerThread;
	Handler handler = new TextUpdateHandler(this);

	/**
	 * The leader uid is the first entry of leaders, or "" when no leader is chosen. An empty
	 * groupId sends a create request; any other value sends an update that also carries memberIds
	 * and memberIdsExtra. The loading dialog is shown before either request is issued.
	 */
	static void commitRule(NewAttendanceRuleActivity activity, String effectiveTime, List locationList, List wifiList) {
		activity.loadingDialog11.show();
		String leaderUid = "";
		if (activity.leaders != null && activity.leaders.size() > 0) {
			leaderUid = String.valueOf(activity.leaders.get(0).n_uid);
		}
		if (activity.groupId.equals("")) {
			WebService.addAttendanceRule(activity.groupId, activity.groupName, activity.memberUids, effectiveTime,
					activity.workPlan, locationList, wifiList, leaderUid, new CreateRuleCallback(activity));
		} else {
			WebService.updateAttendanceRule(activity.groupId, activity.groupName, activity.memberUids, effectiveTime,
					activity.workPlan, locationList, wifiList, leaderUid, activity.memberIds, activity.memberIdsExtra,
					new CreateRuleCallback2(activity));
		}
	}

	@SuppressWarnings("unchecked")
	static void collectGroupedUids(NewAttendanceRuleActivity activity, List groups) {
		activity.hasInGroupUids = new ArrayList<String>();
		if (groups != null && groups.size() != 0) {
			for (AttendanceGroup group : (List<AttendanceGroup>) groups) {
				String[] uids = group.uid.split(",");
				// Splitting "" yields one empty element, so the empty check below is what drops
				// blanks; for example "12,,34" adds only "12" and "34".
				if (uids.length != 0) {
					for (int i = 0; i < uids.length; i++) {
						if (!uids[i].equals("")) {
							activity.hasInGroupUids.add(uids[i]);
						}
					}
				}
			}
		}
	}

	// start of the next day in UTC+8, in seconds, corrected by the server time offset
	static String getTomorrowStartSeconds(NewAttendanceRuleActivity activity) {
		long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(activity);
		// The time is shifted by 28800000 (8 h) to UTC+8 first, so the day boundary is the UTC+8
		// midnight. For example, at 01:00 UTC on day N the shifted time is 09:00 on day N, the
		// next boundary is 00:00 on day N+1, and subtracting 8 h gives 16:00 UTC on day N.
		long local = now + 28800000L;
		return String.valueOf((local + 86400000L - local % 86400000L - 28800000L) / 1000L);
	}

	/**
	 * Current time shifted by the same server time difference as getTomorrowStartSeconds,
	 * truncated to whole seconds.
	 */
	static String getCurrentSeconds(NewAttendanceRuleActivity activity) {
		return String.valueOf((System.currentTimeMillis() - JsonOperations.getTimeDiff(activity)) / 1000L);
	}

	/**
	 * Turns the day-name list into short row text. Null gives "", and exactly the five weekday
	 * names give the single mon_to_fri label. Up to three names are joined back with commas; with
	 * more, only the first three are kept, followed by "...". For example "Mon,Wed,Fri,Sat"
	 * becomes "Mon,Wed,Fri...". An empty string splits into one empty element, which becomes ","
	 * and then "".
	 */
	private String formatDays(String dateString) {
		String fomateText;
		if (dateString == null) {
			fomateText = "";

		} else if (dateString.equals(getResources().getString(R.string.monday) + "," 
			+ getResources().getString(R.string.tuesday) + "," 
			+ getResources().getString(R.string.wednesday) + "," 
			+ getResources().getString(R.string.thursday) + "," 
			+ getResources().getString(R.string.friday))) {

			fomateText = getResources().getString(R.string.mon_to_fri);
			
		} else {
			// Rejoining with a trailing comma and cutting one character means a list of three or
			// fewer names comes out exactly as it went in.
			String temp[] = dateString.split(",");
			String temp1 = "";
			if (temp.length <= 3) {
				for (int i = 0; i < temp.length; i++) {
					temp1= temp1 + temp[i] + ",";
				}
				fomateText = temp1.substring(0, temp1.length() - 1);
			} else {
				fomateText = temp[0] + "," + temp[1] + "," + temp[2] + "...";
			}
		}
		return fomateText;

	}

	/**
	 * Each call creates and starts a new ResolveContactNamesThread; the field keeps only the
	 * latest one.
	 */
	private void startWorkerThread() {
		workerThread = new ResolveContactNamesThread(this);
		workerThread.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tablets are locked to landscape before the layout is inflated.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.new_attendacerule_layout);

		// 此处会添加内容
		wifiContainer = (LinearLayout) findViewById(R.id.ll_new_rule_addwifi);
		titleText = (TextView) findViewById(R.id.tv_attendance_title);
		backButton = (Button) findViewById(R.id.btn_attendance_back);
		okText = (TextView) findViewById(R.id.tv_attendance_ok);
		addPlaceText = (TextView) findViewById(R.id.tv_attendance_add_place);
		addWifiRow = (RelativeLayout) findViewById(R.id.rl_attendance_add_wifi);
		nameText = (TextView) findViewById(R.id.tv_attendance_name_display);
		nameRow = (RelativeLayout) findViewById(R.id.rl_attendance_name);
		startTimeText = (TextView) findViewById(R.id.tv_attendance_start_time_display);
		startTimeRow = (RelativeLayout) findViewById(R.id.rl_attendance_start_time);
		endTimeText = (TextView) findViewById(R.id.tv_attendance_end_time_display);
		endTimeRow = (RelativeLayout) findViewById(R.id.rl_attendance_end_time);
		dateText = (TextView) findViewById(R.id.tv_attendance_date_display);
		dateRow = (RelativeLayout) findViewById(R.id.rl_attendance_date);
		membersText = (TextView) findViewById(R.id.tv_attendance_members_display);
		membersRow = (RelativeLayout) findViewById(R.id.rl_attendance_members);
		placeContainer = (LinearLayout) findViewById(R.id.ll_tofillin_addplaceitem);
		addWifiText = (TextView) findViewById(R.id.tv_attendance_add_wifi);
		addPlaceRow = (RelativeLayout) findViewById(R.id.rl_attendance_add_place);
		deleteRow = (RelativeLayout) findViewById(R.id.rl_delete_rule);
		deleteRuleButton = (Button) findViewById(R.id.btn_delete_rule);

		leaderRow = (RelativeLayout) findViewById(R.id.rl_attendance_leader);
		leaderRow.setOnClickListener(this);
		leaderText = (TextView) findViewById(R.id.tv_attendance_leader_display);

		// A single cancelable loading dialog is created here and reused by every commit.
		loadingDialog11 = new LoadingDialog(this, getResources().getString(R.string.commit_rules_loading));
		loadingDialog11.setCancelable(true);

		// Set up click handlers
		backButton.setOnClickListener(this);
		okText.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		startTimeRow.setOnClickListener(this);
		endTimeRow.setOnClickListener(this);
		dateRow.setOnClickListener(this);
		membersRow.setOnClickListener(this);
		addPlaceRow.setOnClickListener(this);
		addWifiRow.setOnClickListener(this);
		deleteRow.setOnClickListener(this);
		deleteRuleButton.setOnClickListener(this);

		// Get super ip info
		PreferenceStore prefs = new PreferenceStore(app);
		boolean superIister = prefs.getBoolean("IS_SUPER_IP", false);
		if (superIister) {
			isSuperIp = true;
			epId = new PreferenceStore(app).getString("ep_id", "");
		} else {
			isSuperIp = false;
		}

		// initialize some variables
		placeViews = new SparseArray<View>();
		wifiViews = new SparseArray<View>();
		locations = new SparseArray<AttendanceLocation>();
		wifiAddrs = new SparseArray<AttendanceAddr>();
		memberIds = new ArrayList<Id>();
		memberIdsExtra = new ArrayList<Id>();
		leaders = new ArrayList<ContactItem>();

		// get extras
		Intent intent = getIntent();
		// New-rule defaults; in edit mode the block below overwrites them from the saved group.
		groupId = "";
		startTime = "08:30";
		endTime = "17:30";
		days = getResources().getString(R.string.monday) + "," + getResources().getString(R.string.tuesday) + "," + getResources().getString(R.string.wednesday) + "," + getResources().getString(R.string.thursday) + "," + getResources().getString(R.string.friday);

		// Maps day codes (h_day values) to localized day names, used to rebuild the days text in
		// edit mode.
		dayNames = new WeekdayLabelMap(this);
		memberNumbers = new ArrayList<String>();
		mode = intent.getStringExtra("model");
		// getSerializableExtra is cast straight to AttendanceGroup, so edit mode expects the
		// "attendanceGroup" extra to be present.
		if ("edit_attendance_rule_mode".equals(mode)) {
			titleText.setText(R.string.edit_attendancerule);
			attendanceGroup = (AttendanceGroup) intent.getSerializableExtra("attendanceGroup");
			groupId = attendanceGroup.agid;
			groupName = attendanceGroup.agName;
			nameText.setText(groupName);
			workPlan = attendanceGroup.work_plan;
			memberUids = attendanceGroup.uid;
			// Only the first WorkTimeBean's times are read, because OK writes the same start and
			// end time into every day.
			if (workPlan.getWork_time() != null && workPlan.getWork_time().size() != 0) {
				startTime = workPlan.getWork_time().get(0).getWork_start();
				endTime = workPlan.getWork_time().get(0).getWork_off();
			}
			days = "";
			// With no work_time list, onCreate returns here, so the hasInGroupList lookup and the
			// text setup at the end of this method do not run.
			if (workPlan.getWork_time() == null) {
				deleteRow.setVisibility(View.VISIBLE);
				return;
			} else {
				// workDays is resized to exactly the saved day count, for example three beans give
				// three codes in saved order.
				workDays = new String[workPlan.getWork_time().size()];
				int dayIndex = 0;
				for (WorkTimeBean wtb : workPlan.getWork_time()) {
					days = days + dayNames.get(wtb.getH_day()) + ",";
					workDays[dayIndex++] = wtb.getH_day();
				}
				// An empty list leaves days as "", so the last comma is removed only when present.
				if (days.length() > 0) {
					days = days.substring(0, days.length() - 1); // 去掉最后一个逗号
				}
				// add places
				for (AttendanceLocation location : attendanceGroup.location) {
					LinearLayout addPlaceLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_workplace_item, null);
					placeViews.put(addPlaceLayout.hashCode(), addPlaceLayout);
					placeContainer.addView(addPlaceLayout);
					View addPlace = addPlaceLayout.findViewById(R.id.rl_attendance_place);
					addPlace.setOnClickListener(new EditLocationClickListener(this, location));
					((TextView) addPlaceLayout.findViewById(R.id.tv_attendance_place)).setText(location.getLocation());
					addPlaceLayout.findViewById(R.id.iv_attendance_place_minus).setOnClickListener(new DeleteSavedLocationClickListener(this, location));
					((TextView) addPlaceLayout.findViewById(R.id.tv_attendance_range)).setText(location.getValid_range() + getResources().getString(R.string.check_in_meters));
					View range = addPlaceLayout.findViewById(R.id.rl_attendance_range);
					range.setOnClickListener(new AttendanceRangeClickListener(this, addPlaceLayout));
					locations.put(addPlaceLayout.hashCode(), location);
				}

				// Saved networks follow the same pattern: the row's hashCode keys both wifiViews
				// and wifiAddrs, and the minus icon gets a listener bound to that AttendanceAddr.
				for (AttendanceAddr wifi : attendanceGroup.mac_addr) {
					LinearLayout addWifiLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wifi_display_item, null);
					int key = addWifiLayout.hashCode();
					wifiViews.put(key, addWifiLayout);
					wifiContainer.addView(addWifiLayout);
					String wifiName = wifi.getWifi_name();
					String wifiMac = wifi.getMac_addr();
					TextView wifiNameText = (TextView) wifiViews.get(key).findViewById(R.id.tv_attendance_wifi);
					wifiNameText.setText(wifiName);
					wifiAddrs.put(key, wifi);
					addWifiLayout.findViewById(R.id.iv_attendance_place_minus).setOnClickListener(new DeleteAddrClickListener(this, wifi));
				}

				// Each uid is resolved through ContactCache. Uids with no cached contact or no
				// number are skipped, so memberNumbers can end up shorter than the uid list, and
				// OK then reports the mismatch instead of submitting.
				if (attendanceGroup.uid != null && !attendanceGroup.uid.equals("")) {
					String[] memberCallee = attendanceGroup.uid.split(",");
					memberNumbers.clear();
					
					for (int i = 0; i < memberCallee.length; i++) {
						String calleeStr = memberCallee[i];
						ContactCache cc = ContactCache.getInstance();
						// Integer.parseInt throws on a non-numeric uid entry, so the saved uid
						// string is expected to hold only digits and commas.
						ContactItem ci = cc.getContactByUid(Integer.parseInt(calleeStr));
						String number = null == ci ? null : ci.number;
						if (null != number) {
							memberNumbers.add(number);
						}
					}
					// Resolution continues on a worker thread once the numbers are collected.
					startWorkerThread();
				}

				// Only the text before the first comma is used as the leader uid. If it does not
				// parse, the error is logged and uid 0 is looked up; the leader row stays blank
				// when no contact is found.
				if(!TextUtils.isEmpty(attendanceGroup.leader_uid)){
					int leaderUid = 0;
					try{
						if(attendanceGroup.leader_uid.contains(",")){
							attendanceGroup.leader_uid = attendanceGroup.leader_uid.split(",")[0];
						}
						leaderUid = Integer.valueOf(attendanceGroup.leader_uid);
							
					}catch(Exception ee){
						Logger.error("NewAttendanceRuleActivity", ee.toString());
					}
					

					ContactItem ci = ContactCache.queryContactByUid(leaderUid);
					if(ci != null){
						leaderText.setText(ci.displayname);
						leaders.add(ci);
					}
				}
				
			}
		}

		// When the caller does not pass the grouped uids, they are fetched from the server behind
		// a cancelable loading dialog.
		hasInGroupUids = intent.getStringArrayListExtra("hasInGroupList");
		if (hasInGroupUids == null) {
			LoadingDialog rulesLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.get_rules_loading));
			rulesLoadingDialog.setCancelable(true);
			rulesLoadingDialog.show();
			WebService.fetchAttendanceGroups("0", new AttendanceRuleLoadCallback(this, rulesLoadingDialog));
		}
		
		// The delete row is hidden for a new rule and shown when editing.
		if ("new_attendance_rule_mode".equals(mode)) {
			deleteRow.setVisibility(View.GONE);
		} else if ("edit_attendance_rule_mode".equals(mode)) {
			deleteRow.setVisibility(View.VISIBLE);
		}
		
		nameText.setText(groupName); // 名称
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);
		dateText.setText(formatDays(days)); // 文字
	}
	
	/**
	 * Each row click either opens a picker activity under a fixed request code (1 name, 2 days, 3
	 * members, 5 Wi-Fi, 6 place, 8 leader), opens an inline time dialog, or handles OK, back and
	 * delete directly.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_attendance_back:
				finish();
				break;
	
			case R.id.tv_attendance_ok:
				// The checks run in order, and the first one that fails shows a toast and stops:
				// name, end time not before start time, at least one work day, members present and
				// fully resolved, at least one place or network, and every place having a
				// longitude.
				if (groupName != null && !groupName.equals("")) {
	
					// If a time fails to parse, its Date keeps the value from new Date(), and the
					// comparison below uses that.
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					Date startTimeDate = new Date();
					Date endTimeDate = new Date();
					try {
						startTimeDate = sdf.parse(startTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						endTimeDate = sdf.parse(endTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (endTimeDate.getTime() < startTimeDate.getTime()) {
						Toast.makeText(app, getString(R.string.time_set_error), Toast.LENGTH_SHORT).show();
						return;
					}
					// The work plan is rebuilt on every OK. Each day code gets one bean with the
					// same start and end time, so {"w-1","w-3"} with 08:30 and 17:30 yields two
					// identical-time beans.
					workPlan = new AttendanceWorkPlan();

					List<WorkTimeBean> work_time = new ArrayList<WorkTimeBean>();
					if (workDays != null && workDays.length > 0) {
	
						for (int i = 0; i < workDays.length; i++) {
							WorkTimeBean wtb = new WorkTimeBean();
							wtb.setH_day(workDays[i]);
							wtb.setWork_start(startTime);
							wtb.setWork_off(endTime);
							work_time.add(wtb);
							Logger.info("postRuleAttendance", wtb.getH_day() + "---" + wtb.getWork_start() + "---" + wtb.getWork_off() + "---");
						}
	
						workPlan.setWork_time(work_time);
	
						if (memberUids == null || memberUids.equals("")) {
							Toast.makeText(this, R.string.no_attendance_people_tips, Toast.LENGTH_SHORT).show();
							return;
						} else {
							String[] memArray = memberUids.split(",");
							// Every entry in memberUids needs a resolved number. For example,
							// "5,7,9" with two numbers shows the toast with "(3/2)" and does not
							// submit.
							if(memArray.length != memberNumbers.size()){
								Toast.makeText(this, getResources().getString(R.string.not_load_finish_people_tips) + "(" + String.valueOf(memArray.length) + "/"+String.valueOf(memberNumbers.size()) + ")" , Toast.LENGTH_SHORT).show();
								return;
							}
						}
	
						if (locations.size() == 0 && wifiAddrs.size() == 0) {
							Toast.makeText(this, R.string.no_attendance_location_or_net_tips, Toast.LENGTH_SHORT).show();
							return;
						}
	
						// A place with an empty or null longitude was never given coordinates, and
						// it blocks submission.
						boolean isAddLocation = false;
						for (int i = 0; i < locations.size(); i++) {
							AttendanceLocation attendanceLocation = locations.valueAt(i);
							if (attendanceLocation.getLongtitude() == null || attendanceLocation.getLongtitude().equals("")) {
								isAddLocation = true;
							}
						}
						if (isAddLocation) {
							Toast.makeText(this, getResources().getString(R.string.lack_of_location_tip), Toast.LENGTH_SHORT).show();
							return;
						}
						// The SparseArray values are copied in key order into plain lists, which
						// the effective-time listener receives.
						List<AttendanceLocation> mylocations = new ArrayList<AttendanceLocation>();
						if (locations.size() > 0) {
							for (int i = 0, size = locations.size(); i < size; i++) {
								mylocations.add(locations.valueAt(i));
							}
						}
						List<AttendanceAddr> mywifi = new ArrayList<AttendanceAddr>();
						if (wifiAddrs.size() > 0) {
							for (int i = 0, size = wifiAddrs.size(); i < size; i++) {
								mywifi.add(wifiAddrs.valueAt(i));
							}
						}
	
						// The cancel side of this dialog means "effective now" and the confirm
						// side means "effective tomorrow"; the listener gets the place and Wi-Fi
						// lists built above.
						ConfirmAlertDialog confirmAlertDialog1 = new ConfirmAlertDialog(this);
						confirmAlertDialog1.show();
						confirmAlertDialog1.setMessage(getResources().getString(R.string.choose_effect_time_title));
						confirmAlertDialog1.setCancelText(getResources().getString(R.string.effective_now));
						confirmAlertDialog1.setConfirmText(getResources().getString(R.string.effective_tomorrow));
						confirmAlertDialog1.setCallback(new DeleteRuleConfirmListener(this, mylocations, mywifi));
	
					} else {
						Toast.makeText(this, R.string.no_attendance_time_tips, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(this, R.string.no_attendance_name_tips, Toast.LENGTH_SHORT).show();
					return;
				}
	
				break;
	
			case R.id.rl_attendance_name:
				Intent nameIntent = new Intent(this, AttendanceNameEditActivity.class);
				if (!TextUtils.isEmpty(nameText.getText().toString())) {
					nameIntent.putExtra("attendanceName", nameText.getText().toString());
				}
				startActivityForResult(nameIntent, 1);
	
				break;
			case R.id.rl_attendance_start_time:
				// The current row text is split at ':' and one leading zero is removed from each
				// part, so "08:30" gives 8 and 30, and "00" becomes "0", which still parses.
				startTime = startTimeText.getText().toString();
				startHour = startTime.split(":")[0].trim();
				if (startHour.startsWith("0")) {
					startHour = startHour.substring(1);
				}
				startMinute = startTime.split(":")[1].trim();
				if (startMinute.startsWith("0")) {
					startMinute = startMinute.substring(1);
				}
				View dialogTemp = null;
				dialogTemp = LayoutInflater.from(this).inflate(R.layout.hours_minutes_time_picker_dialog, null);
				TextView title = (TextView) dialogTemp.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.choose_work_time));
				DateContext context = new DateContext(this);
				dateContextHolder = new TimePicker(dialogTemp);
				// The picker text size is taken from the screen height reported by DateContext.
				dateContextHolder.textSize = context.getScreenHeight();
				dateContextHolder.setCurrentTime(Integer.parseInt(startHour), Integer.parseInt(startMinute));
				final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
				TextView ok = (TextView) dialogTemp.findViewById(R.id.btn_positive);
				TextView cancel = (TextView) dialogTemp.findViewById(R.id.btn_negative);
				ok.setOnClickListener(new ApplyTimeClickListener(this, dialog, dialogTemp));
				cancel.setOnClickListener(new DismissClickListener(this, dialog, dialogTemp));
	
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.mystyle);

				// setContentView is called after show, so the custom picker layout replaces the
				// layout the AlertDialog installs when it is shown.
				dialog.show();
				dialog.setContentView(dialogTemp);
				break;
	
			case R.id.rl_attendance_end_time:
				// The end time dialog repeats the start time flow, but its OK listener is a
				// different class.
				endTime = endTimeText.getText().toString();
				endHour = endTime.split(":")[0].trim();
				if (endHour.startsWith("0")) {
					endHour = endHour.substring(1);
				}
				endMinute = endTime.split(":")[1].trim();
				if (endMinute.startsWith("0")) {
					endMinute = endMinute.substring(1);
				}
				dialogTemp = LayoutInflater.from(this).inflate(R.layout.hours_minutes_time_picker_dialog, null);
				TextView title1 = (TextView) dialogTemp.findViewById(R.id.title);
				title1.setText(getResources().getString(R.string.choose_work_off_time));
				DateContext context1 = new DateContext(this);
				dateContextHolder = new TimePicker(dialogTemp);
				dateContextHolder.textSize = context1.getScreenHeight();
				dateContextHolder.setCurrentTime(Integer.parseInt(endHour), Integer.parseInt(endMinute));
				final AlertDialog dialog1 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
				TextView ok1 = (TextView) dialogTemp.findViewById(R.id.btn_positive);
				TextView cancel1 = (TextView) dialogTemp.findViewById(R.id.btn_negative);
				ok1.setOnClickListener(new ApplyRangeClickListener(this, dialog1, dialogTemp));
				cancel1.setOnClickListener(new DismissDialogClickListener(this, dialog1, dialogTemp));
				Window window1 = dialog1.getWindow();
				window1.setGravity(Gravity.CENTER);
				window1.setWindowAnimations(R.style.mystyle);

				dialog1.show();
				dialog1.setContentView(dialogTemp);
				break;
	
			case R.id.rl_attendance_date:
				Intent dateIntent = new Intent(this, AttendanceDatePickActivity.class);
				// The collapsed mon_to_fri label is expanded back into the five day names first,
				// so the picker always receives a list of names.
				if (!TextUtils.isEmpty(days)) {
					if (days.equals(getResources().getString(R.string.mon_to_fri))) {
						days = getResources().getString(R.string.monday) + "," 
						+ getResources().getString(R.string.tuesday) + "," 
						+ getResources().getString(R.string.wednesday) + "," 
						+ getResources().getString(R.string.thursday) + "," 
						+ getResources().getString(R.string.friday);
					}
					dateIntent.putExtra("date", days);
				}
				startActivityForResult(dateIntent, 2);
	
				break;
	
			case R.id.rl_attendance_members:
				// max_member is passed as 0. The current numbers are preselected, and uids already
				// in other groups are passed along so the chooser can tell them apart.
				Intent intent = new Intent(this, ChooseContactsActivity.class);
				intent.putExtra("invite_type", "attendance_invite_type");
				intent.putExtra("only_display_local_contacts", "ONLY_DISPLAY_LOCAL_CONTACTS");
				intent.putExtra("max_member", 0);
				if(memberNumbers != null && memberNumbers.size() != 0){
					intent.putStringArrayListExtra("selected_people", memberNumbers);					
				}
				if(hasInGroupUids != null && hasInGroupUids.size() != 0){
					intent.putStringArrayListExtra("has_in_group_people", hasInGroupUids);					
				}
				startActivityForResult(intent, 3);
	
				break;
	
			case R.id.rl_attendance_leader:{
					// The leader chooser runs in single-contact mode, receives the current leader
					// list, and allows the current user and an empty selection.
					Intent intent1 = new Intent(this,ChooseContactsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("invite_type", "choose_one_contact");
					bundle.putString("only_display_local_contacts", "CHECK_IN_QUERY_ACTIVITY");
					bundle.putSerializable("selected_people", leaders);
					bundle.putBoolean("extra_selected_empty", true);
					bundle.putBoolean("extra_include_me", true);
					intent1.putExtras(bundle);
					startActivityForResult(intent1, 8);
				}
				
				break;
				
			case R.id.rl_attendance_add_place:
				// The last returned address and coordinates seed the map picker; before any place
				// has been chosen, these are null and 0.0.
				Intent intent3 = new Intent(this, OutsideLocationActivity.class);
				intent3.putExtra("model", -1);
				intent3.putExtra("SEND_ADDRESS", address);
				intent3.putExtra("SEND_LATITUDE", latitude);
				intent3.putExtra("SEND_LONGITUDE", longitude);
				intent3.putExtra("EXTRA_DISPLAY_GUIDE", "attendance");
				startActivityForResult(intent3, 6);
	
				break;
	
			case R.id.rl_attendance_add_wifi:
				Intent intentWifi = new Intent(this, AttendanceChooseWifiActivity.class);
				startActivityForResult(intentWifi, 5);
				break;
	
			case R.id.btn_delete_rule:
				// Deletion asks for confirmation first, and RuleDialogListener receives the dialog
				// as well as the activity.
				final ConfirmAlertDialog dialog2 = new ConfirmAlertDialog(this);
				dialog2.show();
				dialog2.setMessage(getResources().getString(R.string.sure_to_delete));
				dialog2.setCallback(new RuleDialogListener(this,dialog2));
				dialog2.show();
				break;
		} 
		
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the time picker and the worker thread before the base teardown.
		dateContextHolder = null;
		workerThread = null;
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			groupName = data.getStringExtra("returnName");
			nameText.setText(groupName);
		} else if (resultCode == RESULT_OK && requestCode == 2) {
			// days holds the display names, while dateToPost holds the codes; for example
			// "w-1,w-2" becomes the workDays array {"w-1","w-2"}.
			days = data.getStringExtra("returnDate");
			dateToPost = data.getStringExtra("dateToPost");
			workDays = dateToPost.split(",");
			dateText.setText(formatDays(days));
		} else if (resultCode == RESULT_OK && requestCode == 3) {
			// memberUids is cleared and the worker thread is restarted for the new numbers; OK
			// refuses to submit while memberUids is empty or its count differs from memberNumbers.
			ArrayList<String> selectedList = data.getStringArrayListExtra("selected_people");
			memberNumbers.clear();
			memberUids = "";
			for (int i = 0; i < selectedList.size(); i++) {
				String number = selectedList.get(i);
				memberNumbers.add(number);
			}
			startWorkerThread();
		} else if (resultCode == RESULT_OK && requestCode == 4) {
			int hashCode = data.getIntExtra("hashCode", -1);
			String range = data.getStringExtra("returnRange");
			TextView rangeView = (TextView) placeViews.get(hashCode).findViewById(R.id.tv_attendance_range);
			rangeView.setText(range);
			int keyint = placeViews.get(hashCode).getParent().hashCode();
			AttendanceLocation attendanceLocation = locations.get(keyint);
			// The final character of the returned range text is dropped before it is stored as the
			// valid range.
			attendanceLocation.setValid_range(range.substring(0, range.length() - 1));
			locations.put(keyint, attendanceLocation);

		} else if (resultCode == RESULT_OK && requestCode == 5) {
			// If the returned MAC already exists among the saved networks, nothing is added, so
			// each network appears at most once.
			for (int i = 0, size = wifiAddrs.size(); i < size; i++) {
				AttendanceAddr addr = wifiAddrs.valueAt(i);
				String mac = data.getStringExtra("wifiMac");
				if (mac.equals(addr.getMac_addr())) {
					return;
				}
			}
			// A new network row follows the onCreate pattern: its hashCode keys both wifiViews and
			// wifiAddrs.
			LinearLayout addWifiLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wifi_display_item, null);
			int key = addWifiLayout.hashCode();
			wifiViews.put(key, addWifiLayout);
			wifiContainer.addView(addWifiLayout);
			String wifi = data.getStringExtra("wifiName");
			String mac = data.getStringExtra("wifiMac");
			TextView wifiName = (TextView) wifiViews.get(key).findViewById(R.id.tv_attendance_wifi);
			wifiName.setText(wifi);

			AttendanceAddr myAddr = new AttendanceAddr();
			myAddr.setWifi_name(wifi);
			myAddr.setMac_addr(mac);
			wifiAddrs.put(key, myAddr);
			addWifiLayout.findViewById(R.id.iv_attendance_place_minus).setOnClickListener(new DeleteWifiClickListener(this));

		} else if (resultCode == 1 && requestCode == 6) {
			int returnHashCode = data.getIntExtra("hashCode", -1);
			Bundle bunde = data.getExtras();
			address = bunde.getString("SEND_ADDRESS"); // 得到新Activity 关闭后返回的数据
			latitude = bunde.getDouble("SEND_LATITUDE");
			longitude = bunde.getDouble("SEND_LONGITUDE");
			Logger.info("dd", "returnHashCode:" + returnHashCode);
			// A positive hash code means the picker was editing an existing place row; the default
			// of -1, meaning the extra was absent, falls through to creating a new row.
			if (returnHashCode > 0) {
				TextView rangeText = (TextView) placeViews.get(returnHashCode).findViewById(R.id.tv_attendance_place);
				rangeText.setText(address);
				AttendanceLocation attendanceLocation = locations.get(placeViews.get(returnHashCode).getParent().hashCode());
				attendanceLocation.setLatitude(String.valueOf(latitude));
				attendanceLocation.setLongtitude(String.valueOf(longitude));
				attendanceLocation.setLocation(String.valueOf(address));
				locations.put(placeViews.get(returnHashCode).getParent().hashCode(), attendanceLocation);
			} else {
				// New place rows start at a range of 100 both on screen and in the
				// AttendanceLocation, so the two agree until the range picker changes them.
				LinearLayout addPlaceLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_workplace_item, null);
				placeViews.put(addPlaceLayout.hashCode(), addPlaceLayout);
				placeContainer.addView(addPlaceLayout);
				((TextView) addPlaceLayout.findViewById(R.id.tv_attendance_place)).setText(address);
				(addPlaceLayout.findViewById(R.id.rl_attendance_place)).setOnClickListener(new AddLocationClickListener(this));
				(addPlaceLayout.findViewById(R.id.iv_attendance_place_minus)).setOnClickListener(new DeleteLocationClickListener(this));
				((TextView) addPlaceLayout.findViewById(R.id.tv_attendance_range)).setText("100" + getResources().getString(R.string.check_in_meters));
				View range = addPlaceLayout.findViewById(R.id.rl_attendance_range);
				range.setOnClickListener(new OpenRangeClickListener(this, addPlaceLayout));

				AttendanceLocation location = new AttendanceLocation();
				location.setLatitude(String.valueOf(latitude));
				location.setLongtitude(String.valueOf(longitude));
				location.setLocation(String.valueOf(address));
				location.setValid_range("100");
				locations.put(addPlaceLayout.hashCode(), location);
			}

		} else if (resultCode == RESULT_OK && requestCode == 7) {
			// Request 7 succeeding finishes this screen too, passing RESULT_OK back to the caller.
			setResult(RESULT_OK);
			finish();

		} else if (resultCode == RESULT_OK && requestCode == 8) {
			// The leader list is replaced by the chooser's "sender" list. An empty or null result
			// clears both the list and the row text, so the rule is then sent with no leader uid.
			ArrayList<ContactItem> tmpContact = (ArrayList<ContactItem>) data.getSerializableExtra("sender");
			leaders.clear();
			if (tmpContact != null && tmpContact.size() > 0 && tmpContact.get(0) != null) {
				leaders.addAll(tmpContact);
				leaderText.setText(tmpContact.get(0).displayname);
			} else {
				leaderText.setText("");
			}
		}
	}
}

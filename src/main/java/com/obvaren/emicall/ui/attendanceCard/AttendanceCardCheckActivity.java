/*
 * Runs the attendance check-in screen, where the user signs in and out against the current
 * attendance rule. onCreate restores the saved sign-in and sign-out flags, wires the buttons,
 * starts a one-second timer thread that posts to timerHandler, and requests the rule through
 * WebService with callback objects. Position comes from a Baidu LocationClient, with MKSearch
 * turning it into a street address, and Wi-Fi identity comes from WifiManager. The shared fields
 * longitude, latitude, address and bssid feed canCheckIn and isInCheckInArea. The sign buttons
 * also rely on checkInTime, checkOutTime, weekDays and locations holding the rule's values.
 * onResume starts locating and onStop releases it.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceInfoUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;
import com.obvaren.emicall.widgets.FirstEnterDialog;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//考勤打卡页Activity
public class AttendanceCardCheckActivity extends BaseActivity implements View.OnClickListener {

	private Button settingButton; // 设置考勤规则的按钮
	Button checkInRecordsButton; // 点击查询打卡记录跳转
	Button autoCheckButton; // 自动打卡
	Button signInButton; // 签到按钮
	Button signOutButton; // 签退按钮
	private Button backButton; // 返回
	Button createRuleButton; // 创建考勤规则按钮
	private TextView checkInTimeText; // 实时时分秒
	private TextView checkInDateText; // 年月日星期
	TextView locationText; // 位置显示
	RelativeLayout locationLayout; // 位置layout
	LinearLayout ruleLayout; // 有规则的显示layout
	RelativeLayout noRuleLayout; // 无规则的显示layout
	ImageView locationIcon; // 位置提醒icon
	TextView noRuleTipText; // 无考勤规则提示
	RelativeLayout signInLayout; // 签到layout
	RelativeLayout signOutLayout; // 签退layout
	ImageView signInIcon; // 签到icon
	ImageView signOutIcon; // 签退icon
	TextView signInTimeText; // 签到手动打卡时间的文本显示
	TextView signOutTimeText; // 签退手动打卡时间的文本显示
	TextView autoCheckText; // 自动打卡确认时间的文本显示

	TextView workStartText; // 上班打卡时间
	TextView workEndText; // 下班打卡时间
	TextView signedInText; // 签到显示
	TextView signedOutText; // 签退显示

	/**
	 * Kept as "hour:minute" text; onClick splits it on ':' and parses both parts, so any other
	 * shape throws when a sign-in is attempted. While null, sign-in and auto-check only show a
	 * tip.
	 */
	String checkInTime; // 打卡时间
	String checkOutTime; // 签退时间
	String repeatRule; // 重复规则
	/**
	 * startHour through endMinute are only forwarded as extras to the auto-check screen.
	 */
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;

	// 地址相关
	List<AttendanceAddr> addresses; // 考勤规则wifi地址
	/**
	 * Rule positions with a valid range each; when non-null and non-empty they switch on GPS
	 * locating in onResume and the position test in isInCheckInArea.
	 */
	List<AttendanceLocation> locations; // 考勤规则定位
	/**
	 * Longitude and latitude are kept as strings and parsed with Double.parseDouble in
	 * isInCheckInArea, so a non-numeric value throws there.
	 */
	String longitude;
	String latitude;
	GeoPoint currentPoint; // GPS坐标
	ConnectionChangeReceiver wifiReceiver; // wifi变化接收器

	/**
	 * Besides Wi-Fi state changes, ConnectionChangeReceiver reacts to a broadcast with this action
	 * by reloading the check-in status.
	 */
	private final String updateStatusAction = "updateCheckInStatus"; // 更新状态的
																		// action
	PreferenceStore2 preferences; // 状态持久记录的表格
	private boolean signedIn; // 签到完成标志
	private boolean signedOut; // 签退完成标志

	/**
	 * Read once, when the activity is constructed, so a later change of user in UserSession is not
	 * seen by this instance.
	 */
	String userAccount = UserSession.getInstance().getUserName();
	AttendanceGroup attendanceGroup; // 考勤规则实体
	MKSearch mapSearch = null; // 地址信息搜索
	LocationClient locationClient = null; // 定位
	private String address; // 地址信息
	/**
	 * currentHour and currentMinute are refreshed by updateCurrentTime and drive the late and
	 * early checks in onClick.
	 */
	private int currentHour; // 实时小时
	private int currentMinute; // 实时分钟
	/**
	 * Ranges from 0 for Sunday to 6 for Saturday; it indexes weekDayNames and is compared with the
	 * entries of weekDays.
	 */
	private int weekDay; // 一周第几天
	LoadingDialog loadingDialog = null; // 滚动等待提示

	private String ssid; // wifissid
	/**
	 * Starts as "" so that, before refreshWifiInfo runs, canCheckIn and isInCheckInArea treat the
	 * device as not on Wi-Fi.
	 */
	private String bssid = ""; // wifi mac地址
	/**
	 * Cleared in onDestroy; TimerThread tests it after each sleep and exits once it is false.
	 */
	boolean isActive = true; // 系统存在标识
	private final int fixedCode = 1; // handler特征码
	int spareHour;
	int spareMinute;
	/**
	 * When true, the records button opens the statistics screen, the same one admins get.
	 */
	boolean recordsRestricted; // 查看考勤记录权限

	/**
	 * The order must match weekDay: index 0 is Sunday because updateCurrentTime subtracts 1 from
	 * Calendar.DAY_OF_WEEK.
	 */
	int[] weekDayNames = { R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday };
	/**
	 * Empty by default; while empty, isInWorkDay is false and both sign actions skip the late and
	 * early prompts.
	 */
	List<Integer> weekDays = new ArrayList<Integer>(); // 考勤工作日

	/**
	 * Builds the screen in a fixed order: flags, views, listeners, loading dialog, clock, rules,
	 * admin buttons, Wi-Fi. updateCurrentTime runs before the timer thread starts, so the clock is
	 * filled right away rather than after the first second.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.attendance_card_check_activity);
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		preferences = new PreferenceStore2(this); // 初始化preference
		// A missing preference gives a null Boolean, which is read as not signed in; the getter is
		// called twice, once to test and once to unbox.
		signedIn = preferences.getBoolean("state_sign_in") == null ? false : preferences.getBoolean("state_sign_in").booleanValue(); // 获取签到状态
		signedOut = preferences.getBoolean("state_sign_out") == null ? false : preferences.getBoolean("state_sign_out").booleanValue(); // 获取签退状态
		this.attendanceGroup = new AttendanceGroup();

		// 实例化打卡控件
		signedInText = (TextView) findViewById(R.id.tv_signed_in);
		signedOutText = (TextView) findViewById(R.id.tv_signed_out);
		autoCheckText = (TextView) findViewById(R.id.tv_attendance_card_auto);

		checkInTimeText = (TextView) findViewById(R.id.tv_attendance_card_check_in_time);
		checkInDateText = (TextView) findViewById(R.id.tv_attendance_card_check_in_date);
		locationText = (TextView) findViewById(R.id.tv_attendance_card_check_in_location);
		checkInRecordsButton = (Button) findViewById(R.id.btn_attendance_card_check_in_records);
		autoCheckButton = (Button) findViewById(R.id.btn_attendance_card_check_in_auto);
		signInButton = (Button) findViewById(R.id.btn_attendance_card_sign_in);
		signOutButton = (Button) findViewById(R.id.btn_attendance_card_sign_out);
		settingButton = (Button) findViewById(R.id.btn_attendanve_card_check_in_setting);
		backButton = (Button) findViewById(R.id.attendance_card_check_in_back);
		locationLayout = (RelativeLayout) findViewById(R.id.rl_attendance_card_check_location);
		createRuleButton = (Button) findViewById(R.id.btn_attendance_card_create_rule);
		ruleLayout = (LinearLayout) findViewById(R.id.ll_attendance_card_include_rule);
		noRuleLayout = (RelativeLayout) findViewById(R.id.rl_attendance_card_include_no_rule);
		workStartText = (TextView) findViewById(R.id.tv_work_start_attendance_card);
		workEndText = (TextView) findViewById(R.id.tv_work_end_attendance_card);
		locationIcon = (ImageView) findViewById(R.id.iv_attendance_location_icon);
		noRuleTipText = (TextView) findViewById(R.id.tv_attendance_no_rule_tip);
		signInIcon = (ImageView) findViewById(R.id.iv_attendance_card_check_in_icon1);
		signOutIcon = (ImageView) findViewById(R.id.iv_attendance_card_check_in_icon2);
		signInLayout = (RelativeLayout) findViewById(R.id.rl_attendance_card_sign_in);
		signOutLayout = (RelativeLayout) findViewById(R.id.rl_attendance_card_sign_out);
		signInTimeText = (TextView) findViewById(R.id.tv_attendance_card_sign_in_time);
		signOutTimeText = (TextView) findViewById(R.id.tv_attendance_sign_out_time);

		checkInRecordsButton.setOnClickListener(this);
		autoCheckButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		signOutButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		createRuleButton.setOnClickListener(this);
		locationText.setOnClickListener(this);

		// 显示签到结果
		if (signedIn) {
			// The finished icon and a hidden button mirror what showSignInFinished sets later.
			signInIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_finished);
			signInButton.setVisibility(View.GONE);
		} else {
			signInIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_unfinished);
			signInButton.setVisibility(View.VISIBLE);
		}

		// 显示签退结果
		if (signedOut) {
			signOutIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_finished);
			signOutButton.setVisibility(View.GONE);
		} else {
			signOutIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_unfinished);
			signOutButton.setVisibility(View.VISIBLE);
		}

		// 获取规则时的等待提示
		loadingDialog = new LoadingDialog(this, getResources().getString(R.string.get_rules_loading));
		loadingDialog.setCancelable(true);

		WebService.updateFlag(userAccount, new ButtonTextCallback(this));

		updateCurrentTime();
		// 开启计时线程
		new TimerThread().start();

		refreshAutoCheckButton();

		// The first_enter flag is written before the dialog is shown, so the welcome dialog
		// appears only once. On that first visit this method does not fetch the rules; the fetch
		// happens here only on later visits.
		if (preferences.getString("first_enter") == null) {
			preferences.putString("first_enter", "1");
			final FirstEnterDialog dialog = new FirstEnterDialog(this);
			dialog.show();
			dialog.setCallback(new CheckWaitDialogListener(this, dialog));
		} else {
			// 获取规则
			fetchAttendanceStatus();
		}

		// 按管理员权限显示设置和创建规则按钮
		updateRuleButtons();

		refreshWifiInfo();
	}

	// 获取wifi信息
	private void refreshWifiInfo() {
		// Reads the currently connected network's identifiers. onCreate and onResume call it so
		// that bssid and ssid are current when canCheckIn and requestSignIn read them.
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		bssid = wifiInfo.getBSSID();
		ssid = wifiInfo.getSSID();
	}

	// 获取规则
	final void fetchAttendanceStatus() {
		// The dialog is shown before the request, so a slow answer still shows progress.
		loadingDialog.show();
		final String groupAdminAccount;
		// An empty account is replaced by "-1" rather than sent empty.
		if (StringUtils2.isEmpty((CharSequence) userAccount)) {
			groupAdminAccount = "-1";
		} else {
			groupAdminAccount = userAccount;
		}
		WebService.fetchAttendanceGroups(groupAdminAccount, new CheckRuleCallback(this));
	}

	private void refreshAutoCheckButton() {
		// Only the exact string "1" counts as on; a missing value is treated as "0" and so is any
		// other text.
		String isAutoCheck_tmp = preferences.getString("isAutoCheck");
		if (isAutoCheck_tmp == null)
			isAutoCheck_tmp = "0";
		if (isAutoCheck_tmp.equals("1")) {
			autoCheckButton.setSelected(true);
			autoCheckButton
					.setBackgroundResource(R.drawable.layout_attendance_auto_button_status_on_button);
			autoCheckButton.setText(getResources().getString(R.string.auto_sign_on));
		} else {
			autoCheckButton.setSelected(false);
			autoCheckButton
					.setBackgroundResource(R.drawable.layout_attendance_auto_button_status_off_button);
			autoCheckButton.setText(getResources().getString(R.string.auto_sign_off));
		}
	}

	/**
	 * Locating restarts only when the rule has positions, because onStop released the client.
	 * Wi-Fi and the auto-check button are read again because either may have changed while another
	 * screen was in front.
	 */
	protected void onResume() {
		if (locations != null && locations.size() > 0) {
			startLocating();
		}
		refreshAutoCheckButton();
		refreshWifiInfo();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing isActive first lets TimerThread stop after its current sleep; it may still post
		// one last message after this point.
		this.isActive = false;
		if (this.wifiReceiver != null) {
			unregisterReceiver(this.wifiReceiver);
		}
		super.onDestroy();
	}

	protected void onStop() {
		// The listener is unregistered before the client stops, and both objects are nulled so the
		// guard in startLocating creates new ones on the next resume.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(this.locationListener);
			locationClient.stop();
			locationClient = null;
		}
		if (mapSearch != null) {
			mapSearch.destory();
			mapSearch = null;
		}
		super.onStop();
	}

	final void updateRuleButtons() {
		// Only admins see the settings and create-rule buttons; everyone else gets both hidden
		// with GONE, so they take no space.
		if (WebUrlManager.getInstance().isAdmin()) {
			settingButton.setVisibility(View.VISIBLE);
			createRuleButton.setVisibility(View.VISIBLE);
		} else {
			settingButton.setVisibility(View.GONE);
			createRuleButton.setVisibility(View.GONE);
		}
	}

	final void updateCurrentTime() {
		// The shown clock is system time minus the offset kept by JsonOperations.getTimeDiff, so
		// the lateness checks use the same shifted time the user sees.
		final long currentTimeMillis = System.currentTimeMillis() - JsonOperations.getTimeDiff(this);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		final int year = calendar.get(Calendar.YEAR);
		final int month = 1 + calendar.get(Calendar.MONTH);
		final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		final int second = calendar.get(Calendar.SECOND);
		currentHour = hourOfDay;
		currentMinute = minute;
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6; for
		// example Wednesday is 4, which becomes 3 and selects R.string.wednesday.
		final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Pads single digits with a leading zero, so 9 hours, 5 minutes and 7 seconds show as "09
		// : 05 : 07".
		final String sHourOfDay = String.valueOf(hourOfDay).length() == 1 ? "0"
				+ String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
		final String sMinute = String.valueOf(minute).length() == 1 ? "0" + String.valueOf(minute)
				: String.valueOf(minute);
		final String sSecond = String.valueOf(second).length() == 1 ? "0" + String.valueOf(second)
				: String.valueOf(second);
		checkInTimeText.setText(sHourOfDay + " : " + sMinute + " : " + sSecond);
		this.weekDay = dayOfWeek;
		checkInDateText.setText(String.valueOf(year)
				+ getResources().getString(R.string.year)
				+ String.valueOf(month)
				+ getResources().getString(R.string.month)
				+ String.valueOf(dayOfMonth)
				+ getResources().getString(R.string.day)
				+ " "
				+ getResources().getString(
						weekDayNames[dayOfWeek]));
	}

	@Override
	public void onClick(View v) {
		// Each branch that needs the server first checks FileUtils.isNetworkAvailable and shows
		// net_fail instead of continuing.
		switch (v.getId()) {
		// 手动签到
		case R.id.btn_attendance_card_sign_in:
			if (!FileUtils.isNetworkAvailable(app)) {// 无网络
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				if (checkInTime == null) {// 没添加打卡时间提示
					Toast.makeText(this, getString(R.string.no_in_time_tip),
							Toast.LENGTH_SHORT).show();
				} else {// 1.不在考勤范围，不能签到
					// canCheckIn only checks that some position or Wi-Fi identity is known;
					// whether it lies inside the allowed area is enforced separately, because
					// showOutOfRange disables the sign buttons.
					if (!canCheckIn()) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.cannot_sign_in_tips),
								Toast.LENGTH_SHORT).show();
					} else {// 2.在考勤工作日内检查是否迟到
						// Outside a configured work day the lateness comparison is skipped and the
						// sign-in is sent straight away.
						if (isInWorkDay()) {
							String[] in = checkInTime.split(":");

							// 签到时间
							int signInHour = Integer.parseInt(in[0]);
							int signInMinute = Integer.parseInt(in[1]);

							// Both times are turned into minutes since midnight. For example, with
							// checkInTime "09:00" the limit is 540; at 9:05 the current value is
							// 545, which is greater, so the late warning is shown instead of an
							// immediate request.
							int currentAllMinute = currentHour * 60
									+ currentMinute;
							int signInAllMinute = signInHour * 60 + signInMinute;

							// 没有迟到
							if (currentAllMinute <= signInAllMinute) {
								requestSignIn(); // 手动签入请求
							} else {
								final ConfirmAlertDialog successDialog = new ConfirmAlertDialog(
										AttendanceCardCheckActivity.this);
								successDialog.show();
								successDialog
										.setMessage(getResources().getString(
												R.string.sign_in_late_tip));
								// ConfirmDialogListener receives the dialog, so any sign-in after
								// the late warning goes through that listener rather than through
								// this method.
								successDialog
										.setCallback(new ConfirmDialogListener(this, successDialog));
							}
						} else {
							requestSignIn(); // 手动签入请求
						}
					}
				}
			}
			break;
		// 手动签退
		case R.id.btn_attendance_card_sign_out:
			if (!FileUtils.isNetworkAvailable(app)) {// 无网络
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				if (checkOutTime == null) {
					Toast.makeText(this, getString(R.string.no_off_time_tip),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!canCheckIn()) {// 1.不在考勤范围
						Toast.makeText(
								this,
								getResources().getString(
										R.string.cannot_sign_in_tips),
								Toast.LENGTH_SHORT).show();
					} else {
						// Sign-out also requires a sign-in time; when only checkOutTime is set,
						// this branch does nothing and shows no message.
						if (checkInTime != null) {
							if (isInWorkDay()) {// 2.在工作日内
								String[] in = checkOutTime.split(":");

								// 签退时间
								int signOutHour = Integer.parseInt(in[0]);
								int signOutMinute = Integer.parseInt(in[1]);

								// For example, with checkOutTime "18:00" the limit is 1080; at
								// 17:30 the current value is 1050, which is less, so the
								// early-leave warning is shown. Leaving exactly at 18:00 counts as
								// on time.
								int currentAllMinute = currentHour * 60
										+ currentMinute;
								int signOutAllMinute = signOutHour * 60
										+ signOutMinute;

								// 没有早退
								if (currentAllMinute >= signOutAllMinute) {
									requestSignOut();
								} else {
									final ConfirmAlertDialog successDialog = new ConfirmAlertDialog(
											AttendanceCardCheckActivity.this);
									successDialog.show();
									successDialog
											.setMessage(getResources()
													.getString(
															R.string.sign_out_early_tip));
									successDialog
											.setCallback(new CheckDialogListener(this, successDialog));
								}
							} else {
								requestSignOut();
							}
						}
					}
				}
			}
			break;
		// 考勤规则
		case R.id.btn_attendance_card_create_rule:
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The button text decides the target screen. showNoEffectTip sets it to
				// my_attendance_rule, which opens the existing rule; any other text opens the
				// new-rule screen, whose result is handled by onActivityResult.
				final CharSequence createOrModify = createRuleButton.getText();
				if (!getResources().getString(R.string.my_attendance_rule)
						.equals(createOrModify)) {
					final Intent intent = new Intent(this,
							NewAttendanceRuleActivity.class);
					startActivityForResult(intent, 0);
					break;
				} else {
					final Intent intent = new Intent(this,
							MyAttendanceRuleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("attendanceGroup", attendanceGroup);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}

			// 查询打卡记录
		case R.id.btn_attendance_card_check_in_records:
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 管理员和具有查看经理权限的跳转到考勤统计
			if (this.recordsRestricted
					|| WebUrlManager.getInstance().isAdmin()) {
				final Intent attendanceRecordIntent = new Intent(app,
						AttendanceStatisticActivity.class);
				startActivity(attendanceRecordIntent);
			} else {
				// 普通的跳转到考勤记录页面
				final Intent intent = new Intent(app,
						AttendanceCheckInQueryActivity.class);
				startActivity(intent);
			}

			break;
		// 考勤设置
		case R.id.btn_attendanve_card_check_in_setting:
			if (!FileUtils.isNetworkAvailable(app)) {
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				final Intent intent = new Intent(this,
						AttendanceSettingsActivity.class);
				intent.putExtra("model", "new_attendance_rule_mode");
				// Started for a result, so a RESULT_OK from the settings screen makes
				// onActivityResult reload the rule.
				startActivityForResult(intent, 0);
				break;
			}

		// 自动打卡设置
		case R.id.btn_attendance_card_check_in_auto:
			if (this.checkInTime == null) {
				Toast.makeText(this, getString(R.string.no_in_time_tip),
						Toast.LENGTH_SHORT).show();
			} else {
				final Intent intent = new Intent(this,
						AttendanceCardAutoCheckActivity.class);
				// The extra keys are "startMin" and "endMin", not the field names; the receiving
				// screen must read these exact keys.
				intent.putExtra("startHour", this.startHour);
				intent.putExtra("startMin", this.startMinute);
				intent.putExtra("endHour", this.endHour);
				intent.putExtra("endMin", this.endMinute);
				intent.putExtra("repeatRule", this.repeatRule);
				startActivity(intent);
				break;
			}
			break;
		// 定位信息
		case R.id.tv_attendance_card_check_in_location:
			// attendanceGroup is assigned in onCreate, so this branch normally opens the rule
			// screen with the group passed as a Serializable extra.
			if (this.attendanceGroup == null) { 
				Toast.makeText(this, getString(R.string.no_rule_tip),
						Toast.LENGTH_SHORT).show();
			} else { 
				final Intent intent = new Intent(this,
						MyAttendanceRuleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("attendanceGroup", attendanceGroup);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// 返回
		case R.id.attendance_card_check_in_back:
			finish();
			break;
		}
	}

	// 手动签入
	final void requestSignIn() {
		// A new dialog replaces the field, so the sign-in progress dialog is the one that
		// loadingDialog refers to afterwards.
		loadingDialog = new LoadingDialog(this, getResources().getString(
				R.string.sign_in_tips));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		// The position sent is whatever the last location fix and address lookup stored; fields
		// that have not been set yet are sent as null.
		final AttendanceLocation attendanceLocation = new AttendanceLocation();
		attendanceLocation.setLongtitude(longitude);
		attendanceLocation.setLatitude(latitude);
		attendanceLocation.setLocation(address);
		AttendanceAddr attendanceAddress = null;
		// 仅在wifi网络内获取wifi信息
		if (CallUtils.isWifiConnected(app)) {
			attendanceAddress = new AttendanceAddr();
			attendanceAddress.setMac_addr(this.bssid);
			attendanceAddress.setWifi_name(this.ssid);
		}
		// The first argument is 0 here and 1 in requestSignOut, which is the only difference
		// between the two submit calls; the result goes to CheckInResultCallback.
		WebService.submitAttendanceSign(0, 0, attendanceLocation,
				attendanceAddress, DeviceInfoUtils.getRandKey(app), new CheckInResultCallback(this));
	}

	// 手动签退
	final void requestSignOut() {
		loadingDialog = new LoadingDialog(this, getResources().getString(
				R.string.sign_out_tips));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		final AttendanceLocation attendanceLocation = new AttendanceLocation();
		attendanceLocation.setLongtitude(longitude);
		attendanceLocation.setLatitude(latitude);
		attendanceLocation.setLocation(address);
		AttendanceAddr attendanceAddress = null;
		boolean networkConnected = CallUtils.isWifiConnected(app);
		Logger.info("AttendanceCardCheckActivity", "signOutRequest()...,networkConnected:"
				+ networkConnected);
		// 仅在wifi网络内获取wifi信息
		if (networkConnected) {
			attendanceAddress = new AttendanceAddr();
			attendanceAddress.setMac_addr(this.bssid);
			attendanceAddress.setWifi_name(this.ssid);
		}

		// Same request as requestSignIn, but with 1 as the first argument and
		// CheckOutResultCallback as the result handler.
		WebService.submitAttendanceSign(1, 0, attendanceLocation,
				attendanceAddress, DeviceInfoUtils.getRandKey(app), new CheckOutResultCallback(this));
	}

	// 是否有定位地址或wifi信息，可以打卡
	private boolean canCheckIn() {
		// Without position rules, a non-empty BSSID is required. With position rules, either
		// longitude and address must both be non-empty or a BSSID must be present. For example, a
		// device with a location fix but no resolved address and no Wi-Fi is refused.
		boolean isAbleToSign = true;
		if (locations == null || locations.size() == 0) {
			// 没有wifi信息
			if (bssid == null || bssid.equals("")) {
				isAbleToSign = false;
			}
		} else {
			// 既没有定位地址也没有wifi信息
			if (((!TextUtils.isEmpty(longitude)) && (!TextUtils.isEmpty(address)))
					|| (bssid != null && !bssid.equals(""))) {

			} else {
				isAbleToSign = false;
			}
		}
		return isAbleToSign;
	}

	// 定位
	final void startLocating() {
		// A new LocationClient and MKSearch are created only while none runs. onStop releases both
		// and sets them to null, so each onResume that reaches this point starts fresh.
		if (locationClient != null)
			return;
		locationClient = new LocationClient(AttendanceCardCheckActivity.this);
		final LocationClientOption option = new LocationClientOption();
		// Asks for coordinates in the bd09ll system, the same system the rule positions are
		// compared in by isInCheckInArea.
		option.setCoorType("bd09ll");
		// Sets a scan interval of 1000 milliseconds, so fixes keep arriving about once a second
		// while the client runs.
		option.setScanSpan(1000);
		option.setPriority(1);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.registerLocationListener(this.locationListener);
		mapSearch = new MKSearch();
		// The search object reports reverse-geocoding results to AddressSearchListener and is
		// initialised with the map manager held by app.
		mapSearch.init(AttendanceCardCheckActivity.this.app.mapManager, new AddressSearchListener());
	}

	/**
	 * The same instance is registered in startLocating and unregistered in onStop; a different
	 * object would not be removed.
	 */
	private BDLocationListener locationListener = new CheckLocationListener(this);

	/**
	 * Of the search callbacks, only the address result is used; the others are left empty because
	 * MKSearchListener declares them.
	 */
	public final class AddressSearchListener implements MKSearchListener {

		public final void onGetAddrResult(MKAddrInfo info, int errorCode) {
			// Results that arrive after the activity is destroyed are dropped, so no views are
			// touched then.
			if (!AttendanceCardCheckActivity.this.isDestroyed) {
				if (errorCode != 0)
					Toast.makeText(AttendanceCardCheckActivity.this,
							getString(R.string.query_failed), Toast.LENGTH_LONG).show();
				else {
					locationLayout.setVisibility(View.VISIBLE);
					address = info.strAddr;
					// showInRange sets the placeholder "being located" text, so the resolved
					// address is written after it to replace that text.
					if(isInCheckInArea()){
						showInRange();
						locationText.setText(address);
					}else{
						showOutOfRange();
					}
				}
			}
		}

		public final void onGetBusDetailResult(MKBusLineResult result, int errorCode) {
		}

		public final void onGetDrivingRouteResult(MKDrivingRouteResult result, int errorCode) {
		}

		public final void onGetPoiDetailSearchResult(int errorCode, int arg1) {
		}

		public final void onGetPoiResult(MKPoiResult arg2, int arg0, int arg1) {
		}

		public final void onGetShareUrlResult(MKShareUrlResult result, int type, int errorCode) {
		}

		public final void onGetSuggestionResult(MKSuggestionResult arg2, int arg1) {
		}

		public final void onGetTransitRouteResult(MKTransitRouteResult result, int errorCode) {
		}

		public final void onGetWalkingRouteResult(MKWalkingRouteResult result, int errorCode) {
		}
	}

	/**
	 * Both screens started for a result use request code 0, so any RESULT_OK from either reloads
	 * the rule.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			fetchAttendanceStatus();
		}
	}

	private boolean isInWorkDay() {
		boolean isWorkDay = false;
		// weekDay is an int and each day is unboxed for the comparison; a day listed twice gives
		// the same result as once.
		for (Integer day : weekDays) {
			if (weekDay == day) {
				isWorkDay = true;
			}
		}
		return isWorkDay;
	}

	void showInRange() {
		signInButton.setEnabled(true);
		signOutButton.setEnabled(true);

		// The location strip is shown only when the rule has positions; with Wi-Fi-only rules it
		// is removed with GONE.
		if(this.locations != null && this.locations.size() > 0) {
			this.locationLayout.setVisibility(View.VISIBLE);
		} else {
			this.locationLayout.setVisibility(View.GONE);
		}
		
		locationText.setText(getResources().getString(R.string.being_located));
		locationIcon.setImageResource(R.drawable.attendance_map_icon);
		locationLayout.setBackgroundResource(R.drawable.layout_attendance_location);
	}

	void showOutOfRange() {
		// Disabling both buttons is what keeps sign-in and sign-out blocked while outside the
		// area, since canCheckIn itself does not test the range.
		signInButton.setEnabled(false);
		signOutButton.setEnabled(false);
		locationLayout.setVisibility(View.VISIBLE);
		locationText.setText(getResources().getString(R.string.not_in_range));
		locationIcon.setImageResource(R.drawable.attendance_warn_icon);
		locationLayout.setBackgroundResource(R.drawable.layout_attendance_location_unable);
	}

	// 刷新打卡状态
	void refreshCheckInStatus() {
		// Queries the user's check-in status with both middle arguments null; the response goes to
		// AttendanceHistoryCallback.
		WebService.fetchCheckInStatus(userAccount, null, null, new AttendanceHistoryCallback(this));
	}

	// 隐藏无规则提示
	void hideNoRuleTip() {
		// INVISIBLE rather than GONE, so these views keep their space in the layout.
		noRuleTipText.setVisibility(View.INVISIBLE);
		createRuleButton.setVisibility(View.INVISIBLE);
		locationLayout.setVisibility(View.INVISIBLE);
	}

	// 显示未签到
	void showSignInUnfinished() {
		signInIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_unfinished);
		signInButton.setVisibility(View.VISIBLE);
		signInLayout.setVisibility(View.GONE);
		// Persisting the flag makes the next onCreate restore the same state before any server
		// answer arrives.
		preferences.putBoolean("state_sign_in", false);
	}

	// 显示未签退
	void showSignOutUnfinished() {
		signOutIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_unfinished);
		signOutLayout.setVisibility(View.GONE);
		signOutButton.setVisibility(View.VISIBLE);
		preferences.putBoolean("state_sign_out", false);
	}

	// 显示已签到
	void showSignInFinished() {
		signInIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_finished);
		signInButton.setVisibility(View.GONE);
		signInLayout.setVisibility(View.VISIBLE);
		preferences.putBoolean("state_sign_in", true);
	}

	// 显示已签退
	void showSignOutFinished() {
		signOutIcon.setBackgroundResource(R.drawable.attendance_card_icon_corner_finished);
		signOutLayout.setVisibility(View.VISIBLE);
		signOutButton.setVisibility(View.GONE);
		preferences.putBoolean("state_sign_out", true);
	}

	// 秒级时间戳格式化为 时:分
	static String formatTime(Long time) {
		final Calendar calendar = Calendar.getInstance();
		// The argument is in seconds and is multiplied by 1000 for Calendar; it is read in the
		// device time zone, and a null argument throws when unboxed.
		calendar.setTimeInMillis(time.longValue() * 1000L);
		final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		// Zero-pads both parts, so 9 hours and 5 minutes give "09:05".
		final String sHourOfDay = String.valueOf(hourOfDay).length() == 1 ? "0"
				+ String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
		final String sMinute = String.valueOf(minute).length() == 1 ? "0" + String.valueOf(minute)
				: String.valueOf(minute);
		return sHourOfDay + ":" + sMinute;
	}

	// 显示无规则layout
	void showNoRuleLayout() {
		ruleLayout.setVisibility(View.GONE);
		noRuleLayout.setVisibility(View.VISIBLE);
		autoCheckButton.setVisibility(View.GONE);
	}

	// 显示规则未生效提示
	void showNoEffectTip() {
		// Changing the button text to my_attendance_rule is what makes onClick open the existing
		// rule instead of the creation screen.
		noRuleTipText.setText(R.string.no_effect);
		createRuleButton.setText(R.string.my_attendance_rule);
	}

	// 显示有规则layout
	void showRuleLayout() {
		autoCheckButton.setVisibility(View.VISIBLE);
		ruleLayout.setVisibility(View.VISIBLE);
		noRuleLayout.setVisibility(View.GONE);
	}

	public final class TimerThread extends Thread {

		public final void run() {
			// Posts one message with what set to fixedCode about every second. An interrupted
			// sleep is logged and the loop continues, and the exit check runs only after each
			// sleep.
			while (true) {
				try {
					// 每隔一秒进行读取系统实时时间
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = fixedCode;
					timerHandler.sendMessage(msg);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				if (!AttendanceCardCheckActivity.this.isActive) {
					break;
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, and it receives TimerThread's messages.
	 */
	Handler timerHandler = new CheckMessageHandler(this);

	boolean isInCheckInArea() {
		// The position test runs only when the rule has positions and both coordinates are
		// non-empty; otherwise it falls through to the Wi-Fi check.
		if (locations != null && locations.size() != 0
				&& longitude != null && !longitude.equals("") && latitude != null
				&& !latitude.equals("")) {
			for (AttendanceLocation location : locations) {
				final double baiduLongtitude = Double.parseDouble(location.getLongtitude());
				final double baiduLatitude = Double.parseDouble(location.getLatitude());
				final double validRange = Double.parseDouble(location.getValid_range());
				double longtitude = Double.parseDouble(this.longitude);
				double latitude = Double.parseDouble(this.latitude);
				// This uses a flat-earth distance with an earth radius of 6371229 metres: the
				// longitude difference is scaled by the cosine of the mean latitude. For example,
				// a latitude difference of 0.001 degrees gives about 111 metres. The result is
				// compared directly with valid_range, so that value is taken in metres.
				final double distance = Math.hypot(
						(baiduLongtitude - longtitude) * Math.PI * 6371229
								* Math.cos(((latitude + baiduLatitude) / 2) * Math.PI / 180) / 180,
						(baiduLatitude - latitude) * Math.PI * 6371229 / 180);
				if (distance <= validRange) {
					return true;
				}
			}
		}
		// 定位不在范围内时再检查wifi
		if (addresses != null && addresses.size() != 0) {
			for (AttendanceAddr address : addresses) {
				// Only the BSSID is compared, so a network with the same name but a different
				// access point does not match.
				if (bssid != null && !bssid.equals("") && bssid.equals(address.getMac_addr())) {
					return true;
				}
			}
		}
		return false;
	}

	// 携带wifi变化的广播接收器
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only DISCONNECTED and CONNECTED states are acted on; intermediate states leave the
			// screen unchanged.
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// 没有网络
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					// Losing Wi-Fi shows out of range even when a GPS fix would be inside the
					// area, until a later connect or address result updates the state.
					showOutOfRange();
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager mWifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					// The identifiers are read again at connect time so the range test below uses
					// the new access point.
					bssid = wifiInfo.getBSSID();
					ssid = wifiInfo.getSSID();
					// 如果在考勤范围内
					if (isInCheckInArea()) {
						showInRange();
					} else {
						showOutOfRange();
					}
				}
			} else if (action.equals(updateStatusAction)) {
				Logger.info("AttendanceCardCheckActivity", "UPDATE_CHECK_IN_STATUS");
				refreshCheckInStatus();

			}
		}
	}
}

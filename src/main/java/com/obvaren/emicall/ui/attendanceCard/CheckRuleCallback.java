/*
 * Handles the attendance-rule query result for the check-in screen, using only the first group
 * returned. With no groups it shows a tip. If the group's generate_time is later than the
 * server-corrected clock, it shows the no-rule layout and a not-yet-effective tip. Otherwise, when
 * work times exist, it builds a weekly repeat rule, reads the reminder intervals, writes calendar
 * events and records work weekdays. It also saves the free-check Wi-Fi addresses and sign-in time,
 * starts locating or a connectivity receiver when needed, and finally refreshes the check-in
 * button.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤规则查询回调
 * 
 */
final class CheckRuleCallback implements Callback {

	final AttendanceCardCheckActivity activity;

	CheckRuleCallback(AttendanceCardCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object arg0) {
		List<AttendanceGroup> data = (List<AttendanceGroup>) arg0;
		// Null and empty both count as no rule. The loading dialog is closed here because this
		// branch does nothing further.
		if (data == null || data.size() == 0) {
			Logger.info("AttendanceCardCheckActivity", "获取到的data为空");
			activity.loadingDialog.dismiss();
			Toast.makeText(activity.app, activity.getString(R.string.no_attendance_rule_tips), Toast.LENGTH_SHORT).show();
		} else {
			AttendanceGroup attendanceGroup = data.get(0);
			activity.attendanceGroup = attendanceGroup;
			// Device time corrected by the stored time difference, in milliseconds.
			long currentTime = System.currentTimeMillis() - JsonOperations.getTimeDiff(activity);
			// generate_time is in seconds. For example, "1500000000" becomes 1500000000000 ms so
			// it can be compared with currentTime.
			long timeInterval = Long.parseLong(data.get(0).generate_time) * 1000L;
			Logger.info("AttendanceCardCheckActivity", String.valueOf(currentTime) + "----" + String.valueOf(timeInterval));
			// A rule generated after the corrected current time is not effective yet.
			if (currentTime < timeInterval) {
				activity.loadingDialog.dismiss();
				activity.showNoRuleLayout();
				activity.showNoEffectTip();
			} else {
				// With no work times, only the loading dialog is closed; no layout, calendar event
				// or receiver is set up.
				if (attendanceGroup.work_plan.getWork_time() == null || attendanceGroup.work_plan.getWork_time().size() == 0) {
					Logger.info("AttendanceCardCheckActivity", "获取到的work_time为空");
					activity.loadingDialog.dismiss();
				} else {
					activity.showRuleLayout();
					activity.hideNoRuleTip();

					Logger.info("AttendanceCardCheckActivity", "startTime:"
							+ attendanceGroup.work_plan.getWork_time().get(0).getWork_start() + ",endTime:"
							+ attendanceGroup.work_plan.getWork_time().get(0).getWork_off());

					List<AttendanceWorkPlan.WorkTimeBean> workTimeList = attendanceGroup.work_plan.getWork_time();

					// Builds an iCalendar weekly rule. Each h_day is appended with a comma and the
					// last comma is cut. Then w-0 through w-6 are replaced by SU through SA. For
					// example, w-1 and w-3 give FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE.
					activity.repeatRule = "FREQ=WEEKLY;WKST=SU;BYDAY=";
					for (AttendanceWorkPlan.WorkTimeBean workTimeBean : workTimeList) {
						activity.repeatRule += workTimeBean.getH_day() + ",";
					}
					if (activity.repeatRule.endsWith(",")) {
						activity.repeatRule = activity.repeatRule.substring(0, activity.repeatRule.length() - 1);
					}

					activity.repeatRule = activity.repeatRule.replace("w-0", "SU");
					activity.repeatRule = activity.repeatRule.replace("w-1", "MO");
					activity.repeatRule = activity.repeatRule.replace("w-2", "TU");
					activity.repeatRule = activity.repeatRule.replace("w-3", "WE");
					activity.repeatRule = activity.repeatRule.replace("w-4", "TH");
					activity.repeatRule = activity.repeatRule.replace("w-5", "FR");
					activity.repeatRule = activity.repeatRule.replace("w-6", "SA");
					Logger.info("AttendanceCardCheckActivity", "repeatRule:" + activity.repeatRule);

					// 考勤组的考勤规则
					String startTime = attendanceGroup.work_plan.getWork_time().get(0).getWork_start();
					String endTime = attendanceGroup.work_plan.getWork_time().get(0).getWork_off();

					// Times are split on ":". For example, "09:00" gives hour 9 and minute 0. The
					// [1] index, used in the log too, requires a colon in both strings.
					String strArray[] = startTime.split(":");
					String endArray[] = endTime.split(":");

					Logger.info("AttendanceCardCheckActivity", "startHour:" + strArray[0] + ",startMin:" + strArray[1] + ",endHour:"
							+ endArray[0] + ",endMin:" + endArray[1]);

					// 转成int
					try {
						activity.startHour = Integer.valueOf(strArray[0]);
						activity.startMinute = Integer.valueOf(strArray[1]);
						activity.endHour = Integer.valueOf(endArray[0]);
						activity.endMinute = Integer.valueOf(endArray[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					try {
						// If reading the stored int fails, the string "5" is saved and 5 is used.
						// The end interval below follows the same rule.
						activity.spareHour = activity.preferences.getInt("start_alarm_interval");
					} catch (Exception e) {
						e.printStackTrace();
						activity.preferences.putString("start_alarm_interval", "5");
						activity.spareHour = 5;
					}

					try {
						activity.spareMinute = activity.preferences.getInt("end_alarm_interval");
					} catch (Exception e) {
						e.printStackTrace();
						activity.preferences.putString("end_alarm_interval", "5");
						activity.spareMinute = 5;
					}

					// Only the end interval is negated before going to the calendar helper. For
					// example, 5 becomes -5, while the start interval keeps its sign.
					activity.spareMinute = -activity.spareMinute;

					Logger.info("AttendanceCardCheckActivity", "startAlarmInterval:" + activity.spareHour + ",endAlarmInterval:"
							+ activity.spareMinute);

					// 绑定了手机日历
					if (CalendarPrefs.isCalendarBound(activity.app)) {
						// 设置日历提醒
						String workMsg = activity.getString(R.string.start_work_reminder, activity.spareHour);
						// The start event is written with 1 and the end event with 2; both share
						// the weekly repeat rule.
						CalendarEventHelper.addAttCalEvent(activity.app, activity.startHour, activity.startMinute, activity.spareHour,
								workMsg, 1, activity.repeatRule);

						CalendarEventHelper.addAttCalEvent(activity.app, activity.endHour, activity.endMinute, activity.spareMinute,
								activity.getString(R.string.end_work_reminder), 2, activity.repeatRule);
					} else {
						// Without a bound calendar, the helper's default event path runs and a
						// toast reports no valid account.
						CalendarEventHelper.addAttCalEventDefault(activity.app);
						Toast.makeText(activity, "No valid account", Toast.LENGTH_SHORT).show();
					}

					// Each h_day from w-0 to w-6 adds the matching number 0 to 6 to weekDays. Any
					// other value adds nothing.
					for (AttendanceWorkPlan.WorkTimeBean timeBean : attendanceGroup.work_plan.getWork_time()) {
						String date = timeBean.getH_day();

						if (date.equals("w-0")) {
							activity.weekDays.add(0);
						}
						if (date.equals("w-1")) {
							activity.weekDays.add(1);
						}
						if (date.equals("w-2")) {
							activity.weekDays.add(2);
						}
						if (date.equals("w-3")) {
							activity.weekDays.add(3);
						}
						if (date.equals("w-4")) {
							activity.weekDays.add(4);
						}
						if (date.equals("w-5")) {
							activity.weekDays.add(5);
						}
						if (date.equals("w-6")) {
							activity.weekDays.add(6);
						}
					}

					// The displayed times, checkInTime and checkOutTime all come from the first
					// work-time entry only.
					activity.workStartText.setText(attendanceGroup.work_plan.getWork_time().get(0).getWork_start());
					activity.workEndText.setText(attendanceGroup.work_plan.getWork_time().get(0).getWork_off());

					activity.checkInTime = attendanceGroup.work_plan.getWork_time().get(0).getWork_start();
					activity.checkOutTime = attendanceGroup.work_plan.getWork_time().get(0).getWork_off();

					List<String> wifiAddrs = new ArrayList<String>();
					// When mac_addr is null, an empty list is still saved through putWifiAddrs.
					activity.addresses = data.get(0).mac_addr;
					if (activity.addresses != null) {
						for (Object item : activity.addresses) {
							AttendanceAddr addr = (AttendanceAddr) item;
							wifiAddrs.add(addr.getMac_addr());
						}
					}

					// 保存免签wifi地址
					activity.preferences.putWifiAddrs(wifiAddrs);
					// 保存上班时间
					activity.preferences.putString("sign_in_time", attendanceGroup.work_plan.getWork_time().get(0).getWork_start());

					// Locating starts only when the group lists at least one location.
					activity.locations = attendanceGroup.location;

					if (activity.locations != null && activity.locations.size() != 0) {
						// 开始获取用户当前位置
						activity.startLocating();
					}

					// The receiver is registered only when free-check Wi-Fi addresses exist.
					// Besides network and Wi-Fi changes, it also listens for the custom
					// updateCheckInStatus action.
					if (activity.addresses != null && activity.addresses.size() != 0) {
						// 启动广播
						IntentFilter filter = new IntentFilter();
						filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						filter.addAction(Intent.ACTION_BOOT_COMPLETED);
						filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
						filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
						filter.addAction("updateCheckInStatus");

						// ConnectionChangeReceiver is an inner class of the activity, so it is
						// created through the activity instance.
						activity.wifiReceiver = activity.new ConnectionChangeReceiver();
						activity.registerReceiver(activity.wifiReceiver, filter);
					}

					// 设置签到按钮状态
					activity.refreshCheckInStatus();
				}
			}
		}
	}

	@Override
	public final void onFailture(Integer bundle, String arg1) {
		// 拉取考勤规则失败
		activity.loadingDialog.dismiss();
		// A negative code adds the net_fail toast. Any other code only shows the no-rule layout.
		if (bundle < 0) {
			activity.showNoRuleLayout();
			Toast.makeText(activity, activity.getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
		} else {
			activity.showNoRuleLayout();
		}
	}

}

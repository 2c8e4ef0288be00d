/*
 * Displays one attendance group's rule read-only, taken from the AttendanceGroup passed in the
 * intent: name, start and end time, work days, members, leader, places and Wi-Fi entries. onCreate
 * first builds a comma-joined work-day string. initViews then inflates a row per location and per
 * Wi-Fi entry and fills in the member and leader names. Finally onCreate sets the name, times and
 * work days from the first work_time entry. Each inflated row's hashCode is the key both for the
 * row and for its model in SparseArrays, and every row's minus icon is hidden, so nothing can be
 * removed here.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.Id;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 只读显示考勤规则的页面

public class MyAttendanceRuleActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private TextView okView;

    private RelativeLayout nameLayout;
    private TextView nameView;

    private RelativeLayout startTimeLayout;
    private TextView startTimeView;

    private RelativeLayout endTimeLayout;
    private TextView endTimeView;

    private RelativeLayout dateLayout;
    private TextView dateView;

    private RelativeLayout membersLayout;
    private TextView membersView;

    private RelativeLayout deleteRuleLayout;
    private Button deleteButton;

    private LinearLayout placeContainer;
    private RelativeLayout addPlaceLayout;
    private TextView addPlaceView;

    private LinearLayout wifiContainer;
    private RelativeLayout addWifiLayout;
    private TextView addWifiView;

    private List<Id> memberIds;
    private ArrayList<Id> selectedIds;
    private AttendanceGroup attendanceGroup;

    /**
     * Keyed by the hashCode of the Wi-Fi row built for each entry.
     */
    private SparseArray<AttendanceAddr> addrByView;
    /**
     * Keyed by the hashCode of the place row built for each location.
     */
    private SparseArray<AttendanceLocation> locationByView;
    private SparseArray<View> locationViews = new SparseArray<>();
    private SparseArray<View> wifiViews = new SparseArray<>();

    /**
     * Built by WeekdayNameMap and looked up with each work_time entry's h_day; the value found is
     * appended as that day's label.
     */
    private HashMap weekNames;
    private String workDays;
    private TextView leaderView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.layout_my_rule);

        locationByView = new SparseArray<>();
        addrByView = new SparseArray<>();
        selectedIds = new ArrayList<>();
        memberIds = new ArrayList<>();

        // Precondition: the launching intent must carry an AttendanceGroup under this key, since
        // the next lines use it without a null check.
        attendanceGroup = (AttendanceGroup) getIntent().getSerializableExtra("attendanceGroup");
        Logger.info("MyAttendanceRuleActivity", "location:" + attendanceGroup.location);
        weekNames = new WeekdayNameMap(this);
        workDays = "";
        // Builds a comma-joined list of day names, such as "Monday,Tuesday,". The trailing comma
        // is then cut off. An empty work_time list leaves "".
        if (attendanceGroup.work_plan.getWork_time() != null && !attendanceGroup.work_plan.getWork_time().isEmpty()) {
            for (AttendanceWorkPlan.WorkTimeBean timeBean : attendanceGroup.work_plan.getWork_time()) {
                workDays += weekNames.get(timeBean.getH_day()) + ",";
            }
            workDays = workDays.substring(0, workDays.length() - 1);
        }

        // Must run after attendanceGroup is read, because it iterates location and mac_addr and
        // reads uid and leader_uid.
        initViews();

        // The name and the times are set only when work_time has entries. The times come from the
        // first entry alone, so other days' hours are not shown.
        if (attendanceGroup.work_plan.getWork_time() != null && !attendanceGroup.work_plan.getWork_time().isEmpty()) {
            nameView.setText(attendanceGroup.agName);
            startTimeView.setText(attendanceGroup.work_plan.getWork_time().get(0).getWork_start());
            endTimeView.setText(attendanceGroup.work_plan.getWork_time().get(0).getWork_off());
            dateView.setText(formatWorkDays(workDays));
        }
    }

    private void initViews() {

        wifiContainer = (LinearLayout) findViewById(R.id.ll_new_rule_addwifi);
        backButton = (Button) findViewById(R.id.btn_attendance_back);
        okView = (TextView) findViewById(R.id.tv_attendance_ok);

        addPlaceView = (TextView) findViewById(R.id.tv_attendance_add_place);
        addWifiLayout = (RelativeLayout) findViewById(R.id.rl_attendance_add_wifi);
        nameView = (TextView) findViewById(R.id.tv_attendance_name_display);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_attendance_name);
        startTimeView = (TextView) findViewById(R.id.tv_attendance_start_time_display);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_attendance_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_attendance_end_time_display);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_attendance_end_time);

        dateView = (TextView) findViewById(R.id.tv_attendance_date_display);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_attendance_date);
        membersView = (TextView) findViewById(R.id.tv_attendance_members_display);

        //部长视图
        leaderView = (TextView) findViewById(R.id.tv_attendance_leader_display);

        membersLayout = (RelativeLayout) findViewById(R.id.rl_attendance_members);
        placeContainer = (LinearLayout) findViewById(R.id.ll_tofillin_addplaceitem);
        addWifiView = (TextView) findViewById(R.id.tv_attendance_add_wifi);
        addPlaceLayout = (RelativeLayout) findViewById(R.id.rl_attendance_add_place);
        deleteRuleLayout = (RelativeLayout) findViewById(R.id.rl_delete_rule);
        deleteButton = (Button) findViewById(R.id.btn_delete_rule);


        backButton.setOnClickListener(this);    //退出直接finish

        //打印加入到位置
        Logger.info("MyAttendanceRuleActivity", "location:" + attendanceGroup.location);

        // Each location becomes a row inflated without a parent and appended to placeContainer.
        // Tapping its place text opens the location through OpenLocationClickListener.
        for (AttendanceLocation attendanceLocation : attendanceGroup.location) {
            Logger.info("MyAttendanceRuleActivity", "attendanceLocation:" + attendanceLocation);
            LinearLayout placeItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_workplace_item, null);
            locationViews.put(placeItem.hashCode(), placeItem);
            placeContainer.addView(placeItem);

            //查看自己的规则，那么就直接显示而已，没有改变，也没有删除
            placeItem.findViewById(R.id.tv_attendance_place).setOnClickListener(new OpenLocationClickListener(MyAttendanceRuleActivity.this, attendanceLocation));

            ((TextView) placeItem.findViewById(R.id.tv_attendance_place)).setText(attendanceLocation.getLocation());
            placeItem.findViewById(R.id.iv_attendance_place_minus).setVisibility(View.INVISIBLE); //这边不需要删除
            ((TextView) placeItem.findViewById(R.id.tv_attendance_range)).setText(attendanceLocation.getValid_range() + "米");
            ((TextView) placeItem.findViewById(R.id.tv_attendance_range)).setCompoundDrawables(null, null, null, null); //去掉范围旁的图标
            locationByView.put(placeItem.hashCode(), attendanceLocation);
        }

        // Each Wi-Fi entry becomes a row showing its wifi_name. The row's hashCode is the key in
        // both wifiViews and addrByView.
        for (AttendanceAddr addr : attendanceGroup.mac_addr) {
            LinearLayout wifiItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wifi_display_item, null);
            int hashCode = wifiItem.hashCode();

            wifiViews.put(hashCode, wifiItem);
            wifiContainer.addView(wifiItem);

            //查看自己的规则，那么就是直接显示
            String hint = addr.getWifi_name();
            String wifiId = addr.getMac_addr();
            ((TextView) wifiViews.get(hashCode).findViewById(R.id.tv_attendance_wifi)).setText(hint);   //显示的话就直接设置文字了
            addrByView.put(hashCode, addr);

            //自己查看自己的规则，不需要删除
            wifiItem.findViewById(R.id.iv_attendance_place_minus).setVisibility(View.INVISIBLE);
        }


        //显示成员名字
        if (attendanceGroup.uid != null && !attendanceGroup.uid.equals("")) {
            // Ids are comma-separated and parsed with Integer.parseInt, which is not caught here,
            // so a non-numeric part throws. Only ids found in the cache count. After two names the
            // third hit appends "..." and stops: ids "5,7,9" all cached give "A,B...".
            String[] member = attendanceGroup.uid.split(",");
            int count = 0;
            String memberDisplay = "";
            for (String s : member) {
                ContactItem item = ContactCache.getInstance().getContactByUid(Integer.parseInt(s));
                if (item != null) {
                    count++;
                    if (count > 2) {
                        memberDisplay += "...";
                        break;
                    }
                    if (!TextUtils.isEmpty(memberDisplay)) {
                        memberDisplay += ",";
                    }
                    memberDisplay += item.displayname;
                }
            }
            membersView.setText(memberDisplay);
        }



        //显示部长名字
        if (!TextUtils.isEmpty(attendanceGroup.leader_uid)) {
            // Only the first of comma-separated leader ids is kept, and it is written back into
            // the shared attendanceGroup. If parsing fails, the error is logged and the lookup
            // runs with 0.
            int leaderUid = 0;
            try {
                if (attendanceGroup.leader_uid.contains(",")) {
                    attendanceGroup.leader_uid = attendanceGroup.leader_uid.split(",")[0];  //只取第一个uid
                }
                leaderUid = Integer.valueOf(attendanceGroup.leader_uid);    //这边显示部长只有一个人
            } catch (Exception e) {
                Logger.error("MyAttendanceRuleActivity", e.toString());
            }
            // The leader is looked up with the static queryContactByUid, while members use
            // getInstance().getContactByUid; the text stays blank if nothing is found.
            ContactItem item = ContactCache.queryContactByUid(leaderUid);
            if (item != null) {
                leaderView.setText(item.displayname);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date case opens AttendanceDatePickActivity in "read" model, passing workDays only
        // when it is non-empty.
        switch (v.getId()) {
            case R.id.btn_attendance_back:
                finish();
                break;
            case R.id.rl_attendance_date:
                Intent dateIntent = new Intent(this, AttendanceDatePickActivity.class);
                if (!TextUtils.isEmpty(workDays)) {
                    dateIntent.putExtra("date", workDays);
                }
                dateIntent.putExtra("model", "read");
                startActivity(dateIntent);
                break;
        }

    }

    //显示星期名字用到的函数
    private String formatWorkDays(String workrules) {
        String result = "";
        if (workrules == null) {
            result = "";
        } else {
            String fullMonToFri = getResources().getString(R.string.monday) +  "," + getResources().getString(R.string.tuesday) + "," + getResources().
                    getString(R.string.wednesday) + "," + getResources().
                    getString(R.string.thursday) + "," + getResources().
                    getString(R.string.friday);
            if (workrules.equals(fullMonToFri)) {
                result = getResources().getString(R.string.mon_to_fri);
            } else {
                String[] workDaysLabel = workrules.split(",");
                if (workDaysLabel.length <= 3) {
                    for (int i = 0; i < workDaysLabel.length; i++) {
                        result += workDaysLabel[i] + ",";
                    }
                    result = result.substring(0, result.length() - 1);
                } else {
                    result = workDaysLabel[0] + "," + workDaysLabel[1] + "," + workDaysLabel[2] + "...";
                }
            }
        }
        return result;
    }



}

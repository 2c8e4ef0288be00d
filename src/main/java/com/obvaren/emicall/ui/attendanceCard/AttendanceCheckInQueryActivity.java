/*
 * Shows one person's attendance records for a chosen calendar month: the current one, the previous
 * one or the one before that. Tapping a month calls selectRange, which highlights that tab and
 * calls loadHistory. loadHistory either shows filtered, reversed records from historyCache or
 * fetches that month through WebService. The fetch uses a start and end in epoch seconds and an
 * ItemListCallback built from this activity and the month index. The person starts as the
 * logged-in user; administrators get a query button that opens a contact chooser, and picking a
 * different person clears the cache, retitles the screen and reloads the current month.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.AttendanceHistory;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ProgressDialogHelper;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceCheckInQueryActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout oneMonthLayout;
	private LinearLayout emptyView ;
	private TextView oneMonthText;
	private ImageView oneMonthIcon;
	private RelativeLayout twoMonthLayout;
	private TextView twoMonthText;
	private ImageView twoMonthIcon;
	private RelativeLayout threeMonthLayout;
	private TextView threeMonthText;
	private ImageView threeMonthIcon;
	private Button backButton;
	private Button queryButton;
	private TextView titleText;
	private  ListView listView;
	
	com.obvaren.emicall.ui.adapters.AttendanceAdapter adapter;
	
	private String contactUid;

	private final String updateStatusName = "updateCheckInStatus";
	
	/**
	 * Index of the selected month: 1 current, 2 previous, 3 two back; 0 means none, which forces
	 * the next selectRange to reload.
	 */
	private int currentRange = 0;  //当前选中的月份
	/**
	 * Records per month index; a present entry skips the network, and the whole map is dropped
	 * when the queried person changes.
	 */
	Map<Integer, List<AttendanceHistory>> historyCache = new HashMap<Integer, List<AttendanceHistory>>();//拉取历史考勤记录

	/**
	 * Static helper taking the activity explicitly; it swaps in an empty list and redraws, which
	 * lets the list show its empty view.
	 */
	static void clearList(AttendanceCheckInQueryActivity activity) {//清空列表数据
		activity.adapter.setHistories(new ArrayList<AttendanceHistory>());
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_check_in_query_activity);
		
		if (com.obvaren.emicall.utils.DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		oneMonthLayout = (RelativeLayout) findViewById(R.id.rl_check_in_query_one_month);
		twoMonthLayout =  (RelativeLayout) findViewById(R.id.rl_check_in_query_two_month);
		threeMonthLayout =  (RelativeLayout) findViewById(R.id.rl_check_in_query_three_month);
		
		oneMonthText = (TextView) findViewById(R.id.tv_check_in_query_one_month);
		twoMonthText = (TextView) findViewById(R.id.tv_check_in_query_two_month);
		threeMonthText = (TextView) findViewById(R.id.tv_check_in_query_three_month);
		
		oneMonthIcon = (ImageView) findViewById(R.id.iv_check_in_query_one_month);
		twoMonthIcon = (ImageView) findViewById(R.id.iv_check_in_query_two_month);
		threeMonthIcon = (ImageView) findViewById(R.id.iv_check_in_query_three_month);
		
		backButton = (Button) findViewById(R.id.btn_check_in_query_back);
		queryButton = (Button) findViewById(R.id.btn_cattendance_card_query_query);
		titleText = (TextView) findViewById(R.id.tv_check_in_query_title);
		
		oneMonthLayout.setOnClickListener(this);
		twoMonthLayout.setOnClickListener(this);
		threeMonthLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.lv_attendance_query_listview);
		emptyView = (LinearLayout) findViewById(R.id.ll_attendance_card_query_emptyView);
		listView.setEmptyView(emptyView);//当listview无数据时设置无数据页面
		adapter = new com.obvaren.emicall.ui.adapters.AttendanceAdapter(this);
		listView.setAdapter(adapter);
		
		UserSession mUserSession = UserSession.getInstance();
		contactUid = mUserSession.getUid();
		
		Calendar calendar = Calendar.getInstance();//日历对象
		// Calendar months are zero-based, hence the +1; stepping back with add rolls over the
		// year, so in January the tabs read 1, 12 and 11.
		oneMonthText.setText((calendar.get(Calendar.MONTH)+1)+getString(R.string.month));
		calendar.add(Calendar.MONTH,-1);//当前月份减一  为上月的月份
        twoMonthText.setText((calendar.get(Calendar.MONTH)+1)+getString(R.string.month));
        calendar.add(Calendar.MONTH,-1);//月份再减去一  为  2个月前时的
        threeMonthText.setText((calendar.get(Calendar.MONTH)+1)+getString(R.string.month));
        
        // currentRange starts at 0, so this call always passes the change check and loads the
        // current month.
        selectRange(1);//默认选择 近一个月  
        
        isAdmin();//判断是否是管理员,对按钮进行设置
	}

	/**
	 * 判断是否是管理员,对按钮进行设置
	 * */
	private void isAdmin() {
		// Only administrators see the query button, and so only they can switch to another person.
		boolean isAdmin = WebUrlManager.getInstance().isAdmin();
		if (isAdmin) {
			queryButton.setVisibility(View.VISIBLE);
		}else {
			queryButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only the first chosen contact is used; a reload happens when no person was set yet
			// or the chosen one differs, so picking the same person again keeps the cache.
			ArrayList<ContactItem> senders = (ArrayList<ContactItem>) data.getSerializableExtra("sender");
			if (senders.size() > 0) {
				if (StringUtils2.isEmpty(contactUid)
						|| !contactUid.equals(String.valueOf(senders.get(0).n_uid))) {
						historyCache.clear(); //清空缓存的历史数据
						
						contactUid = String.valueOf(senders.get(0).n_uid);
						titleText.setText(senders.get(0).displayname+getString(R.string.check_in_query_de)+getString(R.string.check_query));
						// Resetting to 0 makes the following selectRange(1) pass its change check
						// even if month 1 was already selected.
						currentRange = 0; //恢复为0
					selectRange(1);//  会从网络从新获取数据
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A fetch that answers after this screen has gone no longer dismisses the shared wait box
		// (ItemListCallback), so it is released here with the screen.
		ProgressDialogHelper.dismissProgress();
		super.onDestroy();
	}

	private void selectRange(int index) {//根据月份数来设置一些标题的数据
		// Tapping the tab that is already selected does nothing, so it neither redraws nor
		// refetches.
		if (currentRange != index) { 
			currentRange = index;
			if (currentRange == 1) {
				oneMonthText.setSelected(true);
				oneMonthIcon.setVisibility(View.VISIBLE);
				twoMonthText.setSelected(false);
				twoMonthIcon.setVisibility(View.GONE);
				threeMonthText.setSelected(false);
				threeMonthIcon.setVisibility(View.GONE);
			} else if (currentRange == 2) {
				oneMonthText.setSelected(false);
				oneMonthIcon.setVisibility(View.GONE);
				twoMonthText.setSelected(true);
				twoMonthIcon.setVisibility(View.VISIBLE);
				threeMonthText.setSelected(false);
				threeMonthIcon.setVisibility(View.GONE);
			} else {
				oneMonthText.setSelected(false);
				oneMonthIcon.setVisibility(View.GONE);
				twoMonthText.setSelected(false);
				twoMonthIcon.setVisibility(View.GONE);
				threeMonthText.setSelected(true);
				threeMonthIcon.setVisibility(View.VISIBLE);
			}
			loadHistory(currentRange);//加载历史数据
		}
	}
	
	final void loadHistory(int index) {//有缓存时使用缓存，否则从网络中获取历史数据
		List<AttendanceHistory> cache = historyCache .get(index);
		if (cache != null) {
			List<AttendanceHistory> list = new ArrayList<AttendanceHistory>();
			// Drops records whose check-in and check-out are both blank, then adds the rest from
			// last to first, so the list shows the cached order reversed.
			for	(AttendanceHistory history : cache) {//过滤上下班打卡时间都为空的数据
				if (!(StringUtils2.isBlank(history.getCheckin_work_start()) && StringUtils2.isBlank(history.getCheckin_work_off()))) {
					list.add(history);
				}
			}
			List<AttendanceHistory>  list1 = new ArrayList<AttendanceHistory> ();
			for (int i = list.size()-1; i >= 0; i--) {  //倒序排列
				list1.add(list.get(i));
			}
			adapter.setHistories(list1);
			adapter.notifyDataSetChanged();
		} else {
			// Builds the month's bounds: index 1 keeps the current month, while 2 and 3 step back
			// one or two months.
			Calendar calendar = Calendar.getInstance();
			
			if (index == 2) {
				calendar.add(Calendar.MONTH, -1);
			} else if (index == 3) {
				calendar.add(Calendar.MONTH, -2);
			}
			// The day is set to 1 before the maximum is looked up, so getActualMaximum measures
			// the target month; for February of a leap year the range runs from 1 Feb 00:00:00.000
			// to 29 Feb 23:59:59.999.
			calendar.set(Calendar.DAY_OF_MONTH, 1);//日期转换为一号
			calendar.set(Calendar.HOUR_OF_DAY,0);//设置时、分、秒、毫秒都为0
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND,0);
			// Milliseconds are divided by 1000 for the service, so the end bound truncates to the
			// :59 second.
			long startTime = calendar.getTimeInMillis()/1000;//开始日期的凌晨转换为时间戳
			
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
			calendar.set(Calendar.HOUR_OF_DAY,23);//设置时、分、秒、毫秒都为最大
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND,999);
			long endTime = calendar.getTimeInMillis()/1000;//结束日期的最后一刻转换为时间戳
			
			Logger.debug("AttendanceCheckInQueryActivity", "starttime:"+startTime+" "+"endtime:"+endTime);
			// A wait box appears only on this network path; months served from the cache show
			// none.
			ProgressDialogHelper.showProgress(this); 
			WebService.fetchCheckInStatus(contactUid, String.valueOf(startTime),String.valueOf(endTime) ,new ItemListCallback(this, index));//拉取历史考勤
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_check_in_query_one_month:
			selectRange(1);
			break;
		case R.id.rl_check_in_query_two_month:
			selectRange(2);
			break;
		case R.id.rl_check_in_query_three_month:
			selectRange(3);
			break;
		case R.id.btn_check_in_query_back:
			onBackPressed();//返回上一个页面
			break;
		case R.id.btn_cattendance_card_query_query:
			// Opens the contact chooser with request code 0; a RESULT_OK reply is read in
			// onActivityResult from the "sender" extra.
			Intent intent = new Intent(this, ChooseContactsActivity.class);//可以选择查询某个员工的历史考勤
			Bundle bundle = new Bundle();
			bundle.putString("invite_type", "choose_one_contact");
			bundle.putString("only_display_local_contacts", "CHECK_IN_QUERY_ACTIVITY");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}	
	}
}

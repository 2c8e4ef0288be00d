/*
 * Shows one account's outside check-in records for one of the last three calendar months. The
 * lists are filled in several steps. onCreate and the month tabs call queryRecords, which starts a
 * QueryRecordTask on a new thread. readQueryResult then turns the fetched records into DayAndTime
 * rows, attaches a local photo path (starting a download where needed) and sends message 200 to
 * the handler. A broadcast receiver is registered in onCreate and unregistered in onDestroy, so
 * these two calls must stay paired.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.account.HttpDownloader;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.DayAndTime;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.CheckInActivity;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.adapters.CheckInAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutsideCheckInQueryActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String mTAG = "OutsideCheckInQueryActivity";
	private String queryAccount;
	private Button backButton;
	private TextView queryButton;
	private Button twoMonthButton;
	private Button threeMonthButton;
	private Button oneMonthButton;
	private Button closeButton;
	private View monthLine1;
	private View monthLine2;
	private View monthLine3;
	private TextView titleText;
	private RelativeLayout titleLayout;
	private AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new RecordItemClickListener(this);
	/**
	 * Raw records of the current query; readQueryResult reads them by index between firstIndex and
	 * lastIndex.
	 */
	List<AttendanceRecord> records = null;// 考勤记录
	/**
	 * Rows for the list; rebuilt from parsedItems at the end of each readQueryResult pass and
	 * cleared when a new query starts.
	 */
	ArrayList<DayAndTime> displayItems = new ArrayList<>();
	/**
	 * Scratch list that readQueryResult fills before copying it into displayItems in one step.
	 */
	ArrayList<DayAndTime> parsedItems = new ArrayList<>();
	ListView listView;
	CheckInAdapter adapter;
	RelativeLayout emptyLayout;
	LoadingDialog progressDialog = null;
	String account;
	int lastIndex, firstIndex;
	/**
	 * -1 until the first queryRecords call; afterwards holds the tab number (1–3) passed in, used
	 * only for logging.
	 */
	private int queryMonth = -1;
	/**
	 * Month as 1–12 from getCurrentMonth; the tab labels and the date range helpers are derived
	 * from it.
	 */
	private int currentMonth = -1;
	private BroadcastReceiver queryReceiver = new QueryBroadcastReceiver(this);
	Handler handler = new QueryResultHandler(this);

	// Walks the queried records from lastIndex down to firstIndex and builds the display items
	static void readQueryResult(OutsideCheckInQueryActivity activity, String account) {
		Logger.info(mTAG, "readQueryResult()..., account：" + account);
		activity.parsedItems.clear();
		// Nothing is built and no message is sent when the query returned no records, or when
		// lastIndex is negative.
		if (activity.records.size() > 0) {
			Logger.info("showList", String.valueOf(activity.lastIndex)
					+ "----------------------" + String.valueOf(activity.firstIndex));
			if (activity.lastIndex >= 0) {
				// The walk goes from the highest index down and stops at the first null record, so
				// later (lower) indexes are dropped.
				for (int i = activity.lastIndex; i >= activity.firstIndex
						&& activity.records.get(i) != null; i--) {
					AttendanceRecord record = activity.records.get(i);
					DayAndTime item = activity.toDayAndTime(record.getS_time());
					// A null item means s_time was not 19 characters long; such a record is left
					// out of the list.
					if (item == null) {
						Logger.info(mTAG, "readQueryResult()..., mQueryRecord.size():"
								+ activity.records.size() + ", add item:" + i + ", == null");
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = format.parse(record.getS_time());
							// Epoch milliseconds as a string; the ';' branch below also reuses it
							// in the download tag "30/"+timestamp.
							String timestamp = "" + date.getTime();
							item.setTimestamp(timestamp);
							item.setLocation(record.getS_location());
							item.setLongtitudeAndLatitude(record.getLongtitude(),
									record.getLatitude());
							item.setPhotoNamstoUrl(record.getPhoto_link());
							item.setRemark(record.getInfo());
							item.setType(record.getS_status());
							if (!TextUtils.isEmpty(record.getCid())) {
								item.setCid(record.getCid());
								item.setCustomer(record.getCm_name());
							}
							Logger.info(mTAG, "readQueryResult()..., mQueryRecord.size():" + i
									+ ", timestamp:" + date.toString()
									+ ", getPhotoNamstoUrl:" + item.getPhotoNamstoUrl());
							if (!item.getPhotoNamstoUrl().contains(";")
									&& !item.getPhotoNamstoUrl().contains("path")
									|| item.getPhotoNamstoUrl().equals("")
									|| item.getPhotoNamstoUrl().startsWith("file://")
									|| item.getPhotoNamstoUrl().equals(activity.getResources()
											.getString(R.string.check_in_photo_default))) {
								item.setPhotoLocalUrl(activity.getResources()
										.getString(R.string.check_in_photo_default));
							} else if (item.getPhotoNamstoUrl().contains("path")) {
								// link format sent by iOS clients
								Logger.info(mTAG, "\u89e3\u6790link IOS");
								// The file name is whatever follows the last '='; for
								// "…path=x=img.jpg" it is "img.jpg".
								String[] parts = record.getPhoto_link().split("=");
								String displayName = parts[parts.length - 1];
								Logger.info(mTAG, "displayName :" + displayName);
								String localPath = FileDownloadTask.downloadDir + activity.account
										+ "/" + displayName;
								File file = new File(localPath);
								// A name whose canonical path leaves the account's download
								// folder, for example one containing "../", gets the default photo
								// instead of a download.
								if (!isInDirectory(new File(FileDownloadTask.downloadDir
										+ activity.account), file)) {
									item.setPhotoLocalUrl(activity.getResources()
											.getString(R.string.check_in_photo_default));
									activity.parsedItems.add(item);
									continue;
								}
								if (!file.getParentFile().exists()) {
									file.getParentFile().mkdirs();
								}
								if (file.exists() && file.isFile()) {
									Logger.info(mTAG, "file existed!");
									item.setPhotoLocalUrl(localPath);
									activity.parsedItems.add(item);
									continue;
								}
								// The path is set before the file exists; PhotoDownloadTask
								// refreshes the adapter when it finishes, and the item is added at
								// the end of the try block.
								item.setPhotoLocalUrl(localPath);
								activity.new PhotoDownloadTask(activity,
										record.getPhoto_link(), localPath)
										.execute(new String[0]);
								Logger.info(mTAG, "readQueryResult()...IOS, links:"
										+ record.getPhoto_link() + ", displayName:" + displayName
										+ ", path:" + localPath + ", sender:" + activity.account
										+ ", existed:false");
							} else {
								// Only reached when the link contains ';' and not "path": part 0
								// is a remote path, part 1 a display name.
								String[] parts = record.getPhoto_link().split(";");
								String remotePath = parts[0];
								String displayName = parts[1];
								if (!remotePath.contains("/")) {
									// A remote path without '/' skips the record entirely; it is
									// not added to the list.
									continue;
								}
								// For "dir/abc;photo.jpg", fileName is "abc" and the local file is
								// downloadDir + account + "/abcphoto.jpg".
								String fileName = remotePath.split("/")[1];
								String localPath = FileDownloadTask.downloadDir + activity.account
										+ "/" + fileName + displayName;
								File file = new File(localPath);
								if (!isInDirectory(new File(FileDownloadTask.downloadDir
										+ activity.account), file)) {
									item.setPhotoLocalUrl(activity.getResources()
											.getString(R.string.check_in_photo_default));
									activity.parsedItems.add(item);
									continue;
								}
								if (file.exists() && file.isFile()) {
									item.setPhotoLocalUrl(localPath);
									activity.parsedItems.add(item);
									Logger.info(mTAG, "readQueryResult()..., links:"
											+ record.getPhoto_link() + ", displayName:"
											+ displayName + ", path:" + localPath + ", name:"
											+ fileName + ", sender:" + activity.account
											+ ", existed:true");
									continue;
								}
								// Until FileTransferHelper finishes, the row shows the loading
								// placeholder rather than a path.
								item.setPhotoLocalUrl(activity.getResources()
										.getString(R.string.check_in_photo_loading));
								FileTransferHelper.getInstance().setContext(
										activity.getApplicationContext());
								FileTransferHelper.getInstance().insertCheckIntoFile(
										record.getPhoto_link(), fileName, activity.account);
								FileTransferHelper.getInstance().downloadFile(localPath,
										fileName, activity.account, "30/" + timestamp);
								Logger.info(mTAG, "readQueryResult()..., links:"
										+ record.getPhoto_link() + ", displayName:" + displayName
										+ ", path:" + localPath + ", name:" + fileName
										+ ", sender:" + activity.account + ", existed:false");
							}
							Logger.info(mTAG, "readQueryResult(), mRecord item:" + i
									+ ", mRecord.s_status:" + record.getS_status()
									+ ", mRecord.UID:" + record.getUID()
									+ ", mRecord.s_time:" + record.getS_time()
									+ ", mRecord.s_location:" + record.getS_location()
									+ ", mRecord.longtitude:" + record.getLongtitude()
									+ ", mRecord.latitude:" + record.getLatitude()
									+ ", mRecord.info:" + record.getInfo()
									+ ", mRecord.photo_link:" + record.getPhoto_link());
							activity.parsedItems.add(item);
						} catch (ParseException e) {
							Logger.error(mTAG,
									"readQueryResult()..., mQueryRecord.get(i).getS_time(), ParseException...");
							e.printStackTrace();
						}
					}
				}
				activity.displayItems.clear();
				Message message = new Message();
				activity.displayItems.addAll(activity.parsedItems);
				// Flags are set on the copied list, and displayItems is refilled before message
				// 200 is sent.
				markFirstAndLastOfDay(activity.displayItems);
				message.what = 200;
				activity.handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outside_check_in_query_activity);
		// The account whose records are shown; it also names the per-account download folder used
		// for photos.
		account = getIntent().getStringExtra("account_to_query");
		Logger.info(mTAG, "onCreate()....,mAccount:" + account);
		if (DeviceUtils.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Logger.info(mTAG, "On onCreate!");
		Logger.info(mTAG, "initCtrol");
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
		emptyLayout.setVisibility(View.GONE);
		titleLayout = (RelativeLayout) findViewById(R.id.check_in_query_title);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.navigation_title_color));
		backButton = (Button) findViewById(R.id.btn_check_in_query_back);
		queryButton = (TextView) findViewById(R.id.btn_check_in_query_query);
		monthLine1 = (View) this.findViewById(R.id.line1);
		monthLine2 = (View) findViewById(R.id.line2);
		monthLine3 = (View) findViewById(R.id.line3);
		titleText = (TextView) findViewById(R.id.tv_check_in_query_title);
		oneMonthButton = (Button) findViewById(R.id.check_in_query_one_month);
		oneMonthButton.setOnClickListener(this);
		twoMonthButton = (Button) findViewById(R.id.check_in_query_two_month);
		twoMonthButton.setOnClickListener(this);
		threeMonthButton = (Button) findViewById(R.id.check_in_query_three_month);
		threeMonthButton.setOnClickListener(this);
		// The three-month tab (the current month) starts selected, matching the first query below.
		threeMonthButton.setTextColor(Color.parseColor("#18aeed"));
		twoMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
		oneMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
		monthLine1.setVisibility(View.INVISIBLE);
		monthLine2.setVisibility(View.INVISIBLE);
		monthLine3.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);

		closeButton = (Button) findViewById(R.id.btn_close);
		// Opened from the outside check-in screen: no close button, and the default title is kept.
		if (getIntent().getBooleanExtra(
				"request_from_outside_check_in_activity", false)) {
			closeButton.setVisibility(View.GONE);
		} else {
			// The title is the chosen contact's display name followed by two string resources; it
			// is applied only when the name extra is non-empty.
			String checkInQueryDe = (getIntent()
					.getStringExtra("outside_check_in_query_title") + getResources()
					.getString(R.string.check_in_query_de))
					+ getResources().getString(R.string.check_in_query);
			if (!TextUtils.isEmpty(getIntent().getStringExtra(
					"outside_check_in_query_title"))) {
				titleText.setText(checkInQueryDe);
			}

			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(this);
		}
		listView = (ListView) findViewById(R.id.lv_check_in_query_listview);
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		adapter = new CheckInAdapter(this, listView, "query");
		listView.setAdapter(adapter);
		progressDialog = new LoadingDialog(this,
				getResources().getString(R.string.check_in_query_progress));
		progressDialog.setCancelable(true);

		// 判断是否显示查询按钮
		ContactItem contact = WebContactInfo.getInstance().getContactByAccount(
				account);
		Logger.info(mTAG, "initCtrol()...,contact:" + contact + ",mAccount:"
				+ account);
		// Only admin-role contacts get the button that lets them pick another member to query.
		if (contact.isAdminRole()) {
			queryButton.setVisibility(View.VISIBLE);
		} else {
			queryButton.setVisibility(View.GONE);
		}
		currentMonth = getCurrentMonth();
		int labelMonth1, labelMonth2, labelMonth3;
		// Labels wrap across the year: for January they are 1, 12, 11; for February 2, 1, 12;
		// otherwise the current month and the two before it.
		if (currentMonth == 2) {
			labelMonth1 = currentMonth;
			labelMonth2 = currentMonth - 1;
			labelMonth3 = 12;

		} else if (currentMonth == 1) {
			labelMonth1 = currentMonth;
			labelMonth2 = 12;
			labelMonth3 = 11;
		} else {
			labelMonth1 = currentMonth;
			labelMonth2 = currentMonth - 1;
			labelMonth3 = currentMonth - 2;
		}
		threeMonthButton.setText(labelMonth1 + getString(R.string.month));
		twoMonthButton.setText(labelMonth2 + getString(R.string.month));
		oneMonthButton.setText(labelMonth3 + getString(R.string.month));
		// Calendar months are 0-based, so currentMonth - 1 is the current month's first day.
		// getLastDayOfMonth(currentMonth) is day 0 of the next month, which is the current month's
		// last day.
		queryRecords(account, 1, getFirstDayOfMonth(currentMonth - 1),
				getLastDayOfMonth(currentMonth));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN");
		intentFilter.addAction("close_query_activity");
		registerReceiver(queryReceiver, intentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info(mTAG, "On onStart!");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(mTAG, "On resume!");

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(mTAG, "On Stop!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(mTAG, "onDestroy");
		// Stops the FileTransferHelper downloads that readQueryResult may have started for this
		// screen.
		FileTransferHelper.getInstance().stopAllTransfer(false);
		unregisterReceiver(queryReceiver);
	}

	/**
	 * Compares canonical paths so that "..", "." and symlinks are resolved first. The trailing
	 * separator keeps a sibling folder such as "acct2" from matching "acct". An IOException counts
	 * as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Called when the list is scrolled to its end. A month's records are all read in one query
	 * (firstIndex stays 0), so the list already holds every record of the month and there is no
	 * further page to fetch.
	 */
	void searchForMore(String who) {
		Logger.info(mTAG, "searchForMore(), account:" + who + ", shown:" + displayItems.size());
	}

	private static int getCurrentMonth() {
		// Calendar.MONTH is 0-based; adding 1 gives 1–12 for labels, and the date helpers subtract
		// again.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		Logger.info(mTAG, "getCurrentMonth(), month：" + month);
		return month;
	}

	/**
	 * The who argument is stored in queryAccount for the next log line, but the task is built from
	 * this activity and the two epoch-second strings.
	 */
	private void queryRecords(String who, int month, String startDate,
			String endDate) {
		Logger.info(mTAG, "queryRecord2(), account:" + this.account
				+ ", previous:" + queryAccount + ", who:" + who
				+ ", previous month:" + queryMonth + ", query month:" + month);
		// Old rows are dropped at once so they do not mix with rows from the new range.
		if (displayItems != null && displayItems.size() > 0) {
			displayItems.clear();
		}
		progressDialog.show();
		new Thread(new QueryRecordTask(this, startDate, endDate)).start();
		this.queryAccount = who;
		this.queryMonth = month;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mData) {
		// Result code 0 (cancelled) ends handling without reading mData.
		if (resultCode == 0) {
			return;
		}
		// 204 matches the request code used when opening ChooseContactsActivity from the query
		// button.
		if (requestCode == 204) {
			List<ContactItem> ret = (ArrayList<ContactItem>) mData
					.getSerializableExtra("sender");
			if (ret.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, OutsideCheckInQueryActivity.class);
				intent.putExtra("account_to_query", ret.get(0).number);
				// The new screen is not marked as coming from the outside check-in screen, so it
				// shows the close button and the chosen contact's name in the title.
				intent.putExtra("request_from_outside_check_in_activity", false);
				intent.putExtra("outside_check_in_query_title",
						ret.get(0).displayname);
				startActivity(intent);
			}

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_check_in_query_back:// 返回按钮
				finish();
				break;
			case R.id.btn_check_in_query_query:
				Intent intent = new Intent(this, ChooseContactsActivity.class);
				Bundle b = new Bundle();
				b.putString("invite_type", "choose_one_contact");
				b.putString("only_display_local_contacts",
						"CHECK_IN_QUERY_ACTIVITY");
				b.putString("extra_title_name",
						getResources().getString(R.string.choose_member));
				intent.putExtras(b);
				startActivityForResult(intent, 204);
				break;
			case R.id.check_in_query_one_month: {
				Logger.info(mTAG, "onClick ..check_in_query_one_month");
				oneMonthButton.setTextColor(Color.parseColor("#18aeed"));
				twoMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
				threeMonthButton.setTextColor(Color.parseColor("#9b9b9b"));

				monthLine1.setVisibility(View.VISIBLE);
				monthLine2.setVisibility(View.INVISIBLE);
				monthLine3.setVisibility(View.INVISIBLE);
				// With currentMonth 5 this passes Calendar month 2 and end month 3, which gives
				// the first to the last day of March, matching labelMonth3. Negative months roll
				// into the previous year.
				queryRecords(account, 1, getFirstDayOfMonth(currentMonth - 3),
						getLastDayOfMonth(currentMonth - 2));
				listView.setSelection(0);
			}
			break;
			case R.id.check_in_query_two_month: {
				Logger.info(mTAG, "onClick ..check_in_query_two_month");
				oneMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
				twoMonthButton.setTextColor(Color.parseColor("#18aeed"));
				threeMonthButton.setTextColor(Color.parseColor("#9b9b9b"));

				monthLine1.setVisibility(View.INVISIBLE);
				monthLine2.setVisibility(View.VISIBLE);
				monthLine3.setVisibility(View.INVISIBLE);
				// Range for the previous month (labelMonth2): the first day of currentMonth - 1 up
				// to day 0 of the current month.
				queryRecords(account, 2, getFirstDayOfMonth(currentMonth - 2),
						getLastDayOfMonth(currentMonth - 1));
				listView.setSelection(0);
			}
			break;
			case R.id.check_in_query_three_month: {
				Logger.info(mTAG, "onClick ..check_in_query_three_month");
				oneMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
				twoMonthButton.setTextColor(Color.parseColor("#9b9b9b"));
				threeMonthButton.setTextColor(Color.parseColor("#18aeed"));

				monthLine1.setVisibility(View.INVISIBLE);
				monthLine2.setVisibility(View.INVISIBLE);
				monthLine3.setVisibility(View.VISIBLE);
				queryRecords(account, 3, getFirstDayOfMonth(currentMonth - 1),
						getLastDayOfMonth(currentMonth));
				listView.setSelection(0);
			}
			break;
			case R.id.btn_close:
				// Every screen with queryReceiver registered for this action receives it,
				// including earlier instances opened through onActivityResult.
				Intent i = new Intent("close_query_activity");
				sendBroadcast(i);
				break;
			default:
				break;
		}
	}

	/**
	 * The month is 0-based and lenient, so -2 becomes November of the previous year. The result is
	 * epoch seconds as a string.
	 */
	private static String getFirstDayOfMonth(int month) {
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// The day is set after the month, and Calendar resolves the fields only on getTime, so a
		// current day of 31 does not push a short month forward.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Logger.info(mTAG, "getFirstDayOfMonth Month() ,time:"
				+ dateFmt.format(cal.getTime()));
		// MILLISECOND is not reset, and dividing by 1000 drops it.
		String firstTimestamp = cal.getTime().getTime() / 1000 + "";
		Logger.info(mTAG, "getFirstDayOfMonth(), timestamp：" + firstTimestamp);
		return firstTimestamp;
	}

	private static String getLastDayOfMonth(int month) {
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, month);
		// Day 0 resolves to the last day of the month before month, so getLastDayOfMonth(5) gives
		// May 31 at 23:59:59.
		cal.set(Calendar.DATE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Logger.info(mTAG, "getLastDayof Month() ,time:"
				+ dateFmt.format(cal.getTime()));
		String lastTimestamp = cal.getTime().getTime() / 1000 + "";
		Logger.info(mTAG, "getLastDayOfMonth(), timestamp：" + lastTimestamp);
		return lastTimestamp;
	}

	/**
	 * Returns null unless date is exactly 19 characters. The day label is the month (characters
	 * 5–6), the day (8–9) and the weekday name, and the time is characters 11–18. The weekday is
	 * empty if parsing fails.
	 */
	private DayAndTime toDayAndTime(String date) {
		DayAndTime dayAndTime = null;
		String weekday;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			weekday = CheckInActivity.getWeekdayName(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			weekday = "";
		}
		if (date != null && date.length() == 19) {
			Logger.info(mTAG, "Date2Time(), date：" + date + ", length:"
					+ date.length());
			String time;
			time = date.substring(11, 19);
			Logger.info(mTAG, "Date2Time(), Time:" + time);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			Logger.info(
					mTAG,
					"Date2Time(), Day:" + month
							+ getString(R.string.month) + day
							+ getString(R.string.day));
			dayAndTime = new DayAndTime(month + getString(R.string.month)
					+ day + getString(R.string.day) + weekday, time, false);
		} else if (date.length() != 19) {
			Logger.error(mTAG, "Date2Time(), ParseException:date exceed length："
					+ date.length());
		}
		return dayAndTime;
	}

	/**
	 * The list is in reverse record order. Wherever the day changes between positions i and i+1, i
	 * is flagged firstOfDay and i+1 lastOfDay, and position 0 is always lastOfDay. For days A, A,
	 * B: item 1 is first, items 0 and 2 are last.
	 */
	private static void markFirstAndLastOfDay(List<DayAndTime> lst) {
		Logger.info(mTAG, "setFirstofDay()...");
		for (int i = 0; i < lst.size() - 1; i++) {
			DayAndTime current = lst.get(i);
			DayAndTime next = lst.get(i + 1);
			Logger.info(mTAG, "setFirstofDay()..." + current.getTime());
			if (!current.getDay().equals(next.getDay())) {
				Logger.info(mTAG, "setFirstofDay(), setFirstOfDay()...");
				current.setFirstOfDay(true);
				next.setLastOfDay(true);
			}
		}
		if (!lst.isEmpty()) {
			lst.get(0).setLastOfDay(true);
		}
	}

	/**
	 * It is an inner class, so onPostExecute can reach the outer activity's adapter.
	 * readQueryResult creates it with activity.new.
	 */
	final class PhotoDownloadTask extends AsyncTask<Object, Object, Object> {
		private String url;
		private String localPath;
		private Context context;

		@Override
		protected final Object doInBackground(Object... params) {
			Logger.info(mTAG, "start download image");
			HttpDownloader downloader = new HttpDownloader();
			downloader.downloadFile(this.url, this.localPath);
			// Always reports true; the result is not checked, and the adapter is refreshed whether
			// or not the download worked.
			return true;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);
			// Redraws the list so the row whose localPath was set before the download can show the
			// saved file.
			adapter.notifyDataSetChanged();
		}

		public PhotoDownloadTask(Context context, String url, String localPath) {
			super();
			this.context = context;
			this.url = url;
			this.localPath = localPath;
		}

	}

}

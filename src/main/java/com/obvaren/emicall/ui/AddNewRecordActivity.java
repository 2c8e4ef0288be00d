/*
 * Lets the user write a memo with a title and body for the customer named in the "cid" and
 * "cm_name" extras, and optionally schedule a reminder for it. Clicks, text length changes and
 * layout resizes go to listener objects built with this activity. showAlertTimeDialog opens a
 * date-time picker whose buttons are handled by separate listeners. SaveRecordTask posts the memo
 * through WebService off the UI thread. When hasAlarm is set, it also finds the customer's most
 * recently modified event and schedules an RTC_WAKEUP broadcast at the time held in remindOffset.
 * Progress and result feedback go through UiHandler messages, so dialogs and toasts stay on the
 * main thread.
 */
package com.obvaren.emicall.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.date.DateFormatChecker;
import com.obvaren.emicall.date.DateTimePicker;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.receiver.CustomerEventAlarmReceiver;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.ResizeLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddNewRecordActivity extends BaseActivity{

	private static final String TAG = "AddNewRecordActivity";

	private Button clockButton;
	private Button shareButton;
	private Button closeKeyboardButton;
	private TextView saveButton;
	private ImageView backButton;
	EditText titleInput;
	EditText contentInput;
	
	private LoadingDialog progressDialog;
	/**
	 * What-codes handled by UiHandler; they must stay distinct from each other and from code 1,
	 * which UiHandler treats as a keyboard toolbar change.
	 */
	private final int msgShowProgress = 6;
	private final int msgHideProgress = 7;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_new_record_activity);
		// Tablets are locked to landscape; phones keep the default orientation.
		if (DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		backButton = (ImageView) findViewById(R.id.btn_add_new_record_back);
		backButton.setOnClickListener(clickListener);
		
		saveButton = (TextView) findViewById(R.id.tv_add_new_record_save);
		saveButton.setOnClickListener(clickListener);
		
		titleInput = (EditText) findViewById(R.id.et_add_new_record_title);
		titleInput.addTextChangedListener(new TitleLengthWatcher(this));
		
		contentInput = (EditText) findViewById(R.id.et_add_new_record_content);
		contentInput.addTextChangedListener(new ContentLengthWatcher(this));
		
		closeKeyboardButton = (Button) findViewById(R.id.btn_add_new_record_close_keyboard);
		closeKeyboardButton.setOnClickListener(clickListener);
		
		clockButton = (Button) findViewById(R.id.btn_add_new_record_clock);
		clockButton.setOnClickListener(clickListener);
		
		shareButton = (Button) findViewById(R.id.btn_add_new_record_share);
		shareButton.setOnClickListener(clickListener);
		
		ResizeLinearLayout layout = (ResizeLinearLayout) findViewById(R.id.ll_add_new_note_layout);
		layout.setOnResizeListener(new AddRecordLayoutListener(this));
		
		Intent intent = getIntent();
		// Without a "cid" extra, customerId stays 0 and customerName stays null, so the upload and
		// the alarm lookup both target customer 0.
		if(intent.hasExtra("cid")){
			customerId = intent.getIntExtra("cid",0);
			customerName = intent.getStringExtra("cm_name");
		}
		
	}
	
	/**
	 * customerId and the alarm fields below are read on the background thread by SaveRecordTask;
	 * most are package-visible rather than private.
	 */
	private int customerId = 0;
	String customerName;
	AlarmManager alarmManager = null;
	PendingIntent alarmIntent = null;
	DateTimePicker timePicker;
	
	/**
	 * remindOffset must be a "yyyy-MM-dd HH:mm" time without seconds, because computeRemindDelay
	 * appends ":ss" before parsing; hasAlarm gates all alarm work in SaveRecordTask.
	 */
	String remindOffset = "";
	boolean hasAlarm = false;
	/**
	 * Opened by SaveRecordTask and closed only in onDestroy.
	 */
	private Cursor cursor = null;
	
	long remindDurationMillis = 60 * 60 * 24 * 30;
	private int recordId;
	private String eventName;
	private String eventDetail;
	
	/**
	 * 弹出选择提醒时间的对话框，初始时间为当前时间
	 */
	static void showAlertTimeDialog(AddNewRecordActivity activity) {
		// Static and given the activity explicitly; the picker it builds is kept in
		// activity.timePicker for the dialog's button listeners.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.month_day_hour_minute_timer_picker_dialog, null);
		DateContext dateContext = new DateContext(activity);
		activity.timePicker = new DateTimePicker(view);
		activity.timePicker.textSize = dateContext.getScreenHeight();
		// The current time is formatted and parsed back to set the calendar; if the check or the
		// parse fails, the calendar still holds the current instant from getInstance().
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curDate = formatter.format(new Date());
		Calendar calendar = Calendar.getInstance();
		if (DateFormatChecker.isValidDate(curDate, "yyyy-MM-dd")) {
			try {
				calendar.setTime(formatter.parse(curDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initPickers unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		activity.timePicker.initPickers(year, month, day, hour, minute);
		AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
		((TextView) view.findViewById(R.id.title))
				.setText(activity.getResources().getString(R.string.please_select_alert_time));
		TextView positiveButton = (TextView) view.findViewById(R.id.btn_positive);
		TextView negativeButton = (TextView) view.findViewById(R.id.btn_negative);
		// Both button listeners receive the dialog and the inflated picker view.
		positiveButton.setOnClickListener(new AlarmSetClickListener(activity, dialog, view));
		negativeButton.setOnClickListener(new ClearFlagClickListener(activity, dialog, view));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// The content view is set after show(), which replaces the AlertDialog's default layout
		// with the picker view.
		dialog.setContentView(view);
	}
	
	/**
	 * 根据提醒时间（不含秒）计算距当前时间的毫秒数，并更新数据库中该记录的提醒时间
	 */
	private Long computeRemindDelay(String remindOffset) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String curDate = formatter.format(new Date());

		// Copying the current seconds onto the minute-precision reminder time means the two parsed
		// dates differ by a whole number of minutes.
		String remindStr = remindOffset + ":"
				+ curDate.split(":")[curDate.split(":").length - 1];

		Date d1 = null;
		Date d2 = null;
		try {
			// Both dates go through the same formatter, so each has zero milliseconds.
			d1 = formatter.parse(curDate);
			Logger.info(TAG, "d1:" + d1);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			d2 = formatter.parse(remindStr);
			Logger.info(TAG, "d2:" + d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: now is 10:15:42 and the reminder is 11:30 the same day, so remindStr ends in
		// 11:30:42, diff is 4,500,000 ms, days 0, hours 1, minutes 15.
		Long diff = d2.getTime() - d1.getTime();
		Long days = diff / (1000 * 60 * 60 * 24);
		Long hours = (diff / (1000 * 60 * 60)) - (days * 24);
		Long minutes = ((diff - (days * (1000 * 60 * 60 * 24)))
				- (hours * (1000 * 60 * 60))) / (1000 * 60);
		Logger.info(TAG, days + "天" + hours + "小时" + minutes + "分");

		// Only positive parts are added, so for a future time the sum equals diff and a past time
		// gives 0, making the alarm fire at once. days is a Long, so the day product is computed
		// as a long.
		Long delay = (long) 0;
		if (days > 0) {
			delay += 1000 * 60 * 60 * 24 * days;
		}
		if (hours > 0) {
			delay += 1000 * 60 * 60 * hours;
		}
		if (minutes > 0) {
			delay += 1000 * 60 * minutes;
		}
		// Stores the reminder string with flag "1" against recordId, which SaveRecordTask must set
		// before calling this method; the returned delay is relative to now.
		DBHelper.getInstance();
		DBHelper.updateEventClock(recordId,"1",remindStr);

		return delay;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed here and not in SaveRecordTask.
		timePicker = null;
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	

	
	/**
	 * onPreExecute and onPostExecute bracket the background work with the show-progress and
	 * hide-progress messages.
	 */
	public final class SaveRecordTask extends AsyncTask<Object, Object, Object> {

		public SaveRecordTask() {
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			
			// Result codes: 0 from createCustomerMemoJson is success and is followed by a
			// getCustomerEvents call for this customer; no network gives 1; UiHandler treats any
			// nonzero value as failure.
			int result = -1;
			if (DBHelper.getInstance().isNetworkConnected(AddNewRecordActivity.this)) {
				Logger.info(TAG, "Start to create customer event!");
				ArrayList<Integer> customerList = new ArrayList<Integer>();
				customerList.add(customerId);
				String content = contentInput.getText().toString();
				String title = titleInput.getText().toString();
				WebService.getInstance();
				result = WebService.getInstance().createCustomerMemoJson(customerList, content,title);
				if(result == 0){
					WebService.getInstance().getCustomerEvents(customerId, 0, 5);
				}
				Logger.info(TAG, "create customer event End! cid "+customerId);
				
			}else{
				result = 1;
			}
			
			// This step does not depend on result, so the alarm is scheduled whenever hasAlarm is
			// set and the local query returns a row.
			if(hasAlarm == true){
				
				// The customer's newest event row by modify_time is taken as the record to remind
				// about.
				cursor = getContentResolver().query(ApiUris.CUSTOMER_EVENT_URI, null, "cid=?", new String[] { customerId + "" }, "modify_time DESC limit 1 ");
				if (cursor.moveToFirst()) {
					recordId = cursor.getInt(cursor.getColumnIndex("id"));
					eventName = cursor.getString(cursor.getColumnIndex("e_name"));
					eventDetail = cursor.getString(cursor.getColumnIndex("e_detail"));
					
					Intent intent = new Intent(AddNewRecordActivity.this, CustomerEventAlarmReceiver.class);
					
					intent.putExtra("cm_name", customerName);
					intent.putExtra("id", recordId);
					intent.putExtra("e_name", eventName);
					intent.putExtra("e_detail", eventDetail);
					// Using recordId as the request code gives each record its own PendingIntent,
					// and FLAG_UPDATE_CURRENT replaces the extras when the same record is
					// scheduled again.
					alarmIntent = PendingIntent.getBroadcast(AddNewRecordActivity.this,
							recordId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					
					// Besides returning the delay, this call writes the reminder time into the
					// database.
					Long remindDelay = computeRemindDelay(remindOffset);
					
					// RTC_WAKEUP fires at wall-clock time now plus the delay and wakes the device.
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
							+ remindDelay, alarmIntent);
				}
				
			}
			
			return result;
		
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground always returns a boxed int, so this cast holds.
			Integer loginRes = (Integer) result;
			Message message = new Message();
			message.what = msgHideProgress;
			message.arg1 = loginRes;
			uiHandler.sendMessage(message);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uiHandler.sendEmptyMessage(msgShowProgress);
		}

	}

	
	public View.OnClickListener clickListener = new AddNewRecordClickListener(this);
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled on the main looper.
	 */
	final class UiHandler extends Handler {

		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case msgShowProgress:
				// A new non-cancelable dialog is created for each save, so the user waits for the
				// result.
				progressDialog = new LoadingDialog(AddNewRecordActivity.this, getResources().getString(R.string.create_customer_event));
				progressDialog.setCancelable(false);
				progressDialog.show();
				break;
				
			case msgHideProgress:
				progressDialog.dismiss();
				// On success the activity closes; on failure it stays open and keeps the typed
				// input.
				if (message.arg1 != 0) {
					Toast.makeText(AddNewRecordActivity.this, 
							R.string.create_customer_event_fail,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AddNewRecordActivity.this, 
							R.string.create_customer_event_success,Toast.LENGTH_SHORT).show();
					finish();
				}
				
				break;
				
			// An arg1 of 1 shows the clock and share buttons and hides the close-keyboard button;
			// any other value does the reverse.
			case 1:
				if(message.arg1 == 1){
					setFunctionButtonsInKeyboardVisible();
				}else{
					setFunctionButtonsInKeyboardGone();
				}
				break;
				
			default:
				break;

			}
			super.handleMessage(message);
		}

	}

	
	UiHandler uiHandler = new UiHandler();
	
	private void setFunctionButtonsInKeyboardVisible(){
		closeKeyboardButton.setVisibility(View.GONE);
		clockButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
	}
	
	private void setFunctionButtonsInKeyboardGone(){
		closeKeyboardButton.setVisibility(View.VISIBLE);
		clockButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
	}

	
}

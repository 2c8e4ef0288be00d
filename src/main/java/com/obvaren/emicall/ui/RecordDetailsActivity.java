/*
 * Shows one customer event record, taken from the launching Intent's extras, in editable title and
 * content fields, and lets the user set a reminder, save edits or delete it. Clicks go to one
 * shared listener and layout resizes to a resize listener, while all view and dialog changes are
 * applied in UiHandler. ModifyEventTask and DeleteEventTask call the web service off the UI
 * thread. Each posts a start message before its work and a done message after it, so the handler
 * shows or dismisses a loading dialog, toasts the outcome, and closes the activity on a zero
 * result. showClockDialog opens a date-time picker primed with the current time, and
 * getReminderMillis turns a chosen time into a delay and stores that time with the event.
 */
package com.obvaren.emicall.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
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
import java.util.List;

public class RecordDetailsActivity extends BaseActivity{
	
	/**
	 * Built fresh each time showClockDialog runs, and set to null in onDestroy.
	 */
	com.obvaren.emicall.date.DateTimePicker dateTimePicker;
	AlertDialog alertDialog;
	
	private Button backButton;
	
	Button editButton;
	EditText titleEdit,contentEdit;
	TextView saveView;
	private Button closeKeyboardButton;
	
	private Button clockButton,shareButton,deleteButton;
	
	private ScrollView scrollView;
	
	/**
	 * Filled from the Intent extras; eventId and customerId default to 0 when their extras are
	 * absent, and a missing string extra leaves its field null.
	 */
	int eventId;
	String eventName,eventDetail,customerName;
	private int customerId;
	
	private LoadingDialog modifyDialog;
	private LoadingDialog deleteDialog;
	
	boolean pending = false;
	AlarmManager alarmManager = null; //定时器
	PendingIntent pendingIntent = null;
	
	
	/**
	 * What codes for UiHandler; each task sends its start code from onPreExecute and its done
	 * code, with the result in arg1, from onPostExecute.
	 */
	private final int modifyStartMsg = 6;
	private final int modifyDoneMsg = 7;
	private final int deleteStartMsg = 8;
	private final int deleteDoneMsg = 9;
	
	long monthMillis = 2592000;
	
	/**
	 * Created during construction, so the no-argument Handler binds to the looper of the thread
	 * creating the activity, the main thread, and handleMessage can touch views and dialogs there.
	 */
	UiHandler handler = new UiHandler();
	final class UiHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			// What 1 switches the button row: arg1 equal to 1 shows clock, delete and share and
			// hides close-keyboard; any other arg1 does the reverse, so only one of the two sets
			// is visible.
			switch (msg.what) {
			case 1:
				if(msg.arg1==1){
					closeKeyboardButton.setVisibility(View.GONE);
					clockButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
				}else{
					closeKeyboardButton.setVisibility(View.VISIBLE);
					clockButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
				}
				break;
			case modifyStartMsg:
				modifyDialog.show();
				break;
			case modifyDoneMsg:
				modifyDialog.dismiss();
				// arg1 is the task result: 0 means success and closes the activity, while any
				// other value, including the default 1 when offline, keeps it open with a failure
				// toast.
				if(msg.arg1!=0){
					Toast.makeText(RecordDetailsActivity.this, R.string.modify_customer_event_fail,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RecordDetailsActivity.this, R.string.modify_customer_event_success,Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case deleteStartMsg:
				deleteDialog.show();
				break;
			case deleteDoneMsg:
				deleteDialog.dismiss();
				if(msg.arg1!=0){
					Toast.makeText(RecordDetailsActivity.this, R.string.delete_customer_event_fail,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RecordDetailsActivity.this, R.string.delete_customer_event_success,Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			super.handleMessage(msg);

		}

	}
	
	/**
	 * 弹出选择提醒时间的对话框
	 */
	static void showClockDialog(RecordDetailsActivity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.month_day_hour_minute_timer_picker_dialog, null);
		com.obvaren.emicall.date.DateContext screenInfo = new com.obvaren.emicall.date.DateContext(activity);
		activity.dateTimePicker = new com.obvaren.emicall.date.DateTimePicker(view);
		activity.dateTimePicker.textSize = screenInfo.getScreenHeight();
		// Formatting now and parsing it back leaves calendar at the current time truncated to
		// whole seconds; if the check or parse fails, calendar keeps the full current time from
		// getInstance.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = formatter.format(new Date());
		Calendar calendar = Calendar.getInstance();
		if (com.obvaren.emicall.date.DateFormatChecker.isValidDate(currentTime, "yyyy-MM-dd")) {
			try {
				calendar.setTime(formatter.parse(currentTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so for May initPickers receives 4.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		activity.dateTimePicker.initPickers(year, month, day, hour, minute);
		AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
		((TextView) view.findViewById(R.id.title))
				.setText(activity.getResources().getString(R.string.please_select_alert_time));
		TextView positiveView = (TextView) view.findViewById(R.id.btn_positive);
		TextView negativeView = (TextView) view.findViewById(R.id.btn_negative);
		positiveView.setOnClickListener(new AlarmSetClickListener2(activity, dialog, view));
		negativeView.setOnClickListener(new DismissDialogClickListener3(activity, dialog, view));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
		// The content view is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("RecordDetailsActivity", "onCreate");
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_details_activity);
		if(DeviceUtils.isTablet()){
			//horizontal
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Logger.info("RecordDetailsActivity", "initCtrl...");
		backButton = (Button) findViewById(R.id.btn_add_new_record_back);
		backButton.setOnClickListener(clickListener);
		
		editButton = (Button) findViewById(R.id.btn_edit_record_details);
		editButton.setOnClickListener(clickListener);
		
		titleEdit = (EditText) findViewById(R.id.et_record_details_title);
		titleEdit.setOnClickListener(clickListener);
		contentEdit = (EditText) findViewById(R.id.et_record_details_content);
		contentEdit.setOnClickListener(clickListener);
		scrollView = (ScrollView) findViewById(R.id.editText_scrollView);
		scrollView.setOnClickListener(clickListener);
		
		saveView = (TextView) findViewById(R.id.tv_edit_record_details_save);
		saveView.setOnClickListener(clickListener);

		
		// These reads skip cid; loadIntentExtras at the end of onCreate repeats them and also sets
		// customerId.
		Intent intent = getIntent();
		eventId = intent.getIntExtra("id", 0);
		eventName = intent.getStringExtra("e_name");
		eventDetail = intent.getStringExtra("e_detail");
		customerName = intent.getStringExtra("cm_name");
		titleEdit.setText(eventName); 
		contentEdit.setText(eventDetail);
		
		
		closeKeyboardButton = (Button) findViewById(R.id.btn_record_details_close_keyboard);
		closeKeyboardButton.setOnClickListener(clickListener);
		
		clockButton = (Button) findViewById(R.id.btn_record_details_clock);
		clockButton.setOnClickListener(clickListener);
		
		shareButton = (Button) findViewById(R.id.btn_record_details_share);
		shareButton.setOnClickListener(clickListener);
		
		deleteButton = (Button) findViewById(R.id.btn_record_details_delete);
		deleteButton.setOnClickListener(clickListener);
		
		ResizeLinearLayout rootView = (ResizeLinearLayout) findViewById(R.id.ll_record_details_activity_layout);
		rootView.setOnResizeListener(new RecordResizeListener(this));
		
		deleteDialog = new LoadingDialog(this,getResources().getString(R.string.delete_customer_event));
		deleteDialog.setCancelable(false);
		modifyDialog = new LoadingDialog(this,getResources().getString(R.string.create_customer_event));
		modifyDialog.setCancelable(false);
		// Runs last, after titleEdit and contentEdit are bound, since it writes into them.
		loadIntentExtras();
	}
	
	/**
	 * Field initializers run at construction, so this listener already exists when onCreate
	 * attaches it, even though it is declared later.
	 */
	public View.OnClickListener clickListener = new RecordDetailsClickListener(this);
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("RecordDetailsActivity", "onNewIntent");
		// Without setIntent, getIntent would still return the first Intent and loadIntentExtras
		// would reload the old record.
		setIntent(intent);
		loadIntentExtras();
	}
	private void loadIntentExtras() {
		Intent intent = getIntent();
		eventId = intent.getIntExtra("id", 0);
		eventName = intent.getStringExtra("e_name");
		eventDetail = intent.getStringExtra("e_detail");
		customerName = intent.getStringExtra("cm_name");
		customerId = intent.getIntExtra("cid", 0);
		titleEdit.setText(eventName); 
		contentEdit.setText(eventDetail);
	}
	
	
	/**
	 * 获取设置时钟提醒时间，并保存提醒时间
	 * @param dateTime
	 * @return millis
	 */
	final Long getReminderMillis(String dateTime){
		SimpleDateFormat formatter   =   new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss" );
	        String   currentTime = formatter.format( new Date()); 
	        // Splitting yyyy-MM-dd HH:mm:ss on ":" yields three parts, the last being the seconds,
	        // e.g. "33". Appending them makes both times share seconds, so their difference is a
	        // whole number of minutes.
	        String   time =  dateTime  + ":"+ currentTime.split(":")[currentTime.split(":").length-1];
		Date d1 = null;
		Date d2 = null;
        try {
            d1 = formatter.parse(currentTime);
            Logger.info("RecordDetailsActivity", "d1:" + d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = formatter.parse(time);
            Logger.info("RecordDetailsActivity", "d2:" + d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long diff = d2.getTime() - d1.getTime();
        Logger.info("RecordDetailsActivity", "diff:" + diff);
        // The int constants fit in int (86,400,000 ms per day), and multiplying by the Long diff
        // parts is done in long.
        Long days = diff / (1000 * 60 * 60 * 24);
        Long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        Long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
        Logger.info("RecordDetailsActivity", days + "天" + hours + "小时" + minutes + "分" );
        Long millis = 0L;
        // Java division truncates toward zero, so a chosen time in the past gives days, hours and
        // minutes that are all zero or negative, and these guards leave millis at 0 instead of a
        // negative delay.
        if(days > 0){
        	millis += days*24*60*60*1000;
        }
        if(hours > 0){
        	millis += hours*60*60*1000;
        }
        if(minutes > 0){
        	millis += minutes*60*1000;
        }
        // Stores the chosen time string, seconds included, with flag "1" for this event, even when
        // the returned delay is 0.
        DBHelper.getInstance().updateEventClock(eventId, "1", time);
		return millis;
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
		Logger.info("RecordDetailsActivity", "onResume");
		
	}
	
	@Override
	protected void onDestroy() {
		dateTimePicker = null;
		super.onDestroy();
		Logger.info("RecordDetailsActivity", "onDestroy");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("RecordDetailsActivity", "onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.info("RecordDetailsActivity", "onRestart");
	}
	
	public final class DeleteEventTask extends AsyncTask{
		@Override
		protected final Object doInBackground(Object[] params) {
			// Stays 1, read as failure by UiHandler, when there is no network.
			int result =1;
			if(DBHelper.getInstance().isNetworkConnected(RecordDetailsActivity.this) ){
				Logger.info("RecordDetailsActivity", "Start to delete customer record!");
				if(DBHelper.getInstance().isNetworkConnected(RecordDetailsActivity.this)){
					result = WebService.getInstance().deleteCustomerMemo(eventId);
					if(result ==0){
						// The local copy is removed only after the server reports success with 0.
						DBHelper.getInstance().deleteEvent(eventId+"");
					}
					Logger.info("RecordDetailsActivity", "delete customer event End!");
				}
				// AlarmManager.cancel removes alarms whose PendingIntent has the same request
				// code, here eventId, and an Intent equal by filterEquals, which ignores extras.
				// The cancel runs whenever the first network check passed, even if the server
				// delete failed.
				Intent intent = new Intent(RecordDetailsActivity.this, CustomerEventAlarmReceiver.class);
				intent.putExtra("cm_name", customerName);
				intent.putExtra("id", eventId);
				intent.putExtra("e_name", eventName);
				intent.putExtra("e_detail", eventDetail);
				
				PendingIntent sender = PendingIntent.getBroadcast(RecordDetailsActivity.this, eventId, intent, 0); 
				AlarmManager am = (AlarmManager)RecordDetailsActivity.this.getSystemService(Context.ALARM_SERVICE); 
				
				//取消之前的alarm　Service 
				if(am != null){
					am.cancel(sender);
				}
				Logger.info("RecordDetailsActivity", "delete customer record End!");
			}
			return result;
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground returns a boxed int, so this cast holds.
			Integer integerResult = (Integer) result ;
			Message msg = new Message();
			msg.what = deleteDoneMsg;
			msg.arg1 = integerResult;
			handler.sendMessage(msg);
			
			super.onPostExecute(integerResult);
		}
		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(deleteStartMsg);
		}
		
		
		
	}
	
	final class ModifyEventTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			int result =1;
			if(DBHelper.getInstance().isNetworkConnected(RecordDetailsActivity.this) ){
				
				Logger.info("RecordDetailsActivity", "Start to modify customer event!");
			
				List<Integer>list = new ArrayList<Integer>();
				list.add(customerId);
				String title = titleEdit.getText().toString();
				String content = contentEdit.getText().toString();
				// Sends the current editor text, with content before title in the argument order.
				result = WebService.getInstance().modifyCustomerMemo(content,title, eventId);
				
				if(result ==0){
					// On success the same customer's events are fetched again with arguments 0 and
					// 5; the returned value is not used here.
					WebService.getInstance().getCustomerEvents(customerId,0,5);
				}
				Logger.info("RecordDetailsActivity", "modify customer event End! cid "+customerId);
				
			}
			return result;
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			Integer integerResult = (Integer) result ;
			Message msg = new Message();
			msg.what = modifyDoneMsg;
			msg.arg1 = integerResult;
			handler.sendMessage(msg);
			super.onPostExecute(integerResult);
		}
		
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(modifyStartMsg);
		}
		
	}
	
	
	
}

/*
 * Settings screen for an automatic check switch and two reminder intervals, in minutes, before
 * sign-in and sign-out. onCreate restores the switch from the stored "isAutoCheck" string and
 * seeds both intervals with 5 when absent. It shows each interval as its number plus a minute
 * suffix, or as the closed text when it is zero. Tapping a row turns that label back into a
 * number, seeds a minute wheel in a centred dialog, and hands the dialog and its view to the
 * confirm and cancel listener objects. Leaving through the back button or the system back key
 * stores the switch as "1" or "0" before finishing.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.view.AutoCheckSwitch;

public class AttendanceCardAutoCheckActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private AutoCheckSwitch autoCheckSwitch;
	PreferenceStore2 preferences;
	TextView signInClockText;
	TextView signOutClockText;
	com.obvaren.emicall.date.MinutePicker minutePicker;
	private RelativeLayout signInLayout;
	private RelativeLayout signOutLayout;
	String repeatRule;
	private final String TAG = "AttendanceCardAutoCheckActivity";
	
	int startHour=0;
	int startMin=0; // 上班的开始时间  Hour  Min
	int endHour=0;
	int endMin=0; // 下班的结束时间  Hour Min
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (com.obvaren.emicall.utils.DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.attendance_card_auto_check_activity);
		autoCheckSwitch = ( AutoCheckSwitch) findViewById(R.id.switch_auto_check);
		backButton = (Button) findViewById(R.id.attendance_card_auto_check_back);
		backButton.setOnClickListener(this);
		preferences = new PreferenceStore2(this);
		
		// The flag is kept as a string: only "1" turns the switch on, so a missing key or any
		// other value shows it off.
		final String booleanString = preferences.getString("isAutoCheck");
        final boolean initBooleanvalue = booleanString == null ? false : booleanString.equals("1");  
      if (initBooleanvalue) {
			autoCheckSwitch.setStatus(true);
		}else {
			autoCheckSwitch.setStatus(false);
		}
      
      signInClockText = (TextView)findViewById(R.id.tv_sign_in_clock);
      signOutClockText = (TextView)findViewById(R.id.tv_sign_out_clock);
      signInLayout =(RelativeLayout)findViewById(R.id.rl_sign_in_clock);
      signOutLayout = (RelativeLayout)findViewById(R.id.rl_sign_out_clock);
      signInLayout.setOnClickListener(this);
      signOutLayout.setOnClickListener(this);
      // Seeds a default only when no value has been stored, so an interval stored earlier,
      // including 0, is kept.
      if (preferences.getInt("start_alarm_interval") == null) {
    	  preferences.putString("start_alarm_interval", "5"); // 默认设定为5分钟
		}
      if (preferences.getInt("end_alarm_interval") == null) {
    	  preferences.putString("end_alarm_interval", "5");  // 默认设定为5分钟
		}
      // An interval of 0 means the reminder is off and shows the closed text; any other value N
      // shows as N followed by the minute suffix, so 5 becomes "5" plus that suffix.
      if (preferences.getInt("start_alarm_interval") == 0) {
    	  signInClockText.setText(getString(R.string.remind_close)); 
      }else {
    	  signInClockText.setText( preferences.getInt("start_alarm_interval")+getString(R.string.remind_minute));
      }
      if (preferences.getInt("end_alarm_interval") == 0) {
    	  signOutClockText.setText(getString(R.string.remind_close)); 
      }else {
    	  signOutClockText.setText( preferences.getInt("end_alarm_interval")+getString(R.string.remind_minute));
      }
      // Work times and repeat rule come from the launching intent; a missing time extra reads as 0
      // and a missing rule as null.
      Intent  intent =getIntent();
      startHour = intent.getIntExtra("startHour", 0);
      startMin = intent.getIntExtra("startMin", 0);
      endHour = intent.getIntExtra("endHour", 0);
      endMin = intent.getIntExtra("endMin", 0);
      repeatRule = intent.getStringExtra("repeatRule");
      
	}

	@Override
	public void onBackPressed() {
		String isAutoCheck;
		// Persists the switch on the system back key in the same way as the on-screen back button,
		// so either way out saves the choice.
		boolean ret=autoCheckSwitch.getStatus();
		if (ret) {
			isAutoCheck = "1";
		}else {
			isAutoCheck = "0";
		}
		preferences.putString("isAutoCheck", isAutoCheck );
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		 switch (view.getId()) {
		case R.id.attendance_card_auto_check_back:
			 String isAutoCheck;
				boolean ret=autoCheckSwitch.getStatus();
				if (ret) {
					isAutoCheck = "1";
				}else {
					isAutoCheck = "0";
				}
				preferences.putString("isAutoCheck", isAutoCheck );
				finish();
			break;
		case R.id.rl_sign_in_clock:
		{	final String intervalString = signInClockText.getText().toString();
				final View view1 = LayoutInflater.from(AttendanceCardAutoCheckActivity.this).inflate(
						R.layout.minutes_time_picker_dialog, null);
				TextView title = (TextView)view1.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.please_select_on_duty_alert_time));       //时间选择控件
				DateContext mDateContext = new DateContext(AttendanceCardAutoCheckActivity.this);
				// The field is replaced on every tap, so it always refers to the picker of the
				// most recently opened dialog.
				minutePicker = new com.obvaren.emicall.date.MinutePicker(view1);
				minutePicker.textSize = mDateContext.getScreenHeight();
				
				// Turns the label into a number: the closed text becomes "0", and "10" plus the
				// minute suffix has the suffix removed to give "10", which sets the wheel's
				// starting position.
				String intervalStr = intervalString;
				if (intervalStr.equals(getString(R.string.remind_close))) {
					intervalStr = "0";
				} else if (intervalStr.endsWith(getString(R.string.remind_minute))) {
					intervalStr = intervalStr.replace(getString(R.string.remind_minute),
							"");
				}
				minutePicker.initWheel(Integer.parseInt(intervalStr));

				final Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
				final AlertDialog alertDialog = builder.create();

				TextView btnPositive = (TextView) view1.findViewById(R.id.btn_positive);
				TextView btnNegative = (TextView) view1.findViewById(R.id.btn_negative);

				// Confirm and cancel listeners each receive the activity, the dialog and the
				// inflated view that holds the wheel.
				btnPositive
						.setOnClickListener(new IntervalSelectClickListener(this, alertDialog, view1));

				btnNegative.setOnClickListener(new AutoCheckAlertDismissListener(this, alertDialog,
                                view1));

				Window dialogWindow = alertDialog.getWindow();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画

				alertDialog.show();
				// The layout is set after show(), because an AlertDialog installs its own content
				// when first shown and would replace a view set earlier.
				alertDialog.setContentView(view1);
			}
			break;
		case R.id.rl_sign_out_clock:
		{  final String intervalString1 = signOutClockText.getText().toString();
			final View view1 = LayoutInflater.from(AttendanceCardAutoCheckActivity.this).inflate(
					R.layout.minutes_time_picker_dialog, null);
			TextView title = (TextView)view1.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.please_select_off_duty_alert_time));       //时间选择控件
			DateContext mDateContext = new DateContext(AttendanceCardAutoCheckActivity.this);
			minutePicker = new com.obvaren.emicall.date.MinutePicker(view1);
			minutePicker.textSize = mDateContext.getScreenHeight();
			
			String intervalStr1 = intervalString1;
			if (intervalStr1.equals(getString(R.string.remind_close))) {
				intervalStr1 = "0";
			} else if (intervalStr1.endsWith(getString(R.string.remind_minute))) {
				intervalStr1 = intervalStr1.replace(getString(R.string.remind_minute),
						"");
			}
			minutePicker.initWheel(Integer.parseInt(intervalStr1));

			final Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
			final AlertDialog alertDialog = builder.create();

			TextView btnPositive = (TextView) view1.findViewById(R.id.btn_positive);
			TextView btnNegative = (TextView) view1.findViewById(R.id.btn_negative);

			btnPositive
					.setOnClickListener(new AutoCheckAlertConfirmListener(this, alertDialog,view1));

			btnNegative.setOnClickListener(new AutoCheckAlertCloseListener(this, alertDialog,
					view1));

			Window dialogWindow = alertDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画

			alertDialog.show();
			alertDialog.setContentView(view1);
		}
		break;
		default:
			break;
		}
	}

}

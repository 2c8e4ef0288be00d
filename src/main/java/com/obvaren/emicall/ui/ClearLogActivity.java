/*
 * Offers four choices, clearing messages, the call log, meetings or everything, and each opens a
 * bottom-anchored confirmation dialog. onClick records the choice in clearType and then calls
 * showConfirmDialog, which picks the prompt text from clearType. The confirm and cancel listeners
 * are built with the activity, which gives them access to clearType, confirmDialog and
 * clearHelper. clearHelper is a PreferenceStore created in onCreate.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.PreferenceStore;

/**
 * The activity to delete the call and message log/record
 *
 */
public class ClearLogActivity extends Activity implements View.OnClickListener {

	
	private RelativeLayout messageLayout = null;
	private RelativeLayout clearAllLayout = null;
	private RelativeLayout callLogLayout = null;
	private RelativeLayout meetingLayout = null;
	AlertDialog confirmDialog = null;
	private ImageView returnButton = null;
	
	/**
	 * Null until the first choice; it is always set before showConfirmDialog runs.
	 */
	ClearType clearType = null;

	/**
	 * The pre defined enum of clear data
	 *
	 */
	public enum ClearType {
		MESSAGE,
		CALLLOG,
		MEETING,
		ALL
	}
	
	PreferenceStore clearHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_clear_log);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		clearAllLayout = (RelativeLayout) findViewById(R.id.clear_all);
		clearAllLayout.setOnClickListener(this);
		messageLayout = (RelativeLayout) findViewById(R.id.clear_message);
		messageLayout.setOnClickListener(this);
		callLogLayout = (RelativeLayout) findViewById(R.id.clear_log);
		callLogLayout.setOnClickListener(this);
		meetingLayout = (RelativeLayout) findViewById(R.id.clear_meeting);
		meetingLayout.setOnClickListener(this);
		returnButton = (ImageView) findViewById(R.id.btnReturn);
		returnButton.setOnClickListener(this);
		
		clearHelper = new PreferenceStore(this);
	}

	@Override
	public void onDestroy() {
		// Removes the background from each clickable view and drops the dialog reference before
		// the activity is destroyed.
		clearAllLayout.setBackgroundResource(0);
		messageLayout.setBackgroundResource(0);
		callLogLayout.setBackgroundResource(0);
		meetingLayout.setBackgroundResource(0);
		returnButton.setBackgroundResource(0);
		confirmDialog = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.clear_message:
			clearType = ClearType.MESSAGE;
			showConfirmDialog();
			break;
		case R.id.clear_log:
			clearType = ClearType.CALLLOG;
			showConfirmDialog();
			break;
		case R.id.clear_meeting:
			clearType = ClearType.MEETING;
			showConfirmDialog();
			break;
		case R.id.clear_all:
			clearType = ClearType.ALL;
			showConfirmDialog();
			break;
		default:
			break;
		}

	}
	
	private void showConfirmDialog(){
		// Builds a new dialog on every call, replacing any earlier reference in confirmDialog.
		confirmDialog = new AlertDialog.Builder(this,R.style.MyDialogStyle).create();
		View v = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		TextView confirmText = (TextView)v.findViewById(R.id.txt_confirm);
		TextView cancelText = (TextView)v.findViewById(R.id.txt_cancel);
		TextView infoText = (TextView)v.findViewById(R.id.txt_info);
		// If clearType is null, the info text keeps whatever the layout defines.
		if(clearType == ClearType.ALL){
			infoText.setText(R.string.clearRecordPrompt);
		}else if(clearType == ClearType.CALLLOG){
			infoText.setText(R.string.clear_calllog_query);
		}else if(clearType == ClearType.MEETING){
			infoText.setText(R.string.clear_meeting_query);
		}else if(clearType == ClearType.MESSAGE){
			infoText.setText(R.string.clear_message_query);
		}
		cancelText.setOnClickListener(new ClearLogCancelListener(this));
		confirmText.setOnClickListener(new ClearLogConfirmListener(this));
		Window window = confirmDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		confirmDialog.show();
		// The custom view is set after show(); an AlertDialog sets up its own content the first
		// time it is shown, so setting the view afterwards replaces that content.
		confirmDialog.setContentView(v);
	}
}

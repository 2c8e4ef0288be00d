/*
 * Edits an attendance name prefilled from the "attendanceName" extra and returns it as
 * "returnName" with RESULT_OK. The text watcher, the confirm button and the clear icon are each
 * wired to a listener object that receives this activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;

public class AttendanceNameEditActivity extends BaseActivity {


	private final String TAG = "AttendanceNameEditActivity";
	EditText nameEdit;
	ImageView clearIcon;
	private Intent intent;
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.attendancename_edit_layout);
		clearIcon = (ImageView) findViewById(R.id.iv_clear);
		nameEdit = (EditText) findViewById(R.id.et_attendance_name);
		intent = getIntent();
		if(intent.hasExtra("attendanceName")){
			nameEdit.setText(intent.getStringExtra("attendanceName"));
		}
		nameEdit.addTextChangedListener(new NameTextWatcher(this));

		findViewById(R.id.btn_attendance_ok).setOnClickListener(new ConfirmNameClickListener(this));

		
		clearIcon.setOnClickListener(new ClearTextClickListener(this));

	}

	
	/**
	 * Names longer than 15 characters only show the hint toast and keep the screen open. An empty
	 * name does nothing. Any other name is put on the launching intent, returned, and the screen
	 * closes.
	 */
	public void confirmName(View v) {
		name = nameEdit.getText().toString();
		if(name.length() > 15){
			Toast.makeText(this, R.string.attendance_name_hint, Toast.LENGTH_SHORT).show();
		}else if (!TextUtils.isEmpty(name)) {
			intent.putExtra("returnName", name);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}

}

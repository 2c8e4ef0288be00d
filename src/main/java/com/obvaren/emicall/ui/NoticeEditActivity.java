/*
 * Lets the user edit a notice and returns it to the caller. The screen registers with the UI
 * manager on create and is removed again on destroy. The "notice_mid" extra, read on launch and
 * again on every new intent, fills the name label. Text changes in the edit box go to
 * NoticeTextWatcher. Send returns the notice field under "notice" with RESULT_OK, and back just
 * leaves.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;

public class NoticeEditActivity extends BaseActivity implements View.OnClickListener{
	private Button sendButton;
	private ImageView backBtn;
	private EditText remarkEdit;
	private TextView nameView;
	TextView contentCountView;
	/**
	 * Returned as the result on send; this class only clears it, so it is null unless set from
	 * outside this class.
	 */
	String notice = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_edit_activity);
		if(DeviceUtils.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Logger.info("NoticeEditActivity","onCreate()...");
		// Paired with popActivity in onDestroy, so the UI manager tracks this screen for its whole
		// life.
		app.getUiManager().pushActivity(this);
		// initCtrol must run first, because processExtraData writes to nameView, which it looks
		// up.
		initCtrol();
		processExtraData();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so processExtraData, which reads getIntent(), sees the new extras
		// rather than the launch intent.
		setIntent(intent);
		Logger.info("NoticeEditActivity","onNewIntent()..., enter");
		processExtraData();
	}

	private void processExtraData() {
		Logger.info("NoticeEditActivity","processExtraData()..., enter");
		String memberText = getIntent().getStringExtra("notice_mid");
		// A missing or empty extra keeps the label's current text, so a new intent without it
		// leaves the previous name in place.
		if (!TextUtils.isEmpty(memberText))
			nameView.setText(memberText);
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.info("NoticeEditActivity","On resume!");
	}
	@Override
	public void onStop(){
		super.onStop();
		Logger.info("NoticeEditActivity", "On Stop!");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Logger.info("NoticeEditActivity", "onDestroy");
		app.getUiManager().popActivity(this);
		// Replaces the layout and clears view backgrounds so the old views' drawables are
		// released.
		setContentView(R.layout.view_null);
		backBtn.setBackgroundDrawable(null);
		sendButton.setBackgroundDrawable(null);
		remarkEdit.setBackgroundDrawable(null);
		nameView.setBackgroundDrawable(null);
		contentCountView.setBackgroundDrawable(null);
		remarkEdit.setBackgroundDrawable(null);
		sendButton.setBackgroundDrawable(null);
		if(notice!=null){
			notice = null;
		}
	}
	private void initCtrol(){
		Logger.info("NoticeEditActivity", "initCtrol()");
		backBtn = (ImageView) findViewById(R.id.btn_notice_edit_back);
		backBtn.setOnClickListener(this);
		sendButton = (Button)findViewById(R.id.btn_notice_edit_send);//发送
		sendButton.setOnClickListener(this);
		remarkEdit = (EditText) findViewById(R.id.et_notice_edit_remark);
		nameView = (TextView)findViewById(R.id.txt_notice_edit_name);
		contentCountView = (TextView) findViewById(R.id.notice_edit_content_count);
		// Puts the cursor after any text the layout already holds.
		remarkEdit.setSelection(remarkEdit.getText().length());
		sendButton.setOnClickListener(this);
		// The watcher is given the activity, so it can reach its fields such as the count view.
		remarkEdit.addTextChangedListener(new NoticeTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_notice_edit_back:
			onBackPressed();
			break;
		case R.id.btn_notice_edit_send:
			Logger.info("NoticeEditActivity", "onClick(), mNotice:"+notice);
			Intent intent = new Intent();
			// The extra holds null if the notice was never set.
			intent.putExtra("notice", notice);
			setResult(Activity.RESULT_OK,intent);
			finish();
			break;
		}
	}
	
}

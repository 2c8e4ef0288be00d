/*
 * Base activity that pushes itself onto AppActivityManager in onCreate and pops itself in
 * onDestroy, and switches the NotificationHelper status notification as the screen becomes visible
 * or hidden. onStop shows that notification when the app is in the background, both missed counts
 * are zero and the stored "has_been_quit" flag is false. onStart cancels it and clears both missed
 * flags, but only when both counts are zero. A single lazily built LoadingDialog is kept for
 * subclasses to show and dismiss.
 */
package com.obvaren.emicall.ui.base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.LoadingDialog;

public class BaseActivity extends Activity {

	public EmiCallApplication app;
	
	KeyguardManager keyguardManager;
	
	private LoadingDialog loadingDialog = null;
	
	/**
	 * Becomes true at the end of onDestroy and is never reset.
	 */
	public boolean isDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EmiCallApplication) getApplication();
		app.getUiManager();
		AppActivityManager.pushActivity(this);
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (NotificationHelper.missedCallCount == 0 &&
				NotificationHelper.missedMessageCount == 0) {
			NotificationHelper.getInstance(this).cancelStatusNotification();
			NotificationHelper.hasMissedCall = false;
			NotificationHelper.hasUnreadMessage = false;
		}
	}
	
	/**
	 * 显示操作类提示框（可取消）
	 */
	protected final void showMessageDialog(String message) {
		if (!TextUtils.isEmpty(message))
			showProgressDialog(message, true);
	}

	/**
	 * 显示操作加载框
	 */
	public final void showProgressDialog(String message, boolean cancelable) {
		if (TextUtils.isEmpty(message))
			return;
		// The dialog is built once with the first message; later calls made while it exists do not
		// pass their new message to it.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, message);
		}
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}
	
	/**
	 * 关闭加载框
	 */
	public final void dismissProgressDialog() {
		if (loadingDialog != null) {
		  loadingDialog.dismiss();
		  // Cleared so that the next showProgressDialog builds a new dialog that carries its own
		  // message.
		  loadingDialog = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(app.isAppInBackground()
				&& NotificationHelper.missedCallCount == 0
				&& NotificationHelper.missedMessageCount == 0
				&& !new PreferenceStore(this).getBoolean("has_been_quit", false)) {
			NotificationHelper.getInstance(this).showStatusNotification(getClass().getName());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().setBackgroundDrawable(null);
		app.getUiManager();
		AppActivityManager.popActivity(this);
		isDestroyed = true;
	}
}

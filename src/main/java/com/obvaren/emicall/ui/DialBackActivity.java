/*
 * Shows the screen for a call that is being dialled, and ends that call when the user leaves.
 * onCreate registers a receiver for three broadcast actions and binds to the SIP service. It looks
 * up the callee's name and avatar, starts the dialling animation and puts three one-shot timer
 * tasks on a single Timer. Each task only posts a message code (1 at 10 s, 0 at 20 s, 2 at 47 s)
 * to uiHandler, so what those messages show is decided there. onDestroy hangs up, writes a
 * call-log row when a session is known, then unregisters, unbinds and cancels everything that was
 * scheduled.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallLogValuesBuilder;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.RoundImageView;

import java.util.Timer;
import java.util.TimerTask;

public class DialBackActivity extends BaseActivity implements View.OnClickListener {
	private RoundImageView selfImage, toImage;
	RelativeLayout tipsLayout, hintLayout, disconnectLayout;
	private TextView selfNameView, toNameView, systemButton;
	TextView callStatusView, callStatusDetailView, disconnectButton, firstHintLine,
			secondHintLine;
	private ImageView incomeAnimationImage;
	private final String tag=DialBackActivity.class.getSimpleName();
	String calleeNumber;
	SipService2 sipService;
	/**
	 * Keeps the callee number exactly as received, including any leading "9", for the
	 * system-dialler button.
	 */
	private String lastCalleeNumber;
	/**
	 * Null means no session is known: hangUp and the call-log write in onDestroy both do nothing
	 * while it is null.
	 */
	SipCallSession callSession = null;
	Timer hintTimer = null;

	/**
	 * Each task is created once per activity because a TimerTask can be scheduled only once; a
	 * second schedule call would throw IllegalStateException.
	 */
	private ShowTipsTask tipsTask = new ShowTipsTask();
	private ShowHintTask hintTask = new ShowHintTask();
	private ShowDisconnectTask disconnectTask = new ShowDisconnectTask();

	/**
	 * Set in onCreate after the lookups and passed to CallLogValuesBuilder as the call's start.
	 */
	private long startTime = 0;

	/**
	 * True when WebContactInfo has a contact for this account, false when the lookup returns null.
	 */
	static boolean isContactAccount(String account) {
		return WebContactInfo.getInstance().getContactByAccount(account) != null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView( R.layout.layout_dialback_activity);
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The shared exit flag stays false while this screen is alive and is set back to true in
		// onDestroy.
		SessionInfo.getInstance().exit = false;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.emicall.dismiss");
		filter.addAction("com.service.CALL_CHANGED");
		filter.addAction("exit_call");
		registerReceiver(callReceiver, filter);

		calleeNumber = getIntent().getStringExtra("callee");
		lastCalleeNumber = calleeNumber;

		// Setting the package makes this implicit intent explicit to this app, which Android
		// requires for bindService.
		Intent intent = new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName());
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		selfNameView = (TextView) findViewById(R.id.txt_self);
		callStatusView = (TextView) findViewById( R.id.txt_call);
		callStatusDetailView = (TextView) findViewById( R.id.txt_call1);

		selfImage = (RoundImageView) findViewById( R.id.img_self);
		toImage = (RoundImageView) findViewById( R.id.img_to);

		toNameView = (TextView) findViewById( R.id.txt_to);
		toNameView.setText("to");

		incomeAnimationImage = (ImageView) findViewById(R.id.img_income);
		System.gc();
		incomeAnimationImage.setBackgroundResource(R.anim.anim_dial);
		AnimationDrawable animationDrawable = (AnimationDrawable) incomeAnimationImage
				.getBackground();
		animationDrawable.start();

		CRMItem crmItem = null;
		// A leading "9" is stripped before every lookup, so for "9123456" the CRM, name and avatar
		// lookups all use "123456".
		if (calleeNumber.startsWith("9")) {
			crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this,
					calleeNumber.substring(1));
		} else {
			crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this,
					calleeNumber);
		}

		if (crmItem != null) {
			toNameView.setText(crmItem.cm_name);
		} else {
			// With no CRM match, the name comes from local contacts instead, and the CRM detail
			// line below is hidden.
			toNameView
					.setText(LocalContactDBHelper.getInstance()
							.getLocalNameByPhoneNumber(
									this,
									calleeNumber.startsWith("9") ? calleeNumber
											.substring(1) : calleeNumber));
		}

		UserSession.getInstance();
		selfNameView.setText(UserSession.getCurrentContact().displayname);
		startTime = System.currentTimeMillis();

		if (crmItem != null) {
			callStatusDetailView.setVisibility(View.VISIBLE);
		} else {
			callStatusDetailView.setVisibility(View.GONE);
		}

		if (calleeNumber != null) {
			Bitmap bitmap = LocalContactDBHelper.getInstance()
					.getContactImage(
							calleeNumber.startsWith("9") ? calleeNumber
									.substring(1) : calleeNumber, this, 2);
			if (bitmap != null) {
				toImage.setImageBitmap(bitmap);
			} else {
				toImage.setImageResource(R.drawable.default_head_icon_round);
			}
		}
		// The caller's own avatar is looked up by the number of WebUrlManager's current contact,
		// with the same size argument 2 as the callee's avatar.
		Bitmap map = LocalContactDBHelper.getInstance()
				.getContactImage(WebUrlManager.getInstance().getContact().number,
						this, 2);
		if (map != null) {
			selfImage.setImageBitmap(map);
		} else {
			selfImage.setImageResource(R.drawable.default_head_icon_round);
		}

		hintLayout = (RelativeLayout) this.findViewById(R.id.rl_dial_hint);
		hintLayout.setVisibility(View.GONE);
		firstHintLine = (TextView) this.findViewById(R.id.tv_hint_first_line);
		secondHintLine = (TextView) this.findViewById(R.id.tv_hint_second_line);

		disconnectLayout = (RelativeLayout) this
				.findViewById(R.id.rl_dial_disconnect);
		disconnectLayout.setVisibility(View.GONE);
		systemButton = (TextView) this.findViewById(R.id.tv_dial_system);
		systemButton.setOnClickListener(this);
		disconnectButton = (TextView) this.findViewById(R.id.tv_dial_disconnct);
		disconnectButton.setOnClickListener(this);

		tipsLayout = (RelativeLayout) this.findViewById(R.id.rl_dial_tips);
		tipsLayout.setVisibility(View.VISIBLE);

		// One Timer thread runs all three tasks in delay order: hint at 10 s, tips at 20 s,
		// disconnect at 47 s.
		hintTimer = new Timer();
		hintTimer.schedule(hintTask, 10 * 1000);
		hintTimer.schedule(tipsTask, 20 * 1000);
		hintTimer.schedule(disconnectTask, 47 * 1000);

	}

	@Override
	protected void onDestroy() {
		// Hangs up first, so the service ends the call before the log row is built from the
		// session.
		hangUp();

		if (callSession != null) {
			ContentValues values = CallLogValuesBuilder.buildCallLogValues(
					this, callSession, startTime, calleeNumber);

			// CallLogValuesBuilder may return null; then no row is inserted and no update
			// broadcast is sent.
			if (values != null) {
				getContentResolver().insert(CallLogContract.CONTENT_URI, values);
				Intent data = new Intent("calllogs_update");
				data.putExtra("call_log_info", values);
				sendBroadcast(data);
			}
		}

		unregisterReceiver(callReceiver);
		unbindService(serviceConnection);
		SessionInfo.getInstance().exit = true;

		// The timer is cancelled before uiHandler is nulled, so no task can run later and call
		// sendMessage on a null handler.
		if (hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}

		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		if (hintTask != null) {
			hintTask.cancel();
			hintTask = null;
		}

		if (tipsTask != null) {
			tipsTask.cancel();
			tipsTask = null;
		}

		if (disconnectTask != null) {
			disconnectTask.cancel();
			disconnectTask = null;
		}

		selfImage.setImageResource(0);
		toImage.setImageResource(0);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back ends the call rather than leaving it running behind a closed screen.
		hangUp();
		finish();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Hangs up the current call, then dials lastCalleeNumber through CallUtils and closes this
		// screen.
		case R.id.tv_dial_system:
			hangUp();
			CallUtils.callFromContact(this, lastCalleeNumber);
			finish();
			break;
		case R.id.tv_dial_disconnct:
			hangUp();
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Needs both a bound service and a known session, and passes the session's call id with code
	 * 0; a RemoteException from the service is only printed.
	 */
	private void hangUp() {
		if (sipService != null && callSession != null) {
			try {
				sipService.hangup(callSession.getCallId(), 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection serviceConnection = new DialBackServiceConnection(this);

	/**
	 * Runs on the Timer thread, so it only sends message code 0 through uiHandler and leaves the
	 * screen changes to the handler.
	 */
	private final class ShowTipsTask extends TimerTask {
		public final void run() {
			uiHandler.sendMessage(uiHandler.obtainMessage(0));
		}
	}

	private final class ShowHintTask extends TimerTask {
		public final void run() {
			uiHandler.sendMessage(uiHandler.obtainMessage(1));
		}
	}

	private final class ShowDisconnectTask extends TimerTask {
		public final void run() {
			uiHandler.sendMessage(uiHandler.obtainMessage(2));
		}

	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so the receiver
	 * and handler already exist when registerReceiver and the timer use them.
	 */
	private BroadcastReceiver callReceiver = new DialBackReceiver(this);
	private Handler uiHandler = new DialBackHandler(this);

}

/*
 * Runs the contacts preferences screen, with an auto-update toggle, a refresh interval picker and
 * an update-now row. onCreate loads stored values into the views and wires them to small listener
 * classes in this package, which call back into the package-private fields and the static dialog
 * helpers. Update now runs SyncDataTask, which syncs the database and may start image downloads in
 * the background. SyncProgressHandler shows and hides a loading dialog when it gets messages 8 and
 * 9. A local broadcast receiver, registered in onCreate and removed in onDestroy, shows a toast
 * when a sync lock is signalled.
 */
package com.obvaren.emicall.ui.prefs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.RefreshBackService;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.LoadingDialog;

public class PrefsContactsActivity extends BaseActivity implements
		OnCheckedChangeListener {
	private RelativeLayout autoUpdateLayout;

    private ToggleButton autoUpdateToggle;
    private RelativeLayout userSetTimeLayout;
    private TextView updateNowTitle;
    /**
     * Created in onCreate; the listeners read and write settings through it, so none of them may
     * run before onCreate.
     */
    PreferenceStore prefs;
    /**
     * Rebuilt on each showDurationDialog call and dismissed by DurationItemClickListener after a
     * choice.
     */
    AlertDialog durationDialog;
    TextView updateTimeText;
    /**
     * Created by SyncProgressHandler on message 8; it stays null until the first sync, which is
     * why onPause checks it.
     */
    LoadingDialog progressDialog;
    /**
     * Entry and value arrays are parallel: index i of one pairs with index i of the other.
     */
    String[] durationEntries = null;
    String[] durationValues = null;
    private ImageView backButton;
    public final int MSG_SHOW_PROGRESS = 8;
    public final int MSG_HIDE_PROGRESS = 9;
    public Handler syncHandler;
    RelativeLayout updateNowLayout;
    /**
     * Compared with the current lock_wifi_perfs and enable_qos preferences in onBackPressed to
     * decide whether to request a restart.
     */
    private boolean lockWifiInitially;
    private boolean qosEnabledInitially;

    
    /**
     * Registered for local ACTION_SYNC_LOCK broadcasts in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver syncLockReceiver = new SyncLockReceiver(this);

    // shows the bottom dialog for choosing the auto update interval
    static void showDurationDialog(PrefsContactsActivity activity) {
        activity.prefs.getString(RefreshBackService.UPDATE_TIME_KEY);
        // The layout is inflated without a parent and attached later with setContentView.
        View localView1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.duration_dialog, null);
        activity.durationDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        ListView localListView = (ListView) localView1.findViewById(R.id.duration_listview);
        TextView localTextView = (TextView) localView1.findViewById(R.id.txt_cancel);
        // The adapter gets the entries plus the interval text currently shown.
        localListView.setAdapter(new SelectItemAdapter(activity, activity.durationEntries, activity.updateTimeText.getText().toString()));
        localListView.setOnItemClickListener(new DurationItemClickListener(activity));
        localTextView.setOnClickListener(new PrefsContactsDismissListener(activity));
        Window localWindow = activity.durationDialog.getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setWindowAnimations(R.style.mystyle);
        activity.durationDialog.show();
        // setContentView comes after show because AlertDialog installs its own content when first
        // shown, which would replace a view set earlier.
        activity.durationDialog.setContentView(localView1);
    }

    // asks the user before downloading the contacts
    static void showDownloadContactsDialog(PrefsContactsActivity activity) {
        // The dialog is not cancelable, so the user must choose confirm or cancel; the dismiss
        // listener is attached to the Dialog that show returns.
        new AlertDialog.Builder(activity).setTitle(R.string.dowload_contacts_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new PrefsContactsClearListener(activity))
                .setNegativeButton(R.string.cancel,
                        new PrefsContactsCancelListener(activity))
                .show()
                .setOnDismissListener(
                        new DialogDismissListener(activity));
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_update_activity);
        if(DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        
        autoUpdateLayout = (RelativeLayout) findViewById(R.id.rl_auto_update);
        updateNowTitle = (TextView) findViewById(R.id.update_now_title);
        
		durationEntries = getResources().getStringArray(
				R.array.entries_list_preference);
		durationValues = getResources().getStringArray(
				R.array.entriesvalue_list_preference);
		prefs = new PreferenceStore(PrefsContactsActivity.this);

        
		backButton = (ImageView) findViewById(R.id.btnReturn);
		autoUpdateToggle = (ToggleButton) findViewById(R.id.enable_auto_update);
		// The stored flag sets the toggle, and the toggle's state then decides whether the
		// interval row is visible.
		boolean isAutoUpate = prefs
				.getBoolean(RefreshBackService.AUTO_UPDATE_KEY);
		autoUpdateToggle.setChecked(isAutoUpate);
		if (autoUpdateToggle.isChecked()) {
			getString(R.string.edit_auto_update);
		} else {
			getString(R.string.edit_noauto_update);
		}
		// The listener is set after setChecked, so restoring the stored state does not trigger
		// onCheckedChanged or write the preference again.
		autoUpdateToggle.setOnCheckedChangeListener(this);
		userSetTimeLayout = (RelativeLayout) findViewById(R.id.user_set_time);
		updateTimeText = (TextView) findViewById(R.id.select_update_time);

        if (autoUpdateToggle.isChecked()) {
            userSetTimeLayout.setVisibility(View.VISIBLE);
        } else {
            userSetTimeLayout.setVisibility(View.GONE);
        }
		backButton.setOnClickListener(new BackClickListener(PrefsContactsActivity.this));
        userSetTimeLayout.setOnClickListener(new ShowDurationClickListener(PrefsContactsActivity.this));
        // The stored interval is in milliseconds; without one, RefreshBackService.updateInterval
        // is used, and a non-numeric stored value makes parseInt throw.
        String inertval = prefs.getString(RefreshBackService.UPDATE_TIME_KEY);
        int timeText = RefreshBackService.updateInterval;
        if(inertval != null){
        	timeText= Integer.parseInt(inertval);
        }
        // Shown in whole minutes, e.g. 300000 ms gives 300000/60/1000 = 5; integer division drops
        // any remainder.
        updateTimeText.setText((timeText/60/1000)
				+ getString(R.string.update_minute));
		updateNowLayout = (RelativeLayout) findViewById(R.id.account_set_update_now);
        updateNowLayout.setOnClickListener(new UpdateNowClickListener(PrefsContactsActivity.this));
        
        // The handler exists before any sync can start, since SyncDataTask posts to it in
        // onPreExecute.
        syncHandler = new SyncProgressHandler(PrefsContactsActivity.this);

        // register sync lock request receiver
        IntentFilter filter = new IntentFilter("com.obvaren.emicall.ACTION_SYNC_LOCK");
        LocalBroadcastManager.getInstance(this).
         registerReceiver(syncLockReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting resource 0 removes each view's background drawable.
        backButton.setBackgroundResource(0);
        userSetTimeLayout.setBackgroundResource(0);
        updateNowLayout.setBackgroundResource(0);
        autoUpdateLayout.setBackgroundResource(0);

        LocalBroadcastManager.getInstance(this).
                      unregisterReceiver(syncLockReceiver);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent); 

        boolean lockWifiCurrent = prefs.getBoolean("lock_wifi_perfs", false);
        boolean qosEnabledCurrent = prefs.getBoolean("enable_qos", false);

        // A restart is requested only when either setting differs from its initial field, and the
        // request goes out as a normal broadcast, not a local one.
        if(lockWifiInitially != lockWifiCurrent
                || qosEnabledInitially != qosEnabledCurrent) {

           // request SIP service restart

           Intent requestRestart = new Intent("com.service.ACTION_SIP_REQUEST_RESTART");
           sendBroadcast(requestRestart);
        }

        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-update toggle is handled: the interval row is shown or hidden to match,
        // and the new state is stored at once.
        if(buttonView.getId() == R.id.enable_auto_update){
	        if(autoUpdateToggle.isChecked()){
	        	 userSetTimeLayout.setVisibility(View.VISIBLE);
	        }else{
	        	userSetTimeLayout.setVisibility(View.GONE);
	        }
	        prefs.put(RefreshBackService.AUTO_UPDATE_KEY, isChecked);
        }
    }

    
    @Override
    protected void onPause() {
        // progressDialog is null until the first sync; dismissing it here keeps no loading dialog
        // up over a paused screen.
        if(progressDialog != null){
        	progressDialog.dismiss();
        }
        super.onPause();
    }

	/**
	 * A non-static inner task, so it can reach the activity's fields; callers create it with
	 * activity.new SyncDataTask(). Its parameters are ignored and doInBackground returns null on
	 * both paths.
	 */
	final class SyncDataTask extends AsyncTask {
		final PrefsContactsActivity activity = PrefsContactsActivity.this;

		@Override
		protected Object doInBackground(Object[] params) {
			// With no network, the toast is posted to the UI thread through runOnUiThread, since
			// doInBackground runs off it, and nothing is synced.
			if (!DBHelper.getInstance().isNetworkConnected(PrefsContactsActivity.this)) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								PrefsContactsActivity.this.getApplicationContext(), R.string.imchat_noservice, Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

			// 同步数据库数据
			String eptoken = prefs
					.getString("ep_id");
			// A token is fetched only when ep_id is stored and IS_SUPER_IP is true.
			if (eptoken != null
					&& prefs
							.getBoolean("IS_SUPER_IP", false)) {
				WebService.getInstance(PrefsContactsActivity.this.app)
						.getToken(eptoken);
			}
			Logger.info("PrefsContactsActivity",
					"Start to sychronized Data!");
			// The sync runs on the worker thread with the account's user name, SIP URI and
			// enterprise id.
			DBHelper.getInstance().sync((Context) PrefsContactsActivity.this.app,
					WebUrlManager.getInstance().getUserName(),
					WebUrlManager.getInstance().getSipUri(),
					WebUrlManager.getInstance().getEnterpriseId());
			Logger.info("PrefsContactsActivity",
					"sychronized Data End!");
			// 下载图片
			if (!SyncServiceHelper.getInstance(getApplicationContext())
					.isDataLoading()) {
				boolean needDownload = !prefs.getBoolean(
						"all_images_downloaded", false);
				Logger.info("PrefsContactsActivity", "needDownload:"
						+ needDownload);
				if (needDownload) {
					SyncServiceHelper.getInstance(getApplicationContext())
							.startImageDownload(PrefsContactsActivity.this.app);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			// object is null from doInBackground, so result is null; casting null succeeds.
			Boolean result = (Boolean) object;
			// Hides the loading dialog and re-enables the two views disabled before the run: the
			// layout by UpdateNowClickListener and the title by onPreExecute.
			syncHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);

			updateNowLayout.setEnabled(true);
			updateNowTitle.setEnabled(true);
			super.onPostExecute(result);
			WebService.refreshTeleMarket();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message 8 makes SyncProgressHandler create and show the loading dialog.
			syncHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			updateNowTitle.setEnabled(false);
		}
	}
}

/*
 * Builds the settings screen: it shows the signed-in account's name, group and picture, and opens
 * other screens from its menu rows. Two network requests are queued on the application's request
 * queue under TAG, so onDestroyView can cancel both at once; one loads the jifen values and the
 * other loads the call-centre tree. The inflated view is cached in the field v and survives view
 * destruction. onDestroyView detaches that view and clears its drawables, and onCreateView
 * restores them. The quit path asks for confirmation, then stops the app's services and broadcasts
 * the exit.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.ServerItem;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.prefs.PrefsMainActivity;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.AttachableActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.Timer;

public class SettingFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "SettingFragment";
	/**
	 * The listener-bound view fields stay null until the first onCreateView call, so code that
	 * runs before that call must check them.
	 */
	private ImageView iv_setting;
    ImageView iv_rings_divider;
	RelativeLayout systemSet;
	RelativeLayout ivrSetting;
	RelativeLayout versionInfo;
	RelativeLayout QRCodeMenu;
	RelativeLayout helpInfo;
    private RelativeLayout jifen_setting;
    private RelativeLayout title;
	ImageView iv_qr_menu;
	ImageView iv_help_menu;
	ImageView iv_about_menu;
	private RelativeLayout inventUser;
	private TextView accountName;
	private ImageView accountImage;
	private TextView accountGroup;
	private Button btnExit;

	private RelativeLayout voiceTestSetting;

	private ImageView iv_new_version;
    private TextView tv_new_version;
    private ImageView iv_set_rings;
	/**
	 * What values this handler message codes carry when a version-hint update is retried because
	 * the views are not yet usable.
	 */
	private static final int SHOW_VERSION_HINT = 0;
	private static final int HIDE_VERSION_HINT = 1;
	String versionName;
	String versionInWeb;
    private static final int CLICK_COUNT_NUM = 5;
	int clickCount = 0;

	private AttachableActivity attachableActivity;
	EmiCallApplication app;
	com.obvaren.emicall.utils.PreferenceStore prefProviderWrapper;

	/**
	 * Registered in every onCreateView call and unregistered in onDestroyView, so each
	 * registration is paired with exactly one unregister.
	 */
	private BroadcastReceiver exitReceiver = new SettingBroadcastReceiver(this);
	/**
	 * Receives the delayed SHOW_VERSION_HINT and HIDE_VERSION_HINT messages; onDestroy removes
	 * every message still pending on it.
	 */
	public Handler syncHandler = new SettingSyncHandler(this);
	ProgressDialog pd = null;
	/**
	 * Static, so all instances share it; refreshAccount overwrites it with the application's
	 * current SIP profile on each call.
	 */
	public static SipProfile accountToUse=null;

	public static final int JIFEN_DISPLAY = 11;
	private static final int ENTERPRISE_GET_CALLTREE = 6;
	EnterpriseRings mBellParam;
	com.obvaren.emicall.widgets.LoadingDialog mQueryProgress = null;
    String check_in;
    String msgCount, msgJifen;
    String acceptCount, acceptJifen;
    String dialCount, dialJifen;
    String meetingCount, meetingJifen;
    String loginCount, loginJifen;
    String continuousloginCount, continuousloginJifen;
    private String regCount;
    String regJifen;
    private String firstRegCount;
    String firstRegJifen;
    String ji_fen;
    TextView tv_jifen;
    private ImageView iv_jifen_bottom_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the application and the preference store are needed by onCreateView and onResume,
		// which run after this.
		app = (EmiCallApplication) getActivity().getApplication();
		prefProviderWrapper = new com.obvaren.emicall.utils.PreferenceStore(
				getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once per fragment instance; a later call reuses the
		// cached view, which onDestroyView has already removed from its old parent.
		if (v == null) {
			v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_set_fragment, container, false);
			RelativeLayout accountSetting = (RelativeLayout) v
					.findViewById(R.id.account_setting);
			title = (RelativeLayout) v.findViewById(R.id.title);
			systemSet = (RelativeLayout) v.findViewById(R.id.system_setting);
            iv_setting = (ImageView) v.findViewById(R.id.iv_setting);
            jifen_setting = (RelativeLayout) v.findViewById(R.id.jifen_setting);
            jifen_setting.setOnClickListener(this);
            iv_jifen_bottom_line = (ImageView) v.findViewById(R.id.iv_jifen_bottom_line);
			RelativeLayout audioSetting = (RelativeLayout) v.findViewById(R.id.audio_setting);
			voiceTestSetting = (RelativeLayout) v.findViewById(R.id.voice_test_menu);
			helpInfo = (RelativeLayout) v.findViewById(R.id.help_menu);
			iv_help_menu = (ImageView) v.findViewById(R.id.iv_help_menu);
			versionInfo = (RelativeLayout) v.findViewById(R.id.about_menu);
			iv_about_menu = (ImageView) v.findViewById(R.id.iv_about_menu);
			QRCodeMenu = (RelativeLayout) v.findViewById(R.id.qr_code_menu);
			iv_qr_menu = (ImageView) v.findViewById(R.id.iv_qr_menu);
			iv_set_rings = (ImageView) v.findViewById(R.id.iv_set_rings);
			iv_rings_divider = (ImageView) v.findViewById(R.id.rings_divider);
			iv_set_rings.setOnClickListener(this);

			ivrSetting = (RelativeLayout) v.findViewById(R.id.ivr_setting);
			inventUser = (RelativeLayout) v.findViewById(R.id.invite_menu);
			btnExit = (Button) v.findViewById(R.id.quit_button);
			iv_new_version = (ImageView) v.findViewById(R.id.iv_new_version);
            tv_new_version = (TextView) v.findViewById(R.id.tv_new_version);
            tv_jifen = (TextView)v.findViewById(R.id.tv_jifen);

			systemSet.setOnClickListener(this);
			voiceTestSetting.setOnClickListener(this);
			audioSetting.setOnClickListener(this);
			helpInfo.setOnClickListener(this);
			versionInfo.setOnClickListener(this);
			QRCodeMenu.setOnClickListener(this);
			inventUser.setOnClickListener(this);
			btnExit.setOnClickListener(this);
			ivrSetting.setOnClickListener(this);
			accountSetting.setOnClickListener(new ContactSettingClickListener(this));

			accountImage = (ImageView) v.findViewById(R.id.account_image);
			accountName = (TextView) v.findViewById(R.id.account_name);
			accountGroup = (TextView) v.findViewById(R.id.account_group);
			refreshAccount();
			TextView setTitle = (TextView) v.findViewById(R.id.setting_title);
			setTitle.setOnClickListener(new IvrSettingUnlockListener(this));
		}
		// These resources are reapplied on every call because clearBg sets them to 0 when the view
		// is destroyed.
		accountImage.setImageResource(R.drawable.default_take_picture);
		btnExit.setBackgroundResource(R.drawable.btn_hangup);
        iv_setting.setBackgroundResource(R.drawable.iv_setting);
		iv_help_menu.setBackgroundResource(R.drawable.iv_help);
		iv_qr_menu.setBackgroundResource(R.drawable.iv_share_app);
		iv_about_menu.setBackgroundResource(R.drawable.iv_about_menu);
		// These three backgrounds were saved by clearBg, so they are null on the first creation
		// and restored only when the view is built again.
		if (titleBg != null) title.setBackgroundDrawable(titleBg);
		if (voiceTestBg != null) voiceTestSetting.setBackgroundDrawable(voiceTestBg);
		if (ringsBg != null) iv_set_rings.setBackgroundDrawable(ringsBg);
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_application");
		filter.addAction("download_finish");
		filter.addAction("download_image_finish");
		filter.addAction("check_show_change");
		filter.addAction("callcenter_show_change");
		filter.addAction("customer_circle_permission_change");
		filter.addAction("exit");
		// The same filter covers both exit and refresh actions, so the whole view lifetime depends
		// on this single registration.
		getActivity().registerReceiver(exitReceiver, filter);

		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "On resume!");
		refreshAccount();
        Context context = getActivity();
        // Falls back to "Jiangsu" when no province is stored. If a server matches the stored
        // pinyin, its emic_mall value decides the result: "0" hides the jifen divider. If no
        // server matches, the divider is hidden only when the province is "Hebei". For example,
        // stored "Hebei" with no matching server gives isShow true.
        String carrier = prefProviderWrapper.getString("province", "Jiangsu");
        ServerItem server = com.obvaren.emicall.utils.ServerUtils.findServerByPinyin(context, carrier);
        boolean isShow = false;
        if (server != null) {
            isShow = "0".equals(server.getEmic_mall());
        } else {
            isShow = "Hebei".equals(carrier);
        }
        if (isShow) {
            // This only hides the line and never makes it visible.
            iv_jifen_bottom_line.setVisibility(View.GONE);
        }
        if(app.getCallcenterShowType() == 4) {
            iv_jifen_bottom_line.setVisibility(View.GONE);
        }

        // Runs on every resume, so the jifen values are fetched again each time the screen
        // returns.
        getJifen();
	}

    private void getJifen() {
        // The request is tagged with TAG, so it is cancelled if the view is destroyed before the
        // response arrives.
        String integralUrl = com.obvaren.emicall.account.WebUrlManager.getInstance().getIntegralUrl();
        JifenRequest request = new JifenRequest(
                this,
                integralUrl,

                new JifenResponseListener(this),
                new JifenErrorListener(this));
        app.addToQueue(request,TAG);

    }

	/**
	 * Called from both onCreateView and onResume. With a live contact it shows that contact's data
	 * and caches the name and number in preferences; without one it falls back to those cached
	 * values.
	 */
	final void refreshAccount() {
		accountToUse = app.getCurrentSipProfile();
		ContactItem item = com.obvaren.emicall.account.WebUrlManager.getInstance().getContact();
		Logger.info(TAG, "account " + item + "  "
				+ prefProviderWrapper.getString("account_displayname", "") + "  "
				+ prefProviderWrapper.getString("account_number", ""));
		if (item != null) {
			if(com.obvaren.emicall.account.WebUrlManager.getInstance().isAdmin())
            {
                // Admins get the localized admin label appended after a space.
                accountName.setText(item.displayname+" "+getActivity().getResources().getString(R.string.setting_admin));

            }else
            {
                accountName.setText(item.displayname);

            }
            String groupName =WebGroupInfo.getInstance().getGroups(item.n_groups);
			// The literal string "null" is treated as empty as well, so a group text that never
			// resolved is hidden instead of being shown.
			if(groupName == null || groupName.equals("null") || "".equals(groupName)) {
				accountGroup.setText("");
				accountGroup.setVisibility(View.GONE);				
			} 
			else {
				accountGroup.setText(groupName);
				accountGroup.setVisibility(View.VISIBLE);
			} 

			// These cached values are what the else branch shows when no contact is available
			// later.
			prefProviderWrapper.put("account_displayname", item.displayname);
			prefProviderWrapper.put("account_number", item.number);
			Context ctx = getActivity();
			Bitmap img = com.obvaren.emicall.utils.FileUtils
					.loadContactImage(item);
			// When no stored contact picture can be loaded, the default picture is used.
			if (img != null) {
				accountImage.setImageBitmap(img);
			} else {
				accountImage.setImageResource(R.drawable.default_take_picture);
			}
		} else {
			String name = prefProviderWrapper.getString("account_displayname", "");
			String phone = prefProviderWrapper.getString("account_number", "");
            if(com.obvaren.emicall.account.WebUrlManager.getInstance().isAdmin())
            {
                accountName.setText(name+" "+getActivity().getResources().getString(R.string.setting_admin));

            }else
            {
                accountName.setText(name);

            }
			// This placeholder differs from the one used when a contact exists but has no picture.
			accountImage.setImageResource(R.drawable.default_head_icon_round);
		}

		if(!com.obvaren.emicall.account.WebUrlManager.getInstance().isAdmin()) {
			inventUser.setVisibility(View.GONE);
		} 
		else {
			inventUser.setVisibility(View.GONE);
			// For call-centre show types 2 and 3 the rings divider is shown. The rings hint
			// background is applied only while ring_config is still true (its default), and the
			// flag is cleared at once, so the hint appears only on the first refresh in which the
			// condition holds.
			switch (app.getCallcenterShowType()) {
			case 2:
			case 3:
				iv_rings_divider.setVisibility(View.VISIBLE);
				boolean isShow = prefProviderWrapper.getBoolean("ring_config", true);
				if(isShow) {
					iv_set_rings.setBackgroundResource(R.drawable.rings_hint);
					prefProviderWrapper.put("ring_config", false);
				}
				break;

			default:
				break;
			}
		}

		if (EmiCallApplication.getCallinType() == 1
				|| EmiCallApplication.getCallinType() == 4) {
			voiceTestSetting.setVisibility(View.GONE);
		} else {
			voiceTestSetting.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ivr_setting:
			// Opens the IVR screen.
			Intent intent = new Intent(getActivity(), IVRRingsActivity.class);
			// the call-centre tree fetched by the rings icon (getCallTreeTask)
			intent.putExtra("rings_info", mBellParam);
			startActivity(intent);
			break;

		case R.id.voice_test_menu:
			// Reuses the in-call screen in a test mode through the "voicetest" callee and flag
			// instead of placing a real call.
			Intent i = new Intent(getActivity(), InCallActivity.class);
			i.putExtra("callee", "voicetest");
			i.putExtra("voicetest", true);
			startActivity(i);
			break;

		case R.id.qr_code_menu:
			startActivity(new Intent(getActivity(), QRCodeViewActivity.class));
			break;

		case R.id.help_menu:
			// Extended provinces get the guide screens; all others get the help page.
			if(ServerUtils.isExtendedProvince(getActivity())) {
				startActivity(new Intent(getActivity(), GuideViewActivity.class));
			} else {
				startActivity(new Intent(getActivity(), HelpActivity.class));
			}
			break;

		case R.id.about_menu:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			
			break;

		case R.id.system_setting:
			startActivity(new Intent(getActivity(), PrefsMainActivity.class));	//other setting
			break;
		case R.id.invite_menu:
		    addUserRegister();
			break;

		case R.id.quit_button:
			// Only opens the confirmation dialog; the actual shutdown happens in
			// disconnectAndQuit.
			exit();
			break;

		case R.id.iv_set_rings:
			// Tapping the icon counts as seeing the hint, so refreshAccount will not show the hint
			// background again.
			boolean isShow = prefProviderWrapper.getBoolean("ring_config", true);
			if(isShow) {
				prefProviderWrapper.put("ring_config", false);
			}
			// This dialog stays up while the tree request runs, and onDestroy dismisses it if it
			// is still showing.
			mQueryProgress = new LoadingDialog(getActivity(), getResources().getString(R.string.enterprise_rings_info_getting));
			mQueryProgress.show();
			getCallTreeTask();
			break;
        case R.id.jifen_setting:
        	// Each extra carries whatever the matching field holds at click time. The total is
        	// read from the displayed tv_jifen text and not from a field.
        	Intent intent1 = new Intent(getActivity(), JifenActivity.class);
            intent1.putExtra("msg_count",msgCount);
            intent1.putExtra("msg_jifen",msgJifen);
            intent1.putExtra("accept_count",acceptCount);
            intent1.putExtra("accept_Jifen",acceptJifen);
            intent1.putExtra("dial_count",dialCount);
            intent1.putExtra("dial_jifen",dialJifen);
            intent1.putExtra("meeting_count",meetingCount);
            intent1.putExtra("meeting_jifen",meetingJifen);
            intent1.putExtra("login_count",loginCount);
            intent1.putExtra("login_jifen",loginJifen);
            intent1.putExtra("continuous_count",continuousloginCount);
            intent1.putExtra("continuous_jifen",continuousloginJifen);
            intent1.putExtra("total_jifen",tv_jifen.getText().toString());
            intent1.putExtra("reg_day",regJifen);
            intent1.putExtra("first_reg_jifen",firstRegJifen);
            intent1.putExtra("check_in", check_in);
			startActivity(intent1);
			break;
		}
	}

	private void addUserRegister(){
	    Context context = getActivity();
	    // isRoot and context are computed here but are not passed to the invite screen.
	    boolean isRoot = AppUtils.isTrue();
	    Intent intent = new Intent();
	    intent.putExtra("NativeContacts", true);
        intent.setClass(getActivity(), InviteRegistrationActivity.class);
        startActivity(intent);
	}
	AlertDialog dialog;

	private void exit() {
		// Stored in a field so other code can dismiss the dialog once a button has been handled.
		dialog = (new AlertDialog.Builder(getActivity(),
				R.style.MyDialogStyle)).create();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View view = layoutInflater.inflate(R.layout.confirm_dialog, null);
		TextView ok = (TextView) view.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.txt_cancel);
		TextView info = (TextView) view.findViewById(R.id.txt_info);
		info.setText(R.string.exitPrompt);
		cancel.setOnClickListener(new DialogCancelListener(this));
		ok.setOnClickListener(new QuitConfirmListener(this));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle); 
		// setContentView comes after show() because an AlertDialog installs its own layout when it
		// is first shown, which would replace any content set earlier.
		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * Tears down the app's services before announcing the exit. File transfers, the sync refresh
	 * service, the voice player, the call agent and the map manager are stopped first.
	 * Notifications are then cancelled and the exit and unregister broadcasts are sent. The map
	 * manager is set to null so that later calls skip destroying it again.
	 */
	final void disconnectAndQuit() {
		Logger.debug(TAG, "True disconnection...");
			FileTransferHelper.getInstance().stopAllTransfer(true);
			SyncServiceHelper.getInstance(app).stopRefreshService();

			VoicePlayer.getInstance(app);
			VoicePlayer.release2();

			EmiCallAgent.getInstance().stop();

			if (app.mapManager != null) {
				app.mapManager.destroy();
				app.mapManager = null;
			}
			NotificationHelper.getInstance(getActivity()).cancelAllNotifications();
			Intent i = new Intent("exit_application");
			// This fragment's own receiver also listens for "exit_application", so it receives
			// this broadcast too.
			getActivity().sendBroadcast(i);
			i = new Intent(
					"com.service.ACTION_OUTGOING_UNREGISTER");
			// Names the home activity as the component for the unregister broadcast.
			i.putExtra("outgoing_activity", new ComponentName(
					getActivity(), EmiSipHome.class));
			getActivity().sendBroadcast(i);
			Timer timer = new Timer();
			// The follow-up task runs once, 500 ms later, on the Timer's own background thread and
			// not on the UI thread.
			timer.schedule(new SettingRefreshTask(this), 500);
	}


	final void showProgressDialog() {
		// Reuses the confirm layout with its button row hidden, so only the exiting message is
		// shown. onDestroy dismisses the dialog if it is still showing.
		pd = new ProgressDialog(getActivity(),
				R.style.MyDialogStyle);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.confirm_dialog, null);
		LinearLayout select = (LinearLayout) view
				.findViewById(R.id.select_layout);
		select.setVisibility(View.GONE);
		TextView info = (TextView) view.findViewById(R.id.txt_info);
		info.setText(getResources().getString(R.string.exiting));
		Window dialogWindow = pd.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle); 
		pd.show();
		pd.setContentView(view);
	}

	@Override
	public void onDestroy() {
		// Open dialogs are dismissed before the fragment goes away so their windows do not outlive
		// the activity.
		if (pd != null && pd.isShowing())
			pd.dismiss();
        if (mQueryProgress != null && mQueryProgress.isShowing())
            mQueryProgress.dismiss();
		if (syncHandler != null) {
			// Passing null removes every pending message and callback, so no delayed version-hint
			// retry runs after destroy.
			syncHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
		Logger.info(TAG, "On Stop!");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Logger.info(TAG, "On onDetach!");
		// Once this is cleared, showVersionHint and hideVersionHint stop touching views and retry
		// through the handler instead.
		isAttach = false;
	}
	private boolean isAttach = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.info(TAG, "On onAttach!");
		// The cast throws if the host activity does not implement AttachableActivity.
		attachableActivity = (AttachableActivity) activity;
		attachableActivity.attach();
		isAttach = true;
	}
	/**
	 * These keep the backgrounds removed in clearBg until onCreateView restores them on the reused
	 * view.
	 */
	private Drawable titleBg, voiceTestBg, ringsBg;
	/**
	 * Saves three backgrounds for later reuse, then sets every decorative image and background on
	 * the cached view to 0 while that view is detached. The other images are restored from
	 * resources in onCreateView instead of being saved.
	 */
	private void clearBg() {
		titleBg = title.getBackground();
		title.setBackgroundResource(0);
		
		voiceTestBg = voiceTestSetting.getBackground();
		voiceTestSetting.setBackgroundResource(0);

		ringsBg = iv_set_rings.getBackground();
		iv_set_rings.setBackgroundResource(0);
		btnExit.setBackgroundResource(0);
		accountImage.setImageResource(0);
        iv_setting.setBackgroundResource(0);
		iv_help_menu.setBackgroundResource(0);
		iv_qr_menu.setBackgroundResource(0);
		iv_about_menu.setBackgroundResource(0);
	}
	@Override
	public void onDestroyView() {
		Logger.info(TAG, "onDestroyView");
		if (exitReceiver != null) {
			// Unregistering a receiver that is not registered throws, and the exception is ignored
			// so the rest of the teardown still runs.
			try{
				getActivity().unregisterReceiver(exitReceiver);
			}catch(Exception e){

			}
		}
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) v.getParent();
		// The cached view must leave its parent, because reusing a view that still has a parent
		// fails when onCreateView adds it to a new container.
		parent.removeView(v);
		clearBg();
		// Cancels both the jifen request and the call-tree request queued under this tag.
		app.cancelRequests(TAG);
	}
    View v;

	/**
	 * Both values are stored before the check, so a delayed retry can still use them. For example,
	 * versionName "2.1" with versionInWeb "3" shows the new-version label followed by " : V2.1_3".
	 */
	public void showVersionHint(String versionName, String versionInWeb) {
		this.versionName = versionName;
		this.versionInWeb = versionInWeb;
		if(iv_new_version != null && isAttach) {
			tv_new_version.setText(getResources().getString(R.string.new_versioncode)+" : V"+this.versionName+"_"+this.versionInWeb);
			iv_new_version.setVisibility(View.VISIBLE);
            tv_new_version.setVisibility(View.VISIBLE);
		} else {
			// If the views are missing or the fragment is detached, the update is retried through
			// the handler after 500 ms instead of touching views.
			syncHandler.sendEmptyMessageDelayed(SHOW_VERSION_HINT, 500);
		}
	}
	public void hideVersionHint() {
		if(iv_new_version != null && isAttach) {
			iv_new_version.setVisibility(View.GONE);
            tv_new_version.setVisibility(View.GONE);
		} else {
			// Same deferral as showVersionHint: the hide is retried after 500 ms once the views
			// are usable.
			syncHandler.sendEmptyMessageDelayed(HIDE_VERSION_HINT, 500);
		}
	}

    private void getCallTreeTask() {
        // The response and error listeners take over from here, including the loading dialog
        // opened in onClick. The request is tagged with TAG, so onDestroyView can cancel it.
        String callTreeUrl = com.obvaren.emicall.account.WebUrlManager.getInstance().getCallcenterTreeUrl();
        SettingTreeRequest request = new SettingTreeRequest(this,
                callTreeUrl,
                new SettingTreeResponseListener(this),
                new SettingTreeErrorListener(this));
        app.addToQueue(request, TAG);
    }
}

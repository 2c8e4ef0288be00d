/*
 * Builds a grid of up to six feature tiles (phone meeting, multi-user call, video meeting,
 * check-in, enterprise ring settings, customer circle). Which tiles appear depends on the province
 * preference, the account's office phone, application flags and the admin role. onCreate prepares
 * parallel arrays of icons and labels. onCreateView inflates the layout once, fills the tile list
 * through setAppResource, lays it out through initView, then requests the call-center member limit
 * and registers a broadcast receiver. onResume and most broadcasts rebuild the tiles through
 * refreshAccount, and a tap maps the slot to an AppResource whose tag picks the screen to open.
 */
package com.obvaren.emicall.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.WebURlUtil;
import com.obvaren.emicall.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "ApplicationFragment";

	/**
	 * Slot keys; initView stores list entry i under appArray[i], and the selection rules add at
	 * most six entries, matching the six keys.
	 */
	String[] appArray;
	/**
	 * Parallel to appStringID: index k holds the icon for the tile whose AppResource tag is k,
	 * from 0 to 5.
	 */
	int[] appDrawableID;
	int[] appStringID;
	/**
	 * Maps a slot key to the tile shown there; initView rebuilds it, and onClick reads it to
	 * decide whether a tapped slot holds an app.
	 */
	HashMap<String, AppResource> mapAppResource;

	/**
	 * Tiles to show, in display order; setAppResource fills it on the first view creation and
	 * refreshAccount rebuilds it afterwards.
	 */
	ArrayList<AppResource> appResource;

	/**
	 * Read from preferences in onCreate; five specific values remove the multi-user call tile.
	 */
	String province;

	RelativeLayout rl_app_1;
	ImageView iv_app_1;
	TextView tv_app_1;

	RelativeLayout rl_app_2;
	ImageView iv_app_2;
	TextView tv_app_2;

	RelativeLayout rl_app_3;
	ImageView iv_app_3;
	TextView tv_app_3;

	RelativeLayout rl_app_4;
	ImageView iv_app_4;
	TextView tv_app_4;

	RelativeLayout rl_app_5;
	ImageView iv_app_5;
	TextView tv_app_5;

	RelativeLayout rl_app_6;
	ImageView iv_app_6;
	TextView tv_app_6;
	LinearLayout ll_first_row;
	LinearLayout ll_second_row;
	public static SipProfile accountToUse = null;
	private int RESERVE_VIDEO_CHAT_REQUEST_CODE = 1;

	ImageView iv_below_first_row;
	ImageView iv_below_second_row;

	private PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * Call tree from the last getCallTreeTask result, or null when the request or its parsing
	 * failed; syncHandler reads it.
	 */
	private EnterpriseRings mBellParam;

	View v;
	private EmiCallApplication app;
	/**
	 * Loading dialog shown while the call tree is fetched for tag 4; syncHandler or onDestroy
	 * dismisses it.
	 */
	private CustomProgressDialog mQueryProgress = null;
	private static final String MAX_TELE_PART = "max_tele_part";
	/**
	 * Message code sent to syncHandler when the call-tree request ends, on both success and
	 * failure.
	 */
	private static final int ENTERPRISE_GET_CALLTREE = 6;
	/**
	 * Member limit passed to the ring screens; starts at 180 and is replaced when the profile
	 * response holds a numeric allow_callcenter_maxMember.
	 */
	private int callCenterMax = 180;
	/**
	 * Prepares data only: resource arrays, empty collections, the application object and the
	 * province. Views are built later in onCreateView.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		appArray = new String[] { "rl_app_1", "rl_app_2", "rl_app_3",
				"rl_app_4", "rl_app_5", "rl_app_6" };

		appDrawableID = new int[] { R.drawable.iv_app_meeting,
				R.drawable.iv_app_multiple_call,
				R.drawable.iv_app_video_meeting, R.drawable.iv_app_check_in,
				R.drawable.iv_app_ring_customer, R.drawable.iv_app_crm };
		appStringID = new int[] { R.string.tab_meeting,
				R.string.meeting_multi, R.string.video_meeting,
				R.string.checkin_menu, R.string.ring_enterprise_setting,
				R.string.customer_circle };
		mapAppResource = new HashMap<String, ApplicationFragment.AppResource>();
		appResource = new ArrayList<ApplicationFragment.AppResource>();

		app = (EmiCallApplication) getActivity().getApplication();
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
		// With no stored province, Jiangsu is used; it is not among the excluded provinces, so
		// multi-user calls then depend only on the office phone.
		province = prefProviderWrapper.getString("province",
				"Jiangsu");
	}

	/**
	 * Keeps one root view across recreations. Inflation, view binding and the first tile fill
	 * happen only while v is null, but the profile request and receiver registration run on every
	 * call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (v == null) {
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_app_fragment, container, false);

			rl_app_1 = (RelativeLayout) v.findViewById(R.id.rl_app_1);
			iv_app_1 = (ImageView) v.findViewById(R.id.iv_app_1);
			tv_app_1 = (TextView) v.findViewById(R.id.tv_app_1);
			rl_app_1.setOnClickListener(this);

			rl_app_2 = (RelativeLayout) v.findViewById(R.id.rl_app_2);
			iv_app_2 = (ImageView) v.findViewById(R.id.iv_app_2);
			tv_app_2 = (TextView) v.findViewById(R.id.tv_app_2);
			rl_app_2.setOnClickListener(this);

			rl_app_3 = (RelativeLayout) v.findViewById(R.id.rl_app_3);
			iv_app_3 = (ImageView) v.findViewById(R.id.iv_app_3);
			tv_app_3 = (TextView) v.findViewById(R.id.tv_app_3);
			rl_app_3.setOnClickListener(this);

			rl_app_4 = (RelativeLayout) v.findViewById(R.id.rl_app_4);
			iv_app_4 = (ImageView) v.findViewById(R.id.iv_app_4);
			tv_app_4 = (TextView) v.findViewById(R.id.tv_app_4);
			rl_app_4.setOnClickListener(this);

			rl_app_5 = (RelativeLayout) v.findViewById(R.id.rl_app_5);
			iv_app_5 = (ImageView) v.findViewById(R.id.iv_app_5);
			tv_app_5 = (TextView) v.findViewById(R.id.tv_app_5);
			rl_app_5.setOnClickListener(this);

			rl_app_6 = (RelativeLayout) v.findViewById(R.id.rl_app_6);
			iv_app_6 = (ImageView) v.findViewById(R.id.iv_app_6);
			tv_app_6 = (TextView) v.findViewById(R.id.tv_app_6);
			rl_app_6.setOnClickListener(this);

			ll_first_row = (LinearLayout) v.findViewById(R.id.ll_first_row);
			ll_second_row = (LinearLayout) v.findViewById(R.id.ll_second_row);

			iv_below_first_row = (ImageView) v
					.findViewById(R.id.iv_below_first_row);
			iv_below_second_row = (ImageView) v
					.findViewById(R.id.iv_below_second_row);

			ImageView iv_ad_detail = (ImageView) v.findViewById(R.id.app_ad);
			iv_ad_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ApplicationFragment.this.getActivity(),
							AdDetailActivity.class);

					ApplicationFragment.this.getActivity().startActivity(
							intent);
				}
			});

			// Order matters: setAppResource fills appResource, and initView needs that list to
			// assign slots.
			setAppResource();
			initView();

			Log.i(TAG, "appResource:" + appResource.toString());
		}

		// Asks the enterprise profile endpoint for allow_callcenter_maxMember, and stores the
		// value in callCenterMax for syncHandler to pass to the ring screens.
		StringRequest centerMaxRequest = new StringRequest(
		        Request.Method.POST, WebURlUtil.getInstance().getEnterpiseProfile(),
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                Log.i(TAG, "getCallCenterMaxMember()..., received:{"
		                        + response + "}");
		                try {
		                    JSONObject object = new JSONObject(response);
		                    JSONObject data = object.getJSONObject("data");
		                    if (data.has("epProfile")) {
		                        JSONObject epProfile = data
		                                .getJSONObject("epProfile");
		                        if (epProfile.has("allow_callcenter_maxMember")) {
		                        	 String callMax = epProfile.getString("allow_callcenter_maxMember");
		                             // A non-numeric value such as "abc" resets the limit to 180,
		                             // while a missing key leaves the current value as it is.
		                             if(callMax!=null){
		                            	 try {
			                            	 callCenterMax =Integer.parseInt(callMax);
			 							} catch (NumberFormatException e) {
			 								callCenterMax = 180;
			 							}
		                             }
		                              
										Log.i(TAG,
				                                "changeEnterpriseProfile  allow_callcenter_maxMember:"
				                                        + callCenterMax);
		                            
		                        }
		                    }
		                } catch (Exception e) {
		                    // Any JSON failure, such as a missing data object, is only logged, and
		                    // callCenterMax keeps its previous value.
		                    e.printStackTrace();
		                    Log.i(TAG, "e   " + e);
		                }
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.e(TAG, error.getMessage(), error);
		            }
		        }) {
		    // Sends the user name, the MD5 of the password bytes, the enterprise id and the
		    // requested key as form parameters.
		    @Override
		    protected Map<String, String> getParams() {
		    	String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("un", WebURlUtil.getInstance().getUserName());
		        params.put("pwd", pwd);
		        params.put("eid", "" + WebURlUtil.getInstance().getEid());
		        params.put("reqKey", "allow_callcenter_maxMember");
		        return params;
		    }

		};
		// Tagged with TAG so that cancelPendingRequests in onDestroyView can drop it.
		app.addToRequestQueue(centerMaxRequest, TAG);

		// Every action here except exit_application makes the receiver rebuild the tiles.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exit_application");
		intentFilter.addAction("download_finish");
		intentFilter.addAction("download_image_finish");
		intentFilter.addAction("check_show_change");
		intentFilter.addAction("callcenter_show_change");
		intentFilter
				.addAction("customer_circle_permission_change");

		getActivity().registerReceiver(exitReceiver, intentFilter);

		return v;
	}

	/**
	 * Builds the first tile list in a fixed order: meeting, optional multi-user call, video
	 * meeting, check-in, ring settings, customer circle. For example, a Jiangsu admin with an
	 * office phone, check-in enabled, call-center type 2, no video participants and no customer
	 * circle gets four tiles: meeting, multi-user call, check-in and ring settings.
	 */
	private void setAppResource() {
		ContactItem item = WebURlUtil.getInstance().getAccountItem();
		try {
			// Multi-user calls need an office phone and are not offered in these provinces
			if (province.equals("Guizhou") || province.equals("Hebei")
					|| province.equals("Anhui") || province.equals("Zhejiang")
					|| province.equals("Guangxi") || item.office_phone.isEmpty()) {

				AppResource Meeting = new AppResource(appDrawableID[0],
						appStringID[0], 0);
				appResource.add(Meeting);
			} else {

					AppResource Meeting = new AppResource(appDrawableID[0],
							appStringID[0], 0);
					appResource.add(Meeting);

					AppResource MulticallResource = new AppResource(
							appDrawableID[1], appStringID[1], 1);
					appResource.add(MulticallResource);

			}
		} catch (Exception e) {
			// An exception in the checks, such as a null account item or office_phone, still gives
			// the meeting tile alone.
			Log.i(TAG, "setAppResource exception :" + e.getMessage());

			AppResource Meeting = new AppResource(appDrawableID[0],
					appStringID[0], 0);
			appResource.add(Meeting);

		}

		// Video meeting appears only when getJoinVideoMeetingPersons returns more than zero.
		if (app.getJoinVideoMeetingPersons() > 0) {
			AppResource VideoMeetingResource = new AppResource(
					appDrawableID[2], appStringID[2], 2);
			appResource.add(VideoMeetingResource);
		}

		if (app.getCheckShowType() == 1) {
			AppResource checkIn = new AppResource(appDrawableID[3],
					appStringID[3], 3);
			appResource.add(checkIn);
		}

		// Ring settings need the admin role and call-center type 2 or 3; any other type adds
		// nothing.
		if (WebURlUtil.getInstance().isAdminRole()) {
			switch (app.getCallCenterType()) {
			case 2:
			case 3:
				AppResource myRingSetting = new AppResource(appDrawableID[4], appStringID[4], 4);
				appResource.add(myRingSetting);
				// Adding the ring tile also sets the ring_config preference to false if it is true
				// or unset, since the read defaults to true.
				if (prefProviderWrapper.getBoolean(
                        "ring_config", true))
                prefProviderWrapper.put(
                        "ring_config", false);
				break;
			}
		}

		if (app.getCustomerCircleShowType() == 1) {
			AppResource CRMResource = new AppResource(appDrawableID[5],
					appStringID[5], 5);
			appResource.add(CRMResource);
		}

		for (AppResource item1 : appResource) {
			int stringResource = item1.getStringResource();
			Log.i(TAG, "setAppResource()...stringResource:" + stringResource);
		}
	}

	/**
	 * Puts appResource onto the six slots. It clears every icon and label, sets row visibility
	 * from the count, then fills the slots in list order.
	 */
	private void initView() {
		mapAppResource.clear();
		iv_app_1.setBackgroundResource(0);
		tv_app_1.setText("");
		iv_app_2.setBackgroundResource(0);
		tv_app_2.setText("");
		iv_app_3.setBackgroundResource(0);
		tv_app_3.setText("");
		iv_app_4.setBackgroundResource(0);
		tv_app_4.setText("");
		iv_app_5.setBackgroundResource(0);
		tv_app_5.setText("");
		iv_app_6.setBackgroundResource(0);
		tv_app_6.setText("");

		// Fewer than four tiles fit in the first row, so the second row and its divider are
		// hidden. For example, two tiles fill slots 1 and 2 only.
		if (appResource.size() < 4) {
			ll_second_row.setVisibility(View.GONE);

			iv_below_second_row.setVisibility(View.GONE);
		} else {
			ll_second_row.setVisibility(View.VISIBLE);
			iv_below_second_row.setVisibility(View.VISIBLE);
		}

		// The first row hidden here is never set visible again, so a later refresh with more apps
		// leaves it hidden.
		if (appResource.size() == 0) {
			ll_first_row.setVisibility(View.GONE);
			iv_below_first_row.setVisibility(View.GONE);
		}

		// Slot i gets list entry i, so tiles pack from the first slot with no gaps. A slot beyond
		// the list size keeps its cleared icon and empty text and has no map entry.
		for (int i = 0; i < appResource.size(); i++) {
			Log.i(TAG, "initView: i" + i);
			mapAppResource.put(appArray[i], appResource.get(i));
		}

		// A filled slot shows the tile's icon as its background and the label resolved through the
		// activity's resources.
		if (mapAppResource.containsKey("rl_app_1")) {
			int drawabeID = mapAppResource.get("rl_app_1").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_1").getStringResource();
			iv_app_1.setBackgroundResource(drawabeID);
			tv_app_1.setText(getActivity().getResources().getString(stringID));
		}
		if (mapAppResource.containsKey("rl_app_2")) {
			int drawabeID = mapAppResource.get("rl_app_2").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_2").getStringResource();
			iv_app_2.setBackgroundResource(drawabeID);
			tv_app_2.setText(getActivity().getResources().getString(stringID));
		}
		if (mapAppResource.containsKey("rl_app_3")) {
			int drawabeID = mapAppResource.get("rl_app_3").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_3").getStringResource();
			iv_app_3.setBackgroundResource(drawabeID);
			tv_app_3.setText(getActivity().getResources().getString(stringID));
		}
		if (mapAppResource.containsKey("rl_app_4")) {
			int drawabeID = mapAppResource.get("rl_app_4").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_4").getStringResource();
			iv_app_4.setBackgroundResource(drawabeID);
			tv_app_4.setText(getActivity().getResources().getString(stringID));
		}
		if (mapAppResource.containsKey("rl_app_5")) {
			int drawabeID = mapAppResource.get("rl_app_5").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_5").getStringResource();
			iv_app_5.setBackgroundResource(drawabeID);
			tv_app_5.setText(getActivity().getResources().getString(stringID));
		}
		if (mapAppResource.containsKey("rl_app_6")) {
			int drawabeID = mapAppResource.get("rl_app_6").getDrawableResource();
			int stringID = mapAppResource.get("rl_app_6").getStringResource();
			iv_app_6.setBackgroundResource(drawabeID);
			tv_app_6.setText(getActivity().getResources().getString(stringID));
		}

	}

	/**
	 * Rebuilds the tiles on every resume, so changes in account data or application flags since
	 * the view was built show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "On resume!");
		refreshAccount();
	}

	/**
	 * Registered in onCreateView and unregistered in onDestroy. Every action except
	 * exit_application calls refreshAccount, which rebuilds appResource and the slots.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if (action.equals("exit_application")) {

				// nothing to do here

			} else if (action.equals("download_image_finish")) {

				refreshAccount();

			} else if (action.equals("download_finish")) {

				refreshAccount();

			} else if (action.equals("check_show_change")) {
				refreshAccount();

			} else if (action.equals("callcenter_show_change")) {
				refreshAccount();
			}else if (action.equals("customer_circle_permission_change")) {
				Log.i(TAG, "CUSTOMER_CIRCLE_PERMISSION_CHANGE");
				refreshAccount();
			}
		}
	};

	/**
	 * Looks up the tapped slot's key. Empty slots have no map entry, so a tap on one does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_app_1:
			Log.i(TAG, "rl_app_1");
			if (mapAppResource.containsKey("rl_app_1"))
				mapAppResource.get("rl_app_1").startApp();
			break;
		case R.id.rl_app_2:
			Log.i(TAG, "rl_app_2");
			if (mapAppResource.containsKey("rl_app_2"))
				mapAppResource.get("rl_app_2").startApp();
			break;
		case R.id.rl_app_3:
			Log.i(TAG, "rl_app_3");
			if (mapAppResource.containsKey("rl_app_3"))
				mapAppResource.get("rl_app_3").startApp();
			break;
		case R.id.rl_app_4:
			Log.i(TAG, "rl_app_4");
			if (mapAppResource.containsKey("rl_app_4"))
				mapAppResource.get("rl_app_4").startApp();
			break;
		case R.id.rl_app_5:
			Log.i(TAG, "rl_app_5");
			if (mapAppResource.containsKey("rl_app_5"))
				mapAppResource.get("rl_app_5").startApp();
			break;
		case R.id.rl_app_6:
			Log.i(TAG, "rl_app_6");
			if (mapAppResource.containsKey("rl_app_6"))
				mapAppResource.get("rl_app_6").startApp();
			break;
		}
	}

	/**
	 * Exit dialog created by showProgressDialog; onDestroy dismisses it if it is still showing.
	 */
	ProgressDialog pd = null;

	/**
	 * Shows a dialog anchored to the bottom of the screen, using the confirm layout with its
	 * selection area hidden and the exiting text as its message.
	 */
	private void showProgressDialog() {

		pd = new ProgressDialog(getActivity(), R.style.MyDialogStyle);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.confirm_dialog,
				null, false);
		LinearLayout select_layout = (LinearLayout) dialog_view
				.findViewById(R.id.select_layout);
		select_layout.setVisibility(View.GONE);
		TextView txt_info = (TextView) dialog_view
				.findViewById(R.id.txt_info);
		txt_info.setText(getResources().getString(R.string.exiting));

		Window window1 = pd.getWindow();

		window1.setGravity(Gravity.BOTTOM);

		window1.setWindowAnimations(R.style.mystyle);
		// The content is set after show(), so dialog_view replaces the layout the ProgressDialog
		// builds for itself when it is first shown.
		pd.show();
		pd.setContentView(dialog_view);


	}

	/**
	 * Dismisses any dialogs still showing and removes messages already queued on syncHandler, so a
	 * pending call-tree result opens no screen. It then unregisters the receiver.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy!");

		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if(mQueryProgress!=null&&mQueryProgress.isShowing()){
			mQueryProgress.dismiss();
		}
		if (syncHandler != null) {
			syncHandler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
		getActivity().unregisterReceiver(exitReceiver);

	}

	/**
	 * Detaches the retained root view v from its parent so a later onCreateView can return it
	 * again. Then it cancels the profile and call-tree requests tagged TAG.
	 */
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
		((ViewGroup) v.getParent()).removeView(v);

		app.cancelPendingRequests(TAG);

		iv_app_1.setBackgroundResource(0);
		iv_app_2.setBackgroundResource(0);
		iv_app_3.setBackgroundResource(0);
		iv_app_4.setBackgroundResource(0);
		iv_app_5.setBackgroundResource(0);
	}

	/**
	 * One tile: icon and label resource ids, plus a tag from 0 to 5 that selects the action in
	 * startApp.
	 */
	private class AppResource {
		private int drawableResource;
		private int stringResource;
		private int tag;

		public AppResource(int drawableResource, int stringResource, int tag) {
			this.drawableResource = drawableResource;
			this.stringResource = stringResource;
			this.tag = tag;
		}

		/**
		 * Tags 0, 1 and 2 all open ConferenceListActivity and differ only in the display_tag
		 * extra: phone_meeting, multi_user_talk or video_meeting.
		 */
		public void startApp() {

			switch (tag) {
			case 0:

				Log.i(TAG, "meeting");
				Intent meetingIntent = new Intent(ApplicationFragment.this
						.getActivity(), ConferenceListActivity.class);
				meetingIntent.putExtra("display_tag",
						"phone_meeting");
				ApplicationFragment.this.startActivity(meetingIntent);

				break;
			case 1:

				Intent multiCallChatIntent = new Intent(
						ApplicationFragment.this.getActivity(),
						ConferenceListActivity.class);
				multiCallChatIntent
						.putExtra("display_tag",
								"multi_user_talk");
				ApplicationFragment.this.startActivity(multiCallChatIntent);

				break;
			case 2:

				Intent videoMeetingIntent = new Intent(
						ApplicationFragment.this.getActivity(),
						ConferenceListActivity.class);
				videoMeetingIntent.putExtra(
						"display_tag",
						"video_meeting");
				ApplicationFragment.this.startActivity(videoMeetingIntent);

				break;
			case 3:
				Log.i(TAG, "check in");
				// Check-in needs an active SIP registration; without one, only the net_fail toast
				// appears.
				if(!app.isSipRegisted()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(getActivity(),
							CheckInActivity.class));
				}
				
				break;

			case 4:
				Log.i(TAG, "customer rings");
				// Ring settings open in steps: the dialog shows now, getCallTreeTask fetches the
				// tree, and syncHandler dismisses the dialog and picks the screen.
				mQueryProgress = new CustomProgressDialog(ApplicationFragment.this.getActivity(), getResources().getString(R.string.enterprise_rings_info_getting));
				mQueryProgress.show();
				getCallTreeTask();
				break;
			case 5:
				Log.i(TAG, "CRM");
				ApplicationFragment.this.startActivity(new Intent(
						ApplicationFragment.this.getActivity(),
						CustomerCircleActivity.class));
				break;

			// Every AppResource built in this class has a tag from 0 to 5, so this branch is
			// reached only by some other tag, which opens ToolBoxActivity.
			default:
				Log.i(TAG, "please wait");
				ApplicationFragment.this.startActivity(new Intent(
						ApplicationFragment.this.getActivity(),
						ToolBoxActivity.class));
			}
		}

		public int getDrawableResource() {
			return drawableResource;
		}

		public int getStringResource() {
			return stringResource;
		}
	}

	/**
	 * Applies the same selection rules as setAppResource, but clears appResource first and ends by
	 * calling initView. Repeated calls therefore never duplicate tiles.
	 */
	private void refreshAccount(){

		Log.i(TAG, "refreshAccount()...appResource:"+ appResource);

		appResource.clear();
		ContactItem item = WebURlUtil.getInstance().getAccountItem();
		try {
			if (province.equals("Guizhou") || province.equals("Hebei")
					|| province.equals("Anhui") || province.equals("Zhejiang")
					|| province.equals("Guangxi") || item.office_phone.isEmpty())
				{
				AppResource Meeting = new AppResource(appDrawableID[0],appStringID[0], 0);
				appResource.add(Meeting);
			} else {

					AppResource Meeting = new AppResource(appDrawableID[0],
							appStringID[0], 0);
					appResource.add(Meeting);

					AppResource MulticallResource = new AppResource(
							appDrawableID[1], appStringID[1], 1);
					appResource.add(MulticallResource);

			}
		} catch (Exception e) {
			Log.i(TAG, "setAppResource exception :" + e.getMessage());

			AppResource Meeting = new AppResource(appDrawableID[0],
					appStringID[0], 0);
			appResource.add(Meeting);

		}

		if (app.getJoinVideoMeetingPersons() > 0) {
			AppResource VideoMeetingResource = new AppResource(
					appDrawableID[2], appStringID[2], 2);
			appResource.add(VideoMeetingResource);
		}

		if (app.getCheckShowType() == 1) {
			AppResource checkIn = new AppResource(appDrawableID[3], appStringID[3], 3);
			appResource.add(checkIn);
		}

		if (WebURlUtil.getInstance().isAdminRole()) {
			switch (app.getCallCenterType()) {
			case 2:
			case 3:
				AppResource myRingSetting = new AppResource(appDrawableID[4], appStringID[4], 4);
				appResource.add(myRingSetting);
				if (prefProviderWrapper.getBoolean(
                        "ring_config", true))
                prefProviderWrapper.put(
                        "ring_config", false);
				break;
			}
		}

		if (app.getCustomerCircleShowType() == 1) {
			AppResource CRMResource = new AppResource(appDrawableID[5],
					appStringID[5], 5);
			appResource.add(CRMResource);
		}

		Log.i(TAG, "refreshAccount()..."+ appResource);

		initView();
	}

	/**
	 * Finishes the ring-settings flow: it dismisses the loading dialog, then opens
	 * EnterpriseRingsActivity for call-center type 2 or RingsTypeActivity for type 3, passing the
	 * tree and callCenterMax. With no tree it shows an error toast, and a type that has changed to
	 * something else by now opens nothing.
	 */
	public Handler syncHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case ENTERPRISE_GET_CALLTREE:
				if (mQueryProgress != null && mQueryProgress.isShowing()) {
					mQueryProgress.dismiss();
				}
				if (mBellParam != null) {
					Log.i(TAG, "app getcallcenter type "+app.getCallCenterType());
					if (app.getCallCenterType() == 2) {
						Intent intent = new Intent(getActivity(),
								EnterpriseRingsActivity.class);
						intent.putExtra("rings_info",
								mBellParam);
						intent.putExtra("call_center_max_num", callCenterMax);
						startActivity(intent);
					} else if (app.getCallCenterType() == 3) {
						Intent intent = new Intent(getActivity(),
								RingsTypeActivity.class);
						intent.putExtra("rings_info",
								mBellParam);
						intent.putExtra("call_center_max_num", callCenterMax);
						startActivity(intent);
					}

				} else {
					Toast.makeText(app,
							R.string.get_rings_info_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Posts the credentials to the call-center tree endpoint. Both success and failure end by
	 * setting mBellParam and sending ENTERPRISE_GET_CALLTREE, so syncHandler gets to close the
	 * loading dialog.
	 */
	private void getCallTreeTask(){
				String url = WebURlUtil.getInstance().getCallcenterTree();
				StringRequest callTreeRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.i(TAG, "callTreeRequest response -> "
										+ response);

								EnterpriseRings result = new EnterpriseRings();
								JSONObject data = null;
								try {
									JSONObject object = new JSONObject(response);
									data = object.getJSONObject("data");
									if (null == data) {
										result = null;
									}
									String applyTime = data.getString("applyTime");
									result.applyTime = applyTime;
									Log.i(TAG, "applyTime " + applyTime);
									JSONArray treeNodes = data
											.getJSONArray("treeNodes");
									// nodes keeps the raw JSON text of the whole array, and
									// parserTreeNodes is also handed the parsed array.
									result.nodes = treeNodes.toString();
									result.parserTreeNodes(treeNodes);
									if (treeNodes.length() > 0) {
										Log.i(TAG, "treeNodes.getString(0) "
												+ treeNodes.optString(0) + " nodes "
												+ result.nodes);
										// node is the first entry's string form with its first and
										// last characters removed; for example, an entry
										// {"id":"1"} becomes "id":"1".
										result.node = treeNodes.getString(0)
												.substring(1,
														treeNodes.getString(0)
																.length() - 1);
									}
								} catch (Exception e) {
									// A parse failure, such as a missing applyTime or treeNodes,
									// discards the partial result, so syncHandler shows the error
									// toast.
									Log.e(TAG, "treeNodes.getString(0) " + e);
									e.printStackTrace();
									result = null;
								}
								mBellParam = result;
								syncHandler.sendEmptyMessage(ENTERPRISE_GET_CALLTREE);

							}
						}, new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG,error.getMessage(),error);
								mBellParam = null;
								syncHandler.sendEmptyMessage(ENTERPRISE_GET_CALLTREE);
							}
						}){
					// Sends the same credential fields as the profile request, but without reqKey.
					@Override
					protected Map<String,String> getParams(){
						String pwd = MD5Utils.getMD5(WebURlUtil
								.getInstance().getPassWord().getBytes());
						Map<String,String> params = new HashMap<String,String>();
				        params.put("un", WebURlUtil.getInstance().getUserName());
				        params.put("pwd", pwd);
				        params.put("eid", WebURlUtil.getInstance().getEid());
				        return params;
					}
					
				};
				app.addToRequestQueue(callTreeRequest,TAG);
	}

}

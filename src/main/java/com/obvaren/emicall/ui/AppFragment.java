/*
 * Shows a grid of feature shortcuts. The set of shortcuts depends on the server entry for the
 * stored province, the user's contact record, admin status, and show-type flags read from the
 * application object. setAppResource builds the AppEntry list and pads it to a multiple of three,
 * AppGridAdapter renders it, and onResume rebuilds it through refreshAccount. Taps dispatch on
 * each entry's actionId, usually to an activity; the ring entry instead queues a call-tree request
 * tagged with TAG so onDestroyView can cancel it. The broadcast receiver registered in
 * onCreateView is unregistered in onDestroy.
 */
package com.obvaren.emicall.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.models.ServerItem;
import com.obvaren.emicall.ui.attendanceCard.AttendanceCardCheckActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInActivity;
import com.obvaren.emicall.ui.teleMarketHelper.TeleMarketActivity;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;

public class AppFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "AppFragment";
	

	private ArrayList<AppEntry> appResource;

	/**
	 * Action ids say what a tapped entry does; ID_BLANK_ITEM marks padding entries, which also use
	 * -1 as icon and label.
	 */
	private static final int ID_MEETING = 0;
	private static final int ID_MULTIPLT_CALL = 1; //多方通话
	private static final int ID_VIDEO_MEETING = 2; //视频会议
	private static final int ID_CHECK_IN = 3; //外出考勤
	private static final int ID_ATTENDANCE_CARD = 4; //考勤卡
	private static final int ID_RING_CUSTOMER = 5; //客户振铃
	private static final int ID_CRM = 6;
	private static final int ID_TELEMARKET = 7; //电销白板
	private static final int ID_BLANK_ITEM = -1;
	
	private static final int ENTERPRISE_GET_CALLTREE = 11;
	
	EnterpriseRings mBellParam;
	LoadingDialog mQueryProgress = null;

	private GridView gv_app;
	private AppGridAdapter appAdapter;

	private ProgressDialog pd = null;

	/**
	 * Receives the actions added in onCreateView; it is registered on the activity there and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver exitReceiver = new AppRefreshReceiver(this);

	EmiCallApplication app;
	private PreferenceStore prefProviderWrapper;
	Context context;

	/**
	 * Any pending messages and callbacks on this handler are dropped in onDestroy.
	 */
	Handler syncHandler = new AppSyncHandler(this);

	/**
	 * Rebuilds the app grid items and refreshes the adapter.
	 */
	final void refreshAccount() {
		Logger.info(TAG, "refreshAccount()...appResource:"+appResource);
		
		// Clearing first is required because setAppResource only appends; without it, entries and
		// padding would pile up on every resume.
		appResource.clear();
		setAppResource();
		appAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EmiCallApplication) this.getActivity().getApplication();
		prefProviderWrapper = new PreferenceStore(getActivity());
		context = getActivity();
		appResource = new ArrayList<AppEntry>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.appfrag_layout, container, false);
		view.findViewById(R.id.app_ad).setOnClickListener(new AdClickListener(this));
		gv_app = (GridView) view.findViewById(R.id.gridView);
		// The list is built here and built again by refreshAccount in onResume.
		setAppResource();
		appAdapter = new AppGridAdapter();
		gv_app.setAdapter(appAdapter);
		gv_app.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_application");
		filter.addAction("download_finish");
		filter.addAction("download_image_finish");
		filter.addAction("check_show_change");
		filter.addAction("callcenter_show_change");
		filter.addAction("customer_circle_permission_change");
		filter.addAction("telemarket_permission_change");
		context.registerReceiver(exitReceiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "On resume!");
		refreshAccount();
	}

	/**
	 * 设置图标栏的内容，资源来源是预定义的资源集合
	 */
	private void setAppResource(){
		ContactItem contact = WebUrlManager.getInstance().getContact();
		
		try {
			
			// "Jiangsu" is used when no province is stored.
			String province = prefProviderWrapper.getString("province","Jiangsu");
			ServerItem sitem = ServerUtils.findServerByPinyin(getActivity(), province);
			int multi_call = 0;
			if (sitem!= null){
				// With a server entry, a value of "0" turns multi-call off and any other value,
				// including null, turns it on.
				multi_call = "0".equals(sitem.getMuti_call()) ? 0:1;
			}else{
				// With no server entry, multi-call is off for the provinces listed here and on for
				// all others.
				if ("Guizhou".equals(province)||
						"Hebei".equals(province)||
						"Anhui".equals(province)||
						"Zhejiang".equals(province)||
						"Guangxi".equals(province)
						){
					multi_call = 0;
				}else{
					multi_call = 1;
				}
			}
			
			// The meeting entry is always added first. Multi-call is added only when it is enabled
			// and the contact has an office phone; a failure here is caught below, which then adds
			// only the meeting entry.
			if ((multi_call == 0 || contact.office_phone.isEmpty())) {
				AppEntry app = new AppEntry(R.drawable.iv_app_meeting,R.string.tab_meeting, ID_MEETING);
				appResource.add(app);
			} else {
				AppEntry app = new AppEntry(R.drawable.iv_app_meeting,R.string.tab_meeting, ID_MEETING);
				appResource.add(app);
				app = new AppEntry(R.drawable.iv_app_multiple_call,R.string.meeting_multi, ID_MULTIPLT_CALL);
				appResource.add(app);
			}
		} catch (Exception e) {
				Logger.info(TAG,"setAppResource exception :" + e.getMessage());
				AppEntry app = new AppEntry(R.drawable.iv_app_meeting,	R.string.tab_meeting, ID_MEETING);
				appResource.add(app);
		}

		// From here on, each block declares a local AppEntry named app that shadows the
		// application field only inside that block.
		int jvm_count = app.loadJoinVideoMeetingPersons();
		if (jvm_count > 0) {
			Logger.info(TAG, "app.getJoinVideoMeetingPersons():"
					+ app.loadJoinVideoMeetingPersons());
			AppEntry app = new AppEntry(R.drawable.iv_app_video_meeting,
					R.string.video_meeting, ID_VIDEO_MEETING);
			appResource.add(app);
		}

		
		// Check-in and attendance card are shown or hidden together.
		if (app.getCheckinShowType() == 1) {
			AppEntry app = new AppEntry(R.drawable.iv_app_check_in,
					R.string.checkin_menu, ID_CHECK_IN);
			appResource.add(app);
			
			app = new AppEntry(R.drawable.ic_attendance,
					R.string.attendance_card, ID_ATTENDANCE_CARD);
			appResource.add(app);
		}

		// The ring entry is shown only to admins, and only for callcenter show types 2 and 3;
		// showing it also sets the "ring_config" preference to false.
		if (WebUrlManager.getInstance().isAdmin()){
			switch (app.getCallcenterShowType()){
				case 3:
				case 2: 
					AppEntry app = new AppEntry(R.drawable.iv_app_ring_customer, R.string.ring_enterprise_setting,	ID_RING_CUSTOMER);
					appResource.add(app);
					if (prefProviderWrapper.getBoolean("ring_config",true)){
						prefProviderWrapper.put("ring_config",false);
					}
					
					break;
			}
		}
		
		// The CRM entry is excluded for callcenter types 4 and -1, while type 4 adds the
		// telemarket entry below instead.
		if (app.getCustomerCircleShowType() == 1&&app.getCallcenterShowType()!=4&&app.getCallcenterShowType()!=-1){
			AppEntry app = new AppEntry(R.drawable.iv_app_crm,R.string.customer_circle, ID_CRM);
			appResource.add(app);
		}
		
		if (app.getCallcenterShowType() == 4){//4电销白板（显示）
			AppEntry app = new AppEntry(R.drawable.tele_market_app,R.string.tele_market_activity_title, ID_TELEMARKET);
			appResource.add(app);
		}
		
		
		for (AppEntry ae : appResource) {
			Logger.info(TAG,	"setAppResource()...stringResource:" + ae.labelRes);
		}
		
		fillBlankItems();
	}
	
	/**
	 * 如果图标栏的元素个数不是每行个数（3）的整数倍，则填充空白的元素，以保证框架布局，所填充的空白图标栏的图标ID和标签ID均为-1。
	 */
	private void fillBlankItems(){
		// Example: 5 entries give 5 % 3 = 2, so 1 blank is added to reach 6; 6 entries need no
		// padding.
		int originalNum = appResource.size();
		int fillNum = 0;
		if (originalNum % 3 > 0){
			fillNum = 3 - (originalNum % 3);
			Logger.info(TAG, "fillNum:" + fillNum);
			for (int i=0; i<fillNum; i++){
				AppEntry app = new AppEntry(ID_BLANK_ITEM,ID_BLANK_ITEM, ID_BLANK_ITEM);
				appResource.add(app);
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {       
		// Blank entries are disabled in the adapter, so they normally don't reach this switch; any
		// other unmatched actionId falls to the default branch and opens ToolBoxActivity.
		switch(appResource.get(position).actionId){
		case ID_MEETING:
			Logger.info(TAG, "meeting");
			Intent intent = new Intent(context, ConferenceListActivity.class);
			intent.putExtra("display_tag", "phone_meeting");
			startActivity(intent);
			break;
		case ID_MULTIPLT_CALL:
			Intent mullti_intent = new Intent(context,ConferenceListActivity.class);
			mullti_intent.putExtra("display_tag", "multi_user_talk");
			startActivity(mullti_intent);
			break;
		case ID_VIDEO_MEETING:
			Intent video_intent = new Intent(context,ConferenceListActivity.class);
			video_intent.putExtra("display_tag", "video_meeting");
			this.startActivity(video_intent);
			break;
		case ID_CHECK_IN:
			Logger.info(TAG, "check in");
			// Check-in and attendance card both need an active SIP connection; otherwise only a
			// network-failure toast is shown.
			if (!app.isSipActive()) {
				Toast.makeText(context, context.getResources().getString(R.string.net_fail),Toast.LENGTH_SHORT).show();
			} else {
				Intent in_intent = new Intent(context, OutsideCheckInActivity.class);
				startActivity(in_intent);
			}
			break;
		case ID_ATTENDANCE_CARD:
			if (!app.isSipActive()) {
				Toast.makeText(context, context.getResources().getString(R.string.net_fail),Toast.LENGTH_SHORT).show();
			} else {
				Intent in_intent = new Intent(context, AttendanceCardCheckActivity.class);
				startActivity(in_intent);
			}			
			
			break;
		case ID_RING_CUSTOMER:
			Logger.info(TAG, "customer rings");
			
			// Kept in a field so onDestroy can dismiss it if it is still showing.
			mQueryProgress = new LoadingDialog(getActivity(), getResources().getString(R.string.enterprise_rings_info_getting));
			mQueryProgress.show();
			getCallTreeTask();
			break;
		case ID_CRM:
			Logger.info(TAG, "CRM");
			Intent crm_intent = new Intent(context, CustomerCircleActivity.class);
			startActivity(crm_intent);
			break;
		case ID_TELEMARKET:
			Logger.info(TAG, "TELEMARKET");
			Intent telemarket_intent = new Intent(context, TeleMarketActivity.class);
			startActivity(telemarket_intent);
			break;
		default:
			Logger.info(TAG, "please wait");
			Intent ti = new Intent(context, ToolBoxActivity.class);
			startActivity(ti);
			break;
		}
	}
	
	private void getCallTreeTask() {
		String url = WebUrlManager.getInstance().getCallcenterTreeUrl();
		TreeRequest re = new TreeRequest(this, url, new TreeResponseListener(
				this), new TreeErrorListener(this));
		// The request is queued under TAG, which onDestroyView passes to cancelRequests.
		app.addToQueue(re, TAG);
	}
	
	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy!");
		// Showing dialogs are dismissed before the fragment goes away, so their windows are not
		// leaked.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		
		if(mQueryProgress != null && mQueryProgress.isShowing()) {
			mQueryProgress.dismiss();
		}
		if (syncHandler != null) {
			syncHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		// The receiver was registered on this same activity through the context field, so it is
		// unregistered from it here.
		getActivity().unregisterReceiver(exitReceiver);
	}

	@Override
	public void onDestroyView() {
		Logger.info(TAG, "onDestroyView");
		super.onDestroyView();
		app.cancelRequests(TAG);
	}
	
	

	/**
	 * iconRes and labelRes hold resource ids, or -1 for padding entries; the outer class reads
	 * these private fields directly.
	 */
	private final class AppEntry {
		private int iconRes = 0;
		private int labelRes = 0;
		private int actionId = 0;
		public AppEntry(int iconRes, int labelRes, int actionId) {
			super();
			this.iconRes = iconRes;
			this.labelRes = labelRes;
			this.actionId = actionId;
		}
	}
	
	private final class AppGridAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return appResource.size();
		}

		@Override
		public final Object getItem(int position) {
			return appResource.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
		
		/**
		 * 如果条目的图标ID和标签ID均为-1，则该条目不可点击
		 */
		@Override
	  public final boolean isEnabled(int position){
	  	// An entry is disabled only when both ids are -1, which holds for padding entries.
	  	if (appResource.get(position).iconRes == -1 &&
	  			appResource.get(position).labelRes == -1){
	  		return false;
	  	}
	  	return super.isEnabled(position);
	  }
		
		
		

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled; the holder is stored as the view's tag so the lookups run only
			// when a new item view is inflated.
			ItemViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gv_app_item, null);
				holder = new ItemViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_app);
				holder.label = (TextView) convertView
						.findViewById(R.id.tv_app);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			int icon = appResource.get(position).iconRes;
			int label = appResource.get(position).labelRes;
			// Both branches set the icon and the label, because a recycled view may still show an
			// earlier entry.
			if (icon != -1){
				holder.icon.setBackgroundResource(appResource.get(position).iconRes);
			}else{
				holder.icon.setBackgroundResource(R.color.transparent);
			}
			
			if (label != -1){
				holder.label.setText(appResource.get(position).labelRes);
			}
			else{
				holder.label.setText("");
			}
			
			return convertView;
		}
		
	}
	
	private final class ItemViewHolder {
		private ImageView icon;
		private TextView label;
	}

}

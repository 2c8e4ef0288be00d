/*
 * Shows the details screen of one message group: its name, a horizontal strip of members, a toggle
 * that is sent to the server as the group's notify setting, and a toggle stored only in local
 * preferences. It also offers rename, add or remove members, and delete or leave. onCreate reads
 * the group named by the "mid" extra and works out from the stored description whether the local
 * user created it. It then loads members twice: first synchronously in loadData, then on a
 * background thread whose result reaches the UI through myHandle. Rename, delete, leave, member
 * removal and the notify toggle each send an XML order through EmiCallAgent. The member list is
 * refreshed when a "GROUP_UPDATE_SUCC_BROADCAST" reports the outcome.
 */
package com.obvaren.emicall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ISipService;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.ReceptionAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonsUtils;
import com.obvaren.emicall.utils.Compatibility;
import com.obvaren.emicall.utils.Enviroment;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.NamtSoFile;
import com.obvaren.emicall.web.WebURlUtil;
import com.obvaren.emicall.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDisplayActivity extends  BaseActivity {
	private static final String TAG = "MessageDisplayActivity";
	private TextView txt_back, txt_title;
	RelativeLayout rl_content, rl_content_add, rl_content_del;
	private TextView txt_meet_del, txt_meet_name, txt_group_name_edit;
	private HorizontalListView members;
	public RelativeLayout rl_bottom;
	private ToggleButton mCheckBoxSet;
	private EmiCallApplication app;
	private ISipService service;
	private RelativeLayout mAllowNotify;
	private ToggleButton mNotifyAllow;
	/**
	 * Group record read in onCreate from the "mid" extra; the notify toggle reads it, while
	 * rename, delete and member actions use webMeeting, which loadData loads from the database by
	 * this record's mid.
	 */
	private WebMeeting wm; 
	/**
	 * Guards deleteDialog so only one confirm dialog is built at a time; it is reset on confirm,
	 * cancel and dismiss, and when deleteMembers dissolves the group.
	 */
	private boolean show=false;
	/**
	 * True when the stored group description matches the local user, as worked out in loadData and
	 * updateWebMeeting; it picks delete over exit and decides which controls stay visible.
	 */
	private boolean isCreater = false;
	public int showView = RelativeLayout.VISIBLE;
	String createNumber = "";
	String member,membernumber;
	private static final int RELOAD_MEMBERS = 0;
	/**
	 * Group quantity copied from wm; "0" and "10" select how the sender string and the creator
	 * check are built, and CommonsUtils.isNationalGroup is asked about it when matching members.
	 */
	private String msgValue;
	private ArrayList<ContactItem> contactLst;
	/**
	 * Members picked for removal, replaced from the ReceptionDeleteActivity result and cleared
	 * once a removal broadcast arrives.
	 */
	private ArrayList<ContactItem> deleteContactLst;
	private ReceptionAdapter membersAdapter;
	private String mid;
	/**
	 * Set from the "IS_SUPER_IP" preference; in this mode member ids carry the esn prefix and
	 * removal orders use maps instead of plain strings.
	 */
	private boolean IS_NATIONAL_COMPANY_MODE = false;
	private PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Static, so the value set by the latest onCreate is shared with any other instance.
	 */
	public static String esnLocal = "";
	public static String userName = "";
	public static final String GROUP_DISPLAY_GROUP = "GROUP_DISPLAY_GROUP";
	public static final String GROUP_DISPLAY_ADD_GROUP_MEMBER = "GROUP_DISPLAY_ADD_GROUP_MEMBER";
	public static final String GROUP_DISPLAY_ADD_GROUP_MEMBER_STR = "type";
	public static final String GROUP_DISPLAY_ADD_GROUP_EDIT = "GROUP_DISPLAY_ADD_GROUP_EDIT";
	public static final String GROUP_DISPLAY_ADD_GROUP_EDIT_NAME = "GROUP_DISPLAY_ADD_GROUP_EDIT_NAME";
	public static final String GROUP_DISPLAY_DEL_GROUP = "GROUP_DISPLAY_DEL_GROUP";
	public static final int MAX_GROUP_NUMBER = 100;
	public WebMeeting webMeeting;
	private AlertDialog exitDialog;
	/**
	 * Eid formatted once in onCreate as eight lowercase hex digits, e.g. eid "255" gives
	 * "000000ff"; exitGroup and deleteMembers read this field.
	 */
	private String newEid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_display_activity);
		// On devices where Compatibility.isNewMine holds, the screen is fixed to landscape.
		if (Compatibility.isNewMine()) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Log.i(TAG, "onCreate()...," );
		app = (EmiCallApplication) getApplication();
		// The connection stores the ISipService proxy in service; onDestroy unbinds it.
		bindService(new Intent("com.obvaren.emicall.service.SipService"),connection, Service.BIND_AUTO_CREATE);
		// Registered before any orders are sent, so update broadcasts for this group reach
		// displayReceiver; onDestroy unregisters it.
		registerReceiver();
		 member = getIntent().getStringExtra("member");
		membernumber = getIntent().getStringExtra("membernumber");
		mid = getIntent().getStringExtra("mid");
		// wm must be found here, because the next line calls it without a null check, so the mid
		// extra has to name a stored group.
		wm = DBHelper.getInstance().getWebMeetingByMid(mid);
		msgValue = wm.getQuantity();
		Log.i(TAG, "msgValue ="+msgValue);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		// In this mode userName becomes esn plus user name, e.g. ep_id "0012" and user "3456" give
		// "00123456"; otherwise it is the plain user name.
		if (prefProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
			esnLocal = prefProviderWrapper.getString("ep_id", "");
			userName = esnLocal+WebURlUtil.getInstance().getUserName();
		}else {
			userName = WebURlUtil.getInstance().getUserName();
		}
		// initCtrl must run before loadData, because loadData sets text and visibility on the
		// views it looks up.
		initCtrl();

		loadData();
		// loadMembers clears the list loadData just built and starts over with an empty one, so
		// the adapter begins empty and shows members once RELOAD_MEMBERS arrives.
		loadMembers();
		membersAdapter = new ReceptionAdapter(this, contactLst);
		members.setAdapter(membersAdapter);
		members.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				ContactItem item = contactLst.get(position);
				// Only items with a positive UID and at least one of number, mobile or telephone
				// open the contact detail screen; other taps are ignored.
				if (item != null && item.UID > 0) {
					if (TextUtils.isEmpty(item.number) && TextUtils.isEmpty(item.mobile)
							&& TextUtils.isEmpty(item.telephone)) {
						return;
					}
					String conid = String.valueOf(item.UID);

					Intent i = new Intent();
					Bundle myBundelForName = new Bundle();
					myBundelForName.putString("Key_ID", conid);
					myBundelForName.putBoolean("isLocal", item.isFromLocalContacts);
					i.putExtras(myBundelForName);
					i.setClass(MessageDisplayActivity.this, ContactDetailActivity.class);
					startActivity(i);
				}
			}
		});
		// A non-numeric eid makes Integer.parseInt throw here, so the eid must be a decimal
		// number.
		newEid = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));
	}

	private void initCtrl() {
		txt_back = (TextView) findViewById(R.id.txt_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_content_add = (RelativeLayout) findViewById(R.id.rl_content_add);
		rl_content_add.setOnClickListener(myOnClickListener);
		rl_content_del = (RelativeLayout) findViewById(R.id.rl_content_del);
		rl_content_del.setOnClickListener(myOnClickListener);
		txt_meet_del = (TextView) findViewById(R.id.txt_meet_del);
		txt_meet_name = (TextView) findViewById(R.id.txt_meet_name);
		txt_meet_name.setOnClickListener(myOnClickListener);
		txt_group_name_edit = (TextView) findViewById(R.id.txt_group_name_edit);
		members = (HorizontalListView) findViewById(R.id.vg_meet_member);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		txt_back.setOnClickListener(myOnClickListener);
		txt_meet_del.setOnClickListener(myOnClickListener);
		
		mAllowNotify = (RelativeLayout) findViewById(R.id.rl_notify_allow);
		mNotifyAllow = (ToggleButton) findViewById(R.id.tb_notify_allow);
		// The toggle starts checked only when the stored notify value is exactly "1".
		if(wm != null && wm.getNotify().equals("1")){
			mNotifyAllow.setChecked(true);
		}else {
			mNotifyAllow.setChecked(false);
		}
		mNotifyAllow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wm != null) {
					// Setting the same state again does not fire this listener a second time,
					// because CompoundButton only notifies on a real change.
					mNotifyAllow.setChecked(isChecked);
					String notify = "1";
					if (!isChecked) {
						notify = "0";
					}
					Log.i(TAG, "onCheckedChanged()..., mid:" + wm.getMid() + ", isChecked:" + isChecked + ", notify2:" + notify);
					// Only the copied fields go into the database update, with the new notify
					// value; wm itself keeps its old notify value.
					WebMeeting w = new WebMeeting();
					w.setMid(wm.getMid());
					w.setMname(wm.getMname());
					w.setMRID(wm.getMRID());
					w.setXRID(wm.getXRID());
					w.setQuantity(wm.getQuantity());
					w.setDescription(wm.getDescription());
					w.setMtime(wm.getMtime());
					w.setNotify(notify);
					DBHelper.getInstance().updateWebMeeting(w);
					String sender = "";
					if (msgValue.equals("10")) {
						sender = esnLocal + WebURlUtil.getInstance().getUserName()+"_"+newEid;
					}else {
						sender = WebURlUtil.getInstance().getUserName() +"_"+newEid;
					}
					// The notify value is also sent to the server as an allow-members order for
					// this mid.
					EmiCallAgent.getInstance().sendOrderMessage(BuildXmlUtils.buildAllowMembersXml(sender, msgValue, notify, wm.getMid()));
				}
			}
		});
		mCheckBoxSet = (ToggleButton) findViewById(R.id.set_notify);
		if(wm !=null){
			// A per-group local flag stored in preferences under the group's mid; it is never sent
			// to the server.
			mCheckBoxSet.setChecked(prefProviderWrapper.getPreferenceBooleanValue(wm.getMid()));
		}
		mCheckBoxSet.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mCheckBoxSet.setChecked(isChecked);
				if(!isChecked && wm != null){
					prefProviderWrapper.put(wm.getMid(), false);
				}else{
					prefProviderWrapper.put(wm.getMid(), true);
				}
			}

		});
	}
	private void renameGroupName(String newName) {
		// Works on webMeeting, the record loaded in loadData, not on wm.
		String oldName = webMeeting.getMname();
		String newEid = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));
		String sender = "";
		// Nothing is sent when the name is unchanged; the new title only shows once a
		// GROUP_UPDATE_SUCC broadcast arrives.
		if (!oldName.equals(newName)) {
			// For a msgValue other than "0" or "10" the sender stays empty.
			if (msgValue.equals("0")) {
				sender = WebURlUtil.getInstance().getUserName() +"_"+newEid;
			}else if (msgValue.equals("10")) {
				sender = esnLocal +WebURlUtil.getInstance().getUserName() +"_"+newEid;
			}
			String requestStr = BuildXmlUtils.buildUpdateGroupNameXml(sender, webMeeting.getMid(), newName, msgValue);
			// Without a running EmiCallAgent the rename is silently dropped.
			if (EmiCallAgent.getInstance() != null) {
				EmiCallAgent.getInstance().sendOrderMessage(requestStr);	
			}
		}
	}
	/**
	 * Returns a new list without the local user, so the removal picker cannot offer the user
	 * themself; a null or empty input gives an empty list and the input is not changed.
	 */
	private ArrayList<ContactItem> removeSelfFromContactList(ArrayList<ContactItem> conLst) {
		ArrayList<ContactItem> lst = new ArrayList<ContactItem>();
		if (conLst != null && conLst.size() > 0) {
			for (int i = 0; i < conLst.size(); i++) {
				ContactItem item = conLst.get(i);
				if (!isMyself(item)) {
					lst.add(item);
				}
			}
		}
		return lst;
	}

	private boolean isMyself(ContactItem item) {
		
		
		// National groups must match both number and esn, because numbers alone can repeat across
		// esns; other groups match on number only.
		if (CommonsUtils.isNationalGroup(msgValue)) {
			return Enviroment.get().isMe(item.number, item.esn);
		}else if(!CommonsUtils.isNationalGroup(msgValue)) {
			return Enviroment.get().isMe(item.number);
		}
		return false;
	}

	/**
	 * The creator dissolves the whole group, while any other member only leaves it. In both cases
	 * local files and the stored account are removed and the screen closes.
	 */
	public void deleteWebMeeting() {
		if (webMeeting != null) {
			if (isCreater) {
				// Removing the group's remote files is network work and runs off the UI thread.
				// The delete request below is sent without waiting for it. The group's stored
				// account is read there too, so the thread deletes it once the files are gone.
				final String groupMid = webMeeting.getMid();
				Thread delete = new Thread() {
					public void run() {
						WebMeetingNamtsoAccount webMeetingNamtsoAccount = DBHelper
								.getInstance().getAccountByMid(groupMid);
						FileInfo fileInfo = new FileInfo();
						fileInfo.setLink(groupMid + "/*");
						fileInfo.setUsername(webMeetingNamtsoAccount
								.getUsername());
						fileInfo.setPassword(webMeetingNamtsoAccount
								.getPassword());
						fileInfo.setSender(groupMid); //将群组当成发送者
						NamtSoFile.delDir(fileInfo, true);
						DBHelper.getInstance().deleteAccountByMid(groupMid);
					}
				};
				delete.start();
				String newEid = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));
				String sender = "";
				if (msgValue.equals("10")) {
					sender = esnLocal + WebURlUtil.getInstance().getUserName()+"_"+newEid;
				} else {
					sender = WebURlUtil.getInstance().getUserName()+"_"+newEid;
				}
				// When no agent exists this returns before the local cleanup and finish below, so
				// the screen stays open and the files for the group are kept.
				if (EmiCallAgent.getInstance() == null) {
					return;
				}
				String requestStr = BuildXmlUtils.buildDeleteGroupXml(sender, webMeeting.getMid(), msgValue);
				EmiCallAgent.getInstance().sendOrderMessage(requestStr);
				
			}else {
				//退出群组
				exitGroup();
			}
			
			// Local files and transfers for the group are cleared on both the delete and the exit
			// path; the exit path clears the stored account here too.
			DBHelper.getInstance().deleteFileInfoByContact(webMeeting.getMid());
			// Runs on both the delete and the exit path.
			FileTransferHelper.getInstance().stopAllTransfer(false);
			if (!isCreater) {
				DBHelper.getInstance().deleteAccountByMid(webMeeting.getMid());
			}
			// Closes the screen right after the order is sent, without waiting for the server's
			// answer.
			finish();
		}
	}
	/**
	 * 退出群组
	 */
	private void exitGroup(){
		//发送退出消息
		String members = WebURlUtil.getInstance().getUserName();
		Log.i(TAG, "deleteMembers()..., members:"+members+"getEid:"+WebURlUtil.getInstance().getEid());
		String sender = "";
		if (msgValue.equals("10")) {
			sender = esnLocal + WebURlUtil.getInstance().getUserName()+"_"+newEid;
		}else {
			sender = WebURlUtil.getInstance().getUserName()+"_"+newEid;
		}
		String requestStr ="";
		// In national mode the user is sent as a map from esnLocal to the user name; otherwise the
		// plain user name is sent.
		if (IS_NATIONAL_COMPANY_MODE) {
			HashMap<String, String> exitGroupMember = new HashMap<String, String>();
			exitGroupMember.put(esnLocal, members);
			requestStr = BuildXmlUtils.buildUpdateGroupMembersXml(sender, webMeeting.getMid(), exitGroupMember, msgValue);
		}else {
			requestStr = BuildXmlUtils.buildUpdateGroupMemberXml(sender, webMeeting.getMid(), members, msgValue);
		}
		if (EmiCallAgent.getInstance() != null) {
			EmiCallAgent.getInstance().sendOrderMessage(requestStr);	
		}
	}
	
	/**
	 * Turns the picked members into ids for the removal order and removes them from the shown list
	 * at once. If only one entry is left, it dissolves the group instead of sending the removal.
	 */
	private void deleteMembers() {
		ArrayList<String> lsts = new ArrayList<String>();
		for (ContactItem delete : deleteContactLst) {
			// National ids join esn and number, e.g. "0012" and "3456" give "00123456"; otherwise
			// only the number is used.
			if (IS_NATIONAL_COMPANY_MODE) {
				lsts.add(delete.esn+delete.number);
			}else {
				lsts.add(delete.number);
			}
			
			// Matching on number drops the picked member from the local list before the server
			// confirms the removal.
			for (int i = 0; i < contactLst.size(); i++) {
				ContactItem contactItem = contactLst.get(i);
				if (contactItem.number.equals(delete.number)) {
					contactLst.remove(i);
				}
				
			}
		}
		// A single remaining entry means only the creator is left, e.g. creator plus two members
		// with both picked for removal; the group is then deleted, which also finishes the screen.
		if (contactLst.size() == 1) {
			Intent i=new Intent("ACTION_GROUP_EXIT_DELETE");
			i.putExtra("mid", webMeeting.getMid());
			sendBroadcast(i);
			deleteWebMeeting();
			show = false;
			Log.i(TAG, "deleteMembers()..., 只剩下创建者自己，解散群组:");
		}else {
			String sender = "";
			if (msgValue.equals("10")) {
				sender = esnLocal + WebURlUtil.getInstance().getUserName()+"_"+newEid;
			}else {
				sender = WebURlUtil.getInstance().getUserName()+"_"+newEid;
			}
			String requestStr = "";
			if (IS_NATIONAL_COMPANY_MODE) {
				// National mode sends the ids as a map built by CommonsUtils.UidToHashMap;
				// otherwise it sends them as the single string returned by
				// CommonsUtils.getStrArrSort.
				HashMap<String, String> groupMembers = CommonsUtils.UidToHashMap(lsts);
				requestStr = BuildXmlUtils.buildRemoveGroupMembersXml(sender, webMeeting.getMid(), groupMembers, msgValue);
			}else {
				String groupMembers = CommonsUtils.getStrArrSort(lsts);
				requestStr = BuildXmlUtils.buildRemoveGroupMemberXml(sender, webMeeting.getMid(), groupMembers, msgValue);
			}
			
			if (EmiCallAgent.getInstance() != null) {
				EmiCallAgent.getInstance().sendOrderMessage(requestStr);	
			}
		}
	}

	/**
	 * Builds the bottom confirm dialog once per opening. The message shown depends on isCreater,
	 * and confirming either dissolves the group or leaves it.
	 */
	protected void deleteDialog() {
		if (!show) {
			show = true;
			exitDialog = new AlertDialog.Builder(MessageDisplayActivity.this, R.style.MyDialogStyle).create();
			exitDialog.setTitle(R.string.group_delete_comfirm_title);
			View dialog_view = LayoutInflater.from(MessageDisplayActivity.this).inflate(R.layout.confirm_dialog, null);
			TextView txt_confirm = (TextView) dialog_view.findViewById(R.id.txt_confirm);
			TextView txt_cancel = (TextView) dialog_view.findViewById(R.id.txt_cancel);
			TextView txt_info = (TextView) dialog_view.findViewById(R.id.txt_info);
			if (isCreater) {
				txt_info.setText(R.string.group_delete_comfirm);
			}else {
				txt_info.setText(R.string.group_exits_comfirm);
			}
			
			txt_confirm.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The exit or delete broadcast goes out before the drafts are removed and the
					// group is deleted locally.
					Intent i=new Intent("ACTION_GROUP_EXIT_DELETE");
					i.putExtra("mid", webMeeting.getMid());
					sendBroadcast(i);
					
					// Drafts are keyed by a SIP address for the group, e.g. mid "g1" and server
					// "s" give "sip:g1@s"; every draft row with that group id is deleted.
					String message_draft_group_id = "sip:" + webMeeting.getMid() + "@" + WebURlUtil.getInstance().getServer();
					Log.i(TAG, "message_draft_group_id:" + message_draft_group_id);
					String where = "messages_group_id"
							+ "=?";

					getContentResolver().delete(SipMessage.MESSAGE_DRAFT_URI,
							where, new String[] { message_draft_group_id });
					// deleteWebMeeting may finish the activity; the dialog is cancelled after it.
					deleteWebMeeting();
					exitDialog.cancel();
					show = false;
				}
			});
			txt_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					exitDialog.cancel();
					show = false;
				}
			});
			exitDialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					show = false;
				}
			});
			Window window1 = exitDialog.getWindow();
			window1.setGravity(Gravity.BOTTOM);
			window1.setWindowAnimations(R.style.mystyle); // 添加动画
			// The content view is set after show, because showing an AlertDialog installs its own
			// layout in onCreate and would replace a view set earlier.
			exitDialog.show();
			exitDialog.setContentView(dialog_view);
		}
	}
	private BroadcastReceiver displayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive()..., action:"+ action);
			// Only this action is registered. Its GROUP_UPDATE_TYPE extra picks what to refresh,
			// and GROUP_UPDATE_RESULT "s" or "f" gives the outcome.
			if (action.equals("GROUP_UPDATE_SUCC_BROADCAST")) {
				String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
				// A successful delete closes the screen without checking which group the broadcast
				// is about.
				if (type.equals("GROUP_DELETE_SUCC")) {
					finish();
					return;
				}
				
				WebMeeting wm = (WebMeeting) intent.getSerializableExtra("GROUP_EDIT");
				
				if (wm != null) {
					String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
					Log.i(TAG, "onReceive()..., type:"+ type+", result:"+result);
					// The stored record is reloaded only when the broadcast names this screen's
					// group.
					if (webMeeting != null && webMeeting.getMid().equals(wm.getMid())) {
						webMeeting = DBHelper.getInstance().getWebMeetingByMid(webMeeting.getMid());
					}
					// A failed removal drops the pending picks and rebuilds the list from the
					// stored group, which brings back the members deleteMembers had already
					// removed locally.
					if (type.equals("GROUP_MINUS_SUCC") && result.equals("f")) {
						deleteContactLst.clear();
						updateWebMeeting();
						membersAdapter.setList(contactLst);
						membersAdapter.notifyDataSetChanged();
					}else {
						if (type.equals("GROUP_MINUS_SUCC")&& deleteContactLst != null) {
							deleteContactLst.clear();
						}
						// A successful add or removal reloads the members on the background
						// thread.
						if ((type.equals("GROUP_PLUS_SUCC") || type.equals("GROUP_MINUS_SUCC")) && result.equals("s")) {
							loadMembers();
						}
						// A rename updates the title and name straight from the group carried by
						// the broadcast.
						if (type.equals("GROUP_UPDATE_SUCC") && mid != null && !"".equals(mid)) {
							txt_title.setText(wm.getMname());
							txt_meet_name.setText(wm.getMname());
						}
						
					}
					
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak") private Handler myHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {		
			case RELOAD_MEMBERS:
				// The list comes from the loadMembers thread. contactLst becomes a copy, so later
				// edits in deleteMembers do not touch the adapter's list until it is handed over
				// again.
				ArrayList<ContactItem> lst = (ArrayList<ContactItem>)msg.obj;
				Log.i(TAG, "handleMessage()...,  lst:"+lst.size());
				contactLst = new ArrayList<ContactItem>(lst);
				membersAdapter.setList(lst);
				Log.i(TAG, "handleMessage()...,  RELOAD_MEMBERS:"+membersAdapter.getCount());
				membersAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	public OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intents;
			switch (v.getId()) {
			case R.id.txt_back:
				finish();
				break;
			case R.id.txt_meet_name:
				// Each action below needs a network connection; add also needs SIP registration,
				// and all of them show the same toast when a check fails.
				if (!FileUtils.isNetworkConnected(MessageDisplayActivity.this)) {
					Toast.makeText(MessageDisplayActivity.this, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intents = new Intent(MessageDisplayActivity.this, MessageDisplayNameActivity.class);
				intents.putExtra("oldname", webMeeting.getMname());
				// Request code 300 brings the new name back to onActivityResult, which calls
				// renameGroupName.
				startActivityForResult(intents, 300);
				break;
			case R.id.txt_meet_del:
				if (!FileUtils.isNetworkConnected(MessageDisplayActivity.this)) {
					Toast.makeText(MessageDisplayActivity.this, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				deleteDialog();
				break;
			case R.id.rl_content_del:
				Log.i(TAG, "onClick()...,  rl_content_del:"+contactLst.size());
				if (!FileUtils.isNetworkConnected(MessageDisplayActivity.this)) {
					Toast.makeText(MessageDisplayActivity.this, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				intents = new Intent(MessageDisplayActivity.this, ReceptionDeleteActivity.class);
				// The picker gets the members without the local user; request code 200 sends the
				// picks to deleteMembers.
				intents.putExtra(GROUP_DISPLAY_GROUP, removeSelfFromContactList(contactLst));
				intents.putExtra(GROUP_DISPLAY_ADD_GROUP_MEMBER_STR, "message");
				startActivityForResult(intents, 200);
				break;
			case R.id.rl_content_add:
				Log.i(TAG, "onClick()...,  rl_content_add:"+webMeeting.getUid());
				if (!FileUtils.isNetworkConnected(MessageDisplayActivity.this)) {
					Toast.makeText(MessageDisplayActivity.this, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!app.isSipRegisted()) {
					Toast.makeText(MessageDisplayActivity.this, R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Additions return no result here; they show up through a GROUP_PLUS_SUCC
				// broadcast that reloads the members.
				if (webMeeting != null && webMeeting.getUid() != null) {
					Intent intent = new Intent(MessageDisplayActivity.this, ChooseContactsActivity.class);
					intent.putExtra("invite_type",
							"add_to_group");
					intent.putExtra("selected_people", webMeeting);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	private void registerReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
		registerReceiver(displayReceiver, intentfilter);
	}
	private void loadMembers() {
		// Any list still held by the adapter is emptied before a new one is created. The
		// background thread fills a list of its own, which the handler then publishes.
		if (contactLst != null && contactLst.size() > 0) {
			contactLst.clear();
		}
		contactLst = new ArrayList<ContactItem>();
		Thread ci = new Thread(new Runnable() {
			public void run() {
				ArrayList<ContactItem> contactLst = new ArrayList<ContactItem>();
				// With no group or no uid string, nothing is posted and the shown list stays
				// empty.
				if (webMeeting != null && webMeeting.getUid() != null) {
					ArrayList<String> lst;
					String esn = "", number = "";
					if (IS_NATIONAL_COMPANY_MODE) {
						lst = CommonsUtils.getSingleArr(webMeeting.getUid());
						if (CommonsUtils.isNationalGroup(msgValue)) {
							for (String string : lst) {
								// esn and number hold the previous entry, so an entry equal to the
								// one just handled is skipped, e.g. in ["00011001","00011001"] the
								// second entry is skipped.
								if (!string.equals(esn+number)) {
									// Each entry is split as four esn characters then four number
									// characters, e.g. "00123456" gives esn "0012" and number
									// "3456", so entries must have at least eight characters.
									esn = string.substring(0, 4);
									number = string.substring(4, 8);
									Log.i("shengwang_test", "esn:"+esn+"number:"+number);
									ContactItem w = LocalContactDBHelper.getInstance().getContactByAccount(MessageDisplayActivity.this, esn, number);
									if (w == null) {
										// An account with no local contact gets a placeholder item
										// unless the group description is "webserver"; in that
										// case the member is left out.
										if (!webMeeting.getDescription().equals("webserver")) {
											ContactItem contactItem = new ContactItem(); 
											contactItem.eid = esn;
											contactItem.number = number;
											contactItem.displayname = string;
											contactLst.add(contactItem);
										}
									}else {
										contactLst.add(w);
									}
								}
							}
						}else {
							for (String string : lst) {
								// number is never assigned in this loop, so only empty entries are
								// skipped, and each remaining entry is looked up under esnLocal.
								if (!string.equals(number)) {
									ContactItem w = LocalContactDBHelper.getInstance().getContactByAccount(MessageDisplayActivity.this, esnLocal, string);
									if (w == null) {
										if (!webMeeting.getDescription().equals("webserver")) {
											ContactItem contactItem = new ContactItem(); 
											contactItem.eid = esnLocal;
											contactItem.number = string;
											contactItem.displayname = string;
											contactLst.add(contactItem);
										}
									}else {
										contactLst.add(w);
									}
								}
							}
						}
					}else {
						lst = CommonsUtils.getSingleArr(webMeeting.getUid());
						for (String string : lst) {
							// esn and number stay empty on this path, so only empty entries are
							// skipped.
							if (!string.equals(esn+number)) {
								ContactItem w = LocalContactDBHelper.getInstance().getContactByAccount(MessageDisplayActivity.this, string);
								if (w == null) {
									if (!webMeeting.getDescription().equals("webserver")) {
										ContactItem contactItem = new ContactItem(); 
										contactItem.number = string;
										contactItem.displayname = string;
										contactLst.add(contactItem);
									}
								}else {
									contactLst.add(w);
								}
							}
						}
					}
					Log.i(TAG, "loadMembers()...,, uid:" + webMeeting.getUid() +", lst.size:"+lst.size() +", contactLst:"+contactLst.size());
					// A copy of the list goes to the handler, which runs on the UI thread.
					ArrayList<ContactItem> lsts = new ArrayList<ContactItem>();
					for (ContactItem add : contactLst) {
						lsts.add(add);
					}
					Message msg = Message.obtain();
					msg.obj = lsts;
					msg.what = RELOAD_MEMBERS;
					myHandle.sendMessage(msg);
				}
			}
		});

		ci.start();
	}

	private void loadData() {
		contactLst = new ArrayList<ContactItem>();
		deleteContactLst = new ArrayList<ContactItem>();
		
		// The record is loaded by wm's mid only the first time; later calls keep the current
		// webMeeting.
		if (webMeeting == null&& wm != null) {
			webMeeting = DBHelper.getInstance().getWebMeetingByMid(wm.getMid());
		}
		if (webMeeting != null) {
			createNumber = webMeeting.getDescription();
			if (createNumber != null) {
				// For "0" in national mode both sides carry esnLocal, so the check is in effect
				// description equals user name. For "10" only the user name gets the prefix. Any
				// other msgValue, or a null description, leaves isCreater false.
				if (msgValue.equals("0")&&IS_NATIONAL_COMPANY_MODE) {
					isCreater = (esnLocal + createNumber).equals(userName);
				}else if (msgValue.equals("0")&&!IS_NATIONAL_COMPANY_MODE) {
					isCreater = createNumber.equals(userName);
					}else if (msgValue.equals("10")){
						isCreater = createNumber.equals(esnLocal + WebURlUtil.getInstance().getUserName());
					}
			}
			
			txt_meet_name.setText(webMeeting.getMname());
			showView = isCreater ? RelativeLayout.VISIBLE : RelativeLayout.GONE;
			txt_meet_name.setEnabled(isCreater);
			// Non-creators get an exit label on the delete button. The rename hint, the remove and
			// add entries and the notify row are hidden, and the disabled name view no longer
			// opens the rename screen.
			if (!isCreater) {
				txt_meet_del.setText(R.string.group_exits);
				txt_group_name_edit.setVisibility(RelativeLayout.INVISIBLE);
				rl_content_del.setVisibility(RelativeLayout.INVISIBLE);
				rl_content_add.setVisibility(RelativeLayout.GONE);
				mAllowNotify.setVisibility(RelativeLayout.INVISIBLE);
			}
			Log.i(TAG, "loadData()..., , uid:" + webMeeting.getUid());
			// The condition holds exactly when member is null, since then !"".equals(member) is
			// also true.
			if (member == null && !"".equals(member)) {
				ArrayList<String> lst = CommonsUtils.getSingleArr(membernumber);
				ArrayList<String> lst1 = CommonsUtils.getSingleArr(member);
				ContactItem contact = LocalContactDBHelper.getInstance()
						.getContactByAccount(this,
								webMeeting.getDescription());
				if (contact == null) {
						ContactItem contactItem = new ContactItem();
						contactItem.number = webMeeting.getDescription();
						contactItem.displayname = webMeeting.getDescription();
						contactLst.add(contactItem);			
				}else {
						contactLst.add(contact);
					}
				for (int i1 = 0; i1 < lst.size(); i1++) {
					// Each number is paired with the display name at the same index in the member
					// list.
					if (lst.get(i1) != null) {
						ContactItem contactItem = new ContactItem();
						contactItem.number = lst.get(i1);
						contactItem.displayname = lst1.get(i1);
						contactLst.add(contactItem);
					}
					
					else {
						ContactItem contactItem = new ContactItem();
						contactItem.number = lst.get(i1);
						contactItem.displayname = lst.get(i1);
						contactLst.add(contactItem);
					}
				}
			}else {	
			ArrayList<String> lst = CommonsUtils.getSingleArr(webMeeting.getUid());
			ContactItem contact = LocalContactDBHelper.getInstance()
					.getContactByAccount(this,
							webMeeting.getDescription());
			// The creator always comes first, as a placeholder item when no local contact matches.
			if (contact == null) {
				ContactItem contactItem = new ContactItem();
				contactItem.number = webMeeting.getDescription();
				contactItem.displayname = webMeeting.getDescription();
				contactLst.add(contactItem);
			}else {
				contactLst.add(contact);
			}
			// only the first 8 members are shown
			for (int i1 = 0; i1 < lst.size(); i1++) {
				if (i1 >= 8) {
					break;
				}
				String string2 = lst.get(i1);
					// The creator's entry is skipped because it was added first, e.g. twelve uids
					// with the creator among the first eight give the creator plus seven others.
					if (!string2.equals(webMeeting.getDescription())) {
					ContactItem w = LocalContactDBHelper.getInstance().getContactByAccount(this, string2);
					if (w == null) {
							ContactItem contactItem = new ContactItem();
							contactItem.number = string2;
							contactItem.displayname = string2;
							contactLst.add(contactItem);
					}else {
							contactLst.add(w);
						}
					}
				}
			Log.i(TAG, "loadData()..., , lst.size："+lst.size());
			}
		}
	}

	/**
	 * Rebuilds the member list from the stored group after a failed removal, with the creator
	 * first and no limit on count. If the group is gone, it shows a toast and closes the screen.
	 */
	private void updateWebMeeting() {
		contactLst = new ArrayList<ContactItem>();
		if (webMeeting == null) {
			Toast.makeText(this, R.string.group_delete, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			createNumber = webMeeting.getDescription();
			// For msgValue "10" the esn prefix goes on the user's own name, as in loadData.
			// Otherwise the creator check compares against the plain user name.
			if (msgValue.equals("10")) {
				isCreater = webMeeting.getDescription().equals(esnLocal + WebURlUtil.getInstance().getUserName());
			} else {
				isCreater = webMeeting.getDescription().equals(WebURlUtil.getInstance().getUserName());
			}
			txt_meet_name.setText(webMeeting.getMname());
			// CheckBox.VISIBLE and CheckBox.GONE are the View constants, the same values loadData
			// uses.
			showView = isCreater ? CheckBox.VISIBLE : CheckBox.GONE;
			txt_meet_name.setEnabled(isCreater);
			ArrayList<String> lst = CommonsUtils.getSingleArr(webMeeting.getUid());
			ArrayList<String> lst1 = new ArrayList<String>();
			ArrayList<String> lst2 = new ArrayList<String>();
			ContactItem contact = LocalContactDBHelper.getInstance()
					.getContactByAccount(this,
							webMeeting.getDescription());
			if (null == contact) {
				ContactItem contactItem = new ContactItem();
				contactItem.number = webMeeting.getDescription();
				contactItem.displayname = webMeeting.getDescription();
				contactLst.add(contactItem);
				// lst1 collects numbers and lst2 display names, in the same order as contactLst.
				lst1.add(webMeeting.getDescription());
				lst2.add(webMeeting.getDescription());
			}else {
				contactLst.add(contact);
				lst1.add(contact.number);
				lst2.add(contact.displayname);
			}
			if (lst != null) {
				for (String string2 : lst) {
					if (!string2.equals(webMeeting.getDescription())) {
						ContactItem w = LocalContactDBHelper.getInstance().getContactByAccount(this, string2);
						if (w == null) {
							ContactItem contactItem = new ContactItem();
							contactItem.number = string2;
							contactItem.displayname = string2;
							contactLst.add(contactItem);
							lst1.add(string2);
							lst2.add(string2);
						}else {
							contactLst.add(w);
							lst1.add(w.number);
							lst2.add(w.displayname);
						}
					}
				}
				Log.i(TAG, "updateWebMeeting()..., lst.size():"+contactLst.size());
				// The joined lists are written back to both the intent extras and the fields, so
				// later reads of the extras see the rebuilt membership.
				getIntent().putExtra("member", CommonsUtils.getStrArr(lst1));
				getIntent().putExtra("membernumber", CommonsUtils.getStrArr(lst2));
				member = CommonsUtils.getStrArr(lst1);
				membernumber = CommonsUtils.getStrArr(lst2);
			}
		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// The bound service proxy is kept until the connection drops or onDestroy unbinds.
			service = ISipService.Stub.asInterface(arg1);
		}

		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};

	@Override
	public void onResume() {
		// Refreshes the name and title from webMeeting, which the receiver may have reloaded while
		// another screen was on top.
		if (webMeeting != null) {
			txt_meet_name.setText(webMeeting.getMname());
			txt_title.setText(webMeeting.getMname());
		}
		super.onResume();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Undoes the receiver registration and the service binding made in onCreate; app is only
		// cleared after it has been used to pop this activity.
		unregisterReceiver(displayReceiver);
		super.onDestroy();
		app.getActivityManager().popActivity(this);
		unbindService(connection);
		setContentView(R.layout.view_null);
		app = null;
		if (contactLst != null) {
			contactLst.clear();
			contactLst = null;
		}
		if (deleteContactLst != null) {
			deleteContactLst.clear();
			deleteContactLst = null;
		}
		// Background drawables and the lists are released so the views do not keep them after the
		// screen closes.
		txt_back.setBackgroundResource(0);
		rl_content.setBackgroundResource(0);
		rl_content_add.setBackgroundResource(0);
		txt_meet_del.setBackgroundResource(0);
		txt_meet_name.setBackgroundResource(0);
		txt_group_name_edit.setBackgroundResource(0);
		members.setBackgroundResource(0);
		rl_bottom.setBackgroundResource(0);
		txt_back.setBackgroundResource(0);
		txt_meet_del.setBackgroundResource(0);
		mAllowNotify.setBackgroundResource(0);
		mCheckBoxSet.setBackgroundResource(0);
		if (webMeeting != null) {
			webMeeting = null;
		}
		
		if (newEid != null) {
			newEid = null;
		}
		
		if (mid != null) {
			mid = null;
		}
		if (wm != null) {
			wm = null;
			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intents) {
		// A result with no data is ignored entirely, including for request codes 200 and 300.
		if (intents != null) {
			Log.i(TAG, "onActivityResult()..., requestCode:"+requestCode+", resultCode:"+resultCode);
			
			// deleteContactLst is replaced from every result that carries data, before the request
			// code is checked.
			deleteContactLst = (ArrayList<ContactItem>) intents.getSerializableExtra(GROUP_DISPLAY_DEL_GROUP);
			if (requestCode == 200 && resultCode == RESULT_OK) {
				// The edited contactLst is shown right away, before the server confirms the
				// removal.
				deleteMembers();
				Log.i(TAG, "deleteMembers()..., setList:"+contactLst.size());
				membersAdapter.setList(contactLst);
				membersAdapter.notifyDataSetChanged();
				
			}else if (requestCode == 300 && resultCode == RESULT_OK) {
				String newName = intents.getStringExtra("newname");
				Log.i(TAG, "deleteMembers()..., newName:"+newName);
					renameGroupName(newName);
			}else {
				// Other results go to the base class unless the EditActivity.IS_CLICK_BACK extra
				// is true.
				if (!intents.getBooleanExtra(EditActivity.IS_CLICK_BACK, false)) {
					super.onActivityResult(requestCode, resultCode, intents);
				}
			}
		}
		
	}
	
}

/*
 * Group settings screen for the group whose id arrives as "mid". It loads the stored record,
 * decides whether the current user owns the group, shows the name, the members and the notify
 * toggles, and sends group orders through EmiCallAgent as XML: dissolve, leave, remove members and
 * rename. onCreate binds the SIP service and registers a group-update receiver before its early
 * return, and onDestroy undoes both. groupType, isOwner, epId, userKey and eidHex are set in
 * onCreate and shared by every order-building method, so those methods need onCreate to have run
 * past its groupType check. Child screens report back through onActivityResult: request 200
 * carries removed members and request 300 a new name.
 */
package com.obvaren.emicall.ui.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.ui.EditActivity;
import com.obvaren.emicall.ui.adapters.ContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AccountUtils;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @功能描述： 群操作页面
 */
public class MessageDisplayActivity extends BaseActivity{

    SipService2 apiClient;
    
    private ServiceConnection serviceConnection = new ApiServiceConnection(this);
  
    private ImageView backView;
    RelativeLayout contentLayout;
    RelativeLayout addMemberLayout,deleteMemberLayout;
    private TextView exitButton;
    TextView nameView;

    String mid;
    
    WebMeeting meetingRecord;
    
    public WebMeeting meeting;
    private HorizontalListView memberListView;

    Handler handler = new PersonCountHandler(this);
    
    public  String epId = "";
    
    public String userKey = "";
    
    ContactAdapter memberAdapter;
    ArrayList<ContactItem> members;
    ArrayList<ContactItem> deletedMembers;
    
    boolean deleting = false;
    
    String groupType;

    AlertDialog deleteDialog;
    
    private BroadcastReceiver receiver;

    /** 是否是会议创建人 */
    private boolean isOwner = false;
        
    String eidHex;
    PreferenceStore prefs;
    private RelativeLayout notifyAllowLayout,groupLayout,editLayout;
    
    public RelativeLayout bottomLayout;
    ToggleButton notifyToggle;
    ToggleButton allowNotifyToggle;
    public int visibility = View.VISIBLE;
    String description = "";
    boolean isSuper = false;
    TextView groupNumberView;

    /**
     * 群成员号码列表，不含本机用户
     */
    static ArrayList<String> getMemberNumbers(ArrayList<ContactItem> list) {
        // A null or empty input gives an empty list. The current user is skipped. In super mode
        // each entry is n_esnhead followed by number, so esnhead "01" and number "8001" give
        // "018001"; otherwise only the number is added.
        ArrayList<String> numbers = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ContactItem item = list.get(i);
                if (!AccountUtils.getInstance().isCurrentUser(item.number, item.n_esnhead)) {
                    if (AccountUtils.getInstance().isSuperMode()) {
                        numbers.add(item.n_esnhead + item.number);
                    } else {
                        numbers.add(item.number);
                    }
                }
            }
        }
        return numbers;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_display_activity);
        if(DeviceUtils.isTablet()){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Logger.info("MessageDisplayActivity", "onCreate()...,");
        app = (EmiCallApplication) getApplication();
        app.getUiManager();
        AppActivityManager.getInstance().pushActivity(this);
        // 绑定服务
        Intent intent = new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName());
        // This binding is made before the groupType check, so onDestroy's unbindService always has
        // a matching bind.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // 注册接收群更新广播
        IntentFilter filter = new IntentFilter();  
        filter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
        receiver = new GroupUpdateReceiver(this);  
        // The receiver is registered before the early return, so onDestroy can unregister it
        // whether or not the views were set up.
        registerReceiver(receiver, filter);

        // 接收页面参数
        mid = getIntent().getStringExtra("mid");

        // 数据库中读取群消息
        meetingRecord = DBHelper.getInstance().getWebMeetingByMid(mid);
        // A mid with no stored record leaves groupType null and takes the early return below.
        groupType = meetingRecord != null ? meetingRecord.getQuantity() : null;
        if (groupType == null) {
        	Toast.makeText(this, "msgValue null", Toast.LENGTH_SHORT).show();
        	// Returning here leaves the views, members and eidHex unset, and onDestroy then
        	// skips those views.
        	return;
        } else {
        	Logger.info("MessageDisplayActivity", "msgValue ="+groupType);
        }
        prefs = new PreferenceStore(this);
        // In super mode userKey is epId followed by the user name, otherwise just the user name.
        // The ownership test below compares it with the group's description.
        if (prefs.getBoolean("IS_SUPER_IP", false)) {
        	 isSuper = true;
        	epId =  prefs.getString("ep_id", "");
        	userKey = epId + WebUrlManager.getInstance().getUserName();
        }
        else
        {
        	userKey = WebUrlManager.getInstance().getUserName();
        }
       
        backView = (ImageView) findViewById(R.id.txt_back);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        addMemberLayout = (RelativeLayout) findViewById(R.id.rl_content_add);
        addMemberLayout.setOnClickListener(clickListener);
        deleteMemberLayout=(RelativeLayout) findViewById(R.id.rl_delete_member);
        deleteMemberLayout.setOnClickListener(clickListener);
        exitButton = (TextView) findViewById(R.id.txt_meet_del);
        nameView = (TextView) findViewById(R.id.txt_meet_name);
        memberListView = (HorizontalListView) findViewById(R.id.vg_meet_member);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        backView.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        
        notifyAllowLayout = (RelativeLayout) findViewById(R.id.rl_notify_allow);
        allowNotifyToggle = (ToggleButton) findViewById(R.id.tb_notify_allow);
        
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        groupLayout.setOnClickListener(clickListener);
        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(clickListener);
        
        // meetingRecord is non-null by now, because a null record gives a null groupType and the
        // method has already returned. A stored notify value of "1" checks the allow-notify
        // toggle.
        if(meetingRecord!=null && meetingRecord.getNotify().equals("1") ){
        	allowNotifyToggle.setChecked(true);
        }else{
        	allowNotifyToggle.setChecked(false);
        }
        allowNotifyToggle.setOnCheckedChangeListener(new NotifySwitchListener(this));
        
        notifyToggle = (ToggleButton) findViewById(R.id.set_notify);
        if(meetingRecord!=null){
        	 // The message toggle reflects the per-mid setting kept in PreferenceStore.
        	 notifyToggle.setChecked(prefs.isNotifyEnabled(meetingRecord.getMid()));
        }
       
        notifyToggle.setOnCheckedChangeListener(new MessageToggleListener(this));
        
        // Groups of type "4" hide the exit button entirely; every other type shows it.
        if(groupType.equals("4")){
        	 exitButton.setVisibility(View.GONE);
        }else{
        	exitButton.setVisibility(View.VISIBLE);
        }
        
        groupNumberView=(TextView) findViewById(R.id.tv_group_number);
        
        members = new ArrayList<ContactItem>();
        deletedMembers = new ArrayList<ContactItem>();
        
        // meeting starts null, so this reads the record again by the same mid.
        if(meeting == null && meetingRecord!=null){
			 meeting =DBHelper.getInstance().getWebMeetingByMid(meetingRecord.getMid());
		}
        
        if(meeting != null){
        	  description = meeting.getDescription();
        	  // Ownership by type: "0" in super mode checks epId+description against userKey
        	  // (epId+userName), which amounts to description equal to the user name. "0"
        	  // otherwise checks description against userKey directly. "10" checks description
        	  // against epId+userName, so epId "12" and user "u1" own the group when description
        	  // is "12u1". Any other type, or a null description, leaves isOwner false.
        	  if(description!=null){
	        	  if(groupType.equals("0")&& isSuper){
					  isOwner =(epId+description).equals(userKey);
	        	  }else if(groupType.equals("0")&& !isSuper){
	
					  isOwner = description.equals(userKey);
					  
	        	  }else if(groupType.equals("10")){
	
					  isOwner = description.equals(epId+WebUrlManager.getInstance().getUserName());
	        	  }
        	  }
        	  nameView.setText(meeting.getMname());
              // visibility holds VISIBLE for owners and GONE for everyone else.
              visibility = isOwner ? View.VISIBLE : View.GONE;
              nameView.setEnabled(isOwner);
            
              editLayout.setEnabled(isOwner);
              
              // Non-owners get the exit label, a name without its drawable, and no add, delete or
              // notify-permission controls.
              if(!isOwner){
            	  exitButton.setText(R.string.group_exits);
            	  nameView.setCompoundDrawables(null, null, null, null);
            	  deleteMemberLayout.setVisibility(View.INVISIBLE);
            	  addMemberLayout.setVisibility(View.GONE);
            	  notifyAllowLayout.setVisibility(View.GONE);
              }
            Logger.info("MessageDisplayActivity", "loadData()..., , uid:"
    					+ meeting.getUid());
         
        }
        // loadMembers assigns a new list and starts LoadMembersTask on another thread. The adapter
        // below is built over that list object without waiting for the thread.
        loadMembers();
        memberAdapter = new ContactAdapter(this, members);
        memberListView.setAdapter(memberAdapter);

        // Identity markers are shown only for group types "0" and "10".
        boolean showIdentity = "0".equals(groupType)||"10".equals(groupType);
        memberAdapter.setShowIdentity(showIdentity);
        memberListView.setOnItemClickListener(new ContactItemClickListener(this));
        // The enterprise id is parsed as a decimal int and written as 8 lowercase hex digits, so
        // "255" becomes "000000ff"; a non-numeric id throws NumberFormatException. It is set last,
        // so the non-owner leave path and removeMembers need onCreate to have completed.
        eidHex  = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
        
      
    }
    
    /**
     * <p>Method: leaveOrDissolveGroup </p>
     * <p>Description: 退出，或者解散群组 </p>
     */
    public final void leaveOrDissolveGroup(){
    	
    	// Owners dissolve the group and non-owners remove only themselves. Either way the owner
    	// string is the user name, then "_", then the hex enterprise id, with epId in front for
    	// type "10".
    	if (meeting != null) {
        	String msg = "";
        	if (isOwner) {
				// FileShareThread is started before the agent check, so it runs even when the
				// owner path returns early.
				new FileShareThread(this).start();
				String getEid = WebUrlManager.getInstance().getEnterpriseId();
				String aliginEid = String.format("%08x", Integer.parseInt(getEid));
				String owner ="";
				if(groupType.equals("10")){
					owner =epId + WebUrlManager.getInstance().getUserName()+"_"+aliginEid;
				}else{
					owner= WebUrlManager.getInstance().getUserName()+"_"+aliginEid;
				}
			    if (EmiCallAgent.getInstance() == null) {
					// With no agent, the owner path returns here and skips the local cleanup and
					// finish below. The non-owner path always continues to the cleanup.
					return;
				}
				msg =BuildXmlUtils.buildDeleteGroupXml(owner, meeting.getMid(), groupType);
				EmiCallAgent.getInstance().sendOrder(msg);
			} else {
				String userName=WebUrlManager.getInstance().getUserName();
				Logger.info("MessageDisplayActivity", "deleteMembers()..., members:" + userName
						+"getEid:"+WebUrlManager.getInstance().getEnterpriseId());
				String owner ="";
				if(groupType.equals("10")){
					owner =epId + WebUrlManager.getInstance().getUserName()+"_"+eidHex;
				}else{
					owner= WebUrlManager.getInstance().getUserName()+"_"+eidHex;
				}
				if (isSuper) {
					// In super mode the leave order names the user through a one-entry map of epId
					// to user name, and otherwise by the user name alone.
					HashMap<String, String> dest = new HashMap<String, String>();
					dest.put(epId, userName);
					msg = BuildXmlUtils.buildRemoveGroupMembersXml(owner, meeting.getMid(),
							dest, groupType);
				} else {
					msg = BuildXmlUtils.buildRemoveGroupMemberXml(owner, meeting.getMid(),
							userName, groupType);
				}
				if (EmiCallAgent.getInstance() != null) {
					EmiCallAgent.getInstance().sendOrder(msg);
				}
				
			}
            // Local file records and the account entry for this mid are deleted and every transfer
            // is stopped before the screen closes.
            DBHelper.getInstance().deleteFileInfoByContact(meeting.getMid());
            FileTransferHelper.getInstance().stopAllTransfer(false);
            DBHelper.getInstance().deleteAccountByMid(meeting.getMid());
            finish();
    	}
    }
    
    /**
     * 删除群成员，调用此函数前提为deletedMembers有值；只剩下创建者自己时解散群组
     */
    private void removeMembers() {
        // deletedMembers must be non-null here. Each deleted contact adds its key, which is
        // esnhead+number in super mode and number otherwise, and is then dropped from members
        // wherever the number matches; esnhead is not compared.
        ArrayList<String> shouldDelete = new ArrayList<String>();
        for (ContactItem contact : deletedMembers) {
        	if (isSuper) {
        		shouldDelete.add(contact.n_esnhead+contact.number);
			}else {
				shouldDelete.add(contact.number);
			}
            
            for (int i=0; i<members.size(); i++) {
                //移除号码相同的群成员
                if (members.get(i).number.equals(contact.number)) {
                    members.remove(i);
                }
            }
        }
        
        // When one member is left, the group is not sent a remove order. Instead
        // ACTION_GROUP_EXIT_DELETE is broadcast with the mid, and leaveOrDissolveGroup runs, which
        // dissolves the group for an owner and finishes the screen.
        if (members.size() == 1) {
        	Intent intent_quit = new Intent("ACTION_GROUP_EXIT_DELETE");
			intent_quit.putExtra("mid", meeting.getMid());
			sendBroadcast(intent_quit);
        	leaveOrDissolveGroup();
            deleting = false;
        	
            Logger.info("MessageDisplayActivity", "deleteMembers()..., \u53ea\u5269\u4e0b\u521b\u5efa\u8005\u81ea\u5df1\uff0c\u89e3\u6563\u7fa4\u7ec4:");
        	return;
        }
        
        String msg = "";
       
        String owner = "";
       if(groupType.equals("10")){
			owner = epId + WebUrlManager.getInstance().getUserName()+"_"+eidHex;
			}else{
				owner = WebUrlManager.getInstance().getUserName()+"_"+eidHex;
			}
		
        //编制发给服务器的xml信息
        if (isSuper) {
            // In super mode the keys are grouped by CommonUtils.groupByPrefix into the map form of
            // the order; otherwise they are sorted and joined into one string.
            HashMap<String,String> deleteHashMap = CommonUtils.groupByPrefix(shouldDelete);
            msg = BuildXmlUtils.buildRemoveGroupMembersXml(owner, meeting.getMid(), deleteHashMap, groupType);
        } else {
        	String userNames = CommonUtils.sortAndJoin(shouldDelete);
        	msg = BuildXmlUtils.buildRemoveGroupMemberXml(owner, meeting.getMid(), userNames, groupType);
        }
		if (EmiCallAgent.getInstance() != null) {
			EmiCallAgent.getInstance().sendOrder(msg);
		}
        
    }
        
    /**
     * Releases the delete dialog, so the next request can open a new one.
     */
    final void destroyDeleteDialog() {
        // Clearing the flag lets the next showDeleteDialog call build a new dialog.
        deleting = false;
        deleteDialog = null;
    }

    /**
     * 显示对话框
     */
    protected final void showDeleteDialog() {
    	// The deleting flag keeps a second dialog from opening while one is up. It is cleared by
    	// destroyDeleteDialog and by the dissolve branch of removeMembers.
    	if (!deleting) {
    		deleting = true;
    		deleteDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
    		
    		deleteDialog.setTitle(R.string.group_delete_comfirm_title);
    		
    		LayoutInflater factory = LayoutInflater.from(this);
    		View layout = factory.inflate(R.layout.confirm_dialog, null);
    		// The view from txt_confirm gets the leave/dissolve listener and the one from
    		// txt_cancel gets the cancel listener, whatever the variable names say.
    		TextView cancelView = (TextView) layout.findViewById(R.id.txt_confirm);
    		TextView confirmView = (TextView) layout.findViewById(R.id.txt_cancel);
    		TextView showhintView = (TextView) layout.findViewById(R.id.txt_info);

            // The same dialog serves both cases, and only the hint text changes: a dissolve prompt
            // for owners and an exit prompt for others.
            if(isOwner){
            	showhintView.setText(R.string.group_delete_comfirm);
            }else{
            	showhintView.setText(R.string.group_exits_comfirm);
            }
    		
    		cancelView.setOnClickListener(new GroupExitClickListener(this));
    		confirmView.setOnClickListener(new CancelClickListener(this));
			deleteDialog.setOnDismissListener(new DialogDismissListener(this));
    		Window window = deleteDialog.getWindow();
    		window.setGravity(Gravity.BOTTOM);
    		window.setWindowAnimations(R.style.mystyle);
    		deleteDialog.show();
    		// The custom layout is set after show(), once the dialog window has its content, so it
    		// replaces the default content.
    		deleteDialog.setContentView(layout);
    	}
	}
    
    /**
	 * 获取群组成员
	 */
	final void loadMembers() {

		// clear() empties the old list object in place, so any adapter still holding it sees it
		// empty; the field then points to a new list.
		if (members != null && members.size() > 0) {

			members.clear();

		}
		members = new ArrayList<ContactItem>();

		// 异步获取
		new Thread(new LoadMembersTask(this)).start();

	}
    
    @Override
	public void onResume() {
		// The group name is shown again each time the screen returns to the foreground.
		if (meeting != null)
			nameView.setText(meeting.getMname());
		super.onResume();
	}

	@Override
    public void onStop(){
        super.onStop();
    }
    
    /**
     * Field initializers run before onCreate, so this listener already exists when onCreate
     * attaches it to the views.
     */
    public View.OnClickListener clickListener = new MessageActionClickListener(this);
    


    @Override
    public void onDestroy() {
    	// 取消接收群广播
    	unregisterReceiver(receiver);
        super.onDestroy();
        // The popActivity and unbindService calls match pushActivity and bindService in onCreate,
        // which run before the early return.
        app.getUiManager();
        AppActivityManager.getInstance().popActivity(this);
        unbindService(serviceConnection); 
        setContentView(R.layout.view_null);
    	if(members!=null)
    	{
    		members.clear();
    		members=null;
    	}
    	if(deletedMembers!=null)
    	{
    		deletedMembers.clear();
    		deletedMembers=null;
    	}
    
    	// backView is set only when onCreate gets past its early return, so this check also guards
    	// the other view fields it uses.
    	if (backView != null) {
    	backView.setBackgroundResource(0);
    	contentLayout.setBackgroundResource(0);
    	addMemberLayout.setBackgroundResource(0);
    	exitButton.setBackgroundResource(0);
    	nameView.setBackgroundResource(0);
    	memberListView.setBackgroundResource(0);
    	backView.setBackgroundResource(0);
    	exitButton.setBackgroundResource(0);
    	notifyAllowLayout.setBackgroundResource(0);
    	notifyToggle.setBackgroundResource(0);
    	}
    	
    	if(meeting!=null){
    		meeting=null;
    	}
    	if(eidHex!=null){
    		eidHex=null;
    	}
    	if(mid!=null){
    		mid=null;
    	}
    	if(meetingRecord!=null){
    		meetingRecord=null;
    	}
    	
    }

    /** 
     * 处理删除群成员、修改群名称的返回结果
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null result intent is ignored completely, including the superclass handler.
		if (data  != null) {
			Logger.info("MessageDisplayActivity", "onActivityResult()..., requestCode:" + requestCode
					+ ", resultCode:" + resultCode);
			
			// deletedMembers is replaced on every non-null result, whatever the request code.
			deletedMembers = (ArrayList<ContactItem>) data
					.getSerializableExtra("GROUP_DISPLAY_DEL_GROUP");
			
            // Request 200 applies the removal to members and pushes that list back into the
            // adapter. removeMembers may already have dissolved the group and finished the screen.
            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            	removeMembers();
            	
            	Logger.info("MessageDisplayActivity", "deleteMembers()..., setList:" + members.size());

        		memberAdapter.setContacts(members);
        		memberAdapter.notifyDataSetChanged();
            	
             } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            	 // A rename order is sent only when the name has changed. newMember stays empty
            	 // for types other than "0" and "10", and the local meeting name is not updated
            	 // here.
            	 String newname = data.getStringExtra("newname");
            	 Logger.info("MessageDisplayActivity", "deleteMembers()..., newName:" + newname);
            	 String oldName =  meeting.getMname();
            	 if (!oldName.equals(newname)) {
		             String getEid = WebUrlManager.getInstance().getEnterpriseId();
		             String aliginEid = String.format("%08x", Integer.parseInt(getEid));
		             String newMember = "";
		             if(groupType.equals("0")){
	            		 newMember = WebUrlManager.getInstance().getUserName()+"_"+aliginEid;
	            	 }else if(groupType.equals("10")){
		            	   newMember = epId + WebUrlManager.getInstance().getUserName()+"_"+aliginEid;
	            	 }
		             String msg = BuildXmlUtils.buildUpdateGroupNameXml(newMember, meeting.getMid(), newname, groupType);
		    		if (EmiCallAgent.getInstance() != null) {
		    			EmiCallAgent.getInstance().sendOrder(msg);
		    		}
            	 }
            	 
             }else{
            	 
           	    // Other results go to the superclass unless the child reports that it closed
           	    // through its back key.
           	    if(!data.getBooleanExtra(EditActivity.IS_CLICK_BACK_KEY, false)){
        			super.onActivityResult(requestCode, resultCode, data);    	    		 
           	    }
           	   
             }
		}
	}    

}

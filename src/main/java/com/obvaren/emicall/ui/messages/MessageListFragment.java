/*
 * Shows the conversation list from the message content provider, either all rows or only rows
 * whose message_value is 0 to 4, depending on the IS_SUPER_IP preference read in onCreate.
 * onCreate registers the broadcast receiver, binds the SIP service and starts a loader.
 * onCreateView fills the list at once with a direct query, and the loader's cursor later replaces
 * that one. In search mode onStart swaps in a second adapter over a search query. Taps go through
 * openMessage to the chat, file box, file opener or voice player, and deletions notify the peer by
 * sending XML through the bound service. onDestroyView and onDestroy undo the registrations in
 * reverse.
 */
package com.obvaren.emicall.ui.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.adapters.MessageListAdapter;
import com.obvaren.emicall.utils.AttachableActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.ContactNumberUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private static final String TAG = "MessageListFragment";
	/**
	 * Key of this list's loader in the host activity's LoaderManager; onCreate and onDestroy must
	 * use the same value, and no other loader in that activity may use it.
	 */
	private static final int LOADER_ID = 0x03;
	private PreferenceStore preferencesProviderWrapper;
	/**
	 * 文件柜相关参数
	 */
	String FILE_BOX_ACTIVITY = "com.obvaren.emicall.ui.FileBoxActivity";
	
	/**
	 * 消息列表参数
	 */
	public ListView lv_display_all_message;
	public MessageListAdapter messageAdapter;
	public MessageListAdapter messageSearchAdapter;
	public RelativeLayout rl_title;
	public RelativeLayout rl_search;
	public ImageView img_search_delete;
	/**
	 * Chooses which branch openMessage takes and is handed to every adapter this fragment builds.
	 */
	public String message_type="ALL_MESSAGE";
	/**
	 * cursor is the direct query from onCreateView, closed once the loader delivers or in
	 * onDestroyView; searchCursor backs the search adapter and is closed before each re-query in
	 * onStart.
	 */
	Cursor cursor, searchCursor;
	
	/**
	 * Static, so every instance shares it; onResume clears it and onPause sets it.
	 */
	public static boolean isPause=true;
	View view;
	public Context context;     //global
	
	/**
	 * These four share fields are filled by setShareContent and forwarded unchanged as extras when
	 * openMessage opens a chat.
	 */
	boolean isShareIntent;
	String share_type;
	String share_path;
	String share_text;
	
	public static final String IS_NOTIFY_MESSAGE = "IS_NOTIFY_MESSAGE";
	public static final String MESSAGE_INVITE = "MESSAGE_INVITE";
	public final static int MESSAGE_INVITE_REQUEST_CODE = 0x01;
	public static final String INVITE_TYPE ="invite_type";
	public static final String MESSAGE_ALL_CLEAR = "MESSAGE_ALL_CLEAR";
	
	public static final String ALL_MESSAGE = "ALL_MESSAGE";
	public static final String ALL_VOICE_MESSAGE = "ALL_VOICE_MESSAGE";
	public static final String ALL_FILE_TRANS ="ALL_FILE_TRANS";
	
	public int check=0;
	
	private EmiCallApplication app;
	SipService2 service;
	/**
	 * Session id used as the eid segment of the conversation ids built in openMessage.
	 */
	private String newEid;
	EditText et_message_search;
	TextView txt_message_cancel;
	/**
	 * While true, openMessage reads rows from the search adapter and onStart re-runs the search.
	 */
	boolean searchMode = false;
	boolean isSearching =false;
	private ImageView txt_add;
	
	private AttachableActivity hostActivity;
	/**
	 * Loaded from the ep_id preference only in national-company mode and stays empty otherwise;
	 * openMessage puts it in front of the user's own number for conference ids.
	 */
	private String esnLocal = "";
	boolean IS_NATIONAL_COMPANY_MODE =false;
	 /**
	  * The five placeholders pair one-to-one with the five entries of localMsgValue; the loader
	  * and the direct query in onCreateView both use this filter so they show the same rows.
	  */
	 String where = "message_value = ? or message_value = ? or message_value = ? " +
			 "or message_value = ? or message_value = ?";
    String[] localMsgValue = new String[]{"0","1","2","3","4"}; 
	/*---------------------------------Loader活动加载区-----------------------------------------------*/
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Logger.info(TAG, "onCreateLoader!");
		// National-company mode passes no selection, so the loader returns every message row.
		if(IS_NATIONAL_COMPANY_MODE){
			return  new CursorLoader(context, ChatMessage.messageUri, null, null, null, null);
		}else{
			return  new CursorLoader(context, ChatMessage.messageUri, null, where, localMsgValue, null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader's cursor replaces the one the adapter was built with; the old direct-query
        // cursor is closed and nulled here so onDestroyView does not close it a second time.
        Logger.info(TAG, "onLoadFinished");
        if (messageAdapter != null) {
			messageAdapter.swapCursor(cursor);
			messageAdapter.notifyDataSetChanged();
        }
        if(this.cursor!=null){
        	this.cursor.close();
        	this.cursor=null;
        }
        Logger.info(TAG, "display message!");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the loader's cursor from the adapter so the list stops reading it after a
		// reset.
		if (messageAdapter != null) {
			messageAdapter.changeCursor(null);
        }
	}
	
	/*--------------------------------注册广播区--------------------------------------------------*/
	private ServiceConnection connection = new FragmentServiceConnection(this);
	
	/**
	 * Registered in onCreate and unregistered in onDestroy on the same context; the two calls must
	 * stay paired.
	 */
	private BroadcastReceiver regStateReceiver = new MessageListReceiver(this);
	
	Handler mHandler = null;
	/**
	 * Created only in onCreateView when receipt state is on, and only once, because of the null
	 * check there.
	 */
	private ContentObserver receiptStateChangeObserver = null;
	private void registerReceiver(){
		//注册广播		
		IntentFilter intentFilter=new IntentFilter();	    			    	
		// Each action added here is delivered to regStateReceiver; an action left out is never
		// received by this fragment.
		intentFilter.addAction("play_update_item");
		intentFilter.addAction("com.service.ACCOUNT_STATUS_CHANGED");	
		intentFilter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
		intentFilter.addAction("com.service.FILE_RECEIVED");
		intentFilter.addAction("com.service.GROUP_FILE_RECEIVED");
		intentFilter.addAction("com.service.MESSAGE_RECEIVED");
		intentFilter.addAction("com.service.NOTIFY_RECEIVED_GROUP");
		intentFilter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
		intentFilter.addAction("com.service.ACTION_INIT_EMI_MESSAGE");
		intentFilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
		intentFilter.addAction("FILE_DATA_CHANGEED");
		intentFilter.addAction("ACTION_GROUP_EXIT_DELETE");
		intentFilter.addAction("unread sum");
		intentFilter.addAction("over");
		intentFilter.addAction(MESSAGE_ALL_CLEAR);
		intentFilter.addAction("com.service.ACTION_SIP_MESSAGE_CLEAR");
		intentFilter.addAction("com.emicall.share.finish");
		intentFilter.addAction("message_draft_update");
		intentFilter.addAction("CLEAR_MESSAGE_ACCOUT");
		intentFilter.addAction("load_localcontact");
		intentFilter.addAction("emicall_parse_action");
        
        // Registered on the activity context, so onDestroy must unregister through that same
        // context.
        context.registerReceiver(regStateReceiver, intentFilter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "onCreate!");
		// Set first because registerReceiver and the PreferenceStore below both depend on it.
		context  = getActivity();
		registerReceiver();
		
		app = (EmiCallApplication) getActivity().getApplication();
		
		// Bound through the application with BIND_AUTO_CREATE, so the service is created if
		// needed; setPackage keeps the intent inside this app. onDestroy unbinds with the same
		// connection.
		app.bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()),connection, Context.BIND_AUTO_CREATE);
		preferencesProviderWrapper = new PreferenceStore(context);

		// Static field rebuilt from the current server host every time the fragment is created.
		ChatMessage.feedbackSipUri = "sip:feedback@" + WebUrlManager.getInstance().getServerHost();

		//分配本地eid
		newEid = UserSession.getInstance().getSessionId();
		
		if(preferencesProviderWrapper.getBoolean("IS_SUPER_IP", false)){
			IS_NATIONAL_COMPANY_MODE = true;
			esnLocal = preferencesProviderWrapper.getString("ep_id", "");
		}else{
			IS_NATIONAL_COMPANY_MODE = false;
		}
		// Must come after the mode flag is set, because onCreateLoader reads it to pick its
		// selection.
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(TAG, "onCreateView()...");
		// The inflated view is kept across view recreation, so initCtrl and its listeners run only
		// once; onDestroyView detaches it from its parent so it can be returned again.
		if(view==null){
			view=LayoutInflater.from(context).inflate(
					R.layout.message_list_activity, container,false);
			initCtrl(view);
		}
		// A synchronous query gives the list data before the loader finishes; a new adapter is
		// built on every call, so the loader's next delivery goes to this one.
		if(IS_NATIONAL_COMPANY_MODE){
			cursor = getActivity().getContentResolver().query(ChatMessage.messageUri, null, null, null, null);
		}else{
			cursor = getActivity().getContentResolver().query(ChatMessage.messageUri, null, where, localMsgValue, null);
		}
		messageAdapter = new MessageListAdapter(context, cursor, message_type);
	    lv_display_all_message.setAdapter(messageAdapter);
	    // The observer is registered at most once and only while receipt state is on; onDestroy
	    // unregisters it.
	    if(app.isReceiptState() && receiptStateChangeObserver == null){
			mHandler = new MessageListHandler(this);
	    	receiptStateChangeObserver = new MessageListObserver(this, mHandler);
	   	    app.getContentResolver().registerContentObserver(ChatMessage.receiptStateUri, true, receiptStateChangeObserver);
	    }
	   
	    return view;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = (AttachableActivity) activity;
        hostActivity.attach();
	}
	
	/*--------------------------------列表视图管理区--------------------------------------------------*/
	/**
	 * 获取列表中scroll的高度
	 */
	public int getScrollY() {
		// Estimates scroll distance by assuming every row is as tall as the first visible one.
		// Example: first visible position 3, row height 100 and top -40 give 40 + 300 = 340.
		// Returns 0 before any row is laid out.
		View c = lv_display_all_message.getChildAt(0);
		if (c == null) { return 0; }
		int firstVisiblePosition = lv_display_all_message.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	final FileItem getFileItemFromItemView(String mid){
		// Items are keyed by mid in the adapter's map; an unknown mid gets a placeholder with
		// empty states that is stored, so later calls for that mid return the same object.
		HashMap<String, FileItem> itemView = messageAdapter.getItemView();
		final FileItem fileItem;
		if(itemView.containsKey(mid)){
			fileItem = itemView.get(mid);
		}else{
			fileItem = new FileItem();
			fileItem.setName(mid);
			fileItem.fileTransState = "";
			fileItem.playState ="";
			setFileItemFromItemView(fileItem);
		}
		return fileItem;
	}

	final void setFileItemFromItemView(FileItem fileItem){
		messageAdapter.getItemView().put(fileItem.getName(), fileItem);
	}
	
	final void updateListView(boolean isSetSelected){
		// Always-scroll transcript mode keeps the list pinned to its last row when the data
		// changes; disabled mode leaves the scroll position alone.
		if(isSetSelected)
			lv_display_all_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		else
			lv_display_all_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		messageAdapter.notifyDataSetChanged();
	}
	
	private void initCtrl(View vg) {
		
		// The search bar is inflated on its own and added as a list header below; this runs before
		// onCreateView sets the adapter, which older platform versions require for headers.
		rl_search = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.message_head, null);
		rl_title = (RelativeLayout) vg.findViewById(R.id.rl_title);
		
		txt_add = (ImageView) vg.findViewById(R.id.txt_add);
		
		// The add button is hidden when checkServerStatus returns true and shown otherwise.
		if(ServerUtils.checkServerStatus(getActivity(),
				preferencesProviderWrapper)){
			txt_add.setVisibility(View.GONE);
		}else{
			txt_add.setVisibility(View.VISIBLE);
		}

		txt_message_cancel = (TextView) rl_search.findViewById(R.id.txt_message_cancel);
		txt_message_cancel.setOnClickListener(myClickListener);
		et_message_search=(EditText) rl_search.findViewById(R.id.et_message_search);
		
		lv_display_all_message = (ListView) vg.findViewById(R.id.lv_display_all_message);
		lv_display_all_message.addHeaderView(rl_search);
		
		et_message_search.addTextChangedListener(mTextWatcher);

		et_message_search.setOnTouchListener(new MessageSearchTouchListener(this));
		
		img_search_delete = (ImageView) vg.findViewById(R.id.img_search_delete);
		
		txt_add.setOnClickListener(myClickListener);
		img_search_delete.setOnClickListener(myClickListener);
		
		lv_display_all_message.setOnItemClickListener(new MessageItemClickListener(this));
		lv_display_all_message.setOnItemLongClickListener(new MessageItemLongClickListener(this));
	}
	
	/**
	 * 隐藏虚拟键盘
	 * @param v
	 */
	final void hideInputMethod( EditText v ){  
		// Closes the soft keyboard for the field's window and also hides its text cursor.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
	    v.setCursorVisible(false);  
	}
	
	@Override
	public void onResume() {
		isPause=false;
		super.onResume();
		Logger.info(TAG, "onResume!");
		
	}
	
	@Override
	public void onPause() {
		Logger.info(TAG, "onPause");
		isPause=true;
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onCreateView has already run by onStart, so the search field exists here.
		String word = et_message_search.getText().toString();
		Logger.info(TAG, "onStart()..." +
				",, searchMode:" + searchMode +
				", word:" + word +
				", msgType:" + message_type );
		
		// Sends msg=true when the fragment starts; onStop sends the same action with false.
		Intent it = new Intent("com.obvaren.emicall.action.switch");
		it.putExtra("msg", true);
		context.sendBroadcast(it);

		//刷新消息首页搜索出来的内容
		if( searchMode ){
			// Each wildcard argument wraps the typed word for a substring match, so "ab" becomes
			// "%ab%" and is matched against both body and group_name. Outside national-company
			// mode the same five message_value values as the main list are required.
			if(searchCursor!=null) searchCursor.close();
			if(IS_NATIONAL_COMPANY_MODE){
				searchCursor = context.getContentResolver().query(ChatMessage.searchUri, null,
						"(mime_type = ? or mime_type = ? ) and (body like ? or group_name like ?)",new
						 String[] {GroupXmlUtils.TEXT_MIME_TYPE, GroupXmlUtils.NOTIFY_PLAIN_TYPE,
						 "%"+word+"%", "%"+word+"%"},null);
			}else{
				searchCursor = context.getContentResolver().query(ChatMessage.searchUri, null,
						"(mime_type = ? or mime_type = ? ) and (body like ? or group_name like ? ) " +
						"and (message_value = ? or message_value = ? or message_value = ? " +
						"or message_value = ? or message_value = ? )",new
						 String[] {GroupXmlUtils.TEXT_MIME_TYPE, GroupXmlUtils.NOTIFY_PLAIN_TYPE,
						 "%"+word+"%", "%"+word+"%",
						 "0","1","2","3","4"},null);
			}
			messageSearchAdapter = new MessageListAdapter(context, searchCursor, message_type);
		    lv_display_all_message.setAdapter(messageSearchAdapter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Intent it = new Intent("com.obvaren.emicall.action.switch");
		it.putExtra("msg", false);
		context.sendBroadcast(it);
	}

	/**
	 * <p> 描述： 设置分享内容
	 *
	 */
	public void setShareContent (boolean isShareIntent,String share_type,String share_text,String share_path) {
		this.isShareIntent = isShareIntent;
		this.share_type = share_type;
		this.share_path = share_path;
		this.share_text = share_text;
	}

	/**
	 * <p> 描述：打开一条消息
	 * 点击具体一条消息会进入相应的页面
	 * @param i
	 */
	final void openMessage(int i){
		
		// i is a row position in the cursor of whichever adapter is active; the row's
		// message_ordering decides where the tap leads.
		if(message_type.equals(ALL_MESSAGE)){
			Cursor cursor;
			if( searchMode ){
				cursor=messageSearchAdapter.getCursor();
			}else{
				cursor=messageAdapter.getCursor();
			}
			//移动到想要的记录
			cursor.moveToPosition(i);
			String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));
			//本人的nubmer
			String from=WebUrlManager.getInstance().getUserName();
			
			//获取subject
			String subjectNBR = cursor.getString(cursor.getColumnIndex("body"));
			String message_value = cursor.getString(cursor.getColumnIndex("message_value"));
			
			// Rows whose message_ordering is one of these fixed names, or contains "feedback",
			// open the notification view or the file box instead of a chat.
			if(nbr.equals("\u4f1a\u8bae\u901a\u77e5")||nbr.equals("\u6d88\u606f\u4e2d\u5fc3")
					||nbr.equals("\u5de5\u8d44\u5355")
					||nbr.contains("feedback")
					||nbr.equals("\u8054\u901a\u5ba2\u670d")
					||nbr.equals("\u6587\u4ef6\u67dc")
					){	
									
				if(nbr.equals("\u6587\u4ef6\u67dc")){//文件柜
					// The file box is opened through the implicit action name held in
					// FILE_BOX_ACTIVITY.
					Intent intent = new Intent(FILE_BOX_ACTIVITY);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, MessageActivity.class);
					
					// The matched body is passed only while a search term is typed.
					if(!et_message_search.getText().toString().equals("")) intent.putExtra("TALK_TEXT", subjectNBR);
					intent.putExtra("sender", nbr);
					intent.putExtra(IS_NOTIFY_MESSAGE, true);
					context.startActivity(intent);
				}
				
			}else{
				DBHelper db = DBHelper.getInstance();
				// If the extracted id matches a stored web meeting, the chat opens as that meeting
				// together with any pending share content.
				WebMeeting meet=db.getWebMeetingByMid(ContactNumberUtils.extractUserId(nbr));
				
				Logger.info(TAG, "openMessage(), ... " +
						"nbr:" + nbr +
						", from:" + from +
						", msg count: " + cursor.getCount());
				if(meet!=null){
					db = DBHelper.getInstance();
					WebMeeting webMeeting=db.getWebMeetingByMid(ContactNumberUtils.extractUserId(nbr)); 
					
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("TALK_WEBMEETING", webMeeting);
					if(!et_message_search.getText().toString().equals("")) intent.putExtra("TALK_TEXT", subjectNBR);
					
					intent.putExtra("is_share_intent",isShareIntent);
					intent.putExtra("share_type",share_type);
					intent.putExtra("share_text",share_text);
					intent.putExtra("share_path",share_path);
					
					context.startActivity(intent);
				}else{
					String mid ="";
					String to = ContactNumberUtils.extractUserId(nbr);
					// Conference ids are built from both parties as "g_<smaller>_<its
					// eid>_<larger>_<its eid>". Example: esnLocal "12" and from "345" give 12345,
					// and with to 67890 the result is "g_12345_<newEid>_67890_<eid>". Non-numeric
					// parties fall back to the bare id.
					if(ContactNumberUtils.isConferenceMsg(message_value)){
						if(isLong(esnLocal+from)&&isLong(to)){
							// This takes the first four characters of the target number as the
							// head looked up for its eid. Because isLong(to) passed, to holds only
							// digits and an optional sign. A number shorter than four
							// characters is taken whole.
							String esnhead = to.substring(0, Math.min(4, to.length()));
								String eid = WebGroupInfo.getInstance().getEidByEsnhead(esnhead);
								if(eid==null){
									eid="";
								}else{
									try {
										// The eid found for the head is rewritten as eight
										// lowercase hex digits, for example 255 becomes
										// "000000ff"; if it is not an integer it keeps its
										// original text.
										eid=String.format("%08x", Integer.valueOf(eid));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								
								try {
									// The numerically smaller party always comes first, so the
									// order of the two halves does not depend on which side is the
									// sender.
									if(Long.parseLong(esnLocal+from)<Long.parseLong(to)){
										mid = "g_"+esnLocal+from+"_"+newEid+"_"+to+"_"+eid;
									}else{
										mid = "g_"+to+"_"+eid+"_"+esnLocal+from+"_"+newEid;
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
						}else{
							mid=to;
						}
						
					}else{
						try {
							// Plain chats use newEid for both parties. Example: from 100 and to
							// 200 give "g_100_<newEid>_200_<newEid>"; if either is not numeric,
							// mid is just the extracted id.
							if(isLong(from)&&isLong(to)){
								if(Long.parseLong(from)<Long.parseLong(to)){
									mid = "g_"+from+"_"+newEid+"_"+to+"_"+newEid;
								}else{
									mid = "g_"+to+"_"+newEid+"_"+from+"_"+newEid;
								}
							}else{
								mid=to;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					
					Logger.info(TAG, "openMessage(), ... " +
							"to:" + to +
							", from:" + from +
							", mid:" + mid +
							",nbr:" + nbr);
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("sender", nbr);
					intent.putExtra("TALK_WEBMEETING_MID", mid);
					if(!et_message_search.getText().toString().equals("")) 
						intent.putExtra("TALK_TEXT", subjectNBR);
					intent.putExtra(IS_NOTIFY_MESSAGE, false);
					
					//分享的参数信息
					intent.putExtra("is_share_intent",isShareIntent);
					intent.putExtra("share_type",share_type);
					intent.putExtra("share_text",share_text);
					intent.putExtra("share_path",share_path);//分享文件路径
					context.startActivity(intent);
				}
			}
		}
		else if(message_type.equals(ALL_FILE_TRANS)){
			Cursor cursor;
			if( searchMode ){
				cursor=messageSearchAdapter.getCursor();
			}else{
				cursor=messageAdapter.getCursor();
			}
			//移动到想要的记录
			cursor.moveToPosition(i);
			// File rows are handed to FileUtils.openFile2 with the row's sender, stored path and
			// date.
			String fromFull = cursor.getString(cursor.getColumnIndex("full_sender"));
			String filePath = cursor.getString(cursor.getColumnIndex("body"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			FileUtils.openFile2(context, fromFull, filePath, null, date, true, "", "", "");
		}
		else if(message_type.equals(ALL_VOICE_MESSAGE)){
			Cursor cursor;
			if( searchMode ){
				cursor=messageSearchAdapter.getCursor();
			}else{
				cursor=messageAdapter.getCursor();
			}
			//移动到想要的记录
			cursor.moveToPosition(i);
			String nbr = cursor.getString(cursor.getColumnIndex("contact"));
			String Path = cursor.getString(cursor.getColumnIndex("body"));	
			
			// Voice rows are played by passing a command intent with the contact and path straight
			// to VoicePlayer.onCommand2; no activity is started.
			Intent serviceInvoke = new Intent();
			serviceInvoke.putExtra("play_state_str", "play_noplay");
			serviceInvoke.putExtra("play_name_str", nbr);
			serviceInvoke.putExtra("play_path_str", Path);			
			serviceInvoke.putExtra("is_to_play_after_downing", false);	
			
			VoicePlayer.getInstance(context).onCommand2(serviceInvoke);
		}
	}
	
	/**
	 * True only when Long.parseLong succeeds. Null, "", "12a" and numbers beyond the long range
	 * all give false, while "-12" gives true.
	 */
	public  static boolean isLong(String str){
		boolean isLong = true ;
		try{
			Long.parseLong(str);
		}catch(NumberFormatException e){
			isLong = false ;
		}
		return isLong;
	}
		
	//删除文件记录和本地文件
	final void deleteFileFromContact(Cursor cursor){
		// Works on the cursor's current row, which the caller must position first. A null or
		// closed cursor, or a contact with no stored messages, returns without changes.
		if(cursor==null||cursor.isClosed()){
			return;
		}
		String fullNumber = cursor.getString(cursor.getColumnIndex("sender"));
		String contactName = cursor.getString(cursor.getColumnIndex("message_ordering"));
		
		DBHelper db = DBHelper.getInstance();
		//长按会话中的消息，item直接删除消息记录
		ArrayList<ChatMessage> msgs = db.getMessages(context, contactName);
		if(msgs==null || msgs.size()==0){
			return;
		}
		for (ChatMessage msg : msgs) {
			// Overlay images other than the _record.emi file get an overlay-delete XML, other
			// non-file-box messages get a cancel XML, and file-box messages send nothing.
			if(msg.getMimeType().equals(GroupXmlUtils.OV_TYPE)&&
					!msg.getFilePath().endsWith("_record.emi")){//覆盖图片，特殊处理
				sendOrderMessage(BuildXmlUtils.buildFileTransferOverlayDeleteXml(msg.getFileName()));
			}else if(!msg.getMimeType().equals(GroupXmlUtils.commonFileType)){//文件柜消息不需要发xml
				sendOrderMessage(BuildXmlUtils.buildFileTransferCancelXml(msg.getFileName()));
			}
			// The body is a bound argument, but commonFileType is written into the selection text
			// itself; rows of that mime type or of type 7 are kept.
			context.getContentResolver().delete(ChatMessage.deleteUri, " body" + " = ? " +
					" and mime_type != '" + GroupXmlUtils.commonFileType + "' and type != 7", 
					new String[]{msg.getBody()});
			//把本地增值里面的相应数据也删除
			context.getContentResolver().delete(FileInfo.FILE_URI, "name= ?" +
					" and type != '"+GroupXmlUtils.commonFileType + "'", new String[]{String.valueOf(msg.getFileName())});
			if(!fullNumber.equals("SELF")){//只删除非自己发送的文件（不包括文件柜的）
				File f = new File(msg.getFilePath());
				if(f.exists()) f.delete();
			}
		}
	}
	
	/**
	 * <p> 描述：长按下出现对话框
	 * @param i
	 * @param v
	 */
	public void longClickItemDialog(int i, String v){
		// Reads from the main adapter's cursor and leaves it positioned at i; that cursor and the
		// row's message_ordering are handed to the delete listener.
		Cursor cursor=messageAdapter.getCursor();
		cursor.moveToPosition(i);
		
		String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));
		
		Logger.info(TAG, "nbr ="+nbr+
				"subject ="+cursor.getString(cursor.getColumnIndex("body"))+
				"from ="+cursor.getString(cursor.getColumnIndex("sender"))+
				"fromFull ="+cursor.getString(cursor.getColumnIndex("full_sender"))+
				"to_number ="+cursor.getString(cursor.getColumnIndex("receiver"))+
				"mime_type="+cursor.getString(cursor.getColumnIndex("mime_type"))+
				"n ="+cursor.getString(cursor.getColumnIndex("contact")));
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.msg_menu_dialog,null);
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.MyDialogStyle).create();
		
		Button bt_open_msg = (Button) view.findViewById(R.id.bt_open_msg);
		bt_open_msg.setClickable(true);
		// Each button listener receives the dialog so it can dismiss it after acting.
		bt_open_msg.setOnClickListener(new OpenMessageClickListener(this, i, dialog));
		
		Button bt_clear_msg = (Button) view.findViewById(R.id.bt_clear_msg);
		bt_clear_msg.setClickable(true);
		bt_clear_msg.setOnClickListener(new DeleteAllClickListener(this, v, nbr, cursor, dialog));
		
		TextView txt_cancel_msg = (TextView) view.findViewById(R.id.txt_cancel_msg); 
		txt_cancel_msg.setOnClickListener(new DismissClickListener(this, dialog));
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// The content view is set after show(), because show() installs the dialog's default
		// layout, which would otherwise replace it.
		dialog.show();
		
		dialog.setContentView(view);
		
	}
	@Override
	public void onDestroyView() {
		Logger.info(TAG, "onDestroyView");
		// Closes the direct-query cursor only if the loader has not already closed and nulled it.
		if(cursor!=null){
			cursor.close();
		}
		((ViewGroup) view.getParent()).removeView(view); 
		super.onDestroyView();
	}
		
	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy");
		if(messageAdapter!=null){
			messageAdapter=null;
		}
		if(messageSearchAdapter!=null){
			messageSearchAdapter=null;
		}
		// The receiver and service binding made in onCreate are released here, before the loader
		// is destroyed.
		context.unregisterReceiver(regStateReceiver);
		app.unbindService(connection);
		
		// The handler and observer are cleaned up only while receipt state is still on.
		if(app.isReceiptState()){
			if(mHandler!=null){
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
			if(receiptStateChangeObserver!=null){
				app.getContentResolver().unregisterContentObserver(receiptStateChangeObserver);
				receiptStateChangeObserver = null;
			}
		}
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroy();
	}
	
	/**
	 * Created when the fragment is constructed, so it already exists when initCtrl attaches it to
	 * the add, cancel and clear views.
	 */
	public View.OnClickListener myClickListener=new  MessageListClickListener(this);

	/*-------------------向服务器发送命令区-------------------------------------------------*/
	private void sendOrderMessage(String xml){
		// Sends only when the service is bound and the current SIP profile has an account id other
		// than -1; empty XML is skipped silently, and the id is cast to int for the call.
		if(service != null){
			if(EmiCallApplication.getCurrentSipProfile() != null
					&& EmiCallApplication.getCurrentSipProfile().accountId != -1L){
				try{
					if(!TextUtils.isEmpty(xml)){
						Logger.info(TAG, "sendOrderMessage, sending...");
						service.sendMessage(xml, "", (int) EmiCallApplication.getCurrentSipProfile().accountId, "");
					}
					return;
				}catch (RemoteException e) {
					Logger.error(TAG, "Not able to send message");
					return;
				}
			}
			// Reached when the profile is missing or unregistered; nothing is sent and only a log
			// line is written.
			Logger.info(TAG, "sendOrderMessage： app.getAccount() == null ");
		}else{
			// Without a bound service the user sees a toast and the XML is dropped.
			Toast.makeText(context, getResources().getString(R.string.send_message_failed), Toast.LENGTH_LONG).show();
			Logger.error(TAG, "sendOrderMessage(), Exception:");
		}
	}

	/**
	 * Built at construction time with this fragment, ready before initCtrl attaches it to the
	 * search field.
	 */
	final TextWatcher mTextWatcher = new MessageSearchWatcher(this);
	
	
	boolean isScrolling = false;
	
	
	
}

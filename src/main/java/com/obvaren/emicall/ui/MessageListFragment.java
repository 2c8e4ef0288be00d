package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ISipService;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.SipNotifications;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.adapters.MessageListAdapter;
import com.obvaren.emicall.utils.AttachInterface;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.CommonsUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.ParseXmlUtils;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.WebURlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class MessageListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String ALL_MESSAGE = "ALL_MESSAGE";
	public static final String ALL_FILE_TRANS = "ALL_FILE_TRANS";
	public static final String ALL_VOICE_MESSAGE = "ALL_VOICE_MESSAGE";
	public static final String INVITE_TYPE = "invite_type";
	public static final String MESSAGE_INVITE = "MESSAGE_INVITE";
	public static final int MESSAGE_INVITE_REQUEST_CODE = 1;
	public static final String IS_NOTIFY_MESSAGE = "IS_NOTIFY_MESSAGE";
	public static final String MESSAGE_ALL_CLEAR = "MESSAGE_ALL_CLEAR";

	String FILE_BOX_ACTIVITY = "com.obvaren.emicall.ui.FileBoxActivity";

	private static final String TAG = "MessageListFragment";
	private ProgressDialog pd = null;
	private String newEid;

	/**
	 * This is static, so it is shared by every instance and reflects the most recently resumed or
	 * paused one.
	 */
	public static boolean isPause = true;
	private boolean first = false;
	private ISipService service;

	public String message_type = ALL_MESSAGE;
	private String share_type;
	private String share_path;
	private String share_text;
	private boolean isShareIntent;
	public int check = 0;
	private boolean searchMode = false;
	private boolean isSearching = false;
    private boolean isSliding = false;
    
    private Timer timer = new Timer();
    private Timer timer1 = new Timer();
	Cursor c;
	private Cursor cursor;
	private Cursor searchCursor;
	public RelativeLayout rl_search;
	private EditText et_message_search;
    private TextView txt_message_cancel;
	View view;
	private TextView txt_add;
	
	// 这个rl_title是用来显示 消息 三个字
	public RelativeLayout rl_title;

	public ImageView img_search_delete;
	public ListView lv_display_all_message;
	public RelativeLayout rl_message_all_no_message;
	public MessageListAdapter messageAdapter;
	public MessageListAdapter messageSearchAdapter;
	public Context context;

	private EmiCallApplication app;

	private SipNotifications notificationMgr;
	private PreferencesProviderWrapper preferencesProviderWrapper;
	private String esnLocal = "";
	private boolean IS_NATIONAL_COMPANY_MODE = false;
	/**
	 * The five placeholders here must match the five values in localMsgValue one for one.
	 */
	private String where = "message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ?";
	private String[] localMsgValue = { "0", "1", "2", "3", "4" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		registerReceiver();
		// The receiver registered above and this service binding are both released in onDestroy.
		app = (EmiCallApplication) getActivity().getApplication();

		// Bind to service
		app.bindService(new Intent("com.obvaren.emicall.service.SipService"),
				connection, Context.BIND_AUTO_CREATE);

		preferencesProviderWrapper = new PreferencesProviderWrapper(context);
		notificationMgr = new SipNotifications(context);

		// Load all threads group
		getActivity().getSupportLoaderManager().initLoader(2, null, this);
		SipMessage.FEEDBACK_TAG = "sip:feedback@"
				+ WebURlUtil.getInstance().getServer();
		// The eid is parsed as a decimal int and zero-padded to 8 hex digits, so 26 becomes
		// "0000001a". A non-numeric eid throws here.
		newEid = String.format("%08x", Integer.parseInt(WebURlUtil.getInstance().getEid()));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused. initCtrl runs only once per fragment instance.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.message_list_activity, container, false);

			if (Common.isVersionSzdj(context)) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layout_message_list);
			}
			initCtrl(view);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement AttachInterface, or this cast throws.
		ai = (AttachInterface) activity;
		ai.attach();
	}

	private AttachInterface ai;
	
	// 当listview 是滚动的时候，要显示的值
	public int getScrollY() {  
        int scrollY = 0;  
        View c = lv_display_all_message.getChildAt(0);  
        // With no rows laid out, the list counts as being at the top.
        if (c == null) {  
            return 0;  
        }  
        int firstVisiblePosition = lv_display_all_message  
                .getFirstVisiblePosition();  
        int top = c.getTop();  
        // This assumes every row has the height of the first visible row. With first visible
        // position 3, height 100 and top -40, it gives 340.
        scrollY = -top + firstVisiblePosition * c.getHeight();  
        return scrollY;  
    } 

	private void initCtrl(View v) {
		rl_search = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.message_head,
				null);
		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		txt_add = (TextView) v.findViewById(R.id.txt_add);
		txt_message_cancel = (TextView) rl_search.findViewById(R.id.txt_message_cancel);
		txt_message_cancel.setOnClickListener(myClickListener);
		et_message_search = (EditText) rl_search.findViewById(R.id.et_message_search);
		lv_display_all_message = (ListView) v
				.findViewById(R.id.lv_display_all_message);
		// Adding this header shifts every list position by one. Every cursor lookup from a click
		// subtracts 1 for this reason.
		lv_display_all_message.addHeaderView(rl_search);
		rl_message_all_no_message = (RelativeLayout) v
				.findViewById(R.id.rl_message_all_no_message);

		SpannableString hint = new SpannableString(getString(R.string.message_search_message));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);// second
																// argument is
																// boolean
																// dip
																// (if true, it
																// works as DIP
																// if false it
																// works as
																// PIXEL)
		hint.setSpan(ass, 0, hint.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		et_message_search.setHint(new SpannedString(hint));
		et_message_search.addTextChangedListener(mTextWatcher);
		et_message_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i(TAG, "onTouch(), event:" + event.getAction() + ", searchMode:" + searchMode);
				et_message_search.setCursorVisible(true);
				// Only the first press of a search session swaps in the search adapter.
				// isSearching keeps later touches from rebuilding it. Returning false lets the
				// EditText still take focus and open the keyboard.
				if(event.getAction() == MotionEvent.ACTION_DOWN && !isSearching) {
					rl_title.setVisibility(View.GONE);
					txt_message_cancel.setVisibility(View.VISIBLE);
					
					// searchCursor may still be null here, which gives an empty list until text is
					// typed.
					messageSearchAdapter = new MessageListAdapter(context, searchCursor, message_type, syncHandler);
					lv_display_all_message.setAdapter(messageSearchAdapter);
					isSearching = true;
				}
				return false;
			}
		});
		img_search_delete = (ImageView) v.findViewById(R.id.img_search_delete);

		txt_add.setOnClickListener(myClickListener);
		img_search_delete.setOnClickListener(myClickListener);

		lv_display_all_message
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The search box is header row 0 of the list, so list position 1 is cursor
						// row 0.
						openMessage( position -1);

					}
				});
		lv_display_all_message.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Log.i(TAG, "arg2 =" + position);
				final Cursor cursor = searchMode ? messageSearchAdapter.getCursor() : messageAdapter.getCursor();
				// Same header offset as the click handler. The row chosen here is passed on
				// already shifted.
				cursor.moveToPosition(position-1);
				String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));
				// Threads whose ordering key contains "feedback", "w_all" or one of the fixed
				// sender names get no long-press menu.
				if(!nbr.contains("feedback") && !nbr.contains("\u516c\u53f8\u6d88\u606f")&&
						!nbr.contains("\u8054\u901a\u5ba2\u670d") && !nbr.contains("\u4f1a\u8bae\u901a\u77e5")
						&& !nbr.contains("w_all")&& !nbr.contains("\u6d88\u606f\u4e2d\u5fc3") && !nbr.contains("\u6587\u4ef6\u67dc")){
					longClickItemDialog(position-1,message_type);
				}

				return true;
			}
		});
	
	}

	private void hideInputMethod(EditText v){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	   v.setCursorVisible(false);
	}

	@Override
	public void onResume() {
		isPause = false;
		// Loader id 2 is the same one started in onCreate. Restarting it on every resume reloads
		// the thread list.
		getActivity().getSupportLoaderManager().restartLoader(2, null, this);
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		isPause = true;
		super.onPause();
	}

	@Override
	public void onStart() {
		
		String word = et_message_search.getText().toString();
		Log.i(TAG, "onStart()...,, searchMode:" + searchMode + ", word:" + word + ", msgType:" + message_type);
		super.onStart();
		// The switch broadcast is true while the list is started and false once it stops.
		Intent i = new Intent("com.obvaren.emicall.action.switch");
		i.putExtra("msg", true);
		context.sendBroadcast(i);

		if(searchMode) {

			if (IS_NATIONAL_COMPANY_MODE) {				
				// The search is run again on return so that the results reflect changes made in
				// the opened thread. It uses the same two filters as the text watcher.
				searchCursor = context.getContentResolver().query(SipMessage.THREAD_URI_SEARCH,
						null, "(mime_type = ? or mime_type = ? ) and body like '%" + word + "%' or group_name like '%" + word + "%'",
						new String[] { ParseXmlUtils.SERVER_MIME_TYPE_TEXT_PLAIN,ParseXmlUtils.SERVER_MIME_TYPE_NOTIFY },
						null);
			} else {
				searchCursor = context.getContentResolver().query(SipMessage.THREAD_URI_SEARCH,
						null, "(mime_type = ? or mime_type = ? ) and (body like '%" + word + "%' or group_name like '%" + word + "%' ) and (message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ? )",
						new String[] { ParseXmlUtils.SERVER_MIME_TYPE_TEXT_PLAIN,ParseXmlUtils.SERVER_MIME_TYPE_NOTIFY,"0","1", "2", "3", "4"},
						null);
			}
			messageSearchAdapter = new MessageListAdapter(context, searchCursor, message_type, syncHandler);
			lv_display_all_message.setAdapter(messageSearchAdapter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Intent i = new Intent("com.obvaren.emicall.action.switch");
		i.putExtra("msg", false);
		context.sendBroadcast(i);
	}

	public void setShareContent(boolean isshare, String type, String text,
			String path) {
		isShareIntent = isshare;
		share_type = type;
		share_path = path;
		share_text = text;
	}

	private void openMessage(int position) {
		if (message_type.equals(ALL_MESSAGE)) {

			Cursor cursor;
			if(searchMode) {
				cursor = messageSearchAdapter.getCursor();
			} else {
				cursor = messageAdapter.getCursor();
			}
			cursor.moveToPosition(position);
			String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));
			String from = WebURlUtil.getInstance().getUserName();
			String text = cursor.getString(cursor.getColumnIndex("body"));
			// These fixed sender names open the notification view instead of a conversation. One
			// of them opens the file box by action name.
			if (nbr.equals("\u4f1a\u8bae\u901a\u77e5") ||nbr.equals("\u6d88\u606f\u4e2d\u5fc3")||
					nbr.equals("\u5de5\u8d44\u5355") || nbr.contains("feedback")|| nbr.equals("\u8054\u901a\u5ba2\u670d")||
					nbr.equals("\u6587\u4ef6\u67dc")  ){
				
				if(nbr.equals("\u6587\u4ef6\u67dc")) {
					
					// Open Activity FileBox
					Intent intent = new Intent(FILE_BOX_ACTIVITY);
					context.startActivity(intent);	
				} else {
					
					Intent intent = new Intent(context, MessageActivity.class);
					// The matched text is only passed on while the search box holds a word.
					if (!et_message_search.getText().toString().equals("")) {
						intent.putExtra("TALK_TEXT", text);
					}
					intent.putExtra("sender", nbr);
					intent.putExtra("IS_NOTIFY_MESSAGE", true);
					context.startActivity(intent);					
				}
				
			} else {

				WebMeeting w = DBHelper.getInstance().getWebMeetingByMid(CommonsUtils.removeServer(nbr));
				Log.i(TAG, "openMessage(), ... nbr:" + nbr + ", from:" + from +", msg count: " + cursor.getCount());

				// A known meeting id opens that meeting. Anything else has its thread id built
				// from both numbers below.
				if (w != null) {
					WebMeeting webMeeting = DBHelper.getInstance().getWebMeetingByMid(CommonsUtils.removeServer(nbr));
					Intent intent = new Intent(context,MessageActivity.class);
					intent.putExtra("TALK_WEBMEETING", webMeeting);
					if (!et_message_search.getText().toString().equals("")) {
						intent.putExtra("TALK_TEXT", text);
					}
					intent.putExtra("is_share_intent", isShareIntent);
					intent.putExtra("share_type", share_type);
					intent.putExtra("share_text", share_text);
					intent.putExtra("share_path", share_path);
					context.startActivity(intent);
				} else {
					
					String to = CommonsUtils.removeServer(nbr);
					String mid;
					// Recipients of exactly 8 characters get the cross-enterprise form. The first
					// 4 characters are a preference key whose value is itself a key for the peer's
					// eid. A missing eid becomes "". A present eid is written as 8 hex digits.
					if(to.length() == 8) {
						// The local side is the ep_id prefix joined to the user name, so "12" and
						// "34" give "1234". If either side is not a number that fits an int, the
						// thread id falls back to the bare recipient.
						if(isInteger(esnLocal+from) && isInteger(to)) {
							String esn=to.substring(0, 4);
							String value=  new PreferencesProviderWrapper(app).getString(esn, null);
							String e_id = new PreferencesProviderWrapper(app).getString(value, null);
							if (e_id == null) {
								e_id = "";
							}else{
								e_id = String.format("%08x", Integer.valueOf(e_id));
							}
							// The smaller number always goes first, with each number followed by
							// its own eid. Both participants therefore build the same id whichever
							// of them opens the thread.
							if (Integer.parseInt(esnLocal+from) < Integer.parseInt(to)) {
								mid = "g_" + esnLocal+from + "_" + newEid + "_" + to + "_" + e_id;
							}else{
								mid = "g_"  + to + "_"+ e_id +  "_"+ esnLocal+from + "_" + newEid;
							}
						} else {
							mid = to;
						}

					} else {
						if(isInteger(from) && isInteger(to)) {
							// Same-enterprise form. For user 1002 opening 1001 this gives
							// "g_1001_<newEid>_1002_<newEid>". Both numbers carry the local eid.
							if (Integer.parseInt(from) < Integer.parseInt(to)) {
								mid = "g_" + from + "_" + newEid + "_" + to + "_" + newEid;
							}else{
								mid = "g_"  + to + "_"+ newEid +  "_"+ from + "_" + newEid;
							}
						} else {
							mid = to;
						}
					}
					Log.i(TAG, "openMessage(), ... to:" + to + ", from:" + from +", mid:" + mid +",nbr:"+nbr);
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("sender", nbr);
					intent.putExtra("TALK_WEBMEETING_MID", mid);
					if (!et_message_search.getText().toString().equals("")) {
						intent.putExtra("TALK_TEXT", text);
					}
					intent.putExtra(IS_NOTIFY_MESSAGE, false);
					intent.putExtra("is_share_intent", isShareIntent);
					intent.putExtra("share_type", share_type);
					intent.putExtra("share_text", share_text);
					intent.putExtra("share_path", share_path);
					context.startActivity(intent);
				}

			}

		} else if (message_type.equals(ALL_FILE_TRANS)) {

			Cursor cursor;
			if(searchMode) {
				cursor = messageSearchAdapter.getCursor();
			} else {
				cursor = messageAdapter.getCursor();
			}
			cursor.moveToPosition(position);
			cursor.getString(cursor.getColumnIndex("contact"));
			String fromFull = cursor.getString(cursor.getColumnIndex("full_sender"));
			String subject = cursor.getString(cursor.getColumnIndex("body"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));

			FileUtils.openFile(context, fromFull, subject, null, date);

		} else if (message_type.equals(ALL_VOICE_MESSAGE)) {
			Cursor cursor;
			if(searchMode) {
				cursor = messageSearchAdapter.getCursor();
			} else {
				cursor = messageAdapter.getCursor();
			}
			cursor.moveToPosition(position);
			String n = cursor.getString(cursor.getColumnIndex("contact"));
			String subject = cursor.getString(cursor.getColumnIndex("body"));

			Intent intent = new Intent();
			intent.putExtra("play_state_str", "play_noplay");
			intent.putExtra("play_name_str", n);
			intent.putExtra("play_path_str", subject);
			intent.putExtra("is_to_play_after_downing", false);
			VoicePlayer.getInstance(context).onCommand(intent);
		}
	}
	/**
	 * Null, non-numeric text and values outside the int range all return false.
	 */
	public static boolean isInteger(String value) {
		try {
		Integer.parseInt(value);
		return true;
		} catch (NumberFormatException e) {
		return false;
	}
	}

	/**
	 * The cursor must already be positioned on the thread's row. A null or closed cursor does
	 * nothing.
	 */
	private void deleteFileFromContact(Cursor cursor) {
		if (cursor == null || cursor.isClosed())
			return;

		String from = cursor.getString(cursor.getColumnIndex("sender"));
		String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));

		ArrayList<SipMessage> voiceLst = DBHelper.getInstance().getFileFromContact(context, nbr);

		if (voiceLst == null || voiceLst.size() == 0)
			return;

		// For received voice messages (bodies not ending "_record.emi"), the server is asked to
		// stop delivering pieces. Other transfers are cancelled, except group-shared files.
		for (SipMessage sipMessage : voiceLst) {
			// 如果不是发送离线语音，则需要立即停止下载
			if (sipMessage.getMimeType().equals(ParseXmlUtils.SERVER_MIME_TYPE_VOICE_MESSAGE) &&
					!sipMessage.getBody().endsWith("_record.emi")) {
				sendOrderMessage(BuildXmlUtils.requestVoiceMailReceiveredAllPieceXml(sipMessage.getContact()));
			} else {
				// 群共享文件不通知后台停止下载
				if (!sipMessage.getMimeType().equals(ParseXmlUtils.SERVER_MIME_TYPE_GROUP_SHARING)) {
					// 通知服务器删除文件
					sendOrderMessage(BuildXmlUtils.requestCancelTransFile(sipMessage.getContact()));
				}
			}

			// Group-shared rows and rows of type 7 are kept.
			context.getContentResolver().delete(
					SipMessage.MESSAGE_URI,
					" body = ?  and mime_type != '"
							+ ParseXmlUtils.SERVER_MIME_TYPE_GROUP_SHARING
							+ "' and type != 7",
					new String[] { SipMessage.getFieldBody() });
			context.getContentResolver().delete(
					FileInfo.FILE_URI,
					"name= ? and type != '"
							+ ParseXmlUtils.SERVER_MIME_TYPE_GROUP_SHARING
							+ "'", new String[] { sipMessage.getContact() });

			// Local copies are only removed when the thread's sender is not "SELF".
			if (!from.equals("SELF")) {
				File f = new File(sipMessage.getBody());
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	public void longClickItemDialog(final int position, final String messageType) {
	  final Cursor cursor = searchMode ? messageSearchAdapter.getCursor() : messageAdapter.getCursor();
	  cursor.moveToPosition(position);
	  final String nbr = cursor.getString(cursor.getColumnIndex("message_ordering"));
	  final String subject = cursor.getString(cursor.getColumnIndex("body"));
	  String from = cursor.getString(cursor.getColumnIndex("sender"));
	  final String fromFull = cursor.getString(cursor.getColumnIndex("full_sender"));
	  String to_number = cursor.getString(cursor.getColumnIndex("receiver"));
	  final String mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));
	  String n = cursor.getString(cursor.getColumnIndex("contact"));
	  Log.i(TAG, "nbr =" + nbr + "subject =" + subject + "from =" + from + "fromFull =" + fromFull
	          + "to_number =" + to_number + "mime_type=" + mime_type + "n =" + n);
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View msgview = inflater.inflate(R.layout.msg_menu_dialog, null);

	  final AlertDialog d = new AlertDialog.Builder(context,R.style.MyDialogStyle).create();
	  final AlertDialog dialog = d;
	  
	  Button open  = (Button) msgview.findViewById(R.id.bt_open_msg);
	  open.setClickable(true);
	  open.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openMessage(position);
	        dialog.dismiss();
			
		}
	 });
	  Button clear  = (Button) msgview.findViewById(R.id.bt_clear_msg);
	  clear.setClickable(true);
	  clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (messageType.equals(ALL_MESSAGE)) {
					// 利用值判断是否unread
					String sms = DBHelper.getInstance().getUnreadCountBySender(context, nbr);
					// The unread count is read before the thread is marked read. Otherwise it
					// would always come back as zero.
					DBHelper.getInstance().updateMessageToRead(nbr);
					// 删除与对方联系人有关的所有文件和语音
					deleteFileFromContact(cursor);

					// Attached files are handled first, while their rows still exist to be listed.
					// Only then is the thread itself removed by its id without the server part.
					DBHelper.getInstance().deleteMessageByMid(CommonsUtils.removeServer(nbr), false);
					notificationMgr.cancelMessages();
					
					// sms must be a numeric string, or parseInt throws. The clear broadcast is
					// sent even for a count of zero.
					if(Integer.parseInt(sms)>=0) {
					Intent i = new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR");
					i.putExtra("sender", nbr);
					context.sendBroadcast(i);
					}
					
					//Clear drafts
					String where = "messages_group_id=?";
					context.getContentResolver().delete(SipMessage.MESSAGE_DRAFT_URI, where,
							new String[]{nbr});
					dialog.dismiss();
					
					// Reset the checked message ids to the current cursor ids
					PreferencesProviderWrapper prefWrapper  = new PreferencesProviderWrapper(context);
					// The stored checked ids are moved up to the current cursor maxima, for both
					// the local and the national list.
					String maxLocalCheckedRid = prefWrapper.getPreferenceStringValue("max_local_cursor_msg_id");
					prefWrapper.put("max_local_check_msg_id",maxLocalCheckedRid);
					String maxNationalCheckedRid = prefWrapper.getPreferenceStringValue("max_national_cursor_msg_id");
					prefWrapper.put("max_national_check_msg_id",maxNationalCheckedRid);
				}

			}

		});
	  TextView cancel  = (TextView) msgview.findViewById(R.id.txt_cancel_msg);
	  cancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            dialog.dismiss();
		}
	});

	  Window window1 = d.getWindow();
	  window1.setGravity(Gravity.BOTTOM);
	  window1.setWindowAnimations(R.style.mystyle);

	  d.show();
	  // The content is set after show(). An AlertDialog builds its own content when first shown
	  // and would replace a view set earlier.
	  d.setContentView(msgview);
	}

	public OnClickListener myClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intents;
			switch (v.getId()) {
			case R.id.txt_add:
				intents = new Intent(context, ChooseContactsActivity.class);
				intents.putExtra(INVITE_TYPE, MESSAGE_INVITE);
				startActivityForResult(intents, MESSAGE_INVITE_REQUEST_CODE);

				break;
			
			case R.id.txt_message_cancel:
				et_message_search.setText("");
				img_search_delete.setVisibility(View.GONE);
				txt_message_cancel.setVisibility(View.GONE);
				rl_title.setVisibility(View.VISIBLE);
				searchCursor = null;
				isSearching = false;
				hideInputMethod(et_message_search);
				
				break;
			case R.id.img_search_delete:
				et_message_search.setText("");
				isSearching = false;
				searchCursor = null;
				hideInputMethod(et_message_search);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The mode is read again on every load, so a restart picks up a change of IS_SUPER_IP.
		if (preferencesProviderWrapper.getBoolean(
				"IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
			esnLocal = preferencesProviderWrapper.getString("ep_id","");
		} else {
			IS_NATIONAL_COMPANY_MODE = false;
		}
		// National mode lists every thread. Local mode keeps only message_value 0 to 4.
		return IS_NATIONAL_COMPANY_MODE ? new CursorLoader(context, SipMessage.THREAD_URI_MSGLIST, null, null, null, null):
				new CursorLoader(context, SipMessage.THREAD_URI_MSGLIST, null, where, localMsgValue,null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.i(TAG, "onLoadFinished");
		if (rl_message_all_no_message != null) {
			if (cursor.getCount() <= 0) {

				rl_message_all_no_message.setVisibility(View.VISIBLE);
				lv_display_all_message.setVisibility(View.GONE);
			} else {
				rl_message_all_no_message.setVisibility(View.GONE);
				lv_display_all_message.setVisibility(View.VISIBLE);

			}
		}

		// Set the cursor of adapters
		messageAdapter = new MessageListAdapter(context, cursor, message_type, syncHandler);
		// The adapter is always rebuilt from the new cursor. It is only shown when no search is
		// active, so a reload does not replace search results.
		if (!searchMode) {
			lv_display_all_message.setAdapter(messageAdapter);
		}

		first = true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		messageAdapter.changeCursor(null);
	}

	/**
	 * The view is kept across view recreation, so it must be detached from its old parent.
	 * Otherwise onCreateView would return a view that still has a parent.
	 */
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
		if(cursor != null) {
			cursor.close();
		}
		if(timer1 != null) {
			timer1.cancel();
		}
		((ViewGroup) view.getParent()).removeView(view);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// This unregisters the receiver registered in onCreate.
		context.unregisterReceiver(regStateReceiver);
		super.onDestroy();
		app.unbindService(connection);
	}

	public Handler syncHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 1: 
				String from = (String) msg.obj;
				// Case 1 raises the unread count for the sender in msg.obj by one.
				Integer unread = messageAdapter
						.queryUnReadCount(from);
				// Increment
				messageAdapter.updateUnReadCount(from,
						unread + 1);
				break;
			
			case 2:
				
				// Case 2 queries the thread list again with the current mode's filter and swaps it
				// into the list adapter.
				if (context != null) {
					if (IS_NATIONAL_COMPANY_MODE) {				
						cursor  = context.getContentResolver().query(SipMessage.THREAD_URI_MSGLIST,
								null,null,null, null);
					} else {
						cursor = context.getContentResolver().query(
								SipMessage.THREAD_URI_MSGLIST, null,
								where, localMsgValue, null);
					}
					// swap cursor
					messageAdapter.swapCursor(cursor);
				}
				
				
				break;
			default:
				break;
			}
		};
	};

	private BroadcastReceiver regStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i(TAG, "onReceive()...., action: " + action);
					
			if (action.equals(MESSAGE_ALL_CLEAR)) {
				messageAdapter.clearUnReadSum(null);
				
			}
			
			if (action.equals("com.service.ACTION_SIP_MESSAGE_CLEAR")) {
				String from = intent.getStringExtra("sender"); 
				Log.i(TAG, "onReceive()...., from: " + from);
				if (from != null) {
					messageAdapter.clearUnReadSum(from);
				}
			}
			
			if(action.equals("CLEAR_MESSAGE_ACCOUT")) {
				
				// After an account change, the mode is read again. The list is rebuilt at once and
				// the loader restarted, so both use the new filter.
				PreferencesProviderWrapper preferencesProviderWrapper= new PreferencesProviderWrapper(app);
				if (preferencesProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
					IS_NATIONAL_COMPANY_MODE = true;
					esnLocal = new PreferencesProviderWrapper(app).getString("ep_id","");
				} else {
					IS_NATIONAL_COMPANY_MODE = false;
				}
				Log.i(TAG, "IS_NATIONAL_COMPANY_MODE:" + IS_NATIONAL_COMPANY_MODE);
				if (IS_NATIONAL_COMPANY_MODE) {				
					cursor  = context.getContentResolver().query(SipMessage.THREAD_URI_MSGLIST,
							null,null,null, null);
				} else {
					cursor = context.getContentResolver().query(
							SipMessage.THREAD_URI_MSGLIST, null,
							where, localMsgValue, null);
				}
				
				messageAdapter = new MessageListAdapter(context, cursor, message_type, syncHandler);
				lv_display_all_message.setAdapter(messageAdapter);
				if (messageAdapter != null) {
					messageAdapter.notifyDataSetChanged();
				}
				
				getActivity().getSupportLoaderManager().restartLoader(2, null, MessageListFragment.this);
				
			}
			
			if (action.equals("com.service.FILE_RECEIVED")
					|| action.equals("com.service.GROUP_FILE_RECEIVED")
					|| action.equals("com.service.MESSAGE_RECEIVED")
					|| action.equals("com.service.NOTIFY_RECEIVED_GROUP")
					|| action.equals("com.service.MESSAGE_RECEIVED_GROUP")
					|| action.equals("FILE_DATA_CHANGEED")
					|| action.equals("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE")
					|| action.equals("com.service.ACTION_INIT_EMI_MESSAGE")) {

				String from = intent.getStringExtra("sender");
				Log.i(TAG, "onReceive()...., from: " + from);
				// Messages from "SELF" never raise the unread count.
				if(from != null && !from.equals("SELF") && messageAdapter != null ) {					
					Integer unread = messageAdapter.queryUnReadCount(from);
					messageAdapter.updateUnReadCount(from,
							unread + 1);
				}
				
			}
			
			if (action.equals("unread sum")) {  
				String from = intent.getStringExtra("from"); 
				String read = intent.getStringExtra("sum");
				if(from != null && read != null) {
				Log.i(TAG, "onReceive()...., from: " + from + ",sum:" +read);
				Integer total = messageAdapter.queryUnReadCount(from);
				// The sum is subtracted from the stored count. For example, 5 minus 2 leaves 3,
				// and 5 minus 7 goes below zero and is stored as 0. A stored total of 0 is only
				// ever overwritten by the negative case.
				Integer unread =  total - Integer.parseInt(read);
				if(unread < 0) {
					messageAdapter.updateUnReadCount(from, 0);
				} else if( total > 0 && unread > -1){
					messageAdapter.updateUnReadCount(from,unread);
				}

				}
			}

			if (action.equals("play_update_item")) {

				FileItem f = (FileItem) intent
						.getSerializableExtra("play_file_item");
				FileItem fileItem = getFileItemFromItemView(f.getName());
				fileItem.setPath(f.getPath());
				fileItem.setName(f.getName());
				fileItem.setPlayState(f.getPlayState());
				setFileItemFromItemView(fileItem);
				updateListView(false);
			} else if (action
					.equals("GROUP_UPDATE_SUCC_BROADCAST")) {

				String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
				
				if (type.equals("GROUP_DELETE_SUCC")) {

					messageAdapter.notifyDataSetChanged();

				} else {

					// get the WebMeeting
					WebMeeting webMeetingUpdate = (WebMeeting) intent.getSerializableExtra("GROUP_EDIT");

					// Start activity to the group
					if (webMeetingUpdate != null) {
						// After update Group success
						
						messageAdapter.getItemView().clear();
						messageAdapter.notifyDataSetChanged();

						String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
						String mid = intent.getStringExtra("GROUP_ID");
						if (result.equals("s")) {
							if (type.equals("GROUP_CREATE_SUCC")) {
								if (mid != null && !"".equals(mid)) {
									WebMeeting wm = DBHelper.getInstance()
											.getWebMeetingByMid(mid);
									String description ;
									// A description of exactly 4 characters is compared whole. A
									// longer one loses its first 4 characters, so "abcd1001"
									// becomes "1001". Only when the remainder matches the
									// logged-in user name is the new group opened.
									if (wm.getDescription().length() == 4) {
										 description = wm.getDescription();
									} else {
										 description = wm.getDescription()
												.substring(4);
									}
									if (description.equals(WebURlUtil
											.getInstance().getUserName())) {
										Intent intent1 = new Intent(context,
												MessageActivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent1.putExtra("TALK_WEBMEETING", wm);
										context.startActivity(intent1);
									}
								}
							}
						}
					}
				}
			} else if (action.equals("ACTION_GROUP_EXIT_DELETE")) {

				Log.i(TAG, "onReceive()...., action:" + action);
				if (IS_NATIONAL_COMPANY_MODE) {				
					cursor  = context.getContentResolver().query(SipMessage.THREAD_URI_MSGLIST,
							null,null,null, null);
				} else {
					cursor = context.getContentResolver().query(
							SipMessage.THREAD_URI_MSGLIST, null,
							where, localMsgValue, null);
				}
				// swap cursor
				messageAdapter.swapCursor(cursor);
				messageAdapter.setDismiss(true);
				messageAdapter.notifyDataSetChanged();

			} else if (action.equals("com.emicall.share.finish")) {
				isShareIntent = false;
				share_type = null;
				share_path = null;
				share_text = null;
				
			}else if(action.equals("message_draft_update")) {
				messageAdapter.notifyDataSetChanged();
			}

		}
	};
	
	public void notifyDataSetChanged() {
		Log.i(TAG, "notifyDataSetChanged()...");
		if(messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
	}

	final TextWatcher mTextWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {	
	    }

	    public void afterTextChanged(Editable s) {
			final String word = s.toString();
			
				// The list cursor is closed on every keystroke, before either branch replaces it
				// with a new query.
				if(cursor != null) {
					cursor.close();
				}
				
				// A word containing a single quote is treated like an empty box, because the word
				// is placed inside quoted LIKE literals. Any other non-empty word enters search
				// mode.
				if (word.length() > 0 && !word.contains("\'")) {
					txt_message_cancel.setVisibility(View.VISIBLE);
					rl_title.setVisibility(View.GONE);
					isSearching = false;
					img_search_delete.setVisibility(View.VISIBLE);
					searchMode = true;
					if (IS_NATIONAL_COMPANY_MODE) {				
						// The five message_value placeholders in the local query must stay matched
						// to the five bound values "0" to "4".
						searchCursor = context.getContentResolver().query(SipMessage.THREAD_URI_SEARCH,
								null, "(mime_type = ? or mime_type = ? ) and body like '%" + word + "%' or group_name like '%" + word + "%'",
								new String[] { ParseXmlUtils.SERVER_MIME_TYPE_TEXT_PLAIN, ParseXmlUtils.SERVER_MIME_TYPE_NOTIFY },
								null);
					} else {
						Log.i(TAG, "search local");
						searchCursor = context.getContentResolver().query(SipMessage.THREAD_URI_SEARCH,
								null, "(mime_type = ? or mime_type = ? ) and (body like '%" + word + "%' or group_name like '%" + word + "%' ) and (message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ? )",
								new String[] { ParseXmlUtils.SERVER_MIME_TYPE_TEXT_PLAIN, ParseXmlUtils.SERVER_MIME_TYPE_NOTIFY,"0","1", "2", "3", "4"},
								null);
					}
					messageSearchAdapter = new MessageListAdapter(context, searchCursor, message_type, syncHandler);
					lv_display_all_message.setAdapter(messageSearchAdapter);
					et_message_search.requestFocus();
					
				} else {
					img_search_delete.setVisibility(View.GONE);
					rl_title.setVisibility(View.VISIBLE);
					txt_message_cancel.setVisibility(View.GONE);
					searchCursor = null;
					isSearching = false;
					hideInputMethod(et_message_search);
					searchMode = false;
					if (IS_NATIONAL_COMPANY_MODE) {				
						cursor  = context.getContentResolver().query(SipMessage.THREAD_URI_MSGLIST,
								null,null,null, null);
					} else {
						cursor = context.getContentResolver().query(
								SipMessage.THREAD_URI_MSGLIST, null,
								where, localMsgValue, null);
					}
					
					messageAdapter = new MessageListAdapter(context, cursor, message_type, syncHandler);
					lv_display_all_message.setAdapter(messageAdapter);
					
				}
			
	    }
	};

	boolean isScrolling = false;

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                	 if(isScrolling && getScrollY() == 0) {
                		 AnimationSet aset = new AnimationSet(true);
                     	AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                     	aa.setDuration(400);
                     	aset.addAnimation(aa);
                     	rl_search.setVisibility(View.VISIBLE);
                     	rl_search.startAnimation(aset);
                     	isScrolling = false;
                	 } else {
                		 rl_search.setVisibility(View.GONE);
                	 }
                	 break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	hideInputMethod(et_message_search);
                	rl_search.setVisibility(View.GONE);
                	isScrolling = true;
                	break;
                case OnScrollListener.SCROLL_STATE_FLING:
                	break;
            }
            Log.i(TAG, "onScrollStateChanged()..., scrollState:" + scrollState + ", firstVisiblePosition()"
            		+ lv_display_all_message.getFirstVisiblePosition() + ", isScrolling:" + isScrolling);
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
        	Log.i(TAG, "onScroll()..., visibleItemCount:" + visibleItemCount + ", firstVisibleItem:" + firstVisibleItem + ", isSliding:" + isSliding + ", getScrollY:" + getScrollY());
        }
    };

	private FileItem getFileItemFromItemView(String name) {
		HashMap<String, FileItem> itemView = messageAdapter
				.getItemView();
		FileItem fileItem;
		// An unknown name gets a new entry with empty transfer and play states, stored in the
		// adapter's map before it is returned.
		if (itemView.containsKey(name)) {
			fileItem = itemView.get(name);
		} else {
			fileItem = new FileItem();
			fileItem.setName(name);
			fileItem.fileTransState = "";
			fileItem.playState = "";
			setFileItemFromItemView(fileItem);
		}
		return fileItem;
	}

	private void setFileItemFromItemView(FileItem fileItem) {
		HashMap<String, FileItem> itemView = messageAdapter
				.getItemView();
		itemView.put(fileItem.getName(), fileItem);
	}

	/**
	 * Always-scroll keeps the list pinned to its last row. Disabled leaves the scroll position
	 * alone.
	 */
	private void updateListView(boolean isBootom) {
		if (isBootom) {
			lv_display_all_message
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			lv_display_all_message
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}
		messageAdapter.notifyDataSetChanged();
	}

	private void registerReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("play_update_item");
		intentfilter.addAction("com.service.ACCOUNT_STATUS_CHANGED");

		intentfilter
				.addAction("GROUP_UPDATE_SUCC_BROADCAST");
		intentfilter.addAction("com.service.FILE_RECEIVED"); // 会议接收文件
		intentfilter.addAction("com.service.GROUP_FILE_RECEIVED"); // 群共享接收文件
		intentfilter.addAction("com.service.MESSAGE_RECEIVED"); // 联系人接收消息
		intentfilter.addAction("com.service.NOTIFY_RECEIVED_GROUP");
		intentfilter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
		intentfilter.addAction("com.service.ACTION_INIT_EMI_MESSAGE");
		intentfilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
		intentfilter.addAction("FILE_DATA_CHANGEED");
		intentfilter.addAction("ACTION_GROUP_EXIT_DELETE");
		intentfilter.addAction("unread sum");
		intentfilter.addAction("over");
		intentfilter.addAction(MessageListFragment.MESSAGE_ALL_CLEAR);
		intentfilter.addAction("com.service.ACTION_SIP_MESSAGE_CLEAR");
		intentfilter.addAction("com.emicall.share.finish");
		intentfilter.addAction("message_draft_update");
		intentfilter.addAction("CLEAR_MESSAGE_ACCOUT");
		intentfilter.addAction("load_localcontact");
		context.registerReceiver(regStateReceiver, intentfilter);
	}

	

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};

	private void sendOrderMessage(String msg) {
		// Sending needs a bound service and an account whose id is not -1. An empty message is
		// dropped silently, and an unbound service only shows a toast.
		if (service != null) {
			if (app.getUserName() != null
					&& app.getUserName().id != -1) {
				try {
					if (!TextUtils.isEmpty(msg)) {
						Log.i(TAG, "sendOrderMessage, sending...");
						service.sendMessage(msg, "", (int) app.getUserName().id);
					}
				} catch (RemoteException e) {
					Log.e(TAG, "Not able to send message");
				}
			} else {
				Log.i(TAG,
								"sendOrderMessage： app.getAccount() == null ");
			}
		} else {
			Toast.makeText(context,
					getResources().getString(R.string.send_message_failed),
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "sendOrderMessage(), Exception:");
		}
	}
}

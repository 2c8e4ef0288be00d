/*
 * Shows the details of one call-log entry or one company-directory contact, and lists logged calls
 * from the calllogs provider under date headers. onCreate first reads the isFromCompany,
 * calllogItem and contactItem extras. It then picks a layout by CRM mode and fills the name,
 * avatar, numbers and buttons either from the contact (company path) or from the call log (other
 * path). Last, it queries the calllogs provider into callLogRows for the list adapter. onClick
 * sends each button to a dial, SMS, chat or CRM-customer screen using the phoneNumber and contact
 * that onCreate settled, and the receiver registered in onCreate is removed in onDestroy.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileNameUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogInfoActivity extends BaseActivity 
	implements View.OnClickListener {
	
	private ImageView avatarView = null;
	private TextView nameView = null;
	private TextView positionView = null;

	private TextView groupView= null;
	private TextView companyView = null;
	private RelativeLayout titleBar = null;
	private ImageView mobileCallButton = null;
	private ImageView smsButton = null;
	private ImageView exCallButton = null;
	private ImageView messageButton = null;

	private TextView extensionText;
	private TextView secondNumberView;

	private TextView mobileTypeView;
	private TextView mobileNumView;
	
	/**
	 * Comes from the contactItem extra and is read only on the company path and by the extension,
	 * chat and office-number buttons, which are wired only on that path.
	 */
	private ContactItem contact = null;
	/**
	 * Comes from the calllogItem extra; it fills the non-company path and is also read by
	 * queryCallLogRows on both paths.
	 */
	private CallLogItem callLog = null;
	private String hexUserId = null;
	private boolean isFromCompany;
	
	/**
	 * Number behind the mobile call and SMS buttons: contact.mobile on the company path, otherwise
	 * the cleaned call-log number.
	 */
	private String phoneNumber;
	private RelativeLayout addCustomerLayout;
	private LinearLayout addCustomerContainer;
	
	/**
	 * 列表
	 */
	ListView logList = null;
	
	/**
	 * 数据
	 */
	List<CallLogRow> callLogRows = null;
	
	/**
	 * 返回按钮
	 */
	private ImageView returnButton = null;
	/**
	 * Supplies the server-status check in onCreate and the set_call_mode choice in onClick.
	 */
	PreferenceStore preferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		app = (EmiCallApplication) getApplication();
		if(DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} 
		Bundle bundle = getIntent().getExtras();
		isFromCompany = bundle.getBoolean("isFromCompany");
		callLog = (CallLogItem) bundle.getSerializable("calllogItem");
		contact = (ContactItem)bundle.getSerializable("contactItem");
		preferences = new PreferenceStore(this);
		// The enterprise id must parse as a decimal int, otherwise parseInt throws. For example,
		// "1000" becomes "000003e8", which is later embedded twice in the chat mid.
		hexUserId = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
		// Only the CRM layout has the add-customer row, so addCustomerLayout and
		// addCustomerContainer stay null in the other layout.
		if(isCrmMode()) {
			setContentView(R.layout.layout_out_calllog_info);
			addCustomerLayout = (RelativeLayout) findViewById(R.id.rl_add_cutomer_to_CRM);
			addCustomerLayout.setOnClickListener(this);
			addCustomerContainer = (LinearLayout) findViewById(R.id.ll_add_cutomer_to_CRM);
			addCustomerContainer.setVisibility(View.VISIBLE);
		}else {
			setContentView(R.layout.layout_company_calllog_info);
		}
		returnButton = (ImageView) findViewById(R.id.btnReturn);
		returnButton.setOnClickListener(this);
		
		Bitmap icon = null;
		// A call-log entry uses the matching local contact's stored photo only when hasImage is
		// set. A company contact is looked up by extension number. A null icon falls back to the
		// default drawable below.
		if(!isFromCompany) {
			ContactItem localContact = LocalContactDBHelper.getInstance().getLocalContactByPhone(callLog.getWebPhoneNumber());
			if (localContact != null&&localContact.hasImage) {
				icon = LocalContactDBHelper.getInstance().getContactImage("", localContact.n_uid, true, CallLogInfoActivity.this, 2);
			}else{
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_calllog);
			}
		} else {
			icon = LocalContactDBHelper.getInstance().getContactImage(contact.number, CallLogInfoActivity.this, 2);
		}
		avatarView = (ImageView) findViewById(R.id.iv_detail_avatar);
		if (icon != null) {
			avatarView.setImageBitmap(icon);
		} else {
			avatarView.setImageResource(R.drawable.default_image_calllog);
		}

		nameView = (TextView) findViewById(R.id.tv_detail_name);
		positionView = (TextView) findViewById(R.id.tv_detail_position);
		groupView = (TextView) findViewById(R.id.tv_detail_group);
		companyView = (TextView) findViewById(R.id.tv_detail_com);

		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		titleBar.setBackgroundResource(com.obvaren.emicall.R.color.title_blue_color);
		
			//公司通讯录
		if (isFromCompany) {
			// Names longer than 10 characters are drawn at size 16.
			if (contact.displayname.length() > 10) {
				nameView.setTextSize(16);
			}
			nameView.setText(contact.displayname);

			String group_name = WebGroupInfo.getInstance().getGroups(contact.n_esnhead, contact.n_groups);
			// The literal string "null" counts as empty, the same as null and "", and the row is
			// then hidden.
			if (group_name != null && !group_name.equals("null") && !"".equals(group_name)) {
				groupView.setText(group_name);
			} else {
				groupView.setText("");
				groupView.setVisibility(View.GONE);
			}
			
			String duty = contact.duty;
			if (duty != null && !duty.equals("null") && !"".equals(duty)) {
				positionView.setText("(" + duty + ")");
			} else {
				positionView.setText("");
				positionView.setVisibility(View.GONE);
			}			
			// The enterprise name is shown only when it differs from the dial-tab label string.
			if (!app.getDisplayEnterpriseName().equals(getResources()
					.getString(R.string.dial_tab_name_text))) {
				companyView.setText(app.getDisplayEnterpriseName());
			}

		} else {
			if (resolveContactName(callLog).length() > 10) {
				nameView.setTextSize(16);
			}
			nameView.setText(resolveContactName(callLog));
		}
		mobileTypeView = (TextView) findViewById(R.id.tv_mobile_type);
		mobileNumView = (TextView) findViewById(R.id.mobile_num);

		extensionText = (TextView) findViewById(R.id.tv_details_extension);
		secondNumberView = (TextView) findViewById(R.id.tv_details_secondno);
		//公司通讯录
		if (isFromCompany) {
			phoneNumber = contact.mobile;
			if  (TextUtils.isEmpty(phoneNumber)) {
				mobileNumView.setText("");
			} else {
				mobileNumView.setText(phoneNumber);
			}
		}else{
			// Each comma-separated number loses a leading "0" when it starts with "01" but not
			// "010". For example, "013800000000,01012345" becomes "13800000000,01012345". split
			// always returns at least one element, so the builder ends with a comma and the
			// deleteCharAt is in range; an empty input yields "".
			String participants = callLog.getWebPhoneNumber();
			String[] participantsArray = participants.split(",");
			StringBuilder sb = new StringBuilder();
			for(String number : participantsArray){
				if(number.startsWith("01")&&!number.startsWith("010")){
					number = number.substring(1);
				}
				sb.append(number+",");
			}
			sb.deleteCharAt(sb.length()-1);
			phoneNumber = sb.toString();

			//针对带下划线的号码，只保留下划线之前的部分
			if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("_")) {
				String prefex = phoneNumber.substring(0, phoneNumber.indexOf("_"));
				phoneNumber = prefex;
			}
			mobileNumView.setText(phoneNumber);
			//判断号码是否是手机号
			boolean isMobile = FileNameUtils.matches(phoneNumber, FileNameUtils.mobilePattern);
			if(isCrmMode()){
				if(isMobile){
					mobileTypeView.setText(R.string.contact_detail_mobile1);
				}else{
					mobileTypeView.setText(R.string.contact_details_other);
				}
			}
			// addCustomerContainer is assigned only in CRM mode, so it is hidden here only when
			// that view exists.
			ContactItem temp = WebCustomerInfo.getInstance().getContactFromCrm(this, phoneNumber);
			if(temp!=null){
				if (addCustomerContainer != null) {
					addCustomerContainer.setVisibility(View.GONE);
				}
				if (temp.displayname != null && !temp.displayname.equals("")) {
					nameView.setText(temp.displayname);
				}
			}
		}

		mobileCallButton = (ImageView) findViewById(R.id.iv_mobile_call);// 手机
		mobileCallButton.setOnClickListener(this);
		
		// The SMS button has a different id in each of the two layouts.
		if(isCrmMode()){
			smsButton = (ImageView) findViewById(R.id.iv_mobile_sms);
		}else{
			smsButton = (ImageView) findViewById(R.id.iv_sms);
		}
		smsButton.setOnClickListener(this);
		
		// With no number shown, both mobile actions are hidden.
		if (TextUtils.isEmpty(mobileNumView.getText())) {
			mobileCallButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}

		//公司通讯录
		if (isFromCompany) {
			// A contact in the local enterprise shows the bare extension. Otherwise the number is
			// formatted with a "-" separator against esndisplay when it is set, or against
			// n_esnhead when it is not.
			if (UserSession.getInstance().isLocalEsn(
					contact.n_esnhead)) {
				extensionText.setText(contact.number);
			} else {
				if(TextUtils.isEmpty(contact.esndisplay)){
					extensionText.setText(UserSession.getInstance().formatNumber(
							contact.number, contact.n_esnhead, "-"));
				}else {
					extensionText.setText(UserSession.getInstance().formatNumber(
							contact.number, contact.esndisplay, "-"));
				}
			
			}

			exCallButton = (ImageView) findViewById(R.id.iv_ex_call);// 短号(分机)
			exCallButton.setOnClickListener(this);
			messageButton = (ImageView) findViewById(R.id.iv_detail_message);
			messageButton.setOnClickListener(this);
			
			// Chat is hidden when there is no extension, when checkServerStatus returns true, or
			// when the contact's esn head differs from the current session's.
			if (TextUtils.isEmpty(extensionText.getText())) {
				exCallButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
			}

			if (ServerUtils.checkServerStatus(this, preferences)) {
				messageButton.setVisibility(View.GONE);
			}
			String currentEnterprise = UserSession.getInstance().getEsnHead();
			if (currentEnterprise == null || !currentEnterprise.equals(contact.n_esnhead)) {
				messageButton.setVisibility(View.GONE);
			}
			String secondNumber = contact.office_phone;
			if  (TextUtils.isEmpty(secondNumber)) {
				secondNumberView.setText("");
			} else {
				// Dashes are dropped, so "0571-8888" shows as "05718888".
				if(secondNumber.contains("-")){
					secondNumber = secondNumber.replace("-", "");
				}
				secondNumberView.setText(secondNumber);
			}
			ImageView otherCallButton = (ImageView) findViewById(R.id.iv_other_call);
			otherCallButton.setOnClickListener(this);
			if (TextUtils.isEmpty(secondNumberView.getText())) {
				otherCallButton.setVisibility(View.GONE);
			}
		}

		logList = (ListView) findViewById(R.id.calllog_list);
		
		//查询数据
		callLogRows = new ArrayList<CallLogRow>();
		// The returned list replaces the empty list made on the line above.
		callLogRows = queryCallLogRows();
		
		/**
		 * 设置数据
		 */
		CallLogAdapter adapter = new CallLogAdapter(this);
		logList.setAdapter(adapter); 
		
		// The receiver handles the calllogs_update and finish_itself actions and is unregistered
		// in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("calllogs_update");
		intentFilter.addAction("finish_itself");
		registerReceiver(updateReceiver, intentFilter);
	}
	
	/**
	 * 是否开启了CRM模式
	 */
	private boolean isCrmMode(){
		// True only for non-company entries where the customer-circle show type is 1 and the
		// call-center show type is neither 4 nor -1.
		if(!isFromCompany&&app.getCustomerCircleShowType()==1&&(app.getCallcenterShowType() != 4)&&(app.getCallcenterShowType() != -1)){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the avatar bitmap from the view before the activity goes away.
		avatarView.setImageResource(0);
		// unregisterReceiver throws when the receiver is not registered, for example if onCreate
		// stopped before registering it, so the exception is caught and logged.
		try {
			unregisterReceiver(updateReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
	}


	/**
	 * 当前通话记录通话人的通话记录数据
	 */
	final List<CallLogRow> queryCallLogRows() {
		
		// Reads every calllogs row newest first. It narrows by a participants prefix only when
		// exactly one number is left after dropping the user's own id. "8001,me" gives
		// "participants like '8001%'", while "8001,8002" leaves no filter. If every number was the
		// user's own id, "" splits to one element and the pattern becomes "%".
		Uri uri = Uri.parse("content://com.obvaren.emicall.db/calllogs");
		String selection = null;
		String[] selectionArgument = null;
		
		if (callLog.getWebPhoneNumber() != null) {
			String[] numArray = callLog.getWebPhoneNumber().split(",");
			String number = new String();
			for (String num : numArray) {
				if (!num.equals(app.getCurrentSipProfile().userId)) {
					number += num + ",";
				}
			}

			if(number.length() != 0) {
				number = number.substring(0, number.length() - 1);
			}
			
			String[] numList = number.split(",");
			
			if (numList.length == 1) {
				selection = "participants like ?";
				selectionArgument = new String[] { numList[0] + "%" };
			}
		}
		
		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgument, "date DESC");
		
		List<CallLogRow> logs = new ArrayList<CallLogRow>();
		
		if (cursor != null && cursor.moveToFirst()) {
			
			String dateValue = "";
			do {
	    		int dateIndex = cursor.getColumnIndex("date");
	    		
	    		// The date column holds epoch milliseconds stored as text.
	    		long date = Long.valueOf(cursor.getString(dateIndex));
	    		
	    		Date dateVal = new Date(date);  
	    		SimpleDateFormat dateFomart = new SimpleDateFormat( "yyyy年MM月dd日");  
	    		String sd = dateFomart.format(dateVal);
	    		
	    		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	    		String st = timeFormat.format(dateVal);
	    		
	    		int typeIndex = cursor.getColumnIndex("type");
	    		String type = cursor.getString(typeIndex);
	    		
	    		// Because rows come sorted by date descending, a header row holding only the day
	    		// is added each time the day changes. For example, A 10:00, A 09:00, B 18:00
	    		// becomes [A, 10:00, 09:00, B, 18:00].
	    		if(dateValue.equals(sd)) {
	    			logs.add(new CallLogRow(null, st, type));
	    		} else {
	    			dateValue = sd;
	    			logs.add(new CallLogRow(sd, null, null));
	    			logs.add(new CallLogRow(null, st, type));
	    		}
	    	} while (cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return logs;
	}
	
	
	/**
	 * With participants present, each participant other than the user's own id is resolved to a
	 * local name and joined by commas. Type 3 and other types give the same result here. Without
	 * participants, the normalized web number is cut at its first 'c' when it contains "conf", so
	 * "8001conf" becomes "8001", and is then resolved alone.
	 */
	private String resolveContactName(CallLogItem log) {
		String contact = "";
		String participants = log.getParticipants();
		String number = log.getWebPhoneNumber();
		if (log.getType() != 3 && participants.length() != 0) {
			String[] names = participants.split(",");

			for (String name : names) {
				if (!name.equals(app.getCurrentSipProfile().userId)) {
					name = resolveContactName(name);
					contact += name + ",";
				}
			}
			if (contact.length() != 0) {
				contact = contact.substring(0, contact.length() - 1);
			}
		}else if (participants.length() != 0) {
			String[] names = participants.split(",");

			for (String name : names) {
				if (!name.equals(app.getCurrentSipProfile().userId)) {
					name = resolveContactName(name);
					contact += name + ",";
				}
			}
			if (contact.length() != 0) {
				contact = contact.substring(0, contact.length() - 1);
			}
		} else {
			// 对号码进行处理

			number = AddressUtil.normalizeNumber((CharSequence) number);
			if (number.contains("conf")) {
				number = number.subSequence(0, number.indexOf('c'))
						.toString();
			}

			contact = resolveContactName(number);
		}

		return contact;
	}
	
	/**
	 * Drops everything from the first underscore, then returns the local contact's display name if
	 * it is non-empty, otherwise the number itself. For example, "8001_3" with no local match
	 * returns "8001".
	 */
	private static String resolveContactName(String number) {
		//针对带下划线的号码，只保留下划线之前的部分
		if(!TextUtils.isEmpty(number)&&number.contains("_")){
			String prefex = number.substring(0, number.indexOf("_"));
			number = prefex;
		}
		String name = "";
		ContactItem con = LocalContactDBHelper.getInstance().getContactByPhone(number);// 根据号码得到本地匹配的联系人姓名
		if (con != null) {
			name = con.displayname;
		}
		if (!TextUtils.isEmpty(name)) {
			return name;
		} else {
			return number;
		}
	}
	
	/**
	 * Holds three text views of a list row; setPrimaryShown shows either the primary view alone or
	 * the secondary and tertiary views together.
	 */
	static final class ItemViews {
		public TextView primaryView;
		public TextView secondaryView;
		public TextView tertiaryView;
		
		public final void setPrimaryShown(boolean isPrimaryShown) {
			if (isPrimaryShown) {
				primaryView.setVisibility(View.VISIBLE);
				secondaryView.setVisibility(View.GONE);
				tertiaryView.setVisibility(View.GONE);
			} else {
				primaryView.setVisibility(View.GONE);
				secondaryView.setVisibility(View.VISIBLE);
				tertiaryView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Header rows carry only date, and call rows carry only time and type, as queryCallLogRows
	 * builds them.
	 */
	static final class CallLogRow {
		public String date = null;
		public String time = null;
		public String type = null;
		
		public CallLogRow(String date, String time, String type) {
			this.date = date;
			this.time = time;
			this.type = type;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
			
		case R.id.iv_ex_call: // 点击分机
			// Dials the extension expanded to a full number with the contact's esn head.
			String phone = UserSession.getInstance().getFullNumber(
					contact.number, contact.n_esnhead);
			CallUtils.callNumber(this, phone, this.getClass().getName());
			break;
		case R.id.iv_detail_message:
			String senderEncode = "sip:" + UserSession.getInstance().getFullNumber(
					contact.number, contact.n_esnhead) + "@"
					+ WebUrlManager.getInstance().getServerHost();
			String name;
			// Puts the numerically smaller user id first, so the mid does not depend on who opens
			// the chat. For example, user 8002, contact 8001 and hex 000003e8 give
			// "g_8001_000003e8_8002_000003e8". Both ids must parse as longs.
			if (Long.parseLong(WebUrlManager.getInstance().getUserName()) < Long
					.parseLong(contact.number.trim())) {
				name = "g_" + WebUrlManager.getInstance().getUserName() + "_"
						+ hexUserId + "_" + contact.number.trim()
						+ "_" + hexUserId;
			} else {
				name = "g_" + contact.number.trim() + "_"
						+ hexUserId + "_"
						+ WebUrlManager.getInstance().getUserName() + "_" + hexUserId;
			}
			
			WebMeeting meeting = new WebMeeting();
			meeting.setMid(name);
			meeting.setMname(contact.displayname);
			meeting.setQuantity("1");
			meeting.setMRID("");
			meeting.setXRID("");
			meeting.setUid(WebUrlManager.getInstance().getUserName()
				+ "," + contact.number.trim());
			meeting.setDescription(WebUrlManager.getInstance().getUserName());
			meeting.setMtime(System.currentTimeMillis() + "");
			// Updates the meeting row when its mid already exists, otherwise inserts it, and then
			// opens MessageActivity with the sip sender and that mid.
			if (DBHelper.getInstance().getWebMeetingByMid(name) == null) {
				DBHelper.getInstance().insertWebMeeting(meeting);
			} else {
				DBHelper.getInstance().updateWebMeeting(meeting);
			}
			Intent intent = new Intent(CallLogInfoActivity.this,
					MessageActivity.class);
			intent.putExtra("sender", senderEncode);
			intent.putExtra("TALK_WEBMEETING_MID", name);
			startActivity(intent);
			break;
		case R.id.iv_other_call:
			String number;
			// With set_call_mode 1 the displayed office number is dialled; with any other value
			// the contact's full extension is dialled. An empty number dials nothing.
			int calitType = preferences.getInt("set_call_mode", 0);
			if (calitType == 1) {
				number = secondNumberView.getText().toString();
			} else {
				number = UserSession.getInstance().getFullNumber(
						contact.number, contact.n_esnhead);
			}
			if (number.length() > 0) {
				CallUtils.callNumber(this, number, this.getClass().getName());
			}
			break;
		case R.id.iv_mobile_call:
			if(phoneNumber.length()>0){
				// For that province the system dialer is started with ACTION_CALL from the
				// application context, which needs FLAG_ACTIVITY_NEW_TASK; otherwise the call goes
				// through CallUtils.
				if (ServerUtils.isSzdjProvince(this)) {
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent inten = new Intent(Intent.ACTION_CALL, uri);
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					app.getApplicationContext().startActivity(inten);
				} else {
					CallUtils.callNumber(this, phoneNumber, this.getClass().getName());
				}
			}
			break;
		// Both layouts' SMS ids open the messaging app addressed to phoneNumber.
		case R.id.iv_mobile_sms:
		case R.id.iv_sms:
			Intent sendSmsIntent = new Intent();
			sendSmsIntent.setAction(Intent.ACTION_SENDTO);
			sendSmsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendSmsIntent.setData(Uri.parse("smsto:" + phoneNumber));
			startActivity(sendSmsIntent);
			break;
		case R.id.rl_add_cutomer_to_CRM:
			// Passes the displayed number and a flag marking that the request came from the call
			// log.
			Intent intent2 = new Intent(this,CreateNewCustomerActivity.class);
			intent2.putExtra("cm_mobile", mobileNumView.getText().toString());
			intent2.putExtra("add_customer_from_call_log", true);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built when the field is initialized, holding a reference to this activity.
	 */
	private BroadcastReceiver updateReceiver = new CallLogReceiver(this);

}

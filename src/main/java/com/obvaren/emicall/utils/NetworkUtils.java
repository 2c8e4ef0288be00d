/*
 * Starts outgoing calls by one of two routes, chosen by the application's call-in type. Call-in
 * type 1 runs a background thread that queries the exchange over SIP and then dials the callback
 * number through the phone's own dialer. Other types rewrite the number into an account, extension
 * or prefixed external number and open the in-call screen. The static `_context`, the progress
 * dialog `pd` and the static `handler` form shared state. `call_sip` must run first so that the
 * handler and the thread have a context to use for toasts and dialogs.
 */
package com.obvaren.emicall.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.DialBackActivity;
import com.obvaren.emicall.web.WebURlUtil;

public class NetworkUtils {
	
	private static final int TOAST_NO_MOBILE = 5;//无可用SIM卡
	private static final int SHOW_PROGRESSDIA = 1;//显示进度对话框
	private static final int DISSMISSPREGRESSDIA_FINISH = 2;//关闭进度对话框
	private static final int TOAST_INVALID_CALLING = 3;//回拨提示
	private static final int TOAST_NO_PBX=4;//回拨号码未获取到
	private static final int TIME_OF_RESPOND = 3000;//查询程控交换机最长时间
    private static final int TIME_OF_QUERY = 200; //每次查询间隔时间
	/**
	 * Set by each `call_sip` call and read later by `handler` and `callThread`. With two
	 * overlapping calls, the later context wins.
	 */
	private static Context _context;
	/**
	 * Get the active network info.
	 * 
	 * @return the active network info, or null if unavailable
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		// Returns null in three cases: a null context, a missing ConnectivityManager, or no active
		// network. Callers cannot tell these cases apart.
		NetworkInfo ni = null;
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				ni =  mConnMgr.getActiveNetworkInfo();
			}
		}
		
		return ni;
	}
	/**
	 * 
	 * @param context
	 * @param number number(s) to call, comma separated for several participants
	 * @param uri value passed as the "notify" extra
	 */
	public static void call_sip(final Context context, String number,
			final String uri) {
		_context = context;
		final EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
		// A call needs both a logged-in user name and a loaded account item. Without either, a
		// failure toast is shown and nothing is dialed.
		if (app.getUserName() == null || WebURlUtil.getInstance().getAccountItem()==null) {
			Toast.makeText(context, context.getResources().getString(R.string.call_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		final ContactItem account = WebURlUtil.getInstance().getAccountItem();
		// Call-in type 1 shows the waiting dialog, hands off to `callThread` and returns. It skips
		// the SIP registration check and all number rewriting below.
		if (app.getCallinType() == 1) {
		    handler.sendEmptyMessage(1);
			callThread(app,number);
			return;
		}
		if (!app.isSipRegisted()) {
			Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getResources().getString(R.string.call_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		

		if (TextUtils.isEmpty(number)) {
			return;
		}
		int participants=1;
		boolean isCallOutside = false;
		//普通话机构成: 通信区_分机号		
		if (number.length() == 9 && number.contains("_")) {
			// A 9-character "AAAA_BBBB" number is split around the underscore. If AAAA equals the
			// account's esn, only BBBB is kept. For example, "1234_5678" with esn "1234" becomes
			// "5678". Any other esn gives "12345678".
			if (WebURlUtil.getInstance().getAccountItem().esn!=null&&WebURlUtil.getInstance().getAccountItem().esn.equals(number.substring(0, 4))){
				number = number.substring(5, 9);
			}else{
				number = number.substring(0, 4) + number.substring(5, 9);
			}
		} else if (number.length() == 8) {
		}
		
		// Each comma-separated number not found as an account gets a "9" prefix (not in the Szdj
		// version, see below) and marks the call as outside; the trailing comma is trimmed after the loop.
		String[] arrNum = number.split(",");		
		if(arrNum.length>1){
			String result ="";
			for (String num : arrNum) {
				ContactItem item = DBHelper.getInstance().getContactByAccount(num);
				if (item == null) {
					if (!Common.isVersionSzdj(app)) {
						num = "9"+num;
					}
					isCallOutside = true;
				}
				result+=num+",";
			}
			// Drops the trailing comma that the loop appended after the last number.
			number = result.substring(0, result.length()-1);
			participants = arrNum.length;
		}else if(arrNum.length==1){
			ContactItem item = DBHelper.getInstance().getContactByAccount(number);
			ContactItem esnItem = DBHelper.getInstance().getContactByEsnNumber(number);
			// The single number counts as outside only if it matches neither an account nor an esn
			// number. In that case it is replaced with the local contact's number, prefixed with
			// "9".
			if (item == null && esnItem == null) {
				number = "9"+LocalContactDBHelper.getInstance().getNumber(number);
				isCallOutside = true;
			}
		}
		
		// number.substring(1) strips the "9" prefix added above to a single number before dialing directly.
		if (isCallOutside && Common.isVersionSzdj(app)) {
			directCall(arrNum.length > 1 ? number : number.substring(1), app);
			return;
		}
		// Outside calls are refused when the account's permission is 0 or its callintype is 0.
		// Each refusal shows its own toast, so calls to known accounts are not affected.
		if (isCallOutside && account.permission == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.response_808), Toast.LENGTH_SHORT).show();
			return;
		}
		if (isCallOutside && account.callintype == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.callback_tips_no_right), Toast.LENGTH_SHORT).show();
			return;
		}
		
		 Intent in = new Intent("com.obvaren.emicall.phone.action.INCALL");
		 in.putExtra("notify", uri);
		 in.putExtra("callee", number);	 
		 in.putExtra("participants", participants);
		 in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 // The intent's flags and extras stay the same in both branches. Only callintype 4 sends
		 // the intent explicitly to DialBackActivity instead of resolving it by action.
		 if (account.callintype!=4){
			 context.startActivity(in);
		 }else{
			 in.setClass(app.getApplicationContext(), DialBackActivity.class);
			 context.startActivity(in);
		 }
		return;
	}
	
	/**
	 * Created on SHOW_PROGRESSDIA and dismissed by the other messages. It stays referenced after
	 * dismissal, which is why `isShowing()` is checked.
	 */
	private static ProgressDialog pd = null;
	/**
	 * Runs dialog and toast work posted from `callThread`, because that thread must not touch UI
	 * objects directly. Every case reads `_context`.
	 */
	private static Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESSDIA:
				pd = new ProgressDialog(_context);
		        pd.setMessage(_context.getResources().getString(R.string.callback_tips_waiting));
		        pd.setCancelable(true);
		        pd.show();
				break;
			case DISSMISSPREGRESSDIA_FINISH:
				// No null check here, so DISSMISSPREGRESSDIA_FINISH must only follow a
				// SHOW_PROGRESSDIA.
				pd.dismiss();
				break;
			case TOAST_INVALID_CALLING:
				if(pd != null && pd.isShowing()){
		        	pd.dismiss();
		        }
				Toast.makeText(_context, _context.getResources().getString(R.string.callback_tips), Toast.LENGTH_SHORT).show();
				break;
			case TOAST_NO_PBX:
				if(pd != null && pd.isShowing()){
		        	pd.dismiss();
		        }
				Toast.makeText(_context, _context.getResources().getString(R.string.callback_tips_no_pbx), Toast.LENGTH_SHORT).show();
				break;
			case TOAST_NO_MOBILE:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				Toast.makeText(_context, _context.getResources().getString(R.string.callback_tips_no_moblie), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	private static void callThread(final EmiCallApplication app,final String num){
	    Thread t = new Thread("CallThread") {
            
            @Override
            public void run() {
            	WebURlUtil.getInstance().getAccountItem();
            	String tmpNumber = num;
            	ContactItem item = DBHelper.getInstance().getContactByAccount(num);
            	// Numbers without an account, or ones taken from local contacts, are dialed
            	// directly in the Szdj version. Otherwise they get the "9" prefix on their local
            	// contact number.
            	if (item == null || item.isFromLocalContacts) {
            		if( Common.isVersionSzdj(app)){
            			directCall(num,app);
            			handler.sendEmptyMessage(DISSMISSPREGRESSDIA_FINISH);
            			return;
            		}else{
            			tmpNumber = "9"+LocalContactDBHelper.getInstance().getNumber(num);
            		}
            	}
            	
            	// Asks the agent for the external number and sends the extension. It then polls
            	// `getRespond()` every 200 ms until the value is no longer -1 or 3000 ms pass,
            	// which is at most about 15 sleeps. When SIP is not registered, this wait is
            	// skipped entirely.
            	if (app.isSipRegisted()){
            		EmiCallAgent.requestExternalNumber(app);
    				EmiCallAgent.sendExtensionNumber(app, tmpNumber);
    				long begintime = System.currentTimeMillis();
    				do{
    					if(EmiCallAgent.getInstance() != null) {
    						if(EmiCallAgent.getInstance().getRespond() != -1){
    							break ;
    						}
    					}
    					try {
							Thread.sleep(TIME_OF_QUERY);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    				while(System.currentTimeMillis()- begintime <= TIME_OF_RESPOND);
            	}
            	// An empty callback number after the wait means the exchange gave none, so the
            	// user gets the no-PBX toast.
            	if(TextUtils.isEmpty(app.getCallbackNo().trim())){
            		handler.sendEmptyMessage(TOAST_NO_PBX);
            	}else {
                    String[] arrNum = num.split(",");
                    // Callback dialing supports a single number only. A comma-separated list only
                    // shows a toast.
                    if(arrNum.length > 1){
                        handler.sendEmptyMessage(TOAST_INVALID_CALLING);
                    }else{
                    	if(!SysUtil.isCanUseSim(_context)){
                    		handler.sendEmptyMessage(TOAST_NO_MOBILE);
                    		return;
                    	}
                        // Without a 200 response, the dial string is callback number, two commas,
                        // the target number and an encoded '#'. For example, "800" and "91234"
                        // give "800,,91234%23". With a 200 response, only the callback number is
                        // dialed.
                        String totalNumber = app.getCallbackNo().trim() + ",," + tmpNumber + "%23";
                        if(app.isSipRegisted() && EmiCallAgent.getInstance() != null && EmiCallAgent.getInstance().getRespond() == 200 ){
                        	totalNumber = app.getCallbackNo().trim();
                        }
                        Uri phone_number = Uri.parse("tel:"+ totalNumber);
                        Intent it = new Intent("android.intent.action.CALL",phone_number);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        app.getApplicationContext().startActivity(it);
                        // A log entry is written for the dialed target, not for the callback
                        // number.
                        insertCallLog(app,tmpNumber);
                        // Only dismisses if the dialog is still up, because the user may have
                        // cancelled it.
                        if(pd != null && pd.isShowing()){
                        	handler.sendEmptyMessage(DISSMISSPREGRESSDIA_FINISH);
                        }                    	
                    }
            	}
            }
        };
        t.start();
	}
	
	/**
	 * Stores the entry through SipManager.CALLLOG_URI, then broadcasts the same values as
	 * "calllogs_update" so that open call-log views can refresh.
	 */
	private static void insertCallLog(EmiCallApplication app,String num){
		ContentValues cv = CallLogHelper.logValuesForCall(app,app.getUserName(), 0L, num);
		app.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
		Intent intent = new Intent("calllogs_update");
		intent.putExtra("call_log_info", cv);
		app.sendBroadcast(intent);
	}
	
	/**
	 * Picks one preference key and prompt text per call-in type. The first call for a key sets the
	 * key's flag and broadcasts the hint, then returns true. Later calls for the same key return
	 * false. The callback-type checks run after the mobile-type choice, so they override its text.
	 */
	private static boolean showFirstHint(Context context, String num, String action) {
        PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(context);
        String key = "hint_gsm";
        String text = context.getString(R.string.prompt_gsm_call_unicom);
        EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
        ContactItem account = WebURlUtil.getInstance().getAccountItem();
        if (account != null && account.mobile != null) {
            int t = SysUtil.getMobileNoType(account.mobile);
            // 1: Unicom number
            if (t != 1) {
                text = context.getString(R.string.prompt_gsm_call_other);
            }
        }
        // Type 0 uses the inner-call text. Types 2 and 3 share the "hint_voip" key, so whichever
        // type is seen first is the only one that shows its prompt.
        if (app.getCallinType() == 0) {
            key = "hint_voip";
            text = context.getString(R.string.prompt_inner_call);
        }
        if (app.getCallinType() == 2 || app.getCallinType() == 3) {
            key = "hint_voip";
            text = context.getString(R.string.prompt_voip_call);
        }
        
        if (app.getCallinType()== 4) {
        	 key = "hint_callback";
        	 text = context.getString(R.string.prompt_callback);
        }
        boolean hasHint = prefsWrapper.getBoolean(key, false);
        if (!hasHint) {
            prefsWrapper.put(key, true);
            
            // display prompt
            Intent it = new Intent("com.obvaren.emicall.action.hint");
            it.putExtra("text", text);
            it.putExtra("num", num);
            it.putExtra("action", action);
            app.sendBroadcast(it);
            return true;
        } else {
            return false;
        }
    }
	
	 /**
	  * Sends an ACTION_CALL intent for a tel: URI through the application context. The NEW_TASK
	  * flag is needed because no activity is attached to the context.
	  */
	 static void directCall(String num,EmiCallApplication app){
		Uri phone_number = Uri.parse("tel:"+ num);
        Intent it = new Intent("android.intent.action.CALL",phone_number);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        app.getApplicationContext().startActivity(it);
	}
}

/*
 * Routes an outgoing call according to stored settings and the contact cache. The call goes
 * through the system phone apps (possibly via a callback number), through a background CallThread
 * in callback mode, or by starting the app's in-call screen with the normalized callee. Calls made
 * through the phone apps are also written to the app's call log and broadcast. The static
 * appContext, progressDialog and handler are shared with CallThread and CallMessageHandler, so
 * callNumber or callFromContact must set appContext before any handler message is sent.
 */
package com.obvaren.emicall.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.CacheRegistry.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.ui.DialBackActivity;

import java.util.ArrayList;
import java.util.List;

public final class CallUtils {
    
    /* 回拨等待框 */
    static ProgressDialog progressDialog = null;
    /**
     * Set by callNumber and callFromContact and read by CallMessageHandler and CallThread for
     * dialogs, toasts and resources; it keeps the last context passed in.
     */
    static Context appContext;
    
    /**
     * Created when this class is first initialized, so its messages run on the Looper of that
     * thread; Handler's default constructor throws if that thread has no Looper.
     */
    static Handler handler = new CallMessageHandler();

    /**
     * 获取当前活动的网络信息.
     * 
     * @param context - 上下文
     * @return 当前活动网络信息, 无法获取时为null
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Mode 1 from the set_call_mode preference dials through the phone apps. Any other value
     * (default 0) requires a current SIP profile and contact, then uses either the callback thread
     * or the in-call screen. Numbers of length 9 or more that contain '_' are normalized first on
     * both paths.
     */
    public static void callNumber(Context context, String callNum, String contactName) {
        
        appContext = context;
        EmiCallApplication mApplication = (EmiCallApplication) context.getApplicationContext();
        int callmode = new PreferenceStore(mApplication)
            .getInt("set_call_mode", 0);
        
        Logger.info("NetworkUtils", "1 call num: " + callNum);
        if (callmode == 1) {
            
            // Normalization always removes the character at index 4, and also drops the first four
            // characters when they equal the current contact's n_esnhead. Example: "1234_5678"
            // becomes "5678" with head 1234 and "12345678" with any other head.
            if (callNum.length() >= 9 && callNum.contains("_")) {
                String numberHead = callNum.substring(0, 4);
                if (WebUrlManager.getInstance().getContact().n_esnhead != null
                    && WebUrlManager.getInstance().getContact().n_esnhead
                    .equals(numberHead)) {
                    callNum = callNum.substring(5, callNum.length());
                } else {
                    callNum = callNum.substring(0, 4) + callNum.substring(5, callNum.length());
                }
            }
            
            String mobilNumber = "";
            ContactItem contactItem = ContactCache.getInstance().getContactByNumber(callNum);
            
            if (contactItem != null) {
                mobilNumber = contactItem.mobile;
            } else {
                mobilNumber = callNum;
            }
            
            // A cached contact with a blank mobile falls back to the callback route: the callback
            // number, two commas, the original number and an encoded '#'.
            if (StringUtils2.isBlank(mobilNumber) && !StringUtils2.isBlank(callNum)) {
                String strNum = mApplication.getCallbackNo().trim() + ",," + callNum + "%23";
                dialWithChooser(mApplication, strNum);
                insertCallLog2(mApplication, callNum);
            } else {
                dialAndLog(mobilNumber, mApplication);
            }
        } else {
            
            UserSession.getInstance();
            ContactItem profile = UserSession.getCurrentContact();
            // Both checks come before any dialing, so later code reads profile.permission and
            // profile.callintype without a null check.
            if (EmiCallApplication.getCurrentSipProfile() == null || profile == null) {
                Toast.makeText(context, context.getResources().getString(R.string.call_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 回拨
            if (EmiCallApplication.getCallinType() == 1) {
                // Code 1 shows the waiting dialog before the thread starts; CallThread later
                // closes it with code 2 or replaces it with a toast through code 3 or 4.
                handler.sendEmptyMessage(1);
                CallThread thread = new CallThread("CallThread", callNum, mApplication);
                thread.start();
            } else {
                // Sent to the in-call screen as participants; for a list it becomes the number of
                // comma-separated entries.
                int groupcall = 1;
                if (!mApplication.isSipActive()) {
                    Toast.makeText(context.getApplicationContext(),
                        context.getApplicationContext().getResources().getString(R.string.call_failed),
                        Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(callNum)) {
                    
                    if (callNum.length() >= 9 && callNum.contains("_")) {
                        String numberHead = callNum.substring(0, 4);
                        if (WebUrlManager.getInstance().getContact().n_esnhead != null
                            && WebUrlManager.getInstance().getContact().n_esnhead
                            .equals(numberHead)) {
                            callNum = callNum.substring(5, callNum.length());
                        } else {
                            callNum = callNum.substring(0, 4) + callNum.substring(5, callNum.length());
                        }
                    }
                    
                    boolean isusa = false;
                    // Example outside that province: "100,200" with only 100 cached becomes
                    // "100,9200", with groupcall 2 and isusa true.
                    String arrNumber[] = callNum.split(",");
                    if (arrNumber.length > 1) {
                        groupcall = arrNumber.length;
                        String number = "";
                        for (String item : arrNumber) {
                            // 缓存中找不到的号码加前缀9
                            if (ContactCache.getInstance().getContactByNumber(item) == null) {
                                // Numbers not found in the cache get a "9" prefix (not in that
                                // province, see below) and are treated as outside calls, which
                                // need extra permission below.
                                if (!ServerUtils.isSzdjProvince(mApplication)) {
                                    item = "9" + item;
                                }
                                isusa = true;
                            }
                            number += item + ",";
                        }
                        callNum = number.substring(0, number.length() - 1);
                    } else if (arrNumber.length == 1) {
                        // A single uncached number is mapped through the local contact table and
                        // gets a 9 prefix. A cached one is dialed as head plus number when its
                        // n_esnhead differs from the user's or the user has none.
                        ContactItem item = ContactCache.getInstance().getContactByNumber(callNum);
                        if (item == null) {
                            callNum = LocalContactDBHelper.getInstance().getNumber(callNum);
                            callNum = "9" + callNum;
                            isusa = true;
                            groupcall = 1;
                        } else {
                            String esnheadCurrentUser = UserSession.getInstance().getEsnHead();
                            // 非本地联系人
                            if (esnheadCurrentUser == null
                                || !esnheadCurrentUser.equals(item.n_esnhead)) {
                                callNum = item.n_esnhead + item.number;
                                Logger.info("NetworkUtils", "2 call num: " + callNum);
                            }
                            groupcall = 1;
                        }
                    }
                    if (isusa && ServerUtils.isSzdjProvince(mApplication)) {
                        // In this province outside numbers go out over the phone line, so the "9"
                        // added above to a single number is stripped again.
                        if (arrNumber.length == 1) {
                            callNum = callNum.substring(1);
                        }
                        // For a list in that province no 9 was added, so the joined list is dialed
                        // as is.
                        dialAndLog(callNum, mApplication);
                    } else {
                        // Outside numbers are refused when the profile's permission is 0 or its
                        // callintype is 0, each with its own toast; cached numbers skip both
                        // checks.
                        if (isusa && profile.permission == 0) {
                            Toast.makeText(context, context.getResources().getString(R.string.response_808),
                                Toast.LENGTH_SHORT).show();
                        } else if (isusa && profile.callintype == 0) {
                            Toast.makeText(context, context.getResources().getString(R.string.callback_tips_no_right),
                                Toast.LENGTH_SHORT).show();
                        } else {
                            // The new-task flag lets the screen start from a non-Activity context,
                            // and single-top avoids a second copy when it is already on top. With
                            // callintype 4 the same extras go to DialBackActivity explicitly
                            // instead.
                            Intent intent = new Intent("com.obvaren.emicall.phone.action.INCALL");
                            intent.putExtra("notify", contactName);
                            intent.putExtra("callee", callNum);
                            intent.putExtra("participants", groupcall);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (profile.callintype != 4) {
                                context.startActivity(intent);
                            } else {
                                intent.setClass(mApplication.getApplicationContext(), DialBackActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dials a contact number through the phone apps only. A leading 9 is stripped, the '_' form is
     * normalized as in callNumber, and a cached contact's mobile replaces the number. An empty
     * mobile makes dialAndLog return without dialing or logging.
     */
    public static void callFromContact(Context context, String phone) {
        
        appContext = context;
        EmiCallApplication mApplication = (EmiCallApplication) context.getApplicationContext();
        if (phone.startsWith("9")) {
            phone = phone.substring(1, phone.length());
        }
        
        if (phone.length() >= 9 && phone.contains("_")) {
            String numberHead = phone.substring(0, 4);
            if (WebUrlManager.getInstance().getContact().n_esnhead != null
                && WebUrlManager.getInstance().getContact().n_esnhead.equals(numberHead)) {
                phone = phone.substring(5, phone.length());
            } else {
                phone = phone.substring(0, 4) + phone.substring(5, phone.length());
            }
        }
        
        String phoneMobile = "";
        ContactItem contactItem = ContactCache.getInstance().getContactByNumber(phone);
        if (contactItem != null) {
            phoneMobile = contactItem.mobile;
        } else {
            phoneMobile = phone;
        }
        
        dialAndLog(phoneMobile, mApplication);
    }

    /**
     * 记录通话信息.
     * 
     * @param callid - 通话号码
     */
    static void insertCallLog2(EmiCallApplication context, String callid) {
        Logger.info("NetworkUtils", "insertCallLog()...");
        // date starts at 0, so the entry always gets the current time and a duration of 0.
        long date = 0;
        long duration = 0;
        SipProfile account = EmiCallApplication.getCurrentSipProfile();
        if (account == null) {
            return;
        }
        final ContentValues cv = new ContentValues();
        cv.put("number", account.username);
        if (date <= 0) {
            duration = 0;
            date = System.currentTimeMillis();
        }
        cv.put("date", date);
        // A null callid logs the current session: the first admin in SessionInfo's list comes
        // first, then everyone else, each with one leading 9 removed. Example: admin "9300" and
        // members "400" and "9500" give "300,400,500".
        if (callid == null) {
            
            // 群管理员排在参与者列表首位
            StringBuilder participants = new StringBuilder();
            ContactItem itemAdmin = null;
            for (ContactItem item : SessionInfo.getInstance().getCopyList()) {
                if (item.isAdminRole()) {
                    itemAdmin = item;
                    if (itemAdmin.number.startsWith("9")) {
                        participants.append(itemAdmin.number.substring(1, itemAdmin.number.length()));
                    } else {
                        participants.append(itemAdmin.number);
                    }
                    participants.append(",");
                    break;
                }
            }
            
            // 将其他联系人添加到参与者列表
            for (ContactItem item : SessionInfo.getInstance().getCopyList()) {
                if (item == itemAdmin) {
                    continue;
                }
                if (item.number.startsWith("9")) {
                    participants.append(item.number.substring(1, item.number.length()));
                } else {
                    participants.append(item.number);
                }
                participants.append(",");
            }
            
            // Drops the trailing comma; an empty list logs an empty participants string.
            if (participants.length() > 0) {
                participants.deleteCharAt(participants.length() - 1);
            }
            
            cv.put("participants", participants.toString());
        } else {
            cv.put("participants", callid.startsWith("9") ? callid.substring(1, callid.length()) : callid);
        }
        
        cv.put("type", 2);
        cv.put("new", 0);
        if (duration > 0) {
            duration = System.currentTimeMillis() / 1000;
        }
        cv.put("duration", duration);
        cv.put("account_id", account.accountId);
        cv.put("status_code", "200");
        cv.put("status_text", "OK");
        cv.put("numbertype", "0");

        // Nothing is logged if no SIP profile is current.
        context.getContentResolver().insert(CallLogContract.CONTENT_URI, cv);
        // Listeners of calllogs_update receive the same ContentValues that were inserted, as the
        // call_log_info extra.
        Intent intent = new Intent("calllogs_update");
        intent.putExtra("call_log_info", cv);
        context.sendBroadcast(intent);
    }

    /**
     * Logs before dialing; an empty or null callee does neither.
     */
    public static void dialAndLog(String callee, EmiCallApplication mApplication) {
        
        if (TextUtils.isEmpty(callee)) {
            return;
        }
        
        // 记录通话信息
        insertCallLog2(mApplication, callee);
        
        dialWithChooser(mApplication, callee);
    }

    /**
     * 弹出拔号选择框.
     * 
     * @param context - 上下文
     * @param phoneNumber - 被叫方电话号码串
     */
    public static void dialWithChooser(Context context, String phoneNumber) {

        // Each app that handles ACTION_CALL for this tel: URI gets its own package-bound intent,
        // except packages matched by isExcludedPackage.
        final Uri number = Uri.parse("tel:" + phoneNumber);
        final Intent callIntent = new Intent(Intent.ACTION_CALL, number);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> ril = pm.queryIntentActivities(callIntent, 0);

        // 包含CallINtent的应用
        List<Intent> intentList = new ArrayList<Intent>();

        if (ril != null) {
            
            for (ResolveInfo resolveInfo : ril) {
                if (null != resolveInfo ){
                    Intent intent = null;
                    intent = new Intent(Intent.ACTION_CALL, number);
                    final String packageName = resolveInfo.activityInfo.packageName;
                    
                    if (!isExcludedPackage(packageName)) {
                        intent.setPackage(packageName);
                        intentList.add(intent);
                    }
                }
            }
            
            // One app starts directly, and with none nothing happens. Several open a chooser whose
            // target is the first intent and whose EXTRA_INITIAL_INTENTS are the rest.
            // FLAG_ACTIVITY_NEW_TASK is needed because context may be the application context.
            int size = intentList.size();
            if (size == 1) {
                Intent intent = intentList.remove(0);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (size > 1) {
                Intent intent = Intent.createChooser(intentList.remove(0), context.getString(R.string.whichApplication));
                if (null != intent) {
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Description: 表明是否是排除的电话应用包.
     * @param packageName - 电话应用包名
     * @return false - 不是排除的应用包; true - 是排除的应用包
     */
    private static boolean isExcludedPackage(String packageName) {
        // Matching is by substring, so any package name containing one of these words, such as
        // this app's own, is left out of the chooser.
        final String[] EXCLUDED_PACKAGES = {"obvaren", "skype", "smartdialer"};
        for (String packg : EXCLUDED_PACKAGES) {
            if (packageName.contains(packg)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Description:是否Wifi网络环境
     * @return boolean
     */
    public static boolean isWifiConnected(Context appContext) {
		// True only when there is an active network and its type is Wi-Fi; the parameter shadows
		// the static appContext field.
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();  
	    return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI; 
    }
}

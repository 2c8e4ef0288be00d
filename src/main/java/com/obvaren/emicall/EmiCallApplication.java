/*
 * Application singleton that, at startup, reads the first SIP account row from the content
 * provider and passes it to WebUrlManager. It also restores server host, ports and feature flags
 * from PreferenceStore and installs the crash handler. Most setters update both the field and its
 * preference key, so values survive a restart. The show-type setters broadcast an intent only when
 * the value really changes. When a callback number and a real enterprise name are both set, the
 * device contacts gain an entry with that name and number. It also creates a shared Volley request
 * queue on first use.
 */
package com.obvaren.emicall;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyLog;
import com.baidu.mapapi.BMapManager;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.CrashHandler;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;

import java.io.File;
import java.util.List;

public class EmiCallApplication extends Application{
	/**
	 * Assigned in onCreate, so getInstance returns null if called before the platform creates the
	 * application.
	 */
	private static EmiCallApplication instance;
	private AppActivityManager uiManager = null;
	
	/**
	 * Held in memory only and not persisted; it changes through refreshSipState or setSipActive.
	 */
	private boolean sipActive = false;
	
	public BMapManager mapManager;
	
	private boolean alertShown = false;
	
	private boolean autoCallback;
    private String callbackNo;
    private Integer providerType;
    private String enterpriseName;

    private boolean meetingPrivilege;

	private boolean videoMeetingPrivilege;

	public final boolean isMeetingPrivilege() {
		return meetingPrivilege;
	}

	public final boolean isVideoMeetingPrivilege() {
		return videoMeetingPrivilege;
	}

	/**
	 * The value is persisted on every call, but the broadcast fires only on a change. For example,
	 * from the unset default -1, setting 2 broadcasts; setting 2 again only rewrites the
	 * preference.
	 */
	public final void setCallcenterShowType(int type) {
        boolean update = callcenterShowType != type;

        callcenterShowType = type;

        new PreferenceStore(this).put("callcenter_show_type", callcenterShowType);
        if (update) {
            sendBroadcast(new Intent("callcenter_show_change"));
        }
    }

    public final int getCallcenterShowType() {
        return callcenterShowType;
    }

	/**
	 * All but callcenterMaxSeats are loaded in onCreate with their defaults. callcenterMaxSeats
	 * stays 0 until setCallcenterMaxSeats or loadCallcenterMaxSeats runs.
	 */
	private int telemarketShowType;
	private int callcenterShowType;
    private int checkinShowType;
    private int customerCircleShowType;
    private int callcenterMaxSeats;

	
	/**
	 * The key "meeting_previlege" must match the spelling onCreate reads, or the privilege resets
	 * to false on restart.
	 */
	public final void setMeetingPrivilege(boolean privilege) {
		System.out.println("hahah" + privilege);
		meetingPrivilege = privilege;
		new PreferenceStore(this).put("meeting_previlege", meetingPrivilege);
	}

	public final void setVideoMeetingPrivilege(boolean privilege) {
		videoMeetingPrivilege = privilege;
		new PreferenceStore(this).put("video_meeting_previlege", videoMeetingPrivilege);
	}



	/**
	 * A single instance is shared by every caller of getLayoutParams, so changes made through it
	 * are visible everywhere.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	
	private boolean hideOfflineContacts;
	
	private Integer contactsType;
	
	/**
	 * Created lazily, and only by the receipt-state accessors.
	 */
	private PreferenceStore prefs;
	
	private int joinVideoMeetingPersons;
	
	/**
	 * Reads the store held by UserSession rather than one built on this context, with false when
	 * the key is absent.
	 */
	public static boolean isAutoAnswer() {
		return UserSession.getInstance().getPreferenceStore().getBoolean("auto_answer", false);
	}
	
	public static void setAutoAnswer(boolean autoAnswer) {
		UserSession.getInstance().getPreferenceStore().put("auto_answer", autoAnswer);
	}
	
	public static EmiCallApplication getInstance(){
		return instance;
	}
	
	public final NotificationHelper getCallService(){
		return NotificationHelper.getInstance(this);
	}
	
	/**
	 * Order matters here. The instance and the DB context are set before the account query, which
	 * needs the content resolver, and the profile is handed to WebUrlManager before any setting is
	 * restored.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		uiManager = AppActivityManager.getInstance();
		
		DBHelper.getInstance();
		DBHelper.setAppContext(this);
		WebUrlManager.getInstance().setContext(this);
		
		SipProfile profile = loadSipProfile();
		
		WebUrlManager.getInstance().setProfile(profile);
		
		PreferenceStore storePrefs = new PreferenceStore(this);
		boolean hasGetHttpsInfo = storePrefs.getBoolean("HAS_GET_HTTPS_INFO", false);
		// refreshEnterprise is requested on each start for as long as HAS_GET_HTTPS_INFO is still
		// false.
		if(!hasGetHttpsInfo){
			Logger.info("EmiCallApplication", "HAS_GET_HTTPS_INFO");
			WebService.getInstance(EmiCallApplication.this).refreshEnterprise();
		}
		
		// Host and ports are copied from preferences on every start, replacing whatever
		// WebUrlManager held before.
		WebUrlManager.getInstance().setHttpHost(storePrefs.getString("super_ip"));
		WebUrlManager.getInstance().setHttpPort(storePrefs.getString("super_port"));
		WebUrlManager.getInstance().setHttpsPort(storePrefs.getString("server_https_port"));
		WebUrlManager.getInstance().setRealDomain(storePrefs.getString("real_domain"));
		
		hideOfflineContacts = storePrefs.getBoolean("hide_offline_contact", false);
		meetingPrivilege = storePrefs.getBoolean("meeting_previlege", false);
		videoMeetingPrivilege = storePrefs.getBoolean("video_meeting_previlege", false);
		callbackNo =storePrefs.getString("callback_no","");
		
		providerType = storePrefs.getInteger("provider_type");
		// A missing or -1 provider type falls back to the type derived from the SIM operator.
		if(providerType == null || providerType == -1){
			providerType = com.obvaren.emicall.utils.AppUtils.getSimOperatorType(this);
		}
		
		enterpriseName =storePrefs.getString("enterprise","");
		// An empty name becomes the dial tab label. That label then acts as a marker that
		// setCallbackNo and setEnterpriseName check before syncing the contact.
		if(TextUtils.isEmpty(enterpriseName)){
			enterpriseName = getResources().getString(R.string.dial_tab_name_text);
		}
		
		// The contacts type is stored as a string, so the stored value must parse as a decimal
		// integer or Integer.parseInt throws here. The default is "0".
		contactsType =Integer.parseInt(storePrefs.getString("contacts_type",String.valueOf(0)));
        checkinShowType = storePrefs.getInt("checkin_show_type", 0);
        customerCircleShowType = storePrefs.getInt("customer_circle_show_type", 1);
        joinVideoMeetingPersons = storePrefs.getInt("join_video_meeting_persons", 0);
        // -1 marks the call-center show type as never set.
        callcenterShowType = storePrefs.getInt("callcenter_show_type", -1);
        telemarketShowType = storePrefs.getInt("telemarket_show_type", 0);
        
        // Forced to true on every start, whatever it held before.
        storePrefs.put("including_sub_group", true);
        
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
	}
	
	/**
	 * Not called from onCreate, so mapManager stays null until a caller runs initMap.
	 */
	public final void initMap() {
		mapManager = new BMapManager(this);
		mapManager.init(null);
	}
	
	public final AppActivityManager getUiManager() {
		return uiManager;
	}
	
	/**
	 * Re-reads the account row and replaces the profile in WebUrlManager, for example after the
	 * account table changes.
	 */
	public final void reloadSipProfile() {
		SipProfile profile = loadSipProfile();
		
		WebUrlManager.getInstance().setProfile(profile);
	}
	
	public static SipProfile getCurrentSipProfile() {
		return WebUrlManager.getInstance().getProfile();
	}
	
	/**
	 * Only the first row is used. The result is null when the cursor is null or empty.
	 */
	private SipProfile loadSipProfile() {
		SipProfile p = null;
		
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.PROJECTION, null, null, null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				p = new SipProfile(c);
			}
			
			c.close();
		}
		
		return p;
	}
	
	/**
	 * All conditions in the return statement must hold. For example, a state with status code 408,
	 * or with expires 0, gives false. Any exception during the query is logged, and ps then stays
	 * null, so the result is false.
	 */
	public final boolean isAccountActive(long accountId) {
		SipProfileState ps = null;
		
		try {
			Uri uri = ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, accountId);
			
			Cursor c = getContentResolver().query(uri, null, null, null, null);
			
			if (c != null) {
				// Only the first status row is examined.
				if (c.getCount() > 0) {
					c.moveToFirst();
					ps = new SipProfileState(c);
					
					Logger.info("EmiCallApplication", "account:" + ps.getAddedStatus() + "," + ps.getRegUri() 
								+ "," + ps.getPjsuaId() + "," + ps.getStatusCode() + "," + ps.getExpires());
				}
				
				c.close();
			}
		} catch (Exception e) {
			Logger.errorWithThrowable("EmiCallApplication", "Error on looping over sip profiles states", e);
		}
		
		return ps != null
				&& ps.isActive()
				&& ps.getAddedStatus() >= 0
				&& !TextUtils.isEmpty(ps.getRegUri())
				&& ps.getPjsuaId() >= 0
				&& ps.getStatusCode() == 200
				&& ps.getExpires() > 0;
	}
	
	/**
	 * When WebUrlManager holds no profile, sipActive keeps its previous value.
	 */
	public final void refreshSipState() {
		SipProfile profile = WebUrlManager.getInstance().getProfile();
		if (profile != null) {
			sipActive = isAccountActive(profile.accountId);
		}
	}
	
	public final boolean isSipActive() {
		return sipActive;
	}
	
	public final void setSipActive(boolean active) {
		sipActive = active;
	}
	
	/**
	 * Held in memory only; it is false after every restart.
	 */
	public final void setAutoCallback(boolean autoCallback) {
		this.autoCallback = autoCallback;
	}

	public final boolean isAutoCallback() {
		return autoCallback;
	}
	
	/**
	 * An in-memory flag kept apart from sipActive and changed only through its setter.
	 */
	private boolean sipRegistered;
	
	public final boolean isSipRegistered() {
		return sipRegistered;
	}

	public final void setSipRegistered(boolean registered) {
	    sipRegistered = registered;
	}
	
	/**
	 * When the cached number is empty, it falls back to the same key in the UserSession store and
	 * caches whatever that returns.
	 */
	public final String getCallbackNo() {
        if (TextUtils.isEmpty(callbackNo)) {
            callbackNo = UserSession.getInstance().getPreferenceStore().getString("callback_no","");
        }
        return callbackNo;
    }
	
    /**
     * An empty argument clears both the field and the stored key. A non-empty number is rewritten
     * only when it differs, but the contact sync still runs on every non-empty call while the
     * enterprise name is real.
     */
    public final void setCallbackNo(String callbackNo) {
        Logger.info("EmiCallApplication", "setCallbackNo " + callbackNo + " enterpriseName " + enterpriseName);
        
        if (TextUtils.isEmpty(callbackNo)) {
            this.callbackNo = ""; 
            PreferenceStore prefrence = new PreferenceStore(this);
            prefrence.put("callback_no", "");
        } else {
            if (!TextUtils.isEmpty(callbackNo) && !callbackNo.equals(this.callbackNo)) {
                this.callbackNo = callbackNo;
                PreferenceStore prefrence = new PreferenceStore(this);
                prefrence.put("callback_no", callbackNo);
            }
            
            if (!TextUtils.isEmpty(callbackNo) && !TextUtils.isEmpty(enterpriseName) && !enterpriseName.equals(getResources().getString(R.string.dial_tab_name_text))) {
                syncEmiCallContact(callbackNo, enterpriseName);
            }
        }
    }
    
    /**
     * Returns 0 when there is no profile or no contact item.
     */
    public static int getCallinType() {
		if (WebUrlManager.getInstance().getProfile() != null) {
			ContactItem contactItem = WebUrlManager.getInstance().getContact();
			if (contactItem != null) {
				return contactItem.callintype;
			}
		}
        return 0;
    }
    
    /**
     * When IS_SUPER_IP is true, it returns super_name, which can be null if that key is absent;
     * otherwise it returns the cached enterprise name.
     */
    public final String getDisplayEnterpriseName() {
    	PreferenceStore prefrence = new PreferenceStore(this);
		boolean hasGetHttps = prefrence.getBoolean("IS_SUPER_IP", false);
		
		return hasGetHttps ? prefrence.getString("super_name", null) : enterpriseName;
    }
    
    public final String getEnterpriseName() {
        return enterpriseName;
    }
    
    /**
     * isChange is only logged. The contact sync runs before the name is persisted, and an empty
     * name is still stored, which onCreate then turns into the dial tab label.
     */
    public final void setEnterpriseName(String enterpriseName, boolean isChange) {
        Logger.info("EmiCallApplication", "setEnterpriseName " + enterpriseName + " callbackNo " + callbackNo + " isChange " + isChange);
        this.enterpriseName = enterpriseName;
        if(!TextUtils.isEmpty(enterpriseName) && !TextUtils.isEmpty(callbackNo) && !this.enterpriseName.equals(getResources().getString(R.string.dial_tab_name_text))){
            syncEmiCallContact(callbackNo, enterpriseName);
        }
        
        PreferenceStore prefrence = new PreferenceStore(this);
        prefrence.put("enterprise", enterpriseName);
        
    }
   
    public final Integer getContactsType() {
        return contactsType;
    }

    /**
     * Stored as a string to match the parse in onCreate.
     */
    public final void setContactsType(Integer contactsType) {
        this.contactsType = contactsType;
        PreferenceStore prefrence = new PreferenceStore(this);
        prefrence.put("contacts_type", String.valueOf(contactsType));
    }
    
    /**
     * Same persist-then-broadcast-on-change pattern as the call-center setter, using the
     * "check_show_change" action.
     */
    public final void setCheckinShowType(int type) {
        boolean update = checkinShowType != type;
        
        checkinShowType = type;
        
        new PreferenceStore(this).put("checkin_show_type", checkinShowType);
        if (update) {
            sendBroadcast(new Intent("check_show_change"));
        }
    }
    
    /**
     * Broadcasts "customer_circle_permission_change" only when the value differs from the cached
     * one.
     */
    public final void setCustomerCircleShowType(int type) {
        boolean update = customerCircleShowType != type;
        
        customerCircleShowType = type;
        
        new PreferenceStore(this).put("customer_circle_show_type", customerCircleShowType);
        if (update) {
            sendBroadcast(new Intent("customer_circle_permission_change"));
        }
    }
    
    /**
     * Persists the count without any broadcast.
     */
    public final void setJoinVideoMeetingPersons(int persons) {
        int oldPersons = joinVideoMeetingPersons;
        
        joinVideoMeetingPersons = persons;
        
        new PreferenceStore(this).put("join_video_meeting_persons", joinVideoMeetingPersons);
    }
    
    public final void setCallcenterMaxSeats(int maxSeats) {
        callcenterMaxSeats = maxSeats;
        
        new PreferenceStore(this).put("callcenter_max_seats", callcenterMaxSeats);
    }
    
    /**
     * Read from preferences on every call; nothing is cached apart from the store object.
     */
    public final boolean isReceiptState() {
        if (prefs == null) {
            prefs = new PreferenceStore(this);
        }
        return prefs.getBoolean("Receipt_state", false);
    }
    
    public final void setReceiptState(boolean receiptState) {
        if (prefs == null) {
            prefs = new PreferenceStore(this);
        }
        prefs.put("Receipt_state", receiptState);
    }
    
    public final int getCheckinShowType() {
        return checkinShowType;
    }
    
    public final int getCustomerCircleShowType() {
        return customerCircleShowType;
    }
    
    
    /**
     * Refreshes the cached field from preferences, defaulting to 0, and returns it.
     */
    public final int loadJoinVideoMeetingPersons() {
        joinVideoMeetingPersons = new PreferenceStore(this).getInt("join_video_meeting_persons", 0);
        return joinVideoMeetingPersons;
    }
    
    /**
     * Same pattern for call-center seats; this is one of the two ways the field gets a value.
     */
    public final int loadCallcenterMaxSeats() {
        callcenterMaxSeats = new PreferenceStore(this).getInt("callcenter_max_seats", 0);
        return callcenterMaxSeats;
    }
    
    /**
     * Looks only at the top activity of the most recent task. It returns true when that activity
     * belongs to another package, and false when the task list is empty.
     */
    public final boolean isAppInBackground() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        
        List<RunningTaskInfo> taskList = am.getRunningTasks(1);
        
        if (!taskList.isEmpty()) {
            ComponentName cn = taskList.get(0).topActivity;
            return !cn.getPackageName().equals(getPackageName());
        }
        
        return false;
    }
    
    private boolean inWebMeeting;

    /** True while a meeting group chat is open (set by MessageActivity). */
    public final boolean isInWebMeeting() {
        return inWebMeeting;
    }

    public final void setInWebMeeting(boolean inWebMeeting) {
        this.inWebMeeting = inWebMeeting;
    }

    /**
     * An in-memory flag, reset to false on restart.
     */
    public final boolean isAlertShown() {
    	return alertShown;
    }
    
    public final void setAlertShown(boolean alertShown) {
    	this.alertShown = alertShown;
    }
    
    public final WindowManager.LayoutParams getLayoutParams() {
    	return layoutParams;
    }
    
    /**
     * Searches device contacts whose display name exactly equals the enterprise name. For each one
     * that has phone numbers, it compares every number by exact string equality, so "138 0000"
     * does not match "1380000". With no match, it inserts a raw contact with a name row and a
     * phone row, then asks the sync helper to start.
     */
    private void syncEmiCallContact(String phoneNum, String enterpriseName) {
        Logger.info("EmiCallApplication", "updateEmiCallNo enterpriseName " + this.enterpriseName);
        
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, enterpriseName);
        
        boolean find = false;
        
        // Several contacts may share the display name; the loop walks them until a match is found.
        Cursor c = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{enterpriseName}, null);
        
        if (c != null) {
            if (c.moveToFirst()) {
                int id = c.getColumnIndex(ContactsContract.Contacts._ID);
                int name = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                
                do {
                    String contactid = c.getString(id);
                    String contactname = c.getString(name);
                    
                    //查找该联系人的电话中是否已有该号码
                    int count = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (count > 0) {
                        // The contact id comes from the previous cursor and is placed directly
                        // into the selection string.
                        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactid, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    
                                    if (phoneNum.equals(number)) {
                                        //存在号码
                                        find = true;
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                            
                            cursor.close();
                        }
                    }
                } while (find == false && c.moveToNext());
            }
            
            c.close();
        }
        
        //如果没有找到，增加一个新的联系人
        if (!find) {
            values = new ContentValues();
            // An empty raw contact is inserted first to obtain its id. Both data rows link to that
            // id through RAW_CONTACT_ID, and nothing is added if the insert returns null.
            Uri rawContactUri = this.getContentResolver().insert(RawContacts.CONTENT_URI,values);
            if(rawContactUri != null){
                long rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.DISPLAY_NAME, enterpriseName);
                this.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI,values);

                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, phoneNum);
                this.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI,values);
                
                SyncServiceHelper.getInstance(this).startSync(this);
            }
        }
        
        if (find == false) {
            SyncServiceHelper.getInstance(this).startSync(this);
        }
    }
    
    /**
     * Created on first use by getRequestQueue and reset to null by cancelAllRequests.
     */
    private RequestQueue requestQueue;
    
    /**
     * Uses the application context, so the queue is not tied to any activity's lifetime.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (EmiCallApplication.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getApplicationContext());
                }
            }
        }
        return requestQueue;
    }
    
    /**
     * An empty or null tag becomes "EmiCallApplication", so cancelRequests("EmiCallApplication")
     * cancels every untagged request.
     */
    public final <T> void addToQueue(Request<T> request, String tag)
	{
		request.setTag(TextUtils.isEmpty(tag) ? "EmiCallApplication" : tag);
		VolleyLog.d("Adding request to queue: %s", request.getUrl());
		getRequestQueue().add(request);
	}
	
	/**
	 * Does nothing when no queue has been created yet.
	 */
	public final void cancelRequests(Object tag)
	{
		if (requestQueue != null)
		{
			requestQueue.cancelAll(tag);
		}
	}
	
	/**
	 * Stops the queue and drops it, so the next addToQueue builds a fresh one.
	 */
	public final void cancelAllRequests()
	{
		if (requestQueue != null)
		{
			requestQueue.stop();
			requestQueue = null;
		}
	}
	
	/**
	 * Returns the files directory with a trailing slash, for example ".../files/", or null and an
	 * error log when the platform returns no directory.
	 */
	public final String getFilesDirPath() {
        File filesDir = getFilesDir();
        
        String path = null;
        
        if (filesDir != null) {
        	path = filesDir.toString() + "/";
            Logger.debug("EmiCallApplication", "file directory = " + path);
        } else {
            Logger.error("EmiCallApplication", "Something went wrong, filesDir is null");
        }
        
        return path;
    }
    
    /**
     * Same result shape for the cache directory, but it logs nothing when the directory is null.
     */
    public final String getCacheDirPath() {
        File cacheDir = getCacheDir();
        String path = null;
        if (cacheDir != null) {
            path = cacheDir.toString() + "/";
        } 
        
        return path;
    }
}

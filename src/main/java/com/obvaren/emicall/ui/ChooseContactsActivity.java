/*
 * onCreate maps the intent to a mode (readMode), builds the views and the four-tab pager, and
 * seeds checkedList from the caller's preselection. It then registers for group, call and upload
 * broadcasts, starts the online-id loader, and, if the directory is still loading, waits for it on
 * a thread that signals the handler with messages 1 and 2. The tabs, the search list and the
 * selected strip all change the selection through addCheckedList and removeFromList, which key
 * each contact with getKey and keep checkedList, selectContactList and the OK label in step.
 * Helper classes in the package read and write the package-private fields directly. Background
 * threads poll stopDealReception so they end early once onDestroy sets it.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.SearchContactAdapter;
import com.obvaren.emicall.ui.adapters.SelectContactAdapter;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;
import com.obvaren.emicall.widgets.EmiCallDialog;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The contact picker. Callers start it with an "invite_type" (and the extras below) and read the
 * selection back as ChooseContactsClickListener hands it over on OK:
 * <ul>
 * <li>inviteType 100, the chat modes (groupMode): 1 MESSAGE_INVITE (opens or creates the chat), 2
 * message_share / file_share / is_share_intent (shares, or returns "sender" ContactItems), 3
 * add_to_group (adds to the WebMeeting in "selected_people"), 5 add_to_conference and 6
 * choose_one_contact / threewayaddcontact (return "sender" ContactItems);</li>
 * <li>200 teleinvite, 300 reserveinvite, 700 video_meeting_invite: "sender" number list;</li>
 * <li>400 reception_invite / switchinvite / attendance_invite_type: "selected_people" number list;</li>
 * <li>500 multi_reserveinvite: starts a multi-party call; 600 choose_one_customer: opens
 * CreateNewCustomerActivity with the picked contact.</li>
 * </ul>
 * The selection lives in checkedList: key = the number the mode works with, value false = picked by
 * the user, true = already in the meeting/group (shown checked, cannot be toggled).
 */
public class ChooseContactsActivity extends FragmentActivity {
	private static final String TAG = "ChooseContactsActivity";

	public static final int MAX_GROUP_NUM = 50;
	/**
	 * Group chat size including the user: the chat modes cap the picks at 199 so the creator still
	 * fits.
	 */
	public static final int MAX_GROUP_MEMBER = 200;

	EmiCallApplication app;
	Handler handler = new ChooseContactsHandler(this);

	/**
	 * Stays 100 with groupMode 0 when invite_type names none of the known types.
	 */
	int inviteType = 100;
	int groupMode = 0;
	boolean isFromCustomer = false;
	boolean isShareIntent = false;
	boolean isMoreTele = false;
	boolean switchChoose = false;
	/**
	 * Lets OK stay enabled with nothing picked; only the reception, switch and attendance types
	 * set it.
	 */
	boolean mIsSelectEmpty = false;
	boolean isFromMessage = false;
	boolean displayDefault = true;
	boolean IS_NATIONAL_COMPANY_MODE = false;
	boolean isHanZi = false;
	/**
	 * volatile because the wait and poll threads read it; onDestroy sets it so they stop early.
	 */
	volatile boolean stopDealReception = false;
	/**
	 * Set by the wait thread once the directory has loaded or 30 s have passed, or straight away
	 * when it had already loaded.
	 */
	boolean initCC = false;
	boolean initGC = false;
	private boolean singleChoice = false;
	private boolean onlyDisplayLocalContacts = false;
	/**
	 * 0 means no limit: isOverMaxNum and exceedMaxNum check it only when positive.
	 */
	private int maxNum = 0;
	/**
	 * How many entries were preselected as fixed members before the user picked anything.
	 */
	int preAttendSize = 0;
	int currIndex = 0;

	String share_text;
	String share_type;
	String share_path;
	String esnLocal = "";
	/**
	 * The enterprise id as 8 lowercase hex digits ("255" gives "000000ff"); it forms the _eid
	 * suffix of chat ids and member keys.
	 */
	String newEid = "";
	String departName = "";
	WebMeeting webMeeting;

	/**
	 * Insertion-ordered and synchronized per call; iterating it needs a synchronized block on the
	 * map, as selectedCount and addCheckedList use.
	 */
	final Map<String, Boolean> checkedList = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
	final ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Backs the selected strip. It can hold outside numbers that have no entry in checkedList.
	 */
	final List<ContactItem> selectContactList = new ArrayList<ContactItem>();
	/**
	 * Search hits are copies, so their isChecked and isFromSearch flags leave the directory
	 * objects untouched.
	 */
	final ArrayList<ContactItem> searchList = new ArrayList<ContactItem>();
	final Set<String> onLineIds = Collections.synchronizedSet(new HashSet<String>());

	SelectContactAdapter selectContactAdapter;
	SearchContactAdapter searchContactAdapter;
	AdapterView.OnItemClickListener searchListItemClickListener;

	CompanyContactsListFragment ccFragment;
	DepartContactsListFragment dcFragment;
	GroupContactsListFragment gcFragment;
	PrivateContactsListFragment pcFragment;

	View titleBar;
	View callPad;
	EditText digits;
	TextView txt_invite_title;
	ImageView ivShowKeyboard;
	EditText edSeachContacts;
	ImageView ivSearchDel;
	ListView lvSearchList;
	ViewPager viewpager;
	View ll_choose;
	TextView twOK;

	LoadingDialog pd;
	LoadingDialog mQueryProgress;
	LoadingDialog mQuitRoomProgress;
	EmiCallDialog mDialog;
	EmiCallDialog progressdialog;
	ConfirmAlertDialog myAlertDialog;
	Timer mTimer;

	private ChooseContactsReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EmiCallApplication) getApplication();
		setContentView(R.layout.invite_activity);

		PreferenceStore prefs = new PreferenceStore(this);
		IS_NATIONAL_COMPANY_MODE = prefs.getBoolean("IS_SUPER_IP", false);
		esnLocal = prefs.getString("ep_id", "");
		try {
			// Integer.parseInt throws NumberFormatException for a non-number or a null id, which
			// leaves newEid empty.
			newEid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
		} catch (NumberFormatException e) {
			newEid = "";
		}
		// Must come before initViews, which hides the phone-book tab according to inviteType.
		readMode(getIntent());

		initViews();
		loadPreselected(getIntent());

		receiver = new ChooseContactsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("GROUP_CREATE_SUCCESS");
		filter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
		filter.addAction("can_reserve");
		filter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		filter.addAction("com.service.ACTION_UPLOAD_SUCC");
		filter.addAction("com.service.ACTION_UPLOAD_FAIL");
		registerReceiver(receiver, filter);

		new OnlineIdsLoaderThread(this, "OnlineIds").start();
		// While the directory is loading, message 1 goes out, then a thread polls every 500 ms up
		// to 60 times (30 s) and sends message 2 whether or not loading finished.
		if (!WebContactInfo.getInstance().getLoadFinished()) {
			handler.sendEmptyMessage(1);
			new Thread("WaitContacts") {
				@Override
				public void run() {
					for (int i = 0; i < 60 && !stopDealReception && !WebContactInfo.getInstance().getLoadFinished(); i++) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							break;
						}
					}
					initCC = true;
					initGC = true;
					handler.sendEmptyMessage(2);
				}
			}.start();
		} else {
			initCC = true;
			initGC = true;
		}
		// Shows the preselected count and sets whether OK is enabled before the user picks
		// anything.
		refreshTxtOK();
	}

	/** Maps the caller's invite_type (and share extras) to inviteType / groupMode and the limits. */
	private void readMode(Intent intent) {
		String type = intent.getStringExtra("invite_type");
		isShareIntent = intent.getBooleanExtra("is_share_intent", false);
		share_text = intent.getStringExtra("share_text");
		share_type = intent.getStringExtra("share_type");
		share_path = intent.getStringExtra("share_path");
		if (share_type == null) {
			share_type = "";
		}
		onlyDisplayLocalContacts = intent.hasExtra("only_display_local_contacts");
		// A share flag or share type wins over any other invite_type, and a missing type is also
		// treated as sharing.
		if (type == null || isShareIntent || "message_share".equals(type) || "file_share".equals(type)) {
			inviteType = 100;
			groupMode = 2;
		} else if ("MESSAGE_INVITE".equals(type)) {
			inviteType = 100;
			groupMode = 1;
			// 199 others plus the user make MAX_GROUP_MEMBER.
			maxNum = MAX_GROUP_MEMBER - 1;
		} else if ("add_to_group".equals(type)) {
			inviteType = 100;
			groupMode = 3;
			maxNum = MAX_GROUP_MEMBER - 1;
			// The same extra is read again in loadPreselected, which marks the meeting's members
			// as fixed.
			Serializable meeting = intent.getSerializableExtra("selected_people");
			if (meeting instanceof WebMeeting) {
				webMeeting = (WebMeeting) meeting;
				isFromMessage = true;
			}
		} else if ("add_to_conference".equals(type)) {
			inviteType = 100;
			groupMode = 5;
		} else if ("choose_one_contact".equals(type) || "threewayaddcontact".equals(type)) {
			inviteType = 100;
			groupMode = 6;
			singleChoice = true;
		} else if ("teleinvite".equals(type)) {
			inviteType = 200;
			// Only whether the extra is present; a missing limit leaves maxNum 0, which means no
			// limit.
			isMoreTele = intent.hasExtra("max_tele_part");
			maxNum = intent.getIntExtra("max_tele_part", 0);
		} else if ("reserveinvite".equals(type)) {
			inviteType = 300;
			maxNum = intent.getIntExtra("max_tele_part", 0);
		} else if ("reception_invite".equals(type) || "switchinvite".equals(type)
				|| "attendance_invite_type".equals(type)) {
			inviteType = 400;
			groupMode = 7;
			mIsSelectEmpty = true;
			switchChoose = "switchinvite".equals(type);
			// Switching takes its limit from its own extra; reception and attendance use
			// max_member.
			maxNum = switchChoose ? intent.getIntExtra("call_switch_choose_max", 0) : intent.getIntExtra("max_member", 0);
		} else if ("multi_reserveinvite".equals(type)) {
			inviteType = 500;
			maxNum = intent.getIntExtra("max_tele_part", 0);
		} else if ("choose_one_customer".equals(type)) {
			inviteType = 600;
			isFromCustomer = true;
			singleChoice = true;
		} else if ("video_meeting_invite".equals(type)) {
			inviteType = 700;
			maxNum = intent.getIntExtra("max_invite_video_meeting_persons", 0);
		}
		Logger.info(TAG, "invite_type " + type + " inviteType " + inviteType + " groupMode " + groupMode);
	}

	private void initViews() {
		titleBar = findViewById(R.id.rl_choose_title);
		txt_invite_title = (TextView) findViewById(R.id.txt_invite_title);
		txt_invite_title.setText(R.string.choose_member);
		digits = (EditText) findViewById(R.id.et_digits);
		ivShowKeyboard = (ImageView) findViewById(R.id.iv_show_keyboard);
		edSeachContacts = (EditText) findViewById(R.id.et_seach_contacts);
		ivSearchDel = (ImageView) findViewById(R.id.iv_search_delete);
		lvSearchList = (ListView) findViewById(R.id.lv_search_list);
		ll_choose = findViewById(R.id.ll_choose);
		viewpager = (ViewPager) findViewById(R.id.vp_choose);
		callPad = findViewById(R.id.ll_call_pad);
		twOK = (TextView) findViewById(R.id.btn_ok);

		View.OnClickListener clickListener = new ChooseContactsClickListener(this);
		int[] clickIds = { R.id.txt_back, R.id.txt_cancel, R.id.btn_ok, R.id.et_seach_contacts, R.id.keyboard_show,
				R.id.iv_search_delete, R.id.iv_show_keyboard, R.id.delete_Button, R.id.add_contatcs, R.id.rl_company,
				R.id.rl_department, R.id.rl_group, R.id.rl_mobile_contact };
		for (int id : clickIds) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(clickListener);
			}
		}
		bindDialKeys(callPad);
		digits.setOnTouchListener(new DigitsTouchListener(this));
		findViewById(R.id.delete_Button).setOnLongClickListener(new DigitsLongClickListener(this));

		// Phone-book contacts have no extension, so the modes that work with extensions hide them.
		if (onlyDisplayLocalContacts || inviteType == 100 || inviteType == 400 || inviteType == 700) {
			findViewById(R.id.rl_mobile_contact).setVisibility(View.GONE);
		}
		// The first group id other than "0" in the user's n_groups that resolves to a group names
		// the department; failing that, the enterprise name is used.
		departName = findDepartName();

		selectContactAdapter = new SelectContactAdapter(this, selectContactList);
		GridView gvSelected = (GridView) findViewById(R.id.gv_selected_contacts);
		gvSelected.setAdapter(selectContactAdapter);
		gvSelected.setOnItemClickListener(new SelectedItemClickListener(this));

		searchContactAdapter = new SearchContactAdapter(this, searchList, edSeachContacts, 1);
		searchContactAdapter.setShowCheckBox(true);
		lvSearchList.setAdapter(searchContactAdapter);
		searchListItemClickListener = new SearchItemClickListener(this);
		lvSearchList.setOnItemClickListener(searchListItemClickListener);
		edSeachContacts.addTextChangedListener(new SearchTextWatcher2(this));

		viewpager.setAdapter(new ChoosePagerAdapter());
		// A limit of 3 makes the pager create and keep all four pages, so getItem fills every
		// fragment field used by refreshUi and unSelectInFragments.
		viewpager.setOffscreenPageLimit(3);
	}

	/** The dial pad keys carry their character as tag; a tap appends it to the typed number. */
	private void bindDialKeys(View view) {
		// Buttons with a String tag become dial keys; any other view group is searched
		// recursively.
		if (view instanceof Button && view.getTag() instanceof String) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					digits.append((String) v.getTag());
				}
			});
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindDialKeys(group.getChildAt(i));
			}
		}
	}

	private String findDepartName() {
		ContactItem self = WebUrlManager.getInstance().getContact();
		if (self != null && !TextUtils.isEmpty(self.n_groups)) {
			for (String gid : self.n_groups.split(",")) {
				if (!"0".equals(gid)) {
					WebGroup group = WebGroupInfo.getInstance().getWebGroup(self.n_esnhead, gid);
					if (group != null) {
						return group.Name;
					}
				}
			}
		}
		return app.getDisplayEnterpriseName();
	}

	/** Fills checkedList from "selected_people" in whichever form the caller passed it. */
	private void loadPreselected(Intent intent) {
		Serializable selected = intent.getSerializableExtra("selected_people");
		if (selected instanceof WebMeeting) {
			// The meeting's uid list is comma-separated; blanks are skipped, so "a, b,,c" marks a,
			// b and c as fixed.
			String uids = ((WebMeeting) selected).getUid();
			if (uids != null) {
				for (String uid : uids.split(",")) {
					if (!TextUtils.isEmpty(uid.trim())) {
						checkedList.put(uid.trim(), true);
					}
				}
			}
			preAttendSize = checkedList.size();
		} else if (selected instanceof String[]) {
			// Numbers passed as an array count as user picks (false) and can be removed; only
			// those that resolve to a directory contact appear in the strip.
			for (String number : (String[]) selected) {
				checkedList.put(number, false);
				ContactItem item = WebContactInfo.getInstance().getContactByAccount(number);
				if (item != null) {
					selectContactList.add(item);
				}
			}
		} else if (selected instanceof List) {
			List<?> list = (List<?>) selected;
			// Only the first element's type decides how the whole list is treated.
			if (!list.isEmpty() && list.get(0) instanceof ContactItem) {
				for (Object o : list) {
					String key = getKey((ContactItem) o);
					if (!TextUtils.isEmpty(key)) {
						checkedList.put(key, true);
					}
				}
				preAttendSize = checkedList.size();
			} else if (!list.isEmpty() && inviteType == 200) {
				// Numbers already in the tele-conference stay checked but are not invited again.
				for (Object o : list) {
					checkedList.put(String.valueOf(o), true);
				}
				preAttendSize = checkedList.size();
			} else if (!list.isEmpty()) {
				mQueryProgress = new LoadingDialog(this, getString(R.string.loading_contacts));
				mQueryProgress.show();
				new SelectedContactsLoader(this, "SelectedContactsLoader").start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopDealReception = true;
		// Drops pending handler messages so late results don't reach the destroyed screen.
		handler.removeCallbacksAndMessages(null);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger.error(TAG, "unregisterReceiver " + e);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does whatever the back button's click does.
		findViewById(R.id.txt_back).performClick();
	}

	// ---- the selection ----

	/** The number a contact is selected under in this mode. */
	private String getKey(ContactItem item) {
		if (item == null) {
			return null;
		}
		String number;
		// The chat, reception and video modes key by extension number; national mode prefixes
		// n_esnhead for chats unless the number is already a g_, w_ or n_ id. Other modes use the
		// mobile, then the telephone, then the office phone without dashes ("010-1234" gives
		// "0101234").
		if (inviteType == 100 || inviteType == 400 || inviteType == 700) {
			number = item.number;
			if (IS_NATIONAL_COMPANY_MODE && inviteType == 100 && !TextUtils.isEmpty(number) && !number.startsWith("g_")
					&& !number.startsWith("w_") && !number.startsWith("n_")) {
				number = item.n_esnhead + number;
			}
		} else {
			number = item.mobile;
			if (TextUtils.isEmpty(number)) {
				number = item.telephone;
			}
			if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(item.office_phone)) {
				number = item.office_phone.replaceAll("-", "");
			}
		}
		return number;
	}

	/**
	 * Counts only user picks (false); fixed members don't count toward maxNum.
	 */
	private int selectedCount() {
		int count = 0;
		synchronized (checkedList) {
			for (Boolean value : checkedList.values()) {
				if (!value) {
					count++;
				}
			}
		}
		return count;
	}

	final boolean isOverMaxNum() {
		// Checked before adding one: with maxNum 5, five picks already make it true.
		return !singleChoice && maxNum > 0 && selectedCount() >= maxNum;
	}

	final boolean exceedMaxNum(int n) {
		// For adding n at once; single choice caps at 1. With maxNum 5 and 3 picked, adding a
		// group of 3 gives 6 > 5, which shows the toast and refuses.
		int max = singleChoice ? 1 : maxNum;
		if (max > 0 && selectedCount() + n > max) {
			showMaxToast(max);
			return true;
		}
		return false;
	}

	private void showMaxToast(final int max) {
		// Posted to the UI thread so the limit checks can show it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ChooseContactsActivity.this,
						String.format(getString(R.string.exceed_manager_member), String.valueOf(max)), Toast.LENGTH_SHORT).show();
			}
		});
	}

	final boolean containsId(ContactItem item) {
		String key = getKey(item);
		return !TextUtils.isEmpty(key) && checkedList.containsKey(key);
	}

	/** True when the contact is already in the meeting/group and cannot be toggled. */
	final boolean getValue(ContactItem item) {
		String key = getKey(item);
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		Boolean value = checkedList.get(key);
		return value != null && value;
	}

	final boolean isIncludeMe() {
		return groupMode == 7;
	}

	final boolean addCheckedList(ContactItem item) {
		String key = getKey(item);
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// A contact already present, picked or fixed, counts as added with no change.
		if (checkedList.containsKey(key)) {
			return true;
		}
		// Single choice drops earlier user picks (fixed entries stay), unchecks them in every tab,
		// and hands the strip update to SelectContactUpdater.
		if (singleChoice) {
			List<String> previous = new ArrayList<String>();
			synchronized (checkedList) {
				for (Map.Entry<String, Boolean> entry : checkedList.entrySet()) {
					if (!entry.getValue()) {
						previous.add(entry.getKey());
					}
				}
			}
			for (String old : previous) {
				checkedList.remove(old);
				unSelectInFragments(old);
			}
			checkedList.put(key, false);
			runOnUiThread(new SelectContactUpdater(this, item));
			return true;
		}
		// The limit is checked before inserting, so the count never passes maxNum here.
		if (isOverMaxNum()) {
			showMaxToast(maxNum);
			return false;
		}
		checkedList.put(key, false);
		selectContactList.add(item);
		runOnUiThread(new AdapterRefresher(this));
		return true;
	}

	final boolean removeFromList(ContactItem item) {
		String key = getKey(item);
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		Boolean value = checkedList.get(key);
		// Fixed members cannot be removed, and the caller gets false.
		if (value != null && value) {
			return false;
		}
		checkedList.remove(key);
		for (int i = selectContactList.size() - 1; i >= 0; i--) {
			ContactItem selected = selectContactList.get(i);
			// Also matches on the raw number, which catches strip items whose number itself was
			// the key.
			if (key.equals(getKey(selected)) || key.equals(selected.number)) {
				selectContactList.remove(i);
			}
		}
		runOnUiThread(new TxtOkRefresher(this));
		return true;
	}

	private void unSelectInFragments(String number) {
		if (ccFragment != null) {
			ccFragment.unSelectContact(number);
		}
		if (dcFragment != null) {
			dcFragment.unSelectContact(number);
		}
		if (gcFragment != null) {
			gcFragment.unSelectContact(number);
		}
		if (pcFragment != null) {
			pcFragment.unSelectContact(number);
		}
	}

	/** A typed number that belongs to no contact: shown in the strip as an outside number. */
	final void addOutsiderNo(String number) {
		// The outside number is not put in checkedList, so it stays out of selectedCount;
		// clientVersion "out" marks it in the strip.
		ContactItem item = new ContactItem();
		item.number = number;
		item.mobile = number;
		item.displayname = number;
		item.clientVersion = "out";
		item.hasImage = false;
		selectContactList.add(item);
		selectContactAdapter.notifyDataSetChanged();
	}

	final void refreshTxtOK() {
		int count = selectedCount();
		// Three picks show the label with "(3)". OK is also enabled when empty selection is
		// allowed or digits have been typed.
		twOK.setText(getString(R.string.confirm) + (count > 0 ? "(" + count + ")" : ""));
		twOK.setEnabled(count > 0 || mIsSelectEmpty || digits.getText().length() > 0);
	}

	final void refreshUi() {
		refreshTxtOK();
		selectContactAdapter.notifyDataSetChanged();
		if (ccFragment != null) {
			ccFragment.refreshTree();
		}
		if (dcFragment != null) {
			dcFragment.refreshTree();
		}
		if (gcFragment != null) {
			gcFragment.refreshTree();
		}
		if (pcFragment != null && pcFragment.combineContactAdapter != null) {
			pcFragment.refreshCombineContact();
		}
	}

	final void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	final void deleteChar() {
		int length = digits.getText().length();
		if (length > 0) {
			digits.getText().delete(length - 1, length);
		}
	}

	/** Search by name, pinyin, short pinyin or number over the directory (and phone book). */
	final void findbyContasts(String name) {
		searchList.clear();
		String lower = name.toLowerCase();
		// Iterates over a copy of the directory list, with phone-book contacts appended only in
		// the modes that key by mobile.
		List<ContactItem> source = new ArrayList<ContactItem>(WebContactInfo.getInstance().getWebContactList());
		if (!onlyDisplayLocalContacts && inviteType != 100 && inviteType != 400 && inviteType != 700) {
			source.addAll(LocalContactDBHelper.getInstance().getLocalContactList());
		}
		for (ContactItem contact : source) {
			if (contact == null) {
				continue;
			}
			// Plain substring matches: name and number fields use the query as typed, while pinyin
			// and shortName are compared in lower case.
			if (matches(contact.displayname, name) || matches(lowerOf(contact.pinyin), lower)
					|| matches(lowerOf(contact.shortName), lower) || matches(contact.number, name)
					|| matches(contact.mobile, name) || matches(contact.telephone, name)) {
				ContactItem item = copySearchItem(contact);
				item.isChecked = containsId(item);
				searchList.add(item);
			}
		}
		searchContactAdapter.notifyDataSetChanged();
	}

	private static boolean matches(String field, String query) {
		return field != null && field.contains(query);
	}

	private static String lowerOf(String s) {
		return s == null ? null : s.toLowerCase();
	}

	private static ContactItem copySearchItem(ContactItem item) {
		ContactItem copy = new ContactItem();
		// numberBakup keeps the directory number, and isFromSearch marks the copy as a search hit.
		copy.number = item.number;
		copy.numberBakup = item.number;
		copy.mobile = item.mobile;
		copy.telephone = item.telephone;
		copy.office_phone = item.office_phone;
		copy.displayname = item.displayname;
		copy.pinyin = item.pinyin;
		copy.pinYinToNum = item.pinYinToNum;
		copy.shortName = item.shortName;
		copy.hasImage = item.hasImage;
		copy.n_uid = item.n_uid;
		copy.n_esnhead = item.n_esnhead;
		copy.n_groups = item.n_groups;
		copy.esndisplay = item.esndisplay;
		copy.isFromLocalContacts = item.isFromLocalContacts;
		copy.isFromSearch = true;
		return copy;
	}

	/** Asks before a search hit is toggled; the confirmation calls the listener back with no view. */
	final void showAlertDialog(ContactItem item, AdapterView.OnItemClickListener listener, View view, int position) {
		// Only one confirmation at a time; dismissing clears the field so the next one can open.
		if (myAlertDialog != null) {
			return;
		}
		myAlertDialog = new ConfirmAlertDialog(this);
		myAlertDialog.setCallback(new AlertDialogCallback(this, listener, position));
		myAlertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface dialog) {
				myAlertDialog = null;
			}
		});
		myAlertDialog.show();
		myAlertDialog.setMessage(item.displayname + " " + item.number);
	}

	// ---- getters for the fragments ----

	final int getInviteType() {
		return inviteType;
	}

	final int getGroupMode() {
		return groupMode;
	}

	final String getEsnLocal() {
		return esnLocal;
	}

	final boolean getOnlyDisplayLocalContacts() {
		return onlyDisplayLocalContacts;
	}

	final Set<String> getOnLineIds() {
		return onLineIds;
	}

	final String getSharePath() {
		return share_path;
	}

	// ---- what OK does in the chat / meeting modes ----

	private String selfNumber() {
		return WebUrlManager.getInstance().getUserName();
	}

	private String displayNameOf(String number) {
		ContactItem item = WebContactInfo.getInstance().getContactByAccount(number);
		return item != null && !TextUtils.isEmpty(item.displayname) ? item.displayname : number;
	}

	private String stripEsn(String number) {
		// National mode drops the first four characters that getKey's esn prefix added: "12348001"
		// gives "8001".
		if (IS_NATIONAL_COMPANY_MODE && number.length() > 4) {
			return number.substring(4);
		}
		return number;
	}

	/** One person: opens the 1-to-1 chat; more: asks the server to create a group chat. */
	final void createMessageGroup(List<String> numbers) {
		String self = selfNumber();
		// One person who is not a group gets a 1-to-1 chat id with the lower number first, so both
		// sides build the same id: self 8001, other 8003 and eid "000000ff" give
		// "g_8001_000000ff_8003_000000ff". Non-numeric ids put the user first.
		if (numbers.size() == 1 && !numbers.get(0).startsWith("g_")) {
			String number = stripEsn(numbers.get(0));
			String gid;
			try {
				gid = Long.parseLong(self) < Long.parseLong(number)
						? "g_" + self + "_" + newEid + "_" + number + "_" + newEid
						: "g_" + number + "_" + newEid + "_" + self + "_" + newEid;
			} catch (NumberFormatException e) {
				gid = "g_" + self + "_" + newEid + "_" + number + "_" + newEid;
			}
			WebMeeting meeting = new WebMeeting();
			meeting.setMid(gid);
			meeting.setMname(displayNameOf(number));
			meeting.setQuantity("1");
			meeting.setMRID("");
			meeting.setXRID("");
			meeting.setUid(self + "," + number);
			meeting.setDescription(self);
			meeting.setMtime("" + System.currentTimeMillis());
			// The local meeting record is inserted or updated before the chat opens.
			if (DBHelper.getWebMeetingByMid(gid) == null) {
				DBHelper.insertWebMeeting(meeting);
			} else {
				DBHelper.updateWebMeeting(meeting);
			}
			Intent intent = new Intent("com.obvaren.emicall.ui.messages.MessageActivity");
			intent.putExtra("sender", "sip:" + number + "@" + WebUrlManager.getInstance().getServerHost());
			intent.putExtra("TALK_WEBMEETING_MID", gid);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
			return;
		}
		// Members are keyed number_eid, the user included. The title stops growing once it reaches
		// 20 characters, but the check comes before appending, so the last name can take it past
		// 20.
		HashMap<String, String> members = new HashMap<String, String>();
		members.put(self + "_" + newEid, displayNameOf(self));
		StringBuilder title = new StringBuilder(displayNameOf(self));
		for (String number : numbers) {
			String plain = stripEsn(number);
			String name = displayNameOf(plain);
			members.put(plain + "_" + newEid, name);
			if (title.length() < 20) {
				title.append("、").append(name);
			}
		}
		// The new group id combines the user's number, the eid and the current time in
		// milliseconds.
		String mid = "g_" + self + "_" + newEid + "_" + System.currentTimeMillis();
		new PreferenceStore(this).put("GROUP_QUERY_TYPE", "GROUP_QUERY_AFTER_ADD_GROUP");
		EmiCallAgent.getInstance().sendOrder(
				BuildXmlUtils.buildCreateGroupXml(self + "_" + newEid, mid, title.toString(), members, "0"));
		mDialog = new EmiCallDialog(this, getString(R.string.excuting));
		mDialog.show();
	}

	/** Asks the server to add the picked people to an existing group chat. */
	final void addPersonToGroup(WebMeeting meeting, List<String> numbers) {
		// With no meeting to add to, the picker just closes.
		if (meeting == null) {
			finish();
			return;
		}
		HashMap<String, String> members = new HashMap<String, String>();
		for (String number : numbers) {
			String plain = stripEsn(number);
			members.put(plain + "_" + newEid, displayNameOf(plain));
		}
		EmiCallAgent.getInstance().sendOrder(
				BuildXmlUtils.buildAddGroupMembersXml(selfNumber() + "_" + newEid, meeting.getMid(), members, "0"));
		mDialog = new EmiCallDialog(this, getString(R.string.excuting));
		mDialog.show();
	}

	/** The SIP address a shared file is sent to: a group mid or a person. */
	final String getFrom(String target) {
		// Group and w_/n_ ids are used as they are; a person gets the _eid suffix, so "8003"
		// becomes sip:8003_000000ff@host.
		String user = target.startsWith("g_") || target.startsWith("w_") || target.startsWith("n_") ? target
				: target + "_" + newEid;
		return "sip:" + user + "@" + WebUrlManager.getInstance().getServerHost();
	}

	/** Shared text with a link becomes a web message ([tit]…[url]…) as the chat shows it. */
	final String createHttpMsg(String text) {
		Matcher matcher = Pattern.compile("https?://\\S+").matcher(text);
		if (!matcher.find()) {
			return text;
		}
		String url = matcher.group();
		String title = (text.substring(0, matcher.start()) + text.substring(matcher.end())).trim();
		if (TextUtils.isEmpty(title)) {
			return url;
		}
		return "[tit]" + title + "[img]" + "[con]" + title + "[url]" + url;
	}

	/** Waits for the server's answer to a tele-meeting order, then reports it. */
	final void waitForRespond() {
		mDialog = new EmiCallDialog(this, getString(R.string.excuting));
		mDialog.show();
		new Thread("waitForRespond") {
			@Override
			public void run() {
				// Polls every 500 ms until the respond code leaves -1, for at most 30 s or until
				// the screen is destroyed; the result is then reported on the UI thread either
				// way.
				for (int i = 0; i < 60 && !stopDealReception && EmiCallAgent.getInstance().getRespondCode() == -1; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						new MeetingResultRunnable(ChooseContactsActivity.this).run();
					}
				});
			}
		}.start();
	}

	/** Leaves the video room opened for the invitation, then closes (handler message 56). */
	final void quitRoom() {
		// A missing room_key is sent as an empty string.
		final String roomKey = getIntent().getStringExtra("room_key");
		mQuitRoomProgress = new LoadingDialog(this, getString(R.string.excuting));
		mQuitRoomProgress.show();
		new Thread("quitRoom") {
			@Override
			public void run() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("roomKey", roomKey == null ? "" : roomKey);
				try {
					WebService.getInstance();
					Logger.info(TAG, "quitRoom " + WebService.post(WebUrlManager.getInstance().quitMibevoRoomUrl(), data));
				} catch (Exception e) {
					Logger.error(TAG, "quitRoom " + e);
				}
				// Message 56 goes out whether or not the post succeeded.
				handler.sendEmptyMessage(56);
			}
		}.start();
	}

	/** No answer to a multi-party call request within 30 s. */
	final class InviteTimeoutTask extends TimerTask {
		/**
		 * Runs on the Timer's thread, so the dialog and toast work is posted to the UI thread.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(ChooseContactsActivity.this, R.string.tel_meeting_failed, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}

	/** Sends one shared file to one target through the file transfer helper. */
	final class SendFileTask extends AsyncTask<String, Void, Boolean> {
		final Context context;
		final File file;
		final String target;
		final String type;

		SendFileTask(Context context, File file, String target, String type) {
			this.context = context;
			this.file = file;
			this.target = target;
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Empty files and files over 0x3200000 bytes are refused; onPostExecute tells the two
			// apart by the file's length.
			if (file == null || file.length() <= 0L || file.length() > 0x3200000L) {
				return false;
			}
			// The transfer id combines the user name and the current time in milliseconds.
			String transferId = WebUrlManager.getInstance().getUserName() + "_" + System.currentTimeMillis();
			FileTransferHelper.getInstance().requestSendOneFile(context, file, target, target, "", type, true, transferId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			if (!sent) {
				Toast.makeText(context, file != null && file.length() > 0L ? R.string.message_send_max_file_size
						: R.string.message_send_min_file_size, Toast.LENGTH_SHORT).show();
				// On refusal, any showing progress dialog is closed as well.
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
			}
		}
	}

	/** Tabs 0..3 of the pager: company tree, own department, work groups, phone book. */
	private final class ChoosePagerAdapter extends FragmentPagerAdapter {
		ChoosePagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// Each branch also stores its fragment in the activity field when the pager creates
			// that page; every position from 3 up gives the phone-book page.
			switch (position) {
			case 0:
				ccFragment = new CompanyContactsListFragment();
				return ccFragment;
			case 1:
				dcFragment = new DepartContactsListFragment();
				return dcFragment;
			case 2:
				gcFragment = new GroupContactsListFragment();
				return gcFragment;
			default:
				pcFragment = new PrivateContactsListFragment();
				return pcFragment;
			}
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}

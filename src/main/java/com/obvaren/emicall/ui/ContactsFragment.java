/*
 * Shows a company directory that is browsed by department and a local contact list, switched by
 * two radio buttons, plus a search box and a left drawer that holds a department tree. The shown
 * department lives in currentEsnhead, currentGroup and groupSet: initGroup and setGroupSet pick
 * it, and refreshCompanyContact reloads the company list either on a background thread or by
 * posting to syncHandler. Most cross-thread updates go through syncHandler using the MESSAGE_TO_*
 * codes. The inner GroupTreeAdapter draws allGroups as a flattened tree, which initTree seeds with
 * a root row and ContactGroupTreeThread fills through addGroupTreeNode. The root view is inflated
 * once and reused; the broadcast receiver is registered on every onCreateView and unregistered in
 * onDestroyView.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.adapters.ContactsAdapter;
import com.obvaren.emicall.ui.adapters.SearchContactAdapter;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.AttachableActivity;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fragment is itself the click listener, the list scroll listener and the search adapter's
 * wipe callback, so these callbacks switch on contactType and view ids.
 */
public class ContactsFragment extends Fragment implements OnClickListener, OnScrollListener, SearchContactAdapter.SearchWipeListener {

	public static final String TAG = "ContactsFragment";
	/**
	 * Number of chkOnlineUsers calls needed before an online-status refresh thread starts; for
	 * example, the fifth call starts the thread and resets the counter to 0.
	 */
	private static final int CLICK_COUNT_NUM = 5;
	private AttachableActivity hostActivity;
	/**
	 * Set in onCreate from the current SIP profile; initGroup reads the user's own contact only
	 * while this is non-null.
	 */
	public static SipProfile accountToUse = null;
	private RelativeLayout title;

	ImageView ivSearchDel;
	private RadioButton toggleLeft;
	private RadioButton toggleRight;
	private ImageView btnUplevel ;
	private ImageView btnInviteUser;
	RelativeLayout titleBar;
	ListView lvContactList;

	ListView lvCompanyList;
	private LinearLayout groupLayout;
	private LinearLayout ll_group_loading;
	private ProgressBar refreshBtn;
	private TextView workGroupTitle;
	private TextView parentGroupTitle;
	TextView tvSearchPrompt;

	EditText edSeachContacts;

	LetterListView letterListView;

	private ImageView tvSwitchGroup;
	/**
	 * Maps an index letter to the first row in companyList that starts with it; fastSearch
	 * rebuilds it, and LetterTouchListener reads it for the company view.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Enterprise head that qualifies currentGroup; group lookups always pass both values together.
	 */
	String currentEsnhead  = "" ;
	/**
	 * Group id kept as a string: "0" is the company root, "-2" is the synthetic ungrouped category
	 * and "-1" is a real group that carries it; refreshCompanyContact parses it with
	 * Integer.valueOf, so it must stay numeric.
	 */
	String currentGroup = "0";
	/**
	 * Comma-joined ids of the shown group, with its subgroups appended when "including_sub_group"
	 * is on, for example "12,15,16".
	 */
	String groupSet;
	/**
	 * When true, addToSearchList sends the whole query as a name search, whatever its first
	 * character.
	 */
	boolean isHanZi;
	boolean isSearching = false;

	/** Drawertoggle */
	DrawerLayout mDrawerLayout;
	/** 记录侧滑菜单切换前的部门id */
	String switchEsnhead = "";
	/**
	 * Snapshot of currentGroup taken as the drawer opens; onDrawerClosed compares against it to
	 * decide whether to reload.
	 */
	String switchGroup = "0";
	/** 记录联系人界面是切换联系人视图 */
	int contactType = 0;
	/** 记录是否尚未获取到当前用户信息 */
	private boolean firstLogin = false;

	/**
	 * View types stored in contactType: 0 is the company directory and 1 is the combined local
	 * list; onResume tests the literal 1.
	 */
	private static final int COMPANY_CONTACT_TYPE = 0;
	private static final int COMBINE_CONTACT_TYPE = 1;
	public static final String COMPANY_GROUP_ID = "0";
	/**
	 * Set at the start of refreshCompanyContact; while it is true, further calls return at once,
	 * so overlapping reloads are not started.
	 */
	boolean refreshCompanyFlag = false;
	/**
	 * When true, refreshCompanyContact clears the list and starts CompanyContactsRefreshThread;
	 * when false it only posts MESSAGE_TO_SYNC_COMPANY.
	 */
	boolean needRefreshCompany = false;
	int clickCount = 0;
	RelativeLayout contacts_add_hint;
	private ImageView iv_contact_hint;
	ImageView iv_slide_hint;
	EmiCallApplication app;
	SearchContactAdapter searchContactAdapter;
	/**
	 * The adapters hold these exact list objects, so they are only changed in place (clear,
	 * addAll) and never reassigned.
	 */
	ArrayList<ContactItem> searchList = new ArrayList<ContactItem>();
	ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
	ArrayList<ContactItem> companyList = new ArrayList<ContactItem>();
	ContactsAdapter combineContactAdapter;
	ContactsAdapter companyContactAdapter;
	PreferenceStore prefProviderWrapper;

	
	
	/*group tree*/
	private ListView lv_group;
	
	
	/**
	 * Top row of the department tree (id 0, empty esnhead), built by initTree.
	 */
	ContactItem rootItem;

	/**
	 * Groups whose subtree must be built and expanded; addGroupTreeNode and expandCurrentDept
	 * recurse only into members of this list.
	 */
	List<ContactItem> parentGroups;
	/**
	 * Rows shown in the drawer tree, in display order; toggleGroup inserts and removes rows by
	 * position, so a node's visible descendants always sit directly after it.
	 */
	List<ContactItem> allGroups = new ArrayList<ContactItem>();

	GroupTreeAdapter mGroupAdapter;
	
	private RelativeLayout backgroundLayout;

	private int screenHeight;
	
	/**
	 * Screens whose pixel height is this value or less never show the letter index bar.
	 */
	private static final int SCREEN_Height = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "On Create");
		app = ((EmiCallApplication) getActivity().getApplication());
		accountToUse = EmiCallApplication.getCurrentSipProfile();
		prefProviderWrapper = UserSession.getInstance().getPreferenceStore();
	}
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.info(TAG, "On CreateView");
		
		// The view hierarchy, adapters and initial load are built only the first time; later calls
		// reuse rootView, which onDestroyView detaches from its old parent so it can be attached
		// again here.
		if(rootView == null){
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contacts_fragment, container, false);
			initView(rootView);
			initGroup();
			// 初始化更新公司通讯录
			if (companyList.size() == 0) {
				needRefreshCompany = true;
				refreshCompanyContact();
			}
			
			lv_group = (ListView)rootView.findViewById(R.id.lv_group);
			lv_group.setOnItemClickListener(groupMenuItemClickListener);
			
			initEvents();
		}
		// Registered on the application context on every call; onDestroyView unregisters it, so
		// each view lifetime holds exactly one registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_favorite_contact");
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

		filter.addAction("load_webcontact");
		filter.addAction("load_localcontact");
		filter.addAction("contact_deleted");
		filter.addAction("contact_updated");
		filter.addAction("refresh_web_group");

		getActivity().getApplicationContext().registerReceiver(regStateReceiver, filter);

		// 去除侧滑菜单阴影遮罩
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		toggleLeft.setOnClickListener(ContactsFragment.this);
		toggleRight.setOnClickListener(ContactsFragment.this);
		btnUplevel.setOnClickListener(ContactsFragment.this);
		btnUplevel.setBackgroundResource(R.drawable.btn_up);

		// Restores toggle, hint and search-mode state for the active view type, because the cached
		// rootView may be shown again after contactType changed.
		if (contactType == COMPANY_CONTACT_TYPE) {
			// The letter bar is shown only for the company root ("0") or group "-1"; the alphabet
			// index is rebuilt from companyList at the same time.
			if (currentGroup.equals(String.valueOf(COMPANY_GROUP_ID)) || currentGroup.equals(String.valueOf(-1))) {
				fastSearch(companyList);
				showLetterView(true);
			} else {
				showLetterView(false);
			}

			// 初始显示公司通讯录
			toggleLeft.setChecked(true);
			toggleRight.setChecked(false);

			toggleLeft.setTextColor(getResources().getColor(R.color.white));
			toggleRight.setTextColor(getResources().getColor(R.color.select_item_color));

			toggleLeft.setBackgroundResource(R.drawable.ic_toggle_left_press);
			toggleRight.setBackgroundResource(R.drawable.ic_toggle_right_normal);
			// "emicall_no_slide" defaults to true, so the drawer hint shows until the user opens
			// the drawer, which stores false.
			if (prefProviderWrapper.getBoolean("emicall_no_slide", true)) {
				iv_slide_hint.setVisibility(View.VISIBLE);
				iv_slide_hint.setBackgroundResource(R.drawable.iv_slide_hint);
			} else {
				iv_slide_hint.setVisibility(View.GONE);
				iv_slide_hint.setBackgroundResource(0);
			}
			// Search result mode 1 is used for the company view and 4 for the combined view,
			// matching the toggle handlers in onClick.
			searchContactAdapter.setViewMode(1);
		} else {

			showLetterView(true);
			toggleLeft.setChecked(false);
			toggleRight.setChecked(true);

			toggleLeft.setTextColor(getResources().getColor(R.color.select_item_color));
			toggleRight.setTextColor(getResources().getColor(R.color.white));

			toggleLeft.setBackgroundResource(R.drawable.ic_toggle_left_normal);
			toggleRight.setBackgroundResource(R.drawable.ic_toggle_right_press);

			iv_slide_hint.setVisibility(View.GONE);
			searchContactAdapter.setViewMode(4);

		}

		// These calls replace the pressed and normal backgrounds chosen in the branch above for
		// both toggles.
		toggleLeft.setBackgroundResource(R.drawable.ic_title_toggle_left);
		toggleRight.setBackgroundResource(R.drawable.ic_title_toggle_right);
		edSeachContacts.setBackgroundResource(R.drawable.search_bg);

		// The host activity raises these flags when data changed while this view was gone; each
		// flag is cleared after it is read, and a company reload runs now only if the company view
		// is active, with needRefreshCompany left true for the next switch.
		if (((EmiSipHome) getActivity()).getWebContactRefresh()) {
			needRefreshCompany = true;
			if (contactType == COMPANY_CONTACT_TYPE) {
				refreshCompanyContact();
			}
			((EmiSipHome) getActivity()).setWebContactRefresh(false);
		}

		if (((EmiSipHome) getActivity()).getLocalContactRefresh()) {
			if (contactType == COMBINE_CONTACT_TYPE) {
				refreshPrivateContact();
			}
			((EmiSipHome) getActivity()).setLocalContactRefresh(false);
		}


		// The department tree is initialised through the handler until initDeptFinish is set;
		// after that, only the host's group-refresh flag triggers it again.
		if (!initDeptFinish) {
			syncHandler.sendEmptyMessage(MESSAGE_TO_GROUP_INIT);
		}else{
			if(((EmiSipHome) getActivity()).getGroupRefresh()){
				syncHandler.sendEmptyMessage(MESSAGE_TO_GROUP_INIT);
				((EmiSipHome) getActivity()).setGroupRefresh(false);
			}
		}
		
		return rootView;
	}

	/**
	 * 确定初始显示的部门：有当前用户信息时取其所属的第一个部门（跳过公司目录），否则显示公司目录
	 */
	private void initGroup() {
		// Always returns to the company view. For example, n_groups "0,12" gives group "12", "5,0"
		// gives "5", and an empty value gives "-2". Without a current user the group is the root
		// with no subgroup expansion, and firstLogin is set so that refreshCompanyContact calls
		// this again once the download finishes.
		contactType = COMPANY_CONTACT_TYPE;
		firstLogin = false;

		ContactItem item = null;
		if (accountToUse != null)
			item = WebUrlManager.getInstance().getContact();

		currentEsnhead = UserSession.getInstance().getEsnHead();
		if (item == null) {
			currentGroup = COMPANY_GROUP_ID;
			groupSet = currentGroup;
		} else {
			// The root id is skipped only when it comes first and another id follows; a lone "0"
			// stays as the current group.
			if (!StringUtils2.isEmpty((CharSequence) item.n_groups)) {
				String[] groups = item.n_groups.split(",");
				currentGroup = groups[0];
				if (groups.length > 1) {
					if (groups[0].equals(COMPANY_GROUP_ID)) {
						currentGroup = groups[1];
					}
				}
			} else {
				currentGroup = String.valueOf(-2);
			}
			setGroupSet();
		}

		if (item == null) {
			firstLogin = true;
		}
	}

	/** 如果部门不存在，重置为公司目录；并生成当前部门（可含子部门）的部门集合 */
	final void setGroupSet() {
		// Ids "0" and "-2" are never looked up; any other id missing from WebGroupInfo falls back
		// to the company root before groupSet is built.
		if (!currentGroup.equals(COMPANY_GROUP_ID) 
				&& !currentGroup.equals(String.valueOf(-2))
				&& WebGroupInfo.getInstance().getWebGroup(currentEsnhead,currentGroup) == null) {
			currentGroup = COMPANY_GROUP_ID;
		}
		groupSet = currentGroup;
		// With subgroups included, every descendant id is appended; for example, group 12 with
		// subgroups 15 and 16 yields "12,15,16".
		if (prefProviderWrapper.getBoolean("including_sub_group", false)) {
			List<WebGroup> groupItems = WebGroupInfo.getInstance().findAllSubGroup(currentEsnhead, currentGroup);
			for(WebGroup groupItem: groupItems){
				groupSet = groupSet + "," + groupItem.n_gid;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement AttachableActivity, otherwise this cast throws
		// ClassCastException.
		super.onAttach(activity);
		hostActivity = (AttachableActivity) activity;
		hostActivity.attach();
	}

	/** 初始化界面view、view controller及其绑定事件 */
	private void initView(View rootView) {
		letterListView = (LetterListView) rootView.findViewById(R.id.letterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		toggleLeft = (RadioButton) rootView.findViewById(R.id.tv_toggle_left);
		toggleRight = (RadioButton) rootView.findViewById(R.id.tv_toggle_right);
		titleBar = (RelativeLayout) rootView.findViewById(R.id.ll_top_bar);

		btnUplevel = (ImageView) rootView.findViewById(R.id.btn_uplevel);

		edSeachContacts = (EditText) rootView.findViewById(R.id.et_seach_contacts);
		// The span covers the whole hint so that only the hint, not typed text, is drawn at 14dip
		// (the true flag means dip units).
		SpannableString ss = new SpannableString(getString(R.string.message_search_message));// 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);// 设置字体大小
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edSeachContacts.setHint(new SpannedString(ss));

		edSeachContacts.addTextChangedListener(watcher);

		workGroupTitle = (TextView) rootView.findViewById(R.id.tv_work_group);
		parentGroupTitle = (TextView) rootView.findViewById(R.id.tv_parent_group);

		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_work_group);
		ll_group_loading = (LinearLayout) rootView.findViewById(R.id.ll_group_loading);

		parentGroupTitle.setOnClickListener(this);
		titleBar.setOnClickListener(new OnlineUsersClickListener(this));

		refreshBtn = (ProgressBar) rootView.findViewById(R.id.refresh_btn);

		ivSearchDel = (ImageView) rootView.findViewById(R.id.iv_search_delete);
		ivSearchDel.setOnClickListener(this);

		btnInviteUser = (ImageView) rootView.findViewById(R.id.btn_invite_user);
		btnInviteUser.setOnClickListener(this);

		tvSwitchGroup = (ImageView) rootView.findViewById(R.id.tv_switch_group);
		tvSwitchGroup.setOnClickListener(this);

		title = (RelativeLayout) rootView.findViewById(R.id.contacts_title);

		// Each adapter wraps one of the shared lists; both start in contactType's mode, and
		// refreshPrivateContact later switches the combined adapter to mode 1.
		combineContactAdapter = new ContactsAdapter(getActivity(), contactList);
		companyContactAdapter = new ContactsAdapter(getActivity(), companyList);

		combineContactAdapter.setMode(contactType);
		companyContactAdapter.setMode(contactType);

		lvContactList = (ListView) rootView.findViewById(R.id.lv_group_contact);
		lvContactList.setAdapter(combineContactAdapter);
		lvContactList.setOnScrollListener(this);
		lvContactList.setOnItemClickListener(combineListItemClickListener);

		lvCompanyList = (ListView) rootView.findViewById(R.id.lv_company_contact);
		lvCompanyList.setAdapter(companyContactAdapter);
		lvCompanyList.setOnScrollListener(this);
		lvCompanyList.setOnItemClickListener(companyListItemClickListener);

		// A ListView holds a single scroll listener, so these calls replace the fragment listener
		// set on the same lists above.
		lvContactList.setOnScrollListener(mScrollListener);
		lvCompanyList.setOnScrollListener(mScrollListener);

		tvSearchPrompt = (TextView) rootView.findViewById(R.id.tv_search_prompt);

		// Search results are written into searchList by addToSearchList and shown through this
		// adapter, starting in company mode 1.
		searchContactAdapter = new SearchContactAdapter(getActivity(), searchList, edSeachContacts, 1);
		searchContactAdapter.setWipeListener(this);

		overlayThread = new OverlayHider();

		// The pixel height is stored for showLetterView's SCREEN_Height check.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		initOverlay(rootView);

		iv_contact_hint = (ImageView) rootView.findViewById(R.id.iv_contact_hint);
		contacts_add_hint = (RelativeLayout) rootView.findViewById(R.id.contacts_add_hint);
		contacts_add_hint.setOnClickListener(this);
		contacts_add_hint.setOnTouchListener(new AddHintTouchListener(this));
		mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.id_drawerLayout);
		// The right drawer stays locked closed; only the left drawer is opened, through
		// openLeftMenu.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

		/*****************************Group Tree*************************************************/
		backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.bg);
		
		iv_slide_hint = (ImageView) rootView.findViewById(R.id.iv_slide_hint);
		iv_slide_hint.setOnClickListener(this);
	}

	/**
	 * Main-thread handler used only to hide the letter overlay after a delay; onDestroy clears it.
	 */
	private Handler handler = new Handler();

	private TextWatcher watcher = new ContactSearchTextWatcher(this);
	/**
	 * 刷新公司通讯录
	 */
	final void refreshCompanyContact() {
		// Flow: verify that the current group still exists (otherwise initGroup picks again), mark
		// the refresh as running, then reload either on a thread or by a handler message.
		Logger.info(TAG, "refreshCompanyContact !");
		if (refreshCompanyFlag) {
			Logger.info(TAG, "Contacts refresh now return !");
			return;
		}

		if (contactType == COMPANY_CONTACT_TYPE) {
			lvContactList.setVisibility(View.GONE);
			lvCompanyList.setVisibility(View.VISIBLE);
		}
		boolean d = prefProviderWrapper.getBoolean("contacts_download_finish", false);
		// On a first login the user's department was unknown; once "contacts_download_finish" is
		// true, initGroup can resolve it.
		if (firstLogin && d) {
			initGroup();
		} else {
			// A non-root group is checked against the database: "-2" must still have ungrouped
			// contacts in currentEsnhead, any other id must still be a web group, otherwise the
			// view falls back through initGroup.
			int currentGid = Integer.valueOf(currentGroup);
			if (currentGid != 0) {
				if (currentGid == -2) {
					if (!ContactDao.existsContactGroup(app, currentEsnhead,currentGid)) {
						initGroup();
					}
				} else if (!ContactDao.existsWebGroup(app,currentEsnhead, currentGid)) {
					initGroup();
				}
			}
		}

		// 公司通讯录刷新的标志位
		refreshCompanyFlag = true;

		if (!needRefreshCompany) {
			syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC_COMPANY);
		} else {
			// The list is emptied and redrawn before the thread starts, so stale rows are not
			// shown beside the loading indicator.
			companyList.clear();
			companyContactAdapter.notifyDataSetChanged();
			showLoadingFlag();
			new CompanyContactsRefreshThread(ContactsFragment.this, "Loading").start();
		}

	}

	/**
	 * Appends the direct subgroups of currentGroup as group rows. After group -1, a synthetic "-2"
	 * ungrouped row is inserted; for example, subgroups [-1, 7] produce rows -1, -2, 7.
	 */
	final void addSubGroup(List<ContactItem> companyListTmp) {
		List<WebGroup> gs = WebGroupInfo.getInstance().findSortedGroup(Integer.valueOf(currentGroup), currentEsnhead);
		for (WebGroup gItem : gs) {
			ContactItem g = new ContactItem();
			g.displayname = gItem.Name;
			g.n_uid = gItem.n_gid;
			g.n_esnhead = gItem.n_esnhead;
			g.isGroup = true;
			companyListTmp.add(g);
			if (g.n_uid == -1) {
				// 在 -1 分组之后增加未分组分类
				ContactItem g2 = new ContactItem();
				g2.displayname = getResources().getString(R.string.no_department_group);
				g2.n_uid = -2;
				g2.n_esnhead = g.n_esnhead;
				g2.isGroup = true;
				companyListTmp.add(g2);
			}
		}
	}

	/** 刷新本地通讯录 */
	final void refreshPrivateContact() {
		// The local list is snapshotted into a CopyOnWriteArrayList and then copied into
		// contactList in place, so the adapter keeps its list reference while the source may
		// change.
		lvContactList.setVisibility(View.VISIBLE);
		lvCompanyList.setVisibility(View.GONE);
		List<ContactItem> tmp = new CopyOnWriteArrayList<ContactItem>(LocalContactDBHelper.getInstance().getLocalContactList());
		contactList.clear();
		contactList.addAll(tmp);
		tmp.clear();
		combineContactAdapter.setMode(COMBINE_CONTACT_TYPE);
		combineContactAdapter.notifyDataSetChanged();
	}

	/**
	 * 增加快速搜索索引
	 * 
	 * @param contactItems
	 */
	final void fastSearch(ArrayList<ContactItem> contactItems) {
		// Records the first index of each run of equal index letters; letters A,A,B,B,C give {A:0,
		// B:2, C:4}. A later run of the same letter overwrites the earlier one, so the map is only
		// correct when the list is sorted by pinyin.
		alphaIndexer = new HashMap<String, Integer>();
		int count = contactItems.size();
		for (int i = 0; i < count; i++) {
			// 当前汉语拼音首字母
			String currentStr = CommonUtils.getIndexLetter(contactItems.get(i).pinyin);
				// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (i - 1) >= 0 ? CommonUtils.getIndexLetter(contactItems.get(i - 1).pinyin) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = CommonUtils.getIndexLetter(contactItems.get(i).pinyin);
				alphaIndexer.put(name, i);
			}
		}
	}

	/**
	 * 联系人查询
	 * 
	 * @param name
	 */
	final void findbyContasts(String name) {
		// Rebuilds searchList for the query: the company view searches the database or the
		// in-memory web list depending on a preference, and the combined view searches local
		// contacts; results are then ranked by CallTypeComparator.
		searchList.clear();
		if (contactType == COMPANY_CONTACT_TYPE) {
			if (prefProviderWrapper.isDatabaseSearchEnabled()) {
				addToSearchList(name);
			} else {
				addToSearchList(name, WebContactInfo.getInstance().getWebContactList());
			}
		} else {
			addToSearchList(name,LocalContactDBHelper.getInstance().getLocalContactList());
		}

		Collections.sort(searchList, new CallTypeComparator());
		searchContactAdapter.notifyDataSetChanged();
		// An empty result shows the "no result" prompt instead of an empty list.
		if (searchList.size() == 0) {
			tvSearchPrompt.setVisibility(View.VISIBLE);
		} else {
			tvSearchPrompt.setVisibility(View.GONE);
		}
	}

	private void addToSearchList(String name) {
		// The query must be non-empty because charAt(0) is read. A single Latin letter queries
		// nothing (tmp stays null), so "z" finds nothing while "zh" searches by name. Other input
		// of length 2 or more, such as "13", is passed as the first argument instead.
		List<ContactItem> tmp = null;
		if (isHanZi) {
			tmp = DBHelper.getInstance().searchContacts((String) null, name);
		} else {
			if ((name.charAt(0) >= 'a' && name.charAt(0) <= 'z') || (name.charAt(0) >= 'A' && name.charAt(0) <= 'Z')) {
				if (name.length() > 1) {
					tmp = DBHelper.getInstance().searchContacts((String) null, name);
				}
			} else {
				if (name.length() > 1) {
					tmp = DBHelper.getInstance().searchContacts(name, null);
				}
			}
		}
		addToSearchList(name, tmp);
	}

	private void addToSearchList(String name, List<ContactItem> tmp) {
		// Each contact yields at most one result. callintype ranks the match: 0 when the display
		// name contains the query, 1 for pinyin, 2 for shortName, 3 for a phone number. A
		// one-digit query adds nothing.
		if (tmp != null && !(name.length() == 1 && Character.isDigit(name.charAt(0)))) {
			for (int index = 0; index < tmp.size(); index++) {
				ContactItem contact = tmp.get(index);
				String number = contact.number;
				boolean isMySelf = EmiCallApplication.getCurrentSipProfile() != null && number.equals(EmiCallApplication.getCurrentSipProfile().username);
				// The display-name test is case-sensitive while the pinyin and shortName tests
				// lower-case both sides; for example, "li" misses "Li Lei" here but matches pinyin
				// "lilei", so it gets rank 1.
				if (TextUtils.isEmpty(contact.displayname) || !(contact.displayname.contains(name)))
				{
					if (contact.pinyin.toLowerCase().contains(name.toLowerCase()))
					{
						// For ranks 0 to 2 the dialled number is the first non-empty of number,
						// mobile, telephone, office_phone and other_phone, and copySelectItem
						// receives that field's index 0 to 4.
						if (!TextUtils.isEmpty(contact.number)) {
							ContactItem item = copySelectItem(contact,0);
							item.callintype = 1;
							searchList.add(item);
						} else if (!TextUtils.isEmpty(contact.mobile)) {
							ContactItem item = copySelectItem(contact,1);
							item.callintype = 1;
							searchList.add(item);
						} else if (!TextUtils.isEmpty(contact.telephone)) {
							ContactItem item = copySelectItem(contact,2);
							item.callintype = 1;
							searchList.add(item);
						} else if (!TextUtils.isEmpty(contact.office_phone)) {
							ContactItem item = copySelectItem(contact,3);
							item.callintype = 1;
							searchList.add(item);
						} else if (!TextUtils.isEmpty(contact.other_phone)) {
							ContactItem item = copySelectItem(contact,4);
							item.callintype = 1;
							searchList.add(item);
						}
					} else {
						if (contact.shortName.toLowerCase().contains(name.toLowerCase())) {
							if (!TextUtils.isEmpty(contact.number)) {
								ContactItem item = copySelectItem(contact,0);
								item.callintype = 2;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.mobile)) {
								ContactItem item = copySelectItem(contact,1);
								item.callintype = 2;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.telephone)) {
								ContactItem item = copySelectItem(contact,2);
								item.callintype = 2;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.office_phone)) {
								ContactItem item = copySelectItem(contact,3);
								item.callintype = 2;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.other_phone)) {
								ContactItem item = copySelectItem(contact,4);
								item.callintype = 2;
								searchList.add(item);
							}
						} else {
							// For a number match, the first field containing the query is chosen;
							// number, mobile and telephone are dereferenced without null checks,
							// so contacts reaching this branch must have them set.
							String phoneNum = contact.number;
							String mobileNum = contact.mobile;
							String telNum = contact.telephone;
							if (phoneNum.contains(name)) {
								ContactItem item = copySelectItem(contact,0);
								item.callintype = 3;
								searchList.add(item);
							} else if (mobileNum.contains(name)) {
								ContactItem item = copySelectItem(contact,1);
								item.callintype = 3;
								searchList.add(item);
							} else if (telNum.contains(name)) {
								ContactItem item = copySelectItem(contact,2);
								item.callintype = 3;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.office_phone)	&& contact.office_phone.contains(name)) {
								ContactItem item = copySelectItem(contact,3);
								item.callintype = 3;
								searchList.add(item);
							} else if (!TextUtils.isEmpty(contact.other_phone)
									&& contact.other_phone.contains(name)) {
								ContactItem item = copySelectItem(contact,4);
								item.callintype = 3;
								searchList.add(item);
							}
						}
					}
				} else {
					if (!TextUtils.isEmpty(contact.number)) {
						ContactItem item = copySelectItem(contact,0);
						item.callintype = 0;
						searchList.add(item);
					} else if (!TextUtils.isEmpty(contact.mobile)) {
						ContactItem item = copySelectItem(contact,1);
						item.callintype = 0;
						searchList.add(item);
					} else if (!TextUtils.isEmpty(contact.telephone)) {
						ContactItem item = copySelectItem(contact,2);
						item.callintype = 0;
						searchList.add(item);
					} else if (!TextUtils.isEmpty(contact.office_phone)) {
						ContactItem item = copySelectItem(contact,3);
						item.callintype = 0;
						searchList.add(item);
					} else if (!TextUtils.isEmpty(contact.other_phone)) {
						ContactItem item = copySelectItem(contact,4);
						item.callintype = 0;
						searchList.add(item);
					}

				}

			}
		}
	}

	/**
	 * type picks which phone field becomes the copy's number (0 number, 1 mobile, 2 telephone, 3
	 * office, 4 other). numberBakup keeps the original number, and isFromSearch marks the copy as
	 * a search row.
	 */
	private ContactItem copySelectItem(ContactItem item, int type) {
		ContactItem itemNew = new ContactItem();
		if (type == 0) {
			itemNew.number = item.number;
		} else if (type == 1) {
			itemNew.number = item.mobile;
		} else if (type == 2) {
			itemNew.number = item.telephone;
		} else if (type == 3) {
			itemNew.number = item.office_phone;
		} else {
			itemNew.number = item.other_phone;
		}

		itemNew.isFromLocalContacts = item.isFromLocalContacts;
		itemNew.isChecked = item.isChecked;
		itemNew.mobile = item.mobile;
		itemNew.shortName = item.shortName;
		itemNew.pinyin = item.pinyin;
		itemNew.pinYinToNum = item.pinYinToNum;
		itemNew.displayname = item.displayname;
		itemNew.hasImage = item.hasImage;
		itemNew.isFromSearch = true;
		itemNew.type = type;
		itemNew.n_uid = item.n_uid;
		itemNew.n_esnhead = item.n_esnhead;
		itemNew.n_groups = item.n_groups;
		itemNew.esndisplay = item.esndisplay;
		itemNew.numberBakup = item.number;
		return itemNew;
	}

	
	private TextView overlay;

	private OverlayHider overlayThread;

	/** 初始化显示字母提示 */
	private void initOverlay(View rootView) {
		// The overlay starts invisible and is shown only while a letter is touched.
		overlay = (TextView) rootView.findViewById(R.id.overlay);
		overlay.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "On Destroy");
		// Drops a pending overlay hide so that it does not run after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info(TAG, "On Start");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "On Resume");
		
		// The title bar is hidden while searching or in the combined view (type 1).
		if (isSearching || contactType == 1) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
		}
		
		if (WebUrlManager.getInstance().isAdmin()) {
			btnInviteUser.setVisibility(View.VISIBLE);
			
		} else {
			btnInviteUser.setVisibility(View.GONE);
		}

		// The add-member hint is shown once for admins: the preference is set to false before
		// showing, so it never appears again.
		if (prefProviderWrapper.getBoolean("emicall_first_contacts", true) && WebUrlManager.getInstance().isAdmin()) {
			prefProviderWrapper.put("emicall_first_contacts", false);
			if (WebUrlManager.getInstance().isAdmin()) {
				contacts_add_hint.setVisibility(View.VISIBLE);
				contacts_add_hint.setBackgroundResource(R.color.transparent);
				iv_contact_hint.setBackgroundResource(R.drawable.add_member_hint);
			} else {
				contacts_add_hint.setBackgroundResource(0);
				contacts_add_hint.setVisibility(View.GONE);
				iv_contact_hint.setBackgroundResource(0);
			}
		}
		
	}
	
	/**
	 * If the view is not built yet, the call is retried through MESSAGE_TO_SHOW_ADD_HINT after 500
	 * ms until contacts_add_hint exists.
	 */
	public void showAddHint(){
		if(contacts_add_hint == null){
			syncHandler.sendEmptyMessageDelayed(MESSAGE_TO_SHOW_ADD_HINT, 500);
		}else{
			if (WebUrlManager.getInstance().isAdmin()) {
				contacts_add_hint.setVisibility(View.VISIBLE);
			} else {
				contacts_add_hint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Swaps the department title for the progress indicator and hides the switch button while a
	 * download runs; showLoadingFlag sets the same state.
	 */
	private void showDownloadFlag(){
		groupLayout.setVisibility(View.GONE);
		ll_group_loading.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.VISIBLE);
		tvSwitchGroup.setVisibility(View.INVISIBLE);
	}
	private void showLoadingFlag(){
		Logger.info(TAG, "showLoadingFlag");
		groupLayout.setVisibility(View.GONE);
		ll_group_loading.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.VISIBLE);
		tvSwitchGroup.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG, "On Pause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(TAG, "On Stop");
	}

	/** 刷新标题栏 */
	final void setTitle() {
		// The header shows progress while the sync service loads, a failure text if the download
		// never finished, and otherwise the current department with its parent name.
		if (SyncServiceHelper.getInstance(app).isDataLoading()) {
			showDownloadFlag();
		} else {
			refreshBtn.setVisibility(View.GONE);
			groupLayout.setVisibility(View.VISIBLE);
			ll_group_loading.setVisibility(View.GONE);

			tvSwitchGroup.setVisibility(View.VISIBLE);
			boolean failed = !prefProviderWrapper.getBoolean("contacts_download_finish", false);
			if (failed) {
				workGroupTitle.setText(R.string.contact_download_fail);
				parentGroupTitle.setVisibility(View.GONE);
			} else {
				if (contactType == COMBINE_CONTACT_TYPE) {
					workGroupTitle.setText(R.string.all_phone_book);
				} else {
					parentGroupTitle.setVisibility(View.VISIBLE);
					// At the company root there is no parent, so the up button and parent title
					// are hidden.
					if (currentGroup.equals(COMPANY_GROUP_ID)) {
						workGroupTitle.setText(app.getEnterpriseName());
						btnUplevel.setEnabled(false);
						// 公司目录不可点击
						btnUplevel.setVisibility(View.GONE);
						parentGroupTitle.setVisibility(View.GONE);
					} else if(currentGroup.equals(String.valueOf(-2))){
						workGroupTitle.setText(R.string.no_department_group);
						btnUplevel.setEnabled(true);

						if (!UserSession.getInstance().isSuperUser()) {
							parentGroupTitle.setText(app.getEnterpriseName());
						} else {
							WebGroup item = WebGroupInfo.getInstance().getWebGroup(currentEsnhead, String.valueOf(-1));
							if (item != null) {
								parentGroupTitle.setText(item.Name);
							} else {
								parentGroupTitle.setText(app.getEnterpriseName());
							}
						}
					}else {
						// Any other group shows its own name and its parent (PID) name; the
						// enterprise name is used when the parent is not a known group.
						WebGroup item = WebGroupInfo.getInstance().getWebGroup(currentEsnhead,currentGroup);
						if (item != null) {
							workGroupTitle.setText(item.Name);
							WebGroup item2 = WebGroupInfo.getInstance().getWebGroup(item.n_esnhead, item.PID);
							if (item2 != null) {
								parentGroupTitle.setText(item2.Name);
							} else {
								parentGroupTitle.setText(app.getEnterpriseName());
							}
						}else{
							workGroupTitle.setText(R.string.no_department_group);
							parentGroupTitle.setText(app.getEnterpriseName());
						}
						btnUplevel.setEnabled(true);
					}
				}
			}
		}
	}

	/** 显示或隐藏字母索引栏 */
	final void showLetterView(boolean show) {
		// Showing is further limited by screen height, so showLetterView(true) still hides the bar
		// on screens of 500 px or less.
		if (letterListView != null) {
			if (!show) {
				letterListView.setVisibility(View.GONE);
			} else {
				if (screenHeight <= SCREEN_Height) {
					letterListView.setVisibility(View.GONE);
				} else {
					letterListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	final void chkOnlineUsers() {
		// Counts taps on the title bar; only every fifth call starts the online-status thread.
		clickCount++;
		if (clickCount >= CLICK_COUNT_NUM) {
			clickCount = 0;
			new OnlineStatusRefreshThread(ContactsFragment.this, "CheckOnline")
					.start();

		}
	}

	/**
	 * Posted to handler to hide the letter overlay.
	 */
	private final class OverlayHider implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.INVISIBLE);

		}
	}
	// 字母点击事件
	private final class LetterTouchListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			overlay.setText(s.toUpperCase());
			overlay.setVisibility(View.VISIBLE);
			if (contactType == COMPANY_CONTACT_TYPE) {
				if (alphaIndexer.get(s) != null){
					int position = alphaIndexer.get(s);
					lvCompanyList.setSelection(position);
				}
			} else {
				if (LocalContactDBHelper.getInstance().getIndexSections().get(s) != null) {
					int position = LocalContactDBHelper.getInstance().getIndexSections().get(s);
					lvContactList.setSelection(position);
				}
			}

			// Removing the pending hide first means the overlay disappears 500 ms after the last
			// letter change rather than the first.
			handler.removeCallbacks(overlayThread);
			// 延迟500毫秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 500);
		}
	}

	// 切换公司通讯录及本地联系人
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite_user: //邀请用户注册
			addUserRegister();
			break;
		case R.id.iv_search_delete: //清空搜索
			if (edSeachContacts.getText().toString().length() != 0) {
				edSeachContacts.setText("");
			}
			break;
		case R.id.btn_uplevel: // 上一级
			// Moves to the parent group (PID), or to the root when the group is unknown, without
			// changing currentEsnhead. At the root, initGroup resets to the user's own department.
			// The list and the tree are then both resynced.
			if (contactType == COMPANY_CONTACT_TYPE) {
				if (!currentGroup.equals(COMPANY_GROUP_ID)) {
					WebGroup item = WebGroupInfo.getInstance().getWebGroup(currentEsnhead,currentGroup);
					if (item != null) {
						currentGroup = item.PID;
					}else{
						currentGroup = COMPANY_GROUP_ID;
					}
					setGroupSet();
					syncHandler.sendMessage(syncHandler.obtainMessage(MESSAGE_TO_SYNC));
				}else{
						initGroup();
						syncHandler.sendMessage(syncHandler.obtainMessage(MESSAGE_TO_SYNC));
				}
				syncHandler.sendEmptyMessage(MESSAGE_TO_GROUP_SYNC);
			}
			break;
		case R.id.tv_switch_group: //切换部门
			// The current department is saved before opening so that onDrawerClosed reloads only
			// when the user picked a different one.
			if(isDrawerOpen){
				closeLeftMenu();
			}else{
				prefProviderWrapper.put("emicall_no_slide", false);
				iv_slide_hint.setVisibility(View.GONE);
				switchEsnhead = currentEsnhead;
				switchGroup = currentGroup;
				openLeftMenu();
			}
			break;
		case R.id.tv_toggle_left: //切换公司通讯录
			if (contactType != COMPANY_CONTACT_TYPE) {
				if (edSeachContacts.length() > 0){
					edSeachContacts.setText("");
				}
				searchContactAdapter.setViewMode(1);
				toggleLeft.setChecked(true);
				toggleRight.setChecked(false);

				toggleLeft.setTextColor(getResources().getColor(R.color.white));
				toggleRight.setTextColor(getResources().getColor(R.color.select_item_color));
				contactType = COMPANY_CONTACT_TYPE;
				// In the first branch the reload runs with needRefreshCompany still true, which
				// means a threaded reload, and the flag is cleared after. The else branch clears
				// it first, so only a sync message is posted.
				if (needRefreshCompany) {
					refreshCompanyContact();
					needRefreshCompany = false;
				}else{
					needRefreshCompany = false;
					refreshCompanyContact();
				}

				setTitle();
				titleBar.setVisibility(View.VISIBLE);
				tvSwitchGroup.setVisibility(View.VISIBLE);
				if (prefProviderWrapper.getBoolean("emicall_no_slide", true)) {
					iv_slide_hint.setVisibility(View.VISIBLE);
					iv_slide_hint.setBackgroundResource(R.drawable.iv_slide_hint);
				} else {
					iv_slide_hint.setVisibility(View.GONE);
					iv_slide_hint.setBackgroundResource(0);
				}
				
			}
			break;
		case R.id.tv_toggle_right: //切换到个人通讯录
			if (contactType != COMBINE_CONTACT_TYPE) {
				if (edSeachContacts.length() > 0){
					edSeachContacts.setText("");
				}
				// Switching to the combined view clears the search, loads local contacts, hides
				// company-only controls and closes the drawer.
				searchContactAdapter.setViewMode(4);
				toggleRight.setChecked(true);
				toggleLeft.setChecked(false);

				toggleLeft.setTextColor(getResources().getColor(R.color.select_item_color));
				toggleRight.setTextColor(getResources().getColor(R.color.white));
				contactType = COMBINE_CONTACT_TYPE;

				refreshPrivateContact();

				showLetterView(true);

				titleBar.setVisibility(View.GONE);
				tvSwitchGroup.setVisibility(View.GONE);
				
				closeLeftMenu();
				iv_slide_hint.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_parent_group: //进入当前部门的上级部门
			// Like the up button, but also updates currentEsnhead: it becomes "" when the parent
			// is the root and the parent's esnhead otherwise. A superuser in "-2" moves to "-1".
			if (contactType == COMPANY_CONTACT_TYPE) {
				if (!currentGroup.equals(COMPANY_GROUP_ID)) {
					WebGroup item = WebGroupInfo.getInstance().getWebGroup(currentEsnhead,currentGroup);
					if (item != null) {
						currentGroup = item.PID;
						if(COMPANY_GROUP_ID.equals(currentGroup)){
							currentEsnhead = "" ;
						}else{
							currentEsnhead = item.n_esnhead;
						}
						
					} else if(UserSession.getInstance().isSuperUser() && currentGroup.equals(String.valueOf(-2))){
						currentGroup = String.valueOf(-1);
					}else{
						currentEsnhead =  "" ;
						currentGroup = COMPANY_GROUP_ID;
					}
					setGroupSet();
					syncHandler.sendMessage(syncHandler.obtainMessage(MESSAGE_TO_SYNC));
				}else{
						initGroup();
						syncHandler.sendMessage(syncHandler.obtainMessage(MESSAGE_TO_SYNC));
				}
				syncHandler.sendEmptyMessage(MESSAGE_TO_GROUP_SYNC);
			}
			break;
		// Tapping the hint clears the first-run flag and opens the drawer with the same snapshot
		// taken by the switch button.
		case R.id.iv_slide_hint:
			prefProviderWrapper.put("emicall_no_slide", false);
			iv_slide_hint.setVisibility(View.GONE);
			switchEsnhead = currentEsnhead;
			switchGroup = currentGroup;
			openLeftMenu();
			break;
		case R.id.contacts_add_hint:
			contacts_add_hint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	
	public void openLeftMenu(){
		// The left drawer is unlocked so that it can be dragged closed.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
	}
	
	public void closeLeftMenu(){
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		// Re-applies the locked-closed mode to the right drawer, as initView and onDrawerClosed
		// also do.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	}

	/**
	 * True once the last row has been visible during a scroll; reset when scrolling goes idle.
	 */
	private boolean isLastRow = false;

	OnScrollListener mScrollListener = new ContactsScrollListener(this);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row counts as reached when the visible window ends at totalItemCount; an empty
		// list never sets the flag.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the list moves (and the end was not reached), the active adapter is made
		// checkable; on idle, unless searching, it is made non-checkable and redrawn.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (!isLastRow) {
				if (contactType == COMPANY_CONTACT_TYPE) {
					companyContactAdapter.setCheckable(true);
				}else{
					combineContactAdapter.setCheckable(true);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			if (!isLastRow) {
				if (contactType == COMPANY_CONTACT_TYPE) {
					companyContactAdapter.setCheckable(true);
				}else{
					combineContactAdapter.setCheckable(true);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(!isSearching){
				if (contactType == COMPANY_CONTACT_TYPE) {
					companyContactAdapter.setCheckable(false);
					companyContactAdapter.notifyDataSetChanged();
				} else {
					combineContactAdapter.setCheckable(false);
					combineContactAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			isLastRow = false;
		}
	}

	@Override
	public void onDestroyView() {
		Logger.info(TAG, "onDestroyView");
		
		// Wrapped because unregisterReceiver throws IllegalArgumentException if the receiver is
		// not registered.
		try {
			getActivity().getApplicationContext().unregisterReceiver(regStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Pending handler messages are dropped so that none touches views after they are detached.
		if (syncHandler != null) {
			syncHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
		( (ViewGroup)rootView.getParent()).removeView(rootView) ;
		// Backgrounds are cleared so that the cached views stop referencing their drawables while
		// detached.
		title.setBackgroundResource(0);
		letterListView.setBackgroundResource(0);
		toggleLeft.setBackgroundResource(0);
		toggleRight.setBackgroundResource(0);
		btnUplevel.setBackgroundResource(0);
		edSeachContacts.setBackgroundResource(0);
		refreshBtn.setBackgroundResource(0);
		lvContactList.setBackgroundResource(0);
		iv_contact_hint.setBackgroundResource(0);
		contacts_add_hint.setBackgroundResource(0);
	}

	final class PinyinComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			ContactItem c1 = (ContactItem) o1;
			ContactItem c2 = (ContactItem) o2;
			// Orders by pinyin, ignoring case.
			return c1.pinyin.toLowerCase().compareTo(c2.pinyin.toLowerCase());
		}

	}

	private final class CallTypeComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			ContactItem c1 = (ContactItem) o1;
			ContactItem c2 = (ContactItem) o2;
			// Orders by match rank (callintype) ascending, then by pinyin ignoring case; for
			// example, (1,"b") comes before (3,"a").
			if (c1.callintype == c2.callintype)
				return c1.pinyin.toLowerCase().compareTo(c2.pinyin.toLowerCase());
			return (c1.callintype - c2.callintype);
		}

	}
	
	private void addUserRegister(){
		getActivity();
		AppUtils.isTrue();
		Intent i = new Intent();
		i.putExtra("NativeContacts", true) ;
		
		// A group is preselected only when it is a real group of the local enterprise; the root,
		// "-2", other enterprises and unknown ids all pass empty strings.
		if(currentGroup.equals("0") ){
			i.putExtra("checked_group", "") ;
			i.putExtra("GName", "") ;
		}else if(currentGroup.equals(String.valueOf(-2)) ){
			i.putExtra("checked_group", "") ;
			i.putExtra("GName", "") ;
		}else if( UserSession.getInstance().isLocalEsn(currentEsnhead) ){
			WebGroup node = WebGroupInfo.getInstance().getWebGroup(currentEsnhead, currentGroup) ;
			if(node != null){
				i.putExtra("checked_group", String.valueOf(currentGroup)) ;
				i.putExtra("GName", node.Name) ;
			}else{
				i.putExtra("checked_group", "") ;
				i.putExtra("GName", "") ;
			}
			
		}else{
			i.putExtra("checked_group", "") ;
			i.putExtra("GName", "") ;
		}
		i.setClass(getActivity(), InviteRegistrationActivity.class) ;
		startActivity(i);
	}
	
	
	OnItemClickListener combineListItemClickListener  = new ContactListClickListener(this);
	OnItemClickListener companyListItemClickListener = new CompanyContactClickListener(this);
	OnItemClickListener searchListItemClickListener = new SearchResultClickListener(this);
	/**
	 * Most cross-thread and deferred UI work is posted here with the MESSAGE_TO_* codes below;
	 * onDestroyView removes pending messages.
	 */
	public Handler syncHandler = new FragmentMessageHandler(this);
	public static final int MESSAGE_TO_SYNC = 5;
	public static final int MESSAGE_TO_SYNC_COMPANY = 6;
	public static final int MESSAGE_TO_SYNC_COMBINE = 7;
	public static final int MESSAGE_TO_NOTIF_DATA_CHANGED = 8;
	public static final int MESSAGE_TO_SHOW_INVITE_BUTTON = 9 ;
	public static final int MESSAGE_TO_SHOW_ADD_HINT = 11 ;
	public static final int MESSAGE_TO_GROUP_SYNC = 100 ;
	public static final int MESSAGE_TO_TOAST = 200 ;
	public static final int MESSAGE_TO_GROUP_INIT = 300 ;

	@Override
	public void wipe_search() {
		Logger.info(TAG, "wipe_search");
		if(edSeachContacts!=null){
			edSeachContacts.setText("") ;
		}
	}
	
	/**
	 * Maintained by DrawerSlideListener and read by the switch button to decide between opening
	 * and closing.
	 */
	boolean isDrawerOpen = false ;

	private BroadcastReceiver regStateReceiver = new ContactsBroadcastReceiver(this);

	/**
	 * While set, toggleGroup only posts MESSAGE_TO_TOAST; it is set and cleared within one
	 * toggleGroup call.
	 */
	private boolean expandCollapseFlag = false;

	/**
	 * Draws the drawer tree from its own copy of the rows; toggleGroup edits the fragment's
	 * allGroups, so changes appear only after setItems copies them again.
	 */
	public final class GroupTreeAdapter extends BaseAdapter{
		final ContactsFragment fragment = ContactsFragment.this;
		private List<ContactItem> items = new ArrayList<ContactItem>();
		private Context context ;
		private int levelPadding ;
		private int topItemHeight ;
		private int normalItemHeight ;
		private int groupMargin ;
		private int leafMargin;
		private int leafTopMargin ;
		
		private LayoutInflater inflater;
		
		public GroupTreeAdapter(Context context) {
			this.context = context ;
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			
			levelPadding = getResources().getDimensionPixelSize(R.dimen.group_level_padding) ;
			topItemHeight = getResources().getDimensionPixelSize(R.dimen.group_item_top_height) ;
			normalItemHeight = getResources().getDimensionPixelSize(R.dimen.group_item_normal_height) ;
			groupMargin = getResources().getDimensionPixelSize(R.dimen.group_margin);
			leafMargin = getResources().getDimensionPixelSize(R.dimen.group_leaf_margin);
			leafTopMargin = getResources().getDimensionPixelSize(R.dimen.group_leaf_top_margin);
		}
		
		/**
		 * Copies the list, so later edits to the source do not affect the adapter until it is
		 * called again.
		 */
		public final void setItems(List<ContactItem> list){
			items.clear();
			items.addAll(list);
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
		
		private int countExpandedDescendants(ContactItem node){
        	// Counts the rows visible under node and collapses every expanded node on the way. For
        	// example, a node with 3 children, one of them expanded with 2 children, returns 5
        	// with both nodes collapsed. Null, leaf or collapsed nodes give 0.
        	int count = 0 ;
        	if(node == null || node.isLeaf() ||node.isExpanded() == false) return count ;
        	
        	for(ContactItem item: node.getChildren()){
        		count += countExpandedDescendants(item) ;
        	}
        	node.setExpanded(false);
        	count += node.getChildren().size() ;
        	return count;
        }
		
		public final void toggleGroup(int position){
			if(expandCollapseFlag){
				syncHandler.sendEmptyMessage(MESSAGE_TO_TOAST) ;
			}else{
				expandCollapseFlag = true ;
				// position indexes allGroups. Expanding inserts only the direct children,
				// collapsed, right after the row. Collapsing removes the counted rows from
				// position+children back to position+1, so indices stay valid.
				ContactItem item = allGroups.get(position);
				int index = 1;
				if(item!=null && !item.isLeaf()){
					if(item.isExpanded()){
						int children = countExpandedDescendants(item);
						Logger.info(TAG, "remove node count " + children) ;
						if(children >0){
							for(int i=children; i>0 ; i--){
								allGroups.remove(position+i);
							}
						}
					}else{
						item.setExpanded(true);
						for (ContactItem childNode:item.getChildren()) {
							childNode.setExpanded(false);
							allGroups.add(position+index,childNode);
							index++;
						}
					}
				}
				expandCollapseFlag = false ;
			}
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final GroupViewHolder vh ;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.group_tree_item, null) ;
				vh = new GroupViewHolder() ;
				vh.expandIcon = (ImageView)convertView.findViewById(R.id.iv_expand) ;
				vh.groupIcon	= (ImageView)convertView.findViewById(R.id.iv_group) ;
				vh.nameView = (TextView)convertView.findViewById(R.id.group_name);
				vh.countView = (TextView)convertView.findViewById(R.id.group_count);
				vh.rootLayout = (RelativeLayout)convertView.findViewById(R.id.ll_tree_view_item);
				convertView.setTag(vh) ;
			}else
				vh = (GroupViewHolder) convertView.getTag();
			
			// other_phone holds the group's member count as text and is shown in brackets.
			ContactItem item = items.get(position);
			vh.nameView.setText(item.displayname);
			vh.countView.setText("("+item.other_phone+")");
			vh.countView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(currentGroup.equals(String.valueOf(item.n_uid)) && currentEsnhead.equals(item.n_esnhead)){
				vh.nameView.setTextColor(context.getResources().getColor(R.color.select_item_color)) ;
				vh.countView.setTextColor(context.getResources().getColor(R.color.select_item_color)) ;
			}else{
				vh.nameView.setTextColor(context.getResources().getColor(R.color.contact_name_color)) ;
				vh.countView.setTextColor(context.getResources().getColor(R.color.contact_name_color)) ;
			}
			vh.rootLayout.setPadding(levelPadding * item.getLevel(), 0, 0, 0) ;
			
			vh.groupIcon.setBackgroundResource(R.drawable.ic_leaf_slide) ;
			int childCount = 0 ;
			// A non-numeric count leaves childCount at 0, which hides the expand arrow just as a
			// leaf group does.
			try{
				childCount = Integer.valueOf(item.other_phone);
			}catch(Exception e){
				
			}
			// The name width is limited to the panel width minus the level indent, the count label
			// and a margin that depends on the row kind (root, expandable group or leaf).
			if(!(WebGroupInfo.getInstance().isLeaf(item.n_esnhead, item.n_uid)  || childCount == 0)){
				vh.expandIcon.setVisibility(View.VISIBLE);
				if(position == 0){
					vh.nameView.setMaxWidth(backgroundLayout.getMeasuredWidth() - levelPadding * item.getLevel() - vh.countView.getMeasuredWidth() - leafTopMargin);
				}else{
					vh.nameView.setMaxWidth(backgroundLayout.getMeasuredWidth() - levelPadding * item.getLevel() - vh.countView.getMeasuredWidth() - groupMargin);
				}
				if(item.isExpanded()){
					vh.expandIcon.setBackgroundResource(R.drawable.ic_expanded_slide) ;
					if(currentGroup.equals(""+item.n_uid) && currentEsnhead.equals(item.n_esnhead))
						vh.groupIcon.setBackgroundResource(R.drawable.ic_leaf_select) ;
				}else{
					vh.expandIcon.setBackgroundResource(R.drawable.ic_collapsed_slide) ;
					if(currentGroup.equals(""+item.n_uid) && currentEsnhead.equals(item.n_esnhead))
						vh.groupIcon.setBackgroundResource(R.drawable.ic_leaf_select) ;
				}
				vh.expandIcon.setOnClickListener(new GroupExpandClickListener(this, position, item));
			}else{
				vh.expandIcon.setVisibility(View.GONE);
				vh.nameView.setMaxWidth(backgroundLayout.getMeasuredWidth() - levelPadding * item.getLevel() - vh.countView.getMeasuredWidth() - leafMargin);
				if(currentGroup.equals(""+item.n_uid) && currentEsnhead.equals(item.n_esnhead))
					vh.groupIcon.setBackgroundResource(R.drawable.ic_leaf_select) ;
			}
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.rootLayout.getLayoutParams();
			// Row 0 is the root: no icons, larger text and a taller row.
			if(position == 0){
				vh.groupIcon.setVisibility(View.GONE);
				vh.expandIcon.setVisibility(View.GONE);
				vh.nameView.setTextSize(17);
				param.height = topItemHeight ;
			}else{
				vh.groupIcon.setVisibility(View.VISIBLE);
				vh.nameView.setTextSize(15);
				param.height = normalItemHeight ;
			}
			return convertView;
		}
		
		final class GroupViewHolder{
			ImageView expandIcon ;
			ImageView groupIcon ;
			TextView nameView ;
			TextView countView ;
			RelativeLayout rootLayout ;
		}
		
	}
	
	/**
	 * While insertContactFlag is set, insertContactToGroup only shows a toast instead of starting
	 * another build thread.
	 */
	boolean insertContactFlag = false ;
	boolean initDeptFinish = false ;
	
	
	
	final void initTree(){
		Logger.info(TAG, "initTree start!");
		
		// The tree is rebuilt from scratch: the node cache and rows are cleared and a new adapter
		// is bound.
		allsCache.clear();
		allGroups.clear();
		
		mGroupAdapter = new GroupTreeAdapter(getActivity());
		
		lv_group.setAdapter(mGroupAdapter);
		
		rootItem = new ContactItem();
		// The root is named from the "super_name" preference when "IS_SUPER_IP" is set, otherwise
		// from the enterprise name, and its count is the total number of web contacts.
		if(prefProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
			rootItem.displayname = prefProviderWrapper.getString("super_name");
		} else 
			rootItem.displayname = app.getEnterpriseName();
		rootItem.isGroup = true;
		rootItem.n_uid = 0;
		rootItem.n_esnhead = "";
		rootItem.layoutLevel = 0;
		rootItem.other_phone = "" + WebContactInfo.getInstance().getSize();
		
		allsCache.add(rootItem);
		allGroups.add(rootItem);		
		Logger.info(TAG,"current group " + currentGroup);	
		Logger.info(TAG, "init Tree end!");
		
		insertContactToGroup(rootItem, true, 0) ;
	}
	
	public void refreshTree(){
		syncHandler.sendEmptyMessage(MESSAGE_TO_GROUP_SYNC) ;
	}
	
	
	final void insertContactToGroup(ContactItem rootNode, boolean isInit, int message){
		Logger.info(TAG, "Group " + rootNode.displayname + " is Expanded:" +rootNode.isInMeeting);
		if(insertContactFlag){
			Toast.makeText(app, getResources().getString(R.string.loading_contacts), Toast.LENGTH_SHORT).show();
		}else {
			new ContactGroupTreeThread(this, "insertContactToGroup", isInit, rootNode, message).start() ;
		}			
	}
	
	
	private List<ContactItem> allsCache = new ArrayList<ContactItem>();

	final ContactItem addGroupTreeNode(ContactItem node){
		// Builds the child nodes of node from WebGroupInfo and attaches them. Children listed in
		// parentGroups are built recursively, so only the path toward those groups is filled below
		// the first level. Returns the same node.
		Logger.info(TAG, "addTreeNode node " + node + " name " + node.displayname + " uid:" + node.n_uid);
		ArrayList<ContactItem> companyListTmp = new ArrayList<ContactItem>();
		List<WebGroup> nd = WebGroupInfo.getInstance().findSortedGroup(node.n_uid, node.n_esnhead) ;

		for (WebGroup g : nd) {
			ContactItem item = new ContactItem();
			item.isGroup = true;
			item.isInMeeting = false;
			item.displayname = g.Name;
			item.n_uid = g.n_gid ;
			item.n_esnhead = g.n_esnhead ;
			item.other_phone = "" + g.getCount();
			item.setParent(node);
			// Groups whose PID is 0 get level 0 whatever the parent's level is; deeper groups are
			// indented one level below their parent.
			if (Integer.valueOf(g.PID) != 0) {
				item.layoutLevel = node.layoutLevel + 1;
			} else {
				item.layoutLevel = 0;
			}
			if (parentGroups != null && parentGroups.contains(item)) {
				companyListTmp.add(addGroupTreeNode(item));
			} else {
				companyListTmp.add(item);
			}
		}
		
		// -1 分组下增加未分组分类
		if(node.n_uid == -1 && node.n_esnhead != null){
			ContactItem item = new ContactItem();
			int count = ContactDao.countUngroupedContacts(app, node.n_esnhead) ;
			if(count > 0){
				item.other_phone = String.valueOf(count) ;
				item.displayname = app.getResources().getString(R.string.no_department_group);
				item.isGroup = true;
				item.isInMeeting = false;
				item.n_uid = -2 ;
				item.n_esnhead = node.n_esnhead ;
				item.parent = node ;
				item.layoutLevel = node.layoutLevel + 1 ;
				companyListTmp.add(item);
			}
		}
		
		ContactItem parentTmp = node;
		for (ContactItem item : companyListTmp) {
			// If an equal node was already cached, a copy is attached instead, so each cached
			// object has only one parent.
			if (allsCache.contains(item)){
				ContactItem tmp = copyItem(item);
				allsCache.add(tmp);
				parentTmp.addChild(tmp);	
			}else{
				allsCache.add(item);
				parentTmp.addChild(item);
			}
		}
		
		return parentTmp;
	}
	
	final ContactItem addGroupTreeNodeForNormal(ContactItem node){
		// Like addGroupTreeNode, but subgroups are looked up by id alone, esnhead is not set on
		// them, and the ungrouped row goes under the root (id 0) at the root's level, counted for
		// the session's enterprise.
		Logger.info(TAG, "addGroupTreeNodeForNormal node " + node + " name " + node.displayname + " node uid:" + node.n_uid);
		ArrayList<ContactItem> companyListTmp = new ArrayList<ContactItem>();
		List<WebGroup> nd = WebGroupInfo.getInstance().findSortedSubGroup(node.n_uid) ;

		for (WebGroup g : nd) {
			ContactItem item = new ContactItem();
			item.isGroup = true;
			item.isInMeeting = false;
			item.displayname = g.Name;
			item.n_uid = g.n_gid ;
			item.other_phone = "" + g.getCount();
			item.setParent(node);
			if (Integer.valueOf(g.PID) != 0) {
				item.layoutLevel = node.layoutLevel + 1;
			} else {
				item.layoutLevel = 0;
			}
			if (parentGroups != null && parentGroups.contains(item)) {
				companyListTmp.add(addGroupTreeNodeForNormal(item));
			} else {
				companyListTmp.add(item);
			}
		}
		
		if(node.n_uid == 0){
			int count = ContactDao.countUngroupedContacts(app, UserSession.getInstance().getEsnHead()) ;
			if(count > 0){
				ContactItem item = new ContactItem();
				item.displayname = app.getResources().getString(R.string.no_department_group);
				item.isGroup = true;
				item.isInMeeting = false;
				item.n_uid = -2 ;
				item.n_esnhead = node.n_esnhead ;
				item.other_phone = ""+count ;
				item.parent = node ;
				item.layoutLevel = node.layoutLevel ;
				companyListTmp.add(item);
			}
		}
		
		ContactItem parentTmp = node;
		for (ContactItem item : companyListTmp) {
			if (allsCache.contains(item)){
				ContactItem tmp = copyItem(item);
				allsCache.add(tmp);
				parentTmp.addChild(tmp);	
			}else{
				allsCache.add(item);
				parentTmp.addChild(item);
			}
		}
		
		return parentTmp;
	}
	
	/**
	 * Copies contact and tree fields, including parent and level, but not children, and marks the
	 * copy as a search item.
	 */
	private ContactItem copyItem(ContactItem item){
		ContactItem copyItem = new ContactItem();
		copyItem.number = item.number;
		copyItem.mobile = item.mobile;
		copyItem.isFromLocalContacts = item.isFromLocalContacts;
		copyItem.isChecked = item.isChecked;
		
		copyItem.n_uid = item.n_uid;
		copyItem.n_esnhead = item.n_esnhead ;
		copyItem.n_groups = item.n_groups;
		copyItem.esndisplay = item.esndisplay ;
		copyItem.shortName = item.shortName;
		copyItem.pinyin = item.pinyin;
		copyItem.pinYinToNum = item.pinYinToNum;
		copyItem.displayname = item.displayname;
		copyItem.duty = item.duty;
		copyItem.hasImage = item.hasImage;
		
		copyItem.isFromSearch = true;
		
		copyItem.layoutLevel = item.layoutLevel;
		copyItem.parent = item.parent;
		copyItem.clientVersion = item.clientVersion;
		copyItem.isGroup = item.isGroup;
		copyItem.isInMeeting = item.isInMeeting;
		copyItem.other_phone = item.other_phone;
		
		return copyItem;
	}
	
	public void expandCurrentDept(ContactItem group){
		// Appends the children of a collapsed group to the end of allGroups, recursing right after
		// each child that is in parentGroups, so the rows come out depth-first. parentGroups must
		// be non-null when children exist.
		if(group == null) 
			return;
		
		if(!group.isLeaf() && !group.isExpanded() && group.isGroup){
			group.setExpanded(true);
			for(ContactItem subItem : group.getChildren()){
				subItem.setExpanded(false);
				allGroups.add(subItem);
				if(parentGroups.contains(subItem)){
					expandCurrentDept(subItem);
				}
			}
		}
	}
	
	OnItemClickListener groupMenuItemClickListener = new GroupItemClickListener(this);

	private void initEvents() {
		// The drawer listener drives the content animation and the reload on close.
		mDrawerLayout.setDrawerListener(new DrawerSlideListener(this));
	}
	
	final void hideInputMethod(EditText t) {
		InputMethodManager immm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The cursor is hidden together with the keyboard.
		immm.hideSoftInputFromWindow(t.getWindowToken(), 0);
		t.setCursorVisible(false);
	}
	
	
}

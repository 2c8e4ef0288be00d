/*
 * Shows customer-circle rows read from a content provider through cursor loader id 1, newest event
 * first. onCreate wires the views and starts the loader. onCreateLoader picks the query from admin
 * status and selectedTab. onLoadFinished builds a fresh adapter that reports taps back through the
 * CircleListener callbacks, which open the detail or note screens or dial a number when no call is
 * active. Button and dialog clicks go to CustomerCircleClickListener and
 * CustomerCircleItemClickListener, each given this activity, and onActivityResult restarts loader
 * 1 so the list refreshes after any returning screen.
 */
package com.obvaren.emicall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.adapters.CustomerCircleAdapter;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

public class CustomerCircleActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks, CustomerCircleAdapter.CircleListener {

	PreferenceStore sharedPrefs;

	private Button backButton;
	private Button addButton;
	private Button searchButton;
	private ListView listView;
	private LinearLayout customerSelectLayout;
	TextView myCustomerText;
	TextView enterpriseCustomerText;
	View myCustomerLine;
	View enterpriseCustomerLine;
	private View customerSelectLine;
	private RelativeLayout emptyView;
	private CustomerCircleAdapter adapter = null;
	private EmiCallApplication application;
	LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	AlertDialog dialog;
	private String[] menuItems = null;
	private ImageView emptyImage;
	private RelativeLayout titleLayout;

	ColorStateList blueTextColors;
	ColorStateList contentTextColors;
	/**
	 * Only "my_customer" adds the isContainsSelf filter for admins, and any other value loads
	 * every row. The field is read only in onCreateLoader, so a change shows up only after loader
	 * 1 is restarted.
	 */
	String selectedTab = "my_customer";

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// Only loader id 1 is handled, and results for other ids are ignored.
		switch (loader.getId()) {

		case 1:
			// A closed cursor is skipped, so the list keeps its previous adapter and rows.
			if (!cursor.isClosed()) {
				Logger.info("CustomerCircleActivity", "onLoadFinished");
				// A new adapter is created on every load, and its listener is attached before the
				// refresh so row taps reach onCallClick, onNoteClick and onItemClick.
				adapter = new CustomerCircleAdapter(this, cursor);
				adapter.swapCursor(cursor);
				listView.setAdapter(adapter);
				adapter.setCustomerCircleListener(this);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("CustomerCircleActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.customer_circle_activity);
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		blueTextColors = getResources().getColorStateList(
				R.color.title_blue_color);
		contentTextColors = getResources().getColorStateList(
				R.color.content_color);

		Logger.info("CustomerCircleActivity", "initCtrl...");
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.navigation_title_color));
		backButton = (Button) findViewById(R.id.btn_customer_circle_back);
		backButton.setOnClickListener(clickListener);
		addButton = (Button) findViewById(R.id.btn_customer_circle_add);
		addButton.setOnClickListener(clickListener);
		searchButton = (Button) findViewById(R.id.btn_customer_circle_search);
		searchButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.lv_customer_circle);
		emptyView = (RelativeLayout) findViewById(R.id.rl_empty_customer_circle);
		emptyImage = (ImageView) findViewById(R.id.img_empty_omg);
		emptyImage.setImageResource(R.drawable.img_empty_omg);
		listView.setEmptyView(emptyView);
		loaderCallbacks = this;
		customerSelectLayout = (LinearLayout) findViewById(R.id.ll_customer_select);

		myCustomerText = (TextView) findViewById(R.id.tv_my_cutomer);
		myCustomerText.setOnClickListener(clickListener);
		enterpriseCustomerText = (TextView) findViewById(R.id.tv_enterprise_cutomer);
		enterpriseCustomerText.setOnClickListener(clickListener);

		myCustomerLine = (View) findViewById(R.id.iv_below_my_customer_line);
		enterpriseCustomerLine = (View) findViewById(R.id.iv_below_enterprise_customer_line);
		customerSelectLine = (View) findViewById(R.id.iv_below_ll_customer_select_line);

		// Admins get the two-tab bar, starting on "my_customer" with a blue label and underline.
		// Non-admins never see the bar and always get the self-filtered query.
		if (WebUrlManager.getInstance().isAdmin()) {
			customerSelectLayout.setVisibility(View.VISIBLE);
			customerSelectLine.setVisibility(View.VISIBLE);

			myCustomerText.setTextColor(blueTextColors);
			myCustomerLine.setVisibility(View.VISIBLE);
			enterpriseCustomerText.setTextColor(contentTextColors);
			enterpriseCustomerLine.setVisibility(View.GONE);
			selectedTab = "my_customer";
		} else {
			customerSelectLayout.setVisibility(View.GONE);
			customerSelectLine.setVisibility(View.GONE);
		}
		// initLoader reuses a loader with id 1 that already exists, for example after a rotation,
		// and calls onCreateLoader only when none does. This needs selectedTab set first.
		getLoaderManager().initLoader(1, null, loaderCallbacks);
		application = (EmiCallApplication) getApplication();
		sharedPrefs = new PreferenceStore(this);
		// Download the customer list once if it has not been fetched yet
		boolean synced = sharedPrefs.getBoolean("customers_downloaded", false);
		// The flag defaults to false, so the download starts whenever the preference has never
		// been stored.
		if (!synced) {
			SyncServiceHelper.getInstance((Context) application).startCustomerDownload(application);
		}
	}

	/**
	 * Field initializers run during construction, before onCreate, so this listener already exists
	 * when onCreate attaches it to the buttons.
	 */
	private OnClickListener clickListener = new CustomerCircleClickListener(this);

	@SuppressLint("InflateParams")
	public final void showAddCustomerDialog() {
		// The labels are built once and kept. Index 0 is manual input and index 1 is import from
		// the address book. Index 0 is also passed to the adapter as the selected item.
		if (menuItems == null) {
			menuItems = new String[] {
					getResources().getString(R.string.menual_input_customer),
					getResources().getString(
							R.string.add_customer_from_local_address_book) };
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent because the dialog becomes its container.
		View roomListView = inflater.inflate(R.layout.room_dialog, null);

		dialog = new AlertDialog.Builder(CustomerCircleActivity.this,R.style.MyDialogStyle).create();
		ListView listView = (ListView) roomListView
				.findViewById(R.id.room_listview);
		TextView cancelView = (TextView) roomListView
				.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(clickListener);
		SelectItemAdapter adapter = new SelectItemAdapter(this, menuItems,
				menuItems[0]);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CustomerCircleItemClickListener(this));

		// The dialog is shown before its window is changed. AlertDialog installs its own layout
		// when first shown, so the later setContentView replaces that layout, and the width set
		// below stretches the sheet across the whole display.
		dialog.show();
		Display d = this.getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth(); 
		dialog.getWindow().setAttributes(p); 
		
		Window window = dialog.getWindow();
		// Bottom gravity with the custom animation makes the menu appear as a sheet rising from
		// the screen edge.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.setContentView(roomListView);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("CustomerCircleActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("CustomerCircleActivity", "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("CustomerCircleActivity", "onResume");
	}

	@Override
	protected void onDestroy() {
		Logger.info("CustomerCircleActivity", "onDestroy");
		// The adapter field is left set because destroying the loader can call onLoaderReset,
		// which swaps the adapter's cursor out.
		addButton = null;
		searchButton = null;
		listView = null;
		emptyView = null;
		loaderCallbacks = null;
		// Destroying loader 1 lets its cursor be released, and clearing the image and background
		// drops the drawable references held by these views.
		getLoaderManager().destroyLoader(1);
		emptyImage.setImageResource(0);
		titleLayout.setBackgroundResource(0);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("CustomerCircleActivity", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Logger.info("CustomerCircleActivity", "onCreateLoader");
		// "_id" is required by cursor adapters. The other columns feed the row views and the cid
		// passed to the detail and note screens.
		String[] PROJECTION = new String[] { "_id",
				"cid", "cm_name",
				"cm_company", "cm_mobile",
				"event_type", "event_time",
				"event" };
		Loader<Cursor> loader = null;
		if (WebUrlManager.getInstance().isAdmin()) {
			// isContainsSelf=1 limits rows to the user's own customers. The admin "all" tab passes
			// no selection and gets every row.
			if (selectedTab.equals("my_customer")) {
				loader = new CursorLoader(CustomerCircleActivity.this,
						ApiUris.CUSTOMER_CIRCLE_URI, PROJECTION,
						"isContainsSelf=?",
						new String[] { "1" }, "event_time DESC");
			} else {
				loader = new CursorLoader(CustomerCircleActivity.this,
						ApiUris.CUSTOMER_CIRCLE_URI, PROJECTION, null, null,
						"event_time DESC");
			}
		} else {
			loader = new CursorLoader(CustomerCircleActivity.this, ApiUris.CUSTOMER_CIRCLE_URI,
					PROJECTION, "isContainsSelf=?",
					new String[] { "1" }, "event_time DESC");
		}
		return loader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		Logger.info("CustomerCircleActivity", "onLoaderReset");
		// A null cursor stops the adapter from touching the cursor the loader is about to close.
		adapter.swapCursor(null);
	}

	@Override
	public final void onCallClick(String number, int cid) {
		Intent intent = new Intent(CustomerCircleActivity.this,
				CustomerCircleDetailsActivity.class);
		// The detail screen receives the row's cid together with the caller's number under the
		// "cm_name" key.
		intent.putExtra("cid", cid);
		intent.putExtra("cm_name", number);
		startActivity(intent);
	}

	@Override
	public final void onNoteClick(String cmname, int cid) {
		Intent intent = new Intent(CustomerCircleActivity.this,
				AddNewRecordActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("cm_name", cmname);
		startActivity(intent);
	}

	@Override
	public final void onItemClick(String number) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int callState = tm.getCallState();
		// Dialing is allowed only when the phone is neither off-hook nor ringing. During a call a
		// toast is shown instead, and an empty number is dropped without feedback.
		if (!(callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING)) {
			if (!TextUtils.isEmpty(number)) {
				CallUtils.callNumber(CustomerCircleActivity.this, number,
						"com.phone.action.DIALER");
			}
		} else {
			Toast.makeText(CustomerCircleActivity.this,
					getResources().getString(R.string.ongoing_call),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("CustomerCircleActivity", "onActivityResult");
		// The restart ignores requestCode and resultCode. It runs onCreateLoader again, so admin
		// status and selectedTab are read afresh and the list reloads after any returning screen.
		getLoaderManager().restartLoader(1, null, loaderCallbacks);
	}

}

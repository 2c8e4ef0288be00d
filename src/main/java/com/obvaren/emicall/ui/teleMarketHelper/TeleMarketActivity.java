/*
 * Runs a telemarketing call list backed by a content provider, with a "to dial" tab and a "has
 * dialed" tab. onCreate starts a call-state listener and an end-call broadcast receiver, requests
 * the result types, starts cursor loader 1010100 and either syncs customers or deletes old ones,
 * depending on a stored update time. onCreateLoader builds its query from tabMode and the static
 * resultFilter, and onLoadFinished rebuilds the adapter and may auto-dial the first row. When a
 * call is placed, currentCustomer is set; a later idle call state, or an end-call broadcast tagged
 * with this class name, then opens a result dialog that cannot be cancelled, for that customer.
 * Listener objects are built with this activity and share its package-visible fields and methods.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.models.TeleMarketResultType;
import com.obvaren.emicall.ui.adapters.TeleMarketAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.view.EmptyHintView;
import com.obvaren.emicall.widgets.ResultChooseDialog;
import com.obvaren.emicall.widgets.TypePopupWindow;

public class TeleMarketActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	private EmptyHintView emptyView;
	TeleMarketAdapter adapter;
	TeleMarketResultType resultType;
	LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks;
	private final int firstPageSize = 1000;
	/**
	 * The two tab modes; tabMode always holds one of them, and both onCreateLoader and updateTabs
	 * branch on it.
	 */
	private final int tabDial = 0;
	private final int tabHasDialed = 1;
	/**
	 * "-1" means no result filter. The field is static, so it outlives an instance until onDestroy
	 * resets it to "-1".
	 */
	static String resultFilter = "-1";
	int tabMode = tabDial;
	/**
	 * A non-null value marks a call in progress that still needs a result, so the next idle state
	 * or matching end-call broadcast opens the result dialog.
	 */
	TeleCustomerItem currentCustomer;
	/**
	 * Mirrors the last state from CallStateListener; dialing from the continue-call view or from
	 * auto-dial happens only while this is CALL_STATE_IDLE.
	 */
	int callState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Switching tabs clears this flag; onLoadFinished consumes it once to dial the first row
	 * automatically.
	 */
	boolean autoDialPending = false;
	private EndCallReceiver endCallReceiver;
	private CallStateListener callStateListener;
	private PreferenceStore preferences;
	private TelephonyManager telephonyManager;
	/**
	 * Recomputed in updateContinueCall from the "tele_market_continue_call" preference, which
	 * defaults to true, and forced false on the dialed tab.
	 */
	private boolean continueCallEnabled = true;
	private View headerView;
	private TextView headerBack;
	private TextView headerTitle;
	TypePopupWindow typePopup;
	private TextView headerFunction;

	/**
	 * Passed to both the sync request and the delete request in onCreate.
	 */
	Callback<Boolean> updateCallback = new RefreshCallback(this);

	private View tabIndicator;
	private View tabLeft;
	private TextView tabLeftText;
	private View tabLeftLine;
	private View tabRight;
	TextView tabRightText;
	private ImageView tabArrow;
	private View tabRightLine;
	private ListView listView;
	/**
	 * Holds the dialed tab's base label text; it is static, like resultFilter.
	 */
	static String hasDialLabel = "";
	private TextView continueCallText;
	private TypePopupWindow.OnSelectListener popupListener = new ResultInfoSelectListener(this);
	private ResultChooseDialog.ResultPickListener dialogListener = new CallResultListener(this);
	private TeleMarketAdapter.TeleCallListener teleCallListener = new CustomerClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new CustomerItemClickListener(this);
	ResultChooseDialog resultDialog;
	boolean isResultPickShowed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("TeleMarketActivity", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_market_activity);
		if (DeviceUtils.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The listener stays registered until onDestroy calls listen with LISTEN_NONE; until then,
		// callState tracks every call-state change.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		preferences = new PreferenceStore(this);
		// The result types arrive asynchronously, so resultType can still be null when the popup
		// or dialog is built; those paths then fall back to a new TeleMarketResultType.
		WebService.fetchTeleMarketResult(new ResultTypeCallback(this));
		cursorCallbacks = this;
		headerView = findViewById(R.id.inc_header);
		headerBack = (TextView) headerView.findViewById(R.id.tv_header_back);
		headerTitle = (TextView) headerView.findViewById(R.id.tv_header_title);
		headerFunction = (TextView) headerView.findViewById(R.id.tv_header_function);
		headerBack.setOnClickListener(this);
		headerTitle.setText(getString(R.string.tele_market_activity_title));
		headerFunction.setText(getString(R.string.tele_market_settings));
		headerFunction.setOnClickListener(this);
		emptyView = (EmptyHintView) findViewById(R.id.ehv_tele_market_empty);
		emptyView.setEmptyTxt(getString(R.string.tele_market_empty_dials));
		emptyView.setVisibility(View.GONE);
		initViews();
		// Id 1010100 must match the restartLoader, onLoadFinished and destroyLoader calls, or
		// reloads and results would not reach this screen.
		getLoaderManager().initLoader(1010100, null, cursorCallbacks);
		showProgressDialog(getString(R.string.tele_market_refresh_data), false);
		// The "-1" default means no update time is stored, so a full sync runs; otherwise the
		// stored time is passed to deleteTeleCustomer. Either request reports to updateCallback.
		String lastUpdatetime = preferences.getString("tele_market_last_update_time", "-1");
		if (lastUpdatetime.equalsIgnoreCase("-1"))
			WebService.syncTeleMarket(updateCallback);
		else
			WebService.deleteTeleCustomer(lastUpdatetime, updateCallback);
		// Catches the app's end-call broadcast; it is unregistered in onDestroy.
		endCallReceiver = new EndCallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obvaren.emicall.phone.END_CALL");
		registerReceiver(endCallReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_header_back:
				finish();
				break;
			case R.id.tv_header_function:
				startActivity(new Intent(this, TeleMarketSettingActivity.class));
				break;
			case R.id.rl_tab_left:
				// Clicking the tab that is already selected does nothing; a real switch updates
				// the tab styling, recomputes continue-call, drops any pending auto-dial and
				// restarts the loader so the query follows the new tabMode.
				if (tabMode == tabDial)
					break;
				tabMode = tabDial;
				updateTabs();
				updateContinueCall(false);
				autoDialPending = false;
				getLoaderManager().restartLoader(1010100, null, cursorCallbacks);
				break;
			case R.id.rl_tab_right:
				// A second click on the dialed tab opens the result filter popup instead of
				// reloading. The popup is created once and reused, and its listeners are reset on
				// each show.
				if (tabMode == tabHasDialed) {
					if (resultType == null)
						resultType = new TeleMarketResultType();
					if (typePopup == null) {
						typePopup = new TypePopupWindow(this, resultType.getResultInfo());
						typePopup.setOnDismissListener(new PopupDismissListener(this));
					}
					typePopup.setHeight(LayoutParams.WRAP_CONTENT);
					typePopup.setWidth((int) getResources().getDimension(R.dimen.telemarket_popup_type_width));
					typePopup.setOnSelectListener(popupListener);
					typePopup.setFocusable(true);
					typePopup.setOutsideTouchable(true);
					typePopup.setBackgroundDrawable(new BitmapDrawable());
					// Shifts the popup left by its own width relative to the left offset
					// dimension; for example, 40px minus 200px gives an xOff of -160 from the
					// arrow anchor.
					int xOff = (int) (getResources().getDimension(R.dimen.telemarket_popup_left) - getResources().getDimension(R.dimen.telemarket_popup_type_width));
					int yOff = (int) getResources().getDimension(R.dimen.telemarket_popup_bottom);
					typePopup.showAsDropDown(tabArrow, xOff, yOff);
					// Dims the screen while the popup shows; hideHeaderArrow sets the alpha back
					// to 1.
					setWindowAlpha(this, 0.7F);
					break;
				}
				tabMode = tabHasDialed;
				updateTabs();
				updateContinueCall(false);
				autoDialPending = false;
				getLoaderManager().restartLoader(1010100, null, cursorCallbacks);
				break;
			case R.id.tv_continue_call:
				// Dials the first row only when the phone is idle and a list has loaded.
				// cursorToCustomer returns null for an empty cursor, and in that case, or when the
				// mobile number is empty, currentCustomer is cleared so no result dialog follows.
				if ((callState == TelephonyManager.CALL_STATE_IDLE) && (adapter != null)) {
					currentCustomer = cursorToCustomer((Cursor) adapter.getItem(0));
					if ((currentCustomer != null) && (!TextUtils.isEmpty(currentCustomer.cm_mobile))) {
						CallUtils.callNumber(this, currentCustomer.cm_mobile, getClass().getName());
					} else {
						currentCustomer = null;
					}
				}
				break;
		}
	}

	private void initViews() {
		Logger.info("TeleMarketActivity", "initViews");
		tabIndicator = findViewById(R.id.inc_tab_indicator);
		tabLeft = tabIndicator.findViewById(R.id.rl_tab_left);
		tabLeftText = ((TextView) tabIndicator.findViewById(R.id.tv_indicator_left));
		tabLeftLine = tabIndicator.findViewById(R.id.v_indicator_line_left);
		tabRight = tabIndicator.findViewById(R.id.rl_tab_right);
		tabRightText = ((TextView) tabIndicator.findViewById(R.id.tv_indicator_right));
		tabArrow = ((ImageView) tabIndicator.findViewById(R.id.iv_indicator_arrow));
		tabRightLine = tabIndicator.findViewById(R.id.v_indicator_line_right);
		tabLeft.setOnClickListener(this);
		tabLeftText.setText(getString(R.string.tele_market_tab_to_dial));
		tabRight.setOnClickListener(this);
		hasDialLabel = getString(R.string.tele_market_tab_has_dial);
		tabRightText.setText(hasDialLabel);
		updateTabs();
		continueCallText = ((TextView) findViewById(R.id.tv_continue_call));
		continueCallText.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_tele_market);
		listView.setOnItemClickListener(itemClickListener);
		listView.setEmptyView(emptyView);
	}

	/**
	 * The selected tab gets the blue text and a visible underline, and the arrow icon switches
	 * between its active and inactive drawables.
	 */
	final void updateTabs() {
		if (tabMode == tabDial) {
			tabLeftText.setTextColor(getResources().getColor(R.color.title_blue_color));
			tabLeftLine.setVisibility(View.VISIBLE);
			tabRightText.setTextColor(getResources().getColor(R.color.content_color));
			tabArrow.setBackgroundResource(R.drawable.indicator_right_arrow_un);
			tabRightLine.setVisibility(View.GONE);
		} else {
			tabLeftText.setTextColor(getResources().getColor(R.color.content_color));
			tabLeftLine.setVisibility(View.GONE);
			tabRightText.setTextColor(getResources().getColor(R.color.title_blue_color));
			tabArrow.setBackgroundResource(R.drawable.indicator_right_arrow);
			tabRightLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing before the first load, because adapter is still null. The rows show their own
	 * call buttons only when the continue-call view is hidden, so exactly one of the two ways to
	 * dial is offered.
	 */
	final void updateContinueCall(boolean notifyChange) {
		if (adapter != null) {
			continueCallEnabled = preferences.getBoolean("tele_market_continue_call", true);
			if (tabMode == tabHasDialed)
				continueCallEnabled = false;
			if (continueCallEnabled) {
				continueCallText.setVisibility(View.VISIBLE);
				continueCallText.setOnClickListener(this);
			} else {
				continueCallText.setVisibility(View.GONE);
				continueCallText.setOnClickListener(null);
			}
			adapter.setShowTeleCall(!continueCallEnabled);
			if (notifyChange)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Undoes the dimming set while the result filter popup shows.
	 */
	final void hideHeaderArrow() {
		setWindowAlpha(this, 1F);
	}

	/**
	 * Re-reads the continuous-call setting before a picked result is saved.
	 */
	final void updateTeleMarketStatus() {
		updateContinueCall(true);
	}

	/**
	 * Alpha below 1 makes the whole window translucent; FLAG_DIM_BEHIND is added on every call,
	 * including the one that restores alpha to 1.
	 */
	private static void setWindowAlpha(Activity activity, float alpha) {
		LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		/**
		 * Now create and return a CursorLoader that will take care of
		 * creating a Cursor for the data being displayed.
		 */
		String[] columns = new String[]{
				"_id",
				"cm_name",
				"cm_mobile",
				"cm_type",
				"cm_company",
				"number",
				"address",
				"cm_company_site",
				"cm_email",
				"cm_result",
				"cm_result_id",
				"is_called"};
		// The to-dial tab lists is_called=0. The dialed tab with the default "-1" lists every row
		// with is_called=1, and a filter such as "3" adds cm_result_id=3. Rows are ordered by
		// ascending _id, so position 0 is the lowest id.
		if (tabMode == tabDial)
			return new CursorLoader(this, ApiUris.teleCustomerUri, columns, "is_called=?", new String[]{"0"}, "_id ASC");
		if (resultFilter.endsWith("-1"))
			return new CursorLoader(this, ApiUris.teleCustomerUri, columns, "is_called=?", new String[]{"1"}, "_id ASC");
		return new CursorLoader(this, ApiUris.teleCustomerUri, columns, "is_called=? and cm_result_id=?", new String[]{"1", resultFilter}, "_id ASC");
	}

	/**
	 * Called when a previously created loader has finished its load.
	 *
	 * @param loader The Loader that has finished.
	 * @param data   The data generated by the Loader.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		switch (loader.getId()) {
			case 1010100:
				// A closed cursor is ignored; otherwise a new adapter replaces the old one on
				// every load.
				if (cursor.isClosed())
					break;
				adapter = new TeleMarketAdapter(this, cursor);
				adapter.swapCursor(cursor);
				adapter.setTeleCallClickListener(teleCallListener);
				listView.setOnItemClickListener(itemClickListener);
				listView.setAdapter(adapter);
				updateContinueCall(false);
				adapter.notifyDataSetChanged();
				// Auto-dial needs continue-call on, a current customer, a pending flag and an idle
				// phone. The flag is cleared first so it fires only once; the return skips the
				// clearing step below, so the customer set here survives until the call ends.
				if ((continueCallEnabled) && (currentCustomer != null) && (autoDialPending)
						&& (callState == TelephonyManager.CALL_STATE_IDLE)) {
					autoDialPending = false;
					currentCustomer = cursorToCustomer((Cursor) adapter.getItem(0));
					if ((currentCustomer != null) && (!TextUtils.isEmpty(currentCustomer.cm_mobile))) {
						CallUtils.callNumber(this, currentCustomer.cm_mobile, getClass().getName());
						return;
					}
					currentCustomer = null;
					return;
				}
				// Any reload without auto dial while the phone is idle clears the current
				// customer, so a later idle state opens no dialog.
				if (callState != TelephonyManager.CALL_STATE_IDLE)
					break;
				currentCustomer = null;
				break;
		}
	}

	/**
	 * Called when a previously created loader is being reset, and thus
	 * making its data unavailable.  The application should at this point
	 * remove any references it has to the Loader's data.
	 *
	 * @param loader The Loader that is being reset.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		// Detaches the cursor so the adapter keeps no reference to data the loader is releasing.
		adapter.swapCursor(null);
	}

	/**
	 * Reads the row at the cursor's current position by the column names in the loader's
	 * projection; is_called is not copied. A cursor with zero rows yields null.
	 */
	static TeleCustomerItem cursorToCustomer(Cursor cursor) {
		TeleCustomerItem item = null;
		if (cursor.getCount() != 0) {
			item = new TeleCustomerItem();
			item.id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.cm_name = cursor.getString(cursor.getColumnIndex("cm_name"));
			item.cm_mobile = cursor.getString(cursor.getColumnIndex("cm_mobile"));
			item.cm_type = cursor.getInt(cursor.getColumnIndex("cm_type"));
			item.cm_company = cursor.getString(cursor.getColumnIndex("cm_company"));
			item.number = cursor.getString(cursor.getColumnIndex("number"));
			item.address = cursor.getString(cursor.getColumnIndex("address"));
			item.cm_company_site = cursor.getString(cursor.getColumnIndex("cm_company_site"));
			item.cm_email = cursor.getString(cursor.getColumnIndex("cm_email"));
			item.cm_result = cursor.getString(cursor.getColumnIndex("cm_result"));
			item.cm_result_id = cursor.getInt(cursor.getColumnIndex("cm_result_id"));
		}
		return item;
	}

	@Override
	protected void onResume() {
		Logger.info("TeleMarketActivity", "onResume");
		super.onResume();
		// The continue-call preference is re-read each time the screen comes to the front, and the
		// rows are refreshed.
		updateContinueCall(true);
	}

	@Override
	protected void onDestroy() {
		Logger.info("TeleMarketActivity", "onDestroy");
		// The popup and dialog are dismissed before the activity goes away, so no window outlives
		// it.
		if (typePopup != null) {
			typePopup.dismiss();
			typePopup = null;
		}
		if (resultDialog != null) {
			resultDialog.dismiss();
			resultDialog = null;
		}
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		if (callStateListener != null)
			callStateListener = null;
		if (telephonyManager != null)
			telephonyManager = null;
		if (endCallReceiver != null) {
			unregisterReceiver(endCallReceiver);
			endCallReceiver = null;
		}
		cursorCallbacks = null;
		getLoaderManager().destroyLoader(1010100);
		// Resets the static filter so the next instance starts with all dialed rows.
		resultFilter = "-1";
		super.onDestroy();
	}

	/**
	 * Acts only when the "notify" extra equals this activity's class name, a customer is pending
	 * and the activity is not finishing. The dialog is created once and then reused with fresh
	 * listener settings.
	 */
	private final class EndCallReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			if ("com.obvaren.emicall.phone.END_CALL".equals(intent.getAction())) {
				String notify = intent.getStringExtra("notify");
				if ((!TextUtils.isEmpty(notify)) && (notify.equals(TeleMarketActivity.this.getClass().getName()))
						&& (currentCustomer != null) && (!isFinishing())) {
					if (resultType == null)
						resultType = new TeleMarketResultType();
					if (resultDialog == null)
						resultDialog = new ResultChooseDialog(TeleMarketActivity.this, continueCallEnabled, resultType.getResultInfo());
					resultDialog.setCancelable(false);
					resultDialog.setCanceledOnTouchOutside(false);
					resultDialog.setResultListener(dialogListener);
					resultDialog.show();
				}
			}
		}
	}

	/**
	 * Records each call state. Returning to idle with a pending customer opens the same result
	 * dialog as the end-call receiver, so either path can prompt for the call's result.
	 */
	final class CallStateListener extends PhoneStateListener {
		@Override
		public final void onCallStateChanged(int state, String notify) {
			super.onCallStateChanged(state, notify);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					callState = TelephonyManager.CALL_STATE_IDLE;
					if ((currentCustomer != null) && (!isFinishing())) {
						if (resultType == null)
							resultType = new TeleMarketResultType();
						if (resultDialog == null)
							resultDialog = new ResultChooseDialog(TeleMarketActivity.this, continueCallEnabled, resultType.getResultInfo());
						resultDialog.setCancelable(false);
						resultDialog.setCanceledOnTouchOutside(false);
						resultDialog.setResultListener(dialogListener);
						resultDialog.show();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callState = TelephonyManager.CALL_STATE_RINGING;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					callState = TelephonyManager.CALL_STATE_OFFHOOK;
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Shows one CRM customer found by the "cid" extra: name, company, up to three phone numbers,
 * address, associated contacts from ContactCache, a default avatar, and a short logo name.
 * handleIntent reads the customer from the local database. When it is not there, LoadCustomerTask
 * syncs and reads it again, and closes the screen if it is still missing. A menu dialog lists edit
 * and delete, and a bottom confirm dialog leads to DeleteCustomerTask. That task calls the web
 * service, resyncs on success, and reports through handler messages. A result for request code 0
 * runs handleIntent again on the returned intent, so customerId and customerItem are shared by
 * both paths.
 */
package com.obvaren.emicall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.adapters.ContactAdapter;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AvatarUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.HorizontalListView;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.RoundImageView;

import java.util.ArrayList;

public class CustomerInfoDetailsActivity extends BaseActivity {
	// ---------------------------------------------------//
	// 变量定义区域 ---start
	// ---------------------------------------------------//
	private ImageView backIcon;
	private Button menuButton;

	private RoundImageView headIcon;
	private TextView logoNameView;
	/**
	 * Package-private like telephoneView2, telephoneView3 and several fields below, so helper
	 * classes in this package can reach them.
	 */
	TextView nameView;
	private TextView companyView;
	private LinearLayout mobileLayout2;
	private LinearLayout mobileLayout3;
	private TextView telephoneView1;
	TextView telephoneView2;
	TextView telephoneView3;
	private ImageView firstMessageIcon;
	private ImageView secondMessageIcon;
	private ImageView thirdMessageIcon;
	private ImageView firstCallIcon;
	private ImageView secondCallIcon;
	private ImageView thirdCallIcon;
	private LinearLayout addressLayout;
	private TextView addressView;
	private TextView checkInRecordsView;
	private RelativeLayout associatedLayout;

	/**
	 * Built on the first showMenuDialog call and reused after that.
	 */
	private String[] menuItems = null;
	/**
	 * Replaced with a new dialog on every showMenuDialog call.
	 */
	AlertDialog menuDialog;
	/**
	 * Stays null until a lookup succeeds. Null at the end of handleIntent starts the background
	 * load.
	 */
	CRMItem customerItem;
	/**
	 * Zero means no customer id was given. Only a non-zero id triggers a database lookup in
	 * handleIntent.
	 */
	int customerId = 0;

	LoadingDialog waitDialog;
	private ContactAdapter contactAdapter;
	private HorizontalListView receptionListView;
	/**
	 * onCreate replaces this list before handing it to ContactAdapter. After that, updates clear
	 * and refill this same list so the adapter keeps seeing it.
	 */
	private ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	/**
	 * Set to true by onActivityResult for request code 0.
	 */
	boolean needsRefresh = false;
	PreferenceStore contextHelper;

	/**
	 * Message "what" codes for handler. DeleteCustomerTask sends msgWhatStart before its work and
	 * msgWhatFinish with the result code in arg1 afterwards.
	 */
	public final int msgWhatStart = 2;
	public final int msgWhatFinish = 3;
	public final int msgWhatRefresh = 4;
	public final int msgWhatFail = 5;
	AlertDialog confirmDialog;
	// ---------------------------------------------------//
	// 变量定义区域 ---end
	// ---------------------------------------------------//
	Handler handler = new CustomerInfoDetailsHandler(this);
	public View.OnClickListener clickListener = new CustomerInfoDetailsClickListener(
			this);

	/**
	 * Builds a bottom confirm dialog with the delete-customer text, the cancel and confirm
	 * listeners, and the slide animation style. It stores the dialog on the activity's
	 * confirmDialog field, where other code can reach it.
	 */
	static void showDeleteConfirmDialog(CustomerInfoDetailsActivity activity) {
		activity.confirmDialog = new AlertDialog.Builder(activity,
				R.style.MyDialogStyle).create();
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.confirm_dialog, null);
		TextView confirm = (TextView) layout.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
		((TextView) layout.findViewById(R.id.txt_info))
				.setText(R.string.delete_customer_tips);
		cancel.setOnClickListener(new CustomerInfoDetailsDismissListener(
				activity));
		confirm.setOnClickListener(new CustomerInfoDetailsDeleteListener(
				activity));

		Window window = activity.confirmDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// The content view is set after show(), because an AlertDialog installs its own layout
		// when first shown and would replace a view set earlier.
		activity.confirmDialog.show();
		activity.confirmDialog.setContentView(layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("CustomerInfoDetailsActivity", "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_info_details_activity);

		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Logger.info("CustomerInfoDetailsActivity", "initCtrl...");
		backIcon = (ImageView) findViewById(R.id.btn_customer_info_details_back);
		backIcon.setOnClickListener(clickListener);

		menuButton = (Button) findViewById(R.id.btn_operate_customer_mode_menu);
		menuButton.setOnClickListener(clickListener);

		headIcon = (RoundImageView) findViewById(R.id.iv_customer_head_icon);
		logoNameView = (TextView) findViewById(R.id.tv_logo_name);
		nameView = (TextView) findViewById(R.id.tv_customer_name);
		companyView = (TextView) findViewById(R.id.tv_customer_company);
		mobileLayout2 = (LinearLayout) findViewById(R.id.ll_show_customer_details_mobile_2);
		mobileLayout3 = (LinearLayout) findViewById(R.id.ll_show_customer_details_mobile_3);
		telephoneView1 = (TextView) findViewById(R.id.tv_customer_telephone_number_1);
		telephoneView2 = (TextView) findViewById(R.id.tv_customer_telephone_number_2);
		telephoneView3 = (TextView) findViewById(R.id.tv_customer_telephone_number_3);
		firstMessageIcon = (ImageView) findViewById(R.id.message_1);
		secondMessageIcon = (ImageView) findViewById(R.id.message_2);
		thirdMessageIcon = (ImageView) findViewById(R.id.message_3);
		firstMessageIcon.setOnClickListener(clickListener);
		secondMessageIcon.setOnClickListener(clickListener);
		thirdMessageIcon.setOnClickListener(clickListener);

		firstCallIcon = (ImageView) findViewById(R.id.iv_combin_adapter_call_1);
		secondCallIcon = (ImageView) findViewById(R.id.iv_combin_adapter_call_2);
		thirdCallIcon = (ImageView) findViewById(R.id.iv_combin_adapter_call_3);
		firstCallIcon.setOnClickListener(clickListener);
		secondCallIcon.setOnClickListener(clickListener);
		thirdCallIcon.setOnClickListener(clickListener);
		addressLayout = (LinearLayout) findViewById(R.id.ll_show_customer_address);
		addressView = (TextView) findViewById(R.id.tv_customer_address_details);

		checkInRecordsView = (TextView) findViewById(R.id.tv_outside_check_in_records);
		associatedLayout = (RelativeLayout) findViewById(R.id.rl_associated_customers);
		checkInRecordsView.setOnClickListener(clickListener);

		contacts = new ArrayList<ContactItem>();
		contactAdapter = new ContactAdapter(this, contacts);
		receptionListView = (HorizontalListView) findViewById(R.id.reception_listView);
		receptionListView.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		contextHelper = new PreferenceStore(this);

		// 根据intent处理数据
		Intent intent = getIntent();
		handleIntent(intent);
	}

	/**
	 * Only calls super and logs; the new intent's extras are not passed to handleIntent here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("CustomerInfoDetailsActivity", "onNewIntent");
	}

	/**
	 * Looks up the customer only when "cid" is present and non-zero. customerItem is not cleared
	 * first, so an intent without "cid" renders the customer loaded before.
	 */
	private void handleIntent(Intent intent) {
		Logger.info("CustomerInfoDetailsActivity", "dealIntent");
		if (intent != null) {
			if (intent.hasExtra("cid")) {
				customerId = intent.getIntExtra("cid", 0);
				Logger.info("CustomerInfoDetailsActivity", "customerID:"
						+ customerId);
				if (customerId != 0) {
					customerItem = DBHelper.getInstance().getCustomer(
							customerId);
				}
			}
		}

		if (customerItem != null) {
			nameView.setText(customerItem.cm_name);
			companyView.setText(customerItem.cm_company);
			telephoneView1.setText(customerItem.cm_mobile);

			if (customerItem.cm_contact != null
					&& !customerItem.cm_contact.equals("")) {
				// Secondary numbers come from comma-separated cm_contact. "138" shows only row 2,
				// while "138,139,140" shows rows 2 and 3 and ignores the rest. A value made only
				// of commas splits into zero parts, so neither branch runs.
				if (customerItem.cm_contact.split(",").length == 1) {
					mobileLayout2.setVisibility(View.VISIBLE);
					telephoneView2.setText(customerItem.cm_contact.split(",")[0]);
					mobileLayout3.setVisibility(View.GONE);
					telephoneView3.setText("");
				} else if (customerItem.cm_contact.split(",").length >= 2) {
					mobileLayout2.setVisibility(View.VISIBLE);
					telephoneView2.setText(customerItem.cm_contact.split(",")[0]);

					mobileLayout3.setVisibility(View.VISIBLE);
					Logger.info("CustomerInfoDetailsActivity",
							"crmItem.cm_contact:" + customerItem.cm_contact);
					telephoneView3.setText(customerItem.cm_contact.split(",")[1]);
				}
			} else {
				mobileLayout2.setVisibility(View.GONE);
				telephoneView2.setText("");
				mobileLayout3.setVisibility(View.GONE);
				telephoneView3.setText("");
			}

			if (customerItem.cm_addr != null && !customerItem.cm_addr.equals("")) {
				addressLayout.setVisibility(View.VISIBLE);
				addressView.setText(customerItem.cm_addr);
			} else {
				addressLayout.setVisibility(View.GONE);
				addressView.setText("");
			}

			if (customerItem.uids != null) {
				// Clearing first stops repeated handleIntent calls from adding the same contacts
				// twice.
				contacts.clear();
				Logger.info("CustomerInfoDetailsActivity", "crmItem.uids:"
						+ customerItem.uids);
				// Uids are comma-separated integers. For "12,34" each part is parsed and looked
				// up, while "12" is parsed directly. A part that is not a number throws
				// NumberFormatException. Uids missing from the cache are skipped, but the section
				// is still shown.
				if (customerItem.uids.contains(",")) {
					String[] uids = customerItem.uids.split(",");
					for (String uid : uids) {
						ContactItem contactItem = ContactCache.getInstance()
								.getContactByUid(Integer.parseInt(uid));
						if (contactItem != null) {
							contacts.add(contactItem);
						}
					}
				} else {
					ContactItem contactItem = ContactCache.getInstance()
							.getContactByUid(Integer.parseInt(customerItem.uids));
					if (contactItem != null) {
						contacts.add(contactItem);
					}
				}
				contactAdapter.notifyDataSetChanged();
				associatedLayout.setVisibility(View.VISIBLE);
			} else {
				associatedLayout.setVisibility(View.GONE);
			}

			String telephoneNum = telephoneView1.getText().toString();
			telephoneNum = telephoneNum == null ? "" : telephoneNum;
			// The default avatar is chosen by AvatarUtils from the primary mobile number text.
			headIcon.setImageResource(AvatarUtils
					.getDefaultAvatar(telephoneNum));
			String old_logo_name = nameView.getText().toString();
			Logger.info("CustomerInfoDetailsActivity", "cm_name"
					+ old_logo_name);
			// The logo shows the last two characters of the name, so "Cheng" becomes "ng". Names
			// of two or fewer characters are shown whole.
			if (old_logo_name != null && old_logo_name.length() > 2) {
				String new_logo_name = old_logo_name.substring(
						old_logo_name.length() - 2, old_logo_name.length());
				logoNameView.setText(new_logo_name);
			} else {
				logoNameView.setText(old_logo_name);
			}
		} else {
			// No local record was found, so a sync runs in the background and the lookup is tried
			// again.
			new LoadCustomerTask().execute();
		}
	}

	/**
	 * A raw AsyncTask: it shows a wait dialog, runs a full database sync on a worker thread, then
	 * reads customerId again. Unlike handleIntent, its rendering only makes sections visible and
	 * never hides them, so the layout's initial visibility stands for empty fields.
	 */
	private final class LoadCustomerTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showMessageDialog(getString(R.string.edit_sync_please_wait));
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			// Syncs with the user name, SIP URI and enterprise id from WebUrlManager, before the
			// lookup on the next line.
			DBHelper.getInstance().sync((Context) app,
					WebUrlManager.getInstance().getUserName(),
					WebUrlManager.getInstance().getSipUri(),
					WebUrlManager.getInstance().getEnterpriseId());
			customerItem = DBHelper.getInstance().getCustomer(customerId);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground always returns null, so this cast cannot fail.
			super.onPostExecute((Void) result);
			dismissProgressDialog();
			// The customer is still missing after the sync, so the user gets a toast and the
			// screen closes.
			if (customerItem == null) {
				Toast.makeText(app, R.string.sync_customer_fail,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Logger.info("CustomerInfoDetailsActivity", "onPostExecute()..."
						+ customerItem.cm_detail);
				nameView.setText(customerItem.cm_name);
				companyView.setText(customerItem.cm_company);
				telephoneView1.setText(customerItem.cm_mobile);

				if (customerItem.cm_contact != null
						&& !customerItem.cm_contact.equals("")) {
					if (customerItem.cm_contact.split(",").length == 1) {
						mobileLayout2.setVisibility(View.VISIBLE);
						telephoneView2.setText(customerItem.cm_contact
								.split(",")[0]);
					} else if (customerItem.cm_contact.split(",").length >= 2) {
						mobileLayout2.setVisibility(View.VISIBLE);
						telephoneView2.setText(customerItem.cm_contact
								.split(",")[0]);

						mobileLayout3.setVisibility(View.VISIBLE);
						Logger.info("CustomerInfoDetailsActivity",
								"crmItem.cm_contact:" + customerItem.cm_contact);
						telephoneView3.setText(customerItem.cm_contact
								.split(",")[1]);
					}
				}

				if (customerItem.cm_addr != null
						&& !customerItem.cm_addr.equals("")) {
					addressLayout.setVisibility(View.VISIBLE);
					addressView.setText(customerItem.cm_addr);
				}

				if (customerItem.uids != null) {
					contacts.clear();
					Logger.info("CustomerInfoDetailsActivity", "crmItem.uids:"
							+ customerItem.uids);
					if (customerItem.uids.contains(",")) {
						// Uses the same uid parsing as handleIntent. Parts that are not numbers
						// throw, and uids not in the cache are skipped.
						String[] uids = customerItem.uids.split(",");
						for (String uid : uids) {
							ContactItem contactItem = ContactCache
									.getInstance().getContactByUid(
											Integer.parseInt(uid));
							if (contactItem != null) {
								contacts.add(contactItem);
							}
						}
					} else {
						ContactItem contactItem = ContactCache.getInstance()
								.getContactByUid(
										Integer.parseInt(customerItem.uids));
						if (contactItem != null) {
							contacts.add(contactItem);
						}
					}
					contactAdapter.notifyDataSetChanged();
					associatedLayout.setVisibility(View.VISIBLE);
				} else {
					associatedLayout.setVisibility(View.GONE);
				}

				String telephoneNum = telephoneView1.getText().toString();
				telephoneNum = telephoneNum == null ? "" : telephoneNum;
				headIcon.setImageResource(AvatarUtils
						.getDefaultAvatar(telephoneNum));
				String old_logo_name = nameView.getText().toString();
				Logger.info("CustomerInfoDetailsActivity", "cm_name"
						+ old_logo_name);
				// Same rule as handleIntent: only the last two characters are kept when the name
				// is longer than two.
				if (old_logo_name != null && old_logo_name.length() > 2) {
					String new_logo_name = old_logo_name.substring(
							old_logo_name.length() - 2, old_logo_name.length());
					logoNameView.setText(new_logo_name);
				} else {
					logoNameView.setText(old_logo_name);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	public final void showMenuDialog() {
		// The two entries, edit and delete, are read from resources once and cached in menuItems.
		if (menuItems == null) {
			menuItems = new String[] {
					getResources()
							.getString(
									R.string.add_customer_menu_edit_customer_details),
					getResources()
							.getString(
									R.string.customer_circle_details_menu_delete_customer) };
		}

		LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater2.inflate(R.layout.room_dialog, null);
		menuDialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle).create();
		ListView listView = (ListView) layout.findViewById(R.id.room_listview);
		TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
		// Cancel goes to the shared clickListener, while list item taps go to
		// CustomerInfoDetailsItemClickListener.
		cancel.setOnClickListener(clickListener);

		listView.setAdapter(new SelectItemAdapter(this, menuItems,
				menuItems[1].toString()));
		listView.setOnItemClickListener(new CustomerInfoDetailsItemClickListener(
				this));

		Window window = menuDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		menuDialog.show();
		// Set after show() for the same reason as in showDeleteConfirmDialog.
		menuDialog.setContentView(layout);
	}

	/**
	 * Deletes customerItem through the web service. Its lifecycle is reported only through handler
	 * messages, so the handler decides what the user sees.
	 */
	public final class DeleteCustomerTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(msgWhatStart);
		}

		@Override
		protected Object doInBackground(Object[] paramArrayOfParams) {
			// Starts at 1 and stays 1 when there is no network, so the handler receives a non-zero
			// code. Otherwise it holds the deleteCustomers return value.
			int result = 1;
			if (DBHelper.getInstance().isNetworkConnected(
					CustomerInfoDetailsActivity.this)) {
				Logger.info("CustomerInfoDetailsActivity",
						"Start to delete customer!");
				ArrayList<CRMItem> customerList = new ArrayList<CRMItem>();
				// The service takes a list, so the single customer is wrapped in a one-element
				// list.
				customerList.add(customerItem);
				result = WebService.getInstance().deleteCustomers(customerList);

				// Only a result of 0 starts the sync, which refreshes the local database after the
				// server has deleted the customer.
				if (result == 0) {
					DBHelper.getInstance().sync(
							CustomerInfoDetailsActivity.this,
							WebUrlManager.getInstance().getUserName(),
							WebUrlManager.getInstance().getSipUri(),
							WebUrlManager.getInstance().getServerPort());
				}
				Logger.info("CustomerInfoDetailsActivity",
						"delete customer End!");
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			Integer aa = (Integer) result;
			Message msg = new Message();
			msg.what = msgWhatFinish;
			// The result code travels in arg1 of a msgWhatFinish message. It is 0 when the service
			// reports success.
			msg.arg1 = aa;

			handler.sendMessage(msg);

			super.onPostExecute(aa);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info("CustomerInfoDetailsActivity", "onActivityResult");
		// Request code 0 marks the screen for refresh. When the result carries data, handleIntent
		// renders it, reloading the customer if it holds a non-zero "cid"; a null data intent
		// leaves the display unchanged.
		if (requestCode == 0) {
			needsRefresh = true;
			if (data != null) {
				handleIntent(data);
			}
		}
	}
}

/*
 * Screen for entering a new CRM customer: name, company, up to three phone numbers and an address,
 * plus, for admin accounts, a horizontal list of reception contacts. onCreate binds the views to
 * shared listener objects and prefills fields from intent extras. createCustomer checks the input,
 * stores a CRMItem in the customer field and starts CreateCustomerTask. On a background thread the
 * task calls the web service, syncs the local database on success, then finds the new customer's
 * cid by mobile number to download its events. The task reports its start and result to the
 * handler, and onActivityResult updates receptionList from the picker (code 100) or the deletion
 * screen (code 200).
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.adapters.ContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.HorizontalListView;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private fields are shared with the static helper methods, which read the edits and write
 * the customer and dialog fields.
 */
public class CreateNewCustomerActivity extends BaseActivity {
	private final String TAG = "CreateNewCustomerActivity";
	private ImageView backButton;
	EditText customerNameEdit;
	EditText companyEdit;
	private ImageView addTelephoneTagIcon;
	LinearLayout telephoneLayout2;
	LinearLayout telephoneLayout3;
	EditText telephoneEdit1;
	EditText telephoneEdit2;
	EditText telephoneEdit3;
	ImageView telephoneLine1;
	ImageView telephoneLine2;
	ImageView telephoneLine3;
	private ImageView addTelephoneIcon1;
	private ImageView addTelephoneIcon2;
	private ImageView addTelephoneIcon3;
	private ImageView addAddressTagIcon;
	private ImageView addAddressIcon;
	LinearLayout telephoneLayout1;
	private RelativeLayout relateMemberLayout;
	private LinearLayout deleteMemberLayout;
	private ImageView deleteMemberLine;
	private ImageView relateMemberLine;
	private ImageView associateMembersLine;
	private LinearLayout associateMembersLayout; 
	private TextView finishButton;
	LinearLayout addressLayout;
	ImageView addressLineBelow;
	EditText addressEdit;
	LoadingDialog loadingDialog2;
	AlertDialog dialog;
	/**
	 * Set by createCustomer just before the task starts; the task reads it and writes its cid
	 * after a successful sync.
	 */
	CRMItem customer;
	private ArrayList<ContactItem> selectedContacts;
	private ContactAdapter receptionAdapter;
	/**
	 * The adapter is built over the list assigned in onCreate, so later updates change it in place
	 * with clear/addAll and then call notifyDataSetChanged.
	 */
	ArrayList<ContactItem> receptionList = new ArrayList<ContactItem>();
	private HorizontalListView receptionListView;
	private Button addReceptionButton;
	private TextView deleteReceptionButton;
	
	public final int MODE_WITH_MEMBERS = 2;
	public final int MODE_UNUSED = 3;
	/**
	 * Message codes sent to the handler from onPreExecute and onPostExecute.
	 */
	public final int MESSAGE_PRE_EXECUTE = 4;
	public final int MESSAGE_POST_EXECUTE = 5;
	/**
	 * True when the intent carries the add_customer_from_call_log extra; reset by
	 * clearFromCallLog.
	 */
	boolean fromCallLog = false;

	/**
	 * Shows the confirmation dialog for removing a telephone number, or the address when type is 4.
	 */
	static void showDeleteConfirmDialog(CreateNewCustomerActivity activity, int type) {
		// Stored in the activity's dialog field, replacing any earlier dialog reference.
		activity.dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
		View view = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog, null);
		TextView confirmText = (TextView) view.findViewById(R.id.txt_confirm);
		TextView cancelText = (TextView) view.findViewById(R.id.txt_cancel);
		TextView infoText = (TextView) view.findViewById(R.id.txt_info);
		if (type == 4) {
			infoText.setText(R.string.delete_customer_address_tips);
		} else {
			infoText.setText(R.string.delete_customer_tel_tips);
		}
		cancelText.setOnClickListener(new CreateCustomerDismissListener(activity));
		// type chooses the message above and is also handed to the confirm listener.
		confirmText.setOnClickListener(new CustomerTelephoneClearListener(activity, type));
		Window window = activity.dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		activity.dialog.show();
		// The content view is set after show(), because an AlertDialog installs its own content
		// when first shown and would replace a view set earlier.
		activity.dialog.setContentView(view);
	}

	/**
	 * Resets the call-log flag; the return value is always false.
	 */
	static boolean clearFromCallLog(CreateNewCustomerActivity activity) {
		activity.fromCallLog = false;
		return false;
	}

	/**
	 * Validates the input, builds the customer and starts the creation task.
	 */
	static void createCustomer(CreateNewCustomerActivity activity) {
		String name = activity.customerNameEdit.getText().toString();
		// Only an exactly empty name is rejected, so a name of spaces passes.
		if (name.equals("")) {
			Toast.makeText(activity, activity.getResources().getString(R.string.no_customer_name),
					Toast.LENGTH_SHORT).show();
		} else {
			String company = activity.companyEdit.getText().toString();
			String mobile = activity.telephoneEdit1.getText().toString();
			if (mobile.equals("")) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.no_customer_mobile), Toast.LENGTH_SHORT).show();
			} else {
				// The second number comes first and the third is appended after a comma only when
				// the second is non-empty: "111" and "222" give "111,222", while an empty second
				// and "555" give "".
				String contact = "";
				if (activity.telephoneEdit2.getText().toString() != null && !activity.telephoneEdit2.getText().toString().equals("")) {
					contact = "" + activity.telephoneEdit2.getText().toString();
					if (activity.telephoneEdit3.getText().toString() != null && !activity.telephoneEdit3.getText().toString().equals("")) {
						contact = contact + "," + activity.telephoneEdit3.getText().toString();
					}
				}
				String address = activity.addressEdit.getText().toString();
				activity.customer = new CRMItem();
				activity.customer.cm_name = name;
				// The detail field is always sent empty from this screen.
				activity.customer.cm_detail = "";
				activity.customer.cm_mobile = mobile;
				activity.customer.cm_contact = contact;
				activity.customer.cm_addr = address;
				activity.customer.cm_company = company;
				// Must run on the main thread because AsyncTask.execute requires it; the empty
				// array means no parameters.
				activity.new CreateCustomerTask().execute(new Integer[0]);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "onCreate");
		// Has to come before setContentView, which locks window features; requesting one
		// afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new_customer_activity);		
		
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// The app field from BaseActivity is passed to the database sync in the task.
		app = (EmiCallApplication) this.getApplication();
		
		Logger.info(TAG, "initCtrl...");
		backButton = (ImageView) findViewById(R.id.btn_add_new_customer_back);
		// clickListener and nameWatcher are field initializers, so they are already set when
		// onCreate runs.
		backButton.setOnClickListener(clickListener);
		finishButton = (TextView) findViewById(R.id.tv_add_new_customer_finished);
		finishButton.setOnClickListener(clickListener);
		customerNameEdit = (EditText) findViewById(R.id.customer_name);
		customerNameEdit.addTextChangedListener(nameWatcher);
		companyEdit = (EditText) findViewById(R.id.customer_company);
		addTelephoneTagIcon = (ImageView) findViewById(R.id.iv_add_customer_telephone_number_tag);
		addTelephoneTagIcon.setOnClickListener(clickListener);
		telephoneLayout1 = (LinearLayout) findViewById(R.id.ll_add_customer_telephone_number_1);
		telephoneLayout2 = (LinearLayout) findViewById(R.id.ll_add_customer_telephone_number_2);
		telephoneLayout3 = (LinearLayout) findViewById(R.id.ll_add_customer_telephone_number_3);
		telephoneEdit1 = (EditText) findViewById(R.id.et_customer_telephone_number_1);
		telephoneEdit2 = (EditText) findViewById(R.id.et_customer_telephone_number_2);
		telephoneEdit3 = (EditText) findViewById(R.id.et_customer_telephone_number_3);
		telephoneLine1 = (ImageView) findViewById(R.id.img_add_new_customer_telephone_number_line_below_1);
		telephoneLine2 = (ImageView) findViewById(R.id.img_add_new_customer_telephone_number_line_below_2);
		telephoneLine3 = (ImageView) findViewById(R.id.img_add_new_customer_telephone_number_line_below_3);
		addTelephoneIcon1 = (ImageView) findViewById(R.id.iv_add_customer_telephone_number_1);
		addTelephoneIcon2 = (ImageView) findViewById(R.id.iv_add_customer_telephone_number_2);
		addTelephoneIcon3 = (ImageView) findViewById(R.id.iv_add_customer_telephone_number_3);
		addTelephoneIcon1.setOnClickListener(clickListener);
		addTelephoneIcon2.setOnClickListener(clickListener);
		addTelephoneIcon3.setOnClickListener(clickListener);
		addAddressTagIcon = (ImageView) findViewById(R.id.iv_add_customer_address_tag);
		addAddressTagIcon.setOnClickListener(clickListener);
		addAddressIcon = (ImageView) findViewById(R.id.iv_add_customer_address);
		addAddressIcon.setOnClickListener(clickListener);
		addressLayout = (LinearLayout) findViewById(R.id.ll_add_customer_address);
		addressLineBelow = (ImageView) findViewById(R.id.img_add_customer_address_line_below);
		addressEdit = (EditText) findViewById(R.id.et_customer_address);
		
		
		// Replaces the list made by the field initializer; the adapter is bound to this new
		// instance.
		receptionList = new ArrayList<ContactItem>();
		receptionAdapter = new ContactAdapter(CreateNewCustomerActivity.this, receptionList);
		receptionListView = (HorizontalListView)findViewById(R.id.reception_listView);
		receptionListView.setAdapter(receptionAdapter);
		receptionAdapter.notifyDataSetChanged();
		addReceptionButton = (Button)findViewById(R.id.add_reception);
		addReceptionButton.setOnClickListener(clickListener);
		deleteReceptionButton = (TextView) findViewById(R.id.delete_reception);
		deleteReceptionButton.setOnClickListener(clickListener);
		
		associateMembersLayout = (LinearLayout) findViewById(R.id.ll_associate_members);
		deleteMemberLayout = (LinearLayout) findViewById(R.id.ll_delete_member);
		relateMemberLayout = (RelativeLayout) findViewById(R.id.rl_relate_member);
		deleteMemberLine = (ImageView) findViewById(R.id.img_delete_member_line_below);
		relateMemberLine = (ImageView) findViewById(R.id.img_relate_member_line_below);
		associateMembersLine = (ImageView) findViewById(R.id.img_associate_members_line_below);
		// Admins start with their own contact as a reception and see the member sections; other
		// accounts have all six views hidden.
		if (WebUrlManager.getInstance().isAdmin()) {
			ContactItem me = WebUrlManager.getInstance().getContact();
			if (me != null) {
				receptionList.add(me);
				Logger.info(TAG, "me.UID:" + me.n_uid);
				receptionAdapter.notifyDataSetChanged();
			}			
			associateMembersLayout.setVisibility(View.VISIBLE);
			deleteMemberLayout.setVisibility(View.VISIBLE);
			relateMemberLayout.setVisibility(View.VISIBLE);
			relateMemberLine.setVisibility(View.VISIBLE);
			deleteMemberLine.setVisibility(View.VISIBLE);
			associateMembersLine.setVisibility(View.VISIBLE);
		}else {
			associateMembersLayout.setVisibility(View.GONE);
			deleteMemberLayout.setVisibility(View.GONE);
			relateMemberLayout.setVisibility(View.GONE);
			relateMemberLine.setVisibility(View.GONE);
			deleteMemberLine.setVisibility(View.GONE);
			associateMembersLine.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		// A passed mobile number fills the first phone row and makes it visible.
		if (intent.hasExtra("cm_mobile")) {
			String cm_mobile = intent.getStringExtra("cm_mobile");
			telephoneLayout1.setVisibility(View.VISIBLE);
			telephoneLine1.setVisibility(View.VISIBLE);
			telephoneEdit1.setText(cm_mobile);
		}
		if (intent.hasExtra("add_customer_from_call_log")) {
			fromCallLog = true;
		}
		if (intent.hasExtra("selected_people")) {
			ContactItem contact = (ContactItem) intent.getSerializableExtra("selected_people");
			if (contact != null) {
				customerNameEdit.setText(contact.displayname);
				String number = contact.mobile;
				// The first non-empty of mobile, telephone, office_phone is used: mobile empty,
				// telephone "123", office "456" gives "123"; if all three are empty, the mobile
				// value is kept.
				if (!TextUtils.isEmpty(contact.telephone) && TextUtils.isEmpty(number)) {
					number = contact.telephone;
				}
				if (!TextUtils.isEmpty(contact.office_phone) && TextUtils.isEmpty(number)) {
					number = contact.office_phone;
				}
				telephoneLayout1.setVisibility(View.VISIBLE);
				telephoneLine1.setVisibility(View.VISIBLE);
				telephoneEdit1.setText(number);
			}
		}
	}

	/**
	 * Receives the pre- and post-execute messages from CreateCustomerTask.
	 */
	Handler handler = new CreateCustomerHandler(this);

	private TextWatcher nameWatcher = new CustomerNameWatcher(this);
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "requestCode "+requestCode+" resultCode "+resultCode);
			// Cancelled results and results without data are ignored.
			if (resultCode==Activity.RESULT_OK&&data!=null) {
				// 100: receptions selected
				if(requestCode == 100)
				{
					// The extra holds phone numbers; each is resolved through ContactCache and
					// numbers with no cached contact are dropped.
					ArrayList<String> selectedPeople = (ArrayList<String>) data.getSerializableExtra("selected_people");
					if (selectedPeople!=null && selectedPeople.size()>0) {
						selectedContacts = new ArrayList<ContactItem>();
						for (String number : selectedPeople) {
							ContactItem item = ContactCache.getInstance().getContactByNumber(number);
							if (item != null) {
								selectedContacts.add(item);
							}
						}
					}
					// selectedContacts is a field and is not cleared here, so a result that
					// resolves no contacts re-applies the previous selection.
					if(selectedContacts!=null && selectedContacts.size()>0){
						receptionList.clear();
						receptionList.addAll(selectedContacts);
						receptionAdapter.notifyDataSetChanged();
					}
				}
				// 200: receptions deleted, refresh the list
				else if(requestCode == 200)
				{
					//显示删除结果
					Logger.info(TAG, "onActivityResult REFRESH_RECEPTION_LIST");
					// Keeps each reception whose number matches none in delete_result; the inner
					// loop reaching the end means no match. Receptions A(111) and B(222) with
					// delete_result [222] leave [A].
					ArrayList<ContactItem> delete_result = (ArrayList<ContactItem>)data.getSerializableExtra("delete_result");
					ArrayList<ContactItem> temp = new ArrayList<ContactItem>();
					if (delete_result!=null && delete_result.size()>0) {
						for (ContactItem recepitonItem : receptionList) {
							int i;
							for(i=0;i<delete_result.size();i++)
							{
								if(delete_result.get(i).number.equals(recepitonItem.number))
									break;
							}
							if(i==delete_result.size())
								temp.add(recepitonItem);
						}
						receptionList.clear();
						receptionList.addAll(temp);
						receptionAdapter.notifyDataSetChanged();
					}
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener clickListener = new CreateCustomerClickListener(
			this);

	/**
	 * Runs the creation on a background thread and reports to the handler on the main thread.
	 */
	public final class CreateCustomerTask extends
			AsyncTask<Object, Object, Integer> {

		@Override
		protected Integer doInBackground(Object[] params) {
			// 0 means success; 1 is set when the network is down, and other values come from
			// createCustomers.
			int result = 0;
			boolean isConnected = DBHelper.getInstance().isNetworkConnected(
					CreateNewCustomerActivity.this);
			if (isConnected) {
				Logger.info(TAG, "Start to create customer!");
				// Mode argument: admin with receptions sends 2 plus their UIDs, admin without
				// sends 0, non-admin with an own contact sends 1, otherwise 0.
				if (WebUrlManager.getInstance().isAdmin()) {
					if (receptionList!=null && receptionList.size() > 0) {
						ArrayList<String> receptionAccounts = new ArrayList<String>();
						for (ContactItem item : receptionList) {
							int UID = item.n_uid;
							Logger.info(TAG, "item.UID:" + item.n_uid);
							// Each UID is sent as its decimal string, e.g. 42 becomes "42".
							receptionAccounts.add("" + UID);
						}
						result = WebService.getInstance().createCustomers(customer, 2,
								receptionAccounts);
					}else{
						result = WebService.getInstance().createCustomers(customer, 0, null);
					}
				} else {
					if (WebUrlManager.getInstance().getContact() != null) {
						result = WebService.getInstance().createCustomers(customer, 1,null);
					}else
					result = WebService.getInstance().createCustomers(customer, 0, null);
				}
				// Only after a successful create is the local data synced, so the query below can
				// find the new row by mobile number.
				if (result == 0) {
					Logger.info(TAG, "syncData");
					DBHelper.getInstance().sync(app, WebUrlManager
							.getInstance().getUserName(), WebUrlManager
							.getInstance().getSipUri(), WebUrlManager
							.getInstance().getServerPort());
					ContentResolver resolver = getContentResolver();
					Cursor c = resolver.query(ApiUris.CRM_CUSTOMER_URI,
							null, "cm_mobile=?",
							new String[] { customer.cm_mobile },null);
					// Only the first matching row is used; a cid of 0 counts as not found and
					// skips the event download.
					if (c != null && c.moveToFirst()) {
						int colume_cid = c.getColumnIndex("cid");
						int cid = c.getInt(colume_cid);
						if (cid != 0) {
							customer.cid = cid;
							List<CRMItem> customers = new ArrayList<CRMItem>();
							// downloadCrmEvents takes a list, so the single customer is wrapped in
							// one.
							customers.add(customer);
							DBHelper.getInstance().downloadCrmEvents(customers);
							customers.clear();
						}
					}
					// The cursor is closed whether or not a row was found.
					if (c!=null) {
						c.close();
					}
				}
				Logger.info(TAG, "create customer End!");
			} else {
				result = 1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			final Message message = Message.obtain();
			message.what = MESSAGE_POST_EXECUTE;
			// The result code travels to the handler in arg1.
			message.arg1 = result;
			handler.sendMessage(message);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Sent before doInBackground starts, on the main thread.
			handler.sendEmptyMessage(MESSAGE_PRE_EXECUTE);
		}
	}


}

/*
 * Edits one CRM customer record. onCreate binds the views and shows the receptionist add and
 * delete controls only to admins. loadIntentData then reads the customer from DBHelper by the
 * "cid" extra and fills in the name, company, up to three numbers, the address and the assigned
 * receptionists. Results from the receptionist picker (request 100) and the delete screen (request
 * 200) refill the shared receptionContacts list in place. saveCustomer checks the form, copies it
 * into the loaded CRMItem and starts SaveCustomerTask, which reports its start and end to the
 * handler. With no loaded customer, saving stops with a toast.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.adapters.ContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.HorizontalListView;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.RoundImageView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class EditCustomerInfoDetailsActivity extends BaseActivity
{
	/**
	 * Message codes sent to handler: START goes out before the save runs, and DONE goes out after
	 * it with the service result in arg1.
	 */
	public final int MSG_SAVE_START = 4;
	public final int MSG_SAVE_DONE = 5;
	
	/**
	 * Loaded in loadIntentData. It stays null if the intent has no usable "cid" or the database
	 * returns none, and saveCustomer then refuses to save.
	 */
	CRMItem customer;

	private ImageView backButton;
	private TextView finishButton;
	
	private RoundImageView headIcon;
	private TextView logoNameView;
	EditText customerNameEdit;
	EditText companyEdit;
	private ImageView phoneTagIcon;
	LinearLayout phoneLayout1;
	LinearLayout phoneLayout2;
	LinearLayout phoneLayout3;
	EditText phoneEdit1;
	EditText phoneEdit2;
	EditText phoneEdit3;
	ImageView phoneLineBelow1;
	ImageView phoneLineBelow2;
	ImageView phoneLineBelow3;
	private ImageView telephoneIcon1;
	private ImageView telephoneIcon2;
	private ImageView telephoneIcon3;
	private ImageView addressTag;
	private ImageView addressIcon;
	LinearLayout addressLayout;
	ImageView addressLineBelow;
	EditText addressEdit;
	
	AlertDialog confirmDialog;
	private ArrayList<ContactItem> selectedContacts;
	
	private HorizontalListView receptionListView;
	private Button addReceptionButton;
	private TextView deleteReceptionView;
	private ContactAdapter receptionAdapter;
	
	private LinearLayout deleteMemberLayout;
	private ImageView deleteMemberLineBelow;
	private ImageView receptionDivider;
	private LinearLayout addReceptionLayout;
	
	/**
	 * Backing list of receptionAdapter. The code only clears and refills it in place and then
	 * calls notifyDataSetChanged. SaveCustomerTask sends the n_uid of each entry to the server.
	 */
	ArrayList<ContactItem> receptionContacts = new ArrayList<ContactItem>();
	LoadingDialog loadingDialog4;
	
	/**
	 * 0 means no customer id was passed, and no database lookup is made for it.
	 */
	int customerId =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    Logger.info("EditCustomerInfoDetailsActivity", "onCreate");
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.edit_customer_info_details_activity);
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
	    Logger.info("EditCustomerInfoDetailsActivity", "initCtrl...");
		backButton = (ImageView) findViewById(R.id.btn_edit_customer_info_details_back);
		// clickListener and handler are field initializers, so they already exist when onCreate
		// runs, even though they are declared further down.
		backButton.setOnClickListener(clickListener);
		
		finishButton = (TextView) findViewById(R.id.tv_edit_customer_info_details_finished);
		finishButton.setOnClickListener(clickListener);
		
		headIcon = (RoundImageView) findViewById(R.id.iv_customer_head_icon);
		logoNameView  = (TextView) findViewById(R.id.tv_logo_name);
		customerNameEdit = (EditText) findViewById(R.id.customer_name);
		companyEdit = (EditText) findViewById(R.id.customer_company);
		phoneTagIcon = (ImageView) findViewById(R.id.iv_edit_customer_telephone_number_tag);
		phoneTagIcon.setOnClickListener(clickListener);
		phoneLayout1 = (LinearLayout) findViewById(R.id.ll_edit_customer_telephone_number_1);
		phoneLayout2 = (LinearLayout) findViewById(R.id.ll_edit_customer_telephone_number_2);
		phoneLayout3 = (LinearLayout) findViewById(R.id.ll_edit_customer_telephone_number_3);
		
		phoneEdit1 = (EditText) findViewById(R.id.et_customer_telephone_number_1);
		phoneEdit2 = (EditText) findViewById(R.id.et_customer_telephone_number_2);
		phoneEdit3 = (EditText) findViewById(R.id.et_customer_telephone_number_3);

		phoneLineBelow1 = (ImageView) findViewById(R.id.img_edit_customer_telephone_number_line_below_1);
		phoneLineBelow2 = (ImageView) findViewById(R.id.img_edit_customer_telephone_number_line_below_2);
		phoneLineBelow3 = (ImageView) findViewById(R.id.img_edit_customer_telephone_number_line_below_3);
		
		telephoneIcon1 = (ImageView) findViewById(R.id.iv_edit_customer_telephone_number_1);
		
		telephoneIcon2 = (ImageView) findViewById(R.id.iv_edit_customer_telephone_number_2);
		
		telephoneIcon3 = (ImageView) findViewById(R.id.iv_edit_customer_telephone_number_3);
		
		telephoneIcon1.setOnClickListener(clickListener);
		telephoneIcon2.setOnClickListener(clickListener);
		telephoneIcon3.setOnClickListener(clickListener);
		addressTag = (ImageView) findViewById(R.id.iv_edit_customer_address_tag);
		addressTag.setOnClickListener(clickListener);
		addressIcon = (ImageView) findViewById(R.id.iv_edit_customer_address);
		addressIcon.setOnClickListener(clickListener);
		addressLayout = (LinearLayout) findViewById(R.id.ll_edit_customer_address);
		addressLineBelow = (ImageView) findViewById(R.id.img_edit_customer_address_line_below);
		addressEdit = (EditText) findViewById(R.id.et_customer_address);
		
		receptionContacts = new ArrayList<ContactItem>();
		receptionAdapter = new ContactAdapter(EditCustomerInfoDetailsActivity.this, receptionContacts);
		receptionListView = (HorizontalListView) findViewById(R.id.reception_listView);
		receptionListView.setAdapter(receptionAdapter);
		receptionAdapter.notifyDataSetChanged();
		addReceptionButton = (Button) findViewById(R.id.add_reception);
		addReceptionButton.setOnClickListener(clickListener);
		deleteReceptionView = (TextView) findViewById(R.id.delete_reception);
		deleteReceptionView.setOnClickListener(clickListener);
		deleteMemberLineBelow = (ImageView) findViewById(R.id.img_delete_member_line_below);
		deleteMemberLayout = (LinearLayout) findViewById(R.id.ll_delete_member);
		receptionDivider=(ImageView) findViewById(R.id.iv_reception_divider);
		addReceptionLayout = (LinearLayout) findViewById(R.id.ll_add_reception);
		// Non-admin users get the reception list without the add and delete rows, so they cannot
		// open requests 100 or 200 from here.
		if (WebUrlManager.getInstance().isAdmin())
		{
			deleteMemberLineBelow.setVisibility(View.VISIBLE);
			deleteMemberLayout.setVisibility(View.VISIBLE);
			receptionDivider.setVisibility(View.VISIBLE);
			addReceptionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteMemberLineBelow.setVisibility(View.GONE);
			deleteMemberLayout.setVisibility(View.GONE);
			receptionDivider.setVisibility(View.GONE);
			addReceptionLayout.setVisibility(View.GONE);

		}
		// Runs last, after every view field is bound, because it writes into those views.
		loadIntentData();
	}

	private void loadIntentData()
	{
		Logger.info("EditCustomerInfoDetailsActivity", "dealIntent");
		Intent aintent = getIntent();
		if (aintent.hasExtra("cid"))
		{
			customerId = aintent.getIntExtra("cid", 0);
			Logger.info("EditCustomerInfoDetailsActivity", "customerID:" + customerId);
			if (customerId != 0)
			{
				customer = DBHelper.getInstance().getCustomer(customerId);
			}
		}
		
		if (customer != null)
		{
			customerNameEdit.setText(customer.cm_name);
			companyEdit.setText(customer.cm_company);
			// A loaded customer always gets the first number row. The second and third number
			// rows, and the address row, appear only when there is data for them.
			phoneLayout1.setVisibility(View.VISIBLE);
			phoneLineBelow1.setVisibility(View.VISIBLE);
			phoneEdit1.setText(customer.cm_mobile);
			if (customer.cm_contact != null && !customer.cm_contact
					.equals(""))
			{
				// cm_contact holds the extra numbers separated by commas, and only the first two
				// are shown. For example, "111,222,333" puts 111 and 222 in the second and third
				// fields and drops 333.
				if (customer.cm_contact.split(",").length == 1)
				{
					phoneLayout2.setVisibility(View.VISIBLE);
					phoneLineBelow2.setVisibility(View.VISIBLE);
					phoneEdit2.setText(customer.cm_contact
							.split(",")[0]);
				}
				else if (customer.cm_contact.split(",").length >= 2)
				{
					phoneLayout2.setVisibility(View.VISIBLE);
					phoneLineBelow2.setVisibility(View.VISIBLE);
					phoneEdit2.setText(customer.cm_contact
							.split(",")[0]);
					phoneLayout3.setVisibility(View.VISIBLE);
					phoneLineBelow3.setVisibility(View.VISIBLE);
					phoneEdit3.setText(customer.cm_contact
							.split(",")[1]);
				}
			}
			if (customer.cm_addr != null && !customer.cm_addr.equals(""))
			{
				addressLayout.setVisibility(View.VISIBLE);
				addressLineBelow.setVisibility(View.VISIBLE);
				addressEdit.setText(customer.cm_addr);
			}
		}
		// uids is a comma-separated list of receptionist ids. Each part must parse as an integer,
		// or Integer.parseInt throws NumberFormatException. Ids with no matching web contact are
		// skipped.
		if (customer != null && customer.uids != null && !customer.uids
				.equals("null"))
		{
			if (customer.uids.contains(","))
			{
				String uids[] = customer.uids.split(",");
				for (String uid : uids)
				{
					ContactItem item = WebContactInfo.getInstance()
							.getContactById(Integer.parseInt(uid));
					if (item != null)
					{
						receptionContacts.add(item);
					}
				}
			}
			else
			{
				ContactItem item = WebContactInfo.getInstance()
						.getContactById(Integer.parseInt(customer.uids));
				if (item != null)
				{
					receptionContacts.add(item);
				}
			}
			receptionAdapter.notifyDataSetChanged();
		}
		
		// The avatar is derived from the first number field, which holds the stored cm_mobile at
		// this point.
		String callNumber = phoneEdit1.getText().toString();
		if (callNumber == null)
			callNumber = "";
		headIcon.setImageResource(headIconResIds[getIconIndex(callNumber)]);
		
		String name = customerNameEdit.getText().toString();
		Logger.info("EditCustomerInfoDetailsActivity", "cm_name" + name);
		// The round badge shows at most the last two characters of the name. For example, "Alexis"
		// shows "is", while shorter names appear whole.
		if (name != null && name.length()>2)
			this.logoNameView.setText(name.substring(name.length()-2,name.length()));
		else
			this.logoNameView.setText(name);
	}
	
	/**
	 * Has seven entries, matching the modulus in getIconIndex, so changing the count means
	 * changing both.
	 */
	private int[] headIconResIds = new int[]{R.drawable.head_icon_d1, R.drawable.head_icon_d2, 
			R.drawable.head_icon_d3, R.drawable.head_icon_d4, R.drawable.head_icon_d5, 
			R.drawable.head_icon_d6, R.drawable.head_icon_d7};
	
	// Picks one of the seven head icons from the digits of the number
	private int getIconIndex(String sipUri)
	{
		// Non-digits are stripped, and BigInteger keeps numbers longer than a long from
		// overflowing. For example, "+1 (415) 555" gives 1415555, and 1415555 mod 7 = 1, which
		// selects head_icon_d2. Input with no digits gives index 0.
		String digits = sipUri.replaceAll("[^\\d]", "");
		BigInteger bkey = TextUtils.isEmpty(digits)?BigInteger.valueOf(0L):new BigInteger(digits);
		return bkey.mod(BigInteger.valueOf(7L)).intValue();
	}

	// Asks for confirmation before deleting; type 4 is the address, any other type a telephone number
	void showDeleteConfirmDialog(int type)
	{
		// A new dialog is built on every call and replaces the one held in confirmDialog.
		confirmDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		TextView confirmView = (TextView) dialogView.findViewById(R.id.txt_confirm);
		TextView cancelView = (TextView) dialogView.findViewById(R.id.txt_cancel);
		TextView infoView = (TextView) dialogView.findViewById(R.id.txt_info);
		if (type == 4)
			infoView.setText(R.string.delete_customer_address_tips);
		else
			infoView.setText(R.string.delete_customer_tel_tips);
		cancelView.setOnClickListener(new EditCustomerDismissListener(this));
		confirmView.setOnClickListener(new TelephoneClearListener(this, type));
		Window window = confirmDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		confirmDialog.show();
		// Set after show() because AlertDialog installs its own layout when it is first shown,
		// which would replace a view set earlier.
		confirmDialog.setContentView(dialogView);
	}

	void saveCustomer()
	{
		String name = customerNameEdit.getText().toString();
		String company = companyEdit.getText().toString();
		String mobile = phoneEdit1.getText().toString();
		// The name is checked before the mobile, so only one toast appears, for the first missing
		// field.
		if (TextUtils.isEmpty(name))
		{
			Toast.makeText(this, R.string.no_customer_name, Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(mobile))
		{
			Toast.makeText(this, R.string.no_customer_mobile, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Second and third numbers are stored comma separated
			String contact = "";
			// For example, a second number of "555" and a third of "777" give "555,777", and with
			// only the second set the result is just "555".
			if (phoneEdit2.getText().toString() != null && !phoneEdit2.getText().toString().equals(""))
				contact = "" + phoneEdit2.getText().toString();
			if (phoneEdit3.getText().toString() != null && !phoneEdit3.getText().toString().equals(""))
				contact = contact + "," + phoneEdit3.getText().toString();
			// An empty address field stores "" instead of keeping the old address.
			String address = "";
			if (addressEdit.getText().toString() != null && !addressEdit.getText().toString().equals(""))
				address = addressEdit.getText().toString();
			if (customer == null)
			{
				Toast.makeText(this, R.string.no_customer, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The loaded CRMItem is changed before the upload, so it holds the edits even if
				// the server then returns a nonzero result.
				customer.cm_name = name;
				customer.cm_addr = address;
				customer.cm_mobile = mobile;
				customer.cm_contact = contact;
				customer.cm_company = company;
				new SaveCustomerTask().execute();
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("EditCustomerInfoDetailsActivity", "requestCode " + requestCode + " resultCode " + resultCode);
		// Cancelled results, and results without data, change nothing.
		if (resultCode == RESULT_OK && data != null) {
			// 100: receptionists selected
			if (requestCode == 100) {
				
				
				// The picker returns phone numbers, which are matched against the local contact
				// database.
				ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("selected_people");
				if (list != null && list.size() > 0) {
					selectedContacts = new ArrayList<ContactItem>();
					// Each selected phone number is looked up locally; a number with no match is
					// skipped.
					for(String number:list){
						ContactItem found = LocalContactDBHelper.getInstance().getContactByPhone(number);
						if (found != null)
							selectedContacts.add(found);
					}
				}
				
				// The reception list is replaced as a whole rather than merged, and only when
				// selectedContacts holds at least one contact.
				if (selectedContacts != null && selectedContacts.size() > 0) {
					Logger.info("EditCustomerInfoDetailsActivity", "addUidsList.size():" + selectedContacts.size());
					receptionContacts.clear();
					receptionContacts.addAll(selectedContacts);
					receptionAdapter.notifyDataSetChanged();
				}
			// 200: receptionists deleted
			} else if (requestCode == 200) {
				Logger.info("EditCustomerInfoDetailsActivity", "onActivityResult REFRESH_RECEPTION_LIST");
				// delete_result lists the contacts removed on the delete screen, matched here by
				// number.
				ArrayList<ContactItem> list = (ArrayList<ContactItem>) data.getSerializableExtra("delete_result");
				ArrayList<ContactItem> removeContacts = new ArrayList<ContactItem>();
				int i;
				if (list != null && list.size() > 0) {
					// Keeps each current contact whose number is absent from delete_result. The
					// inner loop breaks on a match, so i reaches list.size() only when nothing
					// matched, and removeContacts collects the contacts that stay. For example,
					// current A, B, C with B deleted leaves A, C.
					for (ContactItem item : receptionContacts) {
						for (i = 0; i < list.size(); i++) {
							if (list.get(i).number
									.equals(item.number)) {
								break;
							}
						}
						if (i == list.size()) {
							removeContacts.add(item);
						}
					}
					// A missing or empty delete_result leaves the list untouched.
					receptionContacts.clear();
					receptionContacts.addAll(removeContacts);
					receptionAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared by every clickable view wired in onCreate, and constructed with this activity.
	 */
	public View.OnClickListener clickListener = new EditCustomerClickListener(this);
	
	Handler handler = new EditCustomerHandler(this);
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and reach the screen only through
	 * handler messages. doInBackground does the network and database work.
	 */
	public final class SaveCustomerTask extends AsyncTask<Void, Void, Integer>{

	@Override
	protected final void onPreExecute() {
	    	super.onPreExecute();
	    	handler.sendEmptyMessage(MSG_SAVE_START);
	}
	
	@Override
	protected final Integer doInBackground(Void... paramArrayOfParams) {
		
		// Stays 1 when there is no network, so the upload is skipped and the result is nonzero.
		// Otherwise the service result replaces it.
		int result=1;
		
		if ((DBHelper.getInstance()).isNetworkConnected(EditCustomerInfoDetailsActivity.this))
		{
			Logger.info("EditCustomerInfoDetailsActivity", "Start to edit Customer !");
			// Receptionist ids are sent as n_uid strings, and an empty list sends null instead.
			if (receptionContacts != null && receptionContacts.size() > 0) {
				ArrayList<String> strings = new ArrayList<String>();
				for (ContactItem item : receptionContacts) {
					strings.add(item.n_uid+"");
				}
				result = (WebService.getInstance()).modifyCustomers(customer, strings);
			} else {
				result = (WebService.getInstance()).modifyCustomers(customer, null);
			}
			
			// Only result 0 counts as success. The local database is then synced with the current
			// account's user name, SIP URI and server port, and CRM events are downloaded for this
			// one customer.
			if (result == 0)
			{
				(DBHelper.getInstance()).sync(app, WebUrlManager.getInstance().getUserName(),
						WebUrlManager.getInstance().getSipUri(), 
						WebUrlManager.getInstance().getServerPort());
				List list = new ArrayList();
				list.add(customer);
				DBHelper.getInstance().downloadCrmEvents(list);
				list.clear();
			}
			Logger.info("EditCustomerInfoDetailsActivity", "edit Customer End!");
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Integer result) {
	    	Message msg = new Message();
	    	msg.what = MSG_SAVE_DONE;
	    	// arg1 carries the task result, where 0 means the server accepted the edit.
	    	msg.arg1 = result;
	    	handler.sendMessage(msg);
	    	
	    	super.onPostExecute(result);
	    }
	}
	
}

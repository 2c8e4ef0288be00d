/*
 * Edits one contact passed in the launching Intent under the key "ContactItem". It shows the
 * contact's extension, mobile, second number, permission level and four role toggles, then sends
 * only the changed fields to the web service. onCreate snapshots the original values into fields,
 * and the toggles write new values straight into the shared contactItem. The save click compares
 * those snapshots with contactItem to build changedFields. UpdateContactTask then posts msgStart
 * and msgDone to the handler around the network call, while LoadSecondNumbersTask appends free
 * numbers to secondNoList in the background for the second-number picker.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MobileValidator;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactEditActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {
	private Button btnReturn;
	private EditText etExtension;
	private EditText etMobile;
	private TextView tvMobileNum;
	private RelativeLayout rlSecondNo;
	/**
	 * The first entry is always the default label, followed by the original office phone if there
	 * is one, then any free numbers that LoadSecondNumbersTask appends from a background thread.
	 */
	List<String> secondNoList = new ArrayList<String>();
	private RelativeLayout rlPermission;
	private List<String> permissionList = new ArrayList<String>();
	/**
	 * Array form of the four permission labels handed to the picker adapter; it is built once in
	 * onCreate.
	 */
	String[] permissionItems = null;
	/**
	 * Array form of secondNoList; it is rebuilt each time the second-number picker opens.
	 */
	String[] secondNoItems = null;
	TextView tvPermission;
	TextView tvSecondNo;
	private Button btnSave;
	private ToggleButton tbtnMeeting;
	private ToggleButton tbtnVideoMeeting;
	private ToggleButton tbtnReception;
	private ToggleButton tbtnAdmin;
	private RelativeLayout rlMeeting;
	private RelativeLayout rlVideoMeeting;
	private RelativeLayout rlReception;
	private RelativeLayout rlAdmin;
	private RelativeLayout titleBar;

	private Handler handler;
	LoadingDialog progressDialog;

	/**
	 * Original values copied in onCreate before any toggle is set. The save handler compares them
	 * with contactItem's current values to decide which fields changed.
	 */
	byte permission;
	int roles;
	int reception;
	int adminRole;
	int meetingPrivilege;
	int videoMeetingPrivilege;
	AlertDialog durationDialog;
	AlertDialog secondNoDialog;

	ContactItem contactItem;
	/**
	 * Original text values; officePhone has its dashes removed in onCreate, so "12-34" is held as
	 * "1234".
	 */
	String number = "";
	String mobile = "";
	String officePhone = "";

	/**
	 * Set by the save handler when any compared value differs; when true, the save starts
	 * UpdateContactTask instead of closing the screen.
	 */
	boolean changed = false;
	/**
	 * Field names sent to updateContact; the list is cleared at the start of each save click.
	 */
	List<String> changedFields = new ArrayList<String>();

	public static SipProfile sipProfile = null;// 当前帐号信息

	public ContactEditActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		contactItem = (ContactItem) intent
				.getSerializableExtra("ContactItem");
		// With no contact there is nothing to edit, so the activity finishes before setContentView
		// runs and every view field stays null, which onDestroy checks for.
		if (contactItem == null) {
			finish();
			return;
		}
		number = contactItem.number;
		mobile = contactItem.mobile;
		officePhone = contactItem.office_phone;
		permission = contactItem.permission;
		roles = contactItem.roles;
		reception = contactItem.getReception();
		adminRole = contactItem.getAdminRole();
		meetingPrivilege = contactItem.getMeetingPrivilege();
		videoMeetingPrivilege = contactItem.getVideoMeetingPrivilege();
		
		Logger.info("ContactEditActivity", "meetingPrivilege " + meetingPrivilege + " admin " + adminRole + " reception " + reception + " permission " + permission +
				"contactItem.isMeetingPrivilege() " + contactItem.isMeetingPrivilege() + "contactItem.isVideoMeetingPrivilege() " + contactItem.isVideoMeetingPrivilege());

		setContentView(R.layout.layout_company_contact_edit);
		if (DeviceUtils.isLandscapeMode()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏设置
		}

		btnReturn = (Button) findViewById(R.id.btnReturn);
		etExtension = (EditText) findViewById(R.id.tv_details_extension);
		etMobile = (EditText) findViewById(R.id.et_mobile_num);
		tvMobileNum = (TextView) findViewById(R.id.tv_mobile_num);
		rlSecondNo = (RelativeLayout) findViewById(R.id.rl_details_secondno);
		rlPermission = (RelativeLayout) findViewById(R.id.rl_details_permission);
		tvPermission = (TextView) findViewById(R.id.tv_permission);
		tvSecondNo = (TextView) findViewById(R.id.tv_secondno);

		btnSave = (Button) findViewById(R.id.contact_save);

		btnReturn.setOnClickListener(this);
		rlSecondNo.setOnClickListener(this);
		rlPermission.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.contact_save);
		btnSave.setOnClickListener(this);

		tbtnMeeting = (ToggleButton) findViewById(R.id.tbtn_meeting);
		tbtnVideoMeeting = (ToggleButton) findViewById(R.id.tbtn_video_meeting);
		tbtnReception = (ToggleButton) findViewById(R.id.tbtn_reception);
		tbtnAdmin = (ToggleButton) findViewById(R.id.tbtn_admin);

		rlMeeting = (RelativeLayout) findViewById(R.id.rl_meeting);
		rlVideoMeeting = (RelativeLayout) findViewById(R.id.rl_video_meeting);
		rlReception = (RelativeLayout) findViewById(R.id.rl_reception);
		rlAdmin = (RelativeLayout) findViewById(R.id.rl_admin);
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);

		// The listeners are attached before the setChecked calls below, so turning a toggle on
		// also fires onCheckedChanged and writes that same value back into contactItem. The
		// snapshots above are already taken by then.
		tbtnMeeting.setOnCheckedChangeListener(this);
		tbtnVideoMeeting.setOnCheckedChangeListener(this);
		tbtnReception.setOnCheckedChangeListener(this);
		tbtnAdmin.setOnCheckedChangeListener(this);

		etExtension.setText(contactItem.number);
		// With no mobile on record, the editable field is hidden and a blank label is shown
		// instead; save then skips mobile validation.
		if (TextUtils.isEmpty(contactItem.mobile)) {
			tvMobileNum.setText("");
			etMobile.setVisibility(View.GONE);
			tvMobileNum.setVisibility(View.VISIBLE);
		} else {
			etMobile.setText(contactItem.mobile);
			etMobile.setVisibility(View.VISIBLE);
			tvMobileNum.setVisibility(View.GONE);
		}
		tbtnAdmin.setChecked(contactItem.isAdminRole());
		tbtnMeeting.setChecked(contactItem.isMeetingPrivilege());
		tbtnVideoMeeting.setChecked(contactItem.isVideoMeetingPrivilege());
		tbtnReception.setChecked(contactItem.isReception());

		// The picker list always starts with the default entry. For example, an office phone of
		// "8-800" gives ["default label", "8800"] and shows "8800" as the current value.
		if (TextUtils.isEmpty(officePhone)) {
			secondNoList.add(getString(R.string.second_no_default));
			tvSecondNo.setText(R.string.second_no_default);
		} else {
			if (officePhone.contains("-")) {
				officePhone = officePhone.replace("-", "");
			}
			secondNoList.add(getString(R.string.second_no_default));
			secondNoList.add(officePhone);
			tvSecondNo.setText(officePhone);
		}

		// Free numbers are appended to secondNoList later on a background thread, so the snapshot
		// at secondNoItems below may not include them yet.
		new LoadSecondNumbersTask().execute();

		// permission
		permissionList.add(getString(R.string.permission_0));
		permissionList.add(getString(R.string.permission_1));
		permissionList.add(getString(R.string.permission_2));
		permissionList.add(getString(R.string.permission_3));

		// Only levels 0 to 3 have a label; any other value keeps the layout's default text.
		if (contactItem.permission >= 0) {
			if (contactItem.permission == 0) {
				tvPermission.setText(R.string.permission_0);
			} else if (contactItem.permission == 1) {
				tvPermission.setText(R.string.permission_1);
			} else if (contactItem.permission == 2) {
				tvPermission.setText(R.string.permission_2);
			} else if (contactItem.permission == 3) {
				tvPermission.setText(R.string.permission_3);
			}
		}

		// Passing a one-element array makes toArray allocate a new array of the list's size when
		// the list is longer, so four labels give a four-element array.
		permissionItems = permissionList.toArray(new String[1]);
		secondNoItems = secondNoList.toArray(new String[1]);

		// UpdateContactTask posts to this handler, so it must be set before a save can run.
		handler = new ContactEditHandler(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// titleBar is null only when onCreate returned early without binding views; returning here
		// avoids dereferencing the other null views.
		if (titleBar == null) {
			return;
		}
		// Resource id 0 removes each view's background drawable.
		titleBar.setBackgroundResource(0);
		btnReturn.setBackgroundResource(0);
		btnSave.setBackgroundResource(0);
		rlPermission.setBackgroundResource(0);
		rlSecondNo.setBackgroundResource(0);

		tbtnMeeting.setBackgroundResource(0);
		tbtnVideoMeeting.setBackgroundResource(0);
		tbtnReception.setBackgroundResource(0);
		tbtnAdmin.setBackgroundResource(0);

		rlMeeting.setBackgroundResource(0);
		rlVideoMeeting.setBackgroundResource(0);
		rlReception.setBackgroundResource(0);
		rlAdmin.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		// Both pickers use the same cancel id, so a cancel click closes whichever dialogs have
		// been created.
		case R.id.txt_cancel:
			if (durationDialog != null) {
				durationDialog.cancel();
			}
			if (secondNoDialog != null) {
				secondNoDialog.cancel();
			}
			break;
		case R.id.rl_details_secondno:
			// Rebuilt here so that numbers appended by LoadSecondNumbersTask after onCreate appear
			// in the list.
			secondNoItems = secondNoList.toArray(new String[1]);
			LayoutInflater inflaterSecondNo = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogViewSecondNo = inflaterSecondNo.inflate(
					R.layout.room_dialog, null);// 获取自定义布局
			secondNoDialog = new AlertDialog.Builder(this,
					R.style.MyDialogStyle).create();
			ListView listView = (ListView) dialogViewSecondNo
					.findViewById(R.id.room_listview); // 获取item对应的布局中的ListView
			TextView txt_cancel = (TextView) dialogViewSecondNo
					.findViewById(R.id.txt_cancel);
			listView.setAdapter(new SelectItemAdapter(ContactEditActivity.this,
					secondNoItems, tvSecondNo.getText().toString())); // 给listView添加adapter
			listView.setOnItemClickListener(new ContactEditOfficePhoneItemClickListener(
					this));

			txt_cancel.setOnClickListener(this);

			Window window = secondNoDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); // 添加动画

			// show() installs AlertDialog's own layout, so the custom view is set afterwards to
			// replace it.
			secondNoDialog.show();
			secondNoDialog.setContentView(dialogViewSecondNo);
			break;
		case R.id.rl_details_permission:

			LayoutInflater inflaterPermission = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogViewPermission = inflaterPermission.inflate(
					R.layout.duration_dialog, null);// 获取自定义布局
			durationDialog = new AlertDialog.Builder(this,
					R.style.MyDialogStyle).create();
			ListView listViewDuration = (ListView) dialogViewPermission
					.findViewById(R.id.duration_listview); // 获取item对应的布局中的ListView
			TextView txt_cancel_duration = (TextView) dialogViewPermission
					.findViewById(R.id.txt_cancel);
			// The adapter gets the fixed permissionItems and the label text currently shown.
			listViewDuration.setAdapter(new SelectItemAdapter(
					ContactEditActivity.this, permissionItems, tvPermission
							.getText().toString())); // 给listView添加adapter
			listViewDuration
					.setOnItemClickListener(new ContactEditPermissionItemClickListener(
							this));

			txt_cancel_duration.setOnClickListener(this);

			Window windowDuration = durationDialog.getWindow();
			windowDuration.setGravity(Gravity.BOTTOM);
			windowDuration.setWindowAnimations(R.style.mystyle); // 添加动画

			durationDialog.show();
			durationDialog.setContentView(dialogViewPermission);

			break;
		case R.id.contact_save:
			String extensionInfo = etExtension.getText().toString();
			String mobileInfo = etMobile.getText().toString();
			changedFields.clear();
			// An empty extension shows a toast and breaks out, leaving the screen open and nothing
			// sent.
			if (TextUtils.isEmpty(extensionInfo)) {
				Toast.makeText(ContactEditActivity.this,
						R.string.extension_info_prompt, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The mobile is checked only when the contact had one originally, because the field is
			// hidden otherwise. An empty value, or one that MobileValidator rejects, stops the
			// save.
			if (!TextUtils.isEmpty(contactItem.mobile)) {
				if (TextUtils.isEmpty(mobileInfo) || !MobileValidator.isValid(mobileInfo)) {
					Toast.makeText(ContactEditActivity.this,
							R.string.num_info_prompt, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (!mobile.equals(mobileInfo)) {
					contactItem.mobile = mobileInfo;
					changedFields.add("mobile");
					changed = true;
				}
			}
			// Each check compares a snapshot with contactItem's current value and adds one field
			// name. Reception maps to "operator" and the admin role to "type". For example,
			// turning on only the meeting toggle yields ["meetingPrivilege"].
			if (!number.equals(extensionInfo)) {
				contactItem.number = extensionInfo;
				changedFields.add("number");
				changed = true;
			}
			// officePhone holds the dash-stripped original, and it is compared with whatever
			// office_phone contactItem holds now.
			if (!officePhone.equals(contactItem.office_phone)) {
				changedFields.add("office_phone");
				changed = true;
			}
			if (permission != contactItem.permission) {
				changedFields.add("permission");
				changed = true;
			}
			if (reception != contactItem.getReception()) {
				changedFields.add("operator");
				changed = true;
			}
			if (adminRole != contactItem.getAdminRole()) {
				changedFields.add("type");
				changed = true;
			}
			if (meetingPrivilege != contactItem.getMeetingPrivilege()) {
				changedFields.add("meetingPrivilege");
				changed = true;
			}
			if (videoMeetingPrivilege != contactItem
					.getVideoMeetingPrivilege()) {
				changedFields.add("videoMeetingPrivilege");
				changed = true;
			}
			// When nothing differs, no network call is made and the screen simply closes.
			if (changed) {
				new UpdateContactTask().execute();
			} else {
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Writes each toggle's state straight into contactItem; the save handler later detects the
	 * change by comparing against the snapshots.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.info("ContactEditActivity", "onCheckedChanged " + isChecked + buttonView.getId());
		if (buttonView.getId() == R.id.tbtn_meeting) {
			contactItem.setMeetingPrivilege(isChecked);
		} else if (buttonView.getId() == R.id.tbtn_video_meeting) {
			contactItem.setVideoMeetingPrivilege(isChecked);
		} else if (buttonView.getId() == R.id.tbtn_reception) {
			contactItem.setReception(isChecked);
		} else if (buttonView.getId() == R.id.tbtn_admin) {
			contactItem.setAdminRole(isChecked);
		}
	}

	/**
	 * Message codes for the handler: msgStart before the update, and msgDone after it with the
	 * result in arg1.
	 */
	public final int msgStart = 8;
	public final int msgDone = 9;

	public final class UpdateContactTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			handler.sendEmptyMessage(msgStart);
		}

		@Override
		protected final void onPostExecute(Integer result) {
			// Runs on the UI thread and forwards the background result as arg1.
			Message msg = new Message();
			msg.what = msgDone;
			msg.arg1 = result;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected final Integer doInBackground(Integer... params) {
			// The result starts at 1 and stays 1 with no network, so the handler receives 1
			// without any server call.
			int result = 1;
			if (DBHelper.getInstance().isNetworkConnected(
					ContactEditActivity.this)) {
				Logger.info("ContactEditActivity", "Start to update contact!");
				result = WebService.getInstance().updateContact(contactItem,
						changedFields);
				// A result of 0 is the only case that deletes the local copy of the contact and
				// calls initMessages2.
				if (result == 0) {
					DBHelper.getInstance().deleteContact(contactItem);
					DBHelper.getInstance()
							.initMessages2(app, false);

				}
				Logger.info("ContactEditActivity", "update contact End!");
			}
			return result;
		}
	}

	/**
	 * Its result is always 1 and onPostExecute ignores it; the task only appends to secondNoList.
	 */
	public final class LoadSecondNumbersTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected final Integer doInBackground(Integer... params) {
			int result = 1;
			if (DBHelper.getInstance().isNetworkConnected(
					ContactEditActivity.this)) {
				List<String> freeList = WebService.getInstance()
						.getFreeNumberList();
				// A null or empty list leaves secondNoList unchanged. Otherwise both branches
				// append every free number after the existing entries.
				if (freeList != null && freeList.size() > 0) {
					if (TextUtils.isEmpty(contactItem.office_phone)) {
						secondNoList.addAll(freeList);
					} else {
						for(String f : freeList) {
							secondNoList.add(f);
						}
					}
				}
			}
			return result;
		}
	}
}

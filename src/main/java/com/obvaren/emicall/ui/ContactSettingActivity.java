/*
 * Shows the signed-in user's own contact card as thirteen labelled rows and lets the user edit
 * five of them: name, telephone, email, address and avatar. Each change is sent to the server in
 * the background. loadContactSettings fills the shared settingValues table from a copy of the
 * account contact, and refreshItemViews paints the rows from that table. Row clicks launch
 * EditActivity or the camera/gallery and crop flow, and onActivityResult writes the returned value
 * into the table before starting SaveContactTask. saveContact copies the table into contactItem,
 * uploads it and, once the upload succeeds, pushes the result into the account contact and the
 * cached contact.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.view.ItemView;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactSettingActivity extends BaseActivity {

	/**
	 * Display order of the rows; each entry is an index into both settingValues and itemViews, and
	 * onCreate sizes it to settingValues.length, which is 13.
	 */
	int itemOrder[];

	/* 联系人对象 */
	private ContactItem contactItem;

	/**
	 * The thirteen rows, looked up in onCreate; itemViews holds them in the same order as the
	 * index constants, so itemViews[k] shows settingValues[k].
	 */
	public ItemView imageItem, /* 头像 */
	nameItem, /* 姓名 */
	dutyItem,/* 职位 */
	deptItem,/* 部门 */
	pbxItem,/* 总机 */
	extItem,/* 分机号 */
	companyItem,/* 公司 */
	secondNumberItem,/* 第二号码 */
	phoneItem, /* 手机号 */
	telItem, /* 电话号 */
	permissionItem, /*授权权限*/
	emailItem, /* 邮箱 */
	addressItem; /* 地址 */

	public ItemView itemViews[];
	public Drawable avatarDrawable;
	/**
	 * originalImage keeps the bitmap loaded by loadContactSettings; saveContact and uploadContact
	 * treat the avatar as changed once contactImage is no longer that same object.
	 */
	public Bitmap contactImage, originalImage;

	/**
	 * One row per field: column 0 holds the title, column 1 the current value, and column 2 an id
	 * string that is set as the view tag and matched in onClick.
	 */
	public String[][] settingValues;
	/**
	 * Names of the fields the next upload sends; onActivityResult clears the list and adds only
	 * the field just edited, and uploadContact hands it to buildContactJson.
	 */
	private List<String> changedFields = new ArrayList<String>();

	public ImageView backImage;

	/* 创建临时文件 */
	private File tempImageFile;
	/* 创建临时uri */
	private Uri tempImageUri;

	final int cameraRequestCode = 5, cropRequestCode = 8,
			galleryRequestCode = 10;

	private Button takePhotoButton, selectGalleryButton;
	AlertDialog dialog;

	String imagePath;
	/**
	 * These numbers must match the order of itemViews built in onCreate, e.g. itemViews[5] is
	 * extItem, so extIndex is 5.
	 */
	int imageIndex = 0, nameIndex = 1, extIndex = 5, dutyIndex = 2,
			deptIndex = 3, secondNumberIndex = 6,

			pbxIndex = 7, phoneIndex = 8,

			telIndex = 10, emailIndex = 11, permissionIndex = 9,

			companyIndex = 4, addressIndex = 12;

	final int modeNone = 0, modeOne = 1, modeTwo = 2;

	/**
	 * Runs saveContact off the UI thread behind a loading dialog that cannot be cancelled; the
	 * result is the Boolean returned by saveContact.
	 */
	public final class SaveContactTask extends AsyncTask {
		private LoadingDialog loadingDialog;

		@Override
		protected final void onPostExecute(Object result) {
			Boolean isSuccess = (Boolean) result;
			loadingDialog.dismiss();
			// On failure the table is reloaded from the account contact, which saveContact updates
			// only after a successful upload, so the screen goes back to the last saved values.
			if (!isSuccess) {
				loadContactSettings();
				Toast.makeText(ContactSettingActivity.this,
						R.string.save_error, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(isSuccess);
		}

		@Override
		protected final void onPreExecute() {
			loadingDialog = new LoadingDialog(ContactSettingActivity.this,
					getString(R.string.setting_wait));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return saveContact();
		}

	}

	/**
	 * Starts from a fresh copy of the account contact so edits do not touch the shared object
	 * until a save succeeds, then fills titles, values and ids and repaints.
	 */
	public final void loadContactSettings() {
		/* 设置界面展示顺序 */
		itemOrder[0] = imageIndex;
		itemOrder[1] = nameIndex;
		itemOrder[2] = extIndex;
		itemOrder[3] = dutyIndex;
		itemOrder[4] = deptIndex;
		itemOrder[5] = secondNumberIndex;
		itemOrder[6] = pbxIndex;
		itemOrder[7] = phoneIndex;
		itemOrder[8] = telIndex;
		itemOrder[9] = emailIndex;
		itemOrder[10] = permissionIndex;
		itemOrder[11] = companyIndex;
		itemOrder[12] = addressIndex;

		String number = null;
		contactItem = new ContactItem();
		ContactItem localContact = com.obvaren.emicall.account.WebUrlManager.getInstance()
				.getContact();
		copyContact(localContact, contactItem);

		if (contactItem != null) {
			contactImage = LocalContactDBHelper.getInstance()
					.getContactImage(contactItem.number, this, 2);
		}
		// Without a stored avatar the default picture is used.
		if (contactImage == null) {
			number = localContact.number;
			BigInteger bi = null;
			bi = new BigInteger(number);
			BigInteger biTwo = new BigInteger("7");
			BigInteger result = bi.mod(biTwo);
			int resultInt = result.intValue();
			contactImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_take_picture);
		}
		// Both fields now point at one object, so until a new crop arrives the avatar counts as
		// unchanged.
		originalImage = contactImage;

		// Values are cleared first, so on a reload a row whose source is empty or the text "null"
		// holds no stale value.
		settingValues[imageIndex][1] = "";
		settingValues[nameIndex][1] = "";
		settingValues[extIndex][1] = "";
		settingValues[dutyIndex][1] = "";
		settingValues[deptIndex][1] = "";
		settingValues[secondNumberIndex][1] = "-";
		settingValues[secondNumberIndex][1] = "";
		settingValues[phoneIndex][1] = "";
		settingValues[pbxIndex][1] = "-";
		settingValues[telIndex][1] = "";
		settingValues[emailIndex][1] = "";
		settingValues[permissionIndex][1] = "";
		settingValues[companyIndex][1] = "";
		settingValues[addressIndex][1] = "";

		settingValues[nameIndex][1] = contactItem.displayname;
		settingValues[extIndex][1] = contactItem.number;

		settingValues[dutyIndex][1] = contactItem.duty;
		// The department row is built from the contact's group ids by getGroupNames.
		settingValues[deptIndex][1] = getGroupNames(contactItem.n_groups);
		settingValues[phoneIndex][1] = contactItem.mobile;
		settingValues[telIndex][1] = contactItem.telephone;
		// The switchboard row comes from the application's callback number, not from the contact.
		settingValues[pbxIndex][1] = app.getCallbackNo();

		// The stored field can hold the literal text "null"; that and an empty value leave the row
		// blank, so it shows the no_setting text.
		if (!contactItem.office_phone.equals("null")
				&& !TextUtils.isEmpty(contactItem.office_phone)) {
			settingValues[secondNumberIndex][1] = contactItem.office_phone;
		}
		settingValues[emailIndex][1] = contactItem.email;

		// Only permission values 0 to 3 have a label; any other value leaves the row empty.
		if (contactItem.permission == 0) {
			settingValues[permissionIndex][1] = getString(R.string.permission_0);
		} else if (contactItem.permission == 1) {
			settingValues[permissionIndex][1] = getString(R.string.permission_1);
		} else if (contactItem.permission == 2) {
			settingValues[permissionIndex][1] = getString(R.string.permission_2);
		} else if (contactItem.permission == 3) {
			settingValues[permissionIndex][1] = getString(R.string.permission_3);
		}

		// The company name is shown only when one is known (the application holds the dial tab
		// label until then). Otherwise the row keeps its empty value and displays the "no
		// setting" text.
		if (!app.getEnterpriseName().equals(
				getResources().getString(R.string.dial_tab_name_text)))
			settingValues[companyIndex][1] = app.getEnterpriseName();

		if (!contactItem.address.equals("null"))
			settingValues[addressIndex][1] = contactItem.address;

		settingValues[imageIndex][0] = getString(R.string.setting_image);
		settingValues[nameIndex][0] = getString(R.string.setting_name);
		settingValues[extIndex][0] = getString(R.string.setting_ext);
		settingValues[dutyIndex][0] = getString(R.string.setting_duty);
		settingValues[deptIndex][0] = getString(R.string.setting_dept);
		settingValues[secondNumberIndex][0] = getString(R.string.setting_secondno);
		settingValues[phoneIndex][0] = getString(R.string.setting_phone);
		settingValues[pbxIndex][0] = getString(R.string.setting_pbx);
		settingValues[telIndex][0] = getString(R.string.setting_tel);
		settingValues[emailIndex][0] = getString(R.string.setting_email);
		settingValues[permissionIndex][0] = getString(R.string.setting_permission);
		settingValues[companyIndex][0] = getString(R.string.setting_com);
		settingValues[addressIndex][0] = getString(R.string.setting_add);

		// These ids come back in onClick through the view tag; those for name, tel, email and
		// address are also sent to EditActivity and returned with its result.
		settingValues[imageIndex][2] = "settingImg";
		settingValues[nameIndex][2] = "settingName";
		settingValues[extIndex][2] = "settingExt";

		settingValues[dutyIndex][2] = "settingDuty";
		settingValues[deptIndex][2] = "settingDept";
		settingValues[secondNumberIndex][2] = "settingSecondNo";
		settingValues[phoneIndex][2] = "settingMobile";
		settingValues[pbxIndex][2] = "settingPbx";
		settingValues[telIndex][2] = "settingTel";
		settingValues[emailIndex][2] = "settingEmail";
		settingValues[permissionIndex][2] = "settingPermission";
		settingValues[companyIndex][2] = "settingCom";
		settingValues[addressIndex][2] = "settingAdd";

		refreshItemViews();
	}

	/**
	 * For each row in itemOrder, sets the title, shows either the avatar (index 0) or the value
	 * text, hides the arrow on rows that cannot be edited, and stores the settingValues row as the
	 * tag that onClick reads.
	 */
	private void refreshItemViews() {
		for (int i = 0; i < itemOrder.length; i++) {
			itemViews[itemOrder[i]].titleView
					.setText(settingValues[itemOrder[i]][0].toString());
			if (itemOrder[i] == 0) {
				itemViews[itemOrder[i]].contentView.setVisibility(View.VISIBLE);

				itemViews[itemOrder[i]].avatarImage.setVisibility(View.VISIBLE);
				itemViews[itemOrder[i]].avatarImage.setImageBitmap(contactImage);
				itemViews[itemOrder[i]].avatarImage
						.setOnClickListener(new ContactSettingPhotoClickListener(
								this));
			} else {
				// An empty value is replaced on screen by the no_setting text; the table itself
				// keeps the empty string.
				if (TextUtils.isEmpty(settingValues[itemOrder[i]][1]
						.toString()))
					itemViews[itemOrder[i]].contentView
							.setText(getString(R.string.no_setting));
				else
					itemViews[itemOrder[i]].contentView
							.setText(settingValues[itemOrder[i]][1].toString());
			}

			/* 只有可编辑的项显示箭头 */
			if (itemOrder[i] == imageIndex || itemOrder[i] == nameIndex
					|| itemOrder[i] == telIndex
					|| itemOrder[i] == emailIndex || itemOrder[i] == addressIndex) {
			} else {
				itemViews[itemOrder[i]].moreView.setVisibility(View.GONE);
			}
			// The tag is the row array itself, so later writes into settingValues are seen by
			// onClick without re-tagging.
			itemViews[itemOrder[i]].setTag(settingValues[itemOrder[i]]);
		}
	}

	/**
	 * Resolves each comma-separated group id under the session's esn head and joins the names.
	 * Example: "11,12" where only 11 resolves to "Sales" gives "Sales"; if both resolve,
	 * "Sales,Support"; if none resolve, "".
	 */
	private static String getGroupNames(String n_groups) {
		StringBuilder groups = new StringBuilder();
		String[] splits = n_groups.split(",");
		for (String i : splits) {
			WebGroup wg = WebGroupInfo.getInstance().getWebGroup(
					com.obvaren.emicall.utils.UserSession.getInstance().getEsnHead(), i);
			if (wg != null) {
				groups.append(wg.Name + ",");
			}
		}
		// The trailing comma is removed only when at least one name was appended.
		if (groups.length() != 0) {
			groups.deleteCharAt(groups.length() - 1); // 去掉最后面的逗号
		}
		return groups.toString();
	}

	/**
	 * Copies the contact field by field; it is used in both directions, account to working copy on
	 * load and working copy to account and cached contact on save, so a field not listed here is
	 * not carried across.
	 */
	private static void copyContact(ContactItem fromContact, ContactItem toContact) {
		toContact.n_uid = fromContact.n_uid;
		toContact.n_esnhead = fromContact.n_esnhead;
		toContact.number = fromContact.number;
		toContact.displayname = fromContact.displayname;
		toContact.imageFileName = fromContact.imageFileName;
		toContact.number = fromContact.number;
		toContact.mobile = fromContact.mobile;
		toContact.telephone = fromContact.telephone;
		toContact.email = fromContact.email;
		toContact.address = fromContact.address;
		toContact.office_phone = fromContact.office_phone;
		toContact.permission = fromContact.permission;
		toContact.pinyin = fromContact.pinyin;
		toContact.roles = fromContact.roles;
		toContact.duty = fromContact.duty;
		toContact.callintype = fromContact.callintype;
		toContact.hasImage = fromContact.hasImage;
		toContact.n_groups = fromContact.n_groups;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.contact_setting_activity);
		// Tablets are locked to landscape.
		if (DeviceUtils.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Thirteen rows of three columns: title, value, id.
		settingValues = new String[13][3];
		itemOrder = new int[settingValues.length];
		backImage = (ImageView) findViewById(R.id.txt_contact_setting_back);

		imageItem = (ItemView) findViewById(R.id.txt_contactsetting0);
		// The avatar row shows an image instead of text, so its hint is cleared.
		imageItem.contentView.setHint("");
		nameItem = (ItemView) findViewById(R.id.txt_contactsetting1);
		dutyItem = (ItemView) findViewById(R.id.txt_contactsetting2);
		deptItem = (ItemView) findViewById(R.id.txt_contactsetting3);
		companyItem = (ItemView) findViewById(R.id.txt_contactsetting4);
		extItem = (ItemView) findViewById(R.id.txt_contactsetting5);
		secondNumberItem = (ItemView) findViewById(R.id.txt_contactsetting6);
		pbxItem = (ItemView) findViewById(R.id.txt_contactsetting7);
		phoneItem = (ItemView) findViewById(R.id.txt_contactsetting8);
		permissionItem = (ItemView) findViewById(R.id.txt_contactsetting9);
		telItem = (ItemView) findViewById(R.id.txt_contactsetting10);
		emailItem = (ItemView) findViewById(R.id.txt_contactsetting11);
		addressItem = (ItemView) findViewById(R.id.txt_contactsetting12);

		// This order must match the index constants used throughout.
		itemViews = new ItemView[] { imageItem, nameItem, dutyItem, deptItem,
				companyItem, extItem, secondNumberItem, pbxItem, phoneItem,
				permissionItem, telItem, emailItem, addressItem };

		// The upload directory is created so the temporary camera file can be made in it;
		// onDestroy empties the same directory.
		File path = new File(com.obvaren.emicall.account.FileUploadTask.UPLOAD_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		try {
			// The camera writes its photo into this file through tempImageUri. If creation fails,
			// tempImageFile stays null and tempImageUri is left unset.
			tempImageFile = File.createTempFile("" + System.currentTimeMillis(),
					".jpg", path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (tempImageFile != null)
			tempImageUri = Uri.fromFile(tempImageFile);

		// Must run after the arrays and views above exist, since loadContactSettings writes into
		// itemOrder, settingValues and itemViews.
		loadContactSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Back always works; every other row needs a network connection. A row is identified by column
	 * 2 of the settingValues row stored in its tag.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.txt_contact_setting_back) {
			finish();
		} else if (!DBHelper.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.offline_not_edit_contact,
					Toast.LENGTH_SHORT).show();
		} else {
			if (view.getTag() != null) {
				String verifyId = ((String[]) view.getTag())[2];
				if (verifyId.equals(settingValues[imageIndex][2])) {
					// Tablets go straight to the image picker; phones get a bottom dialog with a
					// take-photo and a select-gallery button.
					if (DeviceUtils.isTablet()) {
						pickImageFromGallery();
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View textEntryView = inflater.inflate(
								R.layout.person_setting_dialog, null);
						dialog = new AlertDialog.Builder(this,
								R.style.MyDialogStyle).create();
						takePhotoButton = (Button) textEntryView
								.findViewById(R.id.btn_take_photo);
						selectGalleryButton = (Button) textEntryView
								.findViewById(R.id.btn_select_gallery);

						takePhotoButton
								.setOnClickListener(new ContactSettingOptionOneClickListener(
										this));
						selectGalleryButton
								.setOnClickListener(new ContactSettingOptionTwoClickListener(
										this));

						Window window = dialog.getWindow();
						/*
						 * 将属性设置给窗体
						 */
						window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
						window.setWindowAnimations(R.style.mystyle); // 添加动画
						// The custom layout is set after show, once the dialog has been created.
						dialog.show();
						dialog.setContentView(textEntryView);
					}
				}
				// Titles drop their colon before being sent; the fifth argument goes to
				// EditActivity as the specialNeed extra, "20" for the name and "100" for the
				// address.
				if (verifyId.equals(settingValues[nameIndex][2])) {
					openEditActivity(settingValues[nameIndex][0].toString()
							.replace(":", ""), "settingName",
							settingValues[nameIndex][1].toString(),
							EditActivity.TYPE_NORMAL, "20");
				}
				if (verifyId.equals(settingValues[telIndex][2])) {
					openEditActivity(settingValues[telIndex][0].toString()
							.replace(":", ""), "settingTel",
							settingValues[telIndex][1].toString(),
							EditActivity.TYPE_PHONE, "");
				}
				if (verifyId.equals(settingValues[emailIndex][2])) {
					openEditActivity(settingValues[emailIndex][0].toString()
							.replace(":", ""), "settingEmail",
							settingValues[emailIndex][1].toString(),
							EditActivity.TYPE_EMAIL, "");
				}
				if (verifyId.equals(settingValues[addressIndex][2])) {
					openEditActivity(settingValues[addressIndex][0].toString()
							.replace(":", ""), "settingAdd",
							settingValues[addressIndex][1].toString(),
							EditActivity.TYPE_NORMAL, "100");
				}
			}
		}
	}

	/**
	 * Packs title, field id, current value and input type into the intent; EditActivity replies
	 * with the field id under NAME_KEY and the new value under DATA_KEY, which onActivityResult
	 * handles under result code 9.
	 */
	private void openEditActivity(String title, String id, String content,
			String inputType, String specialNeed) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra(EditActivity.TITLE_KEY, title);
		intent.putExtra(EditActivity.NAME_KEY, id);
		intent.putExtra(EditActivity.CONTENT_KEY, content);
		intent.putExtra(EditActivity.INPUT_TYPE_KEY, inputType);
		intent.putExtra("specialNeed", specialNeed);
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * Runs on the background thread of SaveContactTask. Returns true only when uploadContact
	 * reports status 0; any other status or an exception returns false and leaves the account
	 * contact untouched.
	 */
	public final boolean saveContact() {
		try {
			/* 联系人信息赋值 */
			contactItem.displayname = settingValues[nameIndex][1].toString();
			contactItem.telephone = settingValues[telIndex][1].toString();
			contactItem.email = settingValues[emailIndex][1].toString();
			contactItem.address = settingValues[addressIndex][1].toString();
			if (uploadContact() == 0) {
				boolean hasImage = false;
				try {
					// This compares bitmap objects, so a bitmap produced by a new crop always
					// counts as changed.
					if (contactImage.equals(originalImage)) {
						hasImage = false;
					} else {
						contactItem.hasImage = true;
						hasImage = true;
					}

					if (hasImage == false) {
						DBHelper.getInstance().deleteContact(contactItem);
					} else {
						// The file name is the MD5 hex of the PNG bytes, so the same picture
						// always maps to the same name under headPath.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						contactImage.compress(Bitmap.CompressFormat.PNG, 100,
								baos);
						String path_md5 = com.obvaren.emicall.utils.Md5Util.md5Hex(baos.toByteArray());
						baos.close();
						// The previous avatar file is deleted before the new one is written.
						if (!TextUtils.isEmpty(contactItem.imageFileName)) {
							String oldImage = contactItem.imageFileName;
							File oldImageFile = new File(
									com.obvaren.emicall.utils.FileUtils.headPath + oldImage);
							oldImageFile.delete();
						}
						contactItem.imageFileName = path_md5;
						DBHelper.getInstance().deleteContact(
								contactItem);
						FileUtils.saveBitmap(contactImage,
								com.obvaren.emicall.utils.FileUtils.headPath, path_md5);
						imagePath = com.obvaren.emicall.utils.FileUtils.headPath
								+ contactItem.imageFileName;
					}
				} catch (Exception e) {
					// Errors while storing the image are only logged; the save still reports
					// success because the upload has already succeeded.
					e.printStackTrace();
				}
				/* 联系人对象赋值载体 */
				ContactItem account = com.obvaren.emicall.account.WebUrlManager.getInstance()
						.getContact();
				// The edited copy goes into the account contact, which the next
				// loadContactSettings reads, and into the cached contact that has the same number.
				copyContact(contactItem, account);
				ContactItem localContact = WebContactInfo.getInstance()
						.getContactByAccount(account.number);
				copyContact(contactItem, localContact);
				// The image cache is cleared so views load the new avatar instead of a cached one.
				ImageLoader.getInstance().clearCache();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the server status; 0 counts as success. The avatar upload, when it runs, replaces
	 * the status of the field upload only if that succeeded, so the first failure decides the
	 * result. An exception makes the result -1, a failure.
	 */
	private int uploadContact() {
		// Starts at 0, so when there are no changed fields and the avatar is unchanged the result
		// is success.
		int status = 0;
		StringBuffer returnString = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The same credentials, with the password taken as the MD5 hex of the SIP URI, are
			// sent with both the field upload and the photo upload.
			String pwd = com.obvaren.emicall.utils.Md5Util.md5Hex(com.obvaren.emicall.account.WebUrlManager.getInstance()
					.getSipUri().getBytes());
			paramsMap.put("un", com.obvaren.emicall.account.WebUrlManager.getInstance().getUserName());
			paramsMap.put("pwd", pwd);
			paramsMap.put("eid", com.obvaren.emicall.account.WebUrlManager.getInstance().getEnterpriseId());

			// A null JSON means there is nothing to send, so the field upload is skipped.
			String json = com.obvaren.emicall.utils.JsonOperations.buildContactJson(contactItem, changedFields);
			if (json != null) {
				/* 返回值 */
				returnString = com.obvaren.emicall.account.HttpUploader.upload(
						com.obvaren.emicall.account.WebUrlManager.getInstance().getUpdateInfoUrl(), json.getBytes(), paramsMap, new Date()
								.getTime() + ".txt");
				Logger.info("ContactSettingActivity", "Return:" + returnString);
				// The reply must be JSON with an integer "status"; a missing key or an unparsable
				// reply throws and makes the result -1.
				JSONObject resultObject = new JSONObject(returnString.toString());
				status = resultObject.getInt("status");
				Logger.info("ContactSettingActivity", "Status:" + status);

			} else {
				Logger.info("ContactSettingActivity", "No fields changed!");
			}
			// The photo is sent when either bitmap is null or the two are different objects.
			if (originalImage == null || contactImage == null
					|| !contactImage.equals(originalImage)) {
				byte[] byteImage = FileUtils.bitmapToBytes(contactImage);
				returnString = com.obvaren.emicall.account.HttpUploader.upload(
						com.obvaren.emicall.account.WebUrlManager.getInstance().getUploadPhotoUrl(), byteImage, paramsMap, new Date().getTime()
								+ ".png");
				JSONObject resultObject = new JSONObject(returnString.toString());
				int photoStatus = resultObject.getInt("status");
				// Example: fields 0 and photo 3 give 3; fields 2 and photo 0 give 2.
				if (status == 0)
					status = photoStatus;
			}

		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}

	/**
	 * The camera writes its photo into tempImageUri; onActivityResult then hands that URI to the
	 * crop step.
	 */
	public final void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		startActivityForResult(intent, cameraRequestCode);
	}

	public final void pickImageFromGallery() {
		// Below API 19 a chooser for ACTION_GET_CONTENT is shown; from 19 ACTION_OPEN_DOCUMENT
		// returns a document URI, which onActivityResult turns into a file path.
		if (Build.VERSION.SDK_INT < 19) // kitkat is 19
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, null),
					galleryRequestCode);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, galleryRequestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results both lead to a crop request, and the crop result becomes the
		// new avatar, which is saved at once.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap;
			Uri uri = null;
			switch (requestCode) {
			case galleryRequestCode:
			case cameraRequestCode:
				if (requestCode == galleryRequestCode) {
					uri = data.getData();
					// On API 19 and up the document URI is turned into a file URI through
					// AppUtils.getPathFromUri before cropping.
					if (Build.VERSION.SDK_INT >= 19) // kitkat
					{
						String realPath = AppUtils.getPathFromUri(this, uri);
						uri = Uri.fromFile(new File(realPath));
					}
				} else if (requestCode == cameraRequestCode) {
					uri = tempImageUri;
				}
				if (null != uri) {
					// Requests a square 1:1 crop of 150 by 150 pixels, returned as a bitmap in the
					// "data" extra because return-data is true.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("onFaceDetection", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 150);
					intent.putExtra("outputY", 150);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, cropRequestCode);
				}
				break;
			case cropRequestCode:
				// The crop returns a new bitmap object, so saveContact and uploadContact treat the
				// avatar as changed.
				contactImage = (Bitmap) (data.getParcelableExtra("data"));
				if (contactImage == null) {
					Logger.error("ContactSettingActivity", "no bitmap");
					return;
				}
				// The crop result is scaled to exactly 150 by 150 before it is shown and uploaded.
				contactImage = Bitmap.createScaledBitmap(contactImage, 150, 150, true);
				bitmap = FileUtils.scaleBitmap(contactImage, 100, 100);
				avatarDrawable = new BitmapDrawable(bitmap);
				refreshItemViews();
				new SaveContactTask().execute();
				break;
			}
		}

		// Result code 9 carries one edited field from EditActivity; the list is cleared first, so
		// each save sends only that single field.
		if (resultCode == 9) {
			String verifyId = data.getStringExtra(EditActivity.NAME_KEY);
			String value = data.getStringExtra(EditActivity.DATA_KEY);

			changedFields.clear();
			if (verifyId.equals("settingName")) {
				changedFields.add("displayname");
				settingValues[nameIndex][1] = value;
			} else if (verifyId.equals("settingMobile")) {
				changedFields.add("mobile");
				settingValues[phoneIndex][1] = value;
			} else if (verifyId.equals("settingTel")) {
				changedFields.add("telephone");
				settingValues[telIndex][1] = value;
			} else if (verifyId.equals("settingEmail")) {
				changedFields.add("email");
				settingValues[emailIndex][1] = value;
			} else if (verifyId.equals("settingAdd")) {
				changedFields.add("address");
				settingValues[addressIndex][1] = value;
			}
			// The save starts before the repaint, so the new value shows at once; if the save
			// fails, onPostExecute reloads and the old value returns.
			new SaveContactTask().execute();

			Bitmap bitmap = contactImage;
			bitmap = FileUtils.scaleBitmap(bitmap, 100, 100);
			avatarDrawable = new BitmapDrawable(bitmap);
			refreshItemViews();
		}
	}

	@Override
	protected void onDestroy() {
		// Deletes every regular file in the upload directory, including the temporary camera file;
		// subdirectories are left in place.
		File path = new File(com.obvaren.emicall.account.FileUploadTask.UPLOAD_PATH);
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			for (File file : files) {
				if (file.isFile())
					file.delete();
			}
		}
		super.onDestroy();
		// The background of each row is cleared once the activity is destroyed.
		imageItem.setBackgroundResource(0);
		nameItem.setBackgroundResource(0);
		dutyItem.setBackgroundResource(0);
		deptItem.setBackgroundResource(0);
		companyItem.setBackgroundResource(0);
		extItem.setBackgroundResource(0);
		secondNumberItem.setBackgroundResource(0);
		pbxItem.setBackgroundResource(0);
		phoneItem.setBackgroundResource(0);
		permissionItem.setBackgroundResource(0);
		telItem.setBackgroundResource(0);
		emailItem.setBackgroundResource(0);
		addressItem.setBackgroundResource(0);
	}
}

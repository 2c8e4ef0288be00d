/*
 * Shows one contact, either a device address-book contact or a company directory contact, and
 * offers call, SMS, chat and management actions on it. onCreate reads the intent extras, loads the
 * ContactItem, inflates one of two layouts and binds views whose ids differ per layout, so several
 * view fields hold views from whichever layout was chosen and some stay null in the other. Device
 * contacts get extra data (organization, IM, note, birthday, nickname, email, postal address) from
 * ContactsContract queries. onClick routes both the detail icons and the management dialog
 * buttons. Edit results return through onActivityResult, while the update and delete tasks report
 * through the handler using the what codes declared here.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.sms.RegisterMessageBuilder;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileNameUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MobileValidator;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	public static SipProfile sipProfile = null;
	/**
	 * Contact being shown; set in onCreate, replaced by edit results and by the update task, and
	 * read by every refresh and click path.
	 */
	ContactItem contactItem;
	/**
	 * Created in onCreate; read for set_call_mode in onClick and passed to checkServerStatus.
	 */
	com.obvaren.emicall.utils.PreferenceStore prefs;
	/**
	 * Chooses between the device-contact layout (true) and the company layout (false); nearly
	 * every binding and display branch checks it.
	 */
	boolean isLocal = false;
	/**
	 * Entries queued by inviteUser; each invite appends a copy that carries the mobile number as
	 * its number.
	 */
	private ArrayList<ContactItem> invitedContacts = new ArrayList<ContactItem>();
	/**
	 * From the disablecall extra; when true, onCreate hides the call and message icons.
	 */
	private boolean callDisabled = false;
	/**
	 * From the contact_manage extra; only when true does the company layout keep the button that
	 * opens the management dialog.
	 */
	private boolean contactManage = false;
	/**
	 * From the phone_number extra; used to find a device contact when the id extra is empty.
	 */
	private String phoneNumber = "";
	LoadingDialog loadingDialog;

	public ContactDetailActivity() {
	}

	// Refreshes the shown fields after the contact was reloaded
	static void refreshDetails(ContactDetailActivity activity) {
		// Writes the current contactItem into views that onCreate already bound, so it only works
		// after onCreate reached its binding stage. It repeats onCreate's display rules but binds
		// nothing and never hides the device-contact rows. Names longer than 10 characters drop to
		// text size 16.
		if(activity.contactItem.displayname.length() > 10) {
			activity.nameText.setTextSize(16);
		}
		activity.nameText.setText(activity.contactItem.displayname);
		String groupname = WebGroupInfo.getInstance().getGroups(activity.contactItem.n_esnhead, activity.contactItem.n_groups);
		// A null, empty or literal "null" group result hides the group line entirely.
		if(groupname != null && !groupname.equals("null") && !"".equals(groupname)) {
			activity.groupText.setText(groupname);
		} else {
			activity.groupText.setText("");
			activity.groupText.setVisibility(View.GONE);
		}
		if(!activity.isLocal) {
			String duty = activity.contactItem.duty;
			if(duty != null && !duty.equals("null") && !"".equals(duty)) {
				// Duty is wrapped in parentheses, e.g. Manager is shown as (Manager).
				activity.positionText.setText("(" + duty + ")");
				activity.positionText.setVisibility(View.VISIBLE);
			} else {
				activity.positionText.setText("");
				activity.positionText.setVisibility(View.GONE);
			}
			activity.showCompanyGroup();
		}
		String mobile = activity.contactItem.mobile;
		// An empty mobile hides both its call and SMS icons; this path only hides them and never
		// shows them again.
		if(TextUtils.isEmpty(mobile)) {
			activity.mobileText.setText("");
			activity.mobileCallIcon.setVisibility(View.GONE);
			activity.smsIcon.setVisibility(View.GONE);
		} else {
			activity.mobileText.setText(mobile);
		}
		String telephone = activity.contactItem.telephone;
		if(TextUtils.isEmpty(telephone)) {
			activity.telephoneText.setText("");
			activity.telephoneCallIcon.setVisibility(View.GONE);
		} else {
			activity.telephoneText.setText(telephone);
			activity.telephoneCallIcon.setVisibility(View.VISIBLE);
		}
		String office_phone = activity.contactItem.office_phone;
		if(TextUtils.isEmpty(office_phone)) {
			activity.officePhoneText.setText("");
			if(!activity.isLocal) {
				activity.officePhoneCallIcon.setVisibility(View.GONE);
			}
		} else {
			// Dashes are stripped for display, e.g. 010-1234-5678 becomes 01012345678.
			String officeNumber = office_phone.contains("-") ? office_phone.replace("-", "") : office_phone;
			activity.officePhoneText.setText(officeNumber);
			if(!activity.isLocal) {
				activity.officePhoneCallIcon.setVisibility(View.VISIBLE);
			}
		}
		String other_phone = activity.contactItem.other_phone;
		if(!activity.isLocal) {
			String number = activity.contactItem.number;
			// Numbers on the user's own esn are shown as they are; others go through formatNumber
			// with the esndisplay when present, else the esnhead, joined by a dash.
			if(UserSession.getInstance().isLocalEsn(activity.contactItem.n_esnhead)) {
				activity.extensionText.setText(number);
			} else if(TextUtils.isEmpty(activity.contactItem.esndisplay)) {
				activity.extensionText.setText(UserSession.getInstance().formatNumber(number, activity.contactItem.n_esnhead, "-"));
			} else {
				activity.extensionText.setText(UserSession.getInstance().formatNumber(number, activity.contactItem.esndisplay, "-"));
			}
			if(TextUtils.isEmpty(number)) {
				activity.extensionCallIcon.setVisibility(View.GONE);
				activity.messageIcon.setVisibility(View.GONE);
			}
		}
		String address = activity.contactItem.address;
		String email = activity.contactItem.email;
		if(email != null) {
			activity.emailText.setText(email);
		}
		if(TextUtils.isEmpty(address)) {
			activity.addressText.setText("");
		} else {
			activity.addressText.setText(address);
		}
		// refreshPhoneFields re-applies the office number and resets the mobile text, then the
		// permission labels are redrawn.
		activity.refreshPhoneFields();
		activity.showPermissions();
		// When checkServerStatus returns true, the chat icon of a company contact is hidden.
		if(ServerUtils.checkServerStatus(activity, activity.prefs) && !activity.isLocal) {
			activity.messageIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras at all, nothing below runs and no layout is set.
		Bundle bundle = getIntent().getExtras();
		String id = null;
		String esnhead = "";
		if(bundle != null) {
			if(bundle.containsKey("isLocal")) {
				isLocal = bundle.getBoolean("isLocal");
			}
			if(bundle.containsKey("disablecall")) {
				callDisabled = bundle.getBoolean("disablecall");
			}
			if(bundle.containsKey("Key_ID")) {
				id = bundle.getString("Key_ID");
			}
			if(bundle.containsKey("Key_esnhead")) {
				esnhead = bundle.getString("Key_esnhead");
			}
			if(bundle.containsKey("phone_number")) {
				phoneNumber = bundle.getString("phone_number");
			}
			contactManage = bundle.getBoolean("contact_manage", false);
			// A missing Key_ID ends the activity before any layout is set, which is why onDestroy
			// null-checks its views.
			if(id == null) {
				finish();
			} else {
				prefs = new com.obvaren.emicall.utils.PreferenceStore(this);
				if(isLocal) {
					setContentView(R.layout.layout_private_contact_details);
				} else {
					setContentView(R.layout.layout_company_contact_details);
				}
				// Tablets are held in landscape.
				if(DeviceUtils.isTablet()) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if(isLocal) {
					// Device contacts load by numeric id, or by phone_number when the id is empty;
					// company contacts always need a numeric id because Integer.parseInt is
					// applied to it directly.
					if(!TextUtils.isEmpty(id)) {
						contactItem = LocalContactDBHelper.getInstance().getContactById(esnhead, Integer.parseInt(id), true);
					} else {
						contactItem = LocalContactDBHelper.getInstance().getLocalContactByPhone(phoneNumber);
					}
				} else {
					contactItem = WebContactInfo.getInstance().getContactById(esnhead, Integer.parseInt(id));
				}
				// No matching contact also finishes the activity, again before any view is bound.
				if(contactItem == null) {
					finish();
				} else {
					EmiSipHome.increaseDetail();
					Bitmap avatar = null;
					// Device avatars are looked up by esnhead and uid; company avatars are looked
					// up by the concatenation of esnhead and extension number.
					if(isLocal) {
						avatar = LocalContactDBHelper.getInstance().getContactImage(contactItem.n_esnhead, contactItem.n_uid, true, this, 2);
					} else {
						avatar = LocalContactDBHelper.getInstance().getContactImage(contactItem.n_esnhead + contactItem.number, this, 2);
					}
					avatarView = (ImageView)findViewById(R.id.iv_detail_avatar);
					if(avatar != null) {
						avatarView.setImageBitmap(avatar);
					} else {
						avatarView.setImageResource(contactItem.getDefaultImageRes());
						logoNameText = (TextView)findViewById(R.id.tv_logo_name);
						// Without an avatar, the last two characters of the name are drawn over
						// the default image, e.g. abcdef shows ef; names of one or two characters
						// are shown whole.
						if(contactItem.displayname.length() > 2) {
							logoNameText.setText(contactItem.displayname.substring(contactItem.displayname.length() - 2, contactItem.displayname.length()));
						} else {
							logoNameText.setText(contactItem.displayname);
						}
					}
					// The preview listener receives the bitmap, which is null when the default
					// image is shown.
					avatarView.setOnClickListener(new AvatarPreviewClickListener(this, avatar));
					nameText = (TextView)findViewById(R.id.tv_detail_name);
					positionText = (TextView)findViewById(R.id.tv_detail_position);
					groupText = (TextView)findViewById(R.id.tv_detail_group);
					companyText = (TextView)findViewById(R.id.tv_detail_com);
					titleBar = (RelativeLayout)findViewById(R.id.titleBar);
					titleBar.setBackgroundResource(R.color.title_blue_color);
					if(contactItem.displayname.length() > 10) {
						nameText.setTextSize(16);
					}
					nameText.setText(contactItem.displayname);

					String groupname = WebGroupInfo.getInstance().getGroups(contactItem.n_esnhead, contactItem.n_groups);
					if(groupname != null && !groupname.equals("null") && !"".equals(groupname)) {
						groupText.setText(groupname);
					} else {
						groupText.setText("");
						groupText.setVisibility(View.GONE);
					}
					// Company contacts show duty and company name. Device contacts take title and
					// organization from the address book through loadOrganization, which overrides
					// the group text set just above.
					if(!isLocal) {
						String duty = contactItem.duty;
						if(duty != null && !duty.equals("null") && !"".equals(duty)) {
							positionText.setText("(" + duty + ")");
							positionText.setVisibility(View.VISIBLE);
						} else {
							positionText.setText("");
							positionText.setVisibility(View.GONE);
						}
						showCompanyGroup();
					} else {
						loadOrganization(String.valueOf(contactItem.n_uid));
					}
					topDetailLayout = (RelativeLayout)findViewById(R.id.ll_top_detail);
					topDetailLayout.setOnClickListener(this);
					// The two layouts use different view ids, and each branch binds only the views
					// its layout has. officePhoneCallIcon, messageIcon and the permission labels
					// exist only for company contacts; the otherCall and otherSms icons exist only
					// for device contacts.
					if(!isLocal) {
						mobileText = (TextView)findViewById(R.id.mobile_num);
						extensionText = (TextView)findViewById(R.id.tv_details_extension);
						telephoneText = (TextView)findViewById(R.id.tv_details_other_num);
						officePhoneText = (TextView)findViewById(R.id.tv_details_secondno);
						messageIcon = (ImageView)findViewById(R.id.iv_detail_message);
						messageIcon.setOnClickListener(this);
						smsIcon = (ImageView)findViewById(R.id.iv_sms);
						smsIcon.setOnClickListener(this);
						mobileCallIcon = (ImageView)findViewById(R.id.iv_mobile_call);
						mobileCallIcon.setOnClickListener(this);
						extensionCallIcon = (ImageView)findViewById(R.id.iv_ex_call);
						extensionCallIcon.setOnClickListener(this);
						telephoneCallIcon = (ImageView)findViewById(R.id.iv_other_call2);
						telephoneCallIcon.setOnClickListener(this);
						outsidePermissionText = (TextView)findViewById(R.id.tv_outside_permission);
						meetingPermissionText = (TextView)findViewById(R.id.tv_meeting_permission);
						videoMeetingPermissionText = (TextView)findViewById(R.id.tv_video_meeting_permission);
						receptionPermissionText = (TextView)findViewById(R.id.tv_reception_permission);
						adminPermissionText = (TextView)findViewById(R.id.tv_admin_permission);
						// showPermissions writes to the permission labels bound just above, so it
						// must stay after those lookups.
						showPermissions();
						addressText = (TextView)findViewById(R.id.tv_details_add);
						emailText = (TextView)findViewById(R.id.tv_details_email);
						emailIcon = (ImageView)findViewById(R.id.iv_email);
						emailText.setOnLongClickListener(new ContactEmailLongClickListener(this));
						officePhoneCallIcon = (ImageView)findViewById(R.id.iv_other_call);
						officePhoneCallIcon.setOnClickListener(this);
					} else {
						mobileText = (TextView)findViewById(R.id.tv_details_mbil);
						telephoneText = (TextView)findViewById(R.id.tv_details_telephone);
						// In the device layout, officePhoneText shows office_phone and
						// extensionText shows other_phone.
						officePhoneText = (TextView)findViewById(R.id.tv_details_extension_1);
						extensionText = (TextView)findViewById(R.id.tv_details_extension_2);
						mobileCallIcon = (ImageView)findViewById(R.id.iv_mobile_call);
						mobileCallIcon.setOnClickListener(this);
						smsIcon = (ImageView)findViewById(R.id.iv_mobile_sms);
						smsIcon.setOnClickListener(this);
						telephoneCallIcon = (ImageView)findViewById(R.id.iv_telephone_call);
						telephoneCallIcon.setOnClickListener(this);
						otherCallIcon1 = (ImageView)findViewById(R.id.iv_other_call_1);
						otherCallIcon1.setOnClickListener(this);
						otherSmsIcon1 = (ImageView)findViewById(R.id.iv_other_sms_1);
						otherSmsIcon1.setOnClickListener(this);
						otherCallIcon2 = (ImageView)findViewById(R.id.iv_other_call_2);
						otherCallIcon2.setOnClickListener(this);
						otherSmsIcon2 = (ImageView)findViewById(R.id.iv_other_sms_2);
						otherSmsIcon2.setOnClickListener(this);
						emailText = (TextView)findViewById(R.id.tv_details_ema);
						emailIcon = (ImageView)findViewById(R.id.iv_email);
						emailText.setOnLongClickListener(new ContactMailLongClickListener(this));
						addressText = (TextView)findViewById(R.id.tv_details_add1);
						TextView im_text = null;
						// IM, note, birthday and nickname text is filled when a value is found,
						// but each row and its divider is hidden whether or not a value exists.
						String im = queryIm(String.valueOf(contactItem.n_uid));
						if(!TextUtils.isEmpty(im)) {
							im_text = (TextView)findViewById(R.id.tv_details_im);
							im_text.setText(im);
						}
						RelativeLayout im_layout = (RelativeLayout)findViewById(R.id.rl_private_im);
						im_layout.setVisibility(View.GONE);
						ImageView im_divider = (ImageView)findViewById(R.id.iv_private_im);
						im_divider.setVisibility(View.GONE);
						TextView comment_text = null;
						String comment = queryNote(String.valueOf(contactItem.n_uid));
						if(!TextUtils.isEmpty(comment)) {
							comment_text = (TextView)findViewById(R.id.tv_details_con);
							comment_text.setText(comment);
						}
						RelativeLayout comment_layout = (RelativeLayout)findViewById(R.id.rl_private_comment);
						comment_layout.setVisibility(View.GONE);
						ImageView comment_divider = (ImageView)findViewById(R.id.iv_private_comment);
						comment_divider.setVisibility(View.GONE);
						TextView birthday_text = null;
						String birthday = queryBirthday(String.valueOf(contactItem.n_uid));
						if(!TextUtils.isEmpty(birthday)) {
							birthday_text = (TextView)findViewById(R.id.tv_details_bir);
							birthday_text.setText(birthday);
						}
						RelativeLayout birthday_layout = (RelativeLayout)findViewById(R.id.rl_private_birthday);
						birthday_layout.setVisibility(View.GONE);
						ImageView birthday_divider = (ImageView)findViewById(R.id.iv_private_birthday);
						birthday_divider.setVisibility(View.GONE);
						TextView nickname_text = null;
						String nickname = queryNickname(String.valueOf(contactItem.n_uid));
						if(!TextUtils.isEmpty(nickname)) {
							nickname_text = (TextView)findViewById(R.id.tv_details_nickname);
							nickname_text.setText(nickname);
						}
						RelativeLayout nickname_layout = (RelativeLayout)findViewById(R.id.rl_private_nickname);
						nickname_layout.setVisibility(View.GONE);
						ImageView nickname_divider = (ImageView)findViewById(R.id.iv_private_nickname);
						nickname_divider.setVisibility(View.GONE);
					}
					ImageView returnButton = (ImageView)findViewById(R.id.btnReturn);
					returnButton.setOnClickListener(new ContactDetailCloseClickListener(this));
					// An empty mobile hides both its call and SMS icons.
					String mobile = contactItem.mobile;
					if(TextUtils.isEmpty(mobile)) {
						mobileText.setText("");
						mobileCallIcon.setVisibility(View.GONE);
						smsIcon.setVisibility(View.GONE);
					} else {
						mobileText.setText(mobile);
					}
					String telephone = contactItem.telephone;
					if(TextUtils.isEmpty(telephone)) {
						telephoneText.setText("");
						telephoneCallIcon.setVisibility(View.GONE);
					} else {
						telephoneText.setText(telephone);
						telephoneCallIcon.setVisibility(View.VISIBLE);
					}
					String office_phone = contactItem.office_phone;
					// An empty office number hides the whole first extra row for device contacts,
					// or only its call icon for company contacts.
					if(TextUtils.isEmpty(office_phone)) {
						officePhoneText.setText("");
						if(isLocal) {
							RelativeLayout other1_layout = (RelativeLayout)findViewById(R.id.rl_private_other1);
							other1_layout.setVisibility(View.GONE);
							ImageView other1_divider = (ImageView)findViewById(R.id.iv_private_other1);
							other1_divider.setVisibility(View.GONE);
						} else {
							officePhoneCallIcon.setVisibility(View.GONE);
						}
					} else {
						if(office_phone.contains("-")) {
							office_phone = office_phone.replace("-", "");
						}
						officePhoneText.setText(office_phone);
						// The cell-phone pattern is checked on the dash-stripped number; for a
						// device contact, the SMS icon for this number stays only when it matches.
						boolean isValidCellPhone = FileNameUtils.matches(office_phone, FileNameUtils.CELL_PHONE_PATTERN);
						if(isLocal && !isValidCellPhone) {
							otherSmsIcon1.setVisibility(View.GONE);
						}
						if(!isLocal) {
							officePhoneCallIcon.setVisibility(View.VISIBLE);
						}
					}
					String other_phone = contactItem.other_phone;
					// For company contacts other_phone is reused to hold the extension number,
					// which the own-entry check further down compares with the SIP username.
					if(!isLocal) {
						other_phone = contactItem.number;
						UserSession session = UserSession.getInstance();
						if(session.isLocalEsn(contactItem.n_esnhead)) {
							extensionText.setText(other_phone);
						} else {
							if(TextUtils.isEmpty(contactItem.esndisplay)) {
								extensionText.setText(UserSession.getInstance().formatNumber(other_phone, contactItem.n_esnhead, "-"));
							} else {
								extensionText.setText(UserSession.getInstance().formatNumber(other_phone, contactItem.esndisplay, "-"));
							}
						}
						// With no extension there is nothing to dial or chat with, so both icons
						// are hidden.
						if(TextUtils.isEmpty(other_phone)) {
							extensionCallIcon.setVisibility(View.GONE);
							messageIcon.setVisibility(View.GONE);
						}
					} else {
						// For device contacts an empty other_phone hides the second extra row; a
						// number that is not a cell number keeps the row but hides its SMS icon.
						if(TextUtils.isEmpty(other_phone)) {
							RelativeLayout other2_layout = (RelativeLayout)findViewById(R.id.rl_private_other2);
							other2_layout.setVisibility(View.GONE);
							ImageView other2_divider = (ImageView)findViewById(R.id.iv_private_other2);
							other2_divider.setVisibility(View.GONE);
						} else {
							extensionText.setText(other_phone);
							boolean isValidCellPhone = FileNameUtils.matches(other_phone, FileNameUtils.CELL_PHONE_PATTERN);
							if(!isValidCellPhone) {
								otherSmsIcon2.setVisibility(View.GONE);
							}
						}
					}
					String address = contactItem.address;
					String email = contactItem.email;
					// Device contacts fall back to the address book: the first email row for this
					// contact id when the item has none, and queryAddress when the address is
					// empty.
					if(isLocal) {
						String c_id = "" + contactItem.n_uid;
						Cursor cursor = null;
						if(TextUtils.isEmpty(email)) {
							cursor = getContentResolver().query(Email.CONTENT_URI,
									null,
									Email.CONTACT_ID + " = " + c_id, null, null);
							email = "";
							// The loop reads only the first row and breaks at once; email stays
							// empty when the cursor is null or has no rows.
							while(cursor != null && cursor.moveToFirst()) {
								email = cursor.getString(cursor
										.getColumnIndex(Email.DATA));
								break;
							}
						}
						// The cursor stays null when the item already had an email, hence the null
						// check before closing.
						if(cursor != null) cursor.close();
						if(TextUtils.isEmpty(address)) address = queryAddress("" + contactItem.n_uid);
					}
					if(TextUtils.isEmpty(email)) {
						emailIcon.setVisibility(View.GONE);
					} else {
						emailText.setText(email);
					}
					// The listener is attached even when the email icon was hidden.
					emailIcon.setOnClickListener(new ContactEmailClickListener(this));
					if(TextUtils.isEmpty(address)) {
						addressText.setText("");
					} else {
						addressText.setText(address);
					}
					// For device contacts the address row and its divider are then hidden
					// regardless of content.
					if(isLocal) {
						RelativeLayout address_layout = (RelativeLayout)findViewById(R.id.rl_private_address);
						address_layout.setVisibility(View.GONE);
						ImageView address_divider = (ImageView)findViewById(R.id.iv_private_address);
						address_divider.setVisibility(View.GONE);
					}
					// isLocal short-circuits the comparison, so a device contact's other_phone may
					// be null here; for company contacts other_phone is the extension assigned
					// above.
					if((isLocal || !other_phone.equals(app.getCurrentSipProfile().
							username)) && !callDisabled) {
						// calls stay available
					} else {
						// own entry or calls disabled: hide all call and message actions
						if(isLocal) {
							otherCallIcon1.setVisibility(View.GONE);
							otherCallIcon2.setVisibility(View.GONE);
							otherSmsIcon1.setVisibility(View.GONE);
							otherSmsIcon2.setVisibility(View.GONE);
						} else {
							extensionCallIcon.setVisibility(View.GONE);
							messageIcon.setVisibility(View.GONE);
						}
						mobileCallIcon.setVisibility(View.GONE);
						smsIcon.setVisibility(View.GONE);
						telephoneCallIcon.setVisibility(View.GONE);
					}
					// A call-in type of 1 gives green call icons. Any other value gives blue ones,
					// and 0 also disables the mobile and telephone call icons, plus the two
					// extra-number call icons for device contacts.
					if(app.getCallinType() != 1) {
						mobileCallIcon.setImageResource(R.drawable.ic_detail_call_blue);
						telephoneCallIcon.setImageResource(R.drawable.ic_detail_call_blue);
						if(isLocal) {
							otherCallIcon1.setImageResource(R.drawable.ic_detail_call_blue);
							otherCallIcon2.setImageResource(R.drawable.ic_detail_call_blue);
						} else {
							extensionCallIcon.setImageResource(R.drawable.ic_detail_call_blue);
						}
						if(app.getCallinType() == 0) {
							mobileCallIcon.setEnabled(false);
							telephoneCallIcon.setEnabled(false);
							if(isLocal) {
								otherCallIcon1.setEnabled(false);
								otherCallIcon2.setEnabled(false);
							}
						}
					} else {
						mobileCallIcon.setImageResource(R.drawable.ic_detail_call_green);
						telephoneCallIcon.setImageResource(R.drawable.ic_detail_call_green);
						if(isLocal) {
							otherCallIcon1.setImageResource(R.drawable.ic_detail_call_green);
							otherCallIcon2.setImageResource(R.drawable.ic_detail_call_green);
						} else {
							extensionCallIcon.setImageResource(R.drawable.ic_detail_call_green);
						}
						AppUtils.isTrue();
					}
					AppUtils.isTrue();
					// The SMS icon stays visible but is disabled when MobileValidator rejects the
					// mobile.
					if(!MobileValidator.isValid(contactItem.mobile)) {
						smsIcon.setEnabled(false);
					}
					if(!isLocal) {
						// The management button exists only in the company layout and stays hidden
						// unless contact_manage was passed as true.
						setUserButton = (Button)findViewById(R.id.btn_set_user);
						setUserButton.setOnClickListener(this);
						if(!contactManage) {
							setUserButton.setVisibility(View.GONE);
						}
					}
					// Receives the start and done messages posted by the update and delete tasks.
					handler = new ContactDetailHandler(this);
					// hexUid is the enterprise id as eight lowercase hex digits, e.g. 255 gives
					// 000000ff. The id must parse as an int or onCreate throws; onClick uses the
					// result to build chat ids.
					hexUid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
					if(!isLocal) {
						TextView oslabel = (TextView)findViewById(R.id.titleName);
						oslabel.setOnLongClickListener(new OsFlagLongClickListener(this));
					}
					// Chat is hidden for company contacts when checkServerStatus returns true.
					if(ServerUtils.checkServerStatus(this, prefs) && !isLocal) {
						messageIcon.setVisibility(View.GONE);
					}
					if(!isLocal) {
						// Chat is also hidden when the contact's esnhead differs from the user's
						// own; a null own esnhead counts as different.
						String ownEsnHead = UserSession.getInstance().getEsnHead();
						if(ownEsnHead == null || !ownEsnHead.equals(contactItem.n_esnhead)) {
							messageIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the company line only when the displayed enterprise name differs from the
	 * dial_tab_name_text string. It prefers the name of the group stored under id -1 for the
	 * contact's esnhead, and falls back to the enterprise name when that group is missing or has
	 * no name.
	 */
	final void showCompanyGroup() {
		if(!app.getDisplayEnterpriseName().equals(getResources().getString(R.string.dial_tab_name_text))) {
			String gogName = "";
			WebGroup group = WebGroupInfo.getInstance().getWebGroup(
					contactItem.n_esnhead, String.valueOf(-1));
			if(group != null) gogName = group.Name;
			if(!TextUtils.isEmpty(gogName)) {
				companyText.setText(gogName);
			} else {
				companyText.setText(app.getDisplayEnterpriseName());
			}
		}
	}

	/**
	 * Maps permission values 0 to 3 onto their strings; a negative or larger value leaves the
	 * outside-permission label empty, e.g. 5 gives an empty string. Each of the four flags below
	 * picks a yes or no string. All targets are labels bound only in the company layout.
	 */
	final void showPermissions() {
		String permission = "";
		if(contactItem.permission >= 0) {
			if(contactItem.permission == 0) {
				permission = getString(R.string.permission_0);
			} else if(contactItem.permission == 1) {
				permission = getString(R.string.permission_1);
			} else if(contactItem.permission == 2) {
				permission = getString(R.string.permission_2);
			} else if(contactItem.permission == 3) {
				permission = getString(R.string.permission_3);
			}
		}
		outsidePermissionText.setText(permission);
		String meetingPrivilege = contactItem.isMeetingPrivilege() ?
				getString(R.string.contact_privilege_yes)
				: getString(R.string.contact_privilege_no);
		meetingPermissionText.setText(meetingPrivilege);
		String videoMeetingPrivilege = contactItem.isVideoMeetingPrivilege() ?
				getString(R.string.contact_privilege_yes)
				: getString(R.string.contact_privilege_no);
		videoMeetingPermissionText.setText(videoMeetingPrivilege);
		String reception = contactItem.isReception() ?
				getString(R.string.contact_reception_yes)
				: getString(R.string.contact_reception_no);
		receptionPermissionText.setText(reception);
		String admin = contactItem.isAdminRole() ?
				getString(R.string.contact_admin_yes)
				: getString(R.string.contact_admin_no);
		adminPermissionText.setText(admin);
	}

	/**
	 * Re-applies the office number with dashes removed and resets the mobile text. Unlike
	 * onCreate, it does not touch the mobile icons or the device-contact rows.
	 */
	final void refreshPhoneFields() {
		String office_phone = contactItem.office_phone;
		if(TextUtils.isEmpty(office_phone)) {
			officePhoneText.setText("");
			if(!isLocal) {
				officePhoneCallIcon.setVisibility(View.GONE);
			}
		} else {
			if(office_phone.contains("-")) {
				office_phone = office_phone.replace("-", "");
			}
			officePhoneText.setText(office_phone);
			if(!isLocal) {
				officePhoneCallIcon.setVisibility(View.VISIBLE);
			}
		}
		String mobile = contactItem.mobile;
		mobileText.setText(mobile);
	}

	/**
	 * Builds one string from every postal row of the contact: region and city are each followed by
	 * a comma, then street and PO box are appended directly. For example, region R, city C, street
	 * S and no PO box give R,C,S. Rows are joined with no separator, and the result is an empty
	 * string when nothing is found.
	 */
	private String queryAddress(String contactId) {
		String curAddress = "";
		Cursor addressCursor = null;
		addressCursor = getContentResolver().query(
				StructuredPostal.CONTENT_URI,
				null,
				StructuredPostal.CONTACT_ID + " = "
						+ contactId, null, null);
		if(addressCursor != null) {
			if(addressCursor.moveToFirst()) {
				do {
					String countryCode = "";
					String countryName = "";
					String provinceName = "";
					String city = "";
					countryCode = addressCursor
							.getString(addressCursor
									.getColumnIndex(StructuredPostal.REGION));
					if(!TextUtils.isEmpty(countryCode)) {
						curAddress += countryCode + ",";
					}
					countryName = addressCursor
							.getString(addressCursor
									.getColumnIndex(StructuredPostal.CITY));
					if(!TextUtils.isEmpty(countryName)) {
						curAddress += countryName + ",";
					}
					provinceName = addressCursor
							.getString(addressCursor
									.getColumnIndex(StructuredPostal.STREET));
					if(!TextUtils.isEmpty(provinceName)) {
						curAddress += provinceName;
					}
					city = addressCursor
							.getString(addressCursor
									.getColumnIndex(StructuredPostal.POBOX));
					if(!TextUtils.isEmpty(city)) {
						curAddress += city;
					}
				} while(addressCursor.moveToNext());
			}
			addressCursor.close();
		}
		Logger.info("ContactDetailActivity", "Address:" + curAddress);
		return curAddress;
	}

	/**
	 * Each organization row overwrites the title and group text, so the last row wins. With no
	 * rows, the group shows the all_phone_book string and the title line is hidden; a null cursor
	 * leaves both as onCreate set them.
	 */
	private void loadOrganization(String id) {
		String contactId = id;
		StringBuilder orgWhere = new StringBuilder(
				ContactsContract.Data.CONTACT_ID + "=?"
						+ " AND "
						+ Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'");
		String[] orgWhereParams = new String[] { contactId };
		Cursor organizationCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Organization.COMPANY,
						ContactsContract.CommonDataKinds.Organization.TITLE,
				}, orgWhere.toString(),
				orgWhereParams, null);
		if(organizationCursor != null) {
			if(organizationCursor.moveToFirst()) {
				do {
					String org_name = organizationCursor
							.getString(organizationCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
					String title = organizationCursor.getString(organizationCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
					positionText.setText(title);
					groupText.setText(org_name);
					positionText.setVisibility(View.VISIBLE);
					groupText.setVisibility(View.VISIBLE);
				} while(organizationCursor.moveToNext());
			} else {
				groupText.setText(R.string.all_phone_book);
				positionText.setVisibility(View.GONE);
				groupText.setVisibility(View.VISIBLE);
			}
			organizationCursor.close();
		}
	}

	/**
	 * Returns the IM handle of the last IM row, or an empty string when there is none; a protocol
	 * that parses to 4 gets a fixed prefix. The protocol column must hold an integer string,
	 * because Integer.parseInt throws on null or non-numeric values.
	 */
	private String queryIm(String contactId) {
		String curIm = "";
		StringBuilder nicknameWhere = new StringBuilder(
				ContactsContract.Data.CONTACT_ID + "=?" + " AND "
						+ Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'");
		String[] nicknameWhereParams = new String[] { contactId };
		Cursor nicknameCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Im.PROTOCOL,
						ContactsContract.CommonDataKinds.Im.DATA,
				}, nicknameWhere.toString(),
				nicknameWhereParams, null);
		if(nicknameCursor != null) {
			if(nicknameCursor.moveToFirst()) {
				do {
					String typeStr = nicknameCursor.getString(nicknameCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
					String nickname = nicknameCursor
							.getString(nicknameCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
					int type = Integer.parseInt(typeStr);
					if(type == 4) {
						curIm = "QQ:" + nickname;
					} else {
						curIm = nickname;
					}
				} while(nicknameCursor.moveToNext());
			}
			nicknameCursor.close();
		}
		return curIm;
	}

	/**
	 * Concatenates every note row of the contact with no separator; returns an empty string when
	 * there is none.
	 */
	private String queryNote(String contactId) {
		String curNote = "";
		StringBuilder orgWhere = new StringBuilder(
				ContactsContract.Data.CONTACT_ID + "=?" + " AND "
						+ Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'");
		String[] orgWhereParams = new String[] { contactId };
		Cursor noteCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Note.NOTE
				}, orgWhere.toString(), orgWhereParams, null);
		if(noteCursor != null) {
			if(noteCursor.moveToFirst()) {
				do {
					String note = noteCursor.getString(noteCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
					curNote += note;
				} while(noteCursor.moveToNext());
			}
			noteCursor.close();
		}
		return curNote;
	}

	/**
	 * Returns the name from the last nickname row, or an empty string when there is no row or the
	 * cursor is null.
	 */
	private String queryNickname(String contactId) {
		String curNickname = "";
		Cursor nicknameCursor = null;
		StringBuilder orgWhere = new StringBuilder(
				ContactsContract.Data.CONTACT_ID + "=?" + " AND "
						+ Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'");
		String[] orgWhereParams = new String[] { contactId };
		nicknameCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Nickname.NAME },
				orgWhere.toString(),
				orgWhereParams, null);
		if(nicknameCursor != null) {
			if(nicknameCursor.moveToFirst()) {
				do {
					String nickName = nicknameCursor
							.getString(nicknameCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
					curNickname = nickName;
				} while(nicknameCursor.moveToNext());
			}
			nicknameCursor.close();
		}
		return curNickname;
	}

	/**
	 * Selects event rows whose type equals the birthday type constant, written into the selection
	 * as a quoted string. Returns the stored start date of the last matching row, or an empty
	 * string.
	 */
	private String queryBirthday(String contactId) {
		String curBirthday = "";
		StringBuilder birthdayWhere = new StringBuilder(
				ContactsContract.Data.CONTACT_ID + "=?" + " AND "
						+ Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"
						+ " and " + ContactsContract.CommonDataKinds.Event.TYPE + "='"
						+ ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "'");
		String[] birthdayWhereParams = new String[] { contactId };
		Cursor birthdayCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.Data._ID,
						ContactsContract.CommonDataKinds.Event.START_DATE
				}, birthdayWhere.toString(), birthdayWhereParams, null);
		if(birthdayCursor != null) {
			if(birthdayCursor.moveToFirst()) {
				do {
					String birthday = birthdayCursor.getString(birthdayCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					curBirthday = birthday;
				} while(birthdayCursor.moveToNext());
			}
			birthdayCursor.close();
		}
		return curBirthday;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The views are null when onCreate finished early, so the reset is skipped then; otherwise
	 * both backgrounds are cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(titleBar == null || topDetailLayout == null) return;
		titleBar.setBackgroundResource(0);
		topDetailLayout.setBackgroundResource(0);
	}

	ImageView avatarView;

	private TextView logoNameText;

	TextView nameText;

	TextView groupText;

	TextView positionText;

	private TextView companyText;

	TextView mobileText;

	/**
	 * Office number in the company layout; first extra number in the device layout.
	 */
	TextView officePhoneText;

	TextView telephoneText;

	TextView emailText;

	private RelativeLayout topDetailLayout;

	TextView addressText;

	ImageView emailIcon;

	ImageView officePhoneCallIcon;

	ImageView telephoneCallIcon;

	ImageView mobileCallIcon;

	ImageView otherCallIcon1;

	ImageView otherCallIcon2;

	ImageView otherSmsIcon1;

	ImageView otherSmsIcon2;

	ImageView smsIcon;

	private TextView outsidePermissionText;

	private TextView meetingPermissionText;

	private TextView videoMeetingPermissionText;

	private TextView receptionPermissionText;

	private TextView adminPermissionText;

	/**
	 * Extension in the company layout; second extra number (other_phone) in the device layout.
	 */
	TextView extensionText;

	ImageView extensionCallIcon;

	/**
	 * Created in onCreate and targeted by the tasks' progress messages.
	 */
	private Handler handler;

	/**
	 * Enterprise id as eight hex digits, set in onCreate and embedded twice in each chat id.
	 */
	private String hexUid;

	ImageView messageIcon;

	private RelativeLayout titleBar;

	@Override
	public void onClick(View v) {
		Intent i;
		// Handles both the detail-screen icons and the management dialog buttons, which
		// showSetUserDialog wires to this same listener.
		switch(v.getId()) {
			case R.id.btn_set_user:
				showSetUserDialog();
				break;
			case R.id.txt_cancel:
				if(setUserDialog != null) setUserDialog.dismiss();
				break;
			case R.id.btn_delete_user:
				deleteUser();
				break;
			case R.id.btn_edit_user:
				editUser();
				break;
			case R.id.btn_update_user:
				updateUser();
				break;
			case R.id.btn_invite_user:
				inviteUser();
				break;
			case R.id.ll_top_detail:
				if(callDisabled) {
				}
				break;
			case R.id.iv_ex_call:
				// Extension calls dial the full number built from the extension and the esnhead.
				String dial = UserSession.getInstance().getFullNumber(contactItem.number, contactItem.n_esnhead);
				CallUtils.callNumber(this, dial, this.getClass().getName());
				break;
			case R.id.iv_detail_message:
				// Chat opens MessageActivity with a sip: address made of the contact's full number
				// at the server host, plus a conversation id stored as a WebMeeting.
				String remoteIm = "sip:"
						+ UserSession.getInstance().getFullNumber(contactItem.number.trim(), contactItem.n_esnhead)
						+ "@"
						+ WebUrlManager.getInstance().getServerHost();
				String gid = "";
				// The smaller of the two numbers, compared as longs, comes first, so a pair gets
				// the same gid whichever of them is the local user. For example, user 1001 and
				// contact 1005 with hexUid 000000ff give g_1001_000000ff_1005_000000ff. Both
				// numbers must parse as longs.
				if(Long.parseLong(WebUrlManager.getInstance().getUserName()) < Long
						.parseLong(contactItem.number.trim())) {
					gid = "g_" + WebUrlManager.getInstance().getUserName() + "_" + hexUid + "_"
							+ contactItem.number.trim() + "_" + hexUid;
				} else {
					gid = "g_" + contactItem.number.trim() + "_" + hexUid + "_"
							+ WebUrlManager.getInstance().getUserName() + "_" + hexUid;
				}
				WebMeeting wm = new WebMeeting();
				wm.setMid(gid);
				wm.setMname(contactItem.displayname);
				wm.setQuantity("1");
				wm.setMRID("");
				wm.setXRID("");
				wm.setUid(WebUrlManager.getInstance().getUserName() + ","
						+ contactItem.number.trim());
				wm.setDescription(WebUrlManager.getInstance().getUserName());
				wm.setMtime(String.valueOf(System.currentTimeMillis()));
				// A stored meeting with this gid is updated rather than inserted, so reopening the
				// chat rewrites its fields instead of adding a second row.
				WebMeeting meeting = DBHelper.getInstance().getWebMeetingByMid(gid);
				Logger.info("ContactDetailActivity", "onClick():iv_detail_message, gid:" + gid);
				if(meeting == null) {
					DBHelper.getInstance().insertWebMeeting(wm);
				} else {
					DBHelper.getInstance().updateWebMeeting(wm);
				}
				i = new Intent(ContactDetailActivity.this, MessageActivity.class);
				i.putExtra("sender", remoteIm);
				i.putExtra("TALK_WEBMEETING_MID", gid);
				startActivity(i);
				break;
			case R.id.iv_other_call:
				String sipNum = "";
				// Call mode 1 dials the displayed office number, already stripped of dashes; any
				// other mode dials the contact's full extension. An empty result dials nothing.
				if(prefs.getInt("set_call_mode", 0) == 1) {
					sipNum = officePhoneText.getText().toString();
				} else {
					sipNum = UserSession.getInstance().getFullNumber(contactItem.number.trim(), contactItem.n_esnhead);
				}
				if(sipNum.length() > 0) {
					CallUtils.callNumber(this, sipNum, this.getClass().getName());
				}
				break;
			case R.id.iv_mobile_call:
				String mobileNum = contactItem.mobile;
				// When isSzdjProvince is true, the mobile goes straight to the system dialer
				// through callNumber, otherwise through CallUtils; the telephone and first extra
				// number follow the same split.
				if(mobileNum.length() > 0) {
					if(!ServerUtils.isSzdjProvince(this)) {
						CallUtils.callNumber(this, mobileNum, this.getClass().getName());
					} else {
						callNumber(mobileNum);
					}
				}
				break;
			case R.id.iv_sms:
			case R.id.iv_mobile_sms:
				i = new Intent();
				// SMS icons open the messaging app through an smsto URI addressed to the contact's
				// mobile.
				i.setAction("android.intent.action.SENDTO");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("smsto:" + contactItem.mobile));
				startActivity(i);
				break;
			case R.id.iv_other_call2:
			case R.id.iv_telephone_call:
				String telephoneNum = contactItem.telephone;
				if(telephoneNum.length() > 0) {
					if(ServerUtils.isSzdjProvince(this)) {
						callNumber(telephoneNum);
					} else {
						CallUtils.callNumber(this, telephoneNum, this.getClass().getName());
					}
				}
				break;
			case R.id.iv_other_call_1:
				String office_phone_num = contactItem.office_phone;
				if(office_phone_num.length() > 0) {
					if(ServerUtils.isSzdjProvince(this)) {
						callNumber(office_phone_num);
					} else {
						CallUtils.callNumber(this, office_phone_num, this.getClass().getName());
					}
				}
				break;
			case R.id.iv_other_sms_1:
				i = new Intent();
				i.setAction("android.intent.action.SENDTO");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("smsto:" + contactItem.office_phone));
				startActivity(i);
				break;
			case R.id.iv_other_call_2:
				// The second extra number always goes through CallUtils, with no isSzdjProvince
				// check.
				String other_phone_num = contactItem.other_phone;
				if(other_phone_num.length() > 0) {
					CallUtils.callNumber(this, other_phone_num, this.getClass().getName());
				}
				break;
			case R.id.iv_other_sms_2:
				i = new Intent();
				i.setAction("android.intent.action.SENDTO");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("smsto:" + contactItem.other_phone));
				startActivity(i);
			default:
				break;
		}
	}

	/**
	 * Places a direct call with ACTION_CALL, which needs the CALL_PHONE permission. The call is
	 * started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
	 */
	private void callNumber(String call_phone) {
		Uri uri = Uri.parse("tel:"+call_phone);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		app.getApplicationContext().startActivity(it);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContactItem item;
		switch(requestCode) {
			case 1:
				if(data != null) {
					item = (ContactItem)data.getSerializableExtra("ContactItem");
					if(item != null) {
						contactItem = item;
						refreshPhoneFields();
						showPermissions();
					}
				}
				break;
			default:
		}
	}

	/**
	 * Replaces the management dialog with a confirmation dialog at the bottom of the screen; its
	 * confirm listener takes over from here.
	 */
	private void deleteUser() {
		if(setUserDialog != null) setUserDialog.dismiss();
		deleteDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		TextView confirm = (TextView)view.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView)view.findViewById(R.id.txt_cancel);
		TextView info = (TextView)view.findViewById(R.id.txt_info);
		info.setText(R.string.delete_user_tips);
		cancel.setOnClickListener(new DismissDialogClickListener(this));
		confirm.setOnClickListener(new ConfirmDeleteClickListener(this));
		Window window = deleteDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// setContentView comes after show() so the custom view replaces the layout that
		// AlertDialog installs when it is first shown.
		deleteDialog.show();
		deleteDialog.setContentView(view);
	}

	/**
	 * Runs UpdateContactTask, whose start and done messages reach the handler.
	 */
	private void updateUser() {
		if(setUserDialog != null) setUserDialog.dismiss();
		new UpdateContactTask().execute();
	}

	/**
	 * Does nothing unless a mobile exists. The queued copy uses the mobile as its number, while
	 * the SMS built in InviteSmsTask reads contactItem itself.
	 */
	private void inviteUser() {
		if(setUserDialog != null) setUserDialog.dismiss();
		if(contactItem != null && contactItem.mobile != null) {
			ContactItem contact = new ContactItem();
			contact.number = contactItem.mobile;
			contact.displayname = contactItem.displayname;
			contact.roles = contactItem.roles;
			invitedContacts.add(contact);
			new InviteSmsTask().execute();
		}
	}

	/**
	 * What codes for the handler: the delete and update tasks send the start code before running
	 * and the done code after, with arg1 set to 1 on success and 0 on failure.
	 */
	public final int deleteStartWhat = 2;
	public final int deleteDoneWhat = 3;
	public final int updateStartWhat = 4;
	public final int updateDoneWhat = 5;

	/**
	 * Opens ContactEditActivity with the contact serialized under ContactItem; request code 1 ties
	 * its result to onActivityResult.
	 */
	private void editUser() {
		if(setUserDialog != null) setUserDialog.dismiss();
		if(contactItem != null) {
			Intent contactEditIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("ContactItem", contactItem);
			contactEditIntent.putExtras(mBundle);
			contactEditIntent.setClass(this, ContactEditActivity.class);
			startActivityForResult(contactEditIntent, 1);
		}
	}

	/**
	 * Invite is made visible only for company contacts that have a mobile and are not the user's
	 * own entry. Delete is hidden for the own entry, delete and edit are hidden for non-admins,
	 * and contacts outside the local esn lose delete, edit and invite. The hiding rules run after
	 * the invite rule, so they take precedence.
	 */
	private void showSetUserDialog() {
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.contact_detail_dialog, null);
		setUserDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		deleteUserButton = (Button)view.findViewById(R.id.btn_delete_user);
		editUserButton = (Button)view.findViewById(R.id.btn_edit_user);
		updateUserButton = (Button)view.findViewById(R.id.btn_update_user);
		inviteUserButton = (Button)view.findViewById(R.id.btn_invite_user);
		cancelText = (TextView)view.findViewById(R.id.txt_cancel);
		cancelText.setOnClickListener(this);
		deleteUserButton.setOnClickListener(this);
		editUserButton.setOnClickListener(this);
		updateUserButton.setOnClickListener(this);
		inviteUserButton.setOnClickListener(this);
		if(!isLocal && !TextUtils.isEmpty(contactItem.mobile) && !contactItem.number.equals(app.getCurrentSipProfile().username)) {
			inviteUserButton.setVisibility(View.VISIBLE);
		}
		if(contactItem.number.equals(app.getCurrentSipProfile().username)) {
			deleteUserButton.setVisibility(View.GONE);
		}
		if(!WebUrlManager.getInstance().isAdmin()) {
			deleteUserButton.setVisibility(View.GONE);
			editUserButton.setVisibility(View.GONE);
		}
		if(!UserSession.getInstance().isLocalEsn(contactItem.n_esnhead)) {
			deleteUserButton.setVisibility(View.GONE);
			editUserButton.setVisibility(View.GONE);
			inviteUserButton.setVisibility(View.GONE);
		}
		Window window = setUserDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		setUserDialog.show();
		// As in deleteUser, the view is set after show() so it replaces the default content.
		setUserDialog.setContentView(view);
	}

	private Button setUserButton;

	AlertDialog setUserDialog;

	private Button deleteUserButton;

	private Button editUserButton;

	private Button updateUserButton;

	private Button inviteUserButton;

	AlertDialog deleteDialog;

	TextView cancelText;

	/**
	 * Does no background work; onPostExecute composes the invite SMS on the UI thread.
	 */
	public final class InviteSmsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The activity finishes on every path, including an empty message that sends nothing.
			if(contactItem == null || TextUtils.isEmpty(contactItem.mobile)) {
				finish();
				return;
			}
			RegisterMessageBuilder builder = new RegisterMessageBuilder(getApplicationContext());
			StringBuilder uriBuilder = new StringBuilder("smsto:");
			uriBuilder.append(contactItem.mobile);
			// The body comes from RegisterMessageBuilder for the shown contact and is passed as
			// sms_body to the messaging app.
			String message = builder.build(contactItem);
			if(!TextUtils.isEmpty(message)) {
				Logger.info("ContactDetailActivity", "RegisterMessage " + message);
				Uri smsUri = Uri.parse(uriBuilder.toString());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
				intent.putExtra("sms_body", message);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Deletes only when the network is up and the contact is on the user's own esn; otherwise it
	 * returns false without contacting the server.
	 */
	public final class DeleteContactTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccessful = false;
			boolean b = DBHelper.getInstance().isNetworkConnected(ContactDetailActivity.this);
			if(b && UserSession.getInstance().isLocalEsn(contactItem.n_esnhead)) {
				Logger.info("ContactDetailActivity", "Start to delete contact!");
				isSuccessful = WebService.getInstance().deleteContact(contactItem.n_uid + "");
				// Local contacts and groups are removed, and the database reloaded, only after the
				// server confirms the delete.
				if(isSuccessful) {
					ContactDao.removeUserContactsAndGroups(getApplicationContext(), contactItem.n_esnhead, contactItem.n_uid);
					DBHelper.getInstance().loadFromDatabase(app, true);
				}
				Logger.info("ContactDetailActivity", "delete contact End!");
			}
			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			msg.what = deleteDoneWhat;
			if(result)
				msg.arg1 = 1;
			else msg.arg1 = 0;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the start message is posted before
			// doInBackground begins.
			handler.sendEmptyMessage(deleteStartWhat);
		}
	}

	/**
	 * Refreshes the contact from the server in the background; the result reaches the handler as
	 * updateDoneWhat.
	 */
	public final class UpdateContactTask extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			return runUpdate();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			msg.what = updateDoneWhat;
			if(result)
				msg.arg1 = 1;
			else msg.arg1 = 0;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(updateStartWhat);
		}

		/**
		 * Reports success when offline or when no image needs fetching; only an exception while
		 * fetching the image makes it false.
		 */
		private Boolean runUpdate() {
			boolean isSuccessful = true;
			boolean b = DBHelper.getInstance().isNetworkConnected(ContactDetailActivity.this);
			if(b) {
				Logger.info("ContactDetailActivity", "Start to update contact!");
				// Downloads the contact again. When it has an image, own-esn contacts fetch the
				// image, and others save the copy held in ContactCache.
				ContactItem contact = DBHelper.getInstance().downloadWebContact(String.valueOf(contactItem.n_uid), contactItem.n_esnhead, contactItem.esndisplay);
				if(contact != null && contact.hasImage) {
					try {
						if(UserSession.getInstance().isLocalEsn(contact.n_esnhead)) {
							DBHelper.getInstance().downloadContactImage(String.valueOf(contactItem.n_uid));
						} else {
							DBHelper.getInstance().saveContact(ContactCache.getInstance().getContactByUidIn(contactItem.n_esnhead, contactItem.n_uid));
						}
					} catch(Exception e) {
						e.printStackTrace();
						isSuccessful = false;
					}
				}
				// The database is reloaded even if the image step failed. contactItem is then
				// replaced from the cache on this background thread, before onPostExecute posts
				// the done message.
				DBHelper.getInstance().loadFromDatabase(app, false);
				contactItem = ContactCache.getInstance().getContactByUidIn(contactItem.n_esnhead, contactItem.n_uid);
				Logger.info("ContactDetailActivity", "update contact End! " + contactItem.displayname);
			}
			return isSuccessful;
		}
	}
}

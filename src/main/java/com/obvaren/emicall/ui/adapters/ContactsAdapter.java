/*
 * Binds a list of ContactItem objects to list rows and opens chats or SMS drafts for a contact or
 * a group. getView inflates one of two layouts by the integer mode, caches the row's views in a
 * ViewHolder and decides from mode and each contact's flags which headers, badges and buttons
 * show. Click listeners receive the adapter and the contact and lead into the static helpers here.
 * For a single contact with a SIP profile, the helpers store a WebMeeting row under a chat id
 * built from both numbers and open the message screen. Otherwise they show showGroupMessageDialog,
 * whose confirm button receives a type of 0 for messages or 1 for SMS. The group helpers read
 * member ids from DBHelper cursors and can include subgroups found through WebGroupInfo.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.ServiceManager;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.ListUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.RegexUtils;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the contacts list by reference, so changes made to that list show up in getCount and
 * getView.
 */
public final class ContactsAdapter extends BaseAdapter {
	private static final String	TAG	= "ContactsAdapter";
	private boolean checkable = false;
	/**
	 * Read only in getView. Modes 0 and 2 use the group member layout and modes 1 and 3 use the
	 * combined contact layout. Modes 2 and 3 show the checkbox and hide the call and message
	 * buttons. Mode 0 hides all section headers.
	 */
	private int mode = 0;
	
	private List<ContactItem> 		contacts;
	private LayoutInflater 	inflater;
	/**
	 * The constructor replaces the 320 default with the screen width minus 210dp. Group rows and
	 * local contact rows widen this by another 70dp.
	 */
	private int maxNameWidth = 320;
	/**
	 * Taken from ServerUtils.isSzdjProvince at construction. When true, group rows in mode 0 show
	 * the sms and message buttons only if the user belongs to that group's subtree.
	 */
	private boolean canEditGroup = false;
	
	Context context;
	/**
	 * Holds the enterprise id as eight lowercase hex digits, for example 26 becomes "0000001a". It
	 * is embedded in every chat id built here.
	 */
	String userIdHex;
	EmiCallApplication app;

	/**
	 * Static so listeners can call it with the adapter they hold. The direct path needs a SIP
	 * profile and a non-group item. Both the user name and item.number must parse as long, or
	 * parsing throws NumberFormatException.
	 */
	static void sendMessage(ContactsAdapter adapter, ContactItem item, ImageView view) {
		if (EmiCallApplication.getCurrentSipProfile() != null && !item.isGroup) {
			String sipUser = UserSession.getInstance().getFullNumber(item.number.trim(), item.n_esnhead);
			String sender = "sip:" + sipUser + "@" + EmiCallApplication.getCurrentSipProfile().getServerHost();
			// one-to-one chat id: the smaller number comes first
			String gid;
			// Ordering the two numbers gives both users the same id. With user 1005, contact 1002
			// and hex 0000001a, either side gets "g_1002_0000001a_1005_0000001a".
			if (Long.parseLong(WebUrlManager.getInstance().getUserName()) < Long.parseLong(item.number.trim())) {
				gid = "g_" + WebUrlManager.getInstance().getUserName() + "_" + adapter.userIdHex + "_" + item.number.trim() + "_" + adapter.userIdHex;
			} else {
				gid = "g_" + item.number.trim() + "_" + adapter.userIdHex + "_" + WebUrlManager.getInstance().getUserName() + "_" + adapter.userIdHex;
			}
			WebMeeting meeting = new WebMeeting();
			meeting.setMid(gid);
			meeting.setMname(item.displayname);
			meeting.setQuantity("1");
			meeting.setMRID("");
			meeting.setXRID("");
			meeting.setUid(WebUrlManager.getInstance().getUserName() + "," + item.number);
			meeting.setDescription(WebUrlManager.getInstance().getUserName());
			meeting.setMtime("" + System.currentTimeMillis());
			// The row is inserted or updated by mid, so reopening a chat refreshes its name and
			// mtime and does not add a duplicate.
			WebMeeting existing = DBHelper.getWebMeetingByMid(gid);
			Logger.info(TAG, "sendMessage()...,, gid:" + gid);
			if (existing == null) {
				DBHelper.insertWebMeeting(meeting);
			} else {
				DBHelper.updateWebMeeting(meeting);
			}
			// The message screen is started by an action string, not by class, and gets the SIP
			// address and the chat id as extras.
			Intent intent = new Intent("com.obvaren.emicall.ui.messages.MessageActivity");
			intent.putExtra("sender", sender);
			intent.putExtra("TALK_WEBMEETING_MID", gid);
			adapter.context.startActivity(intent);
		} else {
			// With no SIP profile, or for a group item, the user is asked about scope in a dialog,
			// with type 0 marking a message.
			adapter.showGroupMessageDialog(item.n_esnhead, item.n_uid, view, 0);
		}
	}

	/**
	 * Builds a comma list of group ids, checks limits on group count and member count, then opens
	 * the matching existing group chat. Id -2 is handled apart: its members come from ContactDao
	 * as a list, not from the cursor.
	 */
	static void sendGroupMessage(ContactsAdapter adapter, String esnHead, int groupId, boolean includeSubGroups) {
		List<ContactItem> members = new ArrayList<>();
		String groupIdStr = String.valueOf(groupId);
		adapter.context.getString(R.string.no_department_group);
		String groupIds;
		if (Integer.valueOf(groupIdStr).intValue() != -2) {
			// Subgroup ids are appended in the order findAllSubGroup returns them, for example
			// "7,12,15" for group 7 with subgroups 12 and 15.
			if (includeSubGroups) {
				groupIds = groupIdStr;
				for (WebGroup group : WebGroupInfo.getInstance().findAllSubGroup(esnHead, groupIdStr)) {
					groupIds = groupIds + "," + group.n_gid;
				}
			} else {
				groupIds = groupIdStr;
			}
		} else {
			members = ContactDao.queryContactsByGroup(adapter.app, esnHead, -2);
			groupIds = groupIdStr;
		}
		ArrayList<String> myGroups = DBHelper.getMidsByDescription(WebUrlManager.getInstance().getUserName());
		// Groups owned by the user are the meetings whose description equals the user name.
		// Reaching MAX_GROUP_NUM stops here with a toast and no query.
		if (myGroups != null && myGroups.size() >= ChooseContactsActivity.MAX_GROUP_NUM) {
			Toast.makeText(adapter.context,
					String.format(adapter.context.getString(R.string.group_max_number),
					"" + ChooseContactsActivity.MAX_GROUP_NUM), Toast.LENGTH_SHORT).show();
		} else {
			Cursor cursor = DBHelper.queryDistinctUsersInGroups(esnHead, groupIds);
			if (cursor != null) {
				// The user's own row is subtracted because the user's number is added back later.
				// For example, 10 distinct users with the user in one of the groups gives 9.
				int count = cursor.getCount() - (adapter.isInGroup(esnHead, groupIds) ? 1 : 0);
				// For -2 the cursor count is ignored, and the size of the list loaded from
				// ContactDao is used instead.
				if (Integer.valueOf(groupIdStr).intValue() == -2) {
					count = members.size() - (adapter.isInGroup(esnHead, groupIds) ? 1 : 0);
				}
				if (count <= 0) {
					Toast.makeText(adapter.context,
							String.format(adapter.context.getString(R.string.invite_error_zero),
							"" + ChooseContactsActivity.MAX_GROUP_MEMBER), Toast.LENGTH_SHORT).show();
					cursor.close();
				} else if (count > ChooseContactsActivity.MAX_GROUP_MEMBER - 1) {
					Toast.makeText(adapter.context,
							String.format(adapter.context.getString(R.string.group_max_member),
							"" + ChooseContactsActivity.MAX_GROUP_MEMBER), Toast.LENGTH_SHORT).show();
					cursor.close();
				} else if (count > 199) {
					Toast.makeText(adapter.context,
							String.format(adapter.context.getString(R.string.invite_error_prompt), String.valueOf(200)), Toast.LENGTH_SHORT)
							.show();
					cursor.close();
				} else {
					// For -2 the members list is already filled. For other ids, each cursor uid is
					// looked up in WebContactInfo, ids with no contact are skipped, and isTopUser
					// is cleared on each added member.
					if (Integer.valueOf(groupIdStr).intValue() != -2 && cursor.moveToFirst()) {
						do {
							int uid = cursor.getInt(cursor.getColumnIndex("n_uid"));
							ContactItem member = WebContactInfo.getInstance().getContactById(esnHead, uid);
							if (member != null) {
								member.isTopUser = false;
								members.add(member);
							}
						} while (cursor.moveToNext());
					}
					// The cursor is closed here; the three refusal branches above close it as
					// well.
					cursor.close();
					ArrayList<String> numbers = new ArrayList<>();
					for (ContactItem member : members) {
						numbers.add(member.number);
					}
					// Makes sure the user's own number is in the list exactly once before the uid
					// string is built.
					if (!numbers.contains(WebUrlManager.getInstance().getUserName())) {
						numbers.add(WebUrlManager.getInstance().getUserName());
					}
					String uids = ListUtils.buildUidString(numbers);
					// An existing meeting is matched by its exact uid string and by the user as
					// owner, so the same member set reopens the same chat.
					WebMeeting meeting = DBHelper.getWebMeetingByUidAndDescription(uids, WebUrlManager.getInstance().getUserName());
					// When no meeting matches, the code stores the query type preference, builds a
					// new mid from user, enterprise hex and current millis, and walks the split
					// number chunks. It then returns without opening any screen.
					if (meeting == null) {
						new PreferenceStore(adapter.context).put("GROUP_QUERY_TYPE", "GROUP_QUERY_AFTER_ADD_GROUP");
						ContactItem me = ContactCache.getInstance().getContactByNumber(WebUrlManager.getInstance().getUserName());
						if (me != null) {
							String displayname = me.displayname;
						}
						ArrayList<List<String>> chunks = ListUtils.splitList(numbers);
						String enterpriseHex = String.format("%08x",
								Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
						String groupMid = "g_" + WebUrlManager.getInstance().getUserName() + "_" + enterpriseHex + "_"
								+ System.currentTimeMillis();
						for (List<String> chunk : chunks) {
							String[] parts = ListUtils.buildUidString(chunk).split(",");
							String chunkNumbers = "";
							for (String part : parts) {
								// Only non-empty parts that contain an underscore are kept, and
								// only the text before the first underscore is taken. For example,
								// "a_b" contributes "a," and the trailing comma is cut below.
								if (part != null && !part.equals("") && part.contains("_")) {
									chunkNumbers = chunkNumbers + part.split("_")[0] + ",";
								}
							}
							if (chunkNumbers.endsWith(",")) {
								chunkNumbers = chunkNumbers.substring(0, chunkNumbers.length() - 1);
							}
							Logger.info(TAG, "lst3:" + chunkNumbers);
							String owner = WebUrlManager.getInstance().getUserName() + "_" + enterpriseHex;
							// Leaves the chunk loop as soon as ServiceManager has no service.
							if (ServiceManager.getService() == null) {
								break;
							}
						}
						return;
					}
					Intent intent = new Intent(adapter.context, MessageActivity.class);
					// The flags are needed because the adapter's context may not be an Activity.
					// SINGLE_TOP reuses a message screen already on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("TALK_WEBMEETING", meeting);
					adapter.context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * The direct path opens the chat screen exactly as sendMessage does. The only difference is
	 * the group fallback, which passes type 1 so the dialog's confirm handler treats the choice as
	 * SMS.
	 */
	static void sendSms(ContactsAdapter adapter, ContactItem item, ImageView view) {
		if (EmiCallApplication.getCurrentSipProfile() != null && !item.isGroup) {
			String sipUser = UserSession.getInstance().getFullNumber(item.number.trim(), item.n_esnhead);
			String sender = "sip:" + sipUser + "@" + EmiCallApplication.getCurrentSipProfile().getServerHost();
			// one-to-one chat id: the smaller number comes first
			String gid;
			// Uses the same number-ordered chat id as sendMessage, so both methods address the
			// same conversation row.
			if (Long.parseLong(WebUrlManager.getInstance().getUserName()) < Long.parseLong(item.number.trim())) {
				gid = "g_" + WebUrlManager.getInstance().getUserName() + "_" + adapter.userIdHex + "_" + item.number.trim() + "_" + adapter.userIdHex;
			} else {
				gid = "g_" + item.number.trim() + "_" + adapter.userIdHex + "_" + WebUrlManager.getInstance().getUserName() + "_" + adapter.userIdHex;
			}
			WebMeeting meeting = new WebMeeting();
			meeting.setMid(gid);
			meeting.setMname(item.displayname);
			meeting.setQuantity("1");
			meeting.setMRID("");
			meeting.setXRID("");
			meeting.setUid(WebUrlManager.getInstance().getUserName() + "," + item.number);
			meeting.setDescription(WebUrlManager.getInstance().getUserName());
			meeting.setMtime("" + System.currentTimeMillis());
			WebMeeting existing = DBHelper.getWebMeetingByMid(gid);
			Logger.info(TAG, "sendSms()...,, gid:" + gid);
			if (existing == null) {
				DBHelper.insertWebMeeting(meeting);
			} else {
				DBHelper.updateWebMeeting(meeting);
			}
			Intent intent = new Intent("com.obvaren.emicall.ui.messages.MessageActivity");
			intent.putExtra("sender", sender);
			intent.putExtra("TALK_WEBMEETING_MID", gid);
			adapter.context.startActivity(intent);
		} else {
			// Type 1 marks the SMS case for the dialog's confirm listener.
			adapter.showGroupMessageDialog(item.n_esnhead, item.n_uid, view, 1);
		}
	}

	/**
	 * Collects the mobiles of every member of the group, and of its subgroups when asked, then
	 * opens the system SMS composer addressed to all of them. If the cursor is null or no mobile
	 * is left, nothing happens.
	 */
	static void sendGroupSms(ContactsAdapter adapter, String esnHead, int groupId, boolean includeSubGroups) {
		List<String> mobiles = new ArrayList<>();
		String groupIds = String.valueOf(groupId);
		if (includeSubGroups) {
			for (WebGroup group : WebGroupInfo.getInstance().findAllSubGroup(esnHead, groupIds)) {
				groupIds = groupIds + "," + group.n_gid;
			}
		}
		Cursor cursor = DBHelper.queryDistinctUsersInGroups(esnHead, groupIds);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int uid = cursor.getInt(cursor.getColumnIndex("n_uid"));
					ContactItem member = WebContactInfo.getInstance().getContactById(esnHead, uid);
					// Members with no mobile, or a mobile that fails MOBILE_REGEX, are skipped.
					// Two members sharing a number both add it.
					if (member != null && !TextUtils.isEmpty(member.mobile)
							&& RegexUtils.matches(member.mobile, RegexUtils.MOBILE_REGEX)) {
						mobiles.add(member.mobile);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// The user's own mobile is dropped only when a SIP profile exists. List.remove drops
			// just its first occurrence.
			if (EmiCallApplication.getCurrentSipProfile() != null && mobiles.contains(WebUrlManager.getInstance().getContact().mobile)) {
				mobiles.remove(WebUrlManager.getInstance().getContact().mobile);
			}
			if (mobiles.size() != 0) {
				StringBuilder builder = new StringBuilder("smsto:");
				for (String mobile : mobiles) {
					builder.append(mobile);
					builder.append(";");
				}
				// The size check above guarantees at least one "number;" was appended, so cutting
				// the last character only removes the trailing separator. For example, the builder
				// "smsto:111;222;" gives "smsto:111;222".
				Uri uri = Uri.parse(builder.substring(0, builder.length() - 1));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adapter.context.startActivity(intent);
			}
		}
	}
	
	/**
	 * The enterprise id must parse as int, or construction throws. The application context is cast
	 * to EmiCallApplication, so it must be that class.
	 */
	public ContactsAdapter(Context context, List<ContactItem> contacts) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.app  = (EmiCallApplication) context.getApplicationContext();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxNameWidth = dm.widthPixels - ServerUtils.dpToPx(context, 210);
		canEditGroup = ServerUtils.isSzdjProvince(context);
		
		userIdHex = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
	}

	public final void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}
	
    public final void setMode(int mode) {
        this.mode = mode;
    }

	@Override
	public final int getCount() {
		return contacts.size();
	}


	/**
	 * Positions at or past the end return null instead of throwing. A negative position still
	 * throws from the list.
	 */
	@Override
	public final Object getItem(int location) {
		if(location < contacts.size()) {
			return contacts.get(location);
		}else {
			return null;
		}
	}


	/**
	 * Real rows use the contact's n_uid as their id. Out-of-range positions fall back to the
	 * position itself.
	 */
	@Override
	public final long getItemId(int position) {
		if(position < contacts.size()) {
			return contacts.get(position).n_uid;
		}else {
			return position;
		}
	}
	
    /**
     * One listener instance is shared by both radio buttons of every dialog this adapter shows.
     */
    private View.OnClickListener dialogClickListener = new GroupRadioClickListener(this);
    boolean dialogShowing;
    /**
     * Shows a non-cancelable scope dialog, so only its buttons close it. The confirm listener
     * receives the icon, the type (0 message, 1 SMS), the enterprise head and the uid. The dismiss
     * listener is attached after show() returns the dialog.
     */
    final void showGroupMessageDialog(final String epHead, final int uid, final ImageView iconView, final int mimeType) {
        View view = (LayoutInflater.from(context).inflate(R.layout.dialog_group_message, null));
        RadioButton radio_self = (RadioButton) view.findViewById(R.id.radio_self_group);
        dialogShowing = true;
        radio_self.setOnClickListener(dialogClickListener);
        RadioButton radio_all = (RadioButton) view.findViewById(R.id.radio_all_group);
        radio_all.setOnClickListener(dialogClickListener);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setView(view)
                                        .setTitle(R.string.dialog_group_message_title)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.confirm, new DialogItemClickListener(this, iconView, mimeType, epHead, uid))
                                        .setNegativeButton(R.string.cancel, new CancelDialogClickListener2(this))
                                        .show();
        dialog.setOnDismissListener(new DialogDismissListener(this));
    }

	/**
	 * Rows are recycled, so every visibility, text and enabled state set here must be set on every
	 * pass. Otherwise a reused row would keep the previous contact's state.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// The layout is chosen only when a new row is inflated. Changing mode on a live list can
		// therefore leave recycled rows with the other layout.
		if(convertView == null) {
			if(mode == 2 || mode == 0) {
		        convertView = inflater.inflate(R.layout.layout_group_member_item, parent, false);
			}else {
			    convertView = inflater.inflate(R.layout.layout_combine_contact_item, parent, false);
			}
			holder = new ViewHolder();
			holder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
			holder.onlineFlag = (ImageView)convertView.findViewById(R.id.iv_online_flag);
			holder.registerFlag = (ImageView)convertView.findViewById(R.id.iv_register_flag);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			holder.dutyView = (TextView)convertView.findViewById(R.id.tv_duty);
			holder.numberView = (TextView)convertView.findViewById(R.id.tv_number);
			holder.callButton = (ImageView)convertView.findViewById(R.id.iv_combin_adapter_call);
			holder.smsButton = (ImageView)convertView.findViewById(R.id.iv_sms);
			holder.messageButton = (ImageView)convertView.findViewById(R.id.message);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk_combine);
			holder.alphaView = (TextView)convertView.findViewById(R.id.tv_alpha);
			holder.alphaLayout = (RelativeLayout)convertView.findViewById(R.id.ll_alpha);
			holder.logoNameView = (TextView)convertView.findViewById(R.id.tv_logo_name);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactItem contact = contacts.get(position);
		String webNumber = UserSession.getInstance().getEsnHead();
		if(contact != null){
			// New listeners are attached on every bind so that a recycled row acts on the contact
			// now shown.
			holder.callButton.setOnClickListener(new DialContactClickListener(this, contact));
			holder.messageButton.setOnClickListener(new ContactActionClickListener(this, contact, holder));
			// smsButton is the only view null-checked before use, here and in the else branch of
			// the mode 2/3 check.
			if(null != holder.smsButton){
			    holder.smsButton.setOnClickListener(new ContactActionAltClickListener(this, contact, holder));
			}
			
			if(contact.isChecked){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			// The checkbox starts hidden on every bind. Modes 2 and 3 show it again further down.
			holder.checkBox.setVisibility(View.GONE);

			// The favorite flags are compared as strings: "100" for favorite, "0" for not, and " "
			// when there is no previous row.
			String curFavFlag = "0";
			String lastFavFlag = " ";
			if(contacts.get(position).isFavorite){
			    curFavFlag = "100";
			}
			
			if((position - 1) >= 0){
				if(contacts.get(position).isFavorite){
			    	lastFavFlag = "100";
			    }else{
			    	lastFavFlag = "0";
			    }
			}
			
			String pinyinFlag = getInitial(contacts.get(position).pinyin);
			
			String pinyinLastFlag = " ";
			
			if((position - 1) >= 0){
				pinyinLastFlag = getInitial(contacts.get(position-1).pinyin);
			}
			
			// In modes 1 and 3 the first row shows a favorites header or its initial. A later
			// favorite shows a header only when the flags differ. A non-favorite shows its initial
			// after a favorite or when its initial changes. For example, rows fav A, fav B, Carl,
			// Cindy, Dan get Favorites, none, C, none, D.
			if (mode == 3 || mode == 1) {
			    if((position - 1) < 0){
			    	if(contact.isFavorite){
		                holder.alphaView.setVisibility(View.VISIBLE);
		                holder.alphaLayout.setVisibility(View.VISIBLE);
		                holder.alphaView.setText(context.getResources().getString(R.string.contact_details_favorites));
		            }else{
		                holder.alphaView.setVisibility(View.VISIBLE);
		                holder.alphaLayout.setVisibility(View.VISIBLE);
		                holder.alphaView.setText(pinyinFlag);
		            }
			    } else {
				    if (contact.isFavorite) {
					    if (!lastFavFlag.equals(curFavFlag)){
					    	holder.alphaView.setVisibility(View.VISIBLE);
					    	holder.alphaLayout.setVisibility(View.VISIBLE);
					    	holder.alphaView.setText(context.getResources().getString(R.string.contact_details_favorites));
					    } else {
					    	holder.alphaView.setVisibility(View.GONE);
					    	holder.alphaLayout.setVisibility(View.GONE);
					    }
					    
				    } else {
				    	if (contacts.get(position - 1).isFavorite) {
				    		holder.alphaView.setVisibility(View.VISIBLE);
				    		holder.alphaLayout.setVisibility(View.VISIBLE);
				    		holder.alphaView.setText(pinyinFlag);
				    	} else {
				    		if (!pinyinLastFlag.equals(pinyinFlag)) {
				    			holder.alphaView.setVisibility(View.VISIBLE);
				    			holder.alphaLayout.setVisibility(View.VISIBLE);
				    			holder.alphaView.setText(pinyinFlag);
				    		} else {
				    			holder.alphaView.setVisibility(View.GONE);
				    			holder.alphaLayout.setVisibility(View.GONE);
				    		}						
						}
				    }
			   
			    }
				
				holder.nameView.setText(contact.displayname);
				holder.nameView.setMaxWidth(maxNameWidth);

                if (TextUtils.isEmpty(contact.duty) || contact.duty.equals("null")) {
                    holder.dutyView.setVisibility(View.GONE);
                } else {
                    holder.dutyView.setVisibility(View.VISIBLE);
                    holder.dutyView.setText(contact.duty);
                }
				
				// Local contacts get 70dp more name width and one line. The number shown is the
				// first non-empty of mobile, telephone, office and other phone. If all are empty,
				// the text view keeps whatever the recycled row held.
				if(contact.isFromLocalContacts){
					int width = maxNameWidth + ServerUtils.dpToPx(context, 70);
					holder.nameView.setMaxWidth(width);
					holder.nameView.setSingleLine(true);
					if(mode == 1){
					    holder.numberView.setVisibility(View.GONE);
					}else{
					    holder.numberView.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(contact.mobile)) {
						holder.numberView.setText(contact.mobile);
					} else if (!TextUtils.isEmpty(contact.telephone)) {
						holder.numberView.setText(contact.telephone);
					} else if (!TextUtils.isEmpty(contact.office_phone)) {
						holder.numberView.setText(contact.office_phone);
					} else if (!TextUtils.isEmpty(contact.other_phone)) {
						holder.numberView.setText(contact.other_phone);
					}
				}
			} else if (mode == 2 || mode == 0) {
			        if ((position - 1) < 0) {
			            if (contact.isGroup) {
			                holder.alphaView.setVisibility(View.VISIBLE);
			                holder.alphaView.setText(context.getResources().getString(R.string.sub_group));
			            } else if (contact.isTopUser) {
			                holder.alphaView.setVisibility(View.VISIBLE);
			                holder.alphaView.setText(context.getResources().getString(R.string.group_member));
			            } else {
			                holder.alphaView.setVisibility(View.VISIBLE);
			                holder.alphaView.setText(pinyinFlag);
			            }
			        } else {
			            if (contact.isGroup) {
			                if (!contacts.get(position - 1).isGroup) {
			                    holder.alphaView.setVisibility(View.VISIBLE);
			                    holder.alphaView.setText(context.getResources().getString(R.string.sub_group));
			                } else {
			                    holder.alphaView.setVisibility(View.GONE);
			                }
			            } else {
			                if (!contact.isTopUser) {
                                if (contacts.get(position - 1).isTopUser != contact.isTopUser) {
                                    holder.alphaView.setVisibility(View.VISIBLE);
                                    holder.alphaView.setText(pinyinFlag);
                                } else if (!pinyinLastFlag.equals(pinyinFlag)) {
			                        holder.alphaView.setVisibility(View.VISIBLE);
			                        holder.alphaView.setText(pinyinFlag);
			                    } else {
			                        holder.alphaView.setVisibility(View.GONE);
			                    }
			                } else {
			                    holder.alphaView.setVisibility(View.GONE);
			                }
			                
			            }
			        }
			        holder.nameView.setText(contact.displayname);
	                holder.nameView.setMaxWidth(maxNameWidth);

	                if (TextUtils.isEmpty(contact.duty) || contact.duty.equals("null")) {
	                    holder.dutyView.setVisibility(View.GONE);
	                } else {
	                    holder.dutyView.setVisibility(View.VISIBLE);
	                    holder.dutyView.setText(contact.duty);
	                }
					holder.numberView.setVisibility(View.GONE);
                    holder.onlineFlag.setVisibility(View.GONE);
                    holder.registerFlag.setVisibility(View.GONE);
                    // Groups short-circuit before clientVersion is trimmed, so only non-group
                    // contacts need a non-null clientVersion. The online badge shows only for a
                    // non-group that has a version and is online.
                    if (contact.isGroup || !TextUtils.isEmpty(contact.clientVersion.trim())) { // 条目是组或者有版本号
                        if (!contact.isGroup && contact.isOnLine) {
                            holder.onlineFlag.setVisibility(View.VISIBLE);
                            holder.onlineFlag.setBackgroundResource(R.drawable.ico_status_online);
                        }
                    } else { // 有号码uid且无版本号
                        holder.registerFlag.setVisibility(View.VISIBLE);
                        if (EmiCallApplication.getCurrentSipProfile() != null && contact.number.equals(EmiCallApplication.getCurrentSipProfile().username)) {
                            holder.onlineFlag.setVisibility(View.GONE);
                            holder.registerFlag.setVisibility(View.GONE);
                        }
                    }
                    // Group rows get the group icon and no call button. Mode 2 hides the message
                    // button, and mode 0 shows it, subject to the canEditGroup check.
                    if (contact.isGroup) {
                        holder.avatar.setImageResource(R.drawable.group_icon);
				        holder.callButton.setVisibility(View.GONE);
				        if (mode == 2) {
				            holder.messageButton.setVisibility(View.GONE);
                        } else {
                            holder.messageButton.setVisibility(View.VISIBLE);
                            // When group editing is on, the buttons show only if this group's id
                            // is in the subgroup tree of one of the user's own group ids, within
                            // the session's enterprise head. For example, n_groups "3,9" whose
                            // tree under 9 holds 14 enables the row for group 14.
                            if (canEditGroup && contact.isGroup) {
                                boolean flag = false;
                                ContactItem meContact = WebUrlManager.getInstance().getContact();
                                if (meContact != null) {
                                    String favGroup = UserSession.getInstance().getEsnHead();
                                    if(favGroup.equals(contact.n_esnhead)) {
                                        if (!StringUtils2.isEmpty((CharSequence) meContact.n_groups)) {
                                            String[] gids = meContact.n_groups.split(",");
                                            outter: for (String gid : gids) {
                                                for (WebGroup g : WebGroupInfo.getInstance().findAllSubGroup(favGroup, gid)) {
                                                    if (g.n_gid == contact.n_uid) {
                                                        flag = true;
                                                        break outter;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (flag) {
                                    holder.smsButton.setVisibility(View.VISIBLE);
                                    holder.messageButton.setVisibility(View.VISIBLE);
                                } else {
                                    holder.smsButton.setVisibility(View.GONE);
                                    holder.messageButton.setVisibility(View.GONE);  
                                }
                            }
                            
                        }
				        holder.nameView.setText(contact.displayname);
				        int width = maxNameWidth + ServerUtils.dpToPx(context, 70);
				        holder.nameView.setMaxWidth(width);
				    } else if(TextUtils.isEmpty(contact.duty)){
				        holder.nameView.setSingleLine(false);
				        holder.nameView.setMaxLines(2);
				    } else {
				        holder.nameView.setSingleLine(true);
				    }
					
			    }
			// Selection modes: the checkbox shows for every row except the signed-in user's own
			// number.
			if(mode == 2 || mode == 3){
			    holder.callButton.setVisibility(View.GONE);
			    holder.messageButton.setVisibility(View.GONE);
			    holder.checkBox.setVisibility(View.VISIBLE);
			    if (EmiCallApplication.getCurrentSipProfile() != null && contact.number.equals(EmiCallApplication.getCurrentSipProfile().username)) {
			        holder.checkBox.setVisibility(View.GONE);
			    }
			} else {
			    if(null != holder.smsButton){
			        holder.smsButton.setVisibility(View.GONE);
			    }
			    // In other modes the user's own row hides call and message when ep_id is empty or
			    // equals the row's enterprise head. Other web contacts show both buttons but hide
			    // message outside the session's head. Local contacts hide both.
			    String epId = new PreferenceStore(context).getString("ep_id", "");
			    if (EmiCallApplication.getCurrentSipProfile() != null && contact.number.equals(EmiCallApplication.getCurrentSipProfile().username)) {
                    if (contact.n_esnhead != null && contact.n_esnhead.equals(epId)) {
                        holder.callButton.setVisibility(View.GONE);
                        holder.messageButton.setVisibility(View.GONE);
                    } else if (TextUtils.isEmpty(epId)) {
                        holder.callButton.setVisibility(View.GONE);
                        holder.messageButton.setVisibility(View.GONE);
                    } else {
                        holder.callButton.setVisibility(View.VISIBLE);
                        holder.messageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!contact.isFromLocalContacts) {
                        holder.messageButton.setVisibility(View.VISIBLE);
                        holder.callButton.setVisibility(View.VISIBLE);
                        if (webNumber == null || !webNumber.equals(contact.n_esnhead)) {
                            holder.messageButton.setVisibility(View.GONE);
                        }
                    } else {
                        holder.messageButton.setVisibility(View.GONE);
                        holder.callButton.setVisibility(View.GONE);
                    }
			        // The call button stays visible but is disabled while AppUtils reports no
			        // current contact.
			        if(!AppUtils.hasCurrentContact()){
			            holder.callButton.setEnabled(false);
			        }else{
			            holder.callButton.setEnabled(true);
			        }
                }
			}	
			// A call-in type of 1 selects the green call icon, and any other value selects the
			// blue one.
			if(EmiCallApplication.getCallinType() != 1){
				holder.callButton.setImageResource(R.drawable.ic_detail_call_blue);
			}else{
				holder.callButton.setImageResource(R.drawable.ic_detail_call_green);
			}
			// The avatar view is tagged with the contact it now shows.
			holder.avatar.setTag(contact);
			String imageTag = "web contact";
			
			if(contact.isFromLocalContacts){
				imageTag = "local contact";
			}
			
			// The image cache key is enterprise head, uid and a local or web tag, so the same uid
			// in the two sources does not collide.
			Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(contact.n_esnhead, String.valueOf(contact.n_uid), imageTag);
			
			holder.logoNameView.setVisibility(View.GONE);
			if (bitmap == null) {
				// With no cached bitmap and no image, the default icon is overlaid with the last
				// two characters of the name. For example, "Wei Zhang" shows "ng" and shorter
				// names show whole. With an image, a round placeholder shows until displayImage
				// loads it.
				if(!contact.hasImage){ 
				    holder.logoNameView.setVisibility(View.VISIBLE);
					holder.avatar.setImageResource(contact.getDefaultImageRes());
					if (TextUtils.isEmpty(contact.displayname)) {
						holder.logoNameView.setText("");
					} else if(contact.displayname.length() > 2){
						holder.logoNameView.setText(contact.displayname.substring(contact.displayname.length() -2, contact.displayname.length()));
					}else{
						holder.logoNameView.setText(contact.displayname);
					}
				}else{
					holder.avatar.setImageResource(R.drawable.default_head_icon_round);
					ImageLoader.getInstance().displayImage(contact.n_esnhead, String.valueOf(contact.n_uid), holder.avatar, imageTag);
				}
			} else {
				holder.avatar.setImageBitmap(bitmap);
			}
		}
		// Mode 0 hides the headers after all the logic above, so they never show in that mode,
		// even for a null contact.
		if(mode == 0){
			holder.alphaView.setVisibility(View.GONE);
			holder.alphaLayout.setVisibility(View.GONE);
		}
		
		// This runs last, so whenever ServerUtils.isServerOk returns true the message button is
		// hidden whatever the branches above chose.
		if(ServerUtils.isServerOk(context)){
			holder.messageButton.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Created once per inflated row and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static final 
	class ViewHolder{
		public ImageView 	avatar;
		public ImageView 	onlineFlag;
        public ImageView    registerFlag;
		
		public TextView 	nameView;
		public TextView     dutyView;
		public TextView 	numberView;
		
		public ImageView	callButton;
		public ImageView    smsButton;
		public ImageView	messageButton;
		public CheckBox		checkBox;
		
		public TextView		alphaView;
		public RelativeLayout  alphaLayout;
		public TextView 	logoNameView;
	}
	
	/**
	 * Returns the first non-blank character in upper case if it is an ASCII letter, and "#"
	 * otherwise. For example, "zhang" gives "Z", " 3d" gives "#", and null or blank gives "#".
	 */
	private static String getInitial(String inputString) {
		String initial = "";
		
		if(inputString == null){
			initial = "#";    
		}else if(inputString.trim().length() == 0){
			initial = "#";   
		}else{
			char ch = inputString.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			Matcher matcher = pattern.matcher((ch+""));
			if(matcher.matches()){
				 initial = (ch+"");
				 initial = initial.toUpperCase();
			}else{
				 initial = "#";
			}
		}
		return initial;
	}

    /**
     * Is true only for the local enterprise head, a present SIP profile and a known own contact,
     * when any id in the comma list groupId appears in the user's n_groups. For example, "7,12"
     * against "12,30" is true. A user with no groups counts as in group "-2".
     */
    final
    boolean isInGroup(String netHead, String groupId) {
        boolean inGroup = false;
        if (UserSession.getInstance().isLocalEsn(netHead)) {
            ContactItem meCt = null;
            if (EmiCallApplication.getCurrentSipProfile() != null) {
                meCt = WebUrlManager.getInstance().getContact();
            }
            if (meCt == null) {
                return inGroup;
            }
            if (!TextUtils.isEmpty(meCt.n_groups)) {
                String[] tmpIds = meCt.n_groups.split(",");
                String[] ids = groupId.split(",");
                label : for (String id : ids) {
                    for (String tmp : tmpIds) {
                        if (id.equals(tmp)) {
                            inGroup = true;
                            break label;
                        }
                    }
                }
            } else if (groupId.equals(String.valueOf(-2+""))) {
                inGroup = true;
            }
        }
        return inGroup;
    }

}

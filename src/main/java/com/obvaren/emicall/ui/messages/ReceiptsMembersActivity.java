/*
 * Screen showing who has and has not read a group message. The intent's resource_id selects
 * receipt rows whose members form the read list. The intent's comma-separated groupMember ids,
 * minus the current user and anyone already in the read list, form the unread list. Each id is
 * resolved through ContactCache, falling back to a placeholder that shows the raw id. Two radio
 * buttons point currentList at one list or the other and refresh a single adapter; tapping a row
 * opens the contact detail page when the contact qualifies.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceiptsMembersActivity extends BaseActivity implements View.OnClickListener {
	
	
	private ImageView backButton;
	private ListView listView;
	private MembersAdapter adapter;
	/**
	 * After onCreate this refers to the same object as unreadList or readList, not a copy. Both
	 * the adapter and the item-click listener read it.
	 */
	List<ContactItem> currentList;
	private List<ContactItem> readList;
	private List<ContactItem> pendingList;
	private List<ContactItem> unreadList;
	private RadioButton unreadRadio;
	private RadioButton readRadio;
	/**
	 * Member ids taken from the receipt rows, in query order, duplicates kept.
	 */
	private List<String> resourceMembers;
	/**
	 * Ids split from the groupMember extra; stays empty when the extra is missing or empty.
	 */
	private ArrayList<String> groupMemberIds;

	// Opens the contact detail page only for members with a uid and at least one number.
	static void startContactDetail(Context context, ContactItem item) {
		if (item != null && item.n_uid > 0 && (!TextUtils.isEmpty(item.number) || !TextUtils.isEmpty(item.mobile)
				|| !TextUtils.isEmpty(item.telephone))) {
			String uid = String.valueOf(item.n_uid);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Key_ID", uid);
			bundle.putString("Key_esnhead", item.n_esnhead);
			bundle.putBoolean("isLocal", item.isFromLocalContacts);
			intent.putExtras(bundle);
			intent.setClass(context, ContactDetailActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.receipts_members_activity);

		currentList = new ArrayList<ContactItem>();
		readList = new ArrayList<ContactItem>();
		pendingList = new ArrayList<ContactItem>();
		unreadList = new ArrayList<ContactItem>();
		// Must run before the loop below, which iterates resourceMembers.
		loadResourceMembers();
	    String groupMemberId = getIntent().getStringExtra("groupMember");
	    // The extra is a comma-separated list of member ids; a missing one leaves the list empty.
	    groupMemberIds = new ArrayList<String>();
	    if(groupMemberId != null && groupMemberId.length() > 0){
	    	String[] memberArray = groupMemberId.split(",");
	    	groupMemberIds = new ArrayList<String>(Arrays.asList(memberArray));
	    }

		// Every receipt member goes into readList, duplicates included; ids not in the cache get a
		// placeholder named by the id.
		for (String uid : resourceMembers) {
			ContactItem entity = ContactCache.getInstance().getContactByKey(uid);
			if(entity != null){
				readList.add(entity);
			}else{
				entity = new ContactItem();
				entity.displayname = uid;
				readList.add(entity);
			}
		}
		
		
		for (String pendingid : groupMemberIds) {
			ContactItem entity = ContactCache.getInstance().getContactByKey(pendingid);
			if(entity != null){
				// The current user is dropped via ContactItem.equals. Ids missing from the cache
				// skip this comparison, so their placeholders are always added.
				if (!entity.equals(WebUrlManager.getInstance().getContact())) {
					pendingList.add(entity);

				}
			}else{
				entity = new ContactItem();
				entity.displayname = pendingid;
				pendingList.add(entity);
			}
		}
		
		
		// Removal relies on ContactItem.equals. With group ids A, B and C and a receipt from B,
		// the unread list holds A and C. Whether separately built placeholders match depends on
		// that equals.
		pendingList.removeAll(readList);
		unreadList = pendingList;
		// The unread tab is the initial selection, so the adapter starts on the unread members.
		currentList = unreadList;
		adapter = new MembersAdapter();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		RelativeLayout rl_empty_layout = (RelativeLayout) findViewById(R.id.rl_empty);

		// The empty layout is shown in place of the list whenever the selected tab has no members.
		listView.setEmptyView(rl_empty_layout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes currentList, which matches the rows because the adapter
				// reads the same field.
				ContactItem item = currentList.get(position);
				startContactDetail(ReceiptsMembersActivity.this, item);
			}
		});

		backButton = (ImageView) this.findViewById(R.id.iv_back);
		unreadRadio = (RadioButton) findViewById(R.id.rb_left);
		// The counts in both tab labels are set once here and are not updated when tabs are
		// switched.
		unreadRadio.setText(getString(R.string.unread) + " (" + unreadList.size() + ")");
		unreadRadio.setOnClickListener(this);
		readRadio = (RadioButton) findViewById(R.id.rb_right);
		readRadio.setText(getString(R.string.read) + " (" + readList.size() + ")");
		readRadio.setOnClickListener(this);
		// The initial checked state and colours match what the rb_left branch of onClick sets.
		unreadRadio.setChecked(true);
		readRadio.setChecked(false);
		unreadRadio.setTextColor(getResources().getColor(R.color.white));
		readRadio.setTextColor(getResources().getColor(R.color.select_item_color));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Collects the member column of every stored receipt row with the given resource id;
	 * duplicates are kept, and a null cursor leaves the list empty.
	 */
	private void loadResourceMembers() {
		resourceMembers = new ArrayList<String>();
		String resourceId = getIntent().getStringExtra("resource_id");
		Cursor messageCursor = app.getContentResolver().query(ChatMessage.RECEIPT_URI,
				new String[] { "member" }, "resource_id = ?",
				new String[] { resourceId }, null);
		// moveToFirst returns false on an empty cursor, so no rows are added.
		if (messageCursor != null && messageCursor.moveToFirst()) {
			do {
				String member = messageCursor.getString(messageCursor.getColumnIndex("member"));
				resourceMembers.add(member);
			} while (messageCursor.moveToNext());
		}
		if (messageCursor != null) {
			messageCursor.close();
		}
	}

	/**
	 * Holds a row's avatar and two text views in the convertView tag, so recycled rows skip
	 * findViewById.
	 */
	private final class ViewHolder {
		ImageView avatar;
		TextView nameText, logoName;
	}

	private final class MembersAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return currentList != null ? currentList.size() : 0;
		}

		@Override
		public final Object getItem(int position) {
			return currentList != null ? currentList.get(position) : null;
		}

		@Override
		public final long getItemId(int position) {
			// Row ids are just positions, since contacts have no stable id here.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(app);
				convertView = inflater.inflate(R.layout.single_listview_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.logoName = (TextView) convertView.findViewById(R.id.tv_logo_name);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ContactItem item = currentList.get(position);
			if (item != null) {

				// The avatar's tag is the same number that is passed to ImageLoader as the image
				// key.
				viewHolder.avatar.setTag(item.number);
				if (item.hasImage) {
					viewHolder.logoName.setVisibility(View.GONE);
					// The default round head is set first; ImageLoader is then asked to display
					// the image for the number.
					viewHolder.avatar.setImageResource(R.drawable.default_head_icon_round);
					ImageLoader.getInstance().displayImage(item.number, viewHolder.avatar,
							"web contact_number");
				} else {
					viewHolder.logoName.setVisibility(View.VISIBLE);
					viewHolder.avatar.setImageResource(item.getDefaultImageRes());
					if (item.displayname == null) {
						viewHolder.logoName.setText("");
					} else if (item.displayname.length() > 2) {
						viewHolder.logoName.setText(item.displayname.substring(item.displayname.length() - 2, item.displayname.length()));
					} else {
						viewHolder.logoName.setText(item.displayname);

					}
				}
				viewHolder.nameText.setText(item.displayname);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_left:
			unreadRadio.setChecked(true);
			readRadio.setChecked(false);
			unreadRadio.setTextColor(getResources().getColor(R.color.white));
			readRadio.setTextColor(getResources().getColor(R.color.select_item_color));
			// notifyDataSetChanged makes the adapter read the size and items of the newly assigned
			// list.
			currentList = unreadList;
			adapter.notifyDataSetChanged();
			break;
		case R.id.rb_right:
			unreadRadio.setChecked(false);
			readRadio.setChecked(true);
			unreadRadio.setTextColor(getResources().getColor(R.color.select_item_color));
			readRadio.setTextColor(getResources().getColor(R.color.white));
			currentList = readList;
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}

/*
 * Shows a group's members, passed in by the launching intent, with a side letter bar that scrolls
 * the list to the members under a touched letter. onCreate reads the member list and the
 * group-manager header flag, and builds a map from each index letter to a list position from the
 * members' pinyin. It then hands the list to the adapter and wires the letter and item listeners.
 * Each letter touch shows an overlay with that letter, and one shared task hides it 500 ms after
 * the last touch.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;
import com.obvaren.emicall.ui.adapters.GroupMemberListAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.widgets.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**显示群组成员*/
public class GroupMembersActivity extends BaseActivity  {
    private ListView listView;
	private LetterListView letterListView;
	private HideOverlayTask hideOverlayTask;
	private Handler handler = new Handler();
	private HashMap<String, Integer> letterPositions;
	private TextView overlayView;
	private GroupMemberListAdapter adapter;
	private boolean showGroupManager;
	List<ContactItem> members; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_members_activity);
        
        listView = (ListView) findViewById(R.id.memberListView);
        letterListView = (LetterListView) findViewById(R.id.letterListView);
        overlayView= (TextView) findViewById(R.id.overlay);
		hideOverlayTask = new HideOverlayTask();
		
		members = new ArrayList<ContactItem>();
		members = (List<ContactItem>) getIntent().getSerializableExtra("GroupMember");
		// When the extra is absent, the default of true is used, so the adapter shows its
		// group-manager header.
		showGroupManager = getIntent().getBooleanExtra("isShowGroupManager", true);
		// The index is built before setContact installs the letter listener, so letterPositions is
		// already filled when the first touch arrives.
		buildLetterIndex(members);
		
		setContact(members);
	}

	/** 打开成员详情，成员需有号码 */
	void showContactDetail(int position) {
		ContactItem item = members.get(position);
		// A member opens only with a positive n_uid and at least one of number, mobile or
		// telephone non-empty; otherwise the click does nothing.
		if (item != null && item.n_uid > 0 && (!TextUtils.isEmpty(item.number) || !TextUtils.isEmpty(item.mobile)
				|| !TextUtils.isEmpty(item.telephone))) {
			String uid = String.valueOf(item.n_uid);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Key_ID", uid);
			bundle.putString("Key_esnhead", item.n_esnhead);
			bundle.putBoolean("isLocal", item.isFromLocalContacts);
			intent.putExtras(bundle);
			intent.setClass(this, ContactDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * A single instance is kept so handler.removeCallbacks can cancel a hide that is still pending
	 * before a new one is posted.
	 */
	final class HideOverlayTask implements Runnable{
		@Override
		public final void run() {
			overlayView.setVisibility(View.GONE);
		}
   }
		 
	
	 private void buildLetterIndex(List<ContactItem> list) {
			
			// Each pass maps a letter to the index where it differs from the previous member's
			// letter. For letters A, A, B, A this gives A→0 and B→2, then A→3 overwrites A→0. The
			// map therefore points at a letter's first member only when the list is sorted by
			// letter.
			this.letterPositions = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				String before;
				if(i - 1 >= 0) before = CommonUtils.getIndexLetter(list.get(i-1).pinyin);
				else {
					// The " " seed makes item 0 record its letter, unless getIndexLetter itself
					// returns a single space.
					before =" ";
		
				}
				String current = CommonUtils.getIndexLetter(list.get(i).pinyin);
				if (!before.equals(current)) {
					String listkey = CommonUtils.getIndexLetter(list.get(i).pinyin);
					letterPositions.put(listkey, i);
				}
			}
			
	}
	 


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void finishActivity(View v) {

		finish();
	}
	
	

	protected void setContact(List<ContactItem> contacts){
		adapter = new GroupMemberListAdapter(app,contacts);
        listView.setAdapter(adapter);
        adapter.setShowHeader(showGroupManager);
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        listView.setOnItemClickListener(new GroupMembersItemClickListener(this));
	}

	
	protected final class LetterTouchListener implements LetterListView.OnTouchingLetterChangedListener{

		 @Override
		 public final void onTouchingLetterChanged(final String s) {
				overlayView.setText(s.toUpperCase());
				overlayView.setVisibility(View.VISIBLE);
				// 该字母首次出现的位置
				if(letterPositions.get(s)  != null) {
					listView.setSelection(letterPositions.get(s));
				}
				// Removing before posting restarts the 500 ms delay, so during quick drags the
				// overlay stays up until half a second after the last letter change.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 500);
				
			}
	 }
	 

}

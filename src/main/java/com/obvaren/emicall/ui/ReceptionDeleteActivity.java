/*
 * Lets the user mark up to maxSelectCount contacts in a list and then either return the marked
 * ones to the calling screen or remove them on the server and in the local database. The intent's
 * "type" extra, read in processExtraData, decides where the list comes from and what the delete
 * button does. Taps on the main list toggle items in and out of deleteList, and a side letter bar
 * jumps through the list using a letter-to-position map built from each item's pinyin. Server
 * removal runs in DeleteContactsTask, which signals its start and end to handler with the
 * startMessage and finishMessage codes.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.adapters.ContactDeleteAdapter;
import com.obvaren.emicall.ui.adapters.SearchContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LetterListView;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReceptionDeleteActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes that DeleteContactsTask sends to handler before and after its background work.
	 */
	public final int startMessage = 8;
	public final int finishMessage = 9;

	ListView receptionListView;
	ListView searchListView;
	EditText searchEditText;
	ImageView clearSearchButton;
	LoadingDialog loadingDialog8;

	/**
	 * Source list shown in receptionListView; replaced by an intent extra for the delete_members
	 * and customer_uids types, and cleared and set to null in onDestroy.
	 */
	List<ContactItem> receptionList = new ArrayList<ContactItem>();
	ContactDeleteAdapter receptionAdapter;
	boolean searchByDisplayName;
	ArrayList<ContactItem> searchResultList = new ArrayList<ContactItem>();
	SearchContactAdapter searchAdapter;

	private PreferenceStore settings;

	private String type = "ring";

	/**
	 * Contacts currently checked; its size is capped at maxSelectCount by onItemClick.
	 */
	ArrayList<ContactItem> deleteList = new ArrayList<ContactItem>();

	String epId = "";
	boolean isSuperIp = false;

	private final int maxRetry = 12;

	private LetterListView letterListView;
	/**
	 * Maps an index letter to the position of the first item of each run of that letter in
	 * receptionList.
	 */
	private HashMap<String, Integer> letterPositions;
	private TextView overlayText;
	private HideOverlayTask hideOverlayTask;

	private ImageView backButton;
	private TextView deleteButton;

	/**
	 * Static, so a change to this limit is seen by every instance of the activity.
	 */
	public static int maxSelectCount = 20;

	/**
	 * Closes the soft keyboard attached to the window that holds the given view.
	 */
	static void hideSoftInput(ReceptionDeleteActivity activity, View view) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// Filters the reception list into the search results by name, pinyin or number
	static void searchContacts(ReceptionDeleteActivity activity, String s) {
		// Results are rebuilt from scratch on each call, and the null check covers a list already
		// released by onDestroy.
		activity.searchResultList.clear();
		List<ContactItem> list = activity.receptionList;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ContactItem item = list.get(i);
				// In display-name mode a plain substring match is used; otherwise the first
				// character picks the mode, so s must be non-empty here.
				if (activity.searchByDisplayName) {
					if (item.displayname.contains(s)) {
						activity.searchResultList.add(item);
					}
				} else if (s.charAt(0) >= 'a' && s.charAt(0) <= 'z'
						|| s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') {
					// A query starting with an ASCII letter is matched case-insensitively against
					// pinyin first and shortName second, so an item is added at most once in this
					// branch.
					String pinyin = item.pinyin.toLowerCase();
					String key = s.toLowerCase();
					if (pinyin.contains(key)) {
						activity.searchResultList.add(item);
					} else if (item.shortName.toLowerCase().contains(key)) {
						activity.searchResultList.add(item);
					}
				} else if (s.length() > 1) {
					// A query of one non-letter character matches nothing. Longer ones test
					// number, mobile and telephone separately, so an item whose number and mobile
					// both contain "12" is added twice.
					String number = item.number;
					String mobile = item.mobile;
					String telephone = item.telephone;
					if (number.contains(s)) {
						activity.searchResultList.add(item);
					}
					if (mobile.contains(s)) {
						activity.searchResultList.add(item);
					}
					if (telephone.contains(s)) {
						activity.searchResultList.add(item);
					}
				}
			}
		}
		// The search adapter wraps searchResultList itself, so only a refresh is needed.
		activity.searchAdapter.notifyDataSetChanged();
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.layout_reception_delete);
		// Tablets are locked to landscape before any views are set up.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Logger.info("ReceptionDeleteActivity", "onCreate()..., enter");
		this.settings = new PreferenceStore(this);
		String str = this.settings.getString("ep_id", "");
		epId = str;

		if (this.settings.getBoolean("IS_SUPER_IP", false)) {
			isSuperIp = true;
		}

		this.backButton = ((ImageView) findViewById(R.id.btn_reception_back));
		this.backButton.setOnClickListener(this);

		this.deleteButton = ((TextView) findViewById(R.id.btn_reception_delete));
		this.deleteButton.setOnClickListener(this);

		this.searchEditText = ((EditText) findViewById(R.id.et_seach_contacts));
		this.searchEditText.addTextChangedListener(this.searchTextWatcher);

		this.clearSearchButton = ((ImageView) findViewById(R.id.iv_search_delete));
		this.clearSearchButton.setOnClickListener(this);

		this.receptionListView = ((ListView) findViewById(R.id.lv_reception));
		this.receptionListView.setOnItemClickListener(this);

		this.searchListView = ((ListView) findViewById(R.id.lv_search));
		this.searchListView.setOnItemClickListener(this.searchItemClickListener);

		this.letterListView = (LetterListView) findViewById(R.id.letterListView);
		this.overlayText = (TextView) findViewById(R.id.overlay);
		// Runs before the adapter is created so that, for delete_members and customer_uids, the
		// adapter wraps the list taken from the intent rather than the empty initial one.
		processExtraData();

		// No adapter is attached in the auto_swith_reception_list case; onItemClick relies on
		// receptionAdapter, so list taps assume one of the other types.
		if (!this.type.equals("auto_swith_reception_list")) {
			this.receptionAdapter = new ContactDeleteAdapter(this,
					this.receptionList);
			this.receptionListView.setAdapter(this.receptionAdapter);
		}

		this.searchAdapter = new SearchContactAdapter(this,
				this.searchResultList, this.searchEditText, 3);
		this.searchListView.setAdapter(this.searchAdapter);
		Logger.info("ReceptionDeleteActivity", "type:" + this.type);
		// Only the ring type starts with message 10 on handler.
		if (this.type.equals("ring")) {
			this.handler.sendEmptyMessage(10);
		}
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes processExtraData read the new extras instead of the
		// ones that first launched the activity.
		setIntent(intent);
		Logger.info("ReceptionDeleteActivity", "onNewIntent()..., enter");
		processExtraData();
	}

	private void processExtraData() {
		Logger.info("ReceptionDeleteActivity", "processExtraData()..., enter");
		Intent intent = getIntent();
		// A missing or empty type falls back to ring, which makes the delete button run
		// DeleteContactsTask.
		this.type = intent.getStringExtra("type");
		if (TextUtils.isEmpty(this.type)) {
			this.type = "ring";
		} else if (this.type.equals("message")) {
			List<String> selectedContactsInMessage = intent
					.getStringArrayListExtra("GROUP_DISPLAY_GROUP");

			String str4;
			String str5;
			if (UserSession.getInstance().isSuperUser()) {
				for (String strG : selectedContactsInMessage) {
					// For super users each string is split after its fourth character, e.g.
					// "ABCD123" gives head "ABCD" and number "123"; strings with an empty half are
					// skipped.
					str4 = strG.substring(0, 4);
					str5 = strG.substring(4);
					if (!(TextUtils.isEmpty(str4)) && !(TextUtils.isEmpty(str5))) {
						// A contact not found in the cache is replaced by a bare item that shows
						// the full string as its name.
						ContactItem localContactItem = (ContactItem) ContactCache
								.getInstance().getContact(str4, str5);
						if (localContactItem == null) {
							localContactItem = new ContactItem();
							localContactItem.n_esnhead = str4;
							localContactItem.number = str5;
							localContactItem.displayname = strG;
						}
						localContactItem.isChecked =false;
						this.receptionList.add(localContactItem);
					}
				}
			} else {
				// Other users pass plain numbers, looked up by number alone.
				for (String strG : selectedContactsInMessage) {
					if (!(TextUtils.isEmpty(strG)) ) {
						ContactItem localContactItem = (ContactItem) ContactCache
								.getInstance().getContactByNumber(strG);
						if (localContactItem == null) {
							localContactItem = new ContactItem();
							localContactItem.number = strG;
							localContactItem.displayname = strG;
						}
						localContactItem.isChecked =false;
						this.receptionList.add(localContactItem);
					}
				}
			}
			Logger.info("ReceptionDeleteActivity", "processExtraData()..., , receptionList:"
					+ this.receptionList.size());
		} else if (this.type.equals("delete_members")) {
			// These two types take a ready-made ContactItem list from the intent, replacing
			// receptionList.
			this.receptionList = (ArrayList<ContactItem>) intent
					.getSerializableExtra("GROUP_DISPLAY_GROUP");
		} else if (this.type.equals("customer_uids")) {
			this.receptionList = (ArrayList<ContactItem>) intent
					.getSerializableExtra("customer_related_uids");
		} else if (this.type.equals("auto_swith_reception_list")) {
			Logger.info(
					"ReceptionDeleteActivity",
					"processExtraData()..., , receptionList:"
							+ this.receptionList.size());
			// The dialog is shown before the loading thread starts, so it is visible while that
			// thread runs.
			this.progressDialog = new LoadingDialog(this, getResources()
					.getString(R.string.reception_in_progress));

			this.progressDialog.show();
			new ReceptionLoadThread(this, "dealReception").start();
		}
		// Rebuilt on every intent so the letter bar reflects the current receptionList.
		buildLetterIndex(this.receptionList);

		this.hideOverlayTask = new HideOverlayTask();
		this.letterListView
				.setOnTouchingLetterChangedListener(new LetterChangedListener());
	}

	private void buildLetterIndex(List<ContactItem> paramList) {
		// Walks the list once and records position i whenever the item's letter differs from the
		// previous one. The first item is compared against " ", so index letters A, A, B give
		// {A:0, B:2}; a letter that reappears later is overwritten with the later run's start.
		this.letterPositions = new HashMap();
		for (int i = 0; i < paramList.size(); i++) {
			String str1 = CommonUtils
					.getIndexLetter(((ContactItem) paramList.get(i)).pinyin);
			String str2 = i - 1 >= 0 ? CommonUtils
					.getIndexLetter(((ContactItem) paramList.get(i - 1)).pinyin)
					: " ";

			if (!(str2.equals(str1))) {
				String localSectionMapKey = CommonUtils
						.getIndexLetter(((ContactItem) paramList.get(i)).pinyin);
				this.letterPositions.put(localSectionMapKey, Integer.valueOf(i));
			}
		}

	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
		// Flag left for code outside this activity's methods; nothing shown here reads it.
		this.stopped = true;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Releases the list; searchContacts checks for null.
		if (this.receptionList != null) {
			this.receptionList.clear();
			this.receptionList = null;
		}
		super.onDestroy();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_search_delete:
			if (this.searchEditText.getText().toString().length() != 0)
				this.searchEditText.setText("");
			break;

		case R.id.btn_reception_back:
			// The back button reports RESULT_OK, whereas the system back key reports
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.btn_reception_delete:
			Logger.info("ReceptionDeleteActivity", "onClick()..., deleteLst.size()"
					+ this.deleteList.size());
			// For the four intent-driven types the checked contacts are only handed back to the
			// caller; the result is set only when something is checked, and the screen closes
			// either way.
			if (this.type.equals("message")) {
				if ((this.deleteList != null)
						&& (this.deleteList.size() > 0)) {
					Intent localIntentToParent = new Intent();
					localIntentToParent.putExtra("GROUP_DISPLAY_DEL_GROUP",
							this.deleteList);
					setResult(RESULT_OK, localIntentToParent);
				}
				finish();
			} else if (this.type.equals("delete_members")) {
				if ((this.deleteList != null)
						&& (this.deleteList.size() > 0)) {
					Intent localIntentToParent = new Intent();
					localIntentToParent.putExtra("delete_result",
							this.deleteList);
					setResult(RESULT_OK, localIntentToParent);
				}
				finish();
			} else if (this.type.equals("customer_uids")) {
				if ((this.deleteList != null)
						&& (this.deleteList.size() > 0)) {
					Intent localIntentToParent = new Intent();
					localIntentToParent.putExtra("delete_result",
							this.deleteList);
					setResult(RESULT_OK, localIntentToParent);
				}
				finish();
			} else if (this.type.equals("auto_swith_reception_list")) {
				if ((this.deleteList != null)
						&& (this.deleteList.size() > 0)) {
					Intent localIntentToParent = new Intent();
					localIntentToParent.putExtra("delete_result",
							this.deleteList);
					setResult(RESULT_OK, localIntentToParent);
				}
				finish();
			} else {
				// Any other type, including ring, removes the checked contacts on the server; with
				// nothing checked the tap does nothing.
				if (this.deleteList.size() > 0) {
					new DeleteContactsTask().execute(new Integer[] {});
				}
			}
			break;
		default:
			break;
		}

	}

	public void onBackPressed() {
		setResult(0);
		finish();
	}

	protected final class LetterChangedListener implements
			LetterListView.OnTouchingLetterChangedListener {

		public final void onTouchingLetterChanged(String s) {
			overlayText.setText(s.toUpperCase());
			overlayText.setVisibility(View.VISIBLE);
	
			 // Letters without an entry in letterPositions show the overlay but leave the list
			 // where it is.
			 Integer position = letterPositions.get(s);
		        if (position != null) {
		        	receptionListView.setSelection(position);
		    }
			// 当用户触碰某个字母时，设置超时，用户未触碰的情况下500ms时间后隐藏
			handler.removeCallbacks(hideOverlayTask);
			handler.postDelayed(hideOverlayTask, 500);
			
		}
	}

	/**
	 * Posted by LetterChangedListener with a 500 ms delay; removing it first restarts the delay on
	 * each new letter.
	 */
	final class HideOverlayTask implements Runnable {
		public final void run() {
			overlayText.setVisibility(View.GONE);
		}
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int pos,
			long id) {
		// Toggles the tapped contact: unchecking always works, checking only while fewer than
		// maxSelectCount are selected.
		ContactItem item = (ContactItem) receptionAdapter.getItem(pos);
		if (item.isChecked) {
			item.isChecked = false;
			deleteList.remove(item);
		} else {
			if (deleteList.size() < maxSelectCount){
				item.isChecked = true;
				deleteList.add(item);
			}
			else{
				// At the limit the tap changes nothing and a toast shows the limit, e.g. 20.
				Toast.makeText(this,
							String.format(getString(R.string.exceed_manager_member),
							(new StringBuilder()).append(maxSelectCount).toString()),
					 Toast.LENGTH_SHORT).show();
			}
		}
		Logger.info("ReceptionDeleteActivity", "deleteLst size " + deleteList.size());
		// Redraws the rows so their check state follows isChecked.
		receptionAdapter.notifyDataSetChanged();
	}

	/**
	 * Created during construction, before onCreate runs, so it is ready when onCreate sends
	 * message 10.
	 */
	Handler handler = new ReceptionHandler(this);

	private TextWatcher searchTextWatcher = new ReceptionSearchWatcher(this);
	private AdapterView.OnItemClickListener searchItemClickListener = new ReceptionItemClickListener(
			this);

	boolean stopped = false;
	LoadingDialog progressDialog = null;

	public SipProfile sipProfile = null;



	/**
	 * Raw AsyncTask: started with an empty array, its result is the Integer from
	 * updateReceptionContacts.
	 */
	public final class DeleteContactsTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			return updateReceptionContacts();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The server status code travels to handler as arg1 of finishMessage.
			Integer i = (Integer) result;
			Message message = new Message();
			message.what = finishMessage;
			message.arg1 = i;
			handler.sendMessage(message);
			super.onPostExecute(i);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(startMessage);
		}

		private Integer updateReceptionContacts() {
			// Stays 1 when there is no network, so the finish message still arrives, just without
			// any server or database change.
			int i = 1;
			if (DBHelper.getInstance().isNetworkConnected(
					ReceptionDeleteActivity.this)) {
				Logger.info("ReceptionDeleteActivity", "Start to update contact!");
				// Single field name passed to updateContacts along with the contacts.
				List list = new ArrayList();
				list.add("operator");
				Iterator iterator = deleteList.iterator();
				// Clears the reception flag on every checked contact before the list is sent.
				do {
					if (!iterator.hasNext())
						break;
					ContactItem item = (ContactItem) iterator.next();
					item.setReception(false);
				} while (true);
				i = WebService.getInstance().updateContacts(
						ReceptionDeleteActivity.this.deleteList, list, "", false);
				// Local rows are removed only when the server call returns 0.
				if (i == 0) {
					for (ContactItem deletedItem : deleteList) {
						DBHelper.getInstance().deleteContact(deletedItem);
						try {
							// Deletions are spaced 100 ms apart; an interrupt only prints the
							// stack trace and the loop continues.
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Reloads the cached data from the database after the deletions.
					DBHelper.getInstance().loadFromDatabase(app, false);
				}
				Logger.info("ReceptionDeleteActivity", "update contact End!");
			}
			// Returned to onPostExecute, which forwards it to handler.
			return Integer.valueOf(i);
		}

	}

}

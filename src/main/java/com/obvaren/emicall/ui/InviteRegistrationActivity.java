/*
 * Runs an invitation screen. Contacts from LocalContactDBHelper are shown sorted by pinyin, with a
 * side letter index and a search box, and the user can also type in a name and number by hand.
 * Each hand entry is put at the top of displayContacts and into manualContacts, and the submit
 * button is clickable only while manualContacts is non-empty. RegisterContactsTask sends
 * manualContacts with the chosen group to WebService.createUsers, toasts each number missing from
 * the result, starts a local contact sync when anything was registered, and closes the screen. The
 * group id comes from the Intent and can be replaced by the result from GroupTreeActivity. The
 * static helpers expose filtering, indexing and number checks to code outside the class.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.adapters.ContactListAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.InputUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

public class InviteRegistrationActivity extends BaseActivity implements
        View.OnClickListener {
    EditText                                searchEditText;

    Button                                  submitButton;

    /**
     * Hand-entered contacts sent on submit; the limit of 15 is checked only when the manual form
     * is opened.
     */
    ArrayList<ContactItem>                  manualContacts     = new ArrayList<ContactItem>();

    /**
     * Copies produced by the last filter; cleared and refilled on each call.
     */
    ArrayList<ContactItem>                  searchResults      = new ArrayList<ContactItem>();

    /**
     * Full sorted contact list and the source for every search; after onCreate it holds the same
     * ContactItem objects as displayContacts.
     */
    ArrayList<ContactItem>                  allContacts        = new ArrayList<ContactItem>();

    /**
     * List shown by the adapter; filtering and manual entry change it in place.
     */
    ArrayList<ContactItem>                  displayContacts    = new ArrayList<ContactItem>();

    ContactListAdapter                      contactsAdapter;

    private TextView                        groupNameView;

    private EditText                        usernameEdit;

    private EditText                        phoneEdit;

    private TextView                        cancelView;

    private TextView                        manualInputView;

    private LinearLayout                    addAccountLayout;

    private LinearLayout                    searchLayout;

    private RelativeLayout                  listLayout;

    private ListView                        contactsListView;

    private TextView                        letterOverlay;

    private LetterListView                  letterListView;

    private Button                          sureButton;

    private RelativeLayout                  groupLayout;

    private ImageView                       backButton;

    private TextView                        inviteTitle;

    private RelativeLayout                  titleBarLayout;

    /**
     * Maps each section letter to the first row index of that section in the list last passed to
     * buildLetterIndex.
     */
    private HashMap<String, Integer>        letterPositions;

    /**
     * One slot per row; only the first row of each section gets its letter, and all other slots
     * stay null.
     */
    private String[]                        sectionLetters;

    // 是否手动状态
    private boolean                         manualInputMode    = false;

    /**
     * A single instance, so that removeCallbacks can cancel the hide already pending before a new
     * one is posted.
     */
    private HideOverlayTask                 hideOverlayTask;

    private Handler                         handler            = new Handler();

    /**
     * Group id passed to createUsers; it is replaced by the group picker's result.
     */
    private String                          checkedGroup;
    
    /**
     * When true, filtering matches display names only; nothing in this class sets it.
     */
    boolean                                 searchByName;

    /** Fills the displayed list with copies of the contacts matching the search text. */
    static void filterContacts(InviteRegistrationActivity activity, String s) {
        activity.searchResults.clear();
        for (int i = 0; i < activity.allContacts.size(); i++) {
            ContactItem item = activity.allContacts.get(i);
            if (activity.searchByName) {
                if (item.displayname.contains(s)) {
                    ContactItem copy = copyContact(item);
                    activity.searchResults.add(copy);
                }
            } else if (s.charAt(0) >= 'a' && s.charAt(0) <= 'z' || s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') {
                String pinyin = item.pinyin.toLowerCase();
                String key = s.toLowerCase();
                if (pinyin.contains(key)) {
                    ContactItem copy = copyContact(item);
                    activity.searchResults.add(copy);
                } else if (item.shortName.contains(key)) {
                    ContactItem copy = copyContact(item);
                    activity.searchResults.add(copy);
                }
            } else if (item.number.contains(s)) {
                ContactItem copy = copyContact(item);
                activity.searchResults.add(copy);
            }
        }
        // Refilled in place, keeping the same list object that was passed to the adapter in
        // onCreate.
        activity.displayContacts.clear();
        activity.displayContacts.addAll(activity.searchResults);
        activity.contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Exposes the private index builder to code outside the class; the list is raw-typed.
     */
    static void updateLetterIndex(InviteRegistrationActivity activity, ArrayList list) {
        activity.buildLetterIndex(list);
    }

    static boolean checkPhoneNumber(String number) {
        return isValidPhoneNumber(number);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_user);
        
        if (DeviceUtils.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        checkedGroup = getIntent().getStringExtra("checked_group");
        String checkedGroupName = getIntent().getStringExtra("GName");

        searchEditText = (EditText) findViewById(R.id.search_contacts);
        inviteTitle = (TextView) findViewById(R.id.invite_title);

        searchEditText.addTextChangedListener(searchWatcher);
        groupNameView = (TextView) findViewById(R.id.tx_invite_group);
        // An empty name leaves the layout's default group text.
        if (!checkedGroupName.equals("")) {
            groupNameView.setText(checkedGroupName);
        }

        titleBarLayout = (RelativeLayout) findViewById(R.id.titleBar);
        groupLayout = (RelativeLayout) findViewById(R.id.ll_invite_group);
        groupLayout.setOnClickListener(this);
        manualInputView = (TextView) findViewById(R.id.manual_input);
        manualInputView.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btnReturn);
        submitButton = (Button) findViewById(R.id.invite_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(submitClickListener);

        // A fresh instance has no manual contacts, so submit starts out unclickable.
        if (manualContacts.size() > 0) {
            submitButton.setClickable(true);
        } else {
            submitButton.setClickable(false);
        }

        contactsListView = (ListView) findViewById(R.id.listviewcontacts);

        ArrayList<ContactItem> list = LocalContactDBHelper.getInstance()
                .getLocalSelectContactList();
        // Telephone is assigned after mobile, so a non-empty telephone wins; with neither, number
        // keeps its loaded value. Clearing isChecked starts the screen with nothing selected.
        for (ContactItem item : list) {
            if (!TextUtils.isEmpty(item.mobile)) {
                item.number = item.mobile;
            }
            if (!TextUtils.isEmpty(item.telephone)) {
                item.number = item.telephone;
            }
            item.isChecked = false;
            displayContacts.add(item);
            allContacts.add(item);
        }

        // Both lists hold the same items and use the same comparator, so they end in the same
        // order.
        Collections.sort(displayContacts, new PinyinComparator());
        Collections.sort(allContacts, new PinyinComparator());

        // Built before the letter bar is wired, so letter touches can find rows.
        buildLetterIndex(displayContacts);

        contactsAdapter = new ContactListAdapter(this, getLayoutInflater(),
                displayContacts, searchEditText);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(new InviteContactItemClickListener(this));

        usernameEdit = (EditText) findViewById(R.id.username);
        addAccountLayout = (LinearLayout) findViewById(R.id.ll_add_account);
        phoneEdit = (EditText) findViewById(R.id.usernum);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        sureButton = (Button) findViewById(R.id.invite_sure);
        sureButton.setOnClickListener(this);

        hideOverlayTask = new HideOverlayTask();
        letterOverlay = (TextView) findViewById(R.id.overlay);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterListView = (LetterListView) findViewById(R.id.letterListView);
        letterListView
                .setOnTouchingLetterChangedListener(new LetterTouchHandler());
        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group row appears only when WebGroupInfo holds groups, and the submit background
        // changes with it.
        if (WebGroupInfo.getInstance().getWebGroupMap().size() > 0) {
            groupLayout.setVisibility(View.VISIBLE);
            groupNameView.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.drawable.invite_button_selecter);
        } else {
            groupLayout.setVisibility(View.GONE);
            groupNameView.setVisibility(View.GONE);
            submitButton.setBackgroundResource(R.drawable.btn_dial_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manualContacts.clear();
        allContacts.clear();
        displayContacts.clear();
        // Cancels any pending overlay hide so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        titleBarLayout.setBackgroundResource(0);
        manualInputView.setBackgroundResource(0);
        backButton.setBackgroundResource(0);
        submitButton.setBackgroundResource(0);
        sureButton.setBackgroundResource(0);
    }

    /**
     * Field-by-field copy marked as a search result and not as a local contact; number and
     * numberBakup both take the source number. Fields not listed here, such as mobile, telephone
     * and isTopUser, are not copied.
     */
    private static ContactItem copyContact(ContactItem data) {
        ContactItem ci = new ContactItem();
        ci.isChecked = data.isChecked;
        ci.hasImage = data.hasImage;
        ci.n_uid = data.n_uid;
        ci.n_esnhead = data.n_esnhead;
        ci.n_groups = data.n_groups;
        ci.esndisplay = data.esndisplay;
        ci.numberBakup = ci.number = data.number;
        ci.shortName = data.shortName;
        ci.pinyin = data.pinyin;
        ci.displayname = data.displayname;
        ci.isFromLocalContacts = false;
        ci.isFromSearch = true;
        return ci;
    }

    /**
     * Valid means a length from 11 to 18 inclusive plus acceptance by
     * PhoneNumberUtils.isGlobalPhoneNumber: "13800138000" (11 digits) passes, while "8001234"
     * fails on length before the pattern is tried.
     */
    private static boolean isValidPhoneNumber(String number) {
        boolean isVaild = false;
        if (number.length() >= 11 && number.length() <= 18) {
            Logger.info("InviteRegistrationActivity", "No Vaild:" + number + ","
                    + PhoneNumberUtils.isGlobalPhoneNumber(number));
            if (PhoneNumberUtils.isGlobalPhoneNumber(number))
                isVaild = true;
        }
        return isVaild;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the group picker; only result code 5 with data changes the group, so any
        // other result keeps the previous choice.
        if (requestCode == 11 && resultCode == 5) {
            if (data != null) {
                checkedGroup = data.getStringExtra("checked_group");
                String checkedGroupName = data.getStringExtra("GName");
                groupNameView.setText(checkedGroupName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                // In manual mode, back returns to the list, as Cancel does, and does not close the
                // screen.
                if (manualInputMode) {
                    listLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    addAccountLayout.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    manualInputView.setVisibility(View.VISIBLE);
                    manualInputMode = false;
                } else {
                    finish();
                }
                break;
            case R.id.tv_cancel:
                listLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                addAccountLayout.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                manualInputView.setVisibility(View.VISIBLE);
                manualInputMode = false;
                break;
            case R.id.manual_input:
                // The check runs when the form opens, so at 14 entries the form opens and a 15th
                // can be added; at 15 only a toast shows.
                if (manualContacts.size() >= 15) {
                    Toast.makeText(InviteRegistrationActivity.this,
                            String.format(this.getString(R.string.invite_error_prompt), "15"), Toast.LENGTH_SHORT).show();
                    break;
                }
                listLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                manualInputView.setVisibility(View.GONE);
                addAccountLayout.setVisibility(View.VISIBLE);
                manualInputMode = true;
                break;
            case R.id.invite_sure:
                String username = usernameEdit.getText().toString();
                String usernum = phoneEdit.getText().toString();

                // Empty input is reported first, then format; only a number that passes both
                // creates a contact.
                if (TextUtils.isEmpty(usernum)) {
                    Toast.makeText(InviteRegistrationActivity.this,
                            R.string.invite_info_prompt, Toast.LENGTH_SHORT)
                            .show();
                } else if (!isValidPhoneNumber(usernum)) {
                    Toast.makeText(InviteRegistrationActivity.this,
                            R.string.num_info_prompt, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    ContactItem contatItem = new ContactItem();
                    contatItem.displayname = username;
                    contatItem.number = usernum;
                    contatItem.n_uid = 0;
                    contatItem.hasImage = false;
                    contatItem.isFromLocalContacts = false;
                    contatItem.isFromSearch = false;
                    contatItem.setAdminRole(false);
                    // isTopUser gives the entry the empty section letter, keeping it apart from
                    // the alphabetic sections.
                    contatItem.isChecked = true;
                    contatItem.isTopUser = true;
                    // Inserted only into the shown list and not into allContacts, so a later
                    // search rebuilds the display without hand entries; they still stay in
                    // manualContacts.
                    displayContacts.add(0, contatItem);
                    // Every later row shifts down by one, so the letter positions must be rebuilt.
                    buildLetterIndex(displayContacts);
                    contactsAdapter.notifyDataSetChanged();
                    manualContacts.add(contatItem);
                    usernameEdit.setText("");
                    phoneEdit.setText("");
                    listLayout.setVisibility(View.VISIBLE);

                    contactsListView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    addAccountLayout.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    manualInputView.setVisibility(View.VISIBLE);
                    manualInputMode = false;
                }
                // Recomputed on every confirm, including failed validation.
                if (manualContacts.size() > 0) {
                    submitButton.setClickable(true);
                } else {
                    submitButton.setClickable(false);
                }
                break;
            case R.id.ll_invite_group:
                Intent intent = new Intent(InviteRegistrationActivity.this,
                        GroupTreeActivity.class);
                // The picker receives the current group id so it can show the present choice.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("invite_group", "invite_group");
                intent.putExtra("current_group", checkedGroup);
                startActivityForResult(intent, 11);
                break;
        }
    }

    /**
     * Starts a section wherever a row's letter differs from the row before it; row 0 compares
     * against " ", so it always starts one. Example: letters [A, A, B] give A→0, B→2 and
     * sectionLetters [A, null, B]. A hand entry at row 0 maps "" to 0, and a letter that appears
     * again after a gap overwrites its earlier position.
     */
    private void buildLetterIndex(ArrayList<ContactItem> list) {
        letterPositions = new HashMap<String, Integer>();
        sectionLetters = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String currentStr = getSectionLetter(list.get(i));
            String previewStr = (i - 1) >= 0 ? getSectionLetter(list
                    .get(i - 1)) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = getSectionLetter(list.get(i));
                letterPositions.put(name, i);
                sectionLetters[i] = name;
            }
        }
    }

    /**
     * Top users get ""; otherwise the result is the uppercased first character of the trimmed
     * pinyin if it is an ASCII letter, and "#" in every other case, including null or blank
     * pinyin. Example: " li" gives "L" and "3d" gives "#".
     */
    private static String getSectionLetter(ContactItem contactItem) {
        String sectionLetter = "#";
        if (contactItem.isTopUser) {
            sectionLetter = "";
        } else {
            String pinyin = contactItem.pinyin;
            if (pinyin == null) {
                return sectionLetter;
            }
            if (pinyin.trim().length() == 0) {
                return sectionLetter;
            } else {
                char firstLetter = pinyin.trim().substring(0, 1).charAt(0);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if (pattern.matcher(firstLetter + "").matches()) {
                    sectionLetter = (firstLetter + "").toUpperCase();
                }
            }
        }
        return sectionLetter;
    }

    /**
     * Public so the submit listener class can start it; the network call runs off the main thread,
     * and the result handling runs on it.
     */
    public final class RegisterContactsTask extends
            AsyncTask<Object, Integer, HashMap<String, String>> {

        @Override
        protected final HashMap<String, String> doInBackground(Object... arg0) {

            return WebService.getInstance(InviteRegistrationActivity.this)
                    .createUsers(manualContacts, checkedGroup);
        }

        @Override
        protected final void onPostExecute(
                HashMap<String, String> registerResults) {
            // Any registered number triggers a background sync of local contacts.
            if (registerResults.size() > 0) {
                String province = new PreferenceStore(
                        InviteRegistrationActivity.this).getString("province",
                        "Jiangsu");
                if (!TextUtils.isEmpty(province)) {
                    province.equals("Beijing");
                }
                new SaveLocalContactsTask().execute(new Integer[] {});
            }
            // Results are keyed by number; each manual contact whose number is absent gets a long
            // toast naming it as failed.
            for (ContactItem data : manualContacts) {
                if (!registerResults.containsKey(data.number)) {
                    Toast.makeText(
                            InviteRegistrationActivity.this,
                            getString(R.string.user)
                                    + data.displayname
                                    + getString(R.string.registerFail),
                            Toast.LENGTH_LONG).show();
                }
            }
            // The screen closes whether or not some registrations failed.
            InputUtils.hideSoftInput();
            finish();
        }

    }

    /**
     * Syncs only when the network is connected, and reloads from the database after the sync
     * whatever its outcome; the returned flag is passed to onPostExecute, which only calls super.
     */
    private final class SaveLocalContactsTask extends
            AsyncTask<Object, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Object[] params) {
            boolean loadSucceed = false;

            DBHelper.getInstance();
            if (DBHelper.isNetworkConnected(
                    InviteRegistrationActivity.this)) {
                loadSucceed = DBHelper.getInstance().sync(
                        (Context) ((BaseActivity) InviteRegistrationActivity.this).app,
                        WebUrlManager.getInstance().getUserName(),
                        WebUrlManager.getInstance().getSipUri(),
                        WebUrlManager.getInstance().getServerPort());
                DBHelper.getInstance().loadFromDatabase(
                        ((BaseActivity) InviteRegistrationActivity.this).app,
                        true);
            }
            return loadSucceed;
        }

        @Override
        protected final void onPostExecute(Boolean loadSucceed) {
            super.onPostExecute(loadSucceed);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows the touched letter, jumps to that section's first row if it is indexed, and restarts a
     * 500 ms hide timer, so repeated touches keep the overlay visible.
     */
    private final class LetterTouchHandler implements LetterListView.OnTouchingLetterChangedListener {
        @Override
        public final void onTouchingLetterChanged(String s) {
            letterOverlay.setText(s.toUpperCase());
            letterOverlay.setVisibility(View.VISIBLE);

            if (letterPositions.get(s) != null) {
                int position = letterPositions.get(s);
                contactsListView.setSelection(position);
            }

            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 500);
        }
    }

    private final class HideOverlayTask implements Runnable {
        @Override
        public final void run() {
            letterOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Orders contacts by lowercased pinyin with String.compareTo; every item must have non-null
     * pinyin.
     */
    private final class PinyinComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            ContactItem o1 = (ContactItem) arg0;
            ContactItem o2 = (ContactItem) arg1;
            String py1 = o1.pinyin.toLowerCase();
            String py2 = o2.pinyin.toLowerCase();
            return py1.compareTo(py2);
        }
    }

    /**
     * Created at field initialization with a reference to this activity, before onCreate assigns
     * any views.
     */
    private View.OnClickListener submitClickListener = new InviteSendClickListener(this);

    
    private TextWatcher searchWatcher = new ContactSearchTextWatcher2(this);
}

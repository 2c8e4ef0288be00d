/*
 * Drives the dialer tab: keys from the dial pad are inserted into the digits field, each change
 * starts or feeds a background contact search, and results come back as messages to syncHandler.
 * The same fragment shows the call log, a connecting or failed banner, and dialogs for placing
 * calls and deleting log entries, and hands numbers to CallUtils to dial. The search thread and
 * the UI thread share current and searching under the fragment's own lock, and the allContacts
 * cache is built lazily by the search. onCreateView must run before the other view-touching
 * methods, since it fills the view fields and registers the broadcast receiver that onDestroyView
 * removes.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.ui.adapters.DialerCallLogAdapter;
import com.obvaren.emicall.ui.adapters.SearchContactAdapter;
import com.obvaren.emicall.utils.AttachableActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DialToneFeedback;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.Dialpad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment is its own click listener for the call button, keyboard toggle, digits field, call
 * pad and dialer tab, and its own scroll listener for both lists, so those handlers all pass
 * through onClick and onScrollStateChanged below.
 */
public class DialerFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
        AbsListView.OnScrollListener, SearchContactAdapter.SearchWipeListener, Dialpad.DialpadListener {
    public static final String TAG = "DialerFragment";
    TextView tv_dial_title;
    ImageButton deleteNum;
    private PreferenceStore prefProviderWrapper;
    private Button btn_add_contact;
    private Button btn_delete_log;
    RadioButton dialerTab;
    RadioButton meetingTab;
    RadioButton contactTab;
    RelativeLayout rlMessage;
    RelativeLayout rlContacts;
    RelativeLayout rlSetting;
    LinearLayout ivCall;
    RelativeLayout rlGsmCall;

    AlertDialog dialog;
    AlertDialog mChooseDialog;
    /**
     * Latest input waiting to be searched, or null when there is none; written by the UI thread
     * and read and cleared by findByT9, always inside synchronized(this).
     */
    String current;
    EditText digits;
    LinearLayout callPad;
    private Dialpad dialPad;
    private DialToneFeedback dialFeedback;
    ListView lvCalllog;
    ListView lvSearchList;
    DialerCallLogAdapter callLogAdapter;
    SearchContactAdapter searchContactAdapter;
    LinearLayout emptyCall;
    LinearLayout listLayout;
    EmiCallApplication app;
    /**
     * True while a search thread is running; keyPressed and deleteChar start a new thread only
     * when this is false, otherwise they leave the text in current for the running thread.
     */
    private boolean searching = false;
    View view;
    /**
     * Backing list of callLogAdapter; its size alone decides whether the empty-log placeholder or
     * the list is shown.
     */
    ArrayList<CallLogItem> callLoglist = new ArrayList<CallLogItem>();
    ArrayList<CallLogItem> subLoglist = new ArrayList<CallLogItem>();
    ArrayList<ContactItem> searchList = new ArrayList<ContactItem>();
    int lengthOfText = 0;
    private ImageView keyboard_show;
    private LinearLayout ll_keyboard_control;
    private LinearLayout ll_connecting;
    private RelativeLayout netFail;
    private RelativeLayout title;
    /**
     * True between onAttach and onDetach; the dialer tab only toggles the pad while this holds.
     */
    private boolean isAttach = false;
    /**
     * Set false on resume and true on destroy; volatile so threads other than the UI thread see
     * the latest value without locking.
     */
    volatile boolean exitCallLog = false;
    PopupWindow popup = null;
    /**
     * getCallLog starts a loader thread only while this is false, so it is what stops two loaders
     * running together.
     */
    boolean isGetttingCallLog = false;
    /**
     * When set before the view is created, onCreateView puts it into the digits field and dials it
     * straight away.
     */
    private String number;
    /**
     * Zero means the app is still trying to reach the server, so the connecting row shows; any
     * non-zero value makes updateNetworkConnectState show the failure banner instead.
     */
    int currentConnectTime = 0;
    private AttachableActivity host;

    /**
     * What syncHandler does on each code depends on DialerHandler; here MESSAGE_SEARCH_SYNC
     * carries a sorted result list and MESSAGE_SERVER_CONNECT is the delayed connect timeout.
     */
    public static final int MESSAGE_TO_SYNC = 5;
    public static final int MESSAGE_SEARCH_SYNC = 6;
    public static final int MESSAGE_GET_CALL_LOG = 7;
    public static final int MESSAGE_SERVER_CONNECT = 8;

    /**
     * Delay in milliseconds before MESSAGE_SERVER_CONNECT fires, and also the value that marks a
     * failed connection in currentConnectTime.
     */
    public static final int TIMEOUT = 25000;

    /**
     * Search source built on the first search from the web contact list with local contacts
     * appended; onDestroy drops it so the next search rebuilds it.
     */
    List<ContactItem> allContacts;

    /**
     * Opens a bottom-anchored menu for one call log row: one button adds the number as a contact,
     * the other leads to deletion, and both listeners get the row and its position.
     */
    public void showMenuDialog(final String[] selIds, final CallLogItem item, final int position) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View v = factory.inflate(R.layout.dialer_menu_dialog, null);// 得到加载view
        mChooseDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle).create();// 创建对话框
        btn_add_contact = (Button) v.findViewById(R.id.btn_add_contact);
        btn_delete_log = (Button) v.findViewById(R.id.btn_delete_log);
        btn_add_contact.setOnClickListener(new CallLogEditClickListener(this,item));
        btn_delete_log.setOnClickListener(new CallLogOptionClickListener(this, selIds, item, position));
        Window window = mChooseDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // setContentView comes after show because the dialog installs its default layout when
        // first shown and would replace a view set earlier.
        mChooseDialog.show();
        mChooseDialog.setContentView(v);
        mChooseDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Asks before dialing; an empty or null number shows nothing, and the confirm button hands off
     * to CallSipClickListener.
     */
    private void dialConfirmDialog(final String number) {
        if (!TextUtils.isEmpty(number)) {
            dialog = new AlertDialog.Builder(getActivity()).create();// 创建对话框
            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View v = factory.inflate(R.layout.confirm_dialog_corners, null);// 得到加载view
            TextView confirm = (TextView) v.findViewById(R.id.txt_confirm);
            TextView cancel = (TextView) v.findViewById(R.id.txt_cancel);
            TextView content = (TextView) v.findViewById(R.id.txt_info);
            String show = number;
            content.setText(show);
            confirm.setText(getResources().getString(R.string.dial));
            cancel.setOnClickListener(new DialerDialogCancelListener(this));
            confirm.setOnClickListener(new CallSipClickListener(this));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.StyleScale);
            dialog.show();
            dialog.setContentView(v);
        }
    }

    /**
     * Second step of deleting a log row: the confirm button runs DeleteLogConfirmListener with the
     * same ids, item and position passed down from the menu.
     */
    final void buildConfirmDialog(final String[] selIds, final CallLogItem item, final int position) {
        dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle).create();// 创建对话框
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View v = factory.inflate(R.layout.confirm_dialog, null);// 得到加载view
        TextView confirm = (TextView) v.findViewById(R.id.txt_confirm);
        TextView cancel = (TextView) v.findViewById(R.id.txt_cancel);
        TextView content = (TextView) v.findViewById(R.id.txt_info);
        content.setText(R.string.confirmDelete);
        cancel.setOnClickListener(new DialerDismissClickListener(this));
        confirm.setOnClickListener(new DeleteLogConfirmListener(this, selIds, item, position));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.setContentView(v);
    }

    /**
     * Removes the row from the in-memory list and refreshes the adapter before touching the
     * database, so the list updates even while the deletes run; position must still point at item
     * in callLoglist.
     */
    final void deleteRelativeLog(final String[] selIds, final CallLogItem item, final int position) {
        // selIds is used only for this log line; the ids actually deleted come from the item.
        Logger.info(TAG, "Delete Record:" + selIds.length + "," + item.getCallLogId());
        callLoglist.remove(position);
        callLogAdapter.notifyDataSetChanged();
        String logIds = item.getCallLogId();
        // A row can stand for several records whose ids are joined by commas: "12,15" deletes 12
        // and 15, while "12" splits to one part and the whole string is deleted as one id.
        String[] splitIds = logIds.split(",");
        if (splitIds.length > 1) {
            for (String id : splitIds) {
                DBHelper.getInstance().deleteCallLog(id);
            }
        } else {
            DBHelper.getInstance().deleteCallLog(logIds);
        }
    }

    /**
     * Reads whether any network is available at creation to seed the connect state: with a network
     * the banner starts as connecting, without one currentConnectTime is TIMEOUT so the failure
     * banner is shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EmiCallApplication) getActivity().getApplication();
        prefProviderWrapper = new PreferenceStore(getActivity());
        final ConnectivityManager connManager = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            final NetworkInfo ni = connManager.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable()) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        } else {
            isConnected = false;
        }
        if (isConnected) {
            currentConnectTime = 0;
        } else {
            currentConnectTime = TIMEOUT;
        }
        Logger.setFileLogging(prefProviderWrapper.isFileLoggingEnabled());
        Logger.info(TAG, "OnCreate");
    }

    /**
     * The view is inflated only once and kept in the field; later calls reuse it, which works
     * because onDestroyView detaches it from its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "OnCreateView");
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialer_fragment, container, false);
            // Many controls are looked up in the host activity's layout, not in the fragment's, so
            // the activity must contain these ids or the casts and listener calls here fail.
            ivCall = (LinearLayout) getActivity().findViewById(R.id.iv_emi_home_call);
            ll_keyboard_control = (LinearLayout) view.findViewById(R.id.ll_keyboard_control);
            ll_keyboard_control.setVisibility(View.GONE);

            rlGsmCall = (RelativeLayout) getActivity().findViewById(R.id.rl_gsm_call);
            dialerTab = (RadioButton) getActivity().findViewById(R.id.iv_tab_dialer);
            meetingTab = (RadioButton) getActivity().findViewById(R.id.iv_tab_application);
            contactTab = (RadioButton) getActivity().findViewById(R.id.iv_tab_contacts);
            rlMessage = (RelativeLayout) getActivity().findViewById(R.id.rl_message);
            rlContacts = (RelativeLayout) getActivity().findViewById(R.id.rl_tab_contacts);
            rlSetting = (RelativeLayout) getActivity().findViewById(R.id.rl_me);

            rlGsmCall.setOnClickListener(this);
            // Setting a click listener makes a view clickable, so this call must follow it to keep
            // the call button inactive until something enables it again.
            rlGsmCall.setClickable(false);

            dialerTab.setOnClickListener(this);
            emptyCall = (LinearLayout) view.findViewById(R.id.ll_empty_call);
            listLayout = (LinearLayout) view.findViewById(R.id.ll_listview);
            deleteNum = (ImageButton) getActivity().findViewById(R.id.delete_Button);
            deleteNum.setOnLongClickListener(mLongDeleteNum);
            deleteNum.setOnClickListener(mDeleteNum);
            deleteNum.setVisibility(View.GONE);
            keyboard_show = (ImageView) getActivity().findViewById(R.id.keyboard_show);
            keyboard_show.setOnClickListener(this);
            netFail = (RelativeLayout) view.findViewById(R.id.rl_net_fail);
            ll_connecting = (LinearLayout) view.findViewById(R.id.ll_connecting);
            netFail.setOnClickListener(new NetFailClickListener(this));

            tv_dial_title = (TextView) view.findViewById(R.id.tv_dial_title);

            digits = (EditText) view.findViewById(R.id.dial_digitsText);
            digits.setOnLongClickListener(new DialerPasteLongClickListener(this));
            digits.setOnClickListener(this);
            digits.addTextChangedListener(watcher);
            CharSequence searchContact = getResources().getText(R.string.search_contact);
            SpannableString ss = new SpannableString(searchContact);
            // The hint is drawn at 18 density-independent pixels, set through a span because the
            // hint shares the field's text size otherwise.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            digits.setHint(new SpannedString(ss));
            // A preset number is dialed as soon as the view exists; call_sip reads it back from
            // the digits field, so setText must come first.
            if (number != null) {
                digits.setText(number);
                digits.setSelection(number.length());
                call_sip(1);
            }
            dialPad = (Dialpad) view.findViewById(R.id.dialPad);

            callPad = (LinearLayout) view.findViewById(R.id.callpad);
            title = (RelativeLayout) view.findViewById(R.id.calllog_title);

            callPad.setOnClickListener(this);
            dialPad.setOnDialKeyListener(this);
            lvCalllog = (ListView) view.findViewById(R.id.lv_calllogs);
            lvCalllog.setDivider(null);
            lvSearchList = (ListView) view.findViewById(R.id.lv_search_contact);
            callLogAdapter = new DialerCallLogAdapter(getActivity(), callLoglist);
            lvCalllog.setAdapter(callLogAdapter);
            lvCalllog.setOnItemLongClickListener(longClickMenu);
            lvCalllog.setOnItemClickListener(calllogListener);
            lvCalllog.setItemsCanFocus(true);
            lvCalllog.setOnScrollListener(this);

            // The search adapter gets the digits field itself, and its wipe callback comes back to
            // wipe_search here.
            searchContactAdapter = new SearchContactAdapter(getActivity(), searchList, digits, 0);
            lvSearchList.setAdapter(searchContactAdapter);
            searchContactAdapter.setWipeListener(this);
            lvSearchList.setOnScrollListener(this);
            lvSearchList.setOnItemClickListener(searchListItemClickListener);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("load_localcontact");
        filter.addAction("calllogs_update");
        filter.addAction("load_webcontact");
        filter.addAction("com.service.dial.onBackPressed");
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction("com.service.ACCOUNT_STATUS_CHANGED");
        filter.addAction("com.service.ACTION_SIP_ENTERPRISE_SERVER_STOPED");
        filter.addAction("number_update");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context every time a view is created, and
        // onDestroyView unregisters it each time.
        getActivity().getApplicationContext().registerReceiver(regStateReceiver, filter);
        // Each new view starts with the pad open, which also sets the tab bar and application
        // flags to match the current input.
        setCallPadShow(true);
        return view;
    }

    /**
     * Shows or hides the dial pad and swaps the bottom bar to match; it does nothing while the
     * fragment is not added, since the views and activity may not be available.
     */
    public void setCallPadShow(boolean isShow) {
        if (isAdded()) {
            if (isShow) {
                callPad.setVisibility(View.VISIBLE);
                digits.setVisibility(View.VISIBLE);
                tv_dial_title.setVisibility(View.GONE);
                // With digits present the call button replaces every tab; with none the tabs
                // return. The flag passed to setSipRegistered follows whether the call button is
                // shown.
                if (digits.getText().length() > 0) {
                    ivCall.setVisibility(View.VISIBLE);

                    meetingTab.setVisibility(View.GONE);
                    rlMessage.setVisibility(View.GONE);
                    rlContacts.setVisibility(View.GONE);
                    rlSetting.setVisibility(View.GONE);
                    contactTab.setVisibility(View.GONE);
                    dialerTab.setVisibility(View.GONE);
                    app.setSipRegistered(true);
                } else {
                    ivCall.setVisibility(View.GONE);
                    meetingTab.setVisibility(View.VISIBLE);
                    rlMessage.setVisibility(View.VISIBLE);
                    rlContacts.setVisibility(View.VISIBLE);
                    rlSetting.setVisibility(View.VISIBLE);
                    contactTab.setVisibility(View.VISIBLE);
                    dialerTab.setVisibility(View.VISIBLE);
                    app.setSipRegistered(false);
                }
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_foot_dial_press_on);
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // intrinsic size first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                dialerTab.setCompoundDrawables(null, drawable, null, null);
                app.setAutoCallback(true);
            } else {
                callPad.setVisibility(View.GONE);
                ivCall.setVisibility(View.GONE);
                // A closed pad still shows the typed number; only an empty field gives way to the
                // title.
                if (digits.getText().length() <= 0) {
                    digits.setVisibility(View.GONE);
                    tv_dial_title.setVisibility(View.VISIBLE);
                }
                contactTab.setVisibility(View.VISIBLE);
                dialerTab.setVisibility(View.VISIBLE);
                meetingTab.setVisibility(View.VISIBLE);
                rlMessage.setVisibility(View.VISIBLE);
                rlContacts.setVisibility(View.VISIBLE);
                rlSetting.setVisibility(View.VISIBLE);
                app.setSipRegistered(false);
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_foot_dial_press_off);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                dialerTab.setCompoundDrawables(null, drawable, null, null);
                app.setAutoCallback(false);
            }
        }
    }

    /**
     * Detaches the cached view so the next onCreateView can attach it to a new container, releases
     * the dial pad, and undoes the receiver registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        super.onDestroyView();
        ((ViewGroup) view.getParent()).removeView(view);
        dialPad.release();
        getActivity().getApplicationContext().unregisterReceiver(regStateReceiver);
    }

    @Override
    public void onDetach() {
        Logger.info(TAG, "onDetach");
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
    }

    /**
     * Reopens the pad whenever the tab becomes visible, but only after onCreateView has filled
     * callPad.
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
    	if (isVisibleToUser&&callPad!=null) {
			setCallPadShow(true);
		}
	}

    /**
     * The argument is ignored; the choice rests only on whether callLoglist is empty.
     */
    final void isShowEmptyCall(int i) {
        if (callLoglist.size() == 0) {
            emptyCall.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyCall.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the character just before the cursor: "1234" with the cursor at 4 becomes "123" with
     * the cursor at 3; with the cursor at 0 the text is set back unchanged and the cursor stays at
     * 0.
     */
    public void deleteChar() {
        if (digits.getText().length() == 0) {
            return;
        }
        String inputContent = digits.getText().toString();
        StringBuilder inputContentBuffer = new StringBuilder(inputContent.trim());
        if (inputContentBuffer.length() > 0) {
            int index = digits.getSelectionStart();
            if (index > 0) {
                inputContentBuffer = inputContentBuffer.delete(digits.getSelectionStart() - 1,
                        digits.getSelectionStart());
            }
            digits.setText(inputContentBuffer.toString());
            if (index > 0) {
                digits.setSelection(index - 1);
            } else {
                digits.setSelection(0);
            }
        }

        // Remaining text is queued for search in the same way keyPressed does it; an emptied field
        // instead returns to the call log or its empty placeholder.
        if (digits.getText().length() != 0) {
            final String number = digits.getText().toString().trim();
            synchronized (this) {
                current = number;
                if (!searching) {
                    searching = true;
                    Thread sh = new T9SearchThread(this);
                    sh.start();
                }
            }
        } else {
            isShowEmptyCall(callLoglist.size());
            lvSearchList.setVisibility(View.GONE);
            lvCalllog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The type argument is not used. Dialing the current account's own number only shows a toast;
     * any other text, including an empty one, is cleared from the field and passed to CallUtils.
     */
    void call_sip(int type) {
        String number = digits.getText().toString();
        if (number.equals(EmiCallApplication.getCurrentSipProfile().accountNumber)) {
            Toast.makeText(	getActivity(), getActivity().getResources().getString(R.string.call_prompt), Toast.LENGTH_SHORT).show();
        } else {
            digits.setText("");
            app.setSipRegistered(false);
            CallUtils.callNumber(getActivity(), number, "com.phone.action.DIALER");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "On Start");
    }

    /**
     * Restores the pad, hides the soft keyboard and refreshes the connect banner, then creates the
     * tone player once and refreshes it, since onPause releases it without dropping the object.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        dialPad.resume();
        hideInputMethod(digits);
        updateNetworkConnectState();
        if (dialFeedback == null) {
            dialFeedback = new DialToneFeedback(getActivity());
        }
        dialFeedback.refresh();

        // With text in the field the search list is shown; otherwise the call log or its
        // placeholder, by the same rule as isShowEmptyCall.
        if (digits.getText().length() > 0) {
            lvSearchList.setVisibility(View.VISIBLE);
            emptyCall.setVisibility(View.GONE);
            lvCalllog.setVisibility(View.GONE);
        } else {
            lvSearchList.setVisibility(View.GONE);
            if (callLoglist.size() == 0) {
                emptyCall.setVisibility(View.VISIBLE);
                lvCalllog.setVisibility(View.GONE);
            } else {
                emptyCall.setVisibility(View.GONE);
                lvCalllog.setVisibility(View.VISIBLE);
            }
        }
        // Clears the stop flag before asking the handler to load the log, so a load started now is
        // not treated as cancelled.
        exitCallLog = false;
        syncHandler.sendEmptyMessage(MESSAGE_GET_CALL_LOG);
    }

    /**
     * The host activity must implement AttachableActivity, otherwise this cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttach = true;
        host = (AttachableActivity) activity;
        host.attach();
    }

    public static SipProfile accountToUse = null;

    /**
     * Opens the system screen for a new contact with the phone field filled with number.
     */
    final void openContactsEdit(String number) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        startActivity(intent);
    }

    boolean isConnected;

    /**
     * Three states: an active SIP connection hides both rows and resets the counter; an inactive
     * one with counter 0 shows the connecting row and schedules the timeout message 25 seconds
     * out; an inactive one with any other counter shows the failure banner and cancels the pending
     * timeout.
     */
    final void updateNetworkConnectState() {
        if (netFail != null) {
            if (app.isSipActive()) {
                netFail.setVisibility(View.GONE);
                ll_connecting.setVisibility(View.GONE);
                syncHandler.removeMessages(MESSAGE_SERVER_CONNECT);
                currentConnectTime = 0;
                Logger.info(TAG, "NET Availabe");
            } else {
                Logger.info(TAG, "updateNetworkConnectState currentConnectTime:" + currentConnectTime);
                if (currentConnectTime == 0) {
                    netFail.setVisibility(View.GONE);
                    ll_connecting.setVisibility(View.VISIBLE);
                    syncHandler.sendEmptyMessageDelayed(MESSAGE_SERVER_CONNECT, TIMEOUT);
                } else {
                    ll_connecting.setVisibility(View.GONE);
                    netFail.setVisibility(View.VISIBLE);
                    syncHandler.removeMessages(MESSAGE_SERVER_CONNECT);
                }
                Logger.info(TAG, "NET Fail");
            }
        }
    }

    /**
     * Forces the failure state at once; 25000 equals TIMEOUT, so later calls to
     * updateNetworkConnectState keep showing the banner until an active SIP connection resets the
     * counter to 0.
     */
    final void updateNetworkConnectStateServerStop() {
        if (ll_connecting != null) {
            ll_connecting.setVisibility(View.GONE);
        }
        if (netFail != null) {
            netFail.setVisibility(View.VISIBLE);
        }
        currentConnectTime = 25000;
        syncHandler.removeMessages(MESSAGE_SERVER_CONNECT);
    }

    /**
     * Loading runs on ContactLoadThread so the UI thread is not blocked.
     */
    final void createAllContacts() {
        Thread getContactsT = new ContactLoadThread(this, "createContacts");
        getContactsT.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        // The player is kept and refreshed in onResume.
        dialFeedback.release();
    }

    /**
     * Marks call log loading as stopped, drops the contact cache, closes any popup and removes a
     * pending connect timeout so the handler has nothing left to deliver for this fragment.
     */
    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        if (!exitCallLog) {
            Logger.info(TAG, "onDestroy exitCallLog");
            isGetttingCallLog = false;
            exitCallLog = true;
        }
        if (allContacts != null) {
            allContacts.clear();
            allContacts = null;
        }
        // onDestroyView normally unregistered the receiver already; unregistering it again throws,
        // and the catch absorbs that.
        try {
            getActivity().getApplicationContext().unregisterReceiver(regStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroy();
        syncHandler.removeMessages(MESSAGE_SERVER_CONNECT);
    }

    final void getCallLog() {
        Logger.info(TAG, "DialerFragment getCallLog()");
        if (!isGetttingCallLog) {
            Thread getCallLogT = new CallLogLoadThread(this, "Loading");
            getCallLogT.start();
        }
    }

    /**
     * Returns the CRM customer name for the number, or the number itself when there is no match or
     * the name is empty.
     */
    final String getWebName(String number) {
        String name = "";
        CRMItem crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(app, number);
        if (crmItem != null) {
            name = crmItem.cm_name;
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return number;
    }

    /**
     * number must not be null. A leading "01" that is not "010" loses its first digit, so
     * "013812345678" becomes "13812345678" while "0105551234" stays; anything from the first
     * underscore on is then cut, so "8001_2" becomes "8001".
     */
    final String checkNumber(String number) {
        if (number.startsWith("01") && !number.startsWith("010")) {
            number = number.substring(1);
        }
        if (!TextUtils.isEmpty(number) && number.contains("_")) {
            number = number.substring(0, number.indexOf("_"));
        }
        return number;
    }

    /**
     * Only a contact from a non-local esn head whose head plus number equals number exactly, and
     * which has a non-empty esndisplay, gets the formatted form; every other case returns number
     * unchanged.
     */
    final String getDisplayNumber(ContactItem contactItem, String number) {
        if (!UserSession.getInstance().isLocalEsn(contactItem.n_esnhead)) {
            if ((contactItem.n_esnhead + contactItem.number).equals(number)) {
                if (!TextUtils.isEmpty(contactItem.esndisplay)) {
                    number = UserSession.getInstance().formatNumber(contactItem.number, contactItem.esndisplay, "");
                }
            }
        }
        return number;
    }

    /**
     * Plays the key's tone before the text changes, then inserts the key at the cursor.
     */
    @Override
    public void onTrigger(int keyCode, int dialTone) {
        dialFeedback.playTone(dialTone);
        keyPressed(keyCode);
    }

    /**
     * Inserts at the selection end, so typing in the middle of a number works; the cursor then
     * moves one past the new character.
     */
    private void keyPressed(int keyCode) {
        int keyIn = digits.getSelectionEnd();
        StringBuilder inputContent = new StringBuilder(digits.getText().toString());
        String number;

        if (keyCode == KeyEvent.KEYCODE_STAR) {
            number = inputContent.insert(keyIn, "*").toString();
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            number = inputContent.insert(keyIn, "#").toString();
        } else if (keyCode == KeyEvent.KEYCODE_PLUS) {
            number = inputContent.insert(keyIn, "+").toString();
        } else {
            // Android numbers KEYCODE_0 to KEYCODE_9 as 7 to 16, so subtracting 7 gives the digit,
            // and insert writes that int as text: KEYCODE_5 is 12 and inserts "5".
            number = inputContent.insert(keyIn, keyCode - 7).toString();
        }
        // The new text becomes the pending input; a thread is started only if none runs, otherwise
        // the running one picks up this text when its pass ends.
        synchronized (this) {
            current = number;
            if (!searching) {
                searching = true;
                Thread searchThread = new T9SearchTextThread(this, number);
                searchThread.start();
            }
        }
        digits.setText(number);
        digits.setSelection(keyIn + 1, keyIn + 1);
    }

    /**
     * Runs on a search thread and repeats until no input is pending, so fast typing collapses into
     * passes over the latest text: "1", "12", "123" typed during one pass leave only "123" for the
     * next. Because callers leave current set when they start the thread, the first text is
     * usually searched a second time before the loop stops.
     */
    final void findByT9(String number) {
        while (true) {
            searching = true;
            List<ContactItem> selectList = new ArrayList<ContactItem>();
            if (allContacts == null) {
                allContacts = WebContactInfo.getInstance().getWebContactList();
                allContacts.addAll(LocalContactDBHelper.getInstance().getLocalSelectContactList());
            }
            // The preference picks between database plus number-only matching and the in-memory
            // search that also matches names.
            if (prefProviderWrapper.isDatabaseSearchEnabled()) {
                selectList.addAll(addToSearchList(number));
            } else {
                selectList.addAll(addToSearchList(number, allContacts));
            }
            // Sorted on this thread and handed to the UI through the handler, which owns the
            // result list from here on.
            Collections.sort(selectList, new ContactItemComparator());
            syncHandler.sendMessage(syncHandler.obtainMessage(MESSAGE_SEARCH_SYNC, selectList));
            // Reading current, clearing it and resetting searching happen under the fragment's
            // lock, so input typed meanwhile either starts a new pass or a new thread.
            synchronized (this) {
                if (current == null) {
                    searching = false;
                    break;
                }
                // Input arrived while searching: search again with the latest text
                number = current;
                current = null;
            }
            continue;
        }
    }

    /**
     * Number-only search: input of one character returns an empty list, since both the database
     * query and every in-memory match require at least two characters.
     */
    private List<ContactItem> addToSearchList(String number) {
        List<ContactItem> searchList = new ArrayList<ContactItem>();
        List<ContactItem> dbSelectList = null;
        if (number.length() > 1) {
            dbSelectList = DBHelper.getInstance().searchContacts(number, null);
        }
        // A database hit is kept only if its main number or mobile contains the input, checked in
        // that order, and is tagged with callintype 2.
        if (dbSelectList != null) {
            for (ContactItem cItem : dbSelectList) {
                if (cItem.number.contains(number)) {
                    ContactItem contactItem = copySelectItem(cItem, 0);
                    contactItem.callintype = 2;
                    searchList.add(contactItem);
                } else if (cItem.mobile.contains(number)) {
                    ContactItem contactItem = copySelectItem(cItem, 1);
                    contactItem.callintype = 2;
                    searchList.add(contactItem);
                }
            }
        }
        // Each contact adds at most one entry, for the first field holding the input in the order
        // main, mobile, telephone, office, other; number and mobile are read without a null check,
        // so they must not be null.
        for (ContactItem cItem : allContacts) {
            String numberStr = cItem.number;
            String telPhone = cItem.mobile;
            String officePhone = cItem.telephone;
            String fax = cItem.office_phone;
            String shortPhone = cItem.other_phone;
            if (numberStr.contains(number) && number.length() > 1) {
                ContactItem contactItem = copySelectItem(cItem, 0);
                contactItem.callintype = 2;
                searchList.add(contactItem);
            } else if (telPhone.contains(number) && number.length() > 1) {
                ContactItem contactItem = copySelectItem(cItem, 1);
                contactItem.callintype = 2;
                searchList.add(contactItem);
            } else if (!TextUtils.isEmpty(officePhone) && officePhone.contains(number) && number.length() > 1) {
                ContactItem contactItem = copySelectItem(cItem, 2);
                contactItem.callintype = 2;
                searchList.add(contactItem);
            } else if (!TextUtils.isEmpty(fax) && fax.contains(number) && number.length() > 1) {
                ContactItem contactItem = copySelectItem(cItem, 3);
                contactItem.callintype = 2;
                searchList.add(contactItem);
            } else if (!TextUtils.isEmpty(shortPhone) && shortPhone.contains(number) && number.length() > 1) {
                ContactItem contactItem = copySelectItem(cItem, 4);
                contactItem.callintype = 2;
                searchList.add(contactItem);
            }
        }
        return searchList;
    }

    /**
     * In-memory search over numbers and names; the scan stops at the first null element. Phone
     * matches need two or more characters and get callintype 3, while name matches work from a
     * single digit and get 0 to 2, so after sorting name matches come first.
     */
    private List<ContactItem> addToSearchList(String number, List<ContactItem> allContacts) {
        List<ContactItem> searchList = new ArrayList<ContactItem>();
        for (int i = 0; i < allContacts.size(); i++) {
            ContactItem cItem = allContacts.get(i);
            if (cItem == null) {
                break;
            }
            String ipNumber = cItem.number;
            // pinYinToNum and shortName must not be null; the initials are turned into a digit
            // string so keypad digits can match them.
            String pinyin = cItem.pinYinToNum.toLowerCase();
            String displayname = cItem.displayname;
            String printword = FileUtils.toDigitString(cItem.shortName.toLowerCase());
            String mobilePhone = cItem.mobile;
            String telPhone = cItem.telephone;
            String officePhone = cItem.office_phone;
            String homePhone = cItem.other_phone;
            if (ipNumber.contains(number) && number.length() > 1) {
                ContactItem ipItem = copySelectItem(cItem, 0);
                ipItem.callintype = 3;
                searchList.add(ipItem);
            } else if (mobilePhone.contains(number) && number.length() > 1) {
                ContactItem mobileItem = copySelectItem(cItem, 1);
                mobileItem.callintype = 3;
                searchList.add(mobileItem);
            } else if (!TextUtils.isEmpty(telPhone) && telPhone.contains(number) && number.length() > 1) {
                ContactItem telItem = copySelectItem(cItem, 2);
                telItem.callintype = 3;
                searchList.add(telItem);
            } else if (!TextUtils.isEmpty(officePhone) && officePhone.contains(number) && number.length() > 1) {
                ContactItem officeItem = copySelectItem(cItem, 3);
                officeItem.callintype = 3;
                searchList.add(officeItem);
            } else if (pinyin != null && printword != null && displayname != null) {
                if (pinyin.contains(number) || printword.contains(number) || displayname.contains(number)) {
                    int local_flag = 1;
                    if (displayname.contains(number)) {
                        local_flag = 0;
                    } else if (printword.contains(number)) {
                        local_flag = 1;
                    } else if (pinyin.contains(number)) {
                        local_flag = 2;
                    }
                    // A contact not from local contacts lists its main number plus mobile and
                    // telephone when present; a local contact lists just one number, the first
                    // non-empty of mobile, telephone, office and home.
                    if (!cItem.isFromLocalContacts) {
                        ContactItem ipItem = copySelectItem(cItem, 0);
                        ipItem.callintype = (byte) local_flag;
                        searchList.add(ipItem);
                        if (!TextUtils.isEmpty(mobilePhone)) {
                            ContactItem mobileItem = copySelectItem(cItem, 1);
                            mobileItem.callintype = (byte) local_flag;
                            searchList.add(mobileItem);
                        }
                        if (!TextUtils.isEmpty(telPhone)) {
                            ContactItem telItem = copySelectItem(cItem, 2);
                            telItem.callintype = (byte) local_flag;
                            searchList.add(telItem);
                        }
                    } else {
                        if (!TextUtils.isEmpty(mobilePhone)) {
                            ContactItem mobileItem = copySelectItem(cItem, 1);
                            mobileItem.callintype = (byte) local_flag;
                            searchList.add(mobileItem);
                        } else if (!TextUtils.isEmpty(telPhone)) {
                            ContactItem telItem = copySelectItem(cItem, 2);
                            telItem.callintype = (byte) local_flag;
                            searchList.add(telItem);
                        } else if (!TextUtils.isEmpty(officePhone)) {
                            ContactItem officeItem = copySelectItem(cItem, 3);
                            officeItem.callintype = (byte) local_flag;
                            searchList.add(officeItem);
                        } else if (!TextUtils.isEmpty(homePhone)) {
                            ContactItem homeItem = copySelectItem(cItem, 4);
                            homeItem.callintype = (byte) local_flag;
                            searchList.add(homeItem);
                        }
                    }
                }
            }
        }
        return searchList;
    }

    /**
     * Builds a separate search row whose number is the field chosen by type: 0 main, 1 mobile, 2
     * telephone, 3 office, anything else other phone. numberBakup keeps the main number, and
     * callintype is left for the caller to set.
     */
    private ContactItem copySelectItem(ContactItem nItem, int type) {
        ContactItem contactItem = new ContactItem();
        if (type == 0) {
            contactItem.number = nItem.number;
        } else if (type == 1) {
            contactItem.number = nItem.mobile;
        } else if (type == 2) {
            contactItem.number = nItem.telephone;
        } else if (type == 3) {
            contactItem.number = nItem.office_phone;
        } else {
            contactItem.number = nItem.other_phone;
        }
        contactItem.isFromLocalContacts = nItem.isFromLocalContacts;
        contactItem.isChecked = nItem.isChecked;
        contactItem.mobile = nItem.mobile;
        contactItem.shortName = nItem.shortName;
        contactItem.pinyin = nItem.pinyin;
        contactItem.pinYinToNum = nItem.pinYinToNum;
        contactItem.displayname = nItem.displayname;
        contactItem.hasImage = nItem.hasImage;
        contactItem.isFromSearch = true;
        contactItem.type = type;
        contactItem.n_uid = nItem.n_uid;
        contactItem.n_esnhead = nItem.n_esnhead;
        contactItem.n_groups = nItem.n_groups;
        contactItem.esndisplay = nItem.esndisplay;
        contactItem.numberBakup = nItem.number;

        return contactItem;
    }

    /**
     * Consumes every key event it receives after logging its code.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.info(TAG, "On key" + keyCode);
        return true;
    }

    /**
     * Not consuming the long click leaves it to any other handling of the view.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callpad:
                callPad.requestFocus();
                break;
            case R.id.keyboard_show:
                Logger.info(TAG, "click  keyboard_show");
                setCallPadShow(false);
                break;
            case R.id.dial_digitsText:
                digits.requestFocus();
                digits.setCursorVisible(false);
                hideInputMethod(digits);
                break;
            case R.id.rl_gsm_call:
                // Call mode 1 keeps only digits and asks first, so "+86 138-1" is confirmed as
                // "861381"; any other mode dials the raw field text right away.
                int callMode_Model = prefProviderWrapper.getInt("set_call_mode", 0);
                if (callMode_Model == 1) {
                    String numToCall = digits.getText().toString().replaceAll("[^\\d]", "");
                    dialConfirmDialog(numToCall);
                } else {
                    call_sip(1);
                }
                break;
            case R.id.iv_tab_dialer:
                // Toggles the pad only once attached and after the views exist; the visible state
                // decides which way it flips.
                if (isAttach && callPad != null) {
                    boolean nowIsShow = callPad.isShown();
                    setCallPadShow(!nowIsShow);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Input still arrives from the dial pad, which writes into the field directly, so the system
     * keyboard is both blocked and closed if already open.
     */
    private void hideInputMethod(View v) {
        final EditText edittext = (EditText) v;
        edittext.setInputType(InputType.TYPE_NULL);// 设置EditView的tpye为空值，相当于屏蔽掉软键盘了
        edittext.setCursorVisible(false);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change on the call log or the search list closes the pad, making room
        // for the list.
        if (callPad.isShown()) {
            setCallPadShow(false);
        }
    }

    // Clears the input and shows the call log list again
    @Override
    public void wipe_search() {
        Logger.info(TAG, "wipe_search ");
        wipeText();
        // The guard covers calls that come before onCreateView has filled these fields.
        if (lvSearchList == null || emptyCall == null || lvCalllog == null)
            return;
        lvSearchList.setVisibility(View.GONE);
        if (callLoglist.size() == 0) {
            emptyCall.setVisibility(View.VISIBLE);
            lvCalllog.setVisibility(View.GONE);
        } else {
            emptyCall.setVisibility(View.GONE);
            lvCalllog.setVisibility(View.VISIBLE);
        }
    }

    public void wipeText() {
        if (digits != null) {
            digits.setText("");
        }
    }

    /**
     * Orders rows by ascending callintype, then by pinyin ignoring case; pinyin must be non-null.
     * A row with type 0 sorts before one with type 3 whatever their names.
     */
    private final class ContactItemComparator implements Comparator {
        private ContactItemComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            ContactItem c1 = (ContactItem) o1;
            ContactItem c2 = (ContactItem) o2;
            int result;
            if (c1.callintype == c2.callintype) {
                result = c1.pinyin.toLowerCase().compareTo(c2.pinyin.toLowerCase());
            } else {
                result = c1.callintype - c2.callintype;
            }
            return result;
        }
    }

    /**
     * Newest first: times 200 and 100 compare as -1, so the call at 200 comes first; equal times
     * compare as 0.
     */
    final class CallLogTimeComparator implements Comparator {
        CallLogTimeComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            int flag = 0;
            CallLogItem cl1 = (CallLogItem) o1;
            CallLogItem cl2 = (CallLogItem) o2;
            if (cl1.getCallTime() > cl2.getCallTime()) {
                flag = -1;
            } else if (cl1.getCallTime() == cl2.getCallTime()) {
                flag = 0;
            } else if (cl1.getCallTime() < cl2.getCallTime()) {
                flag = 1;
            }
            return flag;
        }
    }

    /**
     * These listeners and the handler are created with the fragment itself, before onCreate, and
     * each keeps a reference back to it.
     */
    private BroadcastReceiver regStateReceiver = new DialerReceiver(this);

    private AdapterView.OnItemLongClickListener longClickMenu = new DialerLogLongClickListener(this);

    private AdapterView.OnItemClickListener searchListItemClickListener = new SearchResultClickListener2(this);

    private AdapterView.OnItemClickListener calllogListener = new CallLogItemClickListener(this);

    private TextWatcher watcher = new DialerTextWatcher(this);

    /**
     * Public so the loader and search threads can post their MESSAGE_ codes here;
     * MESSAGE_SERVER_CONNECT is removed in several places so a stale timeout does not fire.
     */
    public Handler syncHandler = new DialerHandler(this);

    /**
     * These two listeners serve the delete button in the activity's layout, wired in onCreateView.
     */
    private View.OnClickListener mDeleteNum = new DeleteCharClickListener(this);

    private View.OnLongClickListener mLongDeleteNum = new ClearDigitsLongClickListener(this);
}

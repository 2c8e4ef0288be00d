/*
 * Dispatches broadcasts for the home activity on the action string, then updates EmiSipHome
 * fields, shows toasts, dialogs and popups, or starts work. The actions are checked in two
 * separate if/else chains that run one after the other. The first chain covers message counts,
 * download and sync completion, account clearing, hint popups, account status, call failures and
 * call transaction codes. The second chain covers notification counters, the update download,
 * screen on and off, new versions, auto answer and refresh flags. CLEAR_ACCOUNT defers itself
 * through MessageCache with a SyncIdleCondition while a sync is loading; otherwise it wipes data
 * and starts a ContactSyncThread. All state is shared through the held EmiSipHome instance.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MessageCache;
import com.obvaren.emicall.utils.UpdateManager;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 广播处理
 */
final class HomeActionReceiver extends BroadcastReceiver {

    /**
     * Every branch reads or writes fields of this activity, and the helper listeners it creates
     * reach the activity through this receiver.
     */
    HomeActionReceiver(EmiSipHome emisiphome) {
        this.home = emisiphome;
    }

    @Override
    public final void onReceive(Context context, Intent intent1) {

        // The action is dereferenced with equals and has no null check, so every intent delivered
        // here must carry an action.
        String action = intent1.getAction();
        Logger.info("EmiSipHome", (new StringBuilder("action:")).append(action).toString());

        if (action.equals("com.service.FILE_RECEIVED")
                || action.equals("com.service.GROUP_FILE_RECEIVED")
                || action.equals("com.service.MESSAGE_RECEIVED")
                || action.equals("com.service.NOTIFY_RECEIVED_GROUP")
                || action.equals("com.service.MESSAGE_RECEIVED_GROUP")
                || action.equals("FILE_DATA_CHANGEED")
                || action.equals("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE")
                || action.equals("com.service.ACTION_SIP_MESSAGE_CLEAR"))
        {
            // All of these message, file, group and voice-message actions lead to the same single
            // call that refreshes the home's number prompt.
            this.home.showNumPrompt();

        }
        else if (action.equals("download_finish"))
        {
            // In the share case, message 2 is posted by sync_data_finish instead, just before the
            // contact chooser opens.
            if (!this.home.isShareIntent)
                this.home.handler.sendEmptyMessage(2);
        }
        else if (action.equals("CLEAR_ACCOUNT"))
        {
            // The enterprise-state flag is reset first, whether the clear runs now or is deferred.
            this.home.prefProviderWrapper.put("ENTERPRISE_STATE_CHANGED", false);
            boolean flag3 = SyncServiceHelper.getInstance(this.home.getApplicationContext()).isDataLoading();
            // While a sync is loading, the clear is not run now. It is cached under the key
            // "CLEAR_ACCOUNT" with a condition that turns true only once isDataLoading reports
            // false.
            if (flag3)
            {
                Logger.info("EmiSipHome", "one download thread is on,save the msg then handle it next time");
                MessageCache.getInstance().cacheMessage(this.home, "CLEAR_ACCOUNT", new SyncIdleCondition(this));
            }
            else
            {
                // Any cached copy of this message is dropped before the clear runs now.
                MessageCache.getInstance().removeMessage("CLEAR_ACCOUNT");
                Toast.makeText(this.home, this.home.getString(R.string.switch_enterprise), Toast.LENGTH_SHORT).show();
                // The local data is wiped before the server, enterprise and token preferences are
                // reset. The reset runs before the resync starts, so the new sync begins from an
                // empty store.
                DBHelper.getInstance().clearAllData(true);
                this.home.prefProviderWrapper.put("contacts_download_finish", false);
                this.home.prefProviderWrapper.put("SYNC_ID", null);
                this.home.prefProviderWrapper.put("super_ip", null);
                this.home.prefProviderWrapper.put("ep_id", null);
                this.home.prefProviderWrapper.put("esndisplay", null);
                this.home.prefProviderWrapper.put("super_id", null);
                this.home.prefProviderWrapper.put("super_port", null);
                this.home.prefProviderWrapper.put("super_name", null);
                this.home.prefProviderWrapper.put("emicall_token", null);
                this.home.prefProviderWrapper.put("HAS_SET", null);
                this.home.prefProviderWrapper.put("IS_SUPER_IP", false);
                // The resync request sends the user name as "un", the value of getSipUri as "pwd",
                // and the enterprise id as "eid".
                ArrayList arraylist = new ArrayList();
                arraylist.add(new BasicNameValuePair("un", WebUrlManager.getInstance().getUserName()));
                arraylist.add(new BasicNameValuePair("pwd", WebUrlManager.getInstance().getSipUri()));
                arraylist.add(new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId()));

                (new ContactSyncThread(this, arraylist)).start();

                // Message 1 is posted right after the sync thread starts, without waiting for the
                // sync to finish.
                this.home.handler.sendEmptyMessage(1);
            }
        }
        else if (action.equals("com.obvaren.emicall.action.hint"))
        {
            this.home.app.getUiManager();
            // The popup is inflated from and shown over whichever activity is on top, not
            // necessarily the home activity.
            View view = AppActivityManager.getTopActivity().getLayoutInflater().inflate(R.layout.pop_dialog, null);
            final PopupWindow popwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView txt_dialog = (TextView) view.findViewById(R.id.tv_dialog_prompt);
            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

            // The intent is passed to the OK listener so it can later read the "num" and "action"
            // extras for the call it places.
            txt_dialog.setText(intent1.getStringExtra("text"));
            btn_ok.setOnClickListener(new PopupActionClickListener(this, popwindow, intent1));

            this.home.app.getUiManager();
            android.view.Window window = AppActivityManager.getTopActivity().getWindow();
            View content = window.getDecorView();
            // 17 is the value of Gravity.CENTER, so the popup is centered on the top activity's
            // decor view.
            popwindow.showAtLocation(content, 17, 0, 0);
        }
        else if (action.equals("sync_data_finish"))
        {
            // The version is checked only while SIP is active and no web version is known yet.
            // versionInWeb is filled in by the com.emicall.newversion branch.
            if (this.home.app.isSipActive())
            {
                if (TextUtils.isEmpty(this.home.versionInWeb))
                    this.home.checkVersion();
            }

            // First run defaults to true. The flag is cleared before the dialog is shown, so the
            // shortcut dialog appears at most once, and only when no shortcut exists.
            boolean flag = this.home.prefProviderWrapper.getBoolean("emicall_first_run", true);
            if (flag && !this.home.isAddShortCut())
            {
                this.home.prefProviderWrapper.put("emicall_first_run", false);
                this.home.showAddShortDialog();
            }

            // For a share launch, the contact chooser opens with request code 0 and the share
            // type, text and path. isShareIntent is then cleared so the later sync finishes do not
            // reopen the chooser.
            if (this.home.isShareIntent)
            {
                this.home.handler.sendEmptyMessage(2);

                Intent intent = new Intent(this.home, ChooseContactsActivity.class);
                intent.putExtra("is_share_intent", this.home.isShareIntent);
                intent.putExtra("share_type", this.home.share_type);
                intent.putExtra("share_text", this.home.share_text);
                intent.putExtra("share_path", this.home.share_path);

                this.home.startActivityForResult(intent, 0);
                this.home.isShareIntent = false;
            }
        }
        else if (action.equals("com.service.ACCOUNT_STATUS_CHANGED"))
        {
            // checkVersion runs only when a profile exists and its account is reported active.
            SipProfile sipprofile = WebUrlManager.getInstance().getProfile();
            if (sipprofile != null)
            {
                boolean flag1 = this.home.app.isAccountActive(sipprofile.accountId);
                if (flag1)
                    this.home.checkVersion();
            }
        }
        else if (!action.equals("com.service.SUBNOTIFY_CHANGED"))
            if (action.equals("com.obvaren.emicall.action.CALL_FAILED"))
            {
                // A missing code defaults to 0, which matches no branch, so no toast is shown.
                int i = intent1.getIntExtra("code", 0);

                // Each known failure code shows its own response string; for example, code 852
                // shows R.string.response_852. Codes not listed here are silently ignored.
                if (i == 850)
                    Toast.makeText(this.home, this.home.getString(R.string.response_850), Toast.LENGTH_SHORT).show();
                else if (i == 851)
                    Toast.makeText(this.home, this.home.getString(R.string.response_851), Toast.LENGTH_SHORT).show();
                else if (i == 863)
                    Toast.makeText(this.home, this.home.getString(R.string.response_863), Toast.LENGTH_SHORT).show();
                else if (i == 852)
                    Toast.makeText(this.home, this.home.getString(R.string.response_852), Toast.LENGTH_SHORT).show();
                else if (i == 853)
                    Toast.makeText(this.home, this.home.getString(R.string.response_853), Toast.LENGTH_SHORT).show();
                else if (i == 854)
                    Toast.makeText(this.home, this.home.getString(R.string.response_854), Toast.LENGTH_SHORT).show();
                else if (i == 855)
                    Toast.makeText(this.home, this.home.getString(R.string.response_855), Toast.LENGTH_SHORT).show();
                else if (i == 856)
                    Toast.makeText(this.home, this.home.getString(R.string.response_856), Toast.LENGTH_SHORT).show();
                else if (i == 857)
                    Toast.makeText(this.home, this.home.getString(R.string.response_857), Toast.LENGTH_SHORT).show();
                else if (i == 858)
                    Toast.makeText(this.home, this.home.getString(R.string.response_858), Toast.LENGTH_SHORT).show();
                else if (i == 859)
                    Toast.makeText(this.home, this.home.getString(R.string.response_859), Toast.LENGTH_SHORT).show();
                else if (i == 860)
                {
                    // Code 860 also revokes the current contact's meeting privilege. The contact
                    // is refreshed first, and flag2 limits the database write and contact refresh
                    // to the case where the privilege was actually set. The toast is shown in
                    // every case.
                    UserSession.refresh();
                    ContactItem contactitem = UserSession.getCurrentContact();
                    boolean flag2 = false;
                    if (contactitem != null)
                    {
                        if (contactitem.isMeetingPrivilege())
                        {
                            contactitem.setMeetingPrivilege(false);
                            flag2 = true;
                        }
                    }
                    if (flag2)
                    {
                        ContactDao.updateContact(this.home.getApplicationContext(), contactitem);
                        WebUrlManager.getInstance().refreshContact();
                    }
                    Toast.makeText(this.home, this.home.getString(R.string.response_860), Toast.LENGTH_SHORT).show();
                }
                else if (i == 861)
                    Toast.makeText(this.home, this.home.getString(R.string.response_861), Toast.LENGTH_SHORT).show();
                else if (i == 869)
                    Toast.makeText(this.home, this.home.getString(R.string.response_869), Toast.LENGTH_SHORT).show();
                else if (i == 822)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_822), Toast.LENGTH_SHORT).show();
                }
                else if (i == 845)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_845), Toast.LENGTH_SHORT).show();
                }
                else if (i == 881)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_881), Toast.LENGTH_SHORT).show();
                }
                else if (i == 862)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_862), Toast.LENGTH_SHORT).show();
                }

            }
            else if (action.equals("com.service.CALL_TSX_INFO"))
            {
                // The transaction code is read with getInt, which returns 0 when the key is
                // absent, and 0 matches no branch.
                int j = intent1.getExtras().getInt("call_tsx_info");
                String s = intent1.getStringExtra("number");
                String s1 = intent1.getStringExtra("status");
                if (j == 880)
                {
                    // Code 880 only records that the alert was shown. The auto_answer branch
                    // requires this flag before it answers the callback call.
                    this.home.app.setAlertShown(true);
                }
                else if (j == 814)
                {
                    Toast.makeText(context, context.getString(R.string.response_814),
                            Toast.LENGTH_LONG).show();
                    // Codes 814, 815, 816, 804 and 809 also broadcast com.emicall.dismiss after
                    // the toast.
                    Intent intent2 = new Intent("com.emicall.dismiss");
                    this.home.sendBroadcast(intent2);
                }
                else if (j == 830)
                {
                    Toast.makeText(context, context.getString(R.string.response_830),
                            Toast.LENGTH_LONG).show();
                }
                else if (j == 816)
                {
                    Toast.makeText(context, context.getString(R.string.response_816),
                            Toast.LENGTH_LONG).show();
                    Intent intent3 = new Intent("com.emicall.dismiss");
                    this.home.sendBroadcast(intent3);
                }
                else if (j == 815)
                {
                    Toast.makeText(context, context.getString(R.string.response_815),
                            Toast.LENGTH_LONG).show();
                    Intent intent4 = new Intent("com.emicall.dismiss");
                    this.home.sendBroadcast(intent4);
                }
                else if (j == 486)
                {
                    Toast.makeText(context, context.getString(R.string.response_486),
                            Toast.LENGTH_LONG).show();

                }
                else if (j == 831)
                {
                    Toast.makeText(context, context.getString(R.string.response_831),
                            Toast.LENGTH_LONG).show();
                }
                else if (j == 832)
                {
                    Toast.makeText(context, context.getString(R.string.response_832),
                            Toast.LENGTH_LONG).show();
                }
                else if (j == 833)
                {
                    Toast.makeText(context, context.getString(R.string.response_833),
                            Toast.LENGTH_LONG).show();
                }
                else if (j == 811)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_811), Toast.LENGTH_SHORT).show();
                }
                else if (j == 804)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_804), Toast.LENGTH_SHORT).show();
                    // Codes 804 and 404 broadcast LAST_CHANNEL_REMOVED; only 804 also sends the
                    // dismiss broadcast.
                    Intent intent6 = new Intent("com.obvaren.emicall.LAST_CHANNEL_REMOVED");
                    this.home.sendBroadcast(intent6);

                    Intent intent7 = new Intent("com.emicall.dismiss");
                    this.home.sendBroadcast(intent7);
                }
                else if (j == 400)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_400), Toast.LENGTH_SHORT).show();
                }
                else if (j == 403)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_403), Toast.LENGTH_SHORT).show();
                }
                else if (j == 819)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_819), Toast.LENGTH_SHORT).show();
                }
                else if (j == 603)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_603), Toast.LENGTH_SHORT).show();
                }
                else if (j == 802)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_802), Toast.LENGTH_SHORT).show();
                }
                else if (j == 809)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_809), Toast.LENGTH_SHORT).show();
                    Intent intent8 = new Intent("com.emicall.dismiss");
                    this.home.sendBroadcast(intent8);
                }
                else if (j == 808)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_808), Toast.LENGTH_SHORT).show();
                }
                else if (j == 404)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_404), Toast.LENGTH_SHORT).show();
                    Intent localIntent11 = new Intent("com.obvaren.emicall.LAST_CHANNEL_REMOVED");
                    this.home.sendBroadcast(localIntent11);
                }
                else if (j == 480)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_480), Toast.LENGTH_SHORT).show();
                }
                else if (j == 500)
                {
                    Toast.makeText(this.home, this.home.getString(R.string.response_500), Toast.LENGTH_SHORT).show();
                }
                else if (j == 99)
                {
                    // 标记为已取消的呼叫
                    ContentValues cv = new ContentValues();
                    // Code 99 marks call log rows as canceled by setting account_id to "canceled"
                    // and status_code to the "status" extra. The where clause matches on number
                    // alone, so every row for that number is updated, not just the latest one.
                    cv.put("account_id", "canceled");
                    cv.put("status_code", s1);
                    // 更新通话记录状态
                    ContentResolver cr = this.home.getContentResolver();
                    String where = "number=?";
                    String[] selectionArgs = new String[]{s};

                    cr.update(CallLogContract.CONTENT_URI, cv, where, selectionArgs);

                    // Listeners are told the call log changed, and the control notification is
                    // then cancelled.
                    Intent localIntent12 = new Intent("calllogs_update");
                    this.home.sendBroadcast(localIntent12);

                    NotificationHelper helper = NotificationHelper.getInstance(this.home);
                    helper.cancelControlNotification();
                }
            }
        // This chain is separate from the one above, so any action is tested here even after a
        // branch above has matched.
        if (action.equals("delete_action"))
        {
            // The static missed-call and unread-message counters and flags are all reset together.
            NotificationHelper.missedCallCount = 0;
            NotificationHelper.missedMessageCount = 0;
            NotificationHelper.hasMissedCall = false;
            NotificationHelper.hasUnreadMessage = false;
        }
        else if (action.equals("down_start"))
        {
            // The UpdateManager intent is kept on the home activity so DownloadCancelListener can
            // stop that service later.
            this.home.updateIntent = new Intent(this.home, UpdateManager.class);

            this.home.mDownloadDialog = new AlertDialog.Builder(this.home, R.style.MyDialogStyle).create();

            this.home.download_view = LayoutInflater.from(this.home).inflate(R.layout.download_dialog, null);
            // The dialog cannot be cancelled by back or outside touches, so it can be closed only
            // by its cancel control or by download_over.
            this.home.mDownloadDialog.setCancelable(false);
            TextView txt_cancel = (TextView) home.download_view.findViewById(R.id.txt_cancel);
            this.home.downloadProgress = (ProgressBar) home.download_view.findViewById(R.id.progress);
            TextView txt_info = (TextView) home.download_view.findViewById(R.id.txt_info);

            txt_info.setText(R.string.soft_updating);

            txt_cancel.setOnClickListener(new DownloadCancelListener(this));

            Window window = this.home.mDownloadDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle);

            // setContentView comes after show, so the custom download view replaces the layout the
            // alert dialog installs when it is shown.
            this.home.mDownloadDialog.show();
            this.home.mDownloadDialog.setContentView(this.home.download_view);
        }
        else if (action.equals("download"))
        {
            int k = intent1.getIntExtra("progress", 0);
            // The progress defaults to 0 when absent, and it updates the bar created by
            // down_start.
            this.home.downloadProgress.setProgress(k);
        }
        else if (action.equals("download_over"))
        {
            this.home.mDownloadDialog.dismiss();

            // has_been_quit is set before the forced-version check, whether or not the app then
            // quits.
            this.home.prefProviderWrapper.put("has_been_quit", true);
            // This is the same forced-update rule as in DownloadCancelListener. For example,
            // versionInForce "12" with versionCode2 11 makes the app disconnect and quit.
            if (!TextUtils.isEmpty(this.home.versionInForce) && this.home.versionCode2 < Integer.valueOf(this.home.versionInForce).intValue())
            {
                this.home.disconnectAndQuit();
            }
        }
        else if (action.equals("android.intent.action.SCREEN_OFF"))
            EmiSipHome.page = -1;
        else if (action.equals("android.intent.action.SCREEN_ON"))
            EmiSipHome.page = this.home.page1;
        else if (action.equals("ACTION_GROUP_EXIT_DELETE"))
        {
        }
        else if (action.equals("GROUP_UPDATE_SUCC_BROADCAST"))
        {
        }
        else if (action.equals("com.emicall.nonetwork"))
            Toast.makeText(this.home,
                    this.home.getResources().getString(R.string.dialback_failed), Toast.LENGTH_SHORT).show();
        else if (action.equals("down_contact_error"))
            this.home.downloadContactError = true;
        else if (action.equals("com.emicall.newversion"))
        {
            // The new version's name and web version are stored, hasNewVersion is set, and then
            // the settings display is updated. This order lets updateVersionSetting read the new
            // values.
            this.home.versionName = intent1.getStringExtra("com.emicall.versionname");
            this.home.versionInWeb = intent1.getStringExtra("com.emicall.webversion");
            this.home.hasNewVersion = true;
            this.home.updateVersionSetting();
        }
        else if (action.equals("auto_answer"))
        {
            // Auto answer runs only when all four conditions hold: the state is 1, the number
            // equals the app's callback number, alert 880 was shown, and auto answer is enabled. A
            // missing state defaults to -1 and matches nothing.
            int callState = intent1.getIntExtra("state", -1);
            if (callState == 1)
            {
                String phone = intent1.getStringExtra("number");
                if (phone != null && phone.equals(this.home.app.getCallbackNo()))
                {
                    boolean alertShown = this.home.app.isAlertShown();
                    if (alertShown)
                    {
                        boolean auto = EmiCallApplication.isAutoAnswer();
                        if (auto)
                        {
                            this.home.answerRingingCall();
                            // The alert flag is cleared after answering, so a later ring needs a
                            // new 880 before it is answered automatically.
                            this.home.app.setAlertShown(false);
                        }
                    }
                }
            }
        }
        else if (action.equals("com.emicall.startservice"))
        {
            this.home.startSipService();
        }
        else if (action.equals("load_webcontact"))
        {
            // These branches only set refresh flags on the home activity; the refresh itself
            // happens wherever those flags are read.
            this.home.isWebContactRefresh = true;
        }
        else if (action.equals("load_localcontact"))
        {
            this.home.isLocalContactRefresh = true;
        }
        else if (action.equals("refresh_web_group"))
        {
            this.home.isGroupRefresh = true;
        }
        else if (action.equals("SYNC_ACCOUNT"))
        {
            // Unlike CLEAR_ACCOUNT, this starts a sync at once without checking whether one is
            // already loading.
            SyncServiceHelper.getInstance((Context) this.home.app).startSync(this.home.app);
        }
    }

    final EmiSipHome home;
}

/*
 * Shows one chat conversation and sends what the user composes in it: text, emoji, voice clips,
 * photos, videos, files, locations, notices and forwards. The string code in msgValue, set by
 * initFrom from the launching intent, decides the conversation kind, and getFrom, sending, the
 * bottom-bar setup, the file tasks and the receipt code all branch on it. Rows come from the
 * ChatMessage provider through a CursorLoader whose limit grows by 12 per load. Messages become
 * XML from BuildXmlUtils and go to the bound SipService2 through messageSend; files go through
 * FileSendTask or FileUploadTask to FileTransferHelper.
 */
package com.obvaren.emicall.ui.messages;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileEntry;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.ui.PreviewPhotoActivity;
import com.obvaren.emicall.ui.adapters.EmotionPagerAdapter;
import com.obvaren.emicall.ui.adapters.MessageAdapter;
import com.obvaren.emicall.utils.AppUtils;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.EmojiMaps;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.StatusParser;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.view.PagerListView;
import com.obvaren.emicall.widgets.EmotionImage;
import com.obvaren.emicall.widgets.MyEditText;
import com.obvaren.emicall.widgets.RecordButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own loader callback for the conversation cursor, page listener for the emoji
 * ViewPager, ReceiptSender for the message adapter and pull-to-refresh listener for the message
 * list.
 */
public class MessageActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
        ReceiptSender, PagerListView.IXListViewListener {

    /**
     * Both are static so the static reSendMessage can reach the service. Nothing in this class
     * assigns service, and messageSend and reSendMessage skip sending while it is null.
     */
    static EmiCallApplication app;
    static SipService2 service;
    private ImageView txt_back;
    private TextView txt_message_unread;
    TextView txt_message_sender, txt_group_member;

    private TextView txt_group_create_date, txt_message_num;
    ImageView txt_more;
    TextView txt_send;
    TextView iv_talk_timer;
    private LinearLayout txt_picture, txt_file, txt_camera,
            txt_gps, txt_excel, txt_shooting_video;
    LinearLayout txt_notice, txt_null_2;
    private ImageView txt_type;
    ImageView txt_call;
    /**
     * Broadcast by saveMessageDraft when the stored draft is non-null and differs from the new
     * value, or when the new value is non-empty.
     */
    public static final String MESSAGE_DRAFT_UPDATE = "message_draft_update";
    /**
     * Request codes passed to startActivityForResult. onActivityResult dispatches on them, and any
     * code it does not list falls into its last branch, which looks for a selectedFileList extra.
     */
    static final int REQUEST_SHARE_CODE = 0;
    static final int REQUEST_SHARE_FILE_CODE = 10;
    private static final String TAG = "MessageActivity";// 日志输出时的tag
    private static final int REQUEST_VIDEO = 3;
    private static final int REQUEST_CHOOSE_FILE = 1;
    public static final int REQUEST_GPS = 11;
    private static final int REQUEST_NOTICE_SEND = 12;
    public static final int AT_QUERY_ADD_USER = 99;
    public static final int REQUEST_EXCEL_SEND = 13;
    private static final int SELECT_PHOTO_REQUEST_CODE = 2;
    private static final int SELECT_VIDEO_REQUEST_CODE = 4;
    private static final int TAKE_PHOTO_REQUEST_CODE = 5;
    public static final int PREVIEW_PHOTO_REQUEST_CODE = 6;
    private static final int TAKE_VIDEO_REQUEST_CODE = 7;
    /**
     * Recording length cap in milliseconds. onRecord schedules RecordTimeoutTask after this delay,
     * 60 seconds, to end a recording that is still running.
     */
    public static final long MAX_RECORD_TIME = 60000L;
    public static final int INIT_EMOTION = 5;
    private static final int MAX_MESSAGE_LENGTH = 1000;
    LinearLayout all_emotion;
    String message;
    private ContentObserver mReceiptObserver;
    /**
     * Row filter shared by the first direct query in initFrom and by every CursorLoader built in
     * onCreateLoader. It hides rows of type -1 and of type 7, the type saveMessageDraft uses for
     * its placeholder rows.
     */
    private String selection;
    /**
     * Codes posted to mHandler: STOP_RECORD by processRecord and onPause; MAX_TIME, SHORT_RECORD
     * and SET_BACK by RecordTimeoutTask.
     */
    public static final int STOP_RECORD = 0x04;
    public static final int SHORT_RECORD = 0x02;
    public static final int SET_BACK = 0x03;
    public static final int MAX_TIME = 18;
    public static final String TALK_TEXT = "TALK_TEXT";
    public static final String TALK_WEBMEETING = "TALK_WEBMEETING";
    public static final String TALK_WEBMEETING_MID = "TALK_WEBMEETING_MID";
    public static final int FILE_AVAILABLE_TIMEOUT = 8 * 1000;
    PagerListView lv_message;
    ViewPager mViewpager;
    EmotionPagerAdapter emotionAdapter;
    RecordButton bt_record;
    public static final String ACTION_MESSAGE_DETAIL_FINISH = "ACTION_MESSAGE_DETAIL_FINISH";
    public static final String EMICLOUDFEEDBACK = "feedback";
    /**
     * Peer address from the "sender" extra for one-to-one and fixed-sender chats. It keeps its
     * previous value when the intent carries a meeting instead, and starts as null.
     */
    String talkfrom = null;
    public static final String ACTION_GROUP_EXIT_DELETE = "ACTION_GROUP_EXIT_DELETE";
    public static final String NO_RECORD_PERMISSION = "no_record_permission";
    /**
     * Meeting record of the open chat, from the TALK_WEBMEETING extra or looked up by mid; getFrom
     * and sending need it for the meeting codes, and onDestroy sets it to null.
     */
    WebMeeting webMeeting;
    /**
     * Conversation id: the meeting mid when a meeting record is known, otherwise the
     * TALK_WEBMEETING_MID extra. sendingReceipts puts it at the front of every receipt id list.
     */
    String mGid;// group id
    /**
     * When true, sending() drops messages for the group codes 0, 4, 10 and 14, and onDestroy skips
     * saving the draft before setting it back to false.
     */
    boolean group_exit = false;
    private View rl_group_detail_tip;
    private String searchText = null;
    /**
     * Row index, in the order of the first query, of the message whose body equals searchText, or
     * -1. onLoadFinished uses it once when it is above 0 and then resets it.
     */
    private int searchPos = -1;
    /**
     * True until the first onLoadFinished, which then scrolls to the bottom; onNewIntent sets it
     * again when it switches conversations.
     */
    boolean first = true;
    int voicemsg = -1;
    /**
     * Decides whether initTxtGroupMemberAndBottomView shows the input bar; the member scans set it
     * true when they meet the user's own account.
     */
    public boolean isInGroup = true;
    /**
     * Set true for ordinary one-to-one peers, and false for fixed senders and for peers with no
     * web contact record.
     */
    boolean isCanAddGroup = false;
    /**
     * Set by initGroupNameIfExit for company-board meetings; disablePullRefresh then compares
     * against xrid, and isCompanyBBS() reports it.
     */
    boolean isCompanyBBS = false;
    String mName = null;
    /**
     * Conversation kind code. Codes 0, 4, 10 and 14 are handled as group chats, 1 and 11 as
     * one-to-one, 2 and 12 as groups whose input bar only admins see, 3 and 13 as fixed local
     * senders. In sendMesssge, codes outside 0 to 4 put esnLocal before the sender name.
     */
    public String msgValue = "0";
    /**
     * "1" shows the notice entry to members who did not create the group; initFrom copies it from
     * the meeting record.
     */
    public String isNotify = "1";
    public boolean viewNotice = false;
    /**
     * Path of the finished voice clip. onRecord clears it when a recording starts, and
     * stopRecording sends it only when it has been set by then.
     */
    String mFileName = null;
    private String messageContentDraft = null;
    /**
     * Display names picked through the mention screen, each stored with a leading "@"; onDestroy
     * sets the list to null.
     */
    ArrayList<String> atUser = new ArrayList<>();
    private boolean isShareIntent;
    private String share_type;
    private String share_text;
    private String share_path;
    /**
     * String resources for feedback replies, declared here for other code to read.
     */
    public static Integer[] EMICLOUDFEEDBACKSTRARR = {
            R.string.emicloud_welcome_thank_1,
            R.string.emicloud_welcome_thank_2,
            R.string.emicloud_welcome_thank_3,
            R.string.emicloud_welcome_thank_4,
            R.string.emicloud_welcome_thank_5,
    };
    /**
     * Own account name, with the enterprise head in front for super users;
     * initContactNameListIfNational and judgeIsCreateer compare member ids against it.
     */
    private String userName;
    boolean isCreater = false;
    /**
     * While true, every finished load scrolls to the bottom; sending() sets it to true after each
     * send.
     */
    boolean isToReflash = true;
    /**
     * Recording toggle: true means the next onRecord call starts a recording, false means one is
     * running and the next call stops it.
     */
    boolean mStartRecording = true;
    boolean isInTalk = false;
    /**
     * State of the attachment panel button; set back to "more" whenever the panel closes or an
     * attachment is sent.
     */
    String model = "more";
    /**
     * Cursor from the direct query in initFrom, shown until the loader delivers its own.
     * onLoadFinished and onDestroy close it, because swapCursor returns the replaced cursor
     * without closing it.
     */
    private Cursor mCursor;
    Timer mTimer = null;
    /**
     * Number of 12-row pages requested so far. Each onCreateLoader adds one before building its
     * limit, and onNewIntent resets it to 0 for a new conversation.
     */
    public int pager = 0;
    ImageView bottom_line;
    /**
     * xrid is compared with the oldest loaded resource_id for company-board chats in
     * disablePullRefresh; both fields start at "0".
     */
    String xrid = "0";
    String mrid = "0";
    boolean has_record_pemission = true;
    RelativeLayout mDefaultLL;
    RelativeLayout mNoNotice;
    private Button btn_no_notice;
    /**
     * Enterprise head of the signed-in super user, or empty for other users. It is prepended to
     * account names in cross-enterprise addresses and in the creator comparison.
     */
    String esnLocal = "";
    /**
     * Set false in onDestroy; onLoadFinished posts SendReceiptsTask only while it is false.
     */
    boolean isReceiptTaskRunning = false;
    /**
     * Name of the capture file made by initTempFile; onActivityResult rebuilds the path from it
     * after the camera returns.
     */
    private String fileName = "";
    AlertDialog shootVideoDialog;
    /**
     * Attachment panel; onBackPressed and resetListViewMargin hide it.
     */
    LinearLayout ll_bottom_send_file;
    RelativeLayout rl_bottom_text_message, rl_voice_msg;
    /**
     * Long-press menu, built in longClickItemDialog and dismissed in onDestroy if it is still
     * showing.
     */
    PopupWindow mDialog;
    /**
     * File path sent by the REQUEST_SHARE_FILE_CODE branch to each picked contact.
     */
    String path;
    /**
     * List position of the long-pressed row, which longClickItemDialog maps to a cursor row.
     */
    int position;
    CharSequence temp;
    /**
     * Bound in onCreate and unbound in onDestroy, both through the application context, so the
     * same object must stay in this field for the activity's life.
     */
    private ServiceConnection connection = new ActivityServiceConnection(this);

    /**
     * Receiver registered by registerReceiver. unRegisterBroadcastReceiver sets it to null and
     * onStart then creates and registers a new one; its type must extend MessageBroadcastReceiver
     * because of the cast done on release.
     */
    private BroadcastReceiver msgReceiver = new MessageActivityReceiver(this);

    AbsListView.OnScrollListener mScrollListener = new MessageScrollListener(
            this);
    private int currentIndex;
    int currentLength = 0;
    int beforeLength = 0;
    final TextWatcher mTextWatcher = new MessageTextWatcher(this);
    /**
     * Handler built around this activity. It receives the record codes posted here and the delayed
     * receipt tasks, and onDestroy removes everything still pending on it.
     */
    Handler mHandler = new MessageHandler(this);

    /**
     * Refreshes the creator flag and the member line in the list header from webMeeting, then asks
     * the list to scroll. Without a meeting or a code it returns at once. The user is the creator
     * when the meeting description equals the own account, with esnLocal in front for conference
     * codes.
     */
    final void updateMembers() {

        Logger.info(TAG, "updateMembers()...,");
        if (webMeeting == null || TextUtils.isEmpty(msgValue)) {
            return;
        }

        if (!CommonUtils.isConferenceMsg(msgValue)) {
            // P2P Msg and Local Group Msg
            isCreater = webMeeting.getDescription().equals(
                    WebUrlManager.getInstance().getUserName());
        } else {
            // Conference Msg
            isCreater = webMeeting.getDescription().equals(
                    esnLocal + WebUrlManager.getInstance().getUserName());
        }
        Logger.info(TAG, "updateMembers()...," + "webMeeting.getDescription():"
                        + webMeeting.getDescription()
                        + "WebURlUtil.getInstance().getUserName()\uff1a"
                        + WebUrlManager.getInstance().getUserName()

        );

        // Member accounts from the meeting's comma-separated uid field.
        ArrayList<String> uidlist = CommonUtils.parseCommaList(webMeeting
                .getUid());
        // Only the group codes show a member count and names; any other code, or an empty member
        // list, hides the member line.
        if ((msgValue.equals("0") || msgValue.equals("4")
                || msgValue.equals("10") || msgValue.equals("14"))
                && uidlist.size() > 0) {
            // The count includes the user's own account, so three uids show "(3)".
            txt_message_num.setText("(" + uidlist.size() + ")");

            ArrayList<String> temp = new ArrayList<>();
            ArrayList<String> senderIds = new ArrayList<>();
            ArrayList<String> tempname = new ArrayList<>();
            for (String string : uidlist) {
                Logger.info(TAG, "updateMembers()...,string:" + string);

                ContactItem ci;
                // Super users look members up by enterprise head and account: conference ids are
                // split after their first four characters, and local group ids use esnLocal as the
                // head. Other users look up the bare account.
                if (UserSession.getInstance().isSuperUser()) {
                    if (CommonUtils.isConferenceMsg(msgValue)) {
                        // Conference Msg
                        ci = LocalContactDBHelper
                                .getInstance()
                                .getContactByAccount(
                                        string.substring(0, 4),
                                        string.substring(4));
                    } else {
                        // Local Group Msg
                        ci = LocalContactDBHelper.getInstance()
                                .getContactByAccount(esnLocal, string);
                    }
                } else {
                    ci = LocalContactDBHelper.getInstance()
                            .getContactByAccount(string);
                }

                senderIds.add(string);

                if (ci == null) {
                    tempname.add(string);
                } else {
                    tempname.add(ci.displayname);
                }

                // The own account is left out of the shown names; finding it marks the user as in
                // the group.
                if (!string.equals(WebUrlManager.getInstance().getUserName())) {
                    if (ci == null)
                        temp.add(string);
                    else
                        temp.add(ci.displayname);
                } else {
                    isInGroup = true;
                }

            }
            String tem = CommonUtils.joinWithComma(temp);
            // Two or more other members already get "...": with others alice and bob, or alice,
            // bob and carol, only the first two names are joined and "..." follows. A single other
            // name is shown alone.
            if (temp.size() >= 2) {
                tem = CommonUtils.joinWithComma(temp.subList(0, 2)) + "...";
            } else {
                tem = CommonUtils.joinWithComma(temp);
            }
            // The names fill either the creator format string or the invited-member one, so the
            // line reads differently for the meeting's creator.
            if (isCreater) {
                tem = String.format(getString(R.string.message_meet_invite), tem);
                txt_group_member.setText(tem);
            } else {
                tem = String.format(getString(R.string.message_meet_invited), tem);
                txt_group_member.setText(tem);
            }
            if (tem != null && !tem.equals("")) {
                txt_group_member.setVisibility(View.VISIBLE);
            }
        } else {
            txt_group_member.setVisibility(View.GONE);
        }
        updateListView(true);

    }

    /**
     * Builds a SpannableString in which every occurrence of each EmojiMaps key found in body is
     * covered by an ImageSpan of that key's drawable at its intrinsic size. The text itself is not
     * changed, so the result has the same length as body.
     */
    final SpannableString transferBody(String body) {
        SpannableString spannable = new SpannableString(
                body);
        Iterator<String> emojiIterator = EmojiMaps.emojiResources.keySet()
                .iterator();
        while (emojiIterator.hasNext()) {
            String emoji = emojiIterator.next();
            if (body.contains(emoji)) {
                Drawable drawable = getResources().getDrawable(
                        EmojiMaps.emojiResources.get(emoji));
                drawable.setBounds(0, 0,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());

                // each emoji code is 4 characters long; offset keeps track of removed ones
                int offset = 0;
                // The inner loop searches a shrinking copy: each found key is cut out of tempBody,
                // and offset adds back the four characters removed so far. For a key at indexes 2
                // and 8 of body, the first span covers 2 to 6; after the cut the second is found
                // at 4, and offset 4 places its span at 8 to 12.
                String tempBody = body;
                while (tempBody.contains(emoji)) {
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge
                    // stays outside the span. One drawable object is shared by every span of the
                    // same key.
                    spannable.setSpan(
                            new ImageSpan(drawable),
                            tempBody.indexOf(emoji) + offset, tempBody
                                    .indexOf(emoji) + 4 + offset, 33);
                    tempBody = tempBody.substring(0, tempBody.indexOf(emoji))
                            + tempBody.substring(
                            tempBody.indexOf(emoji) + 4,
                            tempBody.length());
                    offset = offset + 4;
                }
            }
        }

        return spannable;
    }

    /**
     * Pull-up loading is switched off in initCtrl, so this callback has no work.
     */
    public void onLoadMore() {
    }

    /**
     * Recomputes whether pull-to-refresh stays enabled before each refresh, then always lets the
     * refresh go ahead.
     */
    @Override
    public boolean onCanRefresh() {
        disablePullRefresh();
        return true;
    }

    @Override
    public boolean isCompanyBBS() {
        return this.isCompanyBBS;
    }

    /**
     * Row count of the adapter's cursor while the list view exists; onDestroy sets lv_message to
     * null, after which the answer is -1.
     */
    @Override
    public int getMessageCount() {

        if (lv_message != null) {
            return this.messageAdapter.getCursor().getCount();
        }
        return -1;
    }

    /**
     * Starts a LoadMoreMessagesTask for this activity to fetch the next older page.
     */
    @Override
    public void onRefresh() {
        Logger.info(TAG, "onRefresh()...");
        new LoadMoreMessagesTask(this).execute();
    }

    /**
     * Built anew by each initFrom call for the current conversation; the loader later swaps its
     * cursors into it.
     */
    public MessageAdapter messageAdapter;

    /**
     * unRegisterBroadcastReceiver casts msgReceiver to this type and calls release before
     * unregistering, so any receiver stored in that field must extend it.
     */
    public abstract class MessageBroadcastReceiver extends BroadcastReceiver {
        public abstract void release();
    }

    /**
     * Loader id 0 is the one initLoader created; a restart runs onCreateLoader again, which adds
     * one page to pager.
     */
    final void restartLoader() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Turns pull-to-refresh off once the oldest loaded row is the oldest stored one. The loader
     * sorts by descending resource_id, or by date for some chats, so the cursor's last row holds
     * the smallest loaded id; if it equals the stored minimum nothing older remains. With a stored
     * minimum of "105" and rows 140 down to 105 loaded, refresh is disabled.
     */
    final void disablePullRefresh() {
        if (messageAdapter == null || messageAdapter.getCount() == 0) {
            return;
        }

        String minRid = DBHelper.getInstance().getMinResourceId(this,
                CommonUtils.extractUserId(getFrom()), viewNotice);
        Cursor cursor = messageAdapter.getCursor();
        String maxDate = "0";

        cursor.moveToPosition(messageAdapter.getCount() - 1);
        String maxrid = cursor.getString(cursor
                .getColumnIndex("resource_id"));

        // Company-board chats compare against xrid instead of the stored minimum.
        if (isCompanyBBS) {
            // message center
            if (maxrid.equals(xrid)) {
                lv_message.setPullRefreshEnable(false);
            } else {
                lv_message.setPullRefreshEnable(true);
            }
        } else {
            if (maxrid.equals(minRid)) {
                lv_message.setPullRefreshEnable(false);
            } else {
                lv_message.setPullRefreshEnable(true);
            }
        }
        // EmiCloud feedback is ordered by date
        if (getFrom() != null && getFrom().contains(EMICLOUDFEEDBACK)) {
            // The last row's date is compared here, and this result replaces the one set just
            // above.
            maxDate = cursor.getString(cursor.getColumnIndex("date"));
            if (maxDate.equals(minRid)) {
                lv_message.setPullRefreshEnable(false);
            } else {
                lv_message.setPullRefreshEnable(true);
            }
        }

        Logger.info(TAG, "disablePullRefresh()..., count:"
                + messageAdapter.getCount() + ", rid:" + minRid + ", maxrid:"
                + maxrid + ", maxDate:" + maxDate);
    }

    /**
     * Ends a running recording when the finger lifts. A release strictly inside the record button,
     * judged by the last touchX and y, stops and sends it; anywhere else cancels it with a toast
     * and a STOP_RECORD message. With no recording running only canceled is set.
     */
    final void processRecord() {
        if (!mStartRecording) {
            if ((touchX > 0 && touchX < bt_record.getWidth() && y > 0 && y < bt_record
                    .getHeight())) {
                onRecord(mStartRecording);
            } else {
                Toast.makeText(this, getString(R.string.cancel_speak),
                        Toast.LENGTH_SHORT).show();
                iv_talk_timer.setText("");
                bt_record.cancelRecord();
                Message m = mHandler.obtainMessage(STOP_RECORD);
                mHandler.sendMessage(m);
            }
            mStartRecording = !mStartRecording;
        }
        canceled = true;
    }

    /**
     * Returns the adapter's FileItem for a file name, creating and storing one with empty transfer
     * and play states on first use, so later calls for the same name get the same object.
     */
    final FileItem getFileItemFromItemView(String name) {
        HashMap<String, FileItem> itemView = messageAdapter.getItemView();
        FileItem fileItem;
        if (itemView.containsKey(name))
            fileItem = itemView.get(name);
        else {
            fileItem = new FileItem();
            fileItem.setName(name);
            fileItem.fileTransState = "";
            fileItem.playState = "";
            setFileItemFromItemView(fileItem);

        }
        return fileItem;
    }

    private void setFileItemFromItemView(FileItem fileItem) {
        messageAdapter.getItemView().put(fileItem.getName(), fileItem);

    }

    /**
     * Posts ScrollToBottomTask on the list after 100 ms; false does nothing.
     */
    private void updateListView(boolean update) {
        if (update)
            lv_message.postDelayed(new ScrollToBottomTask(this), 100L);

    }

    /**
     * Order matters here: the layout is set before processExtraData looks up views, and
     * processExtraData builds messageAdapter before the receipt setup below uses it. The service
     * is bound through the application context to match the unbind in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(TAG, "onCreate()..., enter");

        setContentView(R.layout.message_activity);
        getApplicationContext().bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()), this.connection, Context.BIND_AUTO_CREATE);
        // Orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so tablets are held in
        // landscape.
        if (DeviceUtils.isTablet())
            setRequestedOrientation(0);
        app = (EmiCallApplication) getApplication();
        app.getUiManager();
        AppActivityManager.pushActivity(this);
        // Session id that outgoing messages append to the own address as "_" plus this value.
        newEid = UserSession.getInstance().getSessionId();
        prefProviderWrapper = new PreferenceStore(this);
        // Super users are addressed with their enterprise head in front of the account: head
        // "0001" and account "bob" give "0001bob".
        if (UserSession.getInstance().isSuperUser()) {
            this.userName = (UserSession.getInstance().getEsnHead() + UserSession.getInstance().getUserName());
            esnLocal = UserSession.getInstance().getEsnHead();
        } else {
            this.userName = UserSession.getInstance().getUserName();
        }
        // When opened from a notification the activity broadcasts "delete_action" at once.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            sendBroadcast(new Intent("delete_action"));
        }
        /**
         * extract data from intent
         */
        processExtraData();

        // Receipts are set up only for chats that CommonUtils counts as neither one-to-one nor
        // group, and only when receipts are enabled. The observer watches all message rows and is
        // unregistered in onDestroy under the same test; ResendReceiptsTask runs once on its own
        // thread.
        if (!CommonUtils.isP2pMsg(msgValue)) {
            if (!CommonUtils.isGroupMsg(msgValue)) {
                if (app.isReceiptState()) {
                    // send fetched receipts
                    messageAdapter.setGid(mGid);
                    mReceiptObserver = new MessageChangeObserver(this,
                            mHandler);
                    getContentResolver().registerContentObserver(
                            ChatMessage.ALL_MESSAGES_URI, true,
                            mReceiptObserver);
                    new Thread(new ResendReceiptsTask(this)).start();
                }
            }
        }

    }

    /**
     * Runs once from onCreate. initCtrl must come first because later steps write into its views;
     * initFrom then sets msgValue, talkfrom and webMeeting, which getFrom needs before initLoader
     * and displayMessageDraft query by conversation.
     */
    private void processExtraData() {
        Logger.info(TAG, "processExtraData()..., enter...");
        initCtrl();
        initFrom();
        initLoader();
        registerReceiver();
        displayMessageDraft();
        getXridFromMeetingTab();
    }

    /**
     * Reload used by onNewIntent: views and receiver already exist, so only the conversation
     * setup, the loader, the draft and the rid task are redone.
     */
    private void initNewIntenData() {
        initFrom();
        restartLoader();
        displayMessageDraft();
        getXridFromMeetingTab();
    }

    /**
     * Runs LoadMeetingRidTask on a new thread each time a conversation is set up.
     */
    private void getXridFromMeetingTab() {
        new Thread(new LoadMeetingRidTask(this)).start();

    }

    String newEid;
    /**
     * Preference store created in onCreate; initFrom reads the one-time notice hint flag and the
     * server status through it.
     */
    PreferenceStore prefProviderWrapper;

    /**
     * Restores the saved draft of the current conversation into the input box from its
     * ALL_GROUP_URI row, keyed by getFrom(), with emoji keys turned into images by transferBody.
     * Nothing is shown when getFrom() is null or no row or draft exists.
     */
    private void displayMessageDraft() {
        Logger.info(TAG, "displayMessageDraft getFrom():" + getFrom());
        if (getFrom() != null) {
            String where = "messages_group_id=?";
            String[] sender = new String[]{getFrom()};
            Cursor c = getContentResolver().query(
                    ChatMessage.ALL_GROUP_URI, null, where, sender, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                messageContentDraft = c.getString(c
                        .getColumnIndex("messages_draft_content"));
                Logger.info(TAG, "get message content draft:"
                        + messageContentDraft);
                if (messageContentDraft != null) {
                    message_content.setText(transferBody(messageContentDraft));
                }
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores value as the conversation's draft row and, for codes 1 and 11, keeps or removes a
     * type 7 placeholder row addressed to talkfrom. A null stored draft with an empty value sends
     * no update broadcast; "hi" stored and "" saved does send one.
     */
    final void saveMessageDraft(String value) {
        Logger.info(TAG, "saveMessageDraft:" + value);

        if (messageContentDraft != null && !messageContentDraft.equals(value)) {
            sendBroadcast(new Intent(MESSAGE_DRAFT_UPDATE));
        } else if (value != null && !value.equals("")) {
            sendBroadcast(new Intent(MESSAGE_DRAFT_UPDATE));
        }

        // delete the null record of Message Detail
        if (messageAdapter != null) {
            Logger.info(TAG, "messageAdapter.getCount() =;"
                    + messageAdapter.getCount());
        }

        // Placeholder rule for codes 1 and 11: with no loaded messages a non-empty draft inserts
        // an own type 7 row addressed to talkfrom, and an empty draft deletes such rows; once
        // messages exist the placeholder is always deleted.
        if (messageAdapter != null && messageAdapter.getCount() == 0
                && msgValue != null
                && (msgValue.equals("1") || msgValue.equals("11"))) {
            if (value != null && !value.equals("")) {
                Logger.info(TAG, "add NULL message of P2P");
                String sender = talkfrom; // to
                long current = System.currentTimeMillis();
                ChatMessage msg;

                // Type 7 is also excluded by the loader selection and by the sendingReceipts
                // query.
                int MESSAGE_TYPE_TALK_RECORD = 7;
                msg = new ChatMessage("SELF", sender, "", "",
                        GroupXmlUtils.TEXT_MIME_TYPE, current,
                        MESSAGE_TYPE_TALK_RECORD, "", "", "");

                msg.setRead(true);
                msg.setSendStatus("0");
                msg.setNeedReceipt("0");

                if (msgValue.equals("1")) {
                    msg.setMessageType("1");
                } else if (msgValue.equals("11")) {
                    msg.setMessageType("11");

                }

                getContentResolver().insert(ChatMessage.MESSAGES_URI,
                        msg.toContentValues());
            } else {

                Logger.info(TAG, "delete NULL message of P2P");

                String talk = talkfrom;
                int TALK_RECORDS_TYPE = 7;
                getContentResolver().delete(ChatMessage.MESSAGES_URI,
                        "type =?  and receiver =?",
                        new String[]{String.valueOf(TALK_RECORDS_TYPE),
                                talk});
            }

        } else if (messageAdapter != null && messageAdapter.getCount() > 0
                && msgValue != null
                && (msgValue.equals("1") || msgValue.equals("11"))) {
            String talk = talkfrom;
            int TALK_RECORDS_TYPE = 7;
            getContentResolver().delete(ChatMessage.MESSAGES_URI,
                    "type =?  and receiver =?",
                    new String[]{String.valueOf(TALK_RECORDS_TYPE),
                            talk});
        }
        // save the draft into DB
        String from;
        // Upsert of the draft: an existing row for getFrom() is updated, otherwise a new row with
        // that group id is inserted; with getFrom() null nothing is written.
        Cursor draft = null;
        from = getFrom();
        if (from != null) {
            String where = "messages_group_id=?";
            String[] params = new String[]{getFrom()};
            draft = getContentResolver().query(
                    ChatMessage.ALL_GROUP_URI, null, where, params,
                    null);
        }
        ContentValues values;
        values = new ContentValues();
        values.put("messages_draft_content", value);
        if (draft != null && draft.getCount() != 0) {
            String where = "messages_group_id=?";
            String[] params = new String[]{getFrom()};
            getContentResolver().update(ChatMessage.ALL_GROUP_URI,
                    values, where, params);
        } else if (getFrom() != null) {
            values.put("messages_group_id", getFrom());
            getContentResolver().insert(ChatMessage.ALL_GROUP_URI,
                    values);
        }

        if (draft != null) {
            draft.close();
        }
    }

    /**
     * Looked up separately from initCtrl; mSurfaceView stays null until this runs.
     */
    final void initAudioWave() {
        mSurfaceView = (SurfaceView) findViewById(R.id.audioWiveSurfaceView);
    }

    /**
     * Loader id 0; restartLoader reuses the same id.
     */
    private void initLoader() {
        Logger.info(TAG, "initLoader()...");
        getSupportLoaderManager().initLoader(0, null, this);
    }

    SurfaceView mSurfaceView;

    /**
     * Switches conversation only when the new intent names a sender, a notice or a meeting, and
     * either the current peer is set and differs from the new sender or a meeting is open. pager
     * and first are reset so the reload starts at one page and scrolls to the bottom; setIntent
     * comes first because initFrom reads getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "onNewIntent()...");
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("sender") | intent.hasExtra("IS_NOTIFY_MESSAGE") | intent.hasExtra(TALK_WEBMEETING)) {
                if ((talkfrom != null
                        && !talkfrom.equals(intent.getStringExtra("sender")))
                        || webMeeting != null) {
                    pager = 0;
                    first = true;
                    initNewIntenData();
                }

            }

        }
        // The messages action clears the notification counters and flags kept in
        // NotificationHelper.
        if (intent.getAction() != null
                && intent.getAction().equals(
                "com.phone.action.MESSAGES")) {
            NotificationHelper.missedMessageCount = 0;
            NotificationHelper.missedCallCount = 0;
            NotificationHelper.hasUnreadMessage = false;
            NotificationHelper.hasMissedCall = false;
        }

        // Search and share extras are read from this intent even when no reload happens, so
        // onResume still handles a share aimed at the open chat.
        searchText = intent.getStringExtra(TALK_TEXT);

        isShareIntent = intent.getBooleanExtra("is_share_intent", false);
        share_type = intent.getStringExtra("share_type");
        share_text = intent.getStringExtra("share_text");
        share_path = intent.getStringExtra("share_path");
    }

    public View.OnLongClickListener myOnLongClickListener = new RecordLongClickListener(
            this);
    /**
     * When true, a picked image goes to PreviewPhotoActivity before sending; when false it is sent
     * at once through FileSendTask.
     */
    boolean isGetPhoto = true;
    // 发送按钮 提示语 更多 选择图片
    public View.OnClickListener myOnClickListener = new MessageClickListener(
            this);
    /**
     * Anchor view for the long-press popup, read by longClickItemDialog.
     */
    View posView;
    Drawable moreDrawable;
    /**
     * The five emoji pages; findAllEmj collects 21 EmotionImage views from each one that is not
     * null.
     */
    View emotion1;
    View emotion2;
    View emotion3;
    View emotion4;
    View emotion5;

    /**
     * Finds every control, attaches listeners and hides capture controls on tablets; one shared
     * click listener serves all buttons. The group detail header is added here, before initFrom
     * calls setAdapter, because older Android ListView releases accept header views only before an
     * adapter is set.
     */
    private void initCtrl() {
        moreDrawable = getResources().getDrawable(R.drawable.more_icon);
        this.rl_group_detail_tip = LayoutInflater.from(this).inflate(
                R.layout.message_detail_listview_head_view, null);
        txt_back = (ImageView) findViewById(R.id.txt_back);
        txt_message_unread = (TextView) findViewById(R.id.txt_message_unread);
        txt_message_sender = (TextView) findViewById(R.id.txt_message_sender);
        txt_message_num = (TextView) findViewById(R.id.txt_message_num);
        txt_call = (ImageView) findViewById(R.id.txt_call);
        txt_type = (ImageView) findViewById(R.id.txt_type);
        txt_group_create_date = ((TextView) this.rl_group_detail_tip
                .findViewById(R.id.txt_group_create_date));
        txt_group_member = ((TextView) this.rl_group_detail_tip
                .findViewById(R.id.txt_group_member));
        txt_more = (ImageView) findViewById(R.id.txt_more);
        txt_more.setImageDrawable(moreDrawable);
        message_content = (MyEditText) findViewById(R.id.et_message_content);
        mViewpager = (ViewPager) findViewById(R.id.flipper);
        message_content.addTextChangedListener(this.mTextWatcher);
        txt_send = (TextView) findViewById(R.id.txt_send);
        iv_talk_cancel = (TextView) findViewById(R.id.iv_talk_cancel);
        iv_talk_timer = (TextView) findViewById(R.id.iv_talk_timer);
        all_emotion = (LinearLayout) findViewById(R.id.emotion_all);
        txt_file = (LinearLayout) findViewById(R.id.txt_file);
        txt_picture = (LinearLayout) findViewById(R.id.txt_picture);
        txt_shooting_video = (LinearLayout) findViewById(R.id.txt_shooting_video);
        txt_camera = (LinearLayout) findViewById(R.id.txt_camera);
        txt_notice = (LinearLayout) findViewById(R.id.txt_notice);
        txt_emotion = (ImageView) findViewById(R.id.txt_emotion);
        txt_gps = (LinearLayout) findViewById(R.id.txt_gps);
        txt_excel = (LinearLayout) findViewById(R.id.txt_excel);
        txt_null_2 = (LinearLayout) findViewById(R.id.txt_null_2);
        txt_press_speak = (ImageView) findViewById(R.id.txt_press_talk);
        press_talk_hint = (ImageView) findViewById(R.id.iv_press_talk_hint);
        bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        txt_press_speak.setImageResource(R.drawable.press_talk);
        lv_message = (PagerListView) findViewById(R.id.lv_message);
        lv_message.setOnScrollListener(this.mScrollListener);
        // A cache color hint of 0 is transparent, so the list background shows through while
        // scrolling.
        lv_message.setCacheColorHint(0);
        lv_message.setOnTouchListener(new KeyboardHideTouchListener(this));
        // Only pull-down refresh is used, which is why onLoadMore stays empty.
        lv_message.setPullLoadEnable(false);
        lv_message.setXListViewListener(this);
        this.lv_message.addHeaderView(rl_group_detail_tip);
        ll_bottom_send_file = (LinearLayout) findViewById(R.id.ll_bottom_send_file);
        rl_bottom_text_message = (RelativeLayout) findViewById(R.id.rl_bottom_text_message);
        rl_voice_msg = (RelativeLayout) findViewById(R.id.rl_voice_msg);
        bt_record = (RecordButton) findViewById(R.id.bt_record);
        bt_record.setTimer(iv_talk_timer);
        txt_more.setOnClickListener(myOnClickListener);
        txt_picture.setOnClickListener(myOnClickListener);
        txt_shooting_video.setOnClickListener(myOnClickListener);
        txt_camera.setOnClickListener(myOnClickListener);
        txt_notice.setOnClickListener(myOnClickListener);
        txt_emotion.setOnClickListener(myOnClickListener);
        txt_back.setOnClickListener(myOnClickListener);
        txt_call.setOnClickListener(myOnClickListener);
        txt_type.setOnClickListener(myOnClickListener);
        txt_send.setOnClickListener(myOnClickListener);
        iv_talk_cancel.setOnClickListener(myOnClickListener);
        txt_file.setOnClickListener(myOnClickListener);
        txt_press_speak.setOnClickListener(myOnClickListener);
        txt_gps.setOnClickListener(myOnClickListener);
        txt_excel.setOnClickListener(myOnClickListener);
        bt_record.setOnLongClickListener(myOnLongClickListener);
        bt_record
                .setOnFinishedRecordListener(new RecordFinishListener(this));
        // processRecord and RecordTimeoutTask compare touchX and y against this button's width and
        // height.
        bt_record.setOnTouchListener(new RecordTouchListener(this));
        message_content.setOnTouchListener(new MessageMoreTouchListener(this));
        message_content.setFocusable(true);
        message_content.setFocusableInTouchMode(true);
        lv_message
                .setOnItemLongClickListener(new MessageItemLongClickListener2(
                        this));

        mDefaultLL = (RelativeLayout) findViewById(R.id.rl_default_notice);
        mDefaultLL.setOnClickListener(myOnClickListener);
        mNoNotice = (RelativeLayout) findViewById(R.id.rl_no_notice);
        btn_no_notice = (Button) findViewById(R.id.btn_no_notice);
        btn_no_notice.setOnClickListener(myOnClickListener);

        // Tablets get neither the camera entry nor the video capture entry.
        if (DeviceUtils.isTablet()) {
            txt_camera.setVisibility(View.GONE);
            txt_shooting_video.setVisibility(View.GONE);
        }

        // The emoji pages are built last, after every view above exists.
        initEmotionViews();
    }

    /**
     * EmotionImage views in page order as findAllEmj adds them; relaseAllEmotionRes clears their
     * images and empties the list.
     */
    ArrayList<EmotionImage> emotions = new ArrayList<>();
    ArrayList<View> emotion_views = new ArrayList<>();
    /**
     * One page indicator per emoji page, in page order; setCurrentDot moves the selected drawable
     * between them.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();
    ImageView txt_emotion;
    ImageView txt_press_speak;
    ImageView press_talk_hint;
    MyEditText message_content;
    private TextView iv_talk_cancel;

    /**
     * Shows the total unread count in the title bar after calling NotificationHelper.refreshBadge.
     * "0" hides the counter; counts below 99 show as numbers at size 12, and 99 or more show "99+"
     * at size 9, so both "99" and "150" read "99+".
     */
    final void setUnreadMessage() {
        String unread = DBHelper.getInstance().getUnreadCount(this);
        NotificationHelper.getInstance(this);
        NotificationHelper.refreshBadge(this);

        Logger.info(TAG, "getUnreadMessage(), unread: " + unread);
        if (unread.equals("0")) {
            txt_message_unread.setVisibility(View.GONE);
        } else {
            txt_message_unread.setVisibility(View.VISIBLE);
            int num = Integer.parseInt(unread);
            if (num < 99) {
                txt_message_unread.setTextSize(12);
                txt_message_unread.setText(unread);
            } else {
                txt_message_unread.setTextSize(9);
                txt_message_unread.setText("99+");
            }
        }
    }

    // initialize file transfer
    public void initTempFile(String type) {
        // Creates an empty capture file under EmiCall/fileTrans/ plus the peer's user name, named
        // by the current time in milliseconds with .jpg for "image" and .mp4 for "video", and
        // stores its Uri in tmpuri. At time 1234 an "image" call makes "1234.jpg"; any other type
        // keeps the previous fileName. Call it before captureImage or captureVideo.
        File folder = new File(
                ExternalStoragePaths.getExternalStoragePath() + "EmiCall/fileTrans/"
                        + AddressUtil.extractUserName((CharSequence) getFrom()) + "/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = null;
        try {

            if (type.equals("image")) {
                fileName = System.currentTimeMillis() + ".jpg";

            }
            if (type.equals("video")) {
                fileName = System.currentTimeMillis() + ".mp4";
            }
            file = new File(folder, "" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tmpuri = Uri.fromFile(file);
    }

    /**
     * Output Uri for the camera; only initTempFile sets it.
     */
    private Uri tmpuri;
    /**
     * Lower bound on resource ids that get receipts in sendingReceipts; with its default 0 every
     * non-negative id passes.
     */
    int maxVisibleRid;

    /**
     * Only hides the attachment panel.
     */
    private void resetListViewMargin(boolean reset) {
        // The reset argument is ignored.
        ll_bottom_send_file.setVisibility(View.GONE);
    }

    /**
     * The camera writes into tmpuri; onActivityResult later rebuilds the same path from getFrom()
     * and fileName, so neither may change between this call and the result.
     */
    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    public void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
        startActivityForResult(intent, TAKE_VIDEO_REQUEST_CODE);
    }

    public static final String MESSAGE_SEND_FAILED = "message_send_fail";

    // GPS enable
    public static final boolean isOPenGPS(final Context pContext) {
        // True when the device's GPS location provider is enabled.
        LocationManager locationManager = (LocationManager) pContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows the long-press menu near the pressed row, with offsets chosen by the row's mime type;
     * nothing happens while mDialog is null. showAsDropDown offsets are pixels and a negative y
     * lifts the popup from the anchor's bottom edge, for example -300 for file rows against -250
     * for unlisted types.
     */
    public void showPopupWindow(View anchor, String mimeType) {

        Logger.info(TAG, "showPopupWindow mimeType " + mimeType);
        if (mDialog != null) {
            if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)
                    || mimeType.equals(GroupXmlUtils.pidfContentType)
                    || mimeType.equals(GroupXmlUtils.GPS_MIME_TYPE)
                    || mimeType.equals(GroupXmlUtils.webviewPlainType)) {
                mDialog.showAsDropDown(anchor, -45, -225);
            } else if (mimeType.equals(GroupXmlUtils.GPS_MIME_TYPE)) {
                mDialog.showAsDropDown(anchor, -60, -800);
            } else if (mimeType.equals(GroupXmlUtils.OV_TYPE)) {
                mDialog.showAsDropDown(anchor, -15, -200);
            } else if (mimeType.equals(GroupXmlUtils.COMMON_FILE_TYPE_ALT)
                    || mimeType.equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) {
                mDialog.showAsDropDown(anchor, -45, -300);
            } else {
                mDialog.showAsDropDown(anchor, -45, -250);
            }
        }
    }

    /**
     * Opens a centered, animated dialog with three video choices, all handled by the shared click
     * listener. Its content view is set after show, once the AlertDialog's window exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void shootVideo() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.shoot_video_dialog, null);
        // 创建自定义样式dialog
        shootVideoDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                .create();
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(myOnClickListener);
        TextView txt_shoot_video = (TextView) view
                .findViewById(R.id.txt_shoot_video);
        txt_shoot_video.setOnClickListener(myOnClickListener);
        TextView txt_shoot_video_from_local = (TextView) view
                .findViewById(R.id.txt_shoot_video_from_local);
        txt_shoot_video_from_local.setOnClickListener(myOnClickListener);
        Window window = shootVideoDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.mystyle);
        shootVideoDialog.show();
        shootVideoDialog.setContentView(view);
    }

    /**
     * 计算:sub中 某个字符串出现的次数.
     *
     * @param sub
     *            String 子字符串
     * @param regex
     *            String 正则表达式
     * @return int
     */
    private int getSubStrCount(String sub, String regex) {
        // Counts non-overlapping matches of regex in sub; for " a  " and " " it gives 3.
        int count = 0;

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(sub);
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Validates and sends text. Codes 0 to 4 send from the plain account, other codes prefix
     * esnLocal, and "_" plus newEid follows. Text up to 1000 characters goes as one message;
     * longer text is sent as the pieces from CommonUtils.splitIntoChunks.
     */
    public void sendMesssge(String text, String value, String type) {
        Logger.info(TAG, "sendMesssge()..., , text:" + text + ", value:" + value + ", type:" + type + ", length:" + text.length());
        int count = 0;
        count = getSubStrCount(text, " ") + getSubStrCount(text, "\n");
        // Text made only of spaces and newlines is refused, since their count then equals its
        // length: "  \n" has 3 matches over length 3, while " a " has 2 over 3 and is sent. A tab
        // counts as content.
        if (count == text.length()) {
            Toast.makeText(this, R.string.message_null, Toast.LENGTH_SHORT).show();
        } else if (text.toString().getBytes().length > 3000) {
            // The limit counts bytes in the default charset, UTF-8 on Android, so 1100 characters
            // of three bytes each make 3300 bytes and are refused before any split.
            Toast.makeText(this, R.string.message_to_long, Toast.LENGTH_SHORT).show();
        } else {
            String sender = null;
            if (value.equals("0") || value.equals("1") || value.equals("2") || value.equals("3") || value.equals("4")) {
                sender = WebUrlManager.getInstance().getUserName() + "_" + newEid;
            } else {
                sender = esnLocal + WebUrlManager.getInstance().getUserName() + "_" + newEid;
            }
            if (text.length() <= 1000) {
                sending(sender, "", value, type, text);
            } else {
                for (String str : CommonUtils.splitIntoChunks(text)) {
                    Logger.info(TAG, "sendMesssge2()..., ");
                    sending(sender, "", value, type, str);
                }
            }
        }
    }

    /**
     * @param sender
     *            sender
     * @param receiver
     *            receiver
     * @param msgType
     *            msgType
     * @param type
     *            type
     * @param text
     *            text
     */
    private void sending(String sender, String receiver,
                         String msgType, String type, String text) {

        // Builds the XML for one text by conversation code and hands it to messageSend. Group
        // codes need an open meeting and no group exit and go to getFrom(); codes 2 and 12 skip
        // the exit check; 3 and 13 always build a type "3" message addressed to "w_" plus the
        // sender.
        Logger.info(TAG, "send()..., to:" + receiver);
        if (msgType.equals("0") || msgType.equals("4") || msgType.equals("10") || msgType.equals("14")) {
            if (!group_exit && webMeeting != null) {
                // Conference Msg or Group Msg
                String to = webMeeting.getMid();
                Logger.info(TAG, "sending()..., , to\uff1a" + webMeeting.getMid());
                String xml = BuildXmlUtils.buildGroupMessageXml(text,
                        sender, to, msgType, type, null,
                        null, null, app.isReceiptState());
                messageSend(xml, getFrom(), "");
            }
        } else if (msgType.equals("11") || msgType.equals("1")) {
            // One-to-one target: the peer's account, "_" and an endpoint id. Code 1 uses own
            // newEid; code 11 looks up the id for the peer's first four characters and formats it
            // as eight lowercase hex digits, so "255" becomes "000000ff". A null lookup or a
            // non-numeric id leaves it empty.
            if (this.talkfrom != null) {
                Logger.info(TAG, "sending()..., , talkfrom:" + talkfrom);
                String eid = "";
                if (msgType.equals("11")){
                    String esnhead = CommonUtils.extractUserId(talkfrom).substring(0, 4);
                    String egId = WebGroupInfo.getInstance().getEidByEsnhead(esnhead);
                    if (egId != null) {
                        try {
                            eid = String.format("%08x",
                                    Integer.valueOf(egId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    eid = newEid;
                }
                String to = CommonUtils.extractUserId(talkfrom) + "_" +  eid;
                String xml = BuildXmlUtils.buildP2PMessageXml(text,
                        sender, to, msgType, null, null, null,
                        null, app.isReceiptState());
                messageSend(xml, to, "");
            }
        } else if (msgType.equals("2") || msgType.equals("12")) {
            if (webMeeting != null) {
                String to = webMeeting.getMid();
                Logger.info(TAG, "sending()..., , to\uff1a" + webMeeting.getMid());
                String xml = BuildXmlUtils.buildGroupMessageXml(text,
                        sender, to, msgType, type, null,
                        null, null, app.isReceiptState());
                messageSend(xml, getFrom(), "");
            }
        } else if (msgType.equals("3") || msgType.equals("13")) {
            // The sender address is reused as the target with a "w_" prefix, and the type is "3"
            // for both codes.
            String xml = BuildXmlUtils.buildP2PMessageXml(text,
                    sender, "w_" + sender, "3", null, null,
                    null, null, app.isReceiptState());
            messageSend(xml, getFrom(), "");
        }
        // Runs even when no branch sent anything, and once per call, so a split text is cleared
        // after every piece.
        message_content.setText("");
        isToReflash = true;
    }

    /**
     * Endpoint id for a peer: newEid for any code but "11"; for "11" the id looked up for esnhead
     * as eight lowercase hex digits, or empty when the lookup gives null or a non-number, since
     * Integer.valueOf throws NumberFormatException for both.
     */
    private String getPeerEid(String msgType, String esnhead) {
        if (!msgType.equals("11")) {
            return newEid;
        }
        String eid = "";
        try {
            eid = String.format("%08x",
                    Integer.valueOf(WebGroupInfo.getInstance().getEidByEsnhead(esnhead)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return eid;
    }

    /**
     * Opens a picker for the given mime type: the document picker from API 19 up, a chooser before
     * that. Both report under SELECT_PHOTO_REQUEST_CODE whatever the type, so images and videos
     * share one result branch.
     */
    public void selectImage(String mymessagetype) {

        String message_Type = mymessagetype;
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(message_Type);
            startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(message_Type);
            startActivityForResult(
                    Intent.createChooser(intent, null),
                    SELECT_PHOTO_REQUEST_CODE);
        }
    }

    // recording
    boolean hasCanceled = false;

    /**
     * Runs on the Timer thread once a recording reaches MAX_RECORD_TIME. It posts MAX_TIME; if
     * recording, it sends when the last touch was inside the button, setting hasCanceled so
     * onRecord leaves mTimer alone, or else cancels; if not recording it posts SHORT_RECORD. It
     * always posts SET_BACK and sets canceled.
     */
    private final class RecordTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Message m = mHandler.obtainMessage(MAX_TIME);
            mHandler.sendMessage(m);
            if (!mStartRecording) {
                if (touchX > 0 && touchX < bt_record.getWidth() && y > 0
                        && y < bt_record.getHeight()) {
                    hasCanceled = true;
                    onRecord(mStartRecording);
                } else {
                    bt_record.cancelRecord();
                }
                mStartRecording = !mStartRecording;
            } else {
                Message msg = mHandler.obtainMessage(SHORT_RECORD);
                mHandler.sendMessage(msg);
            }

            Message m2 = mHandler.obtainMessage(SET_BACK);
            mHandler.sendMessage(m2);

            canceled = true;
        }

    }

    /**
     * canceled is set by processRecord and RecordTimeoutTask. restart makes the next
     * onLoadFinished select, once, the adapter count minus 12 times (pager - 1) minus 1; a count
     * of 37 with pager 3 selects 12.
     */
    boolean canceled = false;
    boolean restart = false;

    /**
     * Starts or stops recording by start. Starting clears mFileName and flips mStartRecording even
     * if startRecord fails, but the timeout timer is scheduled only on success. Stopping calls
     * stopRecording, which sends a saved clip, and cancels the timer unless the timer's own task
     * made this call.
     */
    final void onRecord(boolean start) {
        if (start) {
            // start recording
            mFileName = null;
            mStartRecording = !mStartRecording;

            if (bt_record.startRecord()) {
                hasCanceled = false;
                mTimer = new Timer();
                mTimer.schedule(new RecordTimeoutTask(), MAX_RECORD_TIME);
            }
        } else {
            // stop recording
            stopRecording();
            if (mTimer != null && !hasCanceled) {
                mTimer.cancel();
                mTimer = null;
            }
            bt_record.stopWaveDisplay();
        }
    }

    /**
     * Finishes the recording on the button; if mFileName is set by then, the clip is sent with
     * toUpload true under a session id of own account, "_" and the current milliseconds.
     */
    private void stopRecording() {
        bt_record.finishRecord();
        Logger.info(TAG, "stopRecording(), mFileName:" + mFileName);

        if (mFileName != null) {
            String sessionId = WebUrlManager.getInstance()
                    .getUserName() + "_" + System.currentTimeMillis();
            new FileSendTask(this, new File(mFileName), getFrom(), true,
                    msgValue, sessionId).execute();
        }
    }

    /**
     * Back closes the attachment panel first, then the emoji panel, and finishes the activity only
     * when both are closed.
     */
    @Override
    public void onBackPressed() {
        if (ll_bottom_send_file.getVisibility() == View.VISIBLE) {
            ll_bottom_send_file.setVisibility(View.GONE);
            model = "more";
            txt_more.setImageDrawable(moreDrawable);
        } else if (all_emotion.getVisibility() == View.VISIBLE) {
            all_emotion.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    // initialize views according to the conversation type
    private void initFrom() {
        // Sets up the conversation from getIntent(). A TALK_WEBMEETING extra opens a meeting chat
        // whose code comes from the meeting record; otherwise the "sender" extra opens a
        // one-to-one chat, or a fixed-sender chat for the listed literal names and feedback
        // addresses. It then runs the first query itself, builds a new adapter and sets header and
        // bottom-bar controls for the resulting code.
        NotificationHelper.getInstance(this).cancelFourthNotification();
        UserSession.getInstance();
        this.localUserName = UserSession.getUserName();
        Intent intent = getIntent();
        String talkMid = null;
        // Order counts below: msgValue and webMeeting are set before initUnReadMessageIfGroup
        // calls getFrom(), and judgeIsCreateer runs before the member line reads isCreater.
        // Without a meeting record only the title is emptied, and msgValue keeps its previous
        // code.
        if (intent.hasExtra(TALK_WEBMEETING)) {
            WebMeeting from = (WebMeeting) intent
                    .getSerializableExtra(TALK_WEBMEETING);
            Logger.info(TAG, "initFrom()...from:" + from);
            if (from != null) {
                // group exist
                webMeeting = from;
                ((EmiCallApplication) getApplication()).setInWebMeeting(true);
                msgValue = webMeeting.getQuantity();
                isNotify = webMeeting.getNotify();
                initUnReadMessageIfGroup();
                initGroupNameIfExit();
                judgeIsCreateer();
                initTxtExcel();

                initTxtGroupMemberAndBottomView();
            } else {
                // group & discuss group doesn't exist
                initGroupNameIfNotExit();
            }
            // Both meeting paths put today's date in the list header.
            initDate();
            Logger.info(TAG, "initFrom()..., msgValue:" + msgValue + ", isNotify:" + isNotify + ", group name:" + (webMeeting != null ? webMeeting.getMname() : null));
        } else {
            Logger.info(TAG, "initFrom()...P2P\u6d88\u606f");
            // p2p message
            talkfrom = intent
                    .getStringExtra("sender");
            initUnReadMessageIfP2P();
            txt_file.setEnabled(true);
            if (intent.getBooleanExtra(
                    "IS_NOTIFY_MESSAGE", false)) {
                // notice

                txt_group_member.setVisibility(View.GONE);
            }
            initDate();
            // The literal sender names and feedback addresses listed here go to
            // initLocalPersonalGroup, which sets code "3", and talkMid is dropped.
            if (talkfrom != null
                    && !talkfrom.equals("\u4f1a\u8bae\u901a\u77e5")
                    && !talkfrom
                    .equals("\u6d88\u606f\u4e2d\u5fc3")
                    && !talkfrom.contains(EMICLOUDFEEDBACK)
                    && !talkfrom
                    .equals("\u8054\u901a\u5ba2\u670d")
                    && !talkfrom
                    .equals("\u5de5\u8d44\u5355")) {
                isCanAddGroup = true;
                // The meeting lookup may set msgValue from the record, but the code is overwritten
                // just below with "1" or "11".
                talkMid = intent.getStringExtra(TALK_WEBMEETING_MID);
                webMeeting = DBHelper.getInstance()
                        .getWebMeetingByMid(CommonUtils.extractUserId(talkMid));
                if (webMeeting != null) {
                    Logger.info(TAG, "initFrom(), mid:" + talkMid + ",uid:"
                            + webMeeting.getUid());
                    msgValue = webMeeting.getQuantity();
                    updateListView(true);
                }

                // Code "11" is chosen for a super user whose peer id has at least eight characters
                // and a four-character head other than esnLocal: with esnLocal "0001", peer
                // "0002user" gives "11" and "0001user" gives "1".
                if (UserSession.getInstance().isSuperUser()
                        && CommonUtils.extractUserId(talkfrom).length() >= 8
                        && !CommonUtils.extractUserId(talkfrom).substring(0, 4)
                        .equals(esnLocal)) {
                    msgValue = "11";
                } else {
                    msgValue = "1";
                }
                initSenderName();
            } else {
                initLocalPersonalGroup();
                talkMid = null;
            }
            Logger.info(TAG, "initFrom(), talkfrom3: " + talkfrom
                    + ", msgValue:" + msgValue);
        }

        // mGid is the meeting mid when a record is known, else the raw mid extra.
        if (webMeeting != null) {
            mGid = webMeeting.getMid();
        } else {
            mGid = talkMid;
        }

        setUnreadMessage();

        initShareData(intent);

        Logger.info(TAG, "initFrom(), ... getFrom:" + getFrom());
        // The first page is queried directly and shown until the loader delivers. It holds 12 rows
        // by numeric resource_id, newest first; the literal sender and feedback chats sort by date
        // instead, and a search drops the limit so the match can be found anywhere.
        Uri uri;
        uri = ChatMessage.CONVERSATION_URI.buildUpon()
                .appendEncodedPath(getFrom()).build();
        String sortOrder = "CAST (resource_id AS Integer) DESC limit 12";

        selection = "(type != 7) and (type != -1)";
        if (talkfrom != null
                && (talkfrom.equals("\u6d88\u606f\u4e2d\u5fc3") || talkfrom
                .contains(EMICLOUDFEEDBACK))) {
            sortOrder = "date DESC limit 12 ";
        } else if (searchText != null && !searchText.equals("")) {
            sortOrder = "resource_id DESC";
        }
        Logger.info(TAG, "initFrom(), query uri: " + uri + ", searchText:" + searchText);
        mCursor = getContentResolver().query(uri, null,
                selection, null, sortOrder);
        // Found before the adapter takes the cursor; onLoadFinished later moves the list to it.
        if (searchText != null && !searchText.equals("")) {
            // 获得相同日程提醒的位置
            searchPos = getSearchPosition(mCursor, searchText);
        }
        messageAdapter = new MessageAdapter(this, mCursor);
        messageAdapter.setReceiptSendListener(this);

        lv_message.setAdapter(messageAdapter);
        // Selecting the count moves the list to its end.
        lv_message.setSelection(messageAdapter.getCount());

        // Group codes get notice and detail buttons and the full input bar. The default-notice
        // hint shows only while the notice_config preference is true, and the preference is then
        // stored false, so the hint appears once.
        if (msgValue.equals("0") || msgValue.equals("4")
                || msgValue.equals("10") || msgValue.equals("14")) {
            txt_call.setVisibility(View.VISIBLE);
            txt_type.setVisibility(View.VISIBLE);
            txt_call.setImageResource(R.drawable.message_detail_display_notice_selecter);
            txt_type.setImageResource(R.drawable.message_detail_display_detail_selecter);
            if (prefProviderWrapper.getBoolean(
                    "notice_config", true)) {
                mDefaultLL.setVisibility(View.VISIBLE);
                mDefaultLL.setBackgroundResource(R.drawable.default_notice);
                prefProviderWrapper.put("notice_config",
                        false);
            }

            // The creator always gets the notice entry; other members get it only when isNotify is
            // "1", and otherwise it is hidden and its placeholder made invisible.
            if (isCreater) {
                txt_notice.setVisibility(View.VISIBLE);
            } else if (isNotify.equals("1")) {
                txt_notice.setVisibility(View.VISIBLE);
                txt_null_2.setVisibility(View.GONE);
            } else {
                txt_notice.setVisibility(View.GONE);
                txt_null_2.setVisibility(View.INVISIBLE);
            }

            txt_emotion.setVisibility(View.VISIBLE);
            txt_press_speak.setVisibility(View.VISIBLE);
            txt_more.setVisibility(View.VISIBLE);
            rl_bottom_text_message.setVisibility(View.VISIBLE);

        } else if (msgValue.equals("3") || msgValue.equals("13")) {
            mDefaultLL.setVisibility(View.GONE);
            txt_call.setVisibility(View.GONE);
            txt_type.setVisibility(View.GONE);
            txt_send.setVisibility(View.VISIBLE);
            txt_notice.setVisibility(View.INVISIBLE);

        } else if (msgValue.equals("2") || msgValue.equals("12")) {
            // Codes 2 and 12 drop emoji, voice and attachments, and show the input bar only when
            // the current contact has the admin role.
            mDefaultLL.setVisibility(View.GONE);
            txt_call.setVisibility(View.GONE);
            txt_type.setVisibility(View.GONE);
            txt_send.setVisibility(View.VISIBLE);
            txt_emotion.setVisibility(View.GONE);
            txt_press_speak.setVisibility(View.GONE);
            txt_more.setVisibility(View.GONE);
            txt_group_member.setVisibility(View.GONE);
            UserSession.getInstance();
            ContactItem ci = UserSession.getCurrentContact();
            if (ci != null && ci.isAdminRole()) {
                rl_bottom_text_message.setVisibility(View.VISIBLE);
            } else {
                rl_bottom_text_message.setVisibility(View.GONE);
            }
        } else if (msgValue.equals("1") || msgValue.equals("11")) {
            // Codes 1 and 11 put the call and add images on the header buttons and show the full
            // input bar.
            mDefaultLL.setVisibility(View.GONE);
            txt_call.setVisibility(View.VISIBLE);
            txt_type.setVisibility(View.VISIBLE);
            txt_call.setImageResource(R.drawable.message_detail_display_call_selecter);
            txt_type.setImageResource(R.drawable.add_im_button_selecter);
            txt_emotion.setVisibility(View.VISIBLE);
            txt_press_speak.setVisibility(View.VISIBLE);
            txt_more.setVisibility(View.VISIBLE);
            txt_notice.setVisibility(View.INVISIBLE);
            rl_bottom_text_message.setVisibility(View.VISIBLE);
        }

        // Applied last, so when ServerUtils.checkServerStatus reports true the input bar is hidden
        // for every conversation kind.
        if (ServerUtils.checkServerStatus(MessageActivity.this,
                prefProviderWrapper)) {
            rl_bottom_text_message.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the search text and share extras; onResume acts on the share fields.
     */
    private void initShareData(Intent intent) {
        searchText = intent.getStringExtra(TALK_TEXT);

        // share intent material
        isShareIntent = intent.getBooleanExtra("is_share_intent", false);
        share_type = intent.getStringExtra("share_type");
        share_text = intent.getStringExtra("share_text");
        share_path = intent.getStringExtra("share_path");

    }

    /**
     * Fixed local senders use code "3" and cannot be added to a group. Feedback chats keep the
     * input bar without emoji, voice or attachments and take a title picked by the ServerUtils
     * province checks; other senders get a fixed title where a literal matches and no input bar.
     * The list's bottom margin becomes 0.
     */
    private void initLocalPersonalGroup() {
        this.msgValue = "3";
        isCanAddGroup = false;
        txt_message_sender.setText(talkfrom);
        this.txt_group_member.setText(R.string.message_can_talk);
        txt_group_member.setVisibility(View.GONE);

        if (talkfrom != null && talkfrom.contains(EMICLOUDFEEDBACK)) {
            rl_bottom_text_message.setVisibility(View.VISIBLE);
            txt_message_sender
                    .setText(R.string.emicloud_welcome_thank_0);
            txt_emotion.setVisibility(View.GONE);
            if (ServerUtils.isJtlProvince(this)) {
                txt_message_sender
                        .setText(R.string.emicloud_welcome_thank_jtl);
            }else if (ServerUtils.isSzdjProvince(this)) {
                txt_message_sender
                        .setText(R.string.emicloud_welcome_thank_szdj);
            }else if(ServerUtils.isTzsyyProvince(this)){
                txt_message_sender
                        .setText(R.string.emicloud_welcome_thank_tzsyy);
            }
            txt_more.setVisibility(View.GONE);
            txt_press_speak.setVisibility(View.GONE);
        } else if (talkfrom != null
                && talkfrom.contains("\u6d88\u606f\u4e2d\u5fc3")) {
            /** use local String for message center tip */

            txt_message_sender.setText(R.string.company_notify);
            if (ServerUtils.isSzdjProvince(this)) {
                txt_message_sender.setText(R.string.company_notify_szdj);

            }
            rl_bottom_text_message.setVisibility(View.GONE);
        } else {
            if (talkfrom != null
                    && talkfrom.contains("\u4f1a\u8bae\u901a\u77e5")) {
                txt_message_sender.setText(R.string.meeting_tag);
            }
            rl_bottom_text_message.setVisibility(View.GONE);

        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_message
                .getLayoutParams();
        lp.bottomMargin = 0;
        this.lv_message.setLayoutParams(lp);
        txt_type.setVisibility(View.GONE);
    }

    /**
     * Title for a one-to-one chat. A known web contact shows its display name, or its number when
     * the name is empty. An unknown peer blocks group creation, falls back to a local phone lookup
     * and then to the bare id, and also loses the input bar and the list's bottom margin.
     */
    private void initSenderName() {
        ContactItem ci = getContactByTalkfrom();
        String sender;
        if (ci != null) {
            if (ci.displayname != null && !"".equals(ci.displayname)) {
                sender = ci.displayname;
            } else {
                sender = ci.number;
            }
        } else {
            isCanAddGroup = false;
            ContactItem ci3 = LocalContactDBHelper
                    .getInstance()
                    .getContactByPhone(
                            (CommonUtils.extractUserId(talkfrom)));
            if (ci3 != null) {
                if (ci3.displayname == null) {
                    sender = ci3.number;
                } else {
                    sender = ci3.displayname;
                }
            } else {
                sender = CommonUtils.extractUserId(talkfrom);
            }

            txt_type.setVisibility(View.GONE);
            rl_bottom_text_message.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_message
                    .getLayoutParams();
            lp.bottomMargin = 0;
            this.lv_message.setLayoutParams(lp);
        }
        txt_message_sender.setText(sender);
        this.txt_group_member.setText(R.string.message_can_talk);
        txt_group_member.setVisibility(View.GONE);
    }

    /**
     * Conference codes split the peer id after four characters into enterprise head and account;
     * other codes look up the whole id. initFrom reaches it only after setting msgValue to "1" or
     * "11".
     */
    private ContactItem getContactByTalkfrom() {
        ContactItem ci0;
        String talk = CommonUtils.extractUserId(talkfrom);
        if (CommonUtils.isConferenceMsg(msgValue)) {
            ci0 = WebContactInfo
                    .getInstance()
                    .getContactByAccount(
                            talk.substring(0, 4),
                            talk.substring(4));
        } else {
            ci0 = WebContactInfo.getInstance().getContactByAccount(
                    talk);
        }
        return ci0;
    }

    /**
     * When the peer has unread rows, broadcasts a clear request with the sender and the count as a
     * string, and runs ClearTalkRecordsTask on a new thread. The peer is always recorded as
     * NotificationHelper's last target and current chat account; onPause resets both to "".
     */
    private void initUnReadMessageIfP2P() {
        String unread2 = DBHelper.getInstance()
                .getUnreadCountBySender(this, talkfrom);
        Logger.info(TAG, "initUnReadMessageIfP2P()..., "
                + talkfrom + ", unread sms:" + unread2);
        if (Integer.parseInt(unread2) > 0) {
            Intent intent = new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR");
            intent.putExtra("sender", talkfrom);
            intent.putExtra("sum", unread2);
            sendBroadcast(intent);

            new Thread(new ClearTalkRecordsTask(this)).start();
        }
        NotificationHelper.getInstance(this);
        NotificationHelper.setLastTarget(talkfrom);
        NotificationHelper.getInstance(this);
        NotificationHelper.setCurrentChatAccount(talkfrom);
    }

    /**
     * Fills the member count and up to two other members' names, adding "..." when there are more
     * than three uids, own included: four uids show two names and "...", three uids with the user
     * among them show the two others alone. The input bar is shown unless isInGroup is false.
     */
    private void initTxtGroupMemberAndBottomView() {
        ArrayList<String> temp = new ArrayList<String>();
        ArrayList<String> uidlist = CommonUtils
                .parseCommaList(webMeeting.getUid());
        if (CommonUtils.isConferenceMsg(msgValue)) {
            temp = initContactNameListIfNational(uidlist);
        } else {
            temp = initContactNameListIfLocal(uidlist);
        }

        if (CommonUtils.isGroupMsg(msgValue) && uidlist.size() > 0) {
            txt_message_num.setText("(" + uidlist.size() + ")");

            String tem = CommonUtils.joinWithComma(temp);
            Logger.info(TAG, "initTxtGroupMemberAndBottomView()..., isCreater:"
                    + isCreater + ", uid:" + webMeeting.getUid());

            if (uidlist.size() > 3) {
                tem += "...";
            }
            if (isCreater) {
                tem = String.format(getString(R.string.message_meet_invite), tem);
                txt_group_member.setText(tem);
            } else {
                tem = String.format(getString(R.string.message_meet_invited), tem);
                txt_group_member.setText(tem);
            }
            if (!TextUtils.isEmpty(tem)) {
                txt_group_member.setVisibility(View.VISIBLE);
            }
        } else {
            txt_group_member.setVisibility(View.GONE);
        }

        if (isInGroup == false) {
            rl_bottom_text_message.setVisibility(View.GONE);
        } else {
            rl_bottom_text_message.setVisibility(View.VISIBLE);
        }
    }

    private void initTxtExcel() {
        if (CommonUtils.isGroupMsg(msgValue)) {
            txt_excel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects display names of members other than the own account, or the bare number when the
     * contact cache has none, and stops after two. Finding the own account marks isInGroup, but
     * members after the cut-off are not checked.
     */
    private ArrayList<String> initContactNameListIfLocal(ArrayList<String> uidlist) {
        ArrayList<String> tempname = new ArrayList<String>();
        String self = WebUrlManager.getInstance().getUserName();
        for (String string : uidlist) {
            if (!string.equals(self)) {
                ContactItem ci = ContactCache.getInstance()
                        .getContactByNumber(string);
                if (ci == null)
                    tempname.add(string);
                else
                    tempname.add(ci.displayname);
            } else {
                isInGroup = true;
            }
            if (tempname.size() >= 2) {
                break;
            }
        }

        return tempname;
    }

    /**
     * Conference version of the name scan: ids are compared with the prefixed userName and split
     * after four characters into head and account for the cache lookup.
     */
    private ArrayList<String> initContactNameListIfNational(ArrayList<String> uidlist) {
        ArrayList<String> tempname = new ArrayList<String>();
        for (String string : uidlist) {
            if (!string.equals(userName)) {
                String esnhead = string.substring(0, 4);
                String user = string.substring(4);
                ContactItem ci = ContactCache.getInstance()
                        .getContact(esnhead, user);
                if (ci == null) {
                    tempname.add(string);
                } else {
                    tempname.add(ci.displayname);
                }
            } else {
                isInGroup = true;
            }
            if (tempname.size() >= 2) {
                break;
            }
        }
        return tempname;
    }

    /**
     * Puts today's date, formatted with the localized pattern string, into the list header.
     */
    private void initDate() {
        Date data = new Date();
        String date = new SimpleDateFormat(
                getString(R.string.message_date_format)).format(data);
        this.txt_group_create_date.setText(date);
    }

    /**
     * Creator test by code. For "0" the description, with esnLocal in front for super users, must
     * equal userName; for "10" it must equal esnLocal plus the plain account. Other codes and a
     * null description leave isCreater as it was.
     */
    private void judgeIsCreateer() {
        String temp_creater = webMeeting.getDescription();
        if (temp_creater != null) {
            if (msgValue.equals("0") && UserSession.getInstance().isSuperUser()) {
                isCreater = (esnLocal + temp_creater).equals(userName);
            } else if (msgValue.equals("0")
                    && !UserSession.getInstance().isSuperUser()) {
                isCreater = temp_creater.equals(userName);
            } else if (msgValue.equals("10")) {
                isCreater = temp_creater.equals(esnLocal
                        + WebUrlManager.getInstance().getUserName());
            }
        }
        Logger.info(TAG, "initFrom isCreater:" + isCreater);
        Logger.info(TAG, "initFrom  webMeeting.getDescription():"
                + webMeeting.getDescription());
        Logger.info(TAG, "initFrom  esnLocal WebURlUtil.getInstance().getUserName():"
                + esnLocal + WebUrlManager.getInstance().getUserName());
    }

    private void initGroupNameIfNotExit() {
        txt_message_sender.setText("");
    }

    /**
     * Uses the meeting name as title. A named meeting whose mid contains "w_all" or "n_all" gets
     * the company-board title and sets isCompanyBBS; an unnamed one shows its mid and leaves the
     * flag alone.
     */
    final void initGroupNameIfExit() {

        String mid = webMeeting.getMid();
        String mname = webMeeting.getMname();
        if (mname != null) {
            if (mid.contains("w_all") || mid.contains("n_all")) {
                mname = getResources().getString(R.string.company_bbs);
                isCompanyBBS = true;
            }
        } else {
            mname = mid;
        }
        txt_message_sender.setText(mname);
    }

    /**
     * The meeting's SIP address, "sip:" plus mid, "@" and server host, is the sender key for
     * clearing unread rows and the notification target. It equals getFrom() for the codes getFrom
     * treats as meeting chats, which is what the count query uses.
     */
    private void initUnReadMessageIfGroup() {
        String sender1 = "sip:" + webMeeting.getMid() + "@"
                + WebUrlManager.getInstance().getServerHost();
        String unread = DBHelper.getInstance()
                .getUnreadCountBySender(this, getFrom());
        Logger.info(TAG, "initFrom(), sender1:" + sender1 + ", uid\uff1a"
                + webMeeting.getUid() + ", mid\uff1a" + webMeeting.getMid()
                + ", unread sms:" + unread);
        // clear new messages
        if (Integer.parseInt(unread) > 0) {
            Intent intent = new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR");
            intent.putExtra("sender", sender1);
            intent.putExtra("sum", unread);
            sendBroadcast(intent);

            new Thread(new ClearSenderRecordsTask(this, sender1)).start();
        }
        NotificationHelper.getInstance(this);
        NotificationHelper.setLastTarget("sip:" + webMeeting.getMid() + "@"
                + WebUrlManager.getInstance().getServerHost());
        NotificationHelper.getInstance(this);
        NotificationHelper.setCurrentChatAccount("sip:" + webMeeting.getMid() + "@"
                + WebUrlManager.getInstance().getServerHost());
    }

    /**
     * Position of the first row whose body equals search exactly, or -1 when none does; exceptions
     * are logged and the position found so far is returned. The cursor is left at the match.
     */
    private int getSearchPosition(Cursor c, String search) {
        int count = -1;
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String subject = c.getString(c
                                .getColumnIndex("body"));
                        if ((subject != null)
                                && (subject.equals(search))) {
                            count = c.getPosition();

                            Logger.info(TAG,
                                    "getSearchPosition()..., subject:"
                                            + subject + ", position:" + count
                                            + ", count:" + c.getCount());
                            break;
                        }
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Plain account name from UserSession without the enterprise head; the forwarding branches add
     * esnLocal themselves where needed.
     */
    private String localUserName;

    /**
     * Conversation address used as the key for queries, drafts and sends. Codes 0, 2, 4, 10, 12
     * and 14 with a meeting give "sip:" + mid + "@" + host, such as "sip:g_1@host"; 1 and 11 give
     * talkfrom; 3 and 13 give talkfrom, except feedback chats, which give the feedback SIP address
     * and update stored sender addresses on every call. Anything else, including a group code
     * without a meeting, gives "".
     */
    final String getFrom() {
        Logger.info(TAG, "getFrom()..., msgValue:" + msgValue);
        String from;
        if ((msgValue.equals("0") || msgValue.equals("4")
                || msgValue.equals("2") || msgValue.equals("10")
                || msgValue.equals("14") || msgValue.equals("12"))
                && webMeeting != null) {
            Logger.info(TAG, "getFrom()..., gid:sip:" + webMeeting.getMid()
                    + "@" + WebUrlManager.getInstance().getServerHost());
            from = "sip:" + webMeeting.getMid() + "@"
                    + WebUrlManager.getInstance().getServerHost();
        } else if (msgValue.equals("1") || msgValue.equals("11")) {
            from = talkfrom;
        } else if (msgValue.equals("3") || msgValue.equals("13")) {
            String temp_talkfrom = talkfrom;

            if (temp_talkfrom != null
                    && temp_talkfrom.contains(EMICLOUDFEEDBACK)) {
                DBHelper.getInstance().updateSenderAddress(EMICLOUDFEEDBACK);
                from = "sip:" + EMICLOUDFEEDBACK + "@"
                        + WebUrlManager.getInstance().getServerHost();
            } else {
                from = temp_talkfrom;
            }

        } else {
            from = "";
        }
        return from;
    }

    public void getMaxLength(EditText editText, int maxLength,
                             final TextView hintView) {
        hintView.setVisibility(View.GONE);
        editText.addTextChangedListener(new CharLimitWatcher(this,
                hintView, maxLength, editText));
    }

    /**
     * Marks this chat as the notification target, then handles a pending share once; the flag is
     * cleared first so a later resume does not repeat it. Text fills the input box, images are
     * compressed before sending, and videos are sent as they are, each through FileSendTask to
     * getFrom().
     */
    @Override
    protected void onResume() {

        NotificationHelper.getInstance(this);
        NotificationHelper.setLastTarget(getFrom());
        NotificationHelper.getInstance(this);
        NotificationHelper.setCurrentChatAccount(getFrom());

        Logger.info(TAG, "isShareIntent " + isShareIntent + " path:" + share_path);
        if (isShareIntent) {
            sendBroadcast(new Intent("com.emicall.share.finish"));

            isShareIntent = false;
            if (share_type.equals("text/plain")) {
                if (share_text != null) {
                    message_content.setText(share_text);
                }
            } else if (share_type.startsWith("image/")) {
                if (share_path != null) {
                    String to = getFrom();
                    File f = new File(share_path);

                    String sessionId = WebUrlManager.getInstance()
                            .getUserName() + "_" + System.currentTimeMillis();
                    new FileSendTask(this, FileUtils.compressImageFile(f, app, ""),
                            to, false, msgValue, sessionId).execute();
                }
            } else if (share_type.startsWith("video/")) {
                if (share_path != null) {
                    String to = getFrom();
                    File f = new File(share_path);
                    String sessionId = WebUrlManager.getInstance()
                            .getUserName() + "_" + System.currentTimeMillis();
                    new FileSendTask(this, f, to, false, msgValue,
                            sessionId).execute();
                }
            }
        }
        super.onResume();
        if (service == null) {
            Logger.info(TAG, "onResume()..., service == null");
        }

    }

    /**
     * Clears the notification target. If the record button is still recording, it cancels with a
     * toast and STOP_RECORD, stops the timer unless its task already fired, and flips the
     * recording toggle.
     */
    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause!");

        NotificationHelper.getInstance(this);
        NotificationHelper.setLastTarget("");
        NotificationHelper.getInstance(this);
        NotificationHelper.setCurrentChatAccount("");

        if (bt_record.recording) {
            // 当前正在录音的话，停止
            Toast.makeText(this, getString(R.string.cancel_speak),
                    Toast.LENGTH_SHORT).show();
            Message msg = mHandler.obtainMessage(STOP_RECORD);
            mHandler.sendMessage(msg);
            if (mTimer != null && !hasCanceled) {
                mTimer.cancel();
                mTimer = null;
            }
            mStartRecording = !mStartRecording;
        }
        super.onPause();
    }

    /**
     * Every result except RESULT_CANCELED is handled, so custom result codes from the started
     * screens come through too; each branch reads its extras from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Logger.info(TAG, "onActivityResult()..., requestCode:" + requestCode
                + ", resultCode:" + resultCode);

        if (resultCode != android.app.Activity.RESULT_CANCELED) {
            // A notice comes back as text and is sent with type "2"; the no-notice view is then
            // hidden.
            if (requestCode == REQUEST_NOTICE_SEND) {
                String notice = data.getStringExtra("notice");
                if (notice != null && !notice.equals("")) {
                    sendMesssge(notice, msgValue, "2");
                    mNoNotice.setVisibility(View.GONE);
                }
            } else if (requestCode == REQUEST_EXCEL_SEND) {
                // Spreadsheet rows: all but the last go through sendMesssge as type "99"; the last
                // becomes a group message with a digest tip naming the current user. Its sender
                // uses the plain account only for codes 0 and 4, while sendMesssge does so for
                // codes 0 to 4.
                ArrayList<String> listExcel = data
                        .getStringArrayListExtra("excel");

                if (listExcel != null && listExcel.size() > 0) {
                    int size = listExcel.size();
                    Logger.info(TAG,
                            "onActivityResult()..., REQUEST_EXCEL_SEND, size:"
                                    + listExcel.size());
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) {
                            String sender = null;
                            if (msgValue.equals("0") || msgValue.equals("4")) {
                                sender = WebUrlManager.getInstance().getUserName()
                                        + "_" + newEid;
                            } else {
                                sender = esnLocal + WebUrlManager.getInstance().getUserName()
                                        + "_" + newEid;
                            }

                            String to = webMeeting.getMid();
                            Logger.info(TAG, "sending()..., , to\uff1a" + webMeeting.getMid());
                            String str = getResources().getString(R.string.post_tip);
                            UserSession.getInstance();
                            String pointid = UserSession.getCurrentContact().displayname;
                            String tip = String.format(str, pointid);

                            String xml = BuildXmlUtils.buildGroupMessageWithDigestXml(listExcel.get(i),
                                    sender, to, msgValue, "99",
                                    tip, app.isReceiptState());
                            messageSend(xml, getFrom(), "");
                        } else {
                            sendMesssge(listExcel.get(i), msgValue, "99");
                        }

                    }
                }

            } else if (requestCode == TAKE_PHOTO_REQUEST_CODE
                    || requestCode == TAKE_VIDEO_REQUEST_CODE) {
                // A camera photo or video is looked up again at the path initTempFile built. A
                // missing file shows a toast with its name; a present one is sent by
                // PendingFileSender on a new thread.
                resetListViewMargin(false);
                Logger.info(TAG, "filePath: "
                        + ExternalStoragePaths.getExternalStoragePath()
                        + "EmiCall/fileTrans/"
                        + AddressUtil.extractUserName((CharSequence) getFrom()) + "/"
                        + fileName);
                File f = new File(
                        ExternalStoragePaths.getExternalStoragePath()
                                + "EmiCall/fileTrans/"
                                + AddressUtil.extractUserName((CharSequence) getFrom()) + "/",
                        fileName);

                Logger.info(TAG, "onActivityResult()..., f.length():"
                        + f.length());
                if (!f.exists()) {
                    Toast.makeText(this,
                            fileName
                                    + getString(R.string.message_capture_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String to = getFrom();
                    new Thread(new PendingFileSender(this, f, requestCode, to))
                            .start();

                    model = "more";
                    txt_more.setImageDrawable(moreDrawable);
                }

            } else if (requestCode == REQUEST_VIDEO) {
                // Video picked under REQUEST_VIDEO: the path comes from the provider's DATA column
                // when it has one, else from the Uri's own path.
                resetListViewMargin(false);
                Uri uri = data.getData();
                if (uri != null) {
                    File f = null;
                    String url = null;

                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int column_index = cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA);
                            if (column_index != -1) {
                                url = cursor.getString(column_index);
                                f = new File(url);

                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }

                    if (url == null) {
                        url = uri.getPath();
                        f = new File(url);
                    }
                    String to = getFrom();
                    String sessionId = WebUrlManager.getInstance()
                            .getUserName() + "_" + System.currentTimeMillis();
                    new FileSendTask(this, f, to, false, msgValue,
                            sessionId).execute();
                }

            } else if (requestCode == SELECT_PHOTO_REQUEST_CODE
                    || requestCode == SELECT_VIDEO_REQUEST_CODE) {
                // Picked image or video. From API 19 AppUtils.getPathFromUri resolves the path;
                // before that the DATA column is read; if neither gives a path, the Uri's path is
                // used as it is.
                resetListViewMargin(false);
                Uri originalUri = data.getData();
                Logger.info(TAG, "originalUri:" + originalUri);
                if (originalUri != null) {
                    Logger.info(TAG, "uri.getAuthority() " + originalUri.getAuthority());
                    File f = null;
                    String url = null;
                    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

                    if (isKitKat) {
                        String pathNew = AppUtils.getPathFromUri(this, originalUri);
                        Logger.info(TAG, "isKitKat:" + pathNew);
                        if (pathNew != null) {
                            url = pathNew;
                            f = new File(url);
                        }
                    } else {
                        Cursor cursor = getContentResolver().query(originalUri,
                                null, null, null, null);
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int column_index = cursor
                                        .getColumnIndex(MediaStore.MediaColumns.DATA);
                                if (column_index != -1) {
                                    url = cursor.getString(column_index);
                                    f = new File(url);
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                        }
                    }

                    if (url == null) {
                        url = originalUri.getPath();
                        f = new File(url);
                    }
                    String to = getFrom();
                    if (isGetPhoto) {
                        Intent intent = new Intent(this,
                                PreviewPhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("preview", url);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PREVIEW_PHOTO_REQUEST_CODE);
                        Logger.info(TAG, "onActivityResult(), SELECT_PHOTO_REQUEST_CODE...: path:" + url);
                    } else {
                        Logger.info(TAG, "onActivityResult()..., requestCode:" + requestCode
                                + ", file.name:" + f.getName()
                                + ", file.size:" + f.length());
                        String sessionId = WebUrlManager.getInstance()
                                .getUserName() + "_" + System.currentTimeMillis();
                        new FileSendTask(this, f, to, false, msgValue,
                                sessionId).execute();
                    }
                }
                model = "more";
                txt_more.setImageDrawable(moreDrawable);
            } else if (requestCode == REQUEST_GPS) {
                // Location result with latitude, longitude and address all present. Codes 10, 14
                // and 11 send from the esnLocal-prefixed account, others from the plain one; group
                // codes with a meeting send a group message of type "1" to the mid, and codes 1
                // and 11 with a peer send a one-to-one message to the peer's account plus endpoint
                // id.
                if (data != null) {
                    String latitude = data.getStringExtra("lat");
                    String longitude = data.getStringExtra("long");
                    String address = data.getStringExtra("address");
                    if (latitude != null && longitude != null && address != null) {
                        // send gps details
                        String sender = null;
                        if (msgValue.equals("10") || msgValue.equals("14")
                                || msgValue.equals("11")) {
                            sender = esnLocal + WebUrlManager.getInstance().getUserName()
                                    + "_" + newEid;
                        } else {
                            sender = WebUrlManager.getInstance().getUserName()
                                    + "_" + newEid;
                        }
                        if ((msgValue.equals("0") || msgValue.equals("4")
                                || msgValue.equals("10")
                                || msgValue.equals("14"))
                                && (webMeeting != null)) {
                            // group message
                            String to = webMeeting.getMid();
                            String xml = BuildXmlUtils.buildGroupMessageXml(
                                    "", sender, to, msgValue, "1",
                                    longitude, latitude, address,
                                    app.isReceiptState());
                            messageSend(xml, getFrom(), "");
                        } else if ((msgValue.equals("1")
                                || msgValue.equals("11")) && talkfrom != null) {
                            // P2P Msg
                            String eid = "";
                            if (msgValue.equals("11")){
                                String esnhead = CommonUtils
                                        .extractUserId(talkfrom)
                                        .substring(0, 4);
                                // As in sending(), a missing or non-numeric eid leaves the eid
                                // empty.
                                eid = getPeerEid(msgValue, esnhead);
                            }else{
                                eid = newEid;
                            }

                            String to = CommonUtils
                                    .extractUserId(talkfrom) + "_" + eid;
                            Logger.info(TAG, "sendMesssge()..., , talkfrom:"
                                    + talkfrom + ", to:" + to);

                            System.currentTimeMillis();

                            String xml = BuildXmlUtils.buildP2PMessageXml(
                                    "", sender, to, msgValue, null,
                                    longitude, latitude, address,
                                    app.isReceiptState());
                            messageSend(xml, to, "");
                        }
                        updateListView(true);
                    }
                }
            } else if (requestCode == REQUEST_SHARE_CODE) {
                // Forwards the text in message to each picked contact. A web message, recognised
                // when splitWebMessage gives parts 0 and 3, is never split; other text over 1000
                // characters goes in CommonUtils.splitIntoChunks pieces. The receiver prefix picks
                // the form: "g_" group, "w_" code 2, "n_" code 12, anything else one-to-one.
                ArrayList<ContactItem> contacts = (ArrayList<ContactItem>) data
                        .getSerializableExtra("sender");
                System.currentTimeMillis();
                for (ContactItem contactItem : contacts) {
                    String[] temp = GroupXmlUtils.splitWebMessage(message);
                    boolean isWeb = false;
                    if (temp[0] != null && temp[3] != null) {
                        isWeb = true;
                    }

                    String receiver = AddressUtil
                            .normalizeNumber(contactItem.number);
                    Logger.info(TAG, "onActivityResult()..., REQUEST_SHARE_CODE:"
                            + ", text:" + message + ", length:"
                            + message.length() + ", isWeb:" + isWeb
                            + ", receiver:" + receiver);
                    if (!isWeb && message.length() > 1000) {
                        ArrayList<String> messages = CommonUtils
                                .splitIntoChunks(message);
                        for (String string : messages) {
                            if (receiver.startsWith("g_")) {
                                String msgType;
                                String sender;
                                // For a group, the part after the first "_" being longer than
                                // localUserName selects code "10" with the esnLocal sender:
                                // "g_12345" against account "bob" compares 5 with 3 and gives
                                // "10".
                                if (contactItem.number.split("_")[1].length() > localUserName
                                        .length()) {
                                    msgType = "10";
                                    sender = esnLocal
                                            + localUserName + "_" + newEid;
                                } else {
                                    msgType = "0";
                                    sender = localUserName + "_" + newEid;
                                }

                                String to = AddressUtil.normalizeNumber(contactItem.number);
                                String xml = BuildXmlUtils.buildGroupMessageXml(
                                        string, sender, to, msgType,
                                        "0", null, null, null,
                                        app.isReceiptState());
                                messageSend(xml, to, "");
                            } else if (receiver.startsWith("w_")) {
                                String sender = localUserName
                                        + "_" + newEid;
                                String to = AddressUtil
                                        .normalizeNumber(contactItem.number);
                                String xml = BuildXmlUtils.buildGroupMessageXml(
                                        string, sender, to, "2",
                                        "0", null, null, null,
                                        app.isReceiptState());
                                messageSend(xml, to, "");
                            } else if (receiver.startsWith("n_")) {
                                String sender = esnLocal
                                        + localUserName + "_" + newEid;

                                String to = AddressUtil
                                        .normalizeNumber(contactItem.number);
                                String xml = BuildXmlUtils.buildGroupMessageXml(
                                        string, sender, to, "12",
                                        "0", null, null, null,
                                        app.isReceiptState());
                                messageSend(xml, to, "");
                            } else {
                                String msgType;
                                String sender;
                                String to;
                                // One-to-one: non-super users and contacts of the own enterprise
                                // use code "1"; other enterprises use "11", with the contact's
                                // head in front of the number, and getPeerEid supplies the
                                // endpoint id.
                                if (!UserSession.getInstance().isSuperUser()) {
                                    msgType = "1";
                                    sender = localUserName
                                            + "_" + newEid;
                                    to = AddressUtil
                                            .normalizeNumber(contactItem.number);
                                } else {
                                    if (contactItem.n_esnhead.equals(esnLocal)) {
                                        msgType = "1";
                                        sender = localUserName
                                                + "_" + newEid;
                                        to = AddressUtil
                                                .normalizeNumber(contactItem.number);
                                    } else {
                                        msgType = "11";
                                        sender = esnLocal
                                                + localUserName + "_" + newEid;
                                        to = AddressUtil
                                                .normalizeNumber(contactItem.n_esnhead + contactItem.number);
                                    }
                                }
                                String xml = BuildXmlUtils.buildP2PMessageXml(
                                        string, sender, to + "_" + getPeerEid(msgType, contactItem.n_esnhead),
                                        msgType, null, null, null, null,
                                        app.isReceiptState());
                                messageSend(xml, to + "_" + getPeerEid(msgType, contactItem.n_esnhead), "");
                            }
                        }
                    } else {
                        if (receiver.startsWith("g_")) {
                            // group
                            String msgType;
                            String sender;
                            if (contactItem.number.split("_")[1].length() > localUserName.length()) {
                                msgType = "10";
                                sender = esnLocal + localUserName
                                        + "_" + newEid;
                            } else {
                                msgType = "0";
                                sender = localUserName + "_" + newEid;
                            }

                            String to = AddressUtil.normalizeNumber(contactItem.number);
                            // An unsplit group forward goes out as a single message.
                            String xml = BuildXmlUtils.buildGroupMessageXml(
                                    message, sender, to, msgType, "0",
                                    null, null, null, app.isReceiptState());
                            messageSend(xml, to, "");
                        } else if (receiver.startsWith("w_")) {
                            String sender = localUserName + "_" + newEid;

                            String to = AddressUtil.normalizeNumber(contactItem.number);
                            String xml = BuildXmlUtils.buildGroupMessageXml(
                                    message, sender, to, "2", "0",
                                    null, null, null, app.isReceiptState());
                            messageSend(xml, to, "");
                        } else if (receiver.startsWith("n_")) {
                            String sender = esnLocal + localUserName + "_" + newEid;

                            String to = AddressUtil
                                    .normalizeNumber(contactItem.number);
                            String xml = BuildXmlUtils.buildGroupMessageXml(
                                    message, sender, to, "12", "0",
                                    null, null, null, app.isReceiptState());
                            messageSend(xml, to, "");
                        }
                        else {
                            //P2P Msg
                            String msgType;
                            String sender;
                            String to;
                            if (!UserSession.getInstance().isSuperUser()) {
                                msgType = "1";
                                sender = localUserName
                                        + "_" + newEid;
                                to = AddressUtil
                                        .normalizeNumber(contactItem.number);
                            } else {
                                if (contactItem.n_esnhead.equals(esnLocal)) {
                                    msgType = "1";
                                    sender = localUserName
                                            + "_" + newEid;
                                    to = AddressUtil
                                            .normalizeNumber(contactItem.number);
                                } else {
                                    msgType = "11";
                                    sender = esnLocal
                                            + localUserName + "_" + newEid;
                                    to = AddressUtil
                                            .normalizeNumber(contactItem.n_esnhead + contactItem.number);
                                }
                            }
                            String xml = BuildXmlUtils.buildP2PMessageXml(
                                    message, sender, to + "_" + getPeerEid(msgType, contactItem.n_esnhead), msgType,
                                    null, null, null, null, app.isReceiptState());
                            messageSend(xml, to + "_" + getPeerEid(msgType, contactItem.n_esnhead), "");
                        }
                    }
                }
                Toast.makeText(this, getString(R.string.fowarded),
                        Toast.LENGTH_LONG).show();
            } else if (requestCode == REQUEST_SHARE_FILE_CODE) {
                // Forwards the file at path to each picked contact through its own FileSendTask
                // and session id. Groups go to "sip:" + number + "@" + host with code "10" or "0"
                // by the same length rule; other contacts use code "1" or "11" chosen as for text.
                ArrayList<ContactItem> contacts = (ArrayList<ContactItem>) data
                        .getSerializableExtra("sender");
                for (ContactItem contactItem : contacts) {
                    Logger.info(TAG,
                            "onActivityResult()..., REQUEST_SHARE_FILE_CODE:"
                                    + ", receiver:" + contactItem.number);

                    if (contactItem.number.startsWith("g_")) {
                        // group
                        String msgType;
                        if (contactItem.number.split("_")[1].length() > localUserName.length()) {
                            msgType = "10";
                        } else {
                            msgType = "0";
                        }
                        String sessionId = WebUrlManager.getInstance()
                                .getUserName() + "_" + System.currentTimeMillis();
                        new FileSendTask(this, new File(this.path),
                                "sip:" + contactItem.number + "@"
                                        + WebUrlManager.getInstance().getServerHost(),
                                false, msgType, sessionId).execute();

                    } else {
                        String to;
                        String type;
                        if (!UserSession.getInstance().isSuperUser()) {
                            to = "sip:" + contactItem.number + "@"
                                    + WebUrlManager.getInstance().getServerHost();
                            type = "1";
                        } else {
                            if (contactItem.n_esnhead.equals(esnLocal)) {
                                type = "1";
                                to = "sip:" + contactItem.number + "@"
                                        + WebUrlManager.getInstance().getServerHost();
                            } else {
                                // P2P Msg
                                type = "11";
                                to = "sip:" + contactItem.n_esnhead
                                        + contactItem.number + "@"
                                        + WebUrlManager.getInstance().getServerHost();
                            }
                        }

                        String sessionId = WebUrlManager.getInstance()
                                .getUserName() + "_" + System.currentTimeMillis();
                        new FileSendTask(this, new File(this.path), to, false,
                                type, sessionId).execute();
                    }
                }
                Toast.makeText(this, getString(R.string.fowarded),
                        Toast.LENGTH_LONG).show();
            } else if (requestCode == AT_QUERY_ADD_USER) {
                ArrayList<ContactItem> tempat = (ArrayList<ContactItem>) data
                        .getSerializableExtra("sender");
                // The first picked contact's display name is inserted at the cursor, followed by a
                // space, and recorded in atUser. An empty pick inserts nothing.
                String at = tempat.size() > 0 ? tempat.get(0).number : null;
                if (at != null) {
                    int selectionEnd = message_content.getSelectionEnd();
                    String pre = message_content.getText().toString()
                            .substring(0, selectionEnd);
                    String last = message_content
                            .getText()
                            .toString()
                            .substring(selectionEnd,
                                    message_content.getText().length());
                    String body = pre + tempat.get(0).displayname + " " + last;
                    this.atUser.add("@" + tempat.get(0).displayname);
                    message_content.setText(transferBody(body));
                }
            } else if (requestCode == PREVIEW_PHOTO_REQUEST_CODE) {
                // Preview result: with the original-picture flag the file goes to FileUploadTask
                // uncompressed; otherwise a compressed copy goes through FileSendTask.
                String path = data.getStringExtra("path");
                boolean isSendOriginalPic = data.getBooleanExtra("isSendOriginalPic", false);
                Logger.info(TAG, "onActivityResult(), PREVIEW_PHOTO_REQUEST_CODE,, path:" + path + ",isSendOriginalPic:" + isSendOriginalPic);
                if (path != null) {
                    File f2 = new File(path);
                    Logger.info(TAG,
                            "onActivityResult(), requestCode:PREVIEW_PHOTO_REQUEST_CODE, url:" + path + ", path2:" + f2.getAbsolutePath()
                                    + ", getFrom:" + getFrom() + ", msgValue;" + msgValue);
                    String to = getFrom();
                    String sessionId = WebUrlManager.getInstance()
                            .getUserName() + "_" + System.currentTimeMillis();

                    // send original pictures
                    if (isSendOriginalPic) {
                        //选择原图
                        new FileUploadTask(f2, sessionId).execute();
                    } else {
                        //不选择原图
                        new FileSendTask(this, FileUtils.compressImageFile(f2, app, ""),
                                to, false, msgValue, sessionId).execute();
                    }
                }

            } else {
                resetListViewMargin(false);
                List<FileEntry> lst = (List<FileEntry>) data
                        .getSerializableExtra("selectedFileList");
                // The file browser result sends only the first selected entry. Images go through
                // the preview screen first. Other results (adding people, request 9) carry no list.
                if (lst != null && lst.size() != 0) {
                    String fileType = MimeTypes.getMimeType(lst.get(0).Path);
                    if (fileType.startsWith("image/")) {
                        Intent intent = new Intent(this,
                                PreviewPhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("preview", lst.get(0).Path);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PREVIEW_PHOTO_REQUEST_CODE);
                        Logger.info(TAG,
                                "onActivityResult(), selectedFileList, SELECT_PHOTO_REQUEST_CODE... ");
                    } else {
                        // send file
                        Logger.info(TAG, "file transfer!");
                        Logger.info(TAG, "lst.get(0).Path:"
                                + lst.get(0).Path + " getFrom():"
                                + getFrom() + " msgValue:" + msgValue);
                        String sessionId = WebUrlManager.getInstance()
                                .getUserName() + "_" + System.currentTimeMillis();
                        new FileSendTask(this, new File(lst.get(0).Path),
                                getFrom(), false, msgValue, sessionId)
                                .execute();
                    }

                    // reset more image and more button
                    model = "more";
                    txt_more.setImageDrawable(moreDrawable);
                }
            }
        }
    }

    /**
     * Builds and shows the long-press menu for the row at position. The cursor row is count - 1 -
     * (position - 2), so with 12 rows position 2 maps to row 11 and position 13 to row 0; position
     * 1 gets no menu.
     */
    public void longClickItemDialog() {
        if (position != 1) {
            Cursor cursor = messageAdapter.getCursor();
            cursor.moveToPosition(cursor.getCount() - 1 - (position - 2));
            String message_body = cursor.getString(cursor
                    .getColumnIndex("body"));
            int message_type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            String sender1 = cursor.getString(cursor
                    .getColumnIndex("sender"));
            String receiver1 = cursor
                    .getString(cursor
                            .getColumnIndex("receiver"));
            String full_sender = cursor.getString(cursor
                    .getColumnIndex("full_sender"));
            String mimeType = cursor.getString(cursor
                    .getColumnIndex("mime_type"));
            String contact = cursor.getString(cursor
                    .getColumnIndex("contact"));
            // Own messages are stored with sender "SELF".
            boolean mGotMediaCountFlag = "SELF".equalsIgnoreCase(sender1);

            Logger.info(TAG,
                    "longClickItemDialog()..., position:"
                            + position + ", from:"
                            + sender1 + ", to:" + receiver1 + ", mime:"
                            + mimeType);

            LayoutInflater li = LayoutInflater.from(this);
            View contentView = li.inflate(
                    R.layout.message_options, null);
            // The three menu items are reused per case: the first as copy or save, the second as
            // delete, the third as forward; the branches below set their visibility and labels.
            TextView tv_menu_delete = (TextView) contentView
                    .findViewById(R.id.tv_message_options_1);
            tv_menu_delete.setOnClickListener(myOnClickListener);
            TextView tv_menu_call_webmeet = (TextView) contentView
                    .findViewById(R.id.tv_message_options_2);
            tv_menu_call_webmeet.setOnClickListener(myOnClickListener);
            TextView tv_meun_send_multi = (TextView) contentView
                    .findViewById(R.id.tv_message_options_3);
            tv_meun_send_multi.setOnClickListener(myOnClickListener);

            ImageView iv_line_1 = (ImageView) contentView
                    .findViewById(R.id.iv_message_line_1);
            ImageView iv_line_2 = (ImageView) contentView
                    .findViewById(R.id.iv_message_line_2);
            // 创建PopupWindow实例
            mDialog = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mDialog.setFocusable(false);
            // 设置触摸外部区域可点击
            mDialog.setOutsideTouchable(true);

            mDialog.setOnDismissListener(new DialogDismissListener2(this));
            mDialog.setBackgroundDrawable(new BitmapDrawable());

            // The popup is shown before its items are configured, so the branches below only
            // change its contents. Early returns skip messageAdapter.setDialogShow(true).
            showPopupWindow(posView, mimeType);

            // Company-board rows offer only copy and forward for text; other mime types keep the
            // layout's default items.
            if (!sender1.contains("w_all")
                    && !receiver1.contains("w_all")
                    && !sender1.contains("n_all")
                    && !receiver1.contains("n_all")) {

                // 用户反馈
                if (!sender1.contains(EMICLOUDFEEDBACK)
                        && !receiver1.contains(EMICLOUDFEEDBACK)) {
                    // Each literal sender name in this chain is checked on both sender and
                    // receiver, and a match narrows text rows to a smaller menu: the first name
                    // allows copy and forward only, the later three also allow delete.
                    if (!sender1.contains("\u516c\u53f8\u6d88\u606f")
                            && !receiver1.contains("\u516c\u53f8\u6d88\u606f")) {
                        if (!sender1.contains("\u8054\u901a\u5ba2\u670d")
                                && !receiver1.contains("\u8054\u901a\u5ba2\u670d")) {
                            if (!sender1.contains("\u4f1a\u8bae\u901a\u77e5")
                                    && !receiver1.contains("\u4f1a\u8bae\u901a\u77e5")) {
                                if (!sender1.contains("\u5de5\u8d44\u5355")
                                        && !receiver1.contains("\u5de5\u8d44\u5355")) {
                                    // Ordinary chats: text gets copy, delete and forward only for
                                    // own rows of type 5; other text rows keep the layout
                                    // defaults.
                                    if (mimeType
                                            .equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                                        if ((mGotMediaCountFlag)
                                                && (message_type == 5)) {
                                            tv_menu_delete.setVisibility(View.VISIBLE);
                                            tv_menu_delete.setText(R.string.copy);
                                            tv_menu_call_webmeet
                                                    .setVisibility(View.VISIBLE);
                                            tv_menu_call_webmeet
                                                    .setText(R.string.delete);
                                            tv_meun_send_multi
                                                    .setVisibility(View.VISIBLE);
                                            tv_meun_send_multi
                                                    .setText(R.string.foward);
                                        }

                                    } else if (mimeType
                                            .equals(GroupXmlUtils.COMMON_FILE_TYPE_ALT)
                                            || mimeType
                                            .equals(GroupXmlUtils.DOCUMENT_MIME_TYPE)) {
                                        // Files: own files whose type is not 2 or 9, and received
                                        // files not yet downloaded, offer delete only and stop
                                        // here. Received images, judged by the extension in
                                        // full_sender, add save and forward; other received files
                                        // and own files of type 2 or 9 offer delete and forward.
                                        if (mGotMediaCountFlag) {
                                            if (message_type != 2 && message_type != 9) {
                                                tv_menu_delete
                                                        .setVisibility(View.GONE);
                                                tv_menu_call_webmeet
                                                        .setVisibility(View.VISIBLE);
                                                tv_menu_call_webmeet
                                                        .setText(R.string.delete);
                                                tv_meun_send_multi
                                                        .setVisibility(View.GONE);
                                                iv_line_2.setVisibility(View.GONE);
                                                iv_line_1.setVisibility(View.GONE);
                                                return;
                                            }
                                        } else {
                                            if (!DBHelper.getInstance()
                                                    .isDownloadSuccessful(
                                                            message_body,
                                                            contact)) {
                                                tv_menu_delete
                                                        .setVisibility(View.GONE);
                                                tv_menu_call_webmeet
                                                        .setVisibility(View.VISIBLE);
                                                tv_menu_call_webmeet
                                                        .setText(R.string.delete);
                                                tv_meun_send_multi
                                                        .setVisibility(View.GONE);
                                                iv_line_2.setVisibility(View.GONE);
                                                iv_line_1.setVisibility(View.GONE);
                                                return;
                                            }
                                        }
                                        if (!mGotMediaCountFlag) {
                                            if (MimeTypes
                                                    .getMimeType(full_sender)
                                                    .startsWith("image/")) {
                                                tv_menu_delete.setVisibility(View.VISIBLE);
                                                tv_menu_delete.setText(R.string.save);

                                                tv_menu_call_webmeet
                                                        .setVisibility(View.VISIBLE);
                                                tv_menu_call_webmeet
                                                        .setText(R.string.delete);
                                                tv_meun_send_multi
                                                        .setVisibility(View.VISIBLE);
                                                tv_meun_send_multi
                                                        .setText(R.string.foward);
                                            } else {
                                                tv_menu_delete
                                                        .setVisibility(View.GONE);
                                                tv_menu_call_webmeet
                                                        .setVisibility(View.VISIBLE);
                                                tv_menu_call_webmeet
                                                        .setText(R.string.delete);
                                                tv_meun_send_multi
                                                        .setVisibility(View.VISIBLE);
                                                tv_meun_send_multi
                                                        .setText(R.string.foward);
                                                iv_line_1.setVisibility(View.GONE);
                                            }
                                        } else {
                                            tv_menu_delete.setVisibility(View.GONE);
                                            tv_menu_call_webmeet
                                                    .setVisibility(View.VISIBLE);
                                            tv_menu_call_webmeet
                                                    .setText(R.string.delete);
                                            tv_meun_send_multi
                                                    .setVisibility(View.VISIBLE);
                                            tv_meun_send_multi
                                                    .setText(R.string.foward);
                                            iv_line_1.setVisibility(View.GONE);
                                        }
                                    } else if (mimeType
                                            .equals(GroupXmlUtils.GPS_MIME_TYPE)) {
                                        // Locations, OV and check-in cards, spreadsheets and
                                        // video-chat records offer delete only; any other mime
                                        // type returns with the layout defaults.
                                        tv_menu_delete.setVisibility(View.GONE);
                                        tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                        tv_menu_call_webmeet.setText(R.string.delete);
                                        tv_meun_send_multi.setVisibility(View.GONE);
                                        iv_line_1.setVisibility(View.GONE);
                                        iv_line_2.setVisibility(View.GONE);
                                    } else if (mimeType.equals(GroupXmlUtils.OV_TYPE)
                                            || mimeType.equals(GroupXmlUtils.CHECKIN_JSON_TYPE)) {
                                        tv_menu_delete.setVisibility(View.GONE);
                                        tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                        tv_menu_call_webmeet.setText(R.string.delete);
                                        tv_meun_send_multi.setVisibility(View.GONE);
                                        iv_line_1.setVisibility(View.GONE);
                                        iv_line_2.setVisibility(View.GONE);
                                    } else if (mimeType.equals(GroupXmlUtils.EXCEL_JSON_TYPE)) {
                                        tv_menu_delete.setVisibility(View.GONE);
                                        tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                        tv_menu_call_webmeet.setText(R.string.delete);
                                        tv_meun_send_multi.setVisibility(View.GONE);
                                        iv_line_1.setVisibility(View.GONE);
                                        iv_line_2.setVisibility(View.GONE);
                                    } else {
                                        if (!mimeType.equals(GroupXmlUtils.VIDEOCHAT_JSON_TYPE)) {
                                            return;
                                        }
                                        tv_menu_delete.setVisibility(View.GONE);
                                        tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                        tv_menu_call_webmeet.setText(R.string.delete);
                                        tv_meun_send_multi.setVisibility(View.GONE);
                                    }

                                } else if (mimeType
                                        .equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                                    tv_menu_delete.setVisibility(View.VISIBLE);
                                    tv_menu_delete.setText(R.string.copy);
                                    tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                    tv_menu_call_webmeet.setText(R.string.delete);
                                    tv_meun_send_multi.setVisibility(View.VISIBLE);
                                    tv_meun_send_multi.setText(R.string.foward);
                                }
                            } else if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                                tv_menu_delete.setVisibility(View.VISIBLE);
                                tv_menu_delete.setText(R.string.copy);
                                tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                                tv_menu_call_webmeet.setText(R.string.delete);
                                tv_meun_send_multi.setVisibility(View.VISIBLE);
                                tv_meun_send_multi.setText(R.string.foward);
                            }
                        } else if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                            tv_menu_delete.setVisibility(View.VISIBLE);
                            tv_menu_delete.setText(R.string.copy);
                            tv_menu_call_webmeet.setVisibility(View.VISIBLE);
                            tv_menu_call_webmeet.setText(R.string.delete);
                            tv_meun_send_multi.setVisibility(View.VISIBLE);
                            tv_meun_send_multi.setText(R.string.foward);
                        }
                    } else {
                        Logger.info(TAG,
                                "longClickItemDialog(), position:"
                                        + position + ", UNICOM_TAG");

                        if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                            tv_menu_delete.setVisibility(View.VISIBLE);
                            tv_menu_delete.setText(R.string.copy);
                            tv_menu_call_webmeet.setVisibility(View.GONE);
                            iv_line_2.setVisibility(View.GONE);
                            tv_meun_send_multi.setText(R.string.foward);
                            tv_meun_send_multi.setVisibility(View.VISIBLE);
                        }
                    }

                } else {// 用户反馈
                    if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                        tv_menu_delete.setVisibility(View.VISIBLE);
                        tv_menu_delete.setText(R.string.copy);
                        tv_menu_call_webmeet.setVisibility(View.GONE);
                        iv_line_2.setVisibility(View.GONE);
                        tv_meun_send_multi.setText(R.string.foward);
                        tv_meun_send_multi.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (mimeType.equals(GroupXmlUtils.TEXT_MIME_TYPE)) {
                    tv_menu_delete.setVisibility(View.VISIBLE);
                    tv_menu_delete.setText(R.string.copy);
                    tv_menu_call_webmeet.setVisibility(View.GONE);
                    iv_line_2.setVisibility(View.GONE);
                    tv_meun_send_multi.setText(R.string.foward);
                    tv_meun_send_multi.setVisibility(View.VISIBLE);
                }
            }
            if (messageAdapter != null) {
                messageAdapter.setDialogShow(true);
            }
        }
    }

    /**
     * Posts ScrollToBottomTask2 on the list while it still exists; onDestroy sets the list to
     * null.
     */
    private void scrollToBottom() {
        if (lv_message != null)// when onTrimMemory(), messages==null
            lv_message.post(new ScrollToBottomTask2(this));
    }

    /**
     * Each call adds a page, so the limit is 12 times pager and the third call asks for 36 rows.
     * Notice mode reads the notice URI, the literal sender and feedback chats sort by date, and a
     * search drops the limit.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        pager++;

        Uri uri;
        if (viewNotice) {
            uri = ChatMessage.NOTICE_CONVERSATION_URI.buildUpon()
                    .appendEncodedPath(getFrom()).build();
        } else {
            uri = ChatMessage.CONVERSATION_URI.buildUpon()
                    .appendEncodedPath(getFrom()).build();
        }

        String sortOrder = "CAST (resource_id AS Integer) DESC limit " + 12 * pager
                + " ";

        if (talkfrom != null
                && (talkfrom.equals("\u6d88\u606f\u4e2d\u5fc3") || talkfrom
                .contains(EMICLOUDFEEDBACK))) {
            sortOrder = "date DESC limit " + 12
                    * pager + " ";
        } else if (searchText != null && !searchText.equals("")) {
            sortOrder = "resource_id DESC";
        }
        Logger.info(TAG, "onCreateLoader(), query uri:" + uri + ", selection:"
                + selection);

        return new CursorLoader(this, uri, null, selection, null,
                sortOrder);
    }

    /**
     * Shows the no-notice view for an empty notice list and swaps the new cursor in, then
     * positions the list: to the bottom on the first load and whenever isToReflash is true, to a
     * restart position once, and to a search hit once.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (viewNotice) {
            if (cursor.getCount() == 0) {
                lv_message.setVisibility(View.GONE);
                mNoNotice.setVisibility(View.VISIBLE);
            } else {
                mNoNotice.setVisibility(View.GONE);
                lv_message.setVisibility(View.VISIBLE);
            }
        } else {
            lv_message.setVisibility(View.VISIBLE);
            mNoNotice.setVisibility(View.GONE);
        }
        if (messageAdapter != null) {
            // swapCursor does not close the replaced cursor; the first one replaced is mCursor,
            // which is closed below.
            this.messageAdapter.swapCursor(cursor);
            if (first) {
                scrollToBottom();
            } else {
                Logger.info(TAG, "new onLoaderFinished!");
            }
        }
        first = false;
        int num = cursor.getCount();
        Logger.info(
                TAG,
                "onLoadFinished()..., first:" + first + ", viewNotice:"
                        + viewNotice + ", restart:" + restart
                        + ", isToReflash:" + isToReflash
                        + ", count:" + num
                        + ", msgValue:" + msgValue + ", voicemsg:" + voicemsg
                        + ", searchPos:" + searchPos
                        + ",pager:" + pager
        );
        if (restart) {
            restart = false;
            lv_message.setSelection(lv_message.getAdapter().getCount() - 12
                    * (pager - 1) - 1);
        }
        if (isToReflash) {
            scrollToBottom();
        }
        // Only a hit above row 0 is relocated, and SelectPositionTask does it 350 ms later.
        if (searchPos > 0) {
            // 高亮显示用户刚才搜索点击的内容
            relocateText(num, searchPos);
            searchPos = -1;
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        // For chats that are neither one-to-one nor group, ReceiptTaskLauncher runs 500 ms after
        // each load; when receipts are on and no receipt task is marked running, SendReceiptsTask
        // is also posted after 500 ms.
        if (!CommonUtils.isP2pMsg(msgValue)) {
            if (!CommonUtils.isGroupMsg(msgValue)) {
                mHandler.postDelayed(new ReceiptTaskLauncher(this), 500);
            }
        }
        Logger.info(TAG,
                "onLoadFinished()...isReceiptTaskRunning:" + isReceiptTaskRunning);
        if (!CommonUtils.isP2pMsg(msgValue)) {
            if (!CommonUtils.isGroupMsg(msgValue)) {
                if (!isReceiptTaskRunning) {
                    // send fetched receipts
                    if (app.isReceiptState()) {
                        if (mHandler != null) {
                            mHandler.postDelayed(
                                    new SendReceiptsTask(this), 500);
                        }
                    }
                }

            }
        }
    }

    /**
     * Hides the soft keyboard attached to view's window.
     */
    final void hideInputMethod(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void relocateText(int count, int pos) {
        lv_message.postDelayed(new SelectPositionTask(this, count, pos), 350L);

    }

    /**
     * changeCursor closes the cursor it replaces, unlike swapCursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (messageAdapter != null) {
            messageAdapter.changeCursor(null);
        }
    }

    /**
     * Cancels the status notification when nothing is missed, and creates and registers a new
     * receiver if onTrimMemory dropped the old one.
     */
    @Override
    protected void onStart() {
        Logger.info(TAG, "onStart()...,");
        super.onStart();
        if (NotificationHelper.missedMessageCount == 0 && NotificationHelper.missedCallCount == 0) {
            NotificationHelper.getInstance(this).cancelStatusNotification();
        }
        sendBroadcast(new Intent("delete_action"));
        messageAdapter.setJumpToMap(false);
        if (msgReceiver == null) {
            msgReceiver = new MessageActivityReceiver(this);
            registerReceiver();
        }

    }

    /**
     * Shows the status notification when the app has gone to the background with no missed
     * messages or calls.
     */
    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop");
        if (app != null && app.isAppInBackground()
                && NotificationHelper.missedMessageCount == 0
                && NotificationHelper.missedCallCount == 0) {
            NotificationHelper.getInstance(this)
                    .showStatusNotification(this.getClass().getName());
        }
        super.onStop();
    }

    /**
     * Teardown. Pending handler messages and callbacks are removed first, so delayed receipt tasks
     * do not run; for receipt chats one last SendReceiptsTask runs on a thread. The draft is saved
     * before messageAdapter and webMeeting are cleared, since saveMessageDraft and getFrom read
     * them; then playback stops, the receiver is unregistered and view drawables are released.
     */
    @Override
    protected void onDestroy() {
        ((EmiCallApplication) getApplication()).setInWebMeeting(false);
        getApplicationContext().unbindService(this.connection);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // send fetched receipts
        if (!CommonUtils.isP2pMsg(msgValue)) {
            if (!CommonUtils.isGroupMsg(msgValue)) {
                if (app.isReceiptState()) {
                    if (mReceiptObserver != null) {
                        getContentResolver().unregisterContentObserver(
                                mReceiptObserver);
                    }
                    new Thread(new SendReceiptsTask(this)).start();
                }
            }
        }
        isReceiptTaskRunning = false;
        Logger.info(TAG, "onDestroy!");
        // A group exit skips saving the draft once; the flag is reset either way.
        if (!group_exit) {
            saveMessageDraft(message_content.getText().toString());
        }
        group_exit = false;
        Intent intent = new Intent();
        intent.putExtra("play_state_str",
                "play_stop");
        VoicePlayer.getInstance(this).onCommand2(intent);
        NotificationHelper.getInstance(this);
        NotificationHelper.setCurrentChatAccount("");
        if (messageAdapter != null) {
            messageAdapter.clearCache();
        }

        unRegisterBroadcastReceiver();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (app != null) {
            app.getUiManager();
            AppActivityManager.popActivity(this);
        }

        webMeeting = null;
        lv_message.setBackgroundResource(0);
        lv_message = null;
        messageAdapter = null;
        atUser = null;
        txt_picture.setBackgroundResource(0);
        txt_camera.setBackgroundResource(0);
        txt_notice.setBackgroundResource(0);
        txt_file.setBackgroundResource(0);
        txt_gps.setBackgroundResource(0);
        txt_more.setImageDrawable(null);
        bt_record.setBackgroundResource(0);
        if (bt_record != null) {
            bt_record.finishRecord();
        }
        message_content.setBackgroundResource(0);
        all_emotion.setBackgroundResource(0);
        txt_back.setBackgroundResource(0);
        txt_message_sender.setBackgroundResource(0);
        txt_call.setImageResource(0);
        txt_type.setImageResource(0);
        txt_group_create_date.setBackgroundResource(0);
        txt_group_member.setBackgroundResource(0);
        txt_send.setBackgroundResource(0);
        iv_talk_cancel.setBackgroundResource(0);
        iv_talk_timer.setBackgroundResource(0);
        ll_bottom_send_file.setBackgroundResource(0);

        rl_bottom_text_message.setBackgroundResource(0);
        rl_voice_msg.setBackgroundResource(0);
        mDefaultLL.setBackgroundResource(0);
        relaseAllEmotionRes();
        moreDrawable = null;

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Last touch coordinates on the record button; processRecord and RecordTimeoutTask test them
     * against its width and height.
     */
    float touchX;
    float y;

    /**
     * True only when the event lies strictly inside view's bounds; a point on the left or top
     * edge, at 0, counts as outside.
     */
    final boolean inRec(MotionEvent event, View view) {
        return (event.getX() > 0)
                && (event.getX() < view.getWidth())
                && (event.getY() > 0)
                && (event.getY() < view.getHeight());
    }

    /**
     * Volume up and down change the music stream by one step from its current level, for example 5
     * to 6, show the system volume UI and are consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        AudioManager am;
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                currentVolume++;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                        AudioManager.FLAG_SHOW_UI);
                flag = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                currentVolume--;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume),
                        AudioManager.FLAG_SHOW_UI);
                flag = true;
                break;
            default:
                break;
        }
        return flag ? true : super
                .onKeyDown(keyCode, event);

    }

    /**
     * send a message
     */
    final void messageSend(String s, String sendto, String tips) {
        // Sends an XML string to sendto through the bound service's logEvent, passing the current
        // SIP profile id cast to int. Nothing is sent without the application, the service, a
        // profile, a profile id other than -1, or non-empty text; a RemoteException is only
        // logged.
        if (app != null) {
            if (service != null) {
                if (EmiCallApplication.getCurrentSipProfile() != null
                        && EmiCallApplication.getCurrentSipProfile().id != -1L) {
                    try {
                        String text = s;
                        if (!TextUtils.isEmpty(text)) {
                            Logger.info(TAG, "messageSend(), sending...");
                            service.logEvent(s, sendto,
                                    (int) EmiCallApplication.getCurrentSipProfile().id, tips);
                        }
                    } catch (RemoteException e) {
                        Logger.error(TAG, "Not able to send message");
                    }
                }
            } else {
                Logger.error(TAG, "messageSend(), Exception:");
            }
        }
    }

    /**
     * Static counterpart for resending: the same checks, but the call goes to reportEvent and
     * needs no activity instance.
     */
    public static void reSendMessage(String xml, String sendto,
                                     String tips) {
        if (service != null) {
            if ((EmiCallApplication.getCurrentSipProfile() != null)
                    && (EmiCallApplication.getCurrentSipProfile().id != -1L)) {
                try {
                    if (!TextUtils.isEmpty(xml)) {
                        Logger.info(TAG, "reSendMessage(), sending...");
                        service.reportEvent(xml, sendto, (int) EmiCallApplication
                                .getCurrentSipProfile().id, tips);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error(TAG, "reSendMessage(), Exception:");
        }
    }

    /**
     * EmotionViewLoader builds the emoji pages once start is called.
     */
    private void initEmotionViews() {
        new EmotionViewLoader(this).start();
    }

    /**
     * Clears every emoji and dot image and empties the three view lists; onDestroy calls it.
     */
    private void relaseAllEmotionRes() {
        for (ImageView emotion : this.emotions) {
            emotion.setImageResource(0);
        }
        for (ImageView dot : this.dots) {
            dot.setImageResource(0);
        }
        emotions.clear();
        dots.clear();
        emotion_views.clear();
    }

    /**
     * Resets the background of each selected emoji; called when the pager settles.
     */
    private void clearEmotionBackground() {
        for (EmotionImage emotion : emotions)
            if (emotion.selected)
                emotion.resetBackground();
    }

    /**
     * Appends 21 emoji views from each page that exists, in page and slot order, so five pages
     * give 105. A missing page shifts all later indexes down.
     */
    final void findAllEmj() {
        if (emotion1 != null) {
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion11));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion12));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion13));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion14));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion15));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion16));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion17));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion18));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion19));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion110));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion111));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion112));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion113));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion114));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion115));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion116));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion117));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion118));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion119));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion120));
            emotions.add((EmotionImage) emotion1
                    .findViewById(R.id.emotion121));
        }
        if (emotion2 != null) {
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion21));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion22));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion23));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion24));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion25));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion26));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion27));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion28));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion29));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion210));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion211));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion212));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion213));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion214));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion215));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion216));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion217));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion218));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion219));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion220));
            emotions.add((EmotionImage) emotion2
                    .findViewById(R.id.emotion221));
        }
        if (emotion3 != null) {
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion31));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion32));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion33));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion34));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion35));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion36));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion37));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion38));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion39));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion310));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion311));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion312));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion313));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion314));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion315));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion316));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion317));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion318));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion319));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion320));
            emotions.add((EmotionImage) emotion3
                    .findViewById(R.id.emotion321));
        }
        if (emotion4 != null) {
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion41));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion42));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion43));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion44));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion45));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion46));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion47));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion48));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion49));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion410));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion411));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion412));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion413));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion414));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion415));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion416));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion417));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion418));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion419));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion420));
            emotions.add((EmotionImage) emotion4
                    .findViewById(R.id.emotion421));
        }
        if (emotion5 != null) {
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion51));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion52));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion53));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion54));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion55));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion56));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion57));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion58));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion59));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion510));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion511));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion512));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion513));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion514));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion515));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion516));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion517));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion518));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion519));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion520));
            emotions.add((EmotionImage) emotion5
                    .findViewById(R.id.emotion521));
        }
    }

    /**
     * One dot per emoji page, taken from the first children of ll_dots, with dot 0 selected at
     * once, so emotion_views must already hold the pages.
     */
    final void initDots() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_dots);
        dots.clear();
        for (int i = 0; i < emotion_views.size(); i++) {
            ImageView imageView = (ImageView) layout.getChildAt(i);
            dots.add(imageView);
        }
        currentIndex = 0;
        dots.get(currentIndex).setImageResource(R.drawable.dot_select);
    }

    /**
     * Ignores positions outside the pages and the current one; otherwise selects the new dot and
     * resets the old.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > emotion_views.size() - 1
                || currentIndex == position) {
            return;
        }
        dots.get(position).setImageResource(R.drawable.dot_select);
        dots.get(currentIndex).setImageResource(R.drawable.dot_normal);
        currentIndex = position;
    }

    /**
     * Backspace for the input box. If the four characters before the cursor form an emoji key, all
     * four are removed, else one; the text is rebuilt with emoji images. With "ab" and a key,
     * cursor at 6: 6 - 3 = 3 is positive, characters 2 to 6 match, and "ab" remains.
     */
    final void processDeleteEmotion() {
        if (message_content.length() > 0) {
            boolean emj = false;
            // The key check needs the cursor at 4 or more, room for a four-character key.
            if ((message_content.getSelectionEnd() - 3) > 0) {
                String temp = message_content.getText().toString()
                        .substring(message_content.getSelectionEnd() - 4,
                                message_content.getSelectionEnd());
                if (EmojiMaps.emojiResources.containsKey(temp)) {
                    emj = true;
                }
            }
            if (message_content.getSelectionEnd() > 0) {
                if (!emj) {
                    final String content = message_content
                            .getText()
                            .toString()
                            .substring(0, message_content.getSelectionEnd() - 1)
                            + message_content.getText().toString()
                            .substring(message_content.getSelectionEnd(),
                                    message_content.getText().toString().length());
                    message_content.setText(transferBody(content));
                } else {
                    final String content = message_content
                            .getText()
                            .toString()
                            .substring(0, message_content.getSelectionEnd() - 4)
                            + message_content.getText().toString()
                            .substring(message_content.getSelectionEnd(),
                                    message_content.getText().toString().length());
                    message_content.setText(transferBody(content));

                }
            }
        }
    }

    /**
     * State 2 is ViewPager.SCROLL_STATE_SETTLING, so selected emoji backgrounds are cleared as the
     * page settles.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.info(TAG, "onPageScrollStateChanged " + state);
        if (state == 2)
            clearEmotionBackground();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
    }

    /**
     * Under TRIM_MEMORY_BACKGROUND the receiver is dropped; onStart registers a new one.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_BACKGROUND) {
            unRegisterBroadcastReceiver();
        }
        super.onTrimMemory(level);
    }

    /**
     * release is called before unregistering, and the field is set to null so a second call does
     * nothing.
     */
    private void unRegisterBroadcastReceiver() {
        if (msgReceiver != null) {
            ((MessageBroadcastReceiver) msgReceiver).release();
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    /**
     * Receipt request from the adapter: the given string is sent unchanged to gid.
     */
    @Override
    public void sendSingleReceipt(String messageId, String gid) {
        messageSend(messageId, gid, "");

    }

    /**
     * Sends read receipts for loaded incoming rows that still need one, only while SIP is active.
     * It queries the same page as the loader, minus own rows, types 7 and -1 and message types 99
     * and 3. Each qualifying row is marked need_receipt 0 before sending so it is not retried, and
     * its rid joins a list per sender account; one receipt XML per account then goes out.
     */
    public void sendingReceipts() {
        if (app.isSipActive()) {
            Uri.Builder builder;
            try {
                builder = ChatMessage.CONVERSATION_URI
                        .buildUpon().appendEncodedPath(getFrom());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            String sortOrder = "CAST (resource_id AS Integer) DESC limit "
                    + 12 * pager + " ";

            if (talkfrom != null
                    && (talkfrom
                    .equals("\u6d88\u606f\u4e2d\u5fc3") || talkfrom
                    .contains(EMICLOUDFEEDBACK))) {
                sortOrder = "date DESC limit "
                        + 12 * pager + " ";
            } else if (searchText != null && !searchText.equals("")) {
                sortOrder = "resource_id DESC";
            }

            String select = "sender != 'SELF' and type != 7 and type != -1 and message_type != '99' and message_type != '3'";

            Cursor cursor = getContentResolver().query(builder.build(),
                    null, select, null, sortOrder);
            Logger.info(TAG, "schedule time:" + System.currentTimeMillis());
            String to = null;
            HashMap<String, String> map = new HashMap<String, String>();
            String sender = "";
            String type;
            ContentResolver resolver = app.getContentResolver();
            if (cursor != null && cursor.getCount() != 0) {
                int rid = 0;

                while (cursor.moveToNext()) {

                    int needReceipt = cursor.getInt(cursor
                            .getColumnIndex("need_receipt"));
                    String fileName = cursor
                            .getString(cursor.getColumnIndex("full_sender"));
                    String messageType = cursor
                            .getString(cursor.getColumnIndex("message_type"));
                    String mimeType = MimeTypes.getMimeType(fileName);
                    Logger.info(TAG, "ReceiptTask...,needReceipt:"
                            + needReceipt + ",mimeType:" + mimeType);

                    if (needReceipt == 1) {
                        // Rows of message type "4" are skipped unless full_sender names an image.
                        if (messageType.equals("4") && !mimeType.startsWith("image/")) {
                            continue;
                        }
                        try {
                            rid = Integer.valueOf(cursor.getString(cursor
                                    .getColumnIndex("resource_id")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (rid >= maxVisibleRid) {
                            sender = cursor.getString(cursor.getColumnIndex("extra"));
                            //动态从数据库获取消息的发送者
                            Logger.info(TAG, "ReceiptTask...,rid:"
                                    + rid + ",msgSender:" + sender);
                            to = AddressUtil.extractUserName((CharSequence) sender);

                            ContentValues values = new ContentValues();
                            values.put("need_receipt", "0");
                            // set "0" to stop retry
                            resolver.update(ChatMessage.MESSAGES_URI,
                                    values, "resource_id = ?",
                                    new String[]{String.valueOf(rid)});

                            // Each account's value starts with mGid and gathers rids in cursor
                            // order: rows 50 and 48 from one sender with mGid "g1" give
                            // "g1,50,48".
                            if (!map.containsKey(to)) {
                                String tempmid = mGid;
                                map.put(to, tempmid + "," + rid);

                            } else {
                                String resId = map.get(to);

                                String tempmid = resId;
                                map.put(to, tempmid + "," + rid);

                            }

                        } else {
                            continue;
                        }

                    }

                }
                if (cursor != null) {
                    cursor.close();
                }

                String resourceIds = "";
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String inColumn = entry.getValue();
                    Logger.info(TAG, "schedule...key:" + key + ",value:" + inColumn);

                    String sender2;
                    String receiver;
                    // Type "11" is used when the chat is a conference and the account's first four
                    // characters are not a local enterprise head, else "1". When CommonUtils also
                    // counts the chosen type as conference, the sender carries esnLocal and the
                    // receiver the peer's hex endpoint id; other conference receipts drop the
                    // account's first four characters and use newEid, and other chats use the
                    // whole account and newEid.
                    if (CommonUtils.isConferenceMsg(msgValue)
                            && !UserSession.getInstance().isLocalEsn(key.substring(0, 4))) {
                        type = "11";
                    } else {
                        type = "1";
                    }
                    if (CommonUtils.isConferenceMsg(msgValue)) {
                        // Conference Msg
                        if (CommonUtils.isConferenceMsg(type)) {
                            sender2 = esnLocal + WebUrlManager.getInstance().getUserName()
                                    + "_" + newEid;

                            String esnhead = CommonUtils.extractUserId(key)
                                    .substring(0, 4);
                            String egId = WebGroupInfo.getInstance().getEidByEsnhead(esnhead);
                            if (egId != null) {
                                try {
                                    resourceIds = String.format("%08x",
                                            Integer.valueOf(egId));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            receiver = CommonUtils
                                    .extractUserId(key) + "_" + resourceIds;
                        } else {
                            sender2 = WebUrlManager.getInstance().getUserName()
                                    + "_" +newEid;
                            resourceIds = newEid;
                            receiver = CommonUtils.extractUserId(key.substring(4))
                                    + "_" + resourceIds;
                        }
                    } else {
                        sender2 = WebUrlManager.getInstance().getUserName()
                                + "_" + newEid;
                        resourceIds = newEid;
                        receiver = CommonUtils.extractUserId(key)
                                + "_" + resourceIds;
                    }

                    String receiptCode = GroupXmlUtils.CODE_103;// receipt message
                    String xml = BuildXmlUtils.buildReceiptMessageXml(
                            inColumn, sender2, receiver, type);
                    messageSend(xml, key, "");
                }
            }
        }
    }

    /**
     * The filter lists every action the receiver handles; msgReceiver must be non-null, which
     * onStart ensures before calling this again.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("file_trans_update_item");
        intentFilter.addAction("ALLOW_NOTIFY");
        intentFilter.addAction("play_update_item");

        intentFilter.addAction("VOICE_FILE_RECEIVED_DOWNLOAD_SUCC");
        intentFilter.addAction("com.obvaren.emicall.action.START_PLAYING");
        intentFilter.addAction("com.obvaren.emicall.action.STOP_PLAYING");

        intentFilter.addAction("FILE_CANCEL_UPLOAD_BY_SERVER");
        intentFilter
                .addAction("ACTION_NETWORK_RECONNECTED");
        intentFilter.addAction("com.service.CALL_CHANGED");
        intentFilter.addAction("com.service.MESSAGE_RECEIVED_STATUS");

        intentFilter.addAction("com.service.AUTODOWN_PHOTO_NO");
        intentFilter.addAction("com.service.FILE_RECEIVED");
        intentFilter.addAction(ACTION_MESSAGE_DETAIL_FINISH);
        intentFilter.addAction("com.service.ACTION_UPLOAD_SUCC");

        intentFilter.addAction(MessageActivity.ACTION_GROUP_EXIT_DELETE);
        intentFilter.addAction(NO_RECORD_PERMISSION);
        intentFilter.addAction("choose emotion");
        intentFilter.addAction("@name");
        intentFilter.addAction("position");
        intentFilter.addAction("com.service.MESSAGE_RECEIVED");
        intentFilter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
        intentFilter.addAction("com.service.GROUP_FILE_RECEIVED");
        intentFilter.addAction("com.service.ACTION_SIP_MESSAGE_CLEAR");
        intentFilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_PICTURE");
        intentFilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VIDEO");
        intentFilter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
        intentFilter.addAction("FILE_DATA_CHANGEED");
        intentFilter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
        intentFilter.addAction(MESSAGE_SEND_FAILED);
        intentFilter.addAction("original_picture_send_finished");
        registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * Uploads a picked picture at full size. Credentials and address come from the national
     * preferences for codes 10 to 14 and the local ones otherwise, and the address is split at ":"
     * into host and port. A message row and the file pieces are stored first; a remote directory
     * is then created and, if that works, FileTransferHelper uploads the file.
     */
    public final class FileUploadTask extends AsyncTask<Void, Integer, Void> {
        File file;
        /**
         * Session id given to the constructor; it names the remote folder and keys the transfer
         * records.
         */
        String fileName;

        public FileUploadTask(File f, String fileId) {
            file = f;
            fileName = fileId;

        }

        @Override
        protected Void doInBackground(Void... params) {
            return uploadInBackground();
        }

        private Void uploadInBackground() {
            PreferenceStore prefProviderWrapper = new PreferenceStore(app);
            String usr;
            String pwd;
            String addr;
            String strjson = "";
            String destDir = "";
            String userName;
            String contentType = "";
            String name = file.getName();
            String currnetEpId = new PreferenceStore(app).getString(
                    "ep_id", "");
            Logger.info(TAG,
                    "type:" + msgValue
                            + ",file displayName:" + name);
            if (msgValue.equals("10")
                    || msgValue.equals("11")
                    || msgValue.equals("12")
                    || msgValue.equals("13")
                    || msgValue.equals("14")) {
                usr = prefProviderWrapper.getString(
                        "nationfileusername", null);
                pwd = prefProviderWrapper.getString(
                        "nationfilepassword", null);
                addr = prefProviderWrapper.getString(
                        "nationfileaddress", null);
                userName = currnetEpId + WebUrlManager.getInstance().getUserName();
            } else {
                usr = prefProviderWrapper.getString("fileusername",
                        null);
                pwd = prefProviderWrapper.getString("filepassword",
                        null);
                addr = prefProviderWrapper.getString("fileaddress", null);
                userName = WebUrlManager.getInstance().getUserName();
            }
            String url = addr.split(":")[0];
            String port = addr.split(":")[1];
            // Content type and folder are set only for codes 0, 1, 4, 10 and 11: own account plus
            // session id for one-to-one chats, such as "bob/bob_1234/", and the conversation id
            // plus session id for groups.
            if (msgValue.equals("0") || msgValue.equals("10")
                    || msgValue.equals("11") || msgValue.equals("1")
                    || msgValue.equals("4")) {
                contentType = GroupXmlUtils.COMMON_FILE_TYPE_ALT;
                if (msgValue.equals("1") || msgValue.equals("11")) {
                    destDir = WebUrlManager.getInstance().getUserName() + "/" + fileName + "/";
                } else if (msgValue.equals("0") || msgValue.equals("10")
                        || msgValue.equals("4")) {
                    // Conference Msg
                    destDir = CommonUtils.extractUserId(getFrom())
                            + "/" + fileName + "/";
                }
            }

            // The stored row points at a copy made by compressImageFile with
            // ORIGINAL_PICTURE_PREFIX, while the piece records below describe the full file.
            DBHelper.getInstance().insertOutgoingMessage(
                    app,
                    "sip:" + WebUrlManager.getInstance().getUserName()
                            + "@" + WebUrlManager.getInstance().getServerHost(),
                    contentType,
                    FileUtils.compressImageFile(file, app,
                            GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)
                            .getAbsolutePath(), name, getFrom(),
                    fileName, msgValue, "4");

            int fileCount = 0;
            fileCount = com.obvaren.emicall.account.FileUploadTask.countPieces(file.getAbsolutePath());

            DBHelper.getInstance().insertFilePieces(file, fileName,
                    file.length(), usr, pwd, fileCount, contentType,
                    destDir, userName);
            String prog = "0";

            // The transfer's current progress is read back so uploadFail can record it.
            Cursor transfertable = DBHelper.getInstance()
                    .queryByContact(fileName);
            if (transfertable != null && transfertable.getCount() > 0) {
                transfertable.moveToFirst();
                prog = transfertable.getString(transfertable
                        .getColumnIndex("progress"));
            }
            if (transfertable != null) {
                transfertable.close();
            }
            if (msgValue.equals("1") || msgValue.equals("11")) {

                try {
                    boolean nationFile = false;
                    if (msgValue.equals("11")) {
                        nationFile = true;
                    }
                    Logger.info(TAG, "name:" + fileName);
                    Logger.info("NamtSoFile", "ip:" + url + ",port:" + port);
                    strjson = NamtSoRequests.createDir2(usr, pwd, nationFile,
                            WebUrlManager.getInstance().getUserName(), fileName);

                } catch (Exception e) {
                    e.printStackTrace();
                    strjson = "";
                }
                // Directory creation counts as successful when the parsed status is 0 or 4; any
                // other status records the failure and stops.
                int uploadOk = StatusParser.parseStatus(strjson).intValue()
                        == 0
                        || StatusParser.parseStatus(strjson).intValue()
                        == 4 ? 1
                        : 0;
                Logger.info(TAG,
                        "requestSendOneFile()..., strjson\uff1a"
                                + strjson + ", usr = " + usr
                                + ", port = "
                                + WebUrlManager.sipPort);
                if (uploadOk == 0) {
                    Logger.error(TAG,
                            "requestSendOneFile()..., uploadFail(), case2: P2P.");
                    FileTransferHelper.getInstance().uploadFail(
                            file.getPath(), fileName, prog, msgValue);
                    return null;
                }

            } else if (msgValue.equals("0") || msgValue.equals("10")
                    || msgValue.equals("4")) {

                try {
                    boolean nationFile = false;
                    if (msgValue.equals("10")) {
                        nationFile = true;
                    }
                    WebUrlManager.getInstance()
                            .getServerPort();
                    strjson = NamtSoRequests.createDir2(usr, pwd, nationFile,
                            CommonUtils.extractUserId(getFrom()), fileName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                int uploadOk = StatusParser.parseStatus(strjson).intValue()
                        == 0
                        || StatusParser.parseStatus(strjson).intValue()
                        == 4 ? 1
                        : 0;
                Logger.info(TAG,
                        "requestSendOneFile()..., strjson\uff1a"
                                + strjson + ", usr = " + usr
                                + ", port = "
                                + port);

                if (uploadOk == 0) {
                    Logger.info(TAG,
                            "requestSendOneFile()..., uploadFail(), case1:Group...");

                    FileTransferHelper.getInstance().uploadFail(
                            file.getPath(), fileName, prog, msgValue);
                    return null;
                }

            }

            // Codes outside both branches, such as 2, 3, 12, 13 and 14, reach this point without
            // creating a directory.
            FileTransferHelper.getInstance().setContext(app);

            FileTransferHelper.getInstance().uploadFile(
                    fileName, getFrom(), msgValue, true);

            return null;
        }
    }

    /**
     * Hands one file to FileTransferHelper in the background. doInBackground accepts only files
     * from 1 byte up to 50 MiB, 52,428,800 bytes, and onPostExecute explains a refusal.
     */
    final class FileSendTask extends AsyncTask<Void, Integer, Boolean> {
        Context context;
        File file;
        String receiver;
        boolean toUpload;
        String messageType;
        String fileId;

        public FileSendTask(Context context, File f, String receiver,
                            boolean toUpload_, String messageType, String id) {

            this.context = context;
            file = f;
            this.receiver = receiver;
            toUpload = toUpload_;
            this.messageType = messageType;
            fileId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean fileOk = false;

            // only files up to 50 MB are sent
            if (0 < file.length() && file.length() <= 50 * 1024 * 1024) {
                // The receiver is passed for both address arguments.
                FileTransferHelper.getInstance().requestSendOneFile(
                        context, file, receiver, receiver, "",
                        messageType, toUpload, fileId);
                Logger.info(TAG,
                        "donInBackground()..." + " file:"
                                + file.toString() + " 每个接收方的uid:"
                                + receiver + " receiver:"
                                + receiver + " type:" + messageType
                                + " isToUpload:" + toUpload);
                fileOk = true;
            }
            return fileOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A refused non-empty file was too large; a refused empty one gets the minimum-size
            // toast unless its name contains "_record.emi".
            if (0 < file.length() && !result) {
                Toast.makeText(context,
                        R.string.message_send_max_file_size,
                        Toast.LENGTH_SHORT).show();
            }
            if (0 == (file.length()) && !result
                    && !file.getName().contains("_record.emi")) {
                Toast.makeText(context,
                        R.string.message_send_min_file_size,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}

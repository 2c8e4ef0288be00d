package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.CheckinMsg;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.RoundImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 包含聊天消息的Adapter，针对不同消息显示不同的样式
 */
public class MessageAdapter extends SimpleCursorAdapter {

    /**
     * Set by the map click path, and read back through isJumpToMap.
     */
    private boolean jumpToMap = false;// 从消息页面跳转到地图
    private String mSender = null;
    private boolean mAutoDownload = false;

    private boolean dialogShow = false;
    Context context;

    /**
     * A map of file items shared with the hosting screen through getItemView and setItemView.
     */
    private HashMap<String, FileItem> itemView;

    private final class VideoMeetingHolder extends BaseViewHolder {

        public ImageView avatar;
        public TextView avatarText;
        public RelativeLayout container;
        public TextView contentText;
        public TextView contentText2;
        public TextView name;

        public TextView statusText;// 失败重试

        /**
         * Restores the time label and hides the retry text, because a recycled row may still carry
         * the hidden or failed state of an earlier message.
         */
        public final void reset() {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("");
            if (statusText != null)
                statusText.setVisibility(View.GONE);// 失败重试
        }

    }
    final class ExcelHolder extends BaseViewHolder {

        public ImageView avatar;
        public TextView avatarText;
        public TextView tableNameText;
        public RelativeLayout container;
        public TextView durationText;
        public ProgressBar progressBar;

        public TextView contentText;
        public TextView statusText;// 失败重试
        public TextView name;

        /**
         * Same recycle reset as the video meeting holder. The progress bar is not touched here;
         * ExcelSelf sets it on every bind.
         */
        public final void reset() {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("");
            if (statusText != null)
                statusText.setVisibility(View.GONE);// 失败重试
        }

    }

    private final class CheckinHolder extends BaseViewHolder {
        private RelativeLayout container;
        private RoundImageView avatar;// 人员头像
        private TextView badgeText;
        private TextView initialText;
        // 打卡附带消息
        private TextView info;
        private TextView addressText;
        private TextView contentText;
        private TextView customerText;
        private TextView dateText;

        /**
         * Only the time label is restored. The other fields are overwritten or re-hidden on each
         * bind.
         */
        public final void reset() {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("");

        }

    }
    private final class AttendanceHolder extends BaseViewHolder {
        private RoundImageView avatar;// 人员头像
        private TextView initialText;
        private TextView contentText;
        private TextView badgeText;
        private TextView content;
        private TextView sizeView;
        private TextView bodyView;

        private TextView address;

        public final void reset() {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("");

        }

    }
    /**
     * Renders an attendance record sent by another member. The contact is looked up from the
     * number in the body, not from the sender column.
     */
    private void attendanceOther(AttendanceHolder holder, final Cursor cursor) {
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }
        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;

        final ContactItem contact;
        if (CommonUtils.isConferenceMsg(messageValue)) {
            String confId;
            String phoneNumber;//only number
            // Conference numbers carry a four-character conference prefix ahead of the phone
            // number, so "1234567" splits into "1234" and "567". The number must be at least four
            // characters long, or substring throws.
            confId = path.substring(0, 4);
            phoneNumber = path.substring(4);
            contact = ContactCache.getInstance().getContactByPrefix(confId, phoneNumber);
        }else{
            contact = ContactCache.getInstance().getContactByNumber(path);
        }

        holder.badgeText.setVisibility(View.GONE);
        // Rows are recycled, so the default round head is set first. The tag records the number
        // this row's avatar belongs to before any image is loaded into it.
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    // The avatar badge shows the last two characters of the display name, so
                    // "ABCD" shows "CD". Names of one or two characters are shown whole.
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        holder.avatar.setOnClickListener(new ContactDetailClickListener(
                this, contact));

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        // This only hides the time. Making it visible again depends on reset() being called when
        // the holder is reused.
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        String statusType = "";
        // Flag "0" marks an on-duty record. Any other value, including null, is treated as
        // off-duty.
        if("0".equals(msg.flag)){
            statusType = mContext.getString(R.string.attendance_on_tip);
        }else{
            statusType = mContext.getString(R.string.attendance_off_tip);
        }
        String info = "";
        // Both regular times must be non-"0" to show a scheduled time. "0" on either side falls
        // back to the plain work label. Only the flagged side's time is displayed.
        if (!msg.regular_ontime.equals("0") && !msg.regular_offtime.equals("0")) {
            // Times without ':' leave info empty, so no bracketed suffix is shown at all.
            if (msg.regular_ontime.contains(":") && msg.regular_offtime.contains(":")) {
                String statusTime;
                if ("0".equals(msg.flag)) {
                    // Drops everything from the last ':' on, so "09:00:00" shows as "09:00".
                    statusTime = msg.regular_ontime.substring(0, msg.regular_ontime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_start_time) + statusTime + ")";
                } else {
                    statusTime = msg.regular_offtime.substring(0, msg.regular_offtime.lastIndexOf(":"));
                    info = " (" + mContext.getString(R.string.attendance_end_time) + statusTime + ")";
                }
            }
        }else{
            info = " (" + mContext.getString(R.string.work) + ")";
        }
        // Formats in 24-hour clock using the device's default time zone and locale.
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String value = statusType + sdf.format(new Date(date));
        holder.content.setText(transferString(value, info));
        // Only "0" gets the normal background. Every other state, including early leave and work,
        // uses the late background, while showWorkState sets the matching text.
        if("0".equals(msg.work_state)){
            holder.sizeView.setBackgroundResource(R.drawable.attendance_normal_tip);
        }else{
            holder.sizeView.setBackgroundResource(R.drawable.attendance_late_tip);
        }
        showWorkState(holder.sizeView, msg.work_state);
        // The literal string "null" is treated the same as an empty field, so it is never
        // displayed.
        if(!TextUtils.isEmpty(msg.wifi) && !"null".equals(msg.wifi)){
            holder.bodyView.setText(msg.wifi);
            holder.bodyView.setVisibility(View.VISIBLE);
        }else{
            holder.bodyView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(msg.address) && !"null".equals(msg.address)){
            holder.address.setText(msg.address);
            holder.address.setVisibility(View.VISIBLE);
        }else{
            holder.address.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "attendanceSelf()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", flag:" + msg.flag
                + ", type:" + msg.work_state
                + ", number:" + msg.number
                + ", wifi:" + msg.wifi
                + ", regular_ontime:" + msg.regular_ontime);

    }
    /**
     * Renders the user's own attendance record. The layout logic matches attendanceOther, but the
     * avatar comes from the current session.
     */
    private void attendanceSelf(AttendanceHolder holder, Cursor cursor) {

        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;

        // The session is initialised before reading the current contact, because this row always
        // shows the user's own avatar rather than the number in the message.
        UserSession.init();

        final ContactItem contact = UserSession.getCurrentContact();

        holder.badgeText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        holder.avatar.setOnClickListener(new ContactDetailClickListener2(
                this, contact));

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        String statusType = "";
        if("0".equals(msg.flag)){
            statusType = mContext.getString(R.string.attendance_on_tip);
        }else{
            statusType = mContext.getString(R.string.attendance_off_tip);
        }
        String info = "";
        if (!msg.regular_ontime.equals("0") && !msg.regular_offtime.equals("0")) {
            String statusTime;
            if ("0".equals(msg.flag)) {
                // Unlike attendanceOther there is no ':' check here. lastIndexOf returns -1 when
                // ':' is absent, and substring(0, -1) throws.
                statusTime = msg.regular_ontime.substring(0, msg.regular_ontime.lastIndexOf(":"));
                info = " (" + mContext.getString(R.string.attendance_start_time) + statusTime + ")";
            } else {
                statusTime = msg.regular_offtime.substring(0, msg.regular_offtime.lastIndexOf(":"));
                info = " (" + mContext.getString(R.string.attendance_end_time) + statusTime + ")";
            }
        }else{
            info = " (" + mContext.getString(R.string.work) + ")";
        }
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String value = statusType + sdf.format(new Date(date));
        holder.content.setText(transferString(value, info));
        if("0".equals(msg.work_state)){
            holder.sizeView.setBackgroundResource(R.drawable.attendance_normal_tip);
        }else{
            holder.sizeView.setBackgroundResource(R.drawable.attendance_late_tip);
        }
        showWorkState(holder.sizeView, msg.work_state);

        if(!TextUtils.isEmpty(msg.wifi) && !"null".equals(msg.wifi)){
            holder.bodyView.setText(msg.wifi);
            holder.bodyView.setVisibility(View.VISIBLE);
        }else{
            holder.bodyView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(msg.address) && !"null".equals(msg.address)){
            holder.address.setText(msg.address);
            holder.address.setVisibility(View.VISIBLE);
        }else{
            holder.address.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "attendanceSelf()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", flag:" + msg.flag
                + ", type:" + msg.work_state
                + ", number:" + msg.number
                + ", wifi:" + msg.wifi
                + ", regular_ontime:" + msg.regular_ontime);

    }
    private void showWorkState(TextView view, String workState) {
        if(workState == null) {
            Logger.error("MessageAdapter", "WorkState null");
            return;
        }
        // A non-numeric workState falls back to 0 and displays "normal". A null workState returns
        // before setText, so the view keeps whatever text it held before.
        int type = 0;
        try {
            type = Integer.valueOf(workState);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch(type) {
            case 0:
                view.setText(mContext.getString(R.string.normal));
                break;
            case 1:
                view.setText(mContext.getString(R.string.late));
                break;
            case 2:
                view.setText(mContext.getString(R.string.earlyLeave));
                break;
            case 3:
                view.setText(mContext.getString(R.string.work));
                break;
            default:
                break;
        }
    }
    /**
     * Only the appended part is grey: it runs from statusType.length() to the end. With "On 08:55"
     * (8 chars) plus " (Start 09:00)", characters 8 onward are coloured. EXCLUSIVE_INCLUSIVE means
     * text later inserted at the end also turns grey.
     */
    private SpannableString transferString(String statusType, String statusTime) {
        SpannableString spannableString = new SpannableString(statusType + statusTime);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#989898"));     // 设置颜色
        spannableString.setSpan(greenSpan, statusType.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Renders the user's own check-in. Tapping the card opens the detail view with the parsed
     * message, its link and the time.
     */
    private void checkinSelf(CheckinHolder holder, Cursor cursor) {

        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        final String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));

        CheckinMsg msg = GroupXmlUtils.parseCheckinMsg(body);
        final String path = msg.number;
        String link = msg.link;

        UserSession.init();

        final ContactItem contact = UserSession.getCurrentContact();

        holder.badgeText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(contact.n_esnhead, path, holder.avatar, "web contact_number");
            }else{
                holder.initialText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());
                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.initialText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.initialText.setText(name.substring(start,name.length()));
                    }else{
                        holder.initialText.setText(name);
                    }

                }
            }

        }

        Logger.info("MessageAdapter", "checkinMessageOther()..."
                + ",, date:" + date
                + ", msgValue:" + messageValue
                + ", path:" + link
                + ", type:" + msg.type
                + ", number:" + msg.number
                + ", address:" + msg.address
                + ", latitude:" + msg.latitude
                + ", longtitude:" + msg.longtitude
                + ", link:" + msg.link
                + ", date:" + msg.date);

        // The customer line is hidden when no customer is attached.
        if(TextUtils.isEmpty(msg.customer)){
            holder.customerText.setVisibility(View.GONE);
        }else{
            holder.customerText.setText(msg.customer);
            holder.customerText.setVisibility(View.VISIBLE);
        }

        // An empty remark is replaced by the default remark text, so the info line is never blank.
        if (!TextUtils.isEmpty(msg.info)) {
            holder.info.setText(msg.info);
        } else {
            holder.info.setText(context.getResources().getString(R.string.check_in_remark_default));
        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        // The address is only written when present. Otherwise the view keeps its previous text.
        if(msg.address != null && !msg.address.equals("")){
            holder.addressText.setText(msg.address);
        }

        holder.avatar.setOnClickListener(new ContactDetailClickListener3(
                this, contact));

        holder.dateText.setText(DateTimeUtils.formatRelativeTime(context, date, false));

        holder.container.setOnClickListener(new CheckinDetailClickListener(this, msg, link, date));

    }

    public void setAutoDownload(boolean auto) {
        this.mAutoDownload = auto;
    }

    public boolean isJumpToMap() {
        return jumpToMap;
    }

    public void setJumpToMap(boolean is) {
        jumpToMap = is;
    }

    public String getSender() {
        return mSender;
    }

    public boolean isDialogShow() {
        return dialogShow;
    }

    public void setDialogShow(boolean dialogShow) {
        this.dialogShow = dialogShow;
    }

    public HashMap<String, FileItem> getItemView() {
        return itemView;
    }

    public void setItemView(HashMap<String, FileItem> itemView) {
        this.itemView = itemView;
    }

    /**
     * Renders a spreadsheet message sent by the user. The avatar is always the logged-in user,
     * looked up by account name.
     */
    private void ExcelSelf(ExcelHolder holder, Cursor cursor, View view) {

        String messageValue = cursor.getString(cursor
                .getColumnIndex("message_value"));
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }
        String receiver = cursor.getString(cursor
                .getColumnIndex("receiver"));

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));
        long id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        String table_id = cursor.getString(cursor
                .getColumnIndex("excel_table_id"));
        String table_name = cursor.getString(cursor
                .getColumnIndex("excel_table_name"));

        holder.tableNameText.setText(table_name);

        final String path = WebUrlManager.getInstance().getUserName();
        Logger.info("MessageAdapter", "phoneNumber:" + path);
        final ContactItem contact = ContactCache.getInstance().getContactByNumber(path);

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        // The initials badge starts hidden and is shown only for a known contact without a
        // picture.
        holder.avatarText.setVisibility(View.GONE);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(path, holder.avatar, "web contact_number");
            }else{
                holder.avatarText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());

                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.avatarText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.avatarText.setText(name.substring(start,name.length()));
                    }else{
                        holder.avatarText.setText(name);
                    }

                }
            }

        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }

        // 5: send failed
        if (type == 5) {
            Logger.info("MessageAdapter", "txt_status VISIBLE ");
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        // 6: sending
        if (type == 6) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new ExcelOpenClickListener(this, table_id, table_name));
        holder.avatar.setOnClickListener(new ContactOrToastClickListener(this, contact));
        holder.statusText.setOnClickListener(new ResendExcelClickListener(this, id, table_id, holder));
        int needReceipt = cursor.getInt(cursor
                .getColumnIndex("need_receipt"));


        // Invitation and cancellation messages get no read-receipt line.
        if (!CommonUtils.isInviteMsg(messageValue) && !CommonUtils.isCancelMsg(messageValue)) {
            String recInfo = cursor.getString(cursor.getColumnIndex("resource_id"));
            String groupMember = cursor.getString(cursor.getColumnIndex("groupMember"));
            showReceiptMsg(recInfo, messageValue, holder.durationText, receiver, type, groupMember, needReceipt);
        }

    }

    /**
     * Renders a video meeting invitation sent by the user. The body is passed to the click
     * listener as the meeting subject.
     */
    private void VideoMeetingSelf(VideoMeetingHolder holder, Cursor cursor,
                                  View view) {
        String sender = cursor.getString(cursor
                .getColumnIndex("sender"));

        if ("SELF".equalsIgnoreCase(sender)) {
            cursor.getString(cursor
                    .getColumnIndex("receiver"));
        }

        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));


        String body = cursor.getString(cursor
                .getColumnIndex("body"));
        Logger.info("MessageAdapter", "VideoMeetingSelf :subject," + body);

        final String path = WebUrlManager.getInstance().getUserName();
        final ContactItem contact = ContactCache.getInstance().getContactByNumber(path);

        // The name line is only set when the contact is found. Otherwise it keeps its previous
        // text.
        if(contact != null){
            holder.name.setText(contact.displayname + context.getResources().getString(R.string.video_meeting_invite_you_take_part_in));
        }

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(path);
        holder.avatarText.setVisibility(View.GONE);
        if(contact != null){
            if(contact.hasImage){
                ImageLoader.getInstance().displayImage(path, holder.avatar, "web contact_number");
            }else{
                holder.avatarText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact.getDefaultImageRes());

                String name = contact.displayname;
                if (TextUtils.isEmpty(name)) {
                    holder.avatarText.setText("");
                } else {
                    if(name.length() > 2){
                        int start = name.length() - 2;
                        holder.avatarText.setText(name.substring(start,name.length()));
                    }else{
                        holder.avatarText.setText(name);
                    }

                }
            }

        }

        String time = DateTimeUtils.formatRelativeTime(context, date, false);

        holder.contentText.setText(time);
        if (isNotShowDate(cursor)) {
            holder.contentText.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new VideoMeetingClickListener(
                this, body));
        holder.avatar.setOnClickListener(new VideoMeetingAvatarClickListener(
                this, contact));
    }

}

package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileMimeHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.DateTimeUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.widgets.ProgressImageView;

import java.io.File;

public class MessageAdapter extends SimpleCursorAdapter
{
    Context context;

    String mMid = "";

    private DisplayMetrics dm;

    public final class DocHolder extends BaseHolder
    {

        public TextView sizeText;

        public ProgressImageView progressImage;

        public TextView contentText;

        public RelativeLayout container;

        public TextView actionIcon;

        public TextView content;

        public TextView durationText;

        public ImageView avatar;

        public TextView name;

        public TextView initialsText;

        public String filePath;

        public int downloadState;

        public DocHolder()
        {
            super();
        }

        /**
         * Shows the date separator with empty text.
         */
        public final void reset()
        {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("");
        }

    }

    public final class FileHolder extends BaseHolder
    {
        public ProgressImageView progressImage;

        public TextView durationText;

        public TextView durationText2;

        public TextView dateText;

        public TextView nameText;

        public TextView statusText;

        public TextView desc;

        public ImageView avatar;

        public ImageView play;

        public String filePath = null;

        public int itemType;

        public FileHolder()
        {
            super();
        }

        /**
         * Shows the date separator with empty text and hides the status text.
         */
        public final void reset()
        {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText("");
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    public void docTransSelf(DocHolder holder, Cursor itemCursor)
    {
        String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        Logger.info("MessageAdapter", "docTransSelf(), ...from:" + sender);
        String receiver = itemCursor.getString(itemCursor.getColumnIndex("receiver"));
        Logger.info("MessageAdapter", "docTransSelf(), ...@to:" + receiver);
        // mMid is overwritten on every bind, so it only holds the address of the most recently
        // bound row, not of the row a later click came from.
        mMid = receiver;

        "SELF".equalsIgnoreCase(sender);
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        final String myAddress = WebUrlManager.getInstance().getMyAddress();

        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        // The int cast happens before the multiply, so density is truncated: 1.5 gives 110 px, not
        // 165; 0.75 gives 0, a zero-width view.
        params.width = (int)dm.density * 110;
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            // Same truncation as the width: density 2.75 gives 2 * 100 = 200 px. Only image files
            // get WRAP_CONTENT height; every other type gets this fixed box.
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        holder.filePath = body;

        File file = new File(body);
        // A length of 0 covers both a missing file and an empty one; either way the row shows the
        // not-downloaded text instead of a size.
        if (file.length() > 0) {
            if (file.length() < 1024) {
                int size = (int)file.length();
                holder.sizeText.setText(size + "B");
            }
            else if ((file.length() >= 1024) && (file.length() < 1024 * 1024)) {
                // The cast binds before the division, so files of 2 GB or more overflow the int.
                // Sizes are whole numbers rounded down: 1536 bytes shows "1KB".
                int size = (int)file.length() / 1024;
                holder.sizeText.setText(size + "KB");
            }
            else {
                // Whole megabytes only: 1.9 MB shows "1MB".
                int size = (int)file.length() / (1024 * 1024);
                holder.sizeText.setText(size + "MB");
            }
        }
        else {
            holder.sizeText.setText(R.string.not_download);
        }

        // Outgoing rows always show the local user's own contact, looked up by their own address,
        // not the message's sender.
        final ContactItem contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(myAddress);

        holder.name.setVisibility(View.GONE);
        // Reset the avatar, tag and initials first, because a recycled holder still holds the
        // previous row's picture and text. A null contact keeps the default icon with no initials.
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(myAddress);
        holder.initialsText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(myAddress, holder.avatar, "web contact_number");
            }
            else {
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.initialsText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.initialsText.setText(contact2.displayname.substring(contact2.displayname.length() - 2, contact2.displayname.length()));
                }
                else {
                    holder.initialsText.setText(contact2.displayname);
                }
            }
        }

        holder.contentText.setText(DateTimeUtils.formatMessageTime(context, date, false));
        // The time is always set, then hidden for rows that isNotShowDate rejects; the holder's
        // reset makes it visible again for the next bind.
        if (isNotShowDate(itemCursor)) {
            holder.contentText.setVisibility(View.GONE);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...type:" + type);
        // Types 9 and 13 show the action icon here, but the type 5 check below always sets its
        // visibility again, so for these types it ends up hidden.
        if ((type == 9)) {
            holder.content.setText(full_sender);
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.content.setText(full_sender);
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.content.setText(full_sender);
        }

        // Images and videos are shown by the preview itself, so the file name text is hidden for
        // them.
        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.content.setVisibility(View.GONE);
        }
        else {
            holder.content.setVisibility(View.VISIBLE);
        }

        // The preview is always drawn at 100% progress, whatever the download state.
        holder.progressImage.setProgress(100);
        if (type == 5) {
            holder.actionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.actionIcon.setVisibility(View.GONE);
        }

        // Files not yet downloaded get a listener that fetches them; downloaded files get one that
        // opens the local copy.
        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.container.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender, date));
        }
        else {
            holder.container.setOnClickListener(new FileOpenClickListener(this, full_sender, body, date));
        }

        holder.avatar.setOnClickListener(new AvatarClickListener(this, contact2));

        holder.actionIcon.setOnClickListener(new ReceiptClickListener(this, msgTransId, body, toAddress, holder));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        // Group and conference chats skip the receipt line entirely, so durationText keeps
        // whatever an earlier bind put there.
        if (CommonUtils.isGroupChat(toAddress) || CommonUtils.isConferenceChat(toAddress)) {
            // no receipt is shown for these message kinds
        }
        else {
            String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
            final String groupMember = itemCursor.getString(itemCursor.getColumnIndex("groupMember"));
            showReceiptMsg(resource_id, toAddress, holder.durationText, receiver, type, groupMember, needReceipt);
        }
    }

    /**
     * Binds an outgoing file message. It follows the same steps as docTransSelf, but it adds a
     * play badge for video and binds clicks on the preview instead of the container.
     */
    public void fileTransSelf(FileHolder holder, Cursor itemCursor)
    {
        String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        Logger.info("MessageAdapter", "fileTransSelf(), ...from:" + sender);
        String receiver = itemCursor.getString(itemCursor.getColumnIndex("receiver"));
        Logger.info("MessageAdapter", "fileTransSelf(), ...@to:" + receiver);
        mMid = receiver;

        "SELF".equalsIgnoreCase(sender);
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        // Hide the play badge before binding, so a recycled holder does not keep it from an
        // earlier video row.
        holder.play.setVisibility(View.GONE);

        final String myAddress = WebUrlManager.getInstance().getMyAddress();

        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        params.width = (int)dm.density * 110;
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransSelf(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        if (MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.play.setVisibility(View.VISIBLE);
        }

        holder.filePath = body;

        final ContactItem contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(myAddress);

        holder.nameText.setVisibility(View.GONE);
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(myAddress);
        // In this layout durationText holds the avatar initials; the receipt goes to durationText2
        // below.
        holder.durationText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(myAddress, holder.avatar, "web contact_number");
            }
            else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.durationText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.durationText.setText(contact2.displayname.substring(contact2.displayname.length() - 2,
                                    contact2.displayname.length()));
                }
                else {
                    holder.durationText.setText(contact2.displayname);
                }
            }
        }
        //show time for the message
        //
        holder.dateText.setText(DateTimeUtils.formatMessageTime(context, date, false));
        if (isNotShowDate(itemCursor)) {
            holder.dateText.setVisibility(View.GONE);
        }

        Logger.info("MessageAdapter", "filetransSelf(), ...type:" + type);
        // The type 5 check below always sets statusText's visibility again, so the visibility set
        // for types 9 and 13 never lasts.
        if ((type == 9)) {
            holder.desc.setText(full_sender);
            // for file status text
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.desc.setText(full_sender);
            // for file status text
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.desc.setText(full_sender);
        }

        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        holder.progressImage.setProgress(100);
        if (type == 5) {
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.statusText.setVisibility(View.GONE);
        }

        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.progressImage.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender,
                            date));
        }
        else {
            holder.progressImage.setOnClickListener(new SelfFileClickListener(this, full_sender, body, date));
        }

        holder.avatar.setOnClickListener(new SelfAvatarClickListener(this, contact2));

        holder.statusText.setOnClickListener(new SelfReceiptClickListener(this, msgTransId, body, toAddress, holder));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        if (CommonUtils.isGroupChat(toAddress) || CommonUtils.isConferenceChat(toAddress)) {
            // no receipt is shown for these message kinds
        }
        else {
            String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
            final String groupMember = itemCursor.getString(itemCursor.getColumnIndex("groupMember"));
            showReceiptMsg(resource_id, toAddress, holder.durationText2, receiver, type, groupMember,
                            needReceipt);
        }

    }

    /**
     * Binds an incoming file message. Unlike the outgoing binds, the avatar and name belong to the
     * remote sender.
     */
    public void fileTransOther(FileHolder holder, Cursor itemCursor)
    {
        final String resource_id = itemCursor.getString(itemCursor.getColumnIndex("resource_id"));
        final String sender = itemCursor.getString(itemCursor.getColumnIndex("sender"));
        final String extra = itemCursor.getString(itemCursor.getColumnIndex("extra"));
        final String toAddress = itemCursor.getString(itemCursor.getColumnIndex("message_value"));
        final int needReceipt = itemCursor.getInt(itemCursor.getColumnIndex("need_receipt"));
        // For incoming rows mMid takes the sender, not the receiver.
        mMid = sender;

        if ("SELF".equalsIgnoreCase(sender)) {
            Logger.info("MessageAdapter", "filetransOther(), ...to:" + itemCursor.getString(itemCursor.getColumnIndex("receiver")));
        }
        final String full_sender = itemCursor.getString(itemCursor.getColumnIndex("full_sender"));
        String msgTransId = itemCursor.getString(itemCursor.getColumnIndex("contact"));
        long date = itemCursor.getLong(itemCursor.getColumnIndex("date"));
        String body = itemCursor.getString(itemCursor.getColumnIndex("body"));
        final String mMsgTransId = msgTransId;
        final int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));

        // the extra column, when set, holds the real sender address
        String fromaddress = AddressUtil.getNumber((CharSequence) sender);
        // A non-empty extra column overrides the sender as the address used for the contact lookup
        // and the avatar.
        if (!TextUtils.isEmpty(extra)) {
            fromaddress = AddressUtil.getNumber((CharSequence) extra);
        }

        holder.play.setVisibility(View.GONE);
        holder.progressImage.setImageDrawable(null);
        ViewGroup.LayoutParams params = holder.progressImage.getLayoutParams();
        params.width = (int)dm.density * 110;
        if (FileMimeHelper.getMimeType(new File(body).getName()).equals("image/*")) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else {
            params.height = (int)dm.density * 100;
            holder.progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Logger.info("MessageAdapter", "filetransOther(), ...dm.density:" + dm.density
                        + ", widthPixels:" + dm.widthPixels
                + ", heightPixels:" + dm.heightPixels);
        holder.progressImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(body, holder.progressImage, "message");
        if (MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.play.setVisibility(View.VISIBLE);
        }

        final ContactItem contact2;
        // For another enterprise, the first four characters of the address form one lookup key and
        // the rest the other. An address shorter than four characters makes substring throw.
        if (CommonUtils.isOtherEnterprise(toAddress)) {
            // the address is split into its four-character prefix and the rest
            contact2 = CacheRegistry.ContactCache.getInstance().getContactByEnterprise(fromaddress.substring(0, 4),
                            fromaddress.substring(4));
        }
        else {
            contact2 = CacheRegistry.ContactCache.getInstance().getContactByNumber(fromaddress);
        }

        // Only the message_value values "0", "2" and "4" show the contact's name; "1" shows an
        // empty name. For any other value the name view keeps its earlier visibility and text.
        if (!toAddress.equals("0") && !toAddress.equals("2")
                        && !toAddress.equals("4")) {
            if (toAddress.equals("1")) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("");
            }
        }
        else {
            holder.nameText.setVisibility(View.VISIBLE);
            // When the contact is missing, the name is shown without new text, so a recycled
            // holder can keep the previous row's name.
            if (contact2 != null) {
                holder.nameText.setText(contact2.displayname);
            }
        }

        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head_icon_round));
        holder.avatar.setTag(fromaddress);
        holder.durationText.setVisibility(View.GONE);
        if (contact2 != null) {
            if (contact2.hasImage) {
                ImageLoader.getInstance().displayImage(fromaddress, holder.avatar, "web contact_number");
            }
            else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(contact2.getDefaultImageRes());
                if (TextUtils.isEmpty(contact2.displayname)) {
                    holder.durationText.setText("");
                }
                else if (contact2.displayname.length() > 2) {
                    holder.durationText.setText(contact2.displayname.substring(contact2.displayname.length() - 2,
                                    contact2.displayname.length()));
                }
                else {
                    holder.durationText.setText(contact2.displayname);
                }
            }
        }
        //show time for the message
        //
        holder.dateText.setText(DateTimeUtils.formatMessageTime(context, date, false));
        if (isNotShowDate(itemCursor)) {
            holder.dateText.setVisibility(View.GONE);
        }

        if ((type == 9)) {
            holder.desc.setText(full_sender);
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else if (type == 13) {
            holder.desc.setText(full_sender);
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else {
            holder.desc.setText(full_sender);
        }
        // Unlike the outgoing binds, nothing here hides statusText for other types, so types 9 and
        // 13 keep it visible, and other types keep whatever visibility the holder had.
        holder.progressImage.setProgress(100);
        if (MimeTypes.getMimeType(full_sender).startsWith("image/")
                        || MimeTypes.getMimeType(full_sender).startsWith("video/")) {
            holder.desc.setVisibility(View.GONE);
        }
        else {
            holder.desc.setVisibility(View.VISIBLE);
        }

        // The open listener for downloaded incoming files receives the routing and receipt fields.
        // It passes toAddress twice.
        if (!DBHelper.getInstance().isDownloadSuccessful(body, msgTransId)) {
            holder.progressImage.setOnClickListener(new FileClickListener(full_sender, mMsgTransId, body, sender,
                            date));
        }
        else {
            holder.progressImage.setOnClickListener(new OtherFileClickListener(this, msgTransId, body, full_sender,
                            date, sender, toAddress, resource_id, toAddress, extra, needReceipt));
        }

        holder.avatar.setOnClickListener(new OtherAvatarClickListener(this, contact2));
        holder.avatar.setOnLongClickListener(new OtherAvatarLongClickListener(this, contact2));
    }
}

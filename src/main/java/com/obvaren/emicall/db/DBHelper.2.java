package com.obvaren.emicall.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import java.io.File;
import java.util.ArrayList;

public final class DBHelper
{

    /**
     * Must be set before any static method that goes through appContext is called, or those calls
     * fail with a null pointer.
     */
    public static Context appContext;
    private static DBHelper instance = null;
    /**
     * 本地数据库
     */
    SQLiteDatabase database;




    public static boolean updateTypeByContact(String contact, int type)
    {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(type));
        // Returns true when at least one row of this contact changed.
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }



    public static boolean updateTypeById(String id)
    {
        ContentValues values = new ContentValues();
        // Type 6 is the same type that insertOutgoingMessage gives to new outgoing messages.
        values.put("type", Integer.valueOf(6));
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "id= ? ", new String[] { id }) > 0;
    }



    public static boolean updateProgressByContact(String contact, String progress)
    {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }



    public static boolean markReadByContact(String contact)
    {
        ContentValues values = new ContentValues();
        values.put("read", Boolean.valueOf(true));
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact= ? ", new String[] { contact }) > 0;
    }

    public static void insertFilePieces(File file, String name, long size, String username, String password, int total, String type, String basePath, String from)
    {
        for( int i = 0; i < total; i++ )
        {
            FileInfo fileinfo = new FileInfo();
            fileinfo.setName(name);
            fileinfo.setDisplay_name(file.getName());
            fileinfo.setPath(file.getAbsolutePath());
            fileinfo.setSize((new StringBuilder()).append(size).toString());
            fileinfo.setPiece((new StringBuilder()).append(total).toString());
            // Piece order is zero-padded to two digits, so "00".."09" sort correctly as text.
            // Pieces 100 and up get three digits.
            fileinfo.setPiece_order(String.format("%02d", new Object[] { Integer.valueOf(i) }));
            fileinfo.setUsername(username);
            fileinfo.setPassword(password);
            fileinfo.setType(type);
            fileinfo.setSender(from);
            // Each piece's link is basePath + name + "_" + index. Example: base "/f/", name "a",
            // piece 2 gives "/f/a_2".
            fileinfo.setLink((new StringBuilder()).append(basePath).append(name).append("_").append(i).toString());
            // Every piece starts in state 4. isDownloadSuccessful counts only rows in state "2".
            fileinfo.setState(4);
            getInstance();
            insertFileInfo(fileinfo);
        }

    }

    public static int deleteFileByName(String name)
    {
        return appContext.getContentResolver().delete(FileInfo.FILE_URI, "name = ? ", new String[] { name });
    }

    public static int deleteByContact(String contact)
    {
        return appContext.getContentResolver().delete(ChatMessage.CONTENT_URI, "contact = ? ", new String[] { contact });
    }

    public static int updateContactWithPrefix(String contact)
    {
        ContentValues values = new ContentValues();
        // Rewrites every message of this contact to the prefixed contact value; running it twice
        // adds the prefix twice.
        values.put("contact", (new StringBuilder()).append(GroupXmlUtils.CONTACT_PREFIX).append(contact).toString());//添加key=v to 值中.
        return appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact = ? ", new String[] { contact });//添加查询条件
    }

    public static int deleteByContactAndMimeType(String contact, String mimeType)
    {
        return appContext.getContentResolver().delete(ChatMessage.CONTENT_URI, "contact = ? and mime_type = ? ", new String[] { contact, mimeType });
    }

    /**
     * 将该发送者的未读消息标记为已读
     * @param from
     */
    public static void markSenderMessagesRead(String from)
    {
        // A null or empty sender changes nothing.
        if(TextUtils.isEmpty(from))
            return;
        ContentValues values = new ContentValues();
        values.put("read", Boolean.valueOf(true));
        // Marks as read only the unread messages from this sender whose mime type is one of the
        // twelve listed; other types stay unread. The placeholder count must match the twelve type
        // arguments after from.
        appContext.getContentResolver().update(
                ChatMessage.CONTENT_URI,
                values,
                "sender = ? "
                +"and (mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ?  "
                + "or mime_type = ? ) "
                + "and read != 1 ",
                new String[]{from, GroupXmlUtils.TEXT_MIME_TYPE, GroupXmlUtils.COMMON_FILE_TYPE_ALT, GroupXmlUtils.NOTIFY_PLAIN_TYPE, GroupXmlUtils.webviewPlainType, GroupXmlUtils.GPS_MIME_TYPE, GroupXmlUtils.DOCUMENT_MIME_TYPE
                        ,GroupXmlUtils.OV_TYPE,GroupXmlUtils.CHECKIN_JSON_TYPE,GroupXmlUtils.VIDEOCHAT_JSON_TYPE,GroupXmlUtils.EXCEL_TIPS_TYPE,GroupXmlUtils.EXCEL_JSON_TYPE, GroupXmlUtils.ATTENDANCE_JSON_TYPE});
        Logger.info("DBHelper", "updateMessageToRead(), from:" + from);
    }
    public static void insertOutgoingMessage(Context context, String extra, String mimeType, String body, String fullsender, String receiver, String contact, String fileName, String messageValue)
    {
        long timestamp = System.currentTimeMillis();
        Object lock = ChatMessage.LOCK;
        getInstance();
        String pinyin = buildDisplayName(receiver).toString();
        ChatMessage currentTextMessage = new ChatMessage("SELF", receiver, contact, body, mimeType, timestamp, 6, fullsender, extra, pinyin);
        getInstance();
        // An empty string means no resource id was found; otherwise the message records that id as
        // its last id and takes the next one. Example: "41" gives last "41" and own "42".
        String mridStr = getMaxResourceId2(context, CommonUtils.extractUserId(receiver));
        if(!mridStr.equals(""))
        {
            // parseInt throws on a non-numeric id, and nothing catches it, so the insert is
            // skipped.
            int id = Integer.parseInt(mridStr);
            currentTextMessage.setLastResourceId((new StringBuilder()).append(id).toString());
            currentTextMessage.setResourceId((new StringBuilder()).append(id + 1).toString());
        }
        // Voice messages get their duration read from the audio file named by body, and
        // messageValue is forced to "3" whatever the caller passed.
        if(mimeType.equals(GroupXmlUtils.OV_TYPE))
        {
            currentTextMessage.setDuration((new StringBuilder()).append(FileUtils.getAudioDuration(body)).toString());
            messageValue = "3";
        }
        currentTextMessage.setFileName(fileName);
        currentTextMessage.setMessageValue(messageValue);
        currentTextMessage.setState("-1");
        currentTextMessage.setRead(true);
        // The cast requires the application object to be EmiCallApplication.
        boolean isWebMeeting = ((EmiCallApplication)context.getApplicationContext()).isInWebMeeting();
        if(isWebMeeting)
        {
            currentTextMessage.setGroupChat(true);
            // During a web meeting the message is always marked as a group chat; the group uid is
            // only set when the meeting row exists.
            WebMeeting currentMeeting = getWebMeetingByMid(CommonUtils.extractUserId(receiver));
            if(currentMeeting != null)
                currentTextMessage.setGroupUid(currentMeeting.getUid());
        }
        context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
    }

    public static void updateMessageContent(Context context, String extra, String body, String fullsender, String receiver, String contact)
    {
        ContentValues values = new ContentValues();
        values.put("sender", "SELF");
        values.put("receiver", receiver);
        values.put("contact", contact);
        values.put("body", body);
        values.put("full_sender", fullsender);
        values.put("extra", extra);
        getInstance();
        values.put("pinyin", buildDisplayName(receiver).toString());
        // Overwrites sender, body and the other columns on every row of this contact, not just the
        // latest message.
        context.getContentResolver().update(ChatMessage.CONTENT_URI, values, "contact = ? ", new String[] { contact });
    }



    public static void updateVoiceDuration(String bean)
    {
        String duration = (new StringBuilder()).append(FileUtils.getAudioDuration(bean)).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("updateVoiceMsgDuration()..., body:").append(bean).append(", duration:").append(duration).toString());
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        values.put("progress", "100");
        // Matches on body, which holds the audio file path, and marks those rows fully transferred
        // at progress 100.
        appContext.getContentResolver().update(ChatMessage.CONTENT_URI, values, "body= ? ", new String[] { bean });
    }

    public static void insertEmicloudMessage(Context context, String sender, String receiver, String body, String mimeType, long timestamp)
    {
        Logger.info("DBHelper", "insertEmicloudIntoMessage1");
        // For the emicloud sender, any previously sent-files row blocks a new insert. The cursor
        // is not closed on this path.
        if(sender.equals(ChatMessage.EMICLOUD_SENDER))
        {
            Logger.info("DBHelper", "insertEmicloudIntoMessage");
            getInstance();
            Cursor cursor = querySentFiles(sender);
            if(cursor != null && cursor.getCount() > 0)
                return;
        }
        String from;
        // Local user names become "SELF"; other names become sip:user@host URIs. myuri and
        // remoteuri are always built from sender, even when sender is this user.
        if(sender.equals(WebUrlManager.getInstance().getUserName()))
            from = "SELF";
        else
            from = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("sender1:").append(from).toString());
        String to;
        if(receiver.equals(WebUrlManager.getInstance().getUserName()))
            to = "SELF";
        else
            to = (new StringBuilder()).append("sip:").append(receiver).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        Logger.info("DBHelper", (new StringBuilder()).append("receiver1:").append(to).toString());
        String myuri = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
        String remoteuri = (new StringBuilder()).append("<sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).append(":").append(WebUrlManager.getInstance().getServerPort()).append(">").toString();

        ChatMessage currentTextMessage = new ChatMessage(from, to, myuri, body, mimeType, timestamp, 1, remoteuri, "", "");
        currentTextMessage.setRead(false);
        context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
    }

    /**
     * 根据会议或联系人构建显示名
     * @param user
     * @return
     */
    public static SpannableStringBuilder buildDisplayName(String user)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        getInstance();
        // A meeting id resolves to the meeting's participant names; any other value is looked up
        // as a phone contact.
        if( getWebMeetingByMid( CommonUtils.extractUserId( user ) ) != null )
        {
            String userId = CommonUtils.extractUserId( user );
            getInstance();
            WebMeeting webMeeting = getWebMeetingByMid( userId );
            if(webMeeting != null)
            {
                String mname = webMeeting.getMname();
                ArrayList<String> uids = CommonUtils.parseCommaList(webMeeting.getUid());
                // A meeting whose uid list cannot be parsed yields an empty name.
                if(uids == null)
                    return sb;
                ArrayList<String> titles = new ArrayList<>();
                for(String uidItem:uids)
                {
                    // Only the uid that equals the logged-in user is collected, so titles holds at
                    // most that one name per occurrence.
                    if(uidItem.equals(WebUrlManager.getInstance().getUserName()))
                    {
                        ContactItem item = ContactCache.getInstance().getContact(uidItem);
                        if(item == null)
                        {
                            titles.add(uidItem);
                            continue;
                        }
                        titles.add(item.displayname);
                    }
                }
                userId = CommonUtils.joinWithComma(titles);
                // Falls back to the meeting name only when the join returns null; with no matching
                // uid, what gets shown depends on what joinWithComma returns for an empty list.
                if(userId == null)
                    userId = mname;
            }
            sb.append( userId );
        } else
        {
            String phone = AddressUtil.normalize((CharSequence) user);
            ContactItem item = ContactCache.getInstance().getContact(phone);
            // The local contact database is consulted only on a cache miss, and only when
            // normalization gave a number.
            if(item == null && phone != null)
                item = LocalContactDBHelper.getInstance().getContactByPhone(phone);
            if(item != null)
            {
                if(item.displayname != null && !"".equals(item.displayname))
                    sb.append((new StringBuilder()).append("").append(item.displayname).toString());
                else
                    sb.append((new StringBuilder()).append("").append(item.number).toString());
            } else
            {
                // Without a contact the normalized number is shown, and a null number is appended
                // as the text "null".
                sb.append((new StringBuilder()).append("").append(phone).toString());
            }
        }
        return sb;
    }

    /**
     * 构建聊天标题的名字
     * @param context
     * @param contactId ChatMessage.Contact
     * @param isRemoteContact
     * @return
     */
    public static SpannableStringBuilder buildContactTitle(Context context, String contactId, boolean isRemoteContact)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Ids with the prefix g_, w_, c_ or n_ are group or meeting conversations and are titled
        // from the meeting name.
        if ( CommonUtils.extractUserId(contactId).startsWith("g_")||
                CommonUtils.extractUserId(contactId).startsWith("w_") ||
                CommonUtils.extractUserId(contactId).startsWith("c_") ||
                CommonUtils.extractUserId(contactId).startsWith("n_") ) {
            String strContactId = CommonUtils.extractUserId(contactId);
            String mName = null;
            getInstance();
            WebMeeting webMeeting = getWebMeetingByMid(strContactId);
            if (webMeeting != null) {
                mName = webMeeting.getMname();
            }
            if (mName != null) {
                sb.append(mName);
            } else if (!isRemoteContact) {
                sb.append(context.getString( R.string.group_title ));
            }
        } else {
            String phoneNumber = AddressUtil.normalize((CharSequence) contactId);
            ContactItem contact =
                    LocalContactDBHelper.getInstance().getContactByPhone(phoneNumber);
            if (contact != null) {
                if (TextUtils.isEmpty(contact.displayname)) {
                    sb.append(contact.number);
                } else {
                    sb.append(contact.displayname);

                    // styleStart equals the builder's length at this point, because sb held only
                    // the display name, so the 18px span covers an empty range and stretches over
                    // anything appended later (SPAN_EXCLUSIVE_INCLUSIVE).
                    int styleStart = contact.displayname.length();
                    int styleEnd = sb.length();
                    Object styleSpan = new AbsoluteSizeSpan(18);
                    sb.setSpan(styleSpan, styleStart, styleEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                // 通过 g_ 判断是否是群组的 ID
                if ( phoneNumber != null  ) {
                    // A number that still contains g_ after normalization is shown as the generic
                    // group title.
                    if ( phoneNumber.contains( "g_" ) ) {
                        sb.append(context.getString( R.string.group_title ));
                    } else {
                        sb.append(phoneNumber);
                    }
                } else {
                    sb.append(phoneNumber);
                }
            }
        }
        return sb;
    }
    public static boolean clearSipProfiles() {
        appContext.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
        appContext.getContentResolver().delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
        // Always returns false whether or not anything was deleted.
        return false;
    }

    public static boolean deleteContact(ContactItem item)
    {
        return deleteContactItem(item, true);
    }

    private static boolean deleteContactItem(ContactItem contact, boolean bDeleteFromServer)
    {
        // Deletion goes through updateContactFull. The flag decides whether the server copy is
        // removed too; deleteContact always passes true.
        return ContactDao.updateContactFull(appContext, contact, bDeleteFromServer) > 0;
    }

    private static void updateContactImage(ContactItem contactItem)
    {
        ContentValues values = new ContentValues();
        values.put("imagefilename", contactItem.imageFileName);
        ContactDao.updateContactByUid(appContext, contactItem.n_esnhead, contactItem.n_uid, values);
    }





    public static boolean insertDownloadFileMessage(Context context, String sender, String mimeType, String body, String fullSender, String contact, String selfsip, String date, String resource_id, String lastResourceId, String fileName, String messageValue, boolean isGroupChat)
    {
        long timestamp = System.currentTimeMillis();
        if(date != null && !date.equals(""))
        {
            timestamp = Long.parseLong(date);
            Logger.info("DBHelper", (new StringBuilder()).append("insertDownloadFileIntoMessage()...,, timestamp:").append(timestamp).append(", sender：").append(sender).toString());
        }
        boolean isRead;
        // Senders in the mid list are not stored or notified, and the method reports them as
        // unread.
        if(FileTransferHelper.getInstance().getMidList().contains(sender))
        {
            System.out.println("return");
            isRead = false;
        } else
        {
            System.out.println(fullSender);
            ChatMessage currentTextMessage;
            // When selfsip is the logged-in user, the file was sent by this account, so it is
            // stored as SELF and already read. Otherwise it is incoming and unread.
            if(selfsip.equals(WebUrlManager.getInstance().getUserName()))
            {
                String from = "SELF";
                String to = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String myuri = (new StringBuilder()).append("sip:").append(selfsip).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                currentTextMessage = new ChatMessage(from, to, contact, body, mimeType, timestamp, 1, fullSender, myuri, FileUtils.getDisplayName(CommonUtils.extractUserId(to.toString()), selfsip));
                currentTextMessage.setRead(true);
                isRead = currentTextMessage.isRead();
            } else
            {
                String from = (new StringBuilder()).append("sip:").append(sender).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String to = (new StringBuilder()).append("sip:").append(WebUrlManager.getInstance().getUserName()).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                String myuri = (new StringBuilder()).append("sip:").append(selfsip).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
                currentTextMessage = new ChatMessage(from, to, contact, body, mimeType, timestamp, 1, fullSender, myuri, FileUtils.getDisplayName(CommonUtils.extractUserId(from.toString()), selfsip));
                currentTextMessage.setRead(false);
                isRead = currentTextMessage.isRead();
            }
            currentTextMessage.setResourceId(resource_id);
            currentTextMessage.setLastResourceId(lastResourceId);
            currentTextMessage.setFileName(fileName);
            currentTextMessage.setMessageValue(messageValue);
            currentTextMessage.setState("-1");
            currentTextMessage.setGroupChat(isGroupChat);
            Cursor cursor = context.getContentResolver().query(ChatMessage.CONTENT_URI, new String[] {
                    "contact"
            }, "contact= ? ", new String[] {
                    contact
            }, null);
            // Inserts only when no row with this contact exists yet, so a second file from the
            // same contact is not stored. The notification is tied to the insert, so a skipped
            // insert also skips it.
            if(cursor == null || cursor.getCount() <= 0)
            {
                System.out.println("4");
                context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
                if(!isRead && !selfsip.equals(WebUrlManager.getInstance().getUserName()))
                {
                    currentTextMessage.setNotifyText(currentTextMessage.getSummary());
                    NotificationHelper.getInstance(context).showMessageNotification(currentTextMessage);
                }
                Logger.info("DBHelper", (new StringBuilder()).append("insertDownloadFileIntoMessage()...,, insert:, sender：").append(sender).toString());
            }
            if(cursor != null)
                cursor.close();
        }
        return isRead;
    }

    public static boolean insertVoiceMessage2(Context context, String sender, String body, String contact, String remote_uri, String fullSender, String date, String resource_id, String lastResourceId, String fileName, String messageValue, boolean isGroupChat)
    {
        long timestamp = System.currentTimeMillis();
        if(date != null && !date.equals(""))
        {
            timestamp = Long.parseLong(date);
            Logger.info("DBHelper", (new StringBuilder()).append("insertVoiceMessage()..., timestamp:").append(timestamp).toString());
        }
        String localFrom = LocalContactDBHelper.getInstance().getNumber(sender);
        Logger.info("DBHelper", (new StringBuilder()).append("insertVoiceMessage()..., sender:").append(localFrom).toString());
        ChatMessage currentTextMessage;
        boolean isRead;
        // remote_uri equal to the logged-in user marks an outgoing voice message stored from SELF;
        // any other value is incoming.
        if(remote_uri.equals(WebUrlManager.getInstance().getUserName()))
        {
            String from = "SELF";
            String to = localFrom;
            String remoteuri = (new StringBuilder()).append("sip:").append(remote_uri).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            currentTextMessage = new ChatMessage(from, to, contact, body, GroupXmlUtils.OV_TYPE, timestamp, 8, fullSender, remoteuri, FileUtils.getDisplayName(CommonUtils.extractUserId(localFrom.toString()), remote_uri));
            currentTextMessage.setRead(true);
            isRead = currentTextMessage.isRead();
        } else
        {
            String from = localFrom;
            String to = (new StringBuilder()).append("sip:").append(WebUrlManager.getInstance().getUserName()).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            String remoteuri = (new StringBuilder()).append("sip:").append(remote_uri).append("@").append(WebUrlManager.getInstance().getServerHost()).toString();
            currentTextMessage = new ChatMessage(from, to, contact, body, GroupXmlUtils.OV_TYPE, timestamp, 8, fullSender, remoteuri, FileUtils.getDisplayName(CommonUtils.extractUserId(localFrom.toString()), remote_uri));
            currentTextMessage.setRead(false);
            isRead = currentTextMessage.isRead();
        }
        // Voice messages are deduplicated by body, which holds the file path, so the same file is
        // never inserted twice.
        Cursor cursor = context.getContentResolver().query(ChatMessage.CONTENT_URI, new String[] {
                "body"
        }, "body= ? ", new String[] {
                body
        }, null);
        currentTextMessage.setResourceId(resource_id);
        currentTextMessage.setLastResourceId(lastResourceId);
        currentTextMessage.setFileName(fileName);
        currentTextMessage.setMessageValue(messageValue);
        currentTextMessage.setGroupChat(isGroupChat);
        if(cursor == null || cursor.getCount() <= 0)
            context.getContentResolver().insert(ChatMessage.CONTENT_URI, currentTextMessage.toContentValues());
        if(cursor != null)
            cursor.close();
        // Unlike the file path, the notification fires even when the insert was skipped as a
        // duplicate.
        if(!isRead && !remote_uri.equals(WebUrlManager.getInstance().getUserName()))
        {
            currentTextMessage.setNotifyText(currentTextMessage.getSummary());
            NotificationHelper.getInstance(context).showMessageNotification(currentTextMessage);
        }
        return isRead;
    }

    public static boolean isDownloadSuccessful(String id, String name)
    {
        Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., path:").append(id).append(", name:").append(name).toString());
        Cursor cursor = null;
        boolean isSucc = false;
        int status = -1;
        int piece = -1;
        try
        {
            cursor = appContext.getContentResolver().query(FileInfo.FILE_URI, null, "path= ? and state = ? and name = ? ", new String[] {
                    id, "2", name
            }, null);
            if(cursor.getCount() > 0)
            {
                cursor.moveToPosition(0);
                // state and piece are stored as text and parsed here; a non-numeric value is
                // caught below and the result stays false.
                status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("state")));
                piece = Integer.parseInt(cursor.getString(cursor.getColumnIndex("piece")));
                // Success means the number of rows in state "2" for this path and name equals the
                // piece count stored on the first row. Example: piece "3" with three matching rows
                // gives true, and two rows gives false.
                isSucc = cursor.getCount() == piece;
            }
            Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., status：").append(status).append(", piece:").append(piece).append(", count:").append(cursor.getCount()).append(", ret:").append(isSucc).toString());
        }
        catch(Exception e)
        {
            Logger.info("DBHelper", "isDownloadSucc()..., Exception：");
            e.printStackTrace();
        }
        finally
        {

            Logger.info("DBHelper", "isDownloadSucc()..., close DB...");
            // The cursor is closed without a null check, so a null query result fails here as well
            // as in the try block.
            cursor.close();
        }

        Logger.info("DBHelper", (new StringBuilder()).append("isDownloadSucc()..., status：, ret:").append(isSucc).toString());
        return isSucc;
    }

    public static String getLastResourceId(Context context, String uid)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri.Builder builder = ChatMessage.MESSAGE_VIEW_URI.buildUpon().appendEncodedPath(uid);
        String s = uid;
        String sortOrder = "resource_id DESC ";
        // Uids containing "feedback" are ordered by date instead of resource_id, so the latest
        // message supplies the id.
        if(s != null && s.contains("feedback"))
            sortOrder = "date DESC ";
        Cursor cursor = null;
        String resource_id = "0";
        try
        {
            cursor = contentResolver.query(builder.build(), null, null, null, sortOrder);
            if(cursor != null && cursor.moveToFirst())
                resource_id = cursor.getString(cursor.getColumnIndex("resource_id"));
        }
        catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return resource_id;
    }

    public static String getMaxResourceId(Context context, String type)
    {
        String maxId = "0";
        String mrid1 = "0";
        String mrid2 = "0";
        // The two selection strings are identical; only the argument arrays differ, so both
        // branches bind exactly five values.
        String selection = "message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ?";
        String selection2 = "message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ?";
        // Regular messages use message_value 0 to 4, and the "national" type uses 10 to 14; each
        // range gets its own resource_id sequence.
        String[] selectionArgs = {"0", "1", "2", "3", "4"};
        String[] selectionArgs2 = {"10", "11", "12", "13", "14"};
        Cursor c = null;
        Cursor c2 = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            if(type != null && type.equals("national")) {
                c = contentResolver.query(ChatMessage.MESSAGE_VIEW_URI,
                        new String[]{"resource_id"}, selection2, selectionArgs2, "resource_id DESC ");
                c2 = contentResolver.query(ChatMessage.MESSAGE_TABLE_URI,
                        new String[]{"resource_id"}, selection2, selectionArgs2, "resource_id DESC ");
            } else {
                c = contentResolver.query(ChatMessage.MESSAGE_VIEW_URI,
                        new String[]{"resource_id"}, selection, selectionArgs, "resource_id DESC ");
                c2 = contentResolver.query(ChatMessage.MESSAGE_TABLE_URI,
                        new String[]{"resource_id"}, selection, selectionArgs, "resource_id DESC ");
            }
            if(c != null && c.moveToFirst())
            {
                mrid1 = c.getString(c.getColumnIndex("resource_id"));
                Logger.info("DBHelper", (new StringBuilder()).append(
                        "getMaxRId()..., c.getCount:").append(c.getCount()).append(", type:").append(type).append(", mrid： ").append(mrid1).toString());
            }
            if(c2 != null && c2.moveToFirst())
                mrid2 = c2.getString(c2.getColumnIndex("resource_id"));
            // Takes the larger of the view and table maxima by integer value, so "9" loses to "10"
            // even though it sorts after it as text. A non-numeric resource_id throws here and the
            // catch returns "0".
            maxId = Integer.valueOf(mrid1).intValue() >= Integer.valueOf(mrid2).intValue() ? mrid1 : mrid2;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        finally
        {
            if(c != null)
                c.close();
            if(c2 != null)
                c2.close();
        }
        return maxId;
    }

}

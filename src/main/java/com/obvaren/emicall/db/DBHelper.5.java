package com.obvaren.emicall.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class DBHelper {
    public static Context appContext;

    private static boolean isEnabled = true;

    private static DBHelper instance = null;
    SQLiteDatabase database;

    /**
     * Fetches head images of contacts from another enterprise by sending both the caller's
     * identity and the target's esnhead and uid. Any exception stops the remaining downloads
     * without reporting it.
     */
    public static void downloadOtherContactsImages(List<ContactItem> contactItems) {
        try {
            AppLog.warn("DBHelper", "Download other Contacts Image!");
            if (contactItems != null) {
                BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
                PreferenceStore preferenceStore = new PreferenceStore(appContext);
                for (ContactItem contactItem1 : contactItems) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(eid);
                    // Only contacts that have an image but no local file name are fetched, so
                    // images already downloaded are skipped.
                    if (contactItem1.hasImage && TextUtils.isEmpty(contactItem1.imageFileName)) {
                        BasicNameValuePair token = new BasicNameValuePair("token", preferenceStore.getString(
                                "emicall_token"));
                        params.add(token);
                        BasicNameValuePair ballId = new BasicNameValuePair("uid", preferenceStore.getString("uid"));
                        BasicNameValuePair ent_id = new BasicNameValuePair("esnhead", preferenceStore.getString(
                                "ep_id"));
                        BasicNameValuePair theId = new BasicNameValuePair("target-esnhead", contactItem1.n_esnhead);
                        BasicNameValuePair tid = new BasicNameValuePair("target-uid", String.valueOf(contactItem1.n_uid));
                        params.add(new BasicNameValuePair("supent_id", preferenceStore.getString("super_id",
                                null)));
                        params.add(ent_id);
                        params.add(ballId);
                        params.add(theId);
                        params.add(tid);
                        saveContactImage2(params, contactItem1);
                        // This pauses 50 ms between requests to spread out the image downloads. An
                        // interruption lands in the catch and ends the whole loop.
                        Thread.sleep(50);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This stamps every item with the current session's esnhead and display name before the
     * upsert, so the incoming values of those fields are overwritten.
     */
    private static void saveContacts(List<ContactItem> items) {
        String esnhead = UserSession.getInstance().getEsnhead();
        String esnham = UserSession.getInstance().getEsnDisplay();

        if (items != null) {
            for (int i = 0, l = items.size(); i < l; i++) {
                items.get(i).n_esnhead = esnhead;
                items.get(i).esndisplay = esnham;

                // This upserts by n_uid alone. A uid that already exists is updated, not
                // duplicated.
                if (ContactDao.contactExists(appContext, items.get(i).n_uid)) {
                    //update a contact
                    ContactDao.updateContact(appContext, items.get(i));
                } else {
                    //insert a contact
                    ContactDao.insertContact(appContext, items.get(i));
                }
            }
        }
    }

    /**
     * Returns true whenever the list parses, even if it is empty. It returns false only when the
     * parse returns null.
     */
    private static boolean deleteContacts(String json) {
        boolean result = false;
        List<String> tids = JsonOperations.parseDeleteUids(json);
        if (tids != null) {
            for (int i = 0, l = tids.size(); i < l; i++) {
                // A non-numeric uid throws NumberFormatException and leaves the remaining uids
                // undeleted.
                int uid = Integer.valueOf(tids.get(i));
                ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContact(uid);
                // The broadcast and the meeting removal happen only for contacts that are in the
                // cache. The database row is deleted either way.
                if (contactItem != null) {
                    //send broadcast
                    Intent intent = new Intent("contact_deleted");
                    intent.putExtra("NUMBER", contactItem.number);
                    appContext.sendBroadcast(intent);
                    //remove this user from meeting
                    EmiCallAgent.getInstance().removeUserFromMeetings(contactItem.number);
                }
                ContactDao.deleteContact(appContext, uid);
            }
            result = true;
        }
        return result;
    }

    private static boolean deleteContactRecords(String json) {
        boolean result = false;
        List<String> gids = JsonOperations.parseDeleteGids(json);
        if (gids != null) {
            for (int i = 0, l = gids.size(); i < l; i++) {
                int gid = Integer.parseInt(gids.get(i));
                ContactDao.deleteGroup(appContext, gid);
            }
            result = true;
        }
        return result;
    }

    private static boolean deleteContactGroups(String json) {
        boolean result = false;
        List<ContactGroup> records = JsonOperations.parseDeleteOrder(json);
        if (records != null) {
            for (int i = 0, l = records.size(); i < l; i++) {
                ContactDao.deleteContactGroup(appContext, records.get(i));
            }
            result = true;
        }
        return result;
    }

    private static boolean saveWebGroups(String json) {
        boolean result = false;
        List<WebGroup> items = JsonOperations.parseGroupList(json);
        if (items != null) {
            for (int i = 0, l = items.size(); i < l; i++) {
                // Groups are upserted by n_gid. Returns false only when parsing fails.
                if (ContactDao.groupExists(appContext, items.get(i).n_gid)) {
                    //update group
                    ContactDao.updateGroup(appContext, items.get(i));
                } else {
                    //insert group
                    ContactDao.insertGroup(appContext, items.get(i));
                }
            }
            result = true;
        }
        return result;
    }

    private static boolean saveContactGroups(String json) {
        boolean result = false;
        List<ContactGroup> groups = JsonOperations.parseGroupOrder(json);
        if (groups != null) {
            for (int i = 0, l = groups.size(); i < l; i++) {
                ContactGroup cg = groups.get(i);
                // An admin's group 0 is stored as -1. replaceContactGroups applies the same
                // mapping, so the two paths match when they look up existing rows.
                if (UserSession.getInstance().isAdmin() && cg.n_gid == 0) {
                    cg.n_gid = -1;
                }
                // A row is matched on the esnhead, uid and gid triple, so the remapped gid has to
                // be set before this check.
                if (ContactDao.contactGroupExists(appContext, cg.n_esnhead, cg.n_uid, cg.n_gid)) {
                    //update contact group
                    ContactDao.updateContactGroup(appContext, cg);

                } else {
                    //insert contact group
                    ContactDao.insertContactGroup(appContext, cg);
                }
            }
            result = true;
        }
        return result;
    }

    private static void refreshContactGroups(List<ContactItem> contactItems) {
        replaceContactGroups(UserSession.getInstance().getEsnhead(), contactItems);
    }

    /**
     * Every contact's group rows are deleted and then rebuilt from its comma-separated n_groups.
     * For example, "3,0" as an admin gives rows for 3 and -1. A non-numeric entry makes
     * Integer.valueOf throw and stops the rebuild midway.
     */
    public static void replaceContactGroups(String esnhead, List<ContactItem> contactItems) {
        if (contactItems != null) {
            for (ContactItem contactItem : contactItems) {
                //remove old groups
                ContactDao.deleteGroupsOfContact(appContext, esnhead, contactItem.n_uid);

                // The api4100 contact loses its old group rows but never gets new ones.
                if (!"api4100".equals(contactItem.number)) {
                    //insert new groups
                    boolean admin = UserSession.getInstance().isAdmin();
                    if (!StringUtils2.isEmpty((CharSequence) contactItem.n_groups)) {

                        // Empty entries such as the one in "3,,5" produce an empty string, and
                        // Integer.valueOf throws on it.
                        String[] gids = contactItem.n_groups.split(",");
                        for (String gid : gids) {
                            ContactGroup group = new ContactGroup();
                            group.n_uid = contactItem.n_uid;
                            group.n_gid = Integer.valueOf(gid);
                            // This is the same admin remap of group 0 to -1 as in
                            // saveContactGroups. Without it, rows from the two paths would not
                            // match.
                            if (admin && group.n_gid == 0) {
                                group.n_gid = -1;
                            }
                            group.n_esnhead = contactItem.n_esnhead;
                            insertContactGroup(group);
                        }

                    } else {
                        ContactGroup group = new ContactGroup();
                        group.n_uid = contactItem.n_uid;
                        group.n_gid = -2;
                        group.n_esnhead = contactItem.n_esnhead;
                        insertContactGroup(group);
                    }
                }
            }
        }
    }

    /**
     * Downloads the photo for each uid in the JSON photo list, saves it under headPath, and
     * records the file name through deleteContactItem. Returns false only when the list cannot be
     * parsed. A failed write skips that uid with continue and does not clear the flag.
     */
    private static boolean downloadImagesForUids(String json) {
        boolean result = true;

        List<String> uids = JsonOperations.parsePhotoList(json);

        if (uids != null) {
            int flag = 1;

            for (int i = 0; i < uids.size(); i++) {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                BasicNameValuePair uid = new BasicNameValuePair("uid", uids.get(i));
                BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
                params.add(eid);
                params.add(uid);

                InputStream is = null;
                WebService.init(appContext);
                is = WebService.openStreamForSystem(params);
                ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContact(Integer.parseInt(uids.get(i)));

                // Any uid listed in the photo list is marked as having an image, even when the
                // stream is null and no file is saved.
                if (contactItem != null && !contactItem.hasImage) {
                    contactItem.hasImage = true;
                }
                if (is != null) {
                    byte[] bytes = FileUtils.readBytes(is);

                    // The file is named by the MD5 hex of its bytes. Identical images get the same
                    // name, and a changed image always gets a new name.
                    String fileName = Md5Util.md5Hex(bytes);

                    //delete current file and update icon file name in db
                    if (contactItem != null && !TextUtils.isEmpty(contactItem.imageFileName)) {
                        if (contactItem != null) {
                            new File(FileUtils.headPath + contactItem.imageFileName).delete();
                        }
                        File file = new File(FileUtils.headPath + fileName);
                        FileOutputStream fout = null;
                        BufferedOutputStream bout = null;
                        try {
                            fout = new FileOutputStream(file);
                            bout = new BufferedOutputStream(fout);
                            bout.write(bytes);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            deleteContactItem(contactItem, true);
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            deleteContactItem(contactItem, true);
                            continue;
                        } finally {
                            if (bout != null) {
                                try {
                                    bout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (contactItem != null) {
                            contactItem.imageFileName = fileName;
                            deleteContactItem(contactItem, true);
                        }
                    } else {

                        File dir = new File(FileUtils.headPath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        File file = new File(FileUtils.headPath + fileName);
                        FileOutputStream fout = null;
                        BufferedOutputStream bout = null;
                        try {
                            fout = new FileOutputStream(file);
                            bout = new BufferedOutputStream(fout);
                            bout.write(bytes);
                        } catch (FileNotFoundException e1) {
                            contactItem.imageFileName = "";
                            deleteContactItem(contactItem, true);
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            contactItem.imageFileName = "";
                            deleteContactItem(contactItem, true);
                            continue;
                        } finally {
                            if (bout != null) {
                                try {
                                    bout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        contactItem.imageFileName = fileName;
                        deleteContactItem(contactItem, true);
                    }
                } else {
                    //this contact don't have a photo
                    contactItem.imageFileName = "";
                    deleteContactItem(contactItem, true);
                    // Any uid that returned no stream clears all_images_downloaded once the loop
                    // ends, so a later pass knows some images are still missing.
                    flag = 0;
                }
            }
            if (flag == 0) {
                PreferenceStore preferenceStore = new PreferenceStore(appContext);
                preferenceStore.putBoolean("all_images_downloaded", false);
            }
            // This clears the image cache once after the whole batch, so stale bitmaps under old
            // file names are dropped.
            ImageLoader.getInstance().clearCache();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Downloads the head image of the contact with the given uid and stores its file name.
     *
     * @return always false
     */
    public static boolean downloadContactImage(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        BasicNameValuePair uid_kv = new BasicNameValuePair("uid", uid);
        BasicNameValuePair eid = new BasicNameValuePair("eid", WebUrlManager.getInstance().getEnterpriseId());
        params.add(eid);
        params.add(uid_kv);

        InputStream is = null;
        WebService.init(appContext);
        is = WebService.openStreamForSystem(params);
        ContactItem contactItem = CacheRegistry.ContactCache.getInstance().getContact(Integer.valueOf(uid));

        if (contactItem != null && !contactItem.hasImage) {
            contactItem.hasImage = true;
        }
        // contactItem is dereferenced with no null check here and in the else branch, so a uid
        // that is not in the cache throws.
        if (is == null) {
            //this contact don't have a photo
            AppLog.error("DBHelper", "is == null");
            contactItem.imageFileName = "";
            deleteContactItem(contactItem, true);
        } else {
            byte[] bytes = FileUtils.readBytes(is);
            String fileName = Md5Util.md5Hex(bytes);

            //delete current file and update icon file name in db
            if (!TextUtils.isEmpty(contactItem.imageFileName)) {
                if (contactItem != null) {
                    new File(FileUtils.headPath + contactItem.imageFileName).delete();
                }
                File file = new File(FileUtils.headPath + fileName);
                FileOutputStream fout = null;
                BufferedOutputStream bout = null;
                try {
                    fout = new FileOutputStream(file);
                    bout = new BufferedOutputStream(fout);
                    bout.write(bytes);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    deleteContactItem(contactItem, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteContactItem(contactItem, true);
                } finally {
                    if (bout != null) {
                        try {
                            bout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                contactItem.imageFileName = fileName;
                deleteContactItem(contactItem, true);
            } else {

                File dir = new File(FileUtils.headPath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(FileUtils.headPath + fileName);
                FileOutputStream fout = null;
                BufferedOutputStream bout = null;
                try {
                    fout = new FileOutputStream(file);
                    bout = new BufferedOutputStream(fout);
                    bout.write(bytes);
                } catch (FileNotFoundException e1) {
                    contactItem.imageFileName = "";
                    deleteContactItem(contactItem, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    contactItem.imageFileName = "";
                    deleteContactItem(contactItem, true);
                } finally {
                    if (bout != null) {
                        try {
                            bout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                contactItem.imageFileName = fileName;
                deleteContactItem(contactItem, true);
            }
            // This clears the image cache only when a stream was received.
            ImageLoader.getInstance().clearCache();
        }
        return false;

    }

}

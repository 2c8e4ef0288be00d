/*
 * Keeps contacts of the current enterprise head in memory and answers lookups by account number,
 * uid or any phone field, falling back to ContactDao queries on a miss. A single instance owns an
 * LRU store sized from the app's memory class, plus two HashMaps that map a head-prefixed uid or
 * phone to an account number, which is then resolved through the store. Methods named query read
 * the database directly and leave the cached state alone. preloadContacts and clearCache reset the
 * store and indexes together.
 */
package com.obvaren.emicall.cache.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCache {

    private static ContactCache instance = null;
    /**
     * LRU store keyed by head plus account number, with the head left off when it is empty; its
     * least recently used entries are evicted once it is full.
     */
    private ContactStore contactCache;
    /**
     * Maps head plus n_uid to an account number, which is then looked up in contactCache; filled
     * by preloadContacts, getContactByUidIn and fetchContactsByUids.
     */
    private Map<String, String> uidIndex = new HashMap<String, String>();
    /**
     * Maps head plus a phone string to the account number of the contact it matched; only
     * findContactByPhone fills it, and clearCache empties it.
     */
    private Map<String, String> phoneIndex = new HashMap<String, String>();

    private ContactCache() {
        Context context = EmiCallApplication.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes and the store gets a tenth of it in bytes, e.g. 128 gives
        // 1024*1024*128/10 = 13,421,772; LruContactCache charges 1024 per entry, so that holds
        // about 13,107 contacts.
        int memoryClass = activityManager.getMemoryClass();
        //大内存应用,可配置更多的内存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getLargeMemoryClass exists only from API 11, so the larger class is used only there,
            // and only when the application requests a large heap.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                memoryClass = activityManager.getLargeMemoryClass();
            }
        }
        //内存百分之十用来存储联系人对象
        contactCache = new LruContactCache(1024 * 1024 * memoryClass / 10);
    }

    public static synchronized ContactCache getInstance() {
        return (instance == null) ? ensureInstance() : instance;
    }

    /**
     * Builds the singleton under the class lock; getInstance is a static synchronized method on
     * the same class object, so at most one instance is created.
     */
    private static ContactCache ensureInstance() {
        if (instance == null) {
            synchronized (ContactCache.class) {
                if (instance == null) {
                    instance = new ContactCache();
                }
            }
        }
        return instance;
    }

    /**
     * 预缓存联系人
     */
    public final void preloadContacts() {
        // Clearing first also empties both indexes, so nothing from an earlier head survives; all
        // contacts of the current head are then read in one query, and each goes into the store
        // and the uid index.
        clearCache();
        String esnHead = UserSession.getInstance().getEsnHead();
        final List<ContactItem> datas = ContactDao.queryContactsWithWhere(EmiCallApplication.getInstance(), getHeadWhereClause(), new String[]{esnHead});
        // An empty prefix for a null or empty head makes these keys match the ones built in
        // findContact and fetchContacts.
        String head = (!TextUtils.isEmpty(esnHead)) ? esnHead : ""; //截取联系人号码的头标志
        for (ContactItem ci : datas) {
            contactCache.put(head + ci.number, ci);
            uidIndex.put(head + ci.n_uid, ci.number);
        }
    }

    /**
     * 加载当前企业的所有联系人
     */
    public static List<ContactItem> loadAllContacts() {
        String esnHead = UserSession.getInstance().getEsnHead();
        return queryContacts(esnHead, null);
    }

    public static List<ContactItem> loadContactsWhere(String where) {
        String esnHead = UserSession.getInstance().getEsnHead();
        return queryContacts(esnHead, where);
    }

    /**
     * The extra condition is joined with " and " after the head clause, but whereArgs holds only
     * esnHead, so that condition must carry its values inline rather than as ? placeholders; a
     * null or empty where yields every contact of the head.
     */
    private static List<ContactItem> queryContacts(String esnHead, String where) {
        EmiCallApplication application = EmiCallApplication.getInstance();
        String whereClause;
        String[] whereArgs;
        if (!TextUtils.isEmpty(where)) {
            whereClause = " and " + where;
            whereArgs = new String[]{esnHead};
        } else {
            whereClause = "";
            whereArgs = new String[]{esnHead};
        }
        return ContactDao.queryContactsWithWhere(application, getHeadWhereClause() + whereClause, whereArgs);
    }

    /**
     * 清楚所有缓存
     */
    public final void clearCache() {
        // evictAll trims the store to a negative size, which removes every entry; both indexes are
        // emptied with it.
        contactCache.evictAll();
        uidIndex.clear();
        phoneIndex.clear();
    }

    /**
     * 从缓存中移除指定的联系人
     */
    public final void evictContact(String number) {
        String esnHead = UserSession.getInstance().getEsnHead();
        String key = (!TextUtils.isEmpty(esnHead)) ? esnHead + number : number;
        // Only the store entry is removed; uid and phone index entries stay, so a later lookup
        // through them reaches findContact, misses, and reads the row from the database again.
        contactCache.remove(key);
    }

    /**
     * 加载当前企业联系人
     */
    public final ContactItem getContactByNumber(String number) {
        return getContact(UserSession.getInstance().getEsnHead(), number);
    }


    public final ContactItem getContact(String esnHead, String number) {
        return findContact(esnHead, number);
    }

    public ContactItem findContact(String esnHead, String number) {
        // A null or empty number returns null before any cache or database access.
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        EmiCallApplication application = EmiCallApplication.getInstance();

        String key = (!TextUtils.isEmpty(esnHead)) ? esnHead + number : number;
        ContactItem contact = contactCache.get(key);
        if (contact == null) {
            //api4100 不从数据库查询
            if ("api4100".equals(number)) {
                return null;
            }
            String where = getHeadWhereClause() + " and number = ?";
            // On a miss only the first matching row is cached and returned; an empty result
            // returns null and caches nothing, so the next call queries again.
            List<ContactItem> lc = ContactDao.queryContactsWithMerge(application, where, new String[]{esnHead, number}, true);
            if (lc.size() == 0) {
                return null;
            }
            contactCache.put(key, lc.get(0));
            contact = lc.get(0);
        }
        return contact;
    }

    /**
     * 不经缓存，直接从数据库查找当前企业的联系人
     */
    public static ContactItem queryContactByNumber(String number) {
        // Runs the same query as findContact's miss path, but passes false as the last argument
        // and stores nothing.
        EmiCallApplication application = EmiCallApplication.getInstance();
        String esnHead = UserSession.getInstance().getEsnHead();
        String where = getHeadWhereClause() + " and number = ?";
        List<ContactItem> lc = ContactDao.queryContactsWithMerge(application, where, new String[]{esnHead, number}, false);
        if (lc.size() == 0) {
            return null;
        }
        return lc.get(0);
    }


    /**
     * 加载集合中的所有联系人
     */
    public final List<ContactItem> getContactsByNumbers(String[] numberArr) {
        return fetchContacts(UserSession.getInstance().getEsnHead(), Arrays.asList(numberArr));
    }

    /**
     * 加载集合中的所有联系人
     */
    public final List<ContactItem> getContactsByNumberList(List<String> numberList) {
        return fetchContacts(UserSession.getInstance().getEsnHead(), numberList);
    }

    /**
     * Splits the numbers into cache hits and misses and fetches all misses in one IN query. E.g.
     * with 8001 cached and 8002 not, the list [8001, 8002] gives the clause n_esnhead = ? and
     * number in (?) with arguments [head, 8002]. A null list returns null.
     */
    public final List<ContactItem> fetchContacts(String esnHead, List<String> numberList) {
        if (numberList == null) {
            return null;
        }

        EmiCallApplication application = EmiCallApplication.getInstance();
        List<ContactItem> rel = new ArrayList<ContactItem>();

        StringBuilder numberStr = new StringBuilder();
        List<String> numberArgs = new ArrayList<String>();
        numberArgs.add(esnHead);
        String head = (!TextUtils.isEmpty(esnHead)) ? esnHead : "";
        for (String number1 : numberList) {
            ContactItem ci = contactCache.get(head + number1);
            if (ci != null) {
                rel.add(ci);
            } else if (!"api4100".equals(number1)) { //api4100 不从数据库查询
                numberStr.append("?").append(",");
                numberArgs.add(number1);
            }
        }
        // Drops the trailing comma from the placeholder list; when nothing was missed, the cached
        // hits are returned without a query.
        if (!TextUtils.isEmpty(numberStr)) {
            numberStr.deleteCharAt(numberStr.lastIndexOf(","));
        } else {
            return rel;
        }

        String where = getHeadWhereClause() + " and number in (" + numberStr + ")";
        List<ContactItem> datas = ContactDao.queryContactsWithWhere(application, where, numberArgs.toArray(new String[numberArgs.size()]));
        for (ContactItem ci : datas) {
            contactCache.put(head + ci.number, ci);
        }
        // The result lists cache hits in input order, then database rows in query order; numbers
        // found nowhere are left out.
        rel.addAll(datas);

        return rel;
    }


    /**
     * 加载当前企业联系人
     */
    public final ContactItem getContactByUid(int uid) {
        return getContactByUidIn(UserSession.getInstance().getEsnHead(), uid);
    }


    /**
     * Resolves a uid through uidIndex to an account number and then through findContact; a null
     * head becomes empty so the index keys agree with those built by preloadContacts.
     */
    public final ContactItem getContactByUidIn(String esnHead, int uid) {
        if (esnHead == null) {
            esnHead = "";
        }
        // Zero is treated as no uid and yields null without any lookup.
        if (uid == 0) {
            return null;
        }

        String number = uidIndex.get(esnHead + uid);
        if (TextUtils.isEmpty(number)) {
            EmiCallApplication application = EmiCallApplication.getInstance();
            String where = getHeadWhereClause() + " and n_uid = ?";
            List<ContactItem> lc = ContactDao.queryContactsWithWhere(application, where, new String[]{esnHead, String.valueOf(uid)});
            if (lc.size() == 0) {
                return null;
            }
            // Only the uid-to-number mapping is stored here; the contact itself enters the store
            // on the next call, when the index hit leads to findContact.
            uidIndex.put(esnHead + uid, lc.get(0).number);
            return lc.get(0);
        } else {
            return findContact(esnHead, number);
        }
    }

    /**
     * 不经缓存，直接从数据库查找当前企业的联系人
     */
    public static ContactItem queryContactByUid(int uid) {
        EmiCallApplication application = EmiCallApplication.getInstance();
        String esnHead = UserSession.getInstance().getEsnHead();
        String where = getHeadWhereClause() + " and n_uid = ?";
        List<ContactItem> lc = ContactDao.queryContactsWithWhere(application, where, new String[]{esnHead, String.valueOf(uid)});
        if (lc.size() == 0) {
            return null;
        }
        return lc.get(0);
    }

    /**
     * 加载集合中的所有联系人
     */
    public final List<ContactItem> fetchContactsByUids(String esnHead, String[] numberArr) {
        // The array holds uids. Each uid is resolved through uidIndex and then the store; any uid
        // missing from either goes into one IN query on n_uid, and each returned row updates both
        // the store and the index.
        List<String> uidList = Arrays.asList(numberArr);
        if (uidList == null) {
            return null;
        }

        EmiCallApplication application = EmiCallApplication.getInstance();
        List<ContactItem> rel = new ArrayList<ContactItem>();
        StringBuilder emicUids = new StringBuilder();
        List<String> uidArgs = new ArrayList<String>();
        uidArgs.add(esnHead);
        String head = (!TextUtils.isEmpty(esnHead)) ? esnHead : "";
        for (String uid : uidList) {
            String number = uidIndex.get(esnHead + uid);
            if (!TextUtils.isEmpty(number)) {
                ContactItem ci = contactCache.get(head + number);
                if (ci != null) {
                    rel.add(ci);
                } else {
                    emicUids.append("?").append(","); //缓存中没有的记录
                    uidArgs.add(uid);
                }
            } else {
                emicUids.append("?").append(","); //索引中没有的uid
                uidArgs.add(uid);
            }
        }
        if (!TextUtils.isEmpty(emicUids)) {
            emicUids.deleteCharAt(emicUids.lastIndexOf(","));
        } else {
            return rel;
        }

        String where = getHeadWhereClause() + " and n_uid in (" + emicUids + ")";
        List<ContactItem> datas = ContactDao.queryContactsWithWhere(application, where, uidArgs.toArray(new String[uidArgs.size()]));
        for (ContactItem ci : datas) {
            contactCache.put(head + ci.number, ci);
            uidIndex.put(head + ci.n_uid, ci.number);
        }
        rel.addAll(datas);

        return rel;
    }

    public final ContactItem getContactByPhone(String phone) {
        return findContactByPhone(UserSession.getInstance().getEsnHead(), phone);
    }

    /**
     * A phone match is indexed to the contact's account number, so later lookups of the same phone
     * go through findContact and the store.
     */
    public final ContactItem findContactByPhone(String esnHead, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }

        if (esnHead == null) {
            esnHead = "";
        }
        String number = phoneIndex.get(esnHead + phone);
        if (TextUtils.isEmpty(number)) {
            EmiCallApplication application = EmiCallApplication.getInstance();
            // Matches number, mobile, real_phone, telephone or office_phone with dashes removed,
            // so a stored office phone 12-34 matches the input 1234; phone is repeated five times
            // after the head argument.
            String where = getHeadWhereClause() + " and (number = ? or mobile = ? or real_phone = ? or telephone = ? or replace(office_phone, '-', '') = ?)";
            List<ContactItem> lc = ContactDao.queryContactsWithWhere(application, where, new String[]{esnHead, phone, phone, phone, phone, phone});
            if (lc.size() == 0) {
                return null;
            }
            phoneIndex.put(esnHead + phone, lc.get(0).number);
            return lc.get(0);
        } else {
            return findContact(esnHead, number);
        }
    }


    /**
     * Every query in this class except queryContactsByAnyPhone starts with this clause, so the
     * head must be the first element of its arguments.
     */
    public static final String getHeadWhereClause() {
        return "n_esnhead = ?";
    }

    /**
     * 不经缓存，按指定企业号直接从数据库查找联系人
     */
    private static ContactItem queryContactByPhone(String esnHead, String phone) {
        EmiCallApplication application = EmiCallApplication.getInstance();
        String where = getHeadWhereClause() + " and (number = ? or mobile = ? or real_phone = ? or telephone = ? or replace(office_phone, '-', '') = ?)";
        List<ContactItem> lc = ContactDao.queryContactsWithWhere(application, where, new String[]{esnHead, phone, phone, phone, phone, phone});
        if (lc.size() == 0) {
            return null;
        }
        return lc.get(0);
    }

    /**
     * 带头信息查询联系人
     */
    public static ContactItem resolveContact(String headPhone) {
        // With two or more parts, the first part is taken as the head and the second as the phone;
        // otherwise the whole input is searched under the session's head.
        String[] nn = UserSession.getInstance().splitHeadAndNumber(headPhone);
        return nn.length > 1 ? queryContactByPhone(nn[0], nn[1]) : queryContactByPhone(UserSession.getInstance().getEsnHead(), headPhone);
    }

    /**
     * 查询所有符合条件的联系人
     */
    public static List<ContactItem> queryContactsByAnyPhone(String phone) {
        // Searches across all heads and leaves out the number column; a null or empty phone
        // returns null rather than an empty list.
        return TextUtils.isEmpty(phone) ? null : ContactDao.queryContactsWithWhere(EmiCallApplication.getInstance(),
                "(mobile = ? or real_phone = ? or telephone = ? or replace(office_phone, '-', '') = ?)",
                new String[]{phone, phone, phone, phone});
    }

    /**
     * 获取联系人信息
     */
    public final ContactItem getContactByKey(String headNumber) {
        // With a head in the input the contact is looked up under that head, otherwise nn[0] is
        // taken as a number under the session's head; both paths go through the store.
        String[] nn = UserSession.getInstance().splitHeadAndNumber(headNumber);
        return nn.length > 1 ? findContact(nn[0], nn[1]) : getContactByNumber(nn[0]);
    }

    /**
     * 获取联系人信息
     */
    public final ContactItem getContactByPhoneKey(String headPhone) {
        String[] nn = UserSession.getInstance().splitHeadAndNumber(headPhone);
        // Uses the same split as getContactByKey, but matches any phone column through
        // findContactByPhone.
        return nn.length > 1 ? findContactByPhone(nn[0], nn[1]) : getContactByPhone(nn[0]);
    }
    /** Drops the cached contacts and loads them again. */
    public final void reload() {
        clearCache();
        preloadContacts();
    }

    public final ContactItem getContact(String esnHead, int uid) {
        return getContactByUidIn(esnHead, uid);
    }

    public static ContactItem lookupContact(String uid) {
        // Converts the uid text with StringUtils2.toInt; a result of 0 yields null in
        // getContactByUidIn.
        return getInstance().getContactByUid(StringUtils2.toInt(uid));
    }

    /**
     * Takes the number first and the head second, the reverse of getContact.
     */
    public final ContactItem findByAccountAndDomain(String number, String esnHead) {
        return getContact(esnHead, number);
    }

    /** The contact of a number with or without its esn head in front. */
    public final ContactItem findByPhoneAndDomain(String phone, String esnHead) {
        return findContactByPhone(esnHead, phone);
    }

    public final ContactItem getContactByUid(String uid) {
        return getContactByUid(StringUtils2.toInt(uid));
    }

    /**
     * Gives the same result as getContactByUid(String).
     */
    public final ContactItem getByUid(String uid) {
        return getContactByUid(StringUtils2.toInt(uid));
    }

    /** The contact of a user id: the account number, as SIP addresses carry it ("8004" of 8004_...). */
    public final ContactItem getContactByUserId(String userId) {
        return getContactByNumber(userId);
    }

    public final ContactItem getByPrefixAndUid(String esnHead, String uid) {
        return getContactByUidIn(esnHead, StringUtils2.toInt(uid));
    }

}

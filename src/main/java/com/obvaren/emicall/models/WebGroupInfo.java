/*
 * Caches enterprise department groups read from the webgroup table in one process-wide instance,
 * and answers tree queries on them: children, all descendants, parent chains, leaf tests, ordered
 * flattening and id-to-name lookup. The cache is filled by createWebGroupMap, either directly or
 * lazily through checkGroupData. That load normalizes parent ids, sorts by gid, then rebuilds the
 * current user's visible groups and the per-group member counts, in that order. Most readers copy
 * webGroupData under its lock and iterate the copy. Restricted mode uses myGroupSet to hide groups
 * outside the user's own.
 */
package com.obvaren.emicall.models;

import android.database.Cursor;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.AvatarUtils;
import com.obvaren.emicall.utils.CursorUtil;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存企业的分组数据
 */
public class WebGroupInfo {
    private static final String TAG = "WebGroupInfo";

    /**
     * Holds every group of every enterprise, sorted ascending by n_gid after a load; its monitor
     * also guards reloads through checkGroupData.
     */
    private ArrayList<WebGroup> webGroupData = new ArrayList<WebGroup>();
    private TreeStateManager<WebGroup> manager = null;
    /**
     * Holds the gid strings of the current user's groups and their descendants, rebuilt by
     * getMyGroup and read by both isInMyGroup overloads.
     */
    private HashSet<String> myGroupSet = new HashSet<String>();

    /**
     * Set once a load has been attempted, even if reading the cursor threw, so checkGroupData
     * never reloads by itself; only a direct createWebGroupMap call refreshes the cache.
     */
    private boolean loadFinished = false;

    private WebGroupInfo() {

    }

    private static WebGroupInfo instance = null;

    public synchronized static WebGroupInfo getInstance() {
        if (instance == null) {
            instance = new WebGroupInfo();
        }
        return instance;
    }

    public void createWebGroupMap() {
        Cursor cWebGroup = DBHelper.getInstance().queryAll("webgroup");
        synchronized (webGroupData) {
            webGroupData.clear();
        }
        try {
            if (cWebGroup != null && cWebGroup.moveToFirst()) {
                do {
                    WebGroup mWebGroup = new WebGroup();
                    mWebGroup.Name = cWebGroup.getString(cWebGroup.getColumnIndex("Name"));
                    mWebGroup.PID = cWebGroup.getString(cWebGroup.getColumnIndex("PID"));
                    mWebGroup.oid = cWebGroup.getString(cWebGroup.getColumnIndex("oid"));
                    mWebGroup.level = cWebGroup.getString(cWebGroup.getColumnIndex("level"));
                    mWebGroup.n_gid = cWebGroup.getInt(cWebGroup.getColumnIndex("n_gid"));
                    mWebGroup.n_esnhead = cWebGroup.getString(cWebGroup.getColumnIndex("n_esnhead"));
                    mWebGroup.n_eid = cWebGroup.getString(cWebGroup.getColumnIndex("n_eid"));
                    mWebGroup.esndisplay = cWebGroup.getString(cWebGroup.getColumnIndex("esndisplay"));
                    mWebGroup.setExpanded(false);
                    // A row without a parent becomes top-level with PID "0", and a null head
                    // becomes "" so later equals calls on n_esnhead do not fail.
                    if (TextUtils.isEmpty(mWebGroup.PID)) {
                        mWebGroup.PID = "0";
                    }
                    if (mWebGroup.n_esnhead == null) {
                        mWebGroup.n_esnhead = "";
                    }
                    // A row naming itself as parent is made a root: PID "0" without an enterprise
                    // head, "-1" with one. For example, gid 7 with PID "7" and head "abc" gets PID
                    // "-1".
                    if (String.valueOf(mWebGroup.n_gid).equals(mWebGroup.PID)) {
                        if (TextUtils.isEmpty(mWebGroup.n_esnhead)) {
                            mWebGroup.PID = String.valueOf(0);
                        } else {
                            mWebGroup.PID = String.valueOf(-1);
                        }
                    }
                    synchronized (webGroupData) {
                        webGroupData.add(mWebGroup);
                    }

                } while (cWebGroup.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            if (cWebGroup != null) {
                cWebGroup.close();
            }
            // Set before getMyGroup and calculateMemberCount run, because their findAllSubGroup
            // calls go through checkGroupData and would otherwise start this load again.
            loadFinished = true;
        }

        // calculateMemberCount needs ascending gid order, because it walks each enterprise's
        // contact cursor once, in step with this list.
        Collections.sort(webGroupData, new GidComparator());
        // getMyGroup must run before calculateMemberCount, since restricted-mode counting consults
        // myGroupSet.
        getMyGroup();
        calculateMemberCount();
    }

    /**
     * Works in two passes. First, each group's own members are counted from a contact cursor
     * shared by all groups of the same enterprise, with groups outside myGroupSet set to zero in
     * restricted mode. Second, each group adds the current counts of its unrestricted descendants.
     */
    private void calculateMemberCount() {

        List<WebGroup> list;
        synchronized (webGroupData) {
            list = new CopyOnWriteArrayList<WebGroup>(webGroupData);
        }
        for (WebGroup vo : list) {
            boolean isRestricted = false;
            if (AvatarUtils.isRestrictedMode() && !isInMyGroup(vo.n_esnhead, vo.n_gid)) {
                isRestricted = true;
            }

            if (isRestricted) {
                vo.setCount(0);
            } else {
                final Cursor cursor = getAllContact(vo.n_esnhead);
                if (cursor != null) {
                    // The cursor is not rewound between groups; it resumes where the previous
                    // group stopped, so rows must arrive in ascending n_gid. With rows of gids
                    // 3,3,5,7, group 3 counts 2 and stops at 5, then group 5 counts 1 and stops at
                    // 7.
                    while (!cursor.isAfterLast()) {
                        int gid = cursor.getInt(cursor.getColumnIndex("n_gid"));
                        int uid = cursor.getInt(cursor.getColumnIndex("n_uid"));
                        if (gid == vo.n_gid) {
                            vo.setCount(vo.getCount() + 1);
                            cursor.moveToNext();
                        } else if (gid > vo.n_gid) {
                            break;
                        } else {
                            cursor.moveToNext();
                        }
                    }
                }
            }
        }

        // The cached cursors are closed only after the whole first pass, because each one is
        // shared across all of that enterprise's groups.
        closeContactCursor();

        for (WebGroup vo : list) {
            List<WebGroup> all = findAllSubGroup(vo, true);
            for (WebGroup vo1 : all) {
                int count = vo.getCount();
                vo.setCount(count + vo1.getCount());
            }

            // The enterprise root also takes in the distinct users of group -2, the ungrouped
            // bucket that getNoWebGroup represents.
            if (vo.n_gid == -1) {
                Cursor count = DBHelper.getInstance().queryDistinctUsersInGroups(vo.n_esnhead, String.valueOf(-2));
                if (count != null) {
                    vo.setCount(vo.getCount() + count.getCount());
                    count.close();
                }
            }

        }
    }

    /**
     * Keeps one open contact cursor per enterprise head, created lazily by getAllContact and
     * closed together by closeContactCursor.
     */
    private HashMap<String, Cursor> contactCursor = new HashMap<String, Cursor>();

    private void closeContactCursor() {
        Iterator<Cursor> iterator = contactCursor.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().close();
        }
        contactCursor.clear();
    }

    /**
     * Returns a cached cursor as it is, positioned wherever the previous group's count left it.
     */
    private Cursor getAllContact(String n_esnhead) {
        Cursor cursor = null;
        cursor = contactCursor.get(n_esnhead);
        if (cursor == null) {
            cursor = DBHelper.getInstance().queryDistinctGroupUsers(n_esnhead);
            // Counting starts from the first row.
            cursor.moveToFirst();
            contactCursor.put(n_esnhead, cursor);
        }
        return cursor;
    }

    /**
     * 找到所有的子部门
     */
    public List<WebGroup> findAllSubGroup(String parent) {
        // Uses the current session's enterprise head.
        return findAllSubGroup(UserSession.getInstance().getEsnHead(), parent);
    }

    /**
     * Returns an empty list when the enterprise has no group with that id.
     */
    public List<WebGroup> findAllSubGroup(String esnHead, String parent) {
        WebGroup vo = getWebGroup(esnHead, parent);
        List<WebGroup> list = new ArrayList<WebGroup>();
        if (vo != null) {
            list = findAllSubGroup(vo);
        }
        return list;
    }

    /**
     * 找到所有的子部门
     */
    public List<WebGroup> findAllSubGroup(WebGroup parent) {
        return findAllSubGroup(parent, false);
    }

    /**
     * Gathers depth-first, adding each child after its own descendants, so for the chain 1→2→3 the
     * result for 1 is [3, 2]. Children match on a PID equal to the parent gid within the same
     * enterprise. The restriction test applies only to direct children; a permitted child's
     * subtree is gathered with restricted false.
     */
    public List<WebGroup> findAllSubGroup(WebGroup parent, boolean restricted) {
        List<WebGroup> temp = new ArrayList<WebGroup>();

        checkGroupData();

        List<WebGroup> list;
        synchronized (webGroupData) {
            list = new CopyOnWriteArrayList<WebGroup>(webGroupData);
        }

        for (WebGroup vo : list) {
            if (vo.PID != null && vo.PID.equals(String.valueOf(parent.n_gid))) {
                if (vo.n_esnhead.equals(parent.n_esnhead)) {
                    boolean isRestricted = false;
                    if (restricted) {
                        if (AvatarUtils.isRestrictedMode() && !isInMyGroup(vo.n_esnhead, vo.n_gid)) {
                            isRestricted = true;
                        }
                    }
                    if (!isRestricted) {
                        temp.addAll(findAllSubGroup(vo, false));
                        temp.add(vo);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Returns the direct children of pid across all enterprises, ordered by oid; Integer.valueOf
     * throws NumberFormatException on a non-numeric PID.
     */
    public List<WebGroup> findSortedSubGroup(int pid) {

        List<WebGroup> list = new ArrayList<WebGroup>();

        checkGroupData();

        List<WebGroup> webGroupList;
        synchronized (webGroupData) {
            webGroupList = new CopyOnWriteArrayList<WebGroup>(webGroupData);
        }

        for (WebGroup vo : webGroupList) {
            if (vo.PID != null && (Integer.valueOf(vo.PID).intValue() == pid)) {
                list.add(vo);
            }
        }
        Collections.sort(list, new OidComparator());
        return list;
    }

    public List<WebGroup> findSortedGroup(int pid, String esnHead) {
        List<WebGroup> list = new ArrayList<WebGroup>();

        checkGroupData();
        List<WebGroup> webGroupList;
        synchronized (webGroupData) {
            webGroupList = new CopyOnWriteArrayList<WebGroup>(webGroupData);
        }

        for (WebGroup webGroups : webGroupData) {
            Logger.info("Test", "findSortedGroup--" + webGroups.Name + "---" + webGroups.getCount() + Thread.currentThread());
        }

        // An admin at the top level sees the enterprise roots (gid -1). Every other case lists the
        // children of pid in esnHead, compared ignoring case, with the roots left out.
        boolean admin = UserSession.getInstance().isAdmin();
        if (admin && pid == 0) {
            for (WebGroup vo : webGroupList) {
                if (vo.n_gid == -1) {
                    list.add(vo);
                }
            }
            Collections.sort(list, new OidComparator());

        } else {
            for (WebGroup vo : webGroupList) {
                if (vo.n_gid != -1) {
                    if (vo.PID != null && (Integer.valueOf(vo.PID).intValue() == pid)) {
                        if (esnHead.equalsIgnoreCase(vo.n_esnhead)) {
                            list.add(vo);
                        }
                    }
                }
            }
            Collections.sort(list, new OidComparator());
        }

        return list;
    }


    /**
     * Does not call checkGroupData; while the cache is empty it asks ContactDao directly instead
     * of loading. A null group id matches nothing in the cache.
     */
    public WebGroup getWebGroup(String esnHead, String group) {
        WebGroup vo = null;
        List<WebGroup> list;
        synchronized (webGroupData) {
            list = new CopyOnWriteArrayList<WebGroup>(webGroupData);
        }
        // 当webGroupData 不为空时，从中查找分组
        if (list.size() != 0) {
            for (WebGroup temp : list) {
                if (group != null && group.equals(String.valueOf(temp.n_gid)) && esnHead.equals(temp.n_esnhead)) {
                    vo = temp;
                    break;
                }
            }
            // 当webGroupData 为空时，从数据库中获取
        } else {
            vo = ContactDao.findWebGroup(EmiCallApplication.getInstance(), esnHead, group);
        }
        return vo;
    }

    /**
     * Returns every cached group whose head equals esnHead, in gid order.
     */
    public List<WebGroup> getEnterpriseGroup(String esnHead) {
        List<WebGroup> temp = new ArrayList<WebGroup>();
        checkGroupData();
        List<WebGroup> webGroupList;
        synchronized (webGroupData) {
            webGroupList = new CopyOnWriteArrayList<WebGroup>(webGroupData);
            for (WebGroup vo : webGroupList) {
                if (esnHead.equals(vo.n_esnhead)) {
                    temp.add(vo);
                }
            }
        }
        return temp;

    }

    /**
     * 得到整個公司的分組，無論是什麽節點都取得到
     */
    public List<WebGroup> getWebGroupMap() {
        // Returns a copy, so changes a caller makes to the list do not reach the cache.
        return new CopyOnWriteArrayList<WebGroup>(webGroupData);
    }

    /**
     * 組分級
     */
    public List<WebGroup> getSortedWebGroupList() {
        // The empty head is harmless here, because pid 0 ignores esnHead.
        return getSortedWebGroupList("", 0);
    }

    /**
     * Flattens the tree in pre-order, each group followed by its whole subtree. At pid 0, roots of
     * any enterprise match and esnHead is ignored. Below that only groups of the parent's
     * enterprise are taken, since the recursion passes vo.n_esnhead.
     */
    public List<WebGroup> getSortedWebGroupList(String esnHead, int pid) {
        List<WebGroup> list = new ArrayList<WebGroup>();

        checkGroupData();
        List<WebGroup> webGroupList;
        synchronized (webGroupData) {
            webGroupList = (ArrayList<WebGroup>) webGroupData.clone();
        }

        for (WebGroup vo : webGroupList) {
            if (pid == 0) {
                if (pid == Integer.valueOf(vo.PID).intValue()) {
                    list.add(vo);
                    list.addAll(getSortedWebGroupList(vo.n_esnhead, vo.n_gid));
                }
            } else {
                if (esnHead.equals(vo.n_esnhead)) {
                    if (pid == Integer.valueOf(vo.PID).intValue()) {
                        list.add(vo);
                        list.addAll(getSortedWebGroupList(vo.n_esnhead, vo.n_gid));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 取得組的父節點
     */
    public List<WebGroup> getParentGroupList(String esnHead, int gid) {
        List<WebGroup> list = new ArrayList<WebGroup>();
        checkGroupData();
        List<WebGroup> webGroupList;
        synchronized (webGroupData) {
            webGroupList = (ArrayList<WebGroup>) webGroupData.clone();
        }
        for (WebGroup vo : webGroupList) {
            if (esnHead.equals(vo.n_esnhead)) {
                if (gid == -2) {
                    list.add(getNoWebGroup(esnHead));
                    list.addAll(getParentGroupList(esnHead, -1));
                    break;
                }
                if (gid == vo.n_gid) {
                    list.add(vo);
                    list.addAll(getParentGroupList(vo.n_esnhead, Integer.valueOf(vo.PID).intValue()));
                }
            }
        }
        return list;

    }

    /**
     * The eid is stored on the enterprise root row (gid -1); an empty string comes back when that
     * head has no root.
     */
    public String getEidByEsnhead(String esnhead) {
        checkGroupData();
        List<WebGroup> list;
        synchronized (webGroupData) {
            list = (ArrayList<WebGroup>) webGroupData.clone();
        }
        for (WebGroup vo : list) {
            if (vo.n_gid == -1 && vo.n_esnhead.equals(esnhead)) {
                return vo.n_eid;
            }
        }
        return "";
    }

    /**
     * 取得默認分組NoWebGroup
     */
    public WebGroup getNoWebGroup(String n_esnhead) {

        WebGroup no_Web_Group = new WebGroup();
        no_Web_Group.Name = EmiCallApplication.getInstance().getString(R.string.no_department_group);
        no_Web_Group.n_esnhead = n_esnhead;
        no_Web_Group.n_gid = -2;

        if (UserSession.getInstance().isAdmin()) {
            no_Web_Group.PID = String.valueOf(-1);
        } else {
            no_Web_Group.PID = String.valueOf(0);
        }
        return no_Web_Group;
    }

    /**
     * Only stored for callers; nothing in this class reads it.
     */
    public TreeStateManager<WebGroup> getManager() {
        return manager;
    }

    public void setManager(TreeStateManager<WebGroup> manager) {
        this.manager = manager;
    }

    /**
     * 得到用户的所在分组
     */
    private void getMyGroup() {
        ContactItem contact = WebUrlManager.getInstance().getContact();
        if (contact != null) {
            myGroupSet.clear();
            Cursor cursor = DBHelper.getInstance().queryMessagesByUserAndGroup(contact.n_esnhead, String.valueOf(0), String.valueOf(contact.n_uid));
            // If the query returns any row, every cached gid is made visible. Otherwise visibility
            // comes from the contact's comma-separated n_groups plus all their descendants, or the
            // ungrouped id -2 when n_groups is empty. With no contact, the previous set is kept
            // unchanged.
            if (cursor == null || cursor.getCount() <= 0) {
                if (!StringUtils2.isEmpty(contact.n_groups)) {
                    String[] temp = contact.n_groups.split(",");
                    for (String group : temp) {
                        myGroupSet.add(group);
                        List<WebGroup> allGroup = findAllSubGroup(contact.n_esnhead, group);
                        for (WebGroup g : allGroup) {
                            myGroupSet.add(String.valueOf(g.n_gid));
                        }
                    }
                } else {
                    // 未分类
                    myGroupSet.add(String.valueOf(-2));
                }

            } else {
                List<WebGroup> list;
                synchronized (webGroupData) {
                    list = new CopyOnWriteArrayList<WebGroup>(webGroupData);
                }
                for (WebGroup vo : list) {
                    myGroupSet.add(String.valueOf(vo.n_gid));
                }
            }
            CursorUtil.closeCursor(cursor);
        }
    }

    /**
     * True only for contacts of the session's own enterprise whose groups are empty, are "0", or
     * include at least one gid in myGroupSet; for example, n_groups "4,9" passes if "9" is in the
     * set.
     */
    public boolean isInMyGroup(ContactItem contact) {
        if (UserSession.getInstance().getEsnHead().equals(contact.n_esnhead)) {
            if (StringUtils2.isEmpty(contact.n_groups) || contact.n_groups.equals(String.valueOf(0))) {
                return true;
            }
            for (String group : contact.n_groups.split(",")) {
                if (myGroupSet.contains(group)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gid 0 always passes and groups of another enterprise never do. Within the own enterprise,
     * the root -1 and ungrouped -2 always pass, and any other gid must be in myGroupSet.
     */
    public boolean isInMyGroup(String n_esnhead, int n_gid) {
        boolean isShow = true;
        if (n_gid == 0) {
            return true;
        } else {
            if (UserSession.getInstance().getEsnHead().equals(n_esnhead)) {
                if (n_gid == -2 || n_gid == -1) {

                } else {
                    isShow = myGroupSet.contains(String.valueOf(n_gid));
                }

            } else {
                isShow = false;
            }
        }
        return isShow;
    }

    public String getGroups(String groups) {
        return getGroups(UserSession.getInstance().getEsnHead(), groups, false);
    }

    public String getGroups(String esnhead, String groups) {
        return getGroups(esnhead, groups, false);
    }

    /**
     * Resolves a comma-separated id list to names joined by commas, skipping ids that have no
     * group. For example, "3,9" where only 3 is known and named A gives "A". With getFirst it
     * returns the first resolvable name, or an empty string if there is none.
     */
    public String getGroups(String esnhead, String groups, boolean getFirst) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils2.isEmpty(groups)) {
            String[] temp = groups.split(",");
            for (String gid : temp) {
                WebGroup group = getWebGroup(esnhead, gid);
                if (group != null) {
                    if (getFirst) {
                        return group.Name;
                    }
                    sb.append(group.Name + ",");
                }
            }
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();

    }

    private class GidComparator implements Comparator<WebGroup> {
        @Override
        public int compare(WebGroup o1, WebGroup o2) {
            // Plain ascending gid order, with 0 rows placed between negative and positive gids.
            return o1.n_gid < o2.n_gid ? -1 : (o1.n_gid == o2.n_gid ? 0 : 1);
        }
    }

    /**
     * Orders by numeric oid, and a null oid on either side compares equal. A non-numeric oid makes
     * parseInt throw NumberFormatException.
     */
    private class OidComparator implements Comparator<WebGroup> {
        @Override
        public int compare(WebGroup o1, WebGroup o2) {
            if (o1.oid == null || o2.oid == null)
                return 0;
            return Integer.parseInt(o1.oid) - Integer.parseInt(o2.oid);
        }
    }

    private class GroupComparator implements Comparator<WebGroup> {
        @Override
        public int compare(WebGroup o1, WebGroup o2) {
            if (o1.level == null || o2.level == null)
                return 0;
            if (o1.level.equals(o2.level)) {
                return Integer.parseInt(o1.oid) - Integer.parseInt(o2.oid);
            } else {
                return o1.level.compareTo(o2.level);
            }

        }
    }

    /**
     * Loads on first use while holding the list's lock, so concurrent first readers wait for a
     * single load. The lock is reentrant, so the synchronized blocks inside createWebGroupMap do
     * not block this thread.
     */
    public void checkGroupData() {
        synchronized (webGroupData) {
            if (!loadFinished) {
                createWebGroupMap();
            }
        }
    }

    /**
     * A group is a leaf when no group of the same enterprise names it as PID. The enterprise root
     * with no child groups counts as a leaf only if ContactDao finds no ungrouped contacts, since
     * those appear under it as the -2 group.
     */
    public boolean isLeaf(String n_esnhead, int n_gid) {
        checkGroupData();
        List<WebGroup> list;
        synchronized (webGroupData) {
            list = (ArrayList<WebGroup>) webGroupData.clone();
        }
        for (WebGroup vo : list) {
            if (vo.n_esnhead.equals(n_esnhead) && n_gid == Integer.valueOf(vo.PID).intValue()) {
                return false;
            }
        }
        if (n_gid == -1) {
            return ContactDao.countUngroupedContacts(EmiCallApplication.getInstance(), n_esnhead) == 0;
        }
        return true;
    }
}

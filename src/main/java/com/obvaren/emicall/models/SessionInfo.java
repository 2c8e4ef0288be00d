/*
 * Holds the roster and state of one multi-party call as a single shared instance. add, remove and
 * removeIt change channelList, which maps each member number to a ContactItem, and then refresh
 * copyList as a shallow clone of it. lastId records the number most recently added or removed.
 * getList and getCopyList return new lists sorted by number, and clear resets the roster, speaker,
 * admin and channel name.
 */
package com.obvaren.emicall.models;

import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

public class SessionInfo
{
    /**
     * Created on the first getInstance call and reused after that; only getInstance is
     * synchronized, and the other methods change fields without locking.
     */
    static private SessionInfo instance = null;
    private static final String TAG = "SessionInfo";

    private int id;

    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int SPEAK = 2;
    public static final int REJECT = 3;
    public static final int SUCCESS = 4;
    public static final int FAIL = 5;
    public static final int JOIN = 6;
    public static final int APPLY = 7;
    public static final int BUSY = 804; // User is busy in a channel
    public static final int NOPERMISSION = 808; // multi channel does not allow
                                                // this operate
    public static final String CONFERENCE_TOKEN = "*";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean no_right = false;
    public boolean no_account = false;
    public boolean no_access = false;
    public boolean no_time = false;
    public boolean no_meeting_call = false;
    public boolean begin = false;
    public boolean exit = true;
    /** Numbers asking to join the current meeting. */
    public ArrayList<String> applicants = new ArrayList<String>();
    private StringBuilder failedReason = new StringBuilder("");

    public StringBuilder getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(StringBuilder failedReason) {
        this.failedReason = failedReason;
    }

    private String channelName = ""; // 会议名称
    private String admin = ""; // 管理员号码

    private Hashtable<String, ContactItem> channelList = new Hashtable<String, ContactItem>(); // 当前会议成员
    /** 已加入列表 */
    public Hashtable<String, ContactItem> joinedList = new Hashtable<String, ContactItem>();
    /** 被拒列表 */
    public Hashtable<String, ContactItem> rejectedList = new Hashtable<String, ContactItem>();

    /**
     * add and removeIt refresh this from channelList every time, but remove does so only while
     * more than one member is left, and removeFromCopyList shrinks it directly. It can therefore
     * list numbers that channelList no longer has.
     */
    private Hashtable<String, ContactItem> copyList = new Hashtable<String, ContactItem>(); // 所有成员

    private String speaker = ""; // 普通会议：带麦者 语音会议：*代表列表中全员都带麦

    private String lastId = ""; // 最后进入者

    static public synchronized SessionInfo getInstance()
    {
        if (instance == null)
            instance = new SessionInfo();
        return instance;
    }

    private SessionInfo()
    {
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Builds a fresh, unchecked ContactItem whose admin flag is set when role is above zero: role
     * 1 gives admin, while 0 or a negative role does not. An id that is already present is
     * replaced, not added twice.
     */
    public void add(String id, int role, boolean isOnLine, boolean in)
    {
        Logger.info(TAG, "add user:" + id + "," + role + "," + isOnLine);
        ContactItem c = new ContactItem();
        c.number = id;
        c.in = in;
        c.isChecked = false;
        c.setAdminRole(role > 0);
        c.isOnLine = isOnLine;
        channelList.put(id, c);
        lastId = id;
        // Hashtable.clone copies the table but not the ContactItem objects, so both tables share
        // the same items.
        copyList = (Hashtable<String, ContactItem>) channelList.clone();
    }

    public void remove(String id)
    {
        Logger.info(TAG, "remove id:" + id);
        channelList.remove(id);
        // With members B and C, removing B leaves one member, so copyList keeps both B and C.
        if (channelList.size() > 1)
            copyList = (Hashtable<String, ContactItem>) channelList.clone();
        lastId = id;
    }

    /**
     * Matches uri against each ContactItem.number in a sorted snapshot, then removes the key uri.
     * add stores number equal to the key, so the two agree. copyList is refreshed even when
     * nothing matched, and lastId is not touched.
     */
    public void removeIt(String uri) {
        ContactItem conItem;
        for (Iterator<ContactItem> iter = getList().iterator(); iter
                .hasNext();) {
            conItem = iter.next();
            if (conItem.number.equals(uri)) {
                channelList.remove(uri);
                break;
            }
        }
        copyList = (Hashtable<String, ContactItem>) channelList.clone();
    }

    public void removeFromCopyList(String uri) {
        copyList.remove(uri);
    }

    public void setLast(String id)
    {
        lastId = id;
    }

    public boolean hasName(String name)
    {
        return channelList.containsKey(name);
    }

    public void setSpeaker(String id)
    {
        speaker = id;
    }

    public String getSpeaker()
    {
        return speaker;
    }

    public String getLast()
    {
        return lastId;
    }

    /**
     * An empty speaker, as after clear, gives false.
     */
    public boolean isConference()
    {
        return speaker.equals(CONFERENCE_TOKEN);
    }

    public ArrayList<ContactItem> getList()
    {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        // The loop walks a clone, so a put or remove on channelList during it does not change the
        // set being walked.
        Hashtable<String, ContactItem> list2 = (Hashtable<String, ContactItem>) channelList
                .clone();
        for (String id : list2.keySet())
            list.add(list2.get(id));

        // The order comes from String.compareTo on number, which is lexical, so "1010" sorts
        // before "200".
        Collections.sort(list, new KeyComparator());
        return list;
    }

    /**
     * Unlike getList, this walks copyList itself rather than a clone.
     */
    public ArrayList<ContactItem> getCopyList()
    {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        for (String id : copyList.keySet())
            list.add(copyList.get(id));

        Collections.sort(list, new KeyComparator());
        return list;
    }

    private class KeyComparator implements Comparator<ContactItem>
    {
        public int compare(ContactItem item1, ContactItem item2)
        {
            return item1.number.compareTo(item2.number);
        }
    }

    public ContactItem getUser(String Id)
    {
        return channelList.get(Id);
    }

    /**
     * Leaves id, the no_* flags, begin, exit and failedReason unchanged.
     */
    public void clear()
    {
    	Logger.info(TAG, "Clear Session List!");
        channelList.clear();
        copyList.clear();
        rejectedList.clear();
        joinedList.clear();
        applicants.clear();
        speaker = "";
        lastId = "";
        channelName = "";
        admin = "";
    }

    public void setAdmin(String value)
    {
        admin = value;
    }

    public String getAdmin()
    {
        return admin;
    }
}

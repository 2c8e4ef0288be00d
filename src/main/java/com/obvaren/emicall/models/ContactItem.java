/*
 * Models one directory entry, either a person or a group, that is also a node in an expandable
 * tree: parent and children links, a level and an expanded flag feed the tree views. Identity for
 * equals is the pair of n_esnhead and n_uid, so the child list's duplicate check and its removals
 * use that pair too. Call permissions are packed as bit flags in roles, and each flag is read and
 * written through its own mask. A default avatar is picked from seven drawables by taking the
 * contact's digits modulo 7.
 */
package com.obvaren.emicall.models;

import android.text.TextUtils;

import com.obvaren.emicall.R;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息
 */
public class ContactItem implements Serializable {
    private static final long serialVersionUID = 189512815430181904L;
    /**
     * getDefaultImageRes indexes this array with a value from 0 to 6, so its length must stay 7 to
     * match the modulus.
     */
    private static final int[] DEFALUT_HEAD = {
            R.drawable.head_icon_d1,
            R.drawable.head_icon_d2,
            R.drawable.head_icon_d3,
            R.drawable.head_icon_d4,
            R.drawable.head_icon_d5,
            R.drawable.head_icon_d6,
            R.drawable.head_icon_d7
    };

    public static final int PERMISSION_NO_OUTSIDE = 0; //无外呼权限
    public static final int PERMISSION_LOCAL = 1;
    public static final int PERMISSION_DEMOSTIC = 2;
    public static final int PERMISSION_INTERNATIONAL = 3;

    /**
     * These codes are not numbered in declaration order: extension is 2 and network is 3.
     */
    public static final int CALL_IN_TO_VOIP = 0; //voip接听
    public static final int CALL_IN_TO_MOBILE = 1; //移动电话接收
    public static final int CALL_IN_TO_NETWORK = 3; //网络电话
    public static final int CALL_IN_TO_EXTENSION = 2; //内线电话
    public static final int CALL_IN_TO_CALLBACK = 4; //内线回拨

    /**
     * 是否管理员掩码
     */
    public static final byte ADMINISTRATOR_MASK = 0x1;//0000 0001
    /**
     * 是否有发起会议的权限
     */
    public static final byte MEETING_MASK = 0x2;//0000 0010
    /**
     * 前台收银的掩码
     */
    public static final byte RECEPTION_MASK = 0x4;//0000 0100
    /**
     * 是否有视频会议发起权限掩码
     */
    public static final byte VIDEO_MEETING_MASK = 0x8;//0000 1000 标记视频会议权限

    public static final int CRM_ROLE = 200;

    /**
     * n_esnhead and n_uid are the identity that equals compares; n_esnhead must not be null,
     * because equals calls equals on it.
     */
    public String n_esnhead = "";
    public int n_uid;
    public String n_groups = "";
    /** Older names of the id, esn head and group list, used by the older web service code and the tree views. */
    public int UID;
    public String esn = "";
    public String groups = "";
    /** The id of the group node a contact is listed under in the tree views. */
    public String eid = "";
    public String esndisplay = "";
    public String displayname = "";
    public String imageFileName = "";
    public String pinyin = "";
    public String number = "";
    public String email = "";
    public String mobile = "";
    public String telephone = "";
    public String office_phone = "";
    public String other_phone = "";
    public String address = "";
    public String duty = "";
    /**
     * Assigning the int constant to a byte compiles because the constant fits; the default is 2,
     * the domestic level.
     */
    public byte permission = PERMISSION_DEMOSTIC;
    /**
     * The default of 1 is the same value as CALL_IN_TO_MOBILE.
     */
    public byte  callintype = 1; //接听来电方式
    /**
     * Bit values are 1 admin, 2 meeting, 4 reception and 8 video meeting; for example, 5 means
     * admin plus reception.
     */
    public int roles = 0;// bit0是否为管理员,bit1是否有发起会议的权限,
                         // bit2是否为前台收银权限,bit3是否有视频会议权限
    public String clientVersion = "";
    public boolean in;
    public boolean isOnLine;//是否在线
    public boolean isInMeeting; //是否在会议中
    public String shortName = "";
    public String pinYinToNum = "";
    public boolean hasImage = true;//是否有头像,默认有头像
    public boolean isGroup;//是否为群组
    public boolean isFavorite;
    public String real_phone = "";
    public ContactItem parent; //父联系人
    /**
     * This field is not transient, and neither is parent, so serializing one item also writes the
     * nodes linked to it.
     */
    public List<ContactItem> children = new ArrayList<ContactItem>(); //子联系人列表
    private boolean isExpanded = false; //是否展开
    public boolean isFromLocalContacts;//是否从本地通讯录获取
    /**
     * Transient, so this field is not serialized and comes back as 0 after deserialization;
     * numberBakup likewise comes back as null.
     */
    public transient int type;
    /**
     * Depth in the tree views; it changes only through setLevel or a direct write, never when
     * links change.
     */
    public int layoutLevel = 0; //树状结构层级

    public transient String numberBakup;
    public boolean isFromSearch = false;
    public boolean isChecked = false;
    public boolean isTopUser = false;
    /**
     * A node with no parent is treated as a tree root.
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Gives true for a ContactItem or a ContactGroup with the same n_esnhead and n_uid, and false
     * for null or any other type. No other field is compared, so two entries with different names
     * but the same key are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null) {
            if (o instanceof ContactItem) {
                ContactItem item = (ContactItem) o;
                b = (n_esnhead.equals(item.n_esnhead) && (n_uid == item.n_uid));
            } else if (o instanceof ContactGroup) {
                ContactGroup group = (ContactGroup) o;
                b = (n_esnhead.equals(group.n_esnhead) && (n_uid == group.n_uid));
            }
        }
        return b;
    }

    /**
     * Only this node's link is set; the caller must also add the node to the parent's children.
     */
    public void setParent(ContactItem parent) {
        this.parent = parent;
    }

    public ContactItem getParent() {
        return parent;
    }

    public List<ContactItem> getChildren() {
        return children;
    }

    /**
     * contains uses equals, so a child whose n_esnhead and n_uid match an existing child is
     * skipped, even when it is a different object.
     */
    public void addChild(ContactItem child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    /**
     * Removes the first child equal by n_esnhead and n_uid; does nothing if no child matches.
     */
    public void removeChild(ContactItem child) {
        if (children.contains(child)) {
            children.remove(child);
        }
    }

    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeChild(int location) {
        children.remove(location);
    }

    public void clearChildren() {
        children.clear();
    }

    public int getLevel() {
        return layoutLevel;
    }

    public void setLevel(int level) {
        layoutLevel = level;
    }

    /**
     * True whenever the children list is empty, whether or not the item is a group.
     */
    public boolean isLeaf() {
        return children.size() <= 0; //无分支
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * 检查所有父节点展开情况
     */
    public boolean isParentCollapsed() {
        // Walks up the parent links and returns true at the first ancestor that is collapsed. If
        // all ancestors are expanded, the root decides, giving true when the root itself is
        // collapsed. This node's own flag is read only when it is the root. For example, with the
        // root expanded and the parent collapsed, a child of that parent gets true at the first
        // step.
        boolean b = true;
        if (parent == null) {  //到达root节点
            if (isExpanded) {
                b = false;
            }
        } else {
            if (parent.isExpanded()) { //父节点已展开，继续检查其父节点
                b = parent.isParentCollapsed();
            }
        }
        return b;
    }

    /**
     * 判断传入的c是否是当前节点的祖先级节点
     */
    public boolean isParent(ContactItem c) {
        // Each ancestor is compared through c.equals, so a match is by n_esnhead and n_uid; c must
        // be non-null whenever this node has a parent.
        if (parent == null) return false;
        else if (c.equals(parent)) return true;
        else return parent.isParent(c);
    }

    /**
     * 判断是否在前台显示
     */
    public boolean isReception() {
        return ((roles & RECEPTION_MASK) == RECEPTION_MASK);
    }

    /**
     * 设置该成员是否有前台收银权限
     */
    public void setReception(boolean isReception) {
        // Sets or clears only the value-4 bit: roles 5 with false becomes 5 & ~4 = 1, and the
        // admin bit is kept.
        if (isReception)
            roles = roles | RECEPTION_MASK;
        else
            roles = roles & (~RECEPTION_MASK);
    }

    /**
     * Returns the masked bit value, 4 or 0, not 1 or 0.
     */
    public int getReception() {
        return roles & RECEPTION_MASK;
    }

    /**
     * 判断用户是否有开启会议的权限
     */
    public boolean isMeetingPrivilege() {
        return ((roles & MEETING_MASK) == MEETING_MASK);
    }

    /**
     * 设置用户开启会议的权限
     */
    public void setMeetingPrivilege(boolean meetingPrivilege) {
        if (meetingPrivilege)
            roles = roles | MEETING_MASK;
        else
            roles = roles & (~MEETING_MASK);
    }

    /**
     * Returns 2 or 0.
     */
    public int getMeetingPrivilege() {
        return roles & MEETING_MASK;
    }

    /**
     * 判断用户是否有开启视频会议的权限
     */
    public boolean isVideoMeetingPrivilege() {
        return ((roles & VIDEO_MEETING_MASK) == VIDEO_MEETING_MASK);
    }

    /**
     * 设置用户开启视频会议的权限
     */
    public void setVideoMeetingPrivilege(boolean videoMeetingPrivilege) {
        if (videoMeetingPrivilege)
            roles = roles | VIDEO_MEETING_MASK;
        else
            roles = roles & (~VIDEO_MEETING_MASK);
    }


    /**
     * Returns 8 or 0.
     */
    public int getVideoMeetingPrivilege() {
        return roles & VIDEO_MEETING_MASK;
    }

    /**
     * 判断联系人是否是管理员
     */
    public boolean isAdminRole() {
        return ((roles & ADMINISTRATOR_MASK) == ADMINISTRATOR_MASK);
    }

    public void setAdminRole(boolean adminRole) {
        if (adminRole)
            roles = roles | ADMINISTRATOR_MASK;
        else
            roles = roles & (~ADMINISTRATOR_MASK);
    }

    /**
     * Returns 1 or 0.
     */
    public int getAdminRole() {
        return roles & ADMINISTRATOR_MASK;
    }

    /**
     * Local-contact entries use mobile, or telephone when mobile is empty; all other entries use
     * number.
     */
    public int getDefaultImageRes() {
        String realNumber = "";
        if (isFromLocalContacts) {
            realNumber = TextUtils.isEmpty(mobile) ? telephone : mobile;
        } else {
            realNumber = number;
        }
        // Every non-digit is removed: "138-0013" becomes "1380013", which modulo 7 is 5, so
        // DEFALUT_HEAD[5] (head_icon_d6) is returned.
        String clear = realNumber.replaceAll("[^\\d]", "");
        // BigInteger parses a digit run of any length without overflow, and an empty result maps
        // to 0, the first drawable.
        BigInteger integer = TextUtils.isEmpty(clear) ? BigInteger.valueOf(0) : new BigInteger(clear);
        int mod = integer.mod(BigInteger.valueOf(7)).intValue();
        return DEFALUT_HEAD[mod];
    }

    /**
     * Makes the same choice for a bare number; null is treated as empty and gives DEFALUT_HEAD[0].
     */
    public static int getDefaultImageRes(String number) {
        if (number == null) {
            number = "";
        }
        String clear = number.replaceAll("[^\\d]", "");
        BigInteger integer = TextUtils.isEmpty(clear) ? BigInteger.valueOf(0) : new BigInteger(clear);
        int mod = integer.mod(BigInteger.valueOf(7)).intValue();
        return DEFALUT_HEAD[mod];
    }
}

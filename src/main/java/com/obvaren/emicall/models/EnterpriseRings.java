/*
 * Reads an enterprise's incoming-call ring tree from a JSON array into TreeNode objects, and
 * writes such trees back as JSON strings. parserTreeNodes fills nodesArrary and takes the root
 * node (id "0") as the source of enterprise name, bell, voice type and ccType. It sets
 * isAutoSwitchMode when node "1" with path "a" comes after a root whose ccType is "1". The other
 * readers resolve member uids through ContactCache into contacts or IVR key slots. The builders
 * produce a root-only tree, an auto reception tree, two cancel trees and a keyed IVR tree; each is
 * an array whose first entry is the root.
 */
package com.obvaren.emicall.models;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EnterpriseRings implements Serializable {
    private static final long serialVersionUID = 1721985792478105618L;
    public static final String RINGS_INFO = "rings_info";
    public static final String IVR_MODE = "1";
    public static final String ENRING_MODE = "0";
    public static final String AUTO_SWITCH = "2";
    public static final String TAG = "EnterpriseRings";
    public static final String DEFAULT_DISPLAY = "default_display";
    public static final int MAX_SWITCH_NUM = Integer.MAX_VALUE;//limit the number of auto-switchboard folks to MAX_SWITCH_NUM
    public static final String CALL_SWITCH_CHOOSE_MAX = "call_switch_choose_max";
    public String enName = "";
    public String nodes;
    public String rootBellStr = "";//铃声
    public String rootVioceType = ""; // 铃声类型
    public String ccType = "";
    public String applyTime;
    public String node;
    /**
     * The node with id "0" from the most recent parse that contained one; null before any such
     * parse.
     */
    public TreeNode rootNode;
    public boolean isAutoSwitchMode = false;//是否为自动接待模式,默认为非自动接待模式
    /**
     * Parsed nodes in input order, root included; the list is replaced only when a non-empty array
     * is parsed.
     */
    public ArrayList<TreeNode> nodesArrary = new ArrayList<TreeNode>();

    /**
     * An empty array changes nothing, so the previous nodes, flag and root fields stay as they
     * were.
     */
    public void parserTreeNodes(JSONArray nodesArray) {
        if (nodesArray.length() > 0) {
            //新建了数据列表，之前的需要清空
            nodesArrary.clear();
            // The flag is reset on every non-empty parse, so it reflects only the current array.
            isAutoSwitchMode = false;
            for (int i = 0; i < nodesArray.length(); i++) {
                // optString turns each element into text, which is then parsed again, so an
                // element may be a JSON object or a string holding one.
                String nodeId = nodesArray.optString(i);
                JSONTokener jsonnode = new JSONTokener(nodeId);
                JSONObject jo1;
                try {
                    // Only JSONException is caught. An element that fails to parse, or whose
                    // members fail to parse, is printed and left out, and later elements still
                    // load.
                    jo1 = (JSONObject) jsonnode.nextValue();
                    TreeNode node = new TreeNode();
                    node.id = jo1.optString("id");
                    node.pId = jo1.optString("pId");
                    node.ccname = jo1.optString("ccname");
                    node.name = jo1.optString("name");
                    node.title = jo1.optString("title");
                    node.path = jo1.optString("path");
                    node.type = jo1.optString("type");
                    node.ccType = jo1.optString("ccType");
                    node.bellStr = jo1.optString("bellStr");//铃声
                    node.voiceType = jo1.optString("voiceType");//铃音类型
                    // If members is missing, the node's list stays empty; each member keeps uid
                    // and uname as strings, with "" when a key is absent.
                    JSONArray members = jo1.optJSONArray("members");
                    if (members != null) {
                        if (members.length() > 0) {
                            //新建了数据列表，之前的需要清空
                            node.memberArrary.clear();
                            for (int j = 0; j < members.length(); j++) {
                                String memberId = members.optString(j);
                                JSONTokener jsonMember = new JSONTokener(memberId);
                                JSONObject jo2 = (JSONObject) jsonMember.nextValue();
                                Member member = new Member();
                                member.uid = jo2.optString("uid");
                                member.uname = jo2.optString("uname");
                                node.memberArrary.add(member);
                            }
                        }
                    }

                    // optString returns "" for a missing id, so these equals calls never see null.
                    if (node.id.equals("0")) {
                        enName = node.name;
                        rootNode = node;
                        rootBellStr = node.bellStr;//铃声
                        rootVioceType = node.voiceType;//音类
                        ccType = node.ccType;
                    } else if (node.id.equals("1") && node.path.equals("a") && ccType.equals("1")) {//自动接待模式
                        isAutoSwitchMode = true;
                    }
                    nodesArrary.add(node);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //将成员树状列表转化为自动接待列表
    public ArrayList<ContactItem> getAutoSwitchReceptions() {
        // Needs at least two nodes, the root plus one other. Each member uid is parsed with
        // Integer.valueOf, so a non-numeric uid throws NumberFormatException, and uids not found
        // in ContactCache are left out. A contact listed in several nodes appears once per node.
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        if (nodesArrary.size() > 1) {
            for (TreeNode node : nodesArrary) {
                if (!node.id.equals("0")) {//排除根树节点
                    if (node.memberArrary != null && node.memberArrary.size() > 0) {
                        //遍历该节点下所有的成员
                        for (com.obvaren.emicall.models.EnterpriseRings.Member member : node.memberArrary) {
                            //从联系人缓存中获取数据
                            ContactItem c = ContactCache.getInstance().getContactByUid(Integer.valueOf(member.uid));
                            if (c != null) {
                                items.add(c);
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Fills the caller's list in place and returns it. Each non-root node becomes an IVRItem named
     * after the node and holding the numbers of its cached members, stored at index id - 1. The
     * list must already contain that slot, because set does not grow the list.
     */
    public ArrayList<IVRItem> convertIVRList(ArrayList<IVRItem> ivrItemList) {
        if (nodesArrary.size() > 1) {
            for (TreeNode node : nodesArrary) {
                if (!node.id.equals("0")) {//排除根树节点
                    IVRItem ivrItem = new IVRItem();
                    ivrItem.setName(node.name);
                    if (node.memberArrary != null && node.memberArrary.size() > 0) {
                        ivrItem.clearNumbers();
                        for (com.obvaren.emicall.models.EnterpriseRings.Member member : node.memberArrary) {
                            ContactItem c = ContactCache.getInstance().getContactByUid(Integer.valueOf(member.uid));
                            if (c != null) {
                                ivrItem.addNumber(c.number);
                            }
                        }
                    }
                    // For example, node id "3" goes to index 2. Ids above 9 give an index over 8
                    // and are skipped, so only slots 0 to 8 are written; a non-numeric id throws
                    // NumberFormatException.
                    if ((Integer.valueOf(node.id) - 1) <= 8) {//Id第一个从1开始
                        ivrItemList.set((Integer.valueOf(node.id) - 1), ivrItem);
                    }
                }
            }
        }
        return ivrItemList;
    }

    /**
     * Builds a one-entry array holding only a root with ccType 0 and the given bell and voice
     * type; returns null if building the JSON fails.
     */
    public String getNewTreeStr(EnterpriseRings enterpriseRings, String bellStr,String voiceType) {
        JSONObject jsonId0 = null;
        JSONArray array = new JSONArray();
        try {
            //1、根节点
            jsonId0 = new JSONObject();
            jsonId0.put("name", "");
            jsonId0.put("pId", JSONObject.NULL);
            jsonId0.put("id", 0);
            jsonId0.put("type", 0);
            jsonId0.put("level", 0);
            jsonId0.put("path", "");//成员本身
            jsonId0.put("ccType", 0);
            jsonId0.put("bellStr", bellStr);
            jsonId0.put("voiceType", voiceType);
            Logger.info(TAG, jsonId0.toString());
            array.put(jsonId0);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //自动接待模式
    public String getAutoSwitchTreeStr(ArrayList<ContactItem> receptionList, String bellStr,String voiceType) {
        // Builds the shape that parserTreeNodes reads back as auto mode: a root with ccType 1,
        // then node 1 with pId 0, type 3 and path "a", whose members are the reception list. Null
        // contacts are skipped, each uid is written as a string from n_uid, and null is returned
        // if the JSON fails.
        JSONObject jsonId0 = null;
        JSONObject jsonId1 = null;
        JSONObject jsonMber = null;
        JSONArray mbersArray = null;
        JSONArray array = new JSONArray();
        try {
            //1、根节点
            jsonId0 = new JSONObject();
            jsonId0.put("name", "");
            jsonId0.put("pId", JSONObject.NULL);
            jsonId0.put("id", 0);
            jsonId0.put("type", 0);
            jsonId0.put("level", 0);
            jsonId0.put("path", "");//成员本身
            jsonId0.put("ccType", 1);
            jsonId0.put("bellStr", bellStr);//群铃名称
            jsonId0.put("voiceType", voiceType);
            Logger.info(TAG, "autoSwitchRings jsonId0" + jsonId0.toString());
            array.put(jsonId0);
            //2、自动接待节点
            jsonId1 = new JSONObject();
            jsonId1.put("name", "");
            jsonId1.put("pId", 0);
            jsonId1.put("id", 1);
            jsonId1.put("type", 3);
            jsonId1.put("level", 0);
            jsonId1.put("path", "a");//成员本身
            // JSONObject.NULL writes an explicit JSON null, whereas putting a Java null would drop
            // the key.
            jsonId1.put("ccType", JSONObject.NULL);
            jsonId1.put("bellStr", "");
            jsonId1.put("voiceType", voiceType);
            mbersArray = new JSONArray();
            //成员
            for (ContactItem contact : receptionList) {
                if (contact != null) {
                    jsonMber = new JSONObject();
                    jsonMber.put("uid", String.valueOf(contact.n_uid));
                    jsonMber.put("uname", contact.displayname);
                    Logger.info(TAG, "contact.UID " + contact.n_uid);
                    Logger.info(TAG, "contact.displayname " + contact.displayname);
                    mbersArray.put(jsonMber);
                }
            }
            jsonId1.put("members", mbersArray);
            array.put(jsonId1);
            Logger.info(TAG, "autoSwitchRings jsonId0:" + jsonId1.toString());
            Logger.info(TAG, "autoSwitchRings array 0:" + array);
            Logger.info(TAG, "autoSwitchRings array 1:" + array.toString());
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a root-only array with ccType 0 and auto_switchboard 0. If a put fails, the array
     * text built so far is still returned, so this method never returns null.
     */
    public String getEnCancelStr() {
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonId0 = new JSONObject();
            jsonId0.put("name", "");
            jsonId0.put("pId", JSONObject.NULL);
            jsonId0.put("id", 0);
            jsonId0.put("type", 0);
            jsonId0.put("level", 0);
            jsonId0.put("path", "");//成员本身
            jsonId0.put("ccType", 0);
            jsonId0.put("auto_switchboard", 0);
            array.put(jsonId0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Same as getEnCancelStr except that ccType is 1.
     */
    public String getIVRCancelStr() {
        JSONArray array = new JSONArray();
        try {
            JSONObject jsonId0 = new JSONObject();
            jsonId0.put("name", "");
            jsonId0.put("pId", JSONObject.NULL);
            jsonId0.put("type", 0);
            jsonId0.put("level", 0);
            jsonId0.put("path", "");//成员本身
            jsonId0.put("ccType", 1);
            jsonId0.put("id", 0);
            jsonId0.put("auto_switchboard", 0);
            array.put(jsonId0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    //将IVR列表组成服务器端可以识别的树状数据
    public String getIVRTreeStr(Context context, String resid, String name,
                                ArrayList<IVRItem> allList, String voiceType) {
        // Writes the IVR list as an array: first the root, which also embeds every key entry under
        // children, then the same key entries again as siblings, each with its members. Position i
        // in allList becomes key i + 1 in id, keying, keytrace and path. Entries with no name or
        // no numbers are left out and the rest are not renumbered, so named items at positions 0
        // and 2 become keys 1 and 3.
        JSONObject jsonIvr = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray childrenArray = new JSONArray();
        JSONObject jsonMember = new JSONObject();
        String item;
        try {
            for (int i = 0; i < allList.size(); i++) {
                IVRItem ivrItem = allList.get(i);
                if (!TextUtils.isEmpty(ivrItem.getName())&& ivrItem.getNumbers().size()>0) {
                    JSONObject json = new JSONObject();
                    JSONObject membersJson = new JSONObject();
                    JSONArray memberArray = new JSONArray();
                    json.put("id", i+1);
                    json.put("pId", 0);
                    json.put("name", ivrItem.getName());
                    json.put("type", 3);
                    json.put("keying", i+1);
                    json.put("keytrace", i+1);
                    json.put("path", i+1);
                    json.put("level", 1);
                    json.put("voiceType", voiceType);
                    // The copies placed in children carry no members field; members are added only
                    // to the sibling copies built in the second loop.
                    childrenArray.put(json);
                    if (ivrItem.getNumbers().size() > 0) {
                        for (String num : ivrItem.getNumbers()) {
                            ContactItem contactItem = ContactCache.getInstance().getContactByNumber(num);
                            if (contactItem != null) {
                                JSONObject jsonMemberArray = new JSONObject();
                                Logger.info(TAG, "item  num " + num);
                                jsonMemberArray.put("uid", String.valueOf(contactItem.n_uid));
                                jsonMemberArray.put("uname", contactItem.displayname);
                                memberArray.put(jsonMemberArray);
                            }
                        }
                    }
                    membersJson.put("members", memberArray);
                }
            }
            jsonIvr.put("children", childrenArray);
            Logger.info(TAG, "childrenArray " + childrenArray.toString());
            Logger.info(TAG, "json " + jsonIvr.toString());
            //1、根节点
            JSONObject jsonId0 = new JSONObject();
            jsonId0.put("name", name);
            jsonId0.put("pId", JSONObject.NULL);
            jsonId0.put("id", 0);
            jsonId0.put("type", 0);
            jsonId0.put("level", 0);
            jsonId0.put("path", "");//成员本身
            jsonId0.put("auto_switchboard", 0);
            jsonId0.put("voiceType", voiceType);
            jsonId0.put("isParent", true);
            jsonId0.put("ccType", 1);
            // The root carries the given name and uses resid as its bellStr.
            jsonId0.put("bellStr", resid);
            jsonId0.put("children", childrenArray);
            array.put(jsonId0);
            for (int i = 0; i < allList.size(); i++) {
                IVRItem ivrItem = allList.get(i);
                if (!TextUtils.isEmpty(ivrItem.getName()) && ivrItem.getNumbers().size()>0) {
                    JSONObject json = new JSONObject();
                    JSONArray memberArray = new JSONArray();
                    json.put("id", i+1);
                    json.put("pId", 0);
                    json.put("name", ivrItem.getName());
                    json.put("type", 3);
                    json.put("keying", i+1);
                    json.put("path", i+1);
                    json.put("level", 1);
                    json.put("keytrace", i+1);
                    json.put("voiceType", voiceType);
                    if (ivrItem.getNumbers().size() > 0) {
                        for (String num : ivrItem.getNumbers()) {
                            // Numbers are resolved through ContactCache.getContactByNumber; a
                            // number with no cached contact is dropped from members, but its key
                            // entry stays.
                            ContactItem contactItem = ContactCache.getInstance().getContactByNumber(num);
                            if (contactItem != null) {
                                JSONObject jsonMemberArray = new JSONObject();
                                Logger.info(TAG, "item  num " + num);
                                jsonMemberArray.put("uid", String.valueOf(contactItem.n_uid));
                                jsonMemberArray.put("uname", contactItem.displayname);
                                memberArray.put(jsonMemberArray);
                            }
                        }
                    }
                    json.put("members", memberArray);
                    array.put(json);
                }
            }
            Logger.info(TAG, "rootjson " + jsonId0.toString());
            item = array.toString();
            Logger.info(TAG, "newnode " + item);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the result is null.
            item = null;
        }
        return item;
    }

    /**
     * A non-static inner class, so each node holds a reference to the EnterpriseRings that created
     * it, and serializing a node also serializes that object. parserTreeNodes never sets level,
     * keytrace, auto_switchboard, keying or isParent.
     */
    public class TreeNode implements Serializable {
        private static final long serialVersionUID = 5845964999055525917L;
        public String id;
        public String pId;
        public String name;
        public String title;
        public String path;
        public String type;
        public String level;
        public String ccname;
        public String keytrace;
        public String ccType;
        public String auto_switchboard;
        public String bellStr;
        public String voiceType;
        public String keying;
        public ArrayList<Member> memberArrary = new ArrayList<Member>();
        public boolean isParent;
    }

    /**
     * Also an inner class; uid holds the contact id as a decimal string, which the readers parse
     * back with Integer.valueOf.
     */
    public class Member implements Serializable {
        private static final long serialVersionUID = -709232592964782L;
        public String uid;
        public String uname;
    }
}

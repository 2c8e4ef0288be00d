/*
 * Process-wide accessor for the signed-in account's settings, created lazily as one instance bound
 * to the application context. Stored preferences supply the super flag, the local esn, token, uid
 * and per-esn prefixes, while account, user name, password and eid come from WebURlUtil. The
 * number, isMe and convert helpers all branch on isSuper(): when it is false they return their
 * input or compare display names only, and when it is true they compare esn values or rewrite ids
 * with a per-esn prefix.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.web.WebURlUtil;

public class Enviroment {

    private Context mContext;
    
    /**
     * Wraps preferences for the application context; each getter below reads through it on every
     * call rather than caching a value in this object.
     */
    private PreferencesProviderWrapper mPreferencesProvider ;
    
    private Enviroment(){
        mContext=EmiCallApplication.getInstance();
        mPreferencesProvider=new PreferencesProviderWrapper(mContext);
    }
    
    private static Enviroment enviroment = null;

    /**
     * Synchronized so concurrent first calls still create a single instance; every later call
     * returns that same object.
     */
    public static synchronized Enviroment get() {
        if (enviroment == null) {
            enviroment = new Enviroment();
        }
        return enviroment;
    }
    
    public PreferencesProviderWrapper getPreferencesProvider(){
        return mPreferencesProvider;
    }
    
    public boolean isSuper(){                
        return mPreferencesProvider.getBoolean("IS_SUPER_IP", false);
    }
    
    public String getEsn(){
        return mPreferencesProvider.getString("ep_id", "");
    }
    
    public SipProfile getAccount(){
        return WebURlUtil.getInstance().getAccount();
    }
    
    /**
     * 得到当前的逻辑号
     * 
     * @param number
     * @return
     */
    public String getNumber(String number) {
        return getNumber(number, "", "");
    }
    
    /**
     * 得到带esn的转接号
     * 
     * @param number
     * @param esn
     * @return
     */
    public String getNumber(String number, String esn) {
        return getNumber(number, esn, "");
    }
    
    /**
     * Prefixes esn and pre only when isLoacalEsn(esn) is false: in super mode with stored esn
     * "100", getNumber("8001", "200", "") gives "2008001", while esn "100" or non-super mode
     * leaves "8001". The one-argument overload adds two empty strings, so it always returns number
     * unchanged.
     */
    public String getNumber(String number, String esn, String pre) {
        if (!isLoacalEsn(esn)) {
            number = esn + pre + number;
        }
        return number;
    }
    
    public boolean isMe(String number) {
        return isMe(number, "");
    }
    
    /**
     * 判断号码是否为当前登录账号
     * 
     * @return
     */
    public boolean isMe(String number, String esn) {
        // In super mode with a non-empty stored esn both esn and display_name must match;
        // otherwise only display_name counts. isMe(number) passes an empty esn, so in that super
        // case it is false for every number.
        boolean isMe = false;
        SipProfile account = getAccount();
        if (account != null) {
            if (!TextUtils.isEmpty(number)) {
                String localEsn = getEsn();
                if (isSuper() && !TextUtils.isEmpty(localEsn)) {
                    if (localEsn.equals(esn)) {
                        if (number.equals(account.display_name)) {
                            isMe = true;
                        }
                    }
                } else {
                    if (number.equals(account.display_name)) {
                        isMe = true;
                    }
                }
            }
        }
        return isMe;
    }
    
    /**
     * False only in super mode with a non-empty stored esn that differs from esn; a null esn then
     * counts as non-local too.
     */
    public boolean isLoacalEsn(String esn) {
        String localEsn = getEsn();
        if (isSuper()) {
            if (!TextUtils.isEmpty(localEsn)) {
                if (!localEsn.equals(esn)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    public String getUsername(){
        return WebURlUtil.getInstance().getUserName();
    }
    
    public String getPwd(){
        return WebURlUtil.getInstance().getPassWord();
    }
    
    public String getPwdMd5(){
        // getBytes() uses the platform default charset.
        return MD5Utils.getMD5(getPwd().getBytes());
    }
    
    public String getEid(){
        return WebURlUtil.getInstance().getEid();
    }
    
    public String getToken(){
        return mPreferencesProvider.getPreferenceStringValue("emicall_token");
    }
    
    public String getUid(){
        return mPreferencesProvider.getPreferenceStringValue("uid");
    }
    
    public String getSuperId(){
        return mPreferencesProvider.getString("super_id",null);
    }
    
    /**
     * In super mode a non-empty pid other than "0" becomes prefix*10000 + pid, prefix being the
     * int stored under the esn key (0 if absent): prefix 3 and "25" give "30025", a negative pid
     * gives "30000". A non-numeric pid throws NumberFormatException.
     */
    public String convertPid(String esn,String pid){
        if (!TextUtils.isEmpty(pid) && !"0".equals(pid) && isSuper()) {            
            int intPid=Integer.valueOf(pid);
            if(intPid>0){
                pid=String.valueOf(getPreferencesProvider().getInt(esn,0)*10000+intPid);                                
            }else{
                pid=String.valueOf(getPreferencesProvider().getInt(esn,0)*10000);
            }
        }
        return pid;
    }
    
    /**
     * In super mode an empty list becomes prefix*10000 + 9999 ("39999" for prefix 3); otherwise
     * each non-empty item is offset and followed by a comma, so "1,,2" gives "30001,30002,", and a
     * null esn gives "".
     */
    public String convertGroups(String esn,String groups){
        if(isSuper()){
            if(TextUtils.isEmpty(groups)){
                return String.valueOf(getPreferencesProvider().getInt(esn,0)*10000+9999);
            }else{                
                String[] gs=groups.split(",");
                StringBuilder sb=new StringBuilder();
                for (String g : gs) {
                    if(!g.equals("")){
                        if(esn!=null){
                            sb.append(String.valueOf(getPreferencesProvider().getInt(esn,0)*10000+Integer.valueOf(g)));
                            sb.append(",");
                        }
                    }
                }
                return sb.toString();
                
            }
        }
        return groups;
    }
}

/*
 * Builds the HTTP and HTTPS addresses of the client's server API from one shared instance that
 * holds the current SIP account's host, ports, user name and enterprise id. setAccount parses a
 * SipProfile into these fields and then looks up the matching contact record. Most getters join
 * the scheme, the account host, the shared static HTTP_PORT and a fixed path. The sup_server
 * getters use sup_port instead, and a few getters take the host as an argument. Call setAccount or
 * setServer before the account-based getters, or they return a URL with an empty host.
 */
package com.obvaren.emicall.web;

import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Log;

public class WebURlUtil {
    private final static String TAG = "WebURlUtil";
    private int UID;
    /**
     * Holds the display name up to its first underscore once setAccount has run, and is the key
     * updateAccountItem uses to find the contact.
     */
    private String userName = "";
    /**
     * setAccount fills this from account.getSipUri(), not from any password field of the profile.
     */
    private String passWord = "";
    private String server = ""; //服务器地址
    /**
     * Stays "5060" when reg_uri has no colon after the scheme. None of the URL getters in this
     * class read it; they use HTTP_PORT instead.
     */
    private String port = "5060";

    private String sup_server = "";  //第三方服务器地址
    private String sup_port = "5060";  //第三方服务器端口
    private String ep_id = "";
    private String sup_id = "";
    
    /**
     * Stays "0" until a display name with an underscore suffix is parsed, or setEid is called.
     */
    private String eid = "0";

    private static final String http = "http://";
    private static final String https = "https://";
    /**
     * These static ports are shared across the process, and setHTTP_PORT changes HTTP_PORT for
     * every getter that reads it. HTTPS_PORT is read only by getEmiShopTokenURL, while getToken
     * and getSuperEnterpriseUrl write ":1047" literally.
     */
    public static String HTTP_PORT = "1046";
    public static String HTTPS_PORT = "1047";

    /**
     * Every path starts with "/" so it can be appended directly after "host:port". Paths that end
     * in "/" are returned with that slash as is.
     */
    private static final String GET_EMI_TOKEN = "/Api/Client/GetToken_ssl";
    public static final String GET_REG_KEY_URL = "/Talk/Api/sendRegisterMsg";
    public static final String GET_REG_KEY_URL_NEW = "/Api/Client/sendRegisterMsg";
    private static final String GET_EID_URL = "/Api/Client/getEId";
    public static final String GET_INFO_URL = "/Talk/Api/getinfo";
    public static final String GET_INFO_URL_NEW = "/Api/Client/getinfo";
    public static String UPLOAD_CONTACT = "/Talk/Api/updateInfo";
    public static String UPLOAD_CONTACTS = "/Talk/Api/updateInfos";
    public static String DELETE_CONTACT = "/Talk/Api/delSipMember";
    private static final String GET_CALL_CENTER_TREE_URL = "/Talk/Api/getCallcenterTree";
    //获取呼叫中心欢迎语
    private static final String GET_CALL_CENTER_BELL_URL = "/Talk/Api/getCallcenterBell";
    private static final String UPLOAD_CALL_CENTER_BELL_URL = "/Talk/Api/uploadCallcenterBell"; 
    //获取积分
    private static final String JIFEN_URL = "/Talk/Api/getIntegral";
    private static final String APPLY_CALL_CENTER_BELL_URL = "/Talk/Api/applyCallcenter";
    private static final String GET_CALL_CENTER_RESULT_URL = "/Talk/Api/getCallCenterResult";
    private static final String MAKE_CALL_CENTER_BELL_URL = "/Talk/Api/makeCallcenterBell";
    //会议可获取的会议接入号
    private static final String GET_MEETING_BRIDGE_URL = "/Talk/Api/getOutlinePstntypes";
    private static final String GET_AVALIABLE_CALLIN_TYPE_URL = "/Talk/Api/getAvailableCallintype"; 
    public static String CONTACTS_ALL_URL = "/Talk/Api/getMembers"; //获取所有号码
    public static String GROUPS_ALL_URL = "/Talk/Api/getGroups";
    public static String GROUP_CONTACTS_URL = "/Talk/Api/getGroupOrder";
    public static String CONTACTS_UPDATE_URL = "/Talk/Api/upgradeInfo";
    private static final String GET_VERSION_URL = "/Talk/Api/getversions/";

    
    /**
     * A static host kept apart from the instance field server and set only through set_server.
     * getToken prefers it over server, and getSuperEnterpriseUrl uses it alone.
     */
    private static String  _server;
    public static void set_server(String server) {
        WebURlUtil._server = server;
    }

    public static String GET_UPDATE_URL = "/Api/Client/getUpgradeInfo";

    public static String CONTACT_GET_IMAGE = "/Talk/Api/downloadPhoto";

    public static String CONTACT_GET_SUPER_IMAGE = "/Api/Client/GetMemberPhoto";

    public static String UPLOAD_PHOTO = "/Talk/Api/uploadPhoto";
    public static String CONTACT_VALID = "/Talk/Api/isLogin/";  //判断联系人账户是否合法

    private static final String GET_ONLINE_USER_URL = "/Talk/Api/getOnlineUsers/"; //获取在线用户

    private static final String GET_CHECKIN_URL = "/Talk/Api/checkin/"; //签到
    private static final String GET_CHECKIN_RECORDS_URL = "/Talk/Api/checkrecord/"; //获取签到记录

    private static final String GET_COMPANY_ADDR_URL = "/Talk/Api/getCompanyAddr/"; //获取公司地址
    public static String FILE_TRANSFER_UPLOAD = "/Talk/Api/uploadFile";
    public static String FILE_TRANSFER_DOWNLOAD = "/Talk/Api/downloadFile";
    public static String NAMTSOCREATEDIR = "/Talk/Api/createDir";   //云存储创建文件夹
    public static String NAMTSODELETEFILE = "/Talk/Api/deleteFile";
    public static String NAMTSOLISTFILE = "/Talk/Api/listFile";
    public static String NAMTSORENAMEFILE = "/Talk/Api/renameFile";
    public static String INVITENEWACCOUNT = "/d";  //邀请

    private static final String GET_ENTERPRISE_INFO_URL = "/Api/Client/getBelongEnterprise";
    private static final String GET_ENTERPRISE_DETAIL_URL = "/Api/Client/getEnterpriseInfo";
    private static final String CREATE_USER_URL = "/Talk/Api/createuser";
    private static final String MODIFY_COMPANY_ADDR = "/Talk/Api/modifyCompanyAddr/";
    private static final String DELETE_COMPANY_ADDR = "/Talk/Api/deleteCompanyAddr/";
    public static String GET_FREE_NUMBER_URL = "/Talk/Api/getUnuseNumber";

    private static final String GET_CUSTOMERS_URL = "/Talk/Api/getCustomers";
    private static final String GET_CUSTOMER_EVENTS_URL = "/Talk/Api/getCustomerEvents";
    private static final String UPLOAD_JSON_URL = "/Talk/Api/uploadJson";
    private static final String GET_ENTERPRISE_PROFILE = "/Talk/Api/getEpProfile";
    private static final String GET_EMI_SHOP_TOKEN = "/Api/Client/getToken_ssl";
	
	private static final String GET_OTHER_SUBENTS = "/Api/Client/GetOtherSubents";
	private static final String GET_SIP_MEMBERS = "/Api/Client/GetSipMembers";
    private static final String GET_SUPER_PHOTOES = "/Api/Client/GetMemberPhoto";
    public static String GET_EP_GROUPS = "/Api/Client/GetEpGroups";
    private final static String GET_SUPER_ENTS = "/Api/Client/getBranchInfo_ssl";

    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private WebURlUtil() {}
	
	//获取第三方服务器中所有企业号码的URL
    public String getEnterprisesAllUrl(){
        return http + sup_server+ ":" + sup_port + GET_OTHER_SUBENTS;
    }

    public String getEpGoupsAllUrl(){
        return http + sup_server+ ":" + sup_port + GET_EP_GROUPS;
    }

    //获取第三方服务器中所有号码的URL
    public String getSipContactsAllUrl(){
        return http + sup_server + ":" + sup_port + GET_SIP_MEMBERS;
    }
   
    /**
     * CONTACT_GET_SUPER_IMAGE and GET_SUPER_PHOTOES hold the same path, so either one gives this
     * URL.
     */
    public String getSipContactsAllPhotoUrl(){
    	return http + sup_server + ":" + sup_port + CONTACT_GET_SUPER_IMAGE; 
    }
    
    //获取分支企业信息
    public String getSuperEnterpriseUrl(){
        return https + _server + ":1047" + GET_SUPER_ENTS;
    }
    
    public String getUpgradeUrl(){
 		return http + sup_server + ":" + sup_port + GET_UPDATE_URL;
 	}


    public void setIs_Sup_server(String key,boolean is_sup_server) {
    }


    private String super_server; //管理后台服务器
    private SipProfile account;
	private ContactItem accountItem;
    
    
    public String getSup_server() {
        return sup_server;
    }

    public void setSup_server(String sup_server) {
        this.sup_server = sup_server;
    }
    
    /**
     * Returns false while accountItem is null, which holds before updateAccountItem has run or
     * when the database lookup returned null.
     */
    public boolean isAdminRole(){
    	if(accountItem==null)
    		return false;
    	else
    		return accountItem.isAdminRole();
    }
    
    public ContactItem getAccountItem(){
    	return accountItem;
    }
    
    public void setUID(int uid) {
		this.UID=uid;
	}

    
	public int getUID() {
		return UID;
	}

	public static WebURlUtil instance;
	/**
	 * Creates the instance lazily. Synchronizing on the class means concurrent first calls still
	 * create only one instance.
	 */
	public static synchronized  WebURlUtil getInstance() {
		if(instance == null) {
			instance = new WebURlUtil();
		}
		return instance;
	}

	/**
	 * Parses the profile in order: user name and enterprise id, then host and port, then password,
	 * then the contact lookup. An exception thrown partway is caught below, so any fields not yet
	 * reached keep their earlier values.
	 */
	public void setAccount(SipProfile account) {
		try{
			if(account!=null){
		   this.account = account;
		   userName = account.display_name;
		   // For example, display_name "1001_1A" gives eid "26" (1A in hex) and userName "1001". A
		   // suffix that is not hex throws NumberFormatException. userName then stays the full
		   // display name and eid is unchanged, and because the catch is outside, server, port,
		   // password and accountItem are not updated either.
		   if(userName.contains("_")){
			   int hex = Integer.parseInt(userName.substring(userName.indexOf("_")+1),16);
			   eid = String.valueOf(hex);
			   userName = userName.substring(0, userName.indexOf("_"));
			   Log.i(TAG, "Eid:"+eid+",userName:"+userName);
		   }

		   String serverT = account.reg_uri.replace("sip:","");
		    int colon = serverT.indexOf(":");
		    server = colon < 0 ? serverT : serverT.substring(0,colon);
		    port = colon < 0 ? "5060" : serverT.substring(colon+1,serverT.length());
		    passWord = account.getSipUri();
		    // Runs only after userName has lost its underscore suffix, so the lookup uses the
		    // short name.
		    updateAccountItem();
		   }else{
				  // Only the account is cleared. userName, server, port, eid and accountItem keep
				  // the previous account's values, and the early return skips the final log.
				  this.account = null;
				  return;
		   }

		}catch(Exception e){
			   e.printStackTrace();
		}

		
	    Log.i(TAG, "SetAccount:"+account.display_name+",server:"+account.reg_uri);
	}
	
	/**
	 * Does nothing while account is null, so accountItem keeps its previous value in that case.
	 */
	public void updateAccountItem(){
		Log.i(TAG, "userName:"+userName);
		if(account!=null){
     	  accountItem = DBHelper.getInstance().getContactByAccount(userName);
     	 }
	}


	/**
	 * Only logs a warning when there is no account; callers still receive null.
	 */
	public SipProfile getAccount() {
		if(account==null){
			Log.w(TAG, "The default account is Null, Check the DataBase!");
		}
		return account;
	}

	public static void setHTTP_PORT(String hTTP_PORT) {
		HTTP_PORT = hTTP_PORT;
	}



	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	
	
	public String getSup_port() {
		return sup_port;
	}

	public void setSup_port(String sup_port) {
		this.sup_port = sup_port;
	}

	
    public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public String getSup_id() {
		return sup_id;
	}

	public void setSup_id(String sup_id) {
		this.sup_id = sup_id;
	}
    
   	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	public String getEid(){
		return eid;
	}
	
	public void setEid(String eId){
		this.eid=eId;
	}

    public String getUploadContact(){
        return http+server+ ":"+HTTP_PORT+UPLOAD_CONTACT;
    }
    
    public String getUploadContacts(){
    	return http+server+ ":"+HTTP_PORT+UPLOAD_CONTACTS;
    }

    public String getUploadPhoto(){
        return http + server + ":"+HTTP_PORT+UPLOAD_PHOTO;
    }

    public String getContactsAllUrl(){
        return http + server + ":"+HTTP_PORT+CONTACTS_ALL_URL;
    }
    public String getContactValidUrl(){
    	return http + server + ":"+HTTP_PORT+CONTACT_VALID;
    }

    public String getGoupsAllUrl(){
        return http + server+ ":"+HTTP_PORT+GROUPS_ALL_URL;

    }

    public String getGroupContactsUrl(){
        return http + server+ ":"+HTTP_PORT+GROUP_CONTACTS_URL;
    }
    /**
     * Appends GROUPS_ALL_URL, so it returns the same URL as getGoupsAllUrl. getGroupContactsUrl is
     * the one that uses GROUP_CONTACTS_URL.
     */
    public String getGoupContactsUrl(){
        return http + server + ":"+HTTP_PORT+GROUPS_ALL_URL;
    }
    public String getContactUpdateUrl(){
        return http + server + ":"+HTTP_PORT+CONTACTS_UPDATE_URL;
    }

    public String getContactGetImage(){
        return http + server + ":"+HTTP_PORT+CONTACT_GET_IMAGE;
    }

    /**
     * The server and port parameters hide the fields of the same names, so these file URLs use
     * only the caller's host and port, never the account's.
     */
    public String getFileTransferUploadUrl(String server ,String port){
        return http + server + ":"+port+FILE_TRANSFER_UPLOAD;
    }
    public String getFileTransferDownloadUrl(String server ,String port){
        return http + server + ":"+port+FILE_TRANSFER_DOWNLOAD;
    }
    public String getNamtsoCreateDirUrl(String server ,String port){
        return http + server + ":"+port+NAMTSOCREATEDIR;
    }
    public String getNamtsoDeleteFile(String server ,String port){
        return http + server + ":"+port+NAMTSODELETEFILE;
    }

    /**
     * Unlike the create-dir and delete getters above, list and rename take no arguments and use
     * the account host with HTTP_PORT.
     */
    public String getNamtsoListFileUrl(){
        return http + server + ":"+HTTP_PORT+NAMTSOLISTFILE;
    }
    public String getNamtsoRenameFileUrl(){
        return http + server + ":"+HTTP_PORT+NAMTSORENAMEFILE;
    }
    
    public String getInvteNewAccountUrl(){
    	return  server + ":"+HTTP_PORT+INVITENEWACCOUNT;
    }

    public String getCreateUserUrl(){
    	return  http + server + ":"+HTTP_PORT + CREATE_USER_URL;
    }
   
    public String getUserInfoUrl(String server) {
        return  http + server + GET_INFO_URL;

    }

    public String getRegKeyUrl(String server) {
        return  http + server + GET_REG_KEY_URL;
    }

    public String getUserInfoUrlNew(String server) {
        return  http + server + GET_INFO_URL_NEW;
    }

    public String getRegKeyUrlNew(String server) {
        return  http + server + GET_REG_KEY_URL_NEW;
    }

    public String getVersionUrl(){
    	return  http + server + ":"+HTTP_PORT + GET_VERSION_URL;
    }

    public String getOnlineUserUrl() {
        return  http + server + ":"+HTTP_PORT + GET_ONLINE_USER_URL;
    }

    public String getCheckinUrl() {
        return http + server + ":"+HTTP_PORT + GET_CHECKIN_URL;
    }

    public String getCheckinRecUrl() {
        return http + server + ":"+HTTP_PORT + GET_CHECKIN_RECORDS_URL;
    }

    public String getCompanyAddrUrl() {
        return http + server + ":"+HTTP_PORT + GET_COMPANY_ADDR_URL;
    }
    public String modifyCompanyAddr() {
        return http + server + ":"+HTTP_PORT + MODIFY_COMPANY_ADDR;
    }
    public String deleteCompanyAddr() {
        return http + server + ":"+HTTP_PORT + DELETE_COMPANY_ADDR;
    }
    
    public String getMeetingBridgeUrl(){
    	return http + server + ":"+HTTP_PORT + GET_MEETING_BRIDGE_URL;
    }
    public String getEnterpriseInfoUrl(String server) {
        return  http + server + GET_ENTERPRISE_INFO_URL;
    }

    public String getEnterpriseDetailUrl(String server) {
        return  http + server + GET_ENTERPRISE_DETAIL_URL;
    }
    
    public String deleteMemberUrl(){
    	return http + server + ":"+HTTP_PORT + DELETE_CONTACT;
    }

    public String getFreeNumberUrl(){
        return http + server + ":"+HTTP_PORT + GET_FREE_NUMBER_URL;
    }
    
    
    public String getCallcenterTree(){
    	return http + server + ":"+HTTP_PORT + GET_CALL_CENTER_TREE_URL;
    }
    
    public String getCallcenterBell(){
    	return http + server + ":"+HTTP_PORT + GET_CALL_CENTER_BELL_URL;
    }

    public String uploadCallcenterBell(){
        return http + server + ":"+HTTP_PORT + UPLOAD_CALL_CENTER_BELL_URL;
    }



    public String getJifen(){
        return http + server + ":"+HTTP_PORT + JIFEN_URL;
    }

    public String applyCallcenter(){
        return http + server + ":"+HTTP_PORT + APPLY_CALL_CENTER_BELL_URL;
    }
    public String getCallCenterResult(){
        return http + server + ":"+HTTP_PORT + GET_CALL_CENTER_RESULT_URL;
    }
    public String makeCallCenterBell(){
        return http + server + ":"+HTTP_PORT + MAKE_CALL_CENTER_BELL_URL;

    }
    
    public String getAvailableCallintype(){
    	return http + server + ":"+HTTP_PORT + GET_AVALIABLE_CALLIN_TYPE_URL;
    }

    /**
     * Also adds no port, and takes its host from the argument rather than from the field.
     */
    public String getHttpEid(String server){
        return http + server + GET_EID_URL;
    }
    
    public String getCustomers(){
    	return http + server + ":"+HTTP_PORT + GET_CUSTOMERS_URL;
    }
    
    public String getCustomerEvents(){
    	return http + server + ":"+HTTP_PORT + GET_CUSTOMER_EVENTS_URL;
    }
    
    public String uploadCustomerJson(){
    	return http + server + ":"+HTTP_PORT + UPLOAD_JSON_URL;
    }
    
    public String getEnterpiseProfile(){
    	return http + server + ":"+HTTP_PORT + GET_ENTERPRISE_PROFILE;
    }

    /**
     * Uses HTTPS with the static HTTPS_PORT, unlike getToken, which writes the port literally.
     */
    public String getEmiShopTokenURL() {
        return https  + server + ":"+HTTPS_PORT + GET_EMI_SHOP_TOKEN;
    }

    public String getToken() {
        if(_server != null){
            return https  + _server+ ":1047" +GET_EMI_TOKEN;
        }
        if(server != null){
            return https  + server + ":1047" +GET_EMI_TOKEN;
        }
        return null;
    }
}

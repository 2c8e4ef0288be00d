/*
 * Holds the signed-in account's server settings in one process-wide instance and builds the HTTP
 * and HTTPS addresses of the server's web API. Most getters pass a fixed path to buildUrl, which
 * rereads the HTTPS port and real domain from stored preferences whenever a context is set, so
 * setContext should come first. setProfile parses the SIP profile into user name, enterprise id,
 * host and port, then refreshes the cached contact that getContact fills lazily from the contact
 * cache. The static helpers instead target a caller-given host, or the ssl, server-list or plain
 * HTTP host, on fixed or set ports.
 */
package com.obvaren.emicall.account;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.AppPrefs;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;

/**
 * 用于构造Http请求路径的管理类
 *
 */
public class WebUrlManager {
    /**
     * Created lazily by getInstance. Because it is public, it can also be read or replaced
     * directly.
     */
    public static WebUrlManager instance;
    /**
     * Needed by buildUrl to reload preferences and by the server-list URLs to read the string
     * resource; it stays null until setContext is called.
     */
    private Context context;

    private SipProfile profile;
    private int uid;

    /**
     * serverHost and serverPort come from the profile's server string in setProfile. 5060 is the
     * port used when that string has no colon.
     */
    private String serverHost = "";
    private String serverPort = "5060";
    /**
     * Decimal enterprise id. It stays "0" unless the profile's user name carries an underscore
     * suffix or setEnterpriseId is called.
     */
    private String enterpriseId = "0";
    private String userName = "";
    private String authCode = "";
    private String authSecret = "";
    public static String sipPort = "1046";
    /**
     * httpsPort and realDomain are static, so buildUrl's reload from preferences changes them for
     * every caller. sslPort is never reassigned here, so the static helpers always use 1047.
     */
    private static String httpsPort = "1047";
    private static String sslPort = "1047";
    private static String realDomain;
    /**
     * Preferred host for getTokenUrl and the only host of getBranchInfoUrl; it is set only through
     * setSslHost.
     */
    private static String sslHost;
    /**
     * httpHost and httpPort form the plain HTTP base of the Client API getters further down.
     */
    private String httpHost = "";
    private String httpPort = "5060";
    /**
     * Cached local contact, resolved lazily by getContact and replaced by refreshContact.
     */
    private ContactItem contact;

    /**
     * The path constants are public and not final. The getters read them at call time, so
     * reassigning one changes the built URL.
     */
    public static String updateInfoPath = "/Talk/Api/updateInfo";
    public static String updateInfosPath = "/Talk/Api/updateInfos";

    public static String delSipMemberPath = "/Talk/Api/delSipMember";
    public static String unuseNumberPath = "/Talk/Api/getUnuseNumber";
    public static String uploadPhotoPath = "/Talk/Api/uploadPhoto";
    public static String membersPath = "/Talk/Api/getMembers";
    public static String groupsPath = "/Talk/Api/getGroups";
    public static String groupOrderPath = "/Talk/Api/getGroupOrder";
    public static String upgradeInfoPath = "/Talk/Api/upgradeInfo";
    public static String clientUpgradeInfoPath = "/Api/Client/getUpgradeInfo";
    public static String downloadPhotoPath = "/Talk/Api/downloadPhoto";
    public static String memberPhotoPath = "/Api/Client/GetMemberPhoto";
    public static String isLoginPath = "/Talk/Api/isLogin/";
    public static String uploadFilePath = "/Talk/Api/uploadFile";
    public static String downloadFilePath = "/Talk/Api/downloadFile";
    public static String createDirPath = "/Talk/Api/createDir";
    public static String deleteFilePath = "/Talk/Api/deleteFile";
    public static String listFilePath = "/Talk/Api/listFile";
    public static String renameFilePath = "/Talk/Api/renameFile";

    public static String dSuffix = "/d";

    private WebUrlManager() {
    }
    public final void setContext(Context ctx) {
        this.context = ctx;
    }
    public final void setHttpHost(String httpHost) {
        this.httpHost = httpHost;
    }
    public static void setSslHost(String defaultSipServerURL) {
        sslHost = defaultSipServerURL;
    }
    /**
     * Reads only the cached contact and does not trigger getContact's lookup, so it returns false
     * until a contact has been resolved.
     */
    public final boolean isAdmin() {
        if (this.contact == null) {
            return false;
        } else {
            return this.contact.isAdminRole();
        }
    }

    /**
     * 用于获取本地联系人
     *
     * @return ContactItem 本地联系人
     */
    public final ContactItem getContact() {
        // Resolves once. It looks up by user name when one is set; otherwise it uses the numeric
        // uid, loading that uid from the session preferences if it is still 0.
        if (this.contact == null) {
            Logger.info("WebURlUtil", "check userName:" + this.userName + " UID:" + this.uid);
            if (!TextUtils.isEmpty(this.userName)) {
                this.contact = CacheRegistry.ContactCache.getByName(this.userName);
            } else {
                if (this.uid == 0) {
                    this.uid = UserSession.getInstance().getPreferenceStore().getInt("uid", 0);
                    Logger.info("WebURlUtil", "get UID from local:" + this.uid);
                }

                this.contact = CacheRegistry.ContactCache.getByUid(this.uid);
            }

            // When no cached contact matches, an empty ContactItem is stored and the
            // contacts_download_finish flag is cleared. So the result is never null, and later
            // calls return that placeholder until refreshContact replaces it.
            if (this.contact == null) {
                this.contact = new ContactItem();
                AppPrefs.putBoolean(EmiCallApplication.getInstance(), "contacts_download_finish", false);
            }
        }

        return contact;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Double-checked creation under the class lock, so that first calls share one instance.
     */
    public static WebUrlManager getInstance() {
        if (instance == null) {
            synchronized (WebUrlManager.class) {
                if (instance == null) {
                    instance = new WebUrlManager();
                }

            }
        }

        return instance;
    }

    public final void setProfile(SipProfile profile) {
        // the older URL holder keeps the same account (WebService's customer and memo calls use it)
        com.obvaren.emicall.web.WebURlUtil.getInstance().setAccount(profile);
        try {
            // A null profile clears only the stored profile. User name, host, port, enterprise id
            // and contact keep their previous values.
            if (profile == null) {
                this.profile = null;
                return;
            } else {

                this.profile = profile;
                // Starts from the full SIP user name; an enterprise suffix is split off below.
                this.userName = this.profile.username;
                // for enterprise
                if (this.userName.contains("_")) {
                    // The part after the first underscore is read as hexadecimal and stored in
                    // decimal, and the part before it becomes the user name. For example, "801_1a"
                    // gives enterprise id "26" and user name "801".
                    String tempEid = this.userName.substring(this.userName.indexOf("_") + 1);
                    this.enterpriseId = String.valueOf(Integer.parseInt(tempEid, 16));
                    this.userName = this.userName.substring(0, this.userName.indexOf("_"));

                    Logger.info("WebURlUtil", "Eid:" + this.enterpriseId + ",userName:" + this.userName);
                }

                // a profile built from a web reply (WebService.buildAccount) has the registrar under reg_uri only
                String server = (TextUtils.isEmpty(profile.server) ? profile.reg_uri : profile.server).replace("sip:", "");
                // Strips "sip:" and splits at the first colon. "sip:pbx:5062" gives host "pbx" and
                // port "5062", while "sip:pbx" gives port 5060.
                int colon = server.indexOf(":");
                this.serverHost = colon < 0 ? server : server.substring(0, colon);
                this.serverPort = colon < 0 ? "5060" : server.substring(colon + 1, server.length());
                this.sipUri = profile.getSipUri();
                // Runs last so the contact lookup uses the user name just parsed.
                refreshContact();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only for a non-null profile, since the null case returns early; it also runs
        // after a caught failure.
        Logger.info("WebURlUtil", "SetAccount:" + profile.username + ",server:" + profile.server);

    }

    /**
     * Looks the contact up again by user name when one is known, replacing the cached contact.
     * With no user name, the cached contact is kept.
     */
    public final void refreshContact() {
        Logger.info("WebURlUtil", "userName:" + this.userName);
        if (!TextUtils.isEmpty(this.userName)) {
            this.contact = CacheRegistry.ContactCache.getByName(this.userName);
        }
        // the older URL holder keeps the same contact (GroupTreeActivity and others read it)
        com.obvaren.emicall.web.WebURlUtil.getInstance().updateAccountItem();

    }

    /**
     * May return null, in which case a warning is logged.
     */
    public final SipProfile getProfile() {
        if (this.profile == null)
            Logger.warn("WebURlUtil", "The default account is Null, Check the DataBase!");
        return this.profile;

    }
    public static void setSipPort(String sipPort) {
        WebUrlManager.sipPort = sipPort;
    }
    public static void setHttpsPort(String httpsPort) {
        WebUrlManager.httpsPort = httpsPort;
    }
    public static void setRealDomain(String realDomain) {
        WebUrlManager.realDomain = realDomain;
    }
    public final String getUserName() {
        return userName;
    }
    public final void setUserName(String userName) {
        this.userName = userName;
    }
    public final String getSipUri() {
        return sipUri;
    }
    public final void setSipUri(String sipUri) {
        this.sipUri = sipUri;
    }

    public final String getServerHost() {
        return this.serverHost;
    }
    public final void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }
    public final String getServerPort() {
        return this.serverPort;
    }
    public final void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public final String getEnterpriseId() {
        return this.enterpriseId;
    }

    /**
     * 用于获取更新软件信息的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/updateInfo
     */
    public final String getUpdateInfoUrl() {
        return buildUrl(updateInfoPath);

    }

    /**
     * 用于获取多服务器更新软件信息的url;
     *
     * @return https://realDomain:httpsPort/Talk/Api/updateInfos
     */
    public final String getUpdateInfosUrl() {
        return buildUrl(updateInfosPath);

    }

    /**
     * 用于获取上传照片的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/uploadPhoto
     */
    public final String getUploadPhotoUrl() {
        return buildUrl(uploadPhotoPath);
    }
    /**
     * 用于获取成员信息的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/getMembers
     */
    public final String getMembersUrl() {
        return buildUrl(membersPath);
    }
    /**
     * 用于获取用户在线情况的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/isLogin/
     */
    public final String getIsLoginUrl() {
        return buildUrl(isLoginPath);
    }
    /**
     * 用于获取用户组信息的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/getGroups
     */
    public final String getGroupsUrl() {
        return buildUrl(groupsPath);
    }

    /**
     * 用于获取用户在groups的排序信息
     *
     * @return https://realDomain:httpsPort/Talk/Api/getGroupOrder
     */
    public final String getGroupOrderUrl() {
        return buildUrl(groupOrderPath);
    }

    /**
     * 用于获取安卓客户端更新信息
     *
     * @return https://realDomain:httpsPort/Talk/Api/upgradeInfo
     */
    public final String getUpgradeInfoUrl() {
        return buildUrl(upgradeInfoPath);
    }

    /**
     * 用于获取下载照片的Url
     *
     * @return https://realDomain:httpsPort/Talk/Api/downloadPhoto
     */
    public final String getDownloadPhotoUrl() {
        return buildUrl(downloadPhotoPath);
    }
    /**
     * 用于获取公司文件上传接口的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/uploadFile
     */
    public final String getUploadFileUrl() {
        return buildUrl(uploadFilePath);
    }

    /**
     * Builds a plain HTTP upload-file URL for any host and port, independent of the stored
     * settings.
     */
    public static String buildHttpUrl(String serverIP, String httpPort) {
        return "http://" + serverIP + ":" + httpPort + uploadFilePath;
    }
    /**
     * 获取文件下载接口的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/downloadFile
     */
    public final String getDownloadFileUrl() {
        return buildUrl(downloadFilePath);
    }
    /**
     * 获取文件下载接口的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/downloadFile
     */
    public final String getFileDownloadUrl() {
        return buildUrl(downloadFilePath);
    }

    /**
     * 获取文件创建的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/createDir
     */
    public final String getCreateDirUrl() {
        return buildUrl(createDirPath);
    }
    /**
     * 获取文件删除的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/deleteFile
     */
    public final String getDeleteFileUrl() {
        return buildUrl(deleteFilePath);
    }

    /**
     * 获取用户注册页面的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/createuser
     */
    public final String getCreateUserUrl() {
        return buildUrl("/Talk/Api/createuser");
    }
    /**
     * 获取getinfo接口的URL
     *
     * @param server
     * @return https://server:1047/Api/Client/getinfo
     */
    public static String getInfoUrl(String server) {
        return "https://" + server + ":" + sslPort + "/Api/Client/getinfo";
    }
    /**
     * 获取sendRegisterMsg接口的URL
     *
     * @param server
     * @return https://server:1047/Api/Client/sendRegisterMsg
     */
    public static String getRegisterMsgUrl(String server) {
        return "https://" + server + ":" + sslPort + "/Api/Client/sendRegisterMsg";
    }
    /**
     * 获取app版本控制的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/getversions/
     */
    public final String getVersionsUrl() {
        return buildUrl("/Talk/Api/getversions/");

    }

    /**
     * 获取用户在线信息的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/getOnlineUsers/
     */
    public final String getOnlineUsersUrl() {
        return buildUrl("/Talk/Api/getOnlineUsers/");
    }
    /**
     * 获取用户登录信息的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/checkin/
     */
    public final String getCheckinUrl() {
        return buildUrl("/Talk/Api/checkin/");
    }
    /**
     * 获取考勤的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/checkrecord/
     */
    public final String getCheckRecordUrl() {
        return buildUrl("/Talk/Api/checkrecord/");
    }

    /**
     * 获取地址簿信息的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/getCompanyAddr/
     */
    public final String getCompanyAddrUrl() {
        return buildUrl("/Talk/Api/getCompanyAddr/");
    }

    public final String modifyCompanyAddrUrl() {
        return buildUrl("/Talk/Api/modifyCompanyAddr/");
    }

    public final String deleteCompanyAddrUrl() {
        return buildUrl("/Talk/Api/deleteCompanyAddr/");
    }

    /**
     * 获取外线号码信息的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/getOutlinePstntypes
     */
    public final String getOutlinePstntypesUrl() {
        return buildUrl("/Talk/Api/getOutlinePstntypes");
    }
    /**
     * 获取EId值URL
     *
     * @param phone
     * @return https://phone:1047/Api/Client/getBelongEnterprise
     */
    public static String getBelongEnterpriseUrl(String phone) {
        // The argument is placed in the host position, as in getInfoUrl.
        return "https://" + phone + ":" + sslPort + "/Api/Client/getBelongEnterprise";
    }
    /**
     * 删除Sip成员的URL
     *
     * @return https://realDomain:httpsPort/Talk/Api/delSipMember
     */
    public final String getDeleteSipMemberUrl() {
        return buildUrl(delSipMemberPath);
    }
    public final String getUnuseNumberUrl() {
        return buildUrl(unuseNumberPath);
    }

    public final String getCallcenterTreeUrl() {
        return buildUrl("/Talk/Api/getCallcenterTree");
    }

    public final String getCallcenterBellUrl() {
        return buildUrl("/Talk/Api/getCallcenterBell");
    }

    public final String uploadCallcenterBellUrl() {
        return buildUrl("/Talk/Api/uploadCallcenterBell");
    }
    public final String getIntegralUrl() {
        return buildUrl("/Talk/Api/getIntegral");
    }

    public final String applyCallcenterUrl() {
        return buildUrl("/Talk/Api/applyCallcenter");
    }

    public final String getCallCenterResultUrl() {
        return buildUrl("/Talk/Api/getCallCenterResult");
    }
    public final String makeCallcenterBellUrl() {
        return buildUrl("/Talk/Api/makeCallcenterBell");
    }
    public final String getAvailableCallintypeUrl() {
        return buildUrl("/Talk/Api/getAvailableCallintype");
    }

    public static String getEIdUrl(String phone) {
        return "https://" + phone + ":" + sslPort + "/Api/Client/getEId";
    }
    public final String getCustomersUrl() {
        return buildUrl("/Talk/Api/getCustomers");
    }
    public final String getCustomerEventsUrl() {
        return buildUrl("/Talk/Api/getCustomerEvents");
    }
    public final String uploadJsonUrl() {
        return buildUrl("/Talk/Api/uploadJson");
    }
    public final String getEpProfileUrl() {
        return buildUrl("/Talk/Api/getEpProfile");
    }

    /**
     * 获取sip账户信息
     *
     * @return https://sslHost:1047/Api/Client/GetToken_ssl
     */
    public final String getTokenUrl() {
        // Prefers sslHost and otherwise falls back to serverHost. serverHost starts as an empty
        // string, so the host part stays empty until setProfile runs.
        String token = null;
        if (sslHost != null) {
            token = "https://" + sslHost + ":1047/Api/Client/GetToken_ssl";
        } else if (this.serverHost != null) {
            token = "https://" + serverHost + ":1047/Api/Client/GetToken_ssl";
        }
        return token;
    }
    /**
     * These Client API URLs use plain HTTP on httpHost and httpPort; httpPort defaults to 5060
     * until setHttpPort is called.
     */
    public final String getOtherSubentsUrl() {
        return "http://" + this.httpHost + ":" + this.httpPort + "/Api/Client/GetOtherSubents";
    }
    public final String getEpGroupsUrl() {
        return "http://" + this.httpHost + ":" + this.httpPort + "/Api/Client/GetEpGroups";
    }
    public final String getSipMembersUrl() {
        return "http://" + this.httpHost + ":" + this.httpPort + "/Api/Client/GetSipMembers";
    }
    public final String getMemberPhotoUrl() {
        return "http://" + this.httpHost + ":" + this.httpPort+memberPhotoPath;
    }
    /**
     * Static and built only from sslHost, so it needs setSslHost beforehand.
     */
    public static String getBranchInfoUrl() {
        return "https://" + sslHost + ":1047/Api/Client/getBranchInfo_ssl";
    }
    /**
     * Uses the Client upgrade path, unlike getUpgradeInfoUrl, which goes through buildUrl to the
     * Talk path.
     */
    public final String getUpgradeInfoHttpUrl() {
        return "http://" + httpHost + ":" + httpPort + clientUpgradeInfoPath;
    }

    /* Mibevo */
    public final String getMibevoRoomKeyUrl() {
        return buildUrl("/Talk/Mibevo/getRoomKey");
    }
    public final String quitMibevoRoomUrl() {
        return buildUrl("/Talk/Mibevo/quitRoom");
    }
    public final String getRemainLineNumUrl() {
        return buildUrl("/Talk/Mibevo/getRemainLineNum");
    }
    public final String mibevoUserOnlineUrl() {
        return buildUrl("/Talk/Mibevo/userOnline");
    }
    public final String mibevoUserOfflineUrl() {
        return buildUrl("/Talk/Mibevo/userOffline");
    }
    public final String mibevoUpdateTimeUrl() {
        return buildUrl("/Talk/Mibevo/updateTime");
    }

    /**
     * Set from the profile's SIP URI in setProfile or through setSipUri; it starts empty.
     */
    private String sipUri = "";

    /**
     * Both server-list URLs read their host from the server_list_host string resource through the
     * instance's context, so setContext must have been called.
     */
    public static String getSignKeyUrl() {
        return "https://" + getInstance().getServerListHost() + ":1047/Api/Client/getSignKey";
    }

    public static String getMtServerListUrl() {
        return "https://" + getInstance().getServerListHost() + ":1047/Api/Client/getMtServerList";
    }

    /** Host of the server-list service: the setting "server_list_host" (res/values/config.xml). */
    private String getServerListHost() {
        return context.getString(com.obvaren.emicall.R.string.server_list_host);
    }

    /**
     * Joins the domain and HTTPS port with the given path under https. For example, domain srv,
     * port 1047 and membersPath yield host srv, port 1047 and path /Talk/Api/getMembers. Without a
     * context, whatever setRealDomain and setHttpsPort last stored is used. With a context, both
     * static values are overwritten from preferences for all callers.
     */
    public final String buildUrl(String api) {
        // 每次都从本地配置刷新端口和域名
        if (this.context != null) {
            PreferenceStore ps = new PreferenceStore(context);
            httpsPort = ps.getString("server_https_port");
            realDomain = ps.getString("real_domain");
        }
        Logger.info("WebURlUtil", "getUrl server:" + realDomain + "  port:" + httpsPort + " api" + api);
        return "https://" + realDomain + ":" + httpsPort + api;
    }
}

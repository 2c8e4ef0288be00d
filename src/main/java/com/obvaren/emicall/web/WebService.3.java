package com.obvaren.emicall.web;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.Enviroment;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    static PreferencesProviderWrapper prefWrapper;
    private static HttpDownloader downloader = null;
    private Context _context = null;
    List<ContactItem> contactList = new ArrayList<ContactItem>();

    public String getHttpEid(String userName, String password, String switchNumber) {
        String eid = "";

        // step1 http url
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
        String serverUrl = prefWrapper.getPreferenceStringValue("download_server_url");
        String httpUrl = WebURlUtil.getInstance().getHttpEid(serverUrl + ":"
                + "1046");

        // step2 http params
        List<NameValuePair> getEidParams = new ArrayList<NameValuePair>();
        String pwd = MD5Utils.getMD5(password.getBytes());
        NameValuePair unParam = new BasicNameValuePair("un", userName);
        NameValuePair pwdParam = new BasicNameValuePair("pwd", pwd);
        NameValuePair switchParam = new BasicNameValuePair("switchNumber",switchNumber);
        getEidParams.add(unParam);
        getEidParams.add(pwdParam);
        getEidParams.add(switchParam);

        // step3 http request
        InputStream in = null;
        try {
            in = downloader.DownloadByPost(httpUrl, getEidParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("WebService", "getHttpEid()..., url:" + httpUrl + "");
        if (in == null) {
            downloader.closeCurrentConnection();
            return eid;
        }

        // step4 http data stream to string
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String strline = null;
        try {
            strline = reader.readLine();
            while (strline != null) {
                builder.append(strline);
                strline = reader.readLine();
            }

            Log.i("WebService", "getHttpEid received:{" + builder + "}");

            JSONObject jsonObject = new JSONObject(builder.toString());
            int status = jsonObject.getInt("status");
            if (status != 0){
                downloader.closeCurrentConnection();
                return eid;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.closeCurrentConnection();
                return eid;
            }
            eid = data.getString("eid");
        } catch (IOException e) {
            e.printStackTrace();
            return  eid;
        } catch (JSONException e) {
            e.printStackTrace();
            return  eid;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloader.closeCurrentConnection();
        return eid;
    }

    public SipProfile getSelectAccount () {
        SipProfile account = null;
        Cursor c = _context.getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION,
                null, null, null);
        if (c != null && c.moveToFirst()) {
            account = new SipProfile(c);
        }
        if (c != null) {
            c.close();
        }
        return account;
    }

    public void buildAccount(SipProfile account, String server, String port, String userName, String password) {
        if (account == null) {
            return;
        }
        account.display_name = userName.trim();
        String[] strings = (server + ":" + port).split(":");
        account.acc_id = Uri.encode(userName).trim() + " <sip:" + Uri.encode(userName).trim() + "@"
                + strings[0].trim() + ">";
        String regUri = "sip:" + strings[0].trim() + ":" + port;
        account.reg_uri = regUri;
        String proxy = "sip:" + strings[0].trim();
        account.proxies = new String[] {
            regUri
        };
        account.realm = "*";
        account.username = userName.trim();
        account.data = password;
        account.scheme = "Digest";
        account.datatype = 0;
        account.transport = 2;
        account.wizard = "ADVANCED";
    }

    public String parseShortenUrl(String url){
        String str = "";
        HttpGet httpGet = new HttpGet(url);
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                httpResponse.getAllHeaders();
          }
          else{
              Log.v("HttpGet", "HttpGet has exception.");
          }
        }catch(ClientProtocolException e){
          e.printStackTrace();
        }catch(IOException e){
          e.printStackTrace();
        }catch(Exception e){
          e.printStackTrace();
        }
        return str;
    }

    public String getVersion() {
        SipProfile account = getSelectAccount();
        if (account == null) {
            return null;
        }
        HttpDownloader downloader = new HttpDownloader();
        String httpUrl = WebURlUtil.getInstance().getVersionUrl();
        if ( Common.isVersionSpec(_context)) {
            PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(_context);
            String company = prefProviderWrapper.getPreferenceStringValue("province", "Jiangsu");
            httpUrl += "?ep=" + company;
        }
        String version = "";
        InputStream in = null;
        try {
            in = downloader.DownloadByGet(httpUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (in == null) {
            downloader.closeCurrentConnection();
            return version;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String strline = null;
        try {
            strline = reader.readLine();
            while (strline != null) {
                builder.append(strline);
                strline = reader.readLine();
            }
            JSONObject jsonObject = new JSONObject(builder.toString());
            int status = jsonObject.getInt("status");
            if (status != 0){
                downloader.closeCurrentConnection();
                return version;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.closeCurrentConnection();
                return version;
            }
            if(data.has("android")) {
                version = data.getString("android");
            }
            if(data.has("forceAndroid")) {
                version += "," + data.getString("forceAndroid");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloader.closeCurrentConnection();
        return version;
    }

    public String[] getOnlineUser(String groupSet){
        String[] onlineUserUids = null;
        String httpUrl = WebURlUtil.getInstance().getOnlineUserUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
        NameValuePair unParam = new BasicNameValuePair("un", WebURlUtil.getInstance()
                .getUserName());
        NameValuePair pwdParam = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidParam = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
        GetcontactParams.add(unParam);
        GetcontactParams.add(pwdParam);
        GetcontactParams.add(eidParam);
        NameValuePair gidsParam = new BasicNameValuePair("gids[]",groupSet);
        GetcontactParams.add(gidsParam);
        InputStream in = null;
        try {
            in = downloader.DownloadByPost(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (in == null) {
            downloader.closeCurrentConnection();
            return onlineUserUids;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String strline = null;

        try {
            JSONArray jsonArray;
            strline = reader.readLine();
            while (strline != null) {
                builder.append(strline);
                strline = reader.readLine();
            }
            JSONObject jsonObject = new JSONObject(builder.toString());
            int status = jsonObject.getInt("status");
            if (status != 0){
                downloader.closeCurrentConnection();
                return null;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.closeCurrentConnection();
                return null;
            }
            jsonArray = data.getJSONArray("uids");
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            onlineUserUids = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    onlineUserUids[i] = jsonArray.getString(i).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloader.closeCurrentConnection();
        return onlineUserUids;
    }

    public boolean isLoginSucc()
    {
        boolean isSucc = true;
        HttpURLConnection httpConn = null;
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
        String httpUrl = WebURlUtil.getInstance().getContactValidUrl()
                + "?un=" + WebURlUtil.getInstance().getUserName() + "&pwd="
                + pwd + "&eid=" + WebURlUtil.getInstance().getEid();
        try {
            URL myUrl;
            myUrl = new URL(httpUrl);
            httpConn = (HttpURLConnection) myUrl.openConnection();
            httpConn.setConnectTimeout(5 * 1000);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            InputStream in = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String strline = null;

            if(httpConn.getResponseCode() != HttpURLConnection.HTTP_OK){
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                return false;
            }

            try {
                strline = reader.readLine();
                while (strline != null) {
                    builder.append(strline);
                    strline = reader.readLine();
                }
                isSucc = OperationWithJson.getLoginData(builder.toString());

                // the request url carries the password hash, so only the base url is logged
                Log.i("WebService", "isLoginSucc()..., enter, url:" + WebURlUtil.getInstance().getContactValidUrl() + "\n, respCode=" + httpConn.getResponseCode() + ", received:{" + builder.toString() + "}");

                in.close();
            } catch (IOException e) {
                isSucc = false;
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSucc = false;
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return isSucc;
    }

    public List<ContactItem> downloadAllMembers(List<NameValuePair> GetcontactParams,String firstId)
    {
        // Post
        Log.i("WebService", "HTTP Post to download all Contacts!");
        if(firstId != null && firstId.equals("-1")){
            contactList.clear();
        }
        NameValuePair amountParam = new BasicNameValuePair("amount", "1000");
        GetcontactParams.add(amountParam);
        NameValuePair firstParam = new BasicNameValuePair("first", firstId);
        GetcontactParams.add(firstParam);
        InputStream contactAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getContactsAllUrl(), GetcontactParams);
        Log.i("WebService",  "getContactsAllUrl " + WebURlUtil.getInstance().getContactsAllUrl() + GetcontactParams);
        if (contactAllInputStream == null)
        {
            downloader.closeCurrentConnection();
            return null;
        }
        Log.i("WebService", "HTTP Post Finished!");
        List<ContactItem> lst = new ArrayList<ContactItem>();
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
        int Total = OperationWithJson.getAllWebContactOld(contactAllInputStream, _context, lst, prefWrapper.getPreferenceStringValue("ep_id", null));
        if (lst.size() == 0) {
            downloader.closeCurrentConnection();
            return null;
        }

        try {
            contactAllInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloader.closeCurrentConnection();
        contactList.addAll(lst);
        Log.i("WebService","lst size " + lst.size() + " " +Total);
        //分页保护
        if(Total > 1000){
            GetcontactParams.remove(firstParam);
            String nextId;
            if (Enviroment.get().isSuper()) {
                nextId = String.valueOf(lst.get(lst.size() -1).UID % 10000);
            }else {
                nextId = String.valueOf(lst.get(lst.size() -1).UID);
            }
            downloadAllMembers(GetcontactParams,nextId);
        }
        Log.i("WebService", "Total:" + Total + ",got:" + contactList.size());
        if(Total < 0 || Total >  contactList.size()) {
            return null;
        }

        return contactList;
    }

    public ContactItem downloadMember(List<NameValuePair> GetcontactParams, String uid, boolean isLocalEnterprse, String esn) {
        // Post
        Log.i("WebService", "HTTP Post to download Contact " + uid);
        ContactItem contact = null;
        NameValuePair uidsParam = new BasicNameValuePair("uids[]", uid);
        GetcontactParams.add(uidsParam);
        InputStream contactInputStream = downloader.DownloadByPost(
                isLocalEnterprse ? WebURlUtil.getInstance().getContactsAllUrl()
                        : WebURlUtil.getInstance().getSipContactsAllUrl(), GetcontactParams);
        if (contactInputStream == null)
        {
            downloader.closeCurrentConnection();
            return null;
        }
        Log.i("WebService", "downloadMember  uid " + WebURlUtil.getInstance().getContactsAllUrl() + " " + GetcontactParams);
        Log.i("WebService", "HTTP Post Finished!");

        byte[] returnBytes = FileUtils.getBytesFromInputStream(contactInputStream);
        if (returnBytes == null)
        {
            downloader.closeCurrentConnection();
            return null;
        }
        String contactStrData = new String(returnBytes);
        JSONArray data;
        Log.v("WebService", "downloadMember:" + contactStrData);

        try {
            JSONObject jsonObject = new JSONObject(contactStrData);
            if (isLocalEnterprse) {
                data = jsonObject.getJSONArray("data");
            } else {
                data = jsonObject.getJSONObject("data").getJSONArray("members");
            }
            for (int i = 0; i < data.length(); i++) {
                String nodes = data.optString(i);
                JSONObject dataObject = new JSONObject(nodes);
                contact = OperationWithJson.getSingleContact(dataObject, _context);
                contact.esn = esn;
                if (!TextUtils.isEmpty(esn)) {
                    contact.UID = prefWrapper.getPreferenceIntegerValue(esn, 0) * 10000 + contact.UID;
                }
                if (TextUtils.isEmpty(contact.groups)) {
                    if (prefWrapper.getPreferenceBooleanValue("IS_SUPER_IP", false)) {
                        contact.groups = String.valueOf(prefWrapper.getPreferenceIntegerValue(esn, 0) * 10000 + 9999);
                    } else {
                        contact.groups = "";
                    }
                } else {
                    String[] split = contact.groups.split(",");
                    StringBuilder builder = new StringBuilder();
                    for (String s : split) {
                        if (!TextUtils.equals(s,"") && !TextUtils.isEmpty(esn)) {
                            builder.append(String.valueOf(prefWrapper.getPreferenceIntegerValue(esn, 0) * 10000
                                    + Integer.valueOf(s)));
                            builder.append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(esn)) {
                        contact.groups = builder.toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                downloader.closeCurrentConnection();
                contactInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    public List<ContactItem> downloadAllSipMembers(String id,String eid,String tok, String firstId,List<WebGroup> groups)
    {
        // Post
        Log.i("WebService", "HTTP Post to download all Contacts!");
        List<ContactItem> allContactLst = new ArrayList<ContactItem>();
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);

        for (WebGroup w : groups){
            List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
            NameValuePair eidParam = new BasicNameValuePair("eid", eid);
            NameValuePair tokenParam = new BasicNameValuePair("token", tok);
            GetcontactParams.add(eidParam);
            GetcontactParams.add(tokenParam);
            NameValuePair uid = new BasicNameValuePair("uid", prefWrapper.getPreferenceStringValue("uid"));
            NameValuePair esn = new BasicNameValuePair("esnhead", prefWrapper.getPreferenceStringValue("ep_id", null));
            String superEsn = prefWrapper.getPreferenceStringValue("super_id", null);
            GetcontactParams.add(new BasicNameValuePair("supent_id", superEsn));
            GetcontactParams.add(uid);
            GetcontactParams.add(esn);
            NameValuePair target_esn = new BasicNameValuePair("target-esnhead", w.esn);
            GetcontactParams.add(target_esn);
            InputStream contactAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getSipContactsAllUrl(), GetcontactParams);
            if (contactAllInputStream == null)
            {
                downloader.closeCurrentConnection();
                return null;
            }
            OperationWithJson.getAllWebContact(contactAllInputStream, _context, allContactLst, w.esn);
            if (allContactLst.size() == 0) {
                downloader.closeCurrentConnection();
                return null;
            }

            try {
                contactAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            downloader.closeCurrentConnection();
        }

        return allContactLst;
    }

    public List<WebGroup> downloadAllGroups(List<NameValuePair> GetcontactParams, String esn){
        InputStream groupsAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getGoupsAllUrl(), GetcontactParams);
        List<WebGroup> list;
        if (groupsAllInputStream == null){
            downloader.closeCurrentConnection();
            list = null;
        }else {

            list =  OperationWithJson.getAllGroup(groupsAllInputStream,_context, esn);

            try {
                groupsAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.closeCurrentConnection();
        }
        return list;
    }

    public List<WebGroup> downloadAllGroups(List<NameValuePair> GetcontactParams){
        InputStream groupsAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getGoupsAllUrl(), GetcontactParams);
        List<WebGroup> list;
        if (groupsAllInputStream == null){
            downloader.closeCurrentConnection();
            list = null;
        }else {

            list =  OperationWithJson.getAllGroup(groupsAllInputStream, _context);

            try {
                groupsAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.closeCurrentConnection();
        }
        return list;
    }

    public List<WebGroup> downloadEpGroups(List<NameValuePair> GetcontactParams, WebGroup wg){
        InputStream groupsAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getEpGoupsAllUrl(), GetcontactParams);
        List<WebGroup> lsts;
        if (groupsAllInputStream == null){
            downloader.closeCurrentConnection();
            lsts = null;
        }else {

            lsts = OperationWithJson.getAllGroup(groupsAllInputStream, _context, wg.n_esnhead);
            if (lsts != null){
                for (WebGroup group : lsts){
                    if (group.PID.equals("0")){
                        group.PID = String.valueOf(wg.n_gid);
                    }
                    ContentValues values = groupToContents(group);
                    DBHelper.getInstance().insertGroup(values);
                }
            }
            try {
                groupsAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.closeCurrentConnection();
        }
        return lsts;
    }

}

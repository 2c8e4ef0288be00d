package com.obvaren.emicall.web;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.ContactManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.db.DbUtils;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

  public class CheckinResult {
    public String status;
    public String time;
    public String type;
    public String randkey;
  }

  private Context _context = null;
  private static HttpDownloader downloader = null;
  static PreferencesProviderWrapper prefWrapper;

  /**
   * Downloads the contacts of the groups from the server.
   * 
   * @param GetcontactParams
   */
  public List<ContactGroup> downloadGroupContacts(
      List<NameValuePair> GetcontactParams) {

    List<ContactGroup> cgs = null;

    InputStream groupsAllInputStream = downloader.DownloadByPost(
        WebURlUtil.getInstance().getGroupContactsUrl(), GetcontactParams);
    if (null == groupsAllInputStream) {
        downloader.closeCurrentConnection();
        cgs = null;
    } else {

      cgs = OperationWithJson.getAllGroupContacts(groupsAllInputStream,
          _context);
      try {
        groupsAllInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.closeCurrentConnection();
    }

    return cgs;
  }

  public InputStream DownloadByPost(String httpUrl,
      List<NameValuePair> GetcontactParams) {
    InputStream groupsAllInputStream = downloader.DownloadByPost(httpUrl,
        GetcontactParams);

    if (null == groupsAllInputStream) {
      downloader.closeCurrentConnection();
      groupsAllInputStream = null;
    }
    return groupsAllInputStream;
  }

  public void closeCurrentConnection() {
    downloader.closeCurrentConnection();
  }

  public Bitmap downloadImage(List<NameValuePair> GetImageParams) {
    Bitmap mBitmap = null;
    InputStream webContactImageInputStream = downloader.DownloadByPost(
        WebURlUtil.getInstance().getContactGetImage(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.closeCurrentConnection();
    } else {
      byte[] bitArr = FileUtils.getBytesFromInputStream(webContactImageInputStream);
      if (bitArr != null) {
        mBitmap = BitmapFactory.decodeByteArray(bitArr, 0, bitArr.length);
      }
      try {
        webContactImageInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.closeCurrentConnection();

      int width_height = Common.getScale(_context, 2);

      // 调整第二个参数,即可调整图片的大小
      mBitmap = FileUtils.zoomImg(mBitmap, width_height, width_height);
    }
    return mBitmap;
  }

  public InputStream downloadImageToStream(List<NameValuePair> GetImageParams) {
    InputStream webContactImageInputStream = downloader.DownloadByPost(
        WebURlUtil.getInstance().getContactGetImage(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.closeCurrentConnection();
      webContactImageInputStream = null;
    }
    return webContactImageInputStream;
  }

  public InputStream downloadSuperImageToStream(List<NameValuePair> GetImageParams) {
    InputStream webContactImageInputStream = downloader.DownloadByPost(
        WebURlUtil.getInstance().getSipContactsAllPhotoUrl(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.closeCurrentConnection();
      webContactImageInputStream = null;
    }
    return webContactImageInputStream;
  }

  /**
   * Asks the server for contact updates; returns the received JSON text, or null
   * when nothing was received or its data is empty.
   * 
   * @param GetcontactParams
   */
  public String isSyncData(List<NameValuePair> GetcontactParams) {
    InputStream groupsAllInputStream = downloader
        .DownloadByPost(WebURlUtil.getInstance().getContactUpdateUrl(),
            GetcontactParams);
    String jsonUpd = null;
    boolean IsFresh = false;
    Log.i("WebService", "SyncData " + WebURlUtil.getInstance().getContactUpdateUrl()
        + " " + GetcontactParams);
    if (null == groupsAllInputStream) {
      IsFresh = false;
      downloader.closeCurrentConnection();
    } else {
      byte[] b = FileUtils.getBytesFromInputStream(groupsAllInputStream);
      jsonUpd = new String(b);
      IsFresh = OperationWithJson.isDataNotNull(jsonUpd);
      try {
        groupsAllInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.closeCurrentConnection();
    }

    return IsFresh ? jsonUpd : null;
  }

  public boolean updateGroupName(String name, String esn) {
    ContentValues values = new ContentValues();
    values.put("Name", name);
    boolean updateResult = _context.getContentResolver().update(
        ContactManager.GROUPS_ID_URI_BASE, values,
        " type = ? AND Description = ?", new String[] { esn,
            "sub" }) > 0;
    return updateResult;
  }

  public List<WebGroup> downloadAllEnterprises(String id, String eid,
      String token, String ep_id) {
    List<WebGroup> webGroupList = null;
    PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
    List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();

    NameValuePair m = new BasicNameValuePair("uid",
        prefWrapper.getPreferenceStringValue("uid"));
    NameValuePair port = new BasicNameValuePair("eid", eid);
    NameValuePair tok = new BasicNameValuePair("token", token);
    NameValuePair esn = new BasicNameValuePair("esnhead", ep_id);
    GetcontactParams.add(m);
    GetcontactParams.add(new BasicNameValuePair("supent_id", prefWrapper.getPreferenceStringValue("super_id", null)));
    GetcontactParams.add(port);
    GetcontactParams.add(tok);
    GetcontactParams.add(esn);
    InputStream groupsAllInputStream = downloader.DownloadByPost(
        WebURlUtil.getInstance().getEnterprisesAllUrl(), GetcontactParams);
    if (null == groupsAllInputStream) {
        downloader.closeCurrentConnection();
        webGroupList = null;
    } else {
      webGroupList = OperationWithJson.getAllEnterprise(groupsAllInputStream,
          _context);
      if (null == webGroupList) {
          webGroupList = null;
      } else {
        for (WebGroup w : webGroupList) {
          ContentValues values = groupToContents(w);
          DBHelper.getInstance().insertGroup(values);
          // download all sip groups
          List<NameValuePair> GetGroupParams = new ArrayList<NameValuePair>();
          GetGroupParams.add(m);
          GetGroupParams.add(port);
          GetGroupParams.add(tok);
          NameValuePair sub_esn = new BasicNameValuePair("target-esnhead", w.esn);
          NameValuePair self_esn = new BasicNameValuePair("esnhead", ep_id);
          GetGroupParams.add(sub_esn);
          GetGroupParams.add(self_esn);
          GetGroupParams.add(new BasicNameValuePair("supent_id", prefWrapper.getPreferenceStringValue("super_id", null)));
          downloadEpGroups(GetGroupParams, w);
        }
        try {
          groupsAllInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        downloader.closeCurrentConnection();
      }
    }
    return webGroupList;
  }

  private ContentValues groupToContents(WebGroup group) {
    ContentValues values = new ContentValues();
    values.put("GID", group.GID);
    values.put("Name", group.Name);
    values.put("PID", group.PID);
    values.put("level", group.level);
    values.put("oid", group.oid);
    values.put("Type", group.esn);
    values.put("Description", group.Description);
    values.put("n_gid", Integer.valueOf(group.n_gid));
    values.put("n_esnhead", group.n_esnhead);
    values.put("n_eid", group.n_eid);
    return values;
  }

  public StringRequest downloadSuperEnterprise(List<NameValuePair> params) {
    InputStream groupsAllInputStream = downloader.DownloadByPost(
            WebURlUtil.getInstance().getSuperEnterpriseUrl(), params);
    if (null == groupsAllInputStream) {
      downloader.closeCurrentConnection();
    } else {
      try {
        byte[] returnBytes = FileUtils.getBytesFromInputStream(groupsAllInputStream);
        if (null == returnBytes) {
          downloader.closeCurrentConnection();
        } else {
          String resultStrData = new String(returnBytes);
          Log.i("WebService", "downloadSuperEnterprise:" + resultStrData);
          JSONObject jsonObject = new JSONObject(resultStrData);
          String data = jsonObject.getString("data");
          JSONObject dataObject = new JSONObject(data);

          if (null != dataObject) {
            String name = dataObject.getString("supent_name");
            String sup_ip = dataObject.getString("supent_ip");
            String sup_id = dataObject.getString("supent_id");
            String sup_port = dataObject.getString("supent_port");
            String ep_id = dataObject.getString("esnhead");
            prefWrapper.setPreferenceStringValue("super_ip", sup_ip);
            prefWrapper.setPreferenceStringValue("ep_id", ep_id);
            prefWrapper.setPreferenceStringValue("super_id", sup_id);
            prefWrapper.setPreferenceStringValue("super_port", sup_port);
            prefWrapper.setPreferenceStringValue("super_name", name);

            WebMeeting n_all = DBHelper.getInstance().getWebMeetingByMid("n_all");
            if (n_all != null) {
              n_all.setMname(name);
            }

            WebURlUtil.getInstance().setSup_server(
                    prefWrapper.getPreferenceStringValue("super_ip"));
            WebURlUtil.getInstance().setSup_port(
                    prefWrapper.getPreferenceStringValue("super_port"));
            getToken(ep_id);
            prefWrapper.setPreferenceBooleanValue("IS_SUPER_IP", true);
            prefWrapper.setPreferenceStringValue("HAS_SET", "has_set");
          } else {
            prefWrapper.setPreferenceBooleanValue("IS_SUPER_IP", false);
            prefWrapper.setPreferenceStringValue("HAS_SET", "has_set");
          }
          EmiCallApplication.getInstance().sendBroadcast(
              new Intent("CLEAR_MESSAGE_ACCOUT"));
        }
      } catch (Exception e) {
        // the connection and the stream are closed in finally
      } finally {
        try {
          downloader.closeCurrentConnection();
          groupsAllInputStream.close();
          groupsAllInputStream = null;
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * Syncs the sub enterprises of the super enterprise: adds new ones with their
   * groups and contacts, applies the reported changes and removes the local ones
   * the server no longer reports.
   *
   * @param GetcontactParams
   */
  public boolean isSyncSuperData(List<NameValuePair> GetcontactParams) {
    InputStream groupsAllInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getUpgradeUrl(), GetcontactParams);
    boolean isFresh = false;
    if (null == groupsAllInputStream) {
      downloader.closeCurrentConnection();
    } else {
      try {
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
        byte[] returnBytes = FileUtils.getBytesFromInputStream(groupsAllInputStream);
        String resultStrData = new String(returnBytes);
        JSONObject jsonObject = new JSONObject(resultStrData);
        Log.i("WebService", "sync..., received:{" + resultStrData + "}");
        String status = jsonObject.getString("status");
        if (status.equals("0")) {
          String data = jsonObject.getString("data");
          JSONObject dataObject = new JSONObject(data);
          if (dataObject.has("supent_name")) {
            String supent_name = dataObject.getString("supent_name");
            prefWrapper.setPreferenceStringValue("super_name", supent_name);
          }
          String sub_eps = dataObject.getString("sub_eps");
          JSONArray array = new JSONArray(sub_eps);
          String syncId = "";
          String syncTime = "";
          List<WebGroup> localSubGroups = DbUtils.query(_context, ContactManager.GROUPS_URI);
          String esnSelf = prefWrapper.getPreferenceStringValue("ep_id");
          Map<String, WebGroup> localSubGroupMappings = new HashMap<String, WebGroup>();
          for (WebGroup group : localSubGroups) {
            if (!group.esn.equals(esnSelf)) {
              localSubGroupMappings.put(group.esn, group);
            }
          }
          for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String eid = "";
            String esn = "";
            String name = "";
            if (object.has("eid")) {
              eid = object.getString("eid");
            }
            if (object.has("esnhead")) {
              esn = object.getString("esnhead");
            }
            if (object.has("epname")) {
              name = object.getString("epname");
              updateGroupName(name, esn);
            }

            if (!localSubGroupMappings.containsKey(esn)) {

              DBHelper.getInstance().beginTransaction();
              final WebGroup group = OperationWithJson.getSingleEnterprise(_context, eid, esn, name);
              ContentValues values = groupToContents(group);
              DBHelper.getInstance().insertGroup(values);
              List<NameValuePair> GetGroupParams = new ArrayList<NameValuePair>();
              NameValuePair m = new BasicNameValuePair("uid",
                  prefWrapper.getPreferenceStringValue("uid"));
              NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
              NameValuePair tok = new BasicNameValuePair("token",
                  prefWrapper.getPreferenceStringValue("emicall_token"));
              GetGroupParams.add(m);
              GetGroupParams.add(port);
              GetGroupParams.add(tok);
              NameValuePair sub_esn = new BasicNameValuePair("target-esnhead", group.esn);
              NameValuePair self_esn = new BasicNameValuePair("esnhead", esnSelf);
              GetGroupParams.add(sub_esn);
              GetGroupParams.add(self_esn);
              GetGroupParams.add(new BasicNameValuePair("supent_id", prefWrapper.getPreferenceStringValue("super_id", null)));
              downloadEpGroups(GetGroupParams, group);

              // download all sip contacts
              ArrayList<WebGroup> groups = new ArrayList<WebGroup>();
              groups.add(group);
              final List<ContactItem> webContactLst = WebService.getInstance(_context)
                  .downloadAllSipMembers(
                      WebURlUtil.getInstance().getUserName(),
                      WebURlUtil.getInstance().getEid(),
                      prefWrapper.getPreferenceStringValue("emicall_token"),
                      "-1", groups);
              WebContactInfo.getInstance().addContactList(webContactLst);
              DBHelper.getInstance().insertContacts(webContactLst);
              for (ContactItem contact : webContactLst) {
                DBHelper.getInstance().insertGroupOfContacts(contact);
              }
              DBHelper.getInstance().endTransaction();
            } else {
              localSubGroupMappings.remove(esn);
            }

            if (object.has("syncId")) {
              String value = object.getString("syncId");
              if (TextUtils.isEmpty(syncId) || Integer.valueOf(syncId) > Integer.valueOf(value)) {
                syncId = value;
              }
            }
            if (object.has("syncTime")) {
              String value = object.getString("syncTime");
              if (TextUtils.isEmpty(syncTime) || Integer.valueOf(syncTime) > Integer.valueOf(value)) {
                syncTime = value;
              }
            }

            if (object.has("deleteUids")) {
              JSONArray ja = new JSONArray(object.getString("deleteUids"));
              if (ja.length() > 0) {
                isFresh |= syncDeleteSuperContact(esn, ja);
              }
            }
            if (object.has("deleteGids")) {
              JSONArray ja = new JSONArray(object.getString("deleteGids"));
              if (ja.length() > 0) {
                isFresh |= syncDeleteSuperGroups(esn, ja);
              }
            }
            if (object.has("groups")) {
              JSONArray ja = new JSONArray(object.getString("groups"));
              if (ja.length() > 0) {
                isFresh |= syncSuperGroups(esn, eid, ja);
              }
            }
            if (object.has("members")) {
              JSONArray ja = new JSONArray(object.getString("members"));
              if (ja.length() > 0) {
                isFresh |= syncSuperContacts(esn, ja);
              }
            }
          }
          Iterator<Map.Entry<String, WebGroup>> iter = localSubGroupMappings.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, WebGroup> entry = (Map.Entry<String, WebGroup>) iter.next();
            String key = entry.getKey();
            int GID = prefWrapper.getPreferenceIntegerValue(key, 0);
            _context.getContentResolver().delete(ContactManager.GROUPS_ID_URI_BASE, " GID = ? ", new String[] { String.valueOf(GID) });
            List<WebGroup> groups = DbUtils.query(_context, ContactManager.GROUPS_ID_URI_BASE, " GID like ? ", new String[] { String.valueOf(GID) + "%" });
            _context.getContentResolver().delete(ContactManager.GROUPS_ID_URI_BASE, " GID like ? ", new String[] { String.valueOf(GID) + "%" });
            for (WebGroup group : groups) {
              DBHelper.getInstance().syncWebContactOfGroup(group.GID);
            }
            List<ContactItem> contactItems = DbUtils.queryContacts(_context, ContactManager.CONTACTS_URI, " UID like ? ", new String[] { String.valueOf(GID) + "%" });
            _context.getContentResolver().delete(ContactManager.CONTACTS_URI, " UID like ? ", new String[] { String.valueOf(GID) + "%" });
            for (ContactItem contactItem : contactItems) {
              DBHelper.getInstance().deleteContactGroupDataByUid("contactgroup", contactItem.UID);
            }
          }
          prefWrapper.setPreferenceStringValue("SYNC_ID", syncId);
          prefWrapper.setPreferenceStringValue("SYNC_TIME", syncTime);
          groupsAllInputStream.close();
          isFresh = true;
        } else {
          groupsAllInputStream.close();
        }

      } catch (Exception e) {
        e.printStackTrace();
        isFresh = false;
      }
      downloader.closeCurrentConnection();
    }

    return isFresh ? true : false;
  }

  public CheckinResult checkin(double longtitude, double latitude, String location, String randkey, String photoLink, String info) {
    CheckinResult ciResult = new CheckinResult();
    String httpUrl = WebURlUtil.getInstance().getCheckinUrl();
    List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
    String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
    NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
    NameValuePair p = new BasicNameValuePair("pwd", pwd);
    NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
    GetcontactParams.add(m);
    GetcontactParams.add(p);
    GetcontactParams.add(port);
    NameValuePair longPair = new BasicNameValuePair("longtitude", "" + longtitude);
    NameValuePair latiPair = new BasicNameValuePair("latitude", "" + latitude);
    NameValuePair locPair = new BasicNameValuePair("location", "" + location);
    GetcontactParams.add(longPair);
    GetcontactParams.add(latiPair);
    GetcontactParams.add(locPair);
    if (!TextUtils.isEmpty(randkey)) {
      NameValuePair randPair = new BasicNameValuePair("randkey", randkey);
      GetcontactParams.add(randPair);
    }
    if (!TextUtils.isEmpty(photoLink)) {
      NameValuePair photoPair = new BasicNameValuePair("photo", photoLink);
      GetcontactParams.add(photoPair);
    }
    if (!TextUtils.isEmpty(info)) {
      NameValuePair infoPair = new BasicNameValuePair("info", info);
      GetcontactParams.add(infoPair);
    }
    InputStream groupsAllInputStream = null;
    try {
      groupsAllInputStream = downloader.DownloadByPost(httpUrl, GetcontactParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (null == groupsAllInputStream) {
      downloader.closeCurrentConnection();
      ciResult = null;
    } else {
      byte[] returnBytes = FileUtils.getBytesFromInputStream(groupsAllInputStream);
      if (null == returnBytes) {
        downloader.closeCurrentConnection();
        ciResult = null;
      } else {
        String resultData = new String(returnBytes);
        Log.i("WebService", "checkin()..., received:" + resultData);
        try {
          JSONObject jb = new JSONObject(resultData);
          ciResult.status = jb.getString("status");
          ciResult.time = jb.getString("info");
          JSONObject jbData = jb.getJSONObject("data");
          ciResult.type = jbData.getString("s_status");
          ciResult.randkey = jbData.getString("randkey");
        } catch (Exception e) {
          Log.i("WebService", "checkin()..., Exception:" + e.toString());
          return null;
        }
        try {
          groupsAllInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return ciResult;
  }

}

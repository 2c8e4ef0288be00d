package com.obvaren.emicall.web;
import com.obvaren.emicall.models.Activiness;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    private static HttpDownloader downloader = null;


    public String deleteCompanyAddr(String caId) {
        HttpDownloader httpDownloader = new HttpDownloader();
        String url = WebURlUtil.getInstance().deleteCompanyAddr();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // pwd param
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
        NameValuePair caIdName = new BasicNameValuePair("caId", caId);
        GetcontactParams.add(userName);
        GetcontactParams.add(pwdName);
        GetcontactParams.add(eidName);
        GetcontactParams.add(caIdName);
        InputStream contactInputStream = null;
        try {
            contactInputStream = httpDownloader.DownloadByPost(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (contactInputStream == null) {
            httpDownloader.closeCurrentConnection();
            return null;
        }
        byte[] bytes = FileUtils.getBytesFromInputStream(contactInputStream);
        if (bytes == null) {
            httpDownloader.closeCurrentConnection();
            return null;
        }
        String contactStrData = new String(bytes);

        Log.i("WebService", "deleteCompanyAddr()..., received:" + contactStrData);
        String contactStr = null;
        try {
            JSONObject jb = new JSONObject(contactStrData);
            contactStr = jb.getString("status");
        } catch (Exception e2) {
            Log.e("WebService", "deleteCompanyAddr()..., Exception:" + e2.toString());
            contactStr = null;
        } finally {
            try {
                Log.i("WebService", "deleteCompanyAddr()..., finally:");
                if (httpDownloader != null) {
                    httpDownloader.closeCurrentConnection();
                }
                contactInputStream.close();
            } catch (IOException e) {
                Log.e("WebService", "deleteCompanyAddr()..., finally...IOException: ");
                e.printStackTrace();
            }
        }
        return contactStr;
    }

    public List<String> getMeetingRoomType() {
        List<String> list = new ArrayList<String>();

        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // pwd param
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());

        GetcontactParams.add(userName);
        GetcontactParams.add(pwdName);
        GetcontactParams.add(eidName);

        InputStream contactInputStream = null;
        try {
            contactInputStream = downloader.DownloadByPost(WebURlUtil.getInstance().getMeetingBridgeUrl(),
                    GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (null == contactInputStream) {
            downloader.closeCurrentConnection();
            return null;
        }
        byte[] bytes = FileUtils.getBytesFromInputStream(contactInputStream);
        if (bytes == null) {
            downloader.closeCurrentConnection();
            return null;
        }
        String meetingStrData = new String(bytes);

        Log.i("WebService", "Returned:" + meetingStrData);

        try {
            JSONObject jb = new JSONObject(meetingStrData);
            if (jb.equals(""))
                return null;
            String status = jb.getString("status");

            if (!status.equals("0"))
                return null;

            JSONArray jsonArray = jb.getJSONArray("data");
            if (null == jsonArray)
                return null;

            for (int i = 0; i < jsonArray.length(); i++) {

                String type = jsonArray.getString(i);
                list.add(type);

            }

        } catch (Exception e) {
            return null;
        }

        try {
            contactInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        downloader.closeCurrentConnection();
        return list;
    }

    public boolean deleteContact(String UID) {
        String url = WebURlUtil.getInstance().deleteMemberUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // pwd param
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());

        GetcontactParams.add(userName);
        GetcontactParams.add(pwdName);
        GetcontactParams.add(eidName);
        NameValuePair UIDValue = new BasicNameValuePair("uid", UID);
        GetcontactParams.add(UIDValue);

        InputStream contactInputStream = null;
        try {
            contactInputStream = downloader.DownloadByPost(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        boolean result = false;
        if (contactInputStream == null) {
            downloader.closeCurrentConnection();
            return false;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(contactInputStream));
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            Log.i("WebService", "deleteContact received:{" + builder + "}");
            JSONObject jb = new JSONObject(builder.toString());
            int status = jb.getInt("status");
            if (status != 0) {
                downloader.closeCurrentConnection();
                return false;
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        downloader.closeCurrentConnection();
        return result;
    }

    public int updateContact(ContactItem contact, List<String> list) {
        int status = 0;
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

            map.put("un", WebURlUtil.getInstance().getUserName());
            map.put("pwd", password);
            map.put("eid", WebURlUtil.getInstance().getEid());

            String jsonStr = OperationWithJson.changeWebContactToJson(contact, list);
            Log.i("WebService", "changeWebContact json " + jsonStr);

            if (jsonStr != null) {
                StringBuffer sb = UpLoadUtil.uploadFileGetInputStream(WebURlUtil.getInstance().getUploadContact(),
                        jsonStr.getBytes(), map, new Date().getTime() + ".txt");
                Log.i("WebService", "updateContact Return:" + sb);
                JSONObject jsonObject = new JSONObject(sb.toString());
                status = jsonObject.getInt("status");
                Log.i("WebService", "updateContact Status:" + status);
            } else {
                Log.i("WebService", "No fields changed!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    public int updateContacts(List<ContactItem> contacts,List<String> list,String type,boolean isNationalGroupMember) {
        int status = 0;
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

            map.put("un", WebURlUtil.getInstance().getUserName());
            map.put("pwd", password);
            map.put("eid", WebURlUtil.getInstance().getEid());

            String jsonStr = OperationWithJson.changeWebContactsToJson(contacts,list,type,isNationalGroupMember);
            Log.i("WebService", "changeWebContacts json " + jsonStr);

            if (jsonStr != null) {
                StringBuffer sb = UpLoadUtil.uploadFileGetInputStream(WebURlUtil.getInstance().getUploadContacts(),
                        jsonStr.getBytes(), map, new Date().getTime() + ".txt");
                Log.i("WebService", "updateContacts Return:" + sb);
                JSONObject jsonObject = new JSONObject(sb.toString());
                status = jsonObject.getInt("status");
                Log.i("WebService", "updateContacts Status:" + status);
            } else {
                Log.i("WebService", "No fields changed!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    public int uploadActiviness(Activiness act) {
        int status = 0;
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

            map.put("un", WebURlUtil.getInstance().getUserName());
            map.put("pwd", password);
            map.put("eid", WebURlUtil.getInstance().getEid());

            String jsonStr = OperationWithJson.changeActivinessToJson(act);
            Log.i("WebService", "changeWebContact json " + jsonStr);

            if (jsonStr != null) {
                StringBuffer sb = UpLoadUtil.uploadFileGetInputStream(WebURlUtil.getInstance().getUploadContact(),
                        jsonStr.getBytes(), map, new Date().getTime() + ".txt");
                Log.i("WebService", "uploadActiviness Return:" + sb);
                JSONObject jsonObject = new JSONObject(sb.toString());
                status = jsonObject.getInt("status");
                Log.i("WebService", "uploadActiviness Status:" + status);
            } else {
                Log.i("WebService", "No fields changed!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;

    }

    public List<String> getFreeNumberList() {
        List<String> freeNumberList = null;
        String url = WebURlUtil.getInstance().getFreeNumberUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // pwd param
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());

        GetcontactParams.add(userName);
        GetcontactParams.add(pwdName);
        GetcontactParams.add(eidName);

        InputStream contactInputStream = null;
        try {
            contactInputStream = downloader.DownloadByPost(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (contactInputStream == null) {
            downloader.closeCurrentConnection();
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(contactInputStream));
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            Log.i("WebService", "getFreeNumberList received:{" + builder + "}");
            JSONObject jb = new JSONObject(builder.toString());
            int status = jb.getInt("status");
            if (status != 0) {
                downloader.closeCurrentConnection();
                return null;
            }
            JSONObject data = jb.getJSONObject("data");
            if (data == null) {
                downloader.closeCurrentConnection();
                return null;
            }
            freeNumberList = OperationWithJson.getFreeNumberList(data);
        } catch (IOException e) {
            e.printStackTrace();
            return freeNumberList;
        } catch (JSONException e) {
            e.printStackTrace();
            return freeNumberList;
        }
        try {
            contactInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        downloader.closeCurrentConnection();
        return freeNumberList;

    }

    public EnterpriseRings getCallcenterTree() {
        EnterpriseRings enterpriseRings = new EnterpriseRings();
        String contactStr = null;
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        List<NameValuePair> GetTreeParams = new ArrayList<NameValuePair>();
        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());

        GetTreeParams.add(userName);
        GetTreeParams.add(pwdName);
        GetTreeParams.add(eidName);

        Log.i("WebService",
                "getCallcenterTree()..., mobile:{" + WebURlUtil.getInstance().getUserName() + "}, pwd :{"
                        + "***" + "}, port:{" + WebURlUtil.getInstance().getPort()
                        + "}, bId :{0} url " + WebURlUtil.getInstance().getCallcenterTree());
        contactStr = HttpUrlUtil.sendGetRequest(WebURlUtil.getInstance().getCallcenterTree(), GetTreeParams);

        try {
            JSONObject jb = new JSONObject(contactStr);
            Log.i("WebService", "getCallcenterTree()..., received:{" + contactStr + "}");
            JSONObject data = jb.getJSONObject("data");
            if (null == data)
                return null;
            String applyTime = data.getString("applyTime");
            enterpriseRings.applyTime = applyTime;
            JSONArray treeNodes = data.getJSONArray("treeNodes");
            enterpriseRings.nodes = treeNodes.toString();
            enterpriseRings.parserTreeNodes(treeNodes);
            if (treeNodes.length() > 0) {
                Log.i("WebService", "treeNodes.getString(0) " + treeNodes.optString(0) + " nodes "
                        + enterpriseRings.nodes);
                enterpriseRings.node = treeNodes.getString(0).substring(1, treeNodes.getString(0).length() - 1);
            }

        } catch (Exception e) {
            Log.e("WebService", "treeNodes.getString(0) " + e);
            e.printStackTrace();
            return null;
        }
        return enterpriseRings;

    }

    public String getCallcenterBell(String applyTime, String bellName) {
        String result = null;
        List<NameValuePair> getCallBellParams = new ArrayList<NameValuePair>();
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
        NameValuePair bId = new BasicNameValuePair("bId", "0");
        NameValuePair applyTimeValue = new BasicNameValuePair("applyTime", applyTime);

        getCallBellParams.add(userName);
        getCallBellParams.add(pwdName);
        getCallBellParams.add(eidName);
        getCallBellParams.add(bId);
        getCallBellParams.add(applyTimeValue);

        Log.i("WebService", "getCallcenterBell()..., mobile:{" + WebURlUtil.getInstance().getUserName() + "}"
                + ", pwd :{" + "***" + "}" + ", port:{"
                + WebURlUtil.getInstance().getPort() + "}" + ", bId :{" + "0" + "}" + ", applyTime:{" + applyTime
                + "}" + ", path:" + bellName);
        InputStream getBellInputStream = null;
        OutputStream outputStream = null;
        try {
            String bellUrl = WebURlUtil.getInstance().getCallcenterBell();
            getBellInputStream = downloader.DownloadByPost(bellUrl, getCallBellParams);
            File file = new File(bellName);
            if (file.exists())
                file.delete();
            file.createNewFile();
            byte[] b = new byte[1024];
            int len = 0;
            outputStream = new FileOutputStream(file);
            while ((len = getBellInputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
            outputStream.flush();
            outputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            getBellInputStream = null;
        }
        if (getBellInputStream == null) {
            downloader.closeCurrentConnection();
            return null;
        }
        byte[] bytes = FileUtils.getBytesFromInputStream(getBellInputStream);
        if (bytes == null) {
            downloader.closeCurrentConnection();
            return null;
        }
        String getStrData = new String(bytes);

        try {

            Log.i("WebService", "getCallcenterBell()..., received:{" + getStrData + "}");
            if (getStrData.equals(""))
                return "-1";
            JSONObject jb = new JSONObject(getStrData);
            int status = jb.getInt("status");
            result = status + "";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                downloader.closeCurrentConnection();
                getBellInputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String[] makeCallcenterBell(String applyTime, String treeStr) {
        String[] result = { null, "" };
        List<NameValuePair> makeCallBellParams = new ArrayList<NameValuePair>();
        String password = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());

        NameValuePair userName = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
        NameValuePair pwdName = new BasicNameValuePair("pwd", password);
        NameValuePair eidName = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
        NameValuePair applyTimeValue = new BasicNameValuePair("applyTime", applyTime);
        NameValuePair treeStrValue = new BasicNameValuePair("treeStr", treeStr);

        makeCallBellParams.add(userName);
        makeCallBellParams.add(pwdName);
        makeCallBellParams.add(eidName);
        makeCallBellParams.add(applyTimeValue);
        makeCallBellParams.add(treeStrValue);

        Log.i("WebService", "makeCallcenterBell()..., mobile:{" + WebURlUtil.getInstance().getUserName() + "}"
                + ", pwd :{" + "***" + "}" + ", port:{"
                + WebURlUtil.getInstance().getPort() + "}" + ", bId :{" + "0" + "}" + ", applyTime:{" + applyTime
                + "}" + " url " + WebURlUtil.getInstance().makeCallCenterBell() + " treeStr " + treeStr);
        InputStream getBellInputStream = null;
        try {
            String bellUrl = WebURlUtil.getInstance().makeCallCenterBell();
            getBellInputStream = downloader.DownloadByPost(bellUrl, makeCallBellParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            getBellInputStream = null;
        }
        if (getBellInputStream == null) {
            downloader.closeCurrentConnection();
            result[0] = null;
            return result;
        }
        byte[] bytes = FileUtils.getBytesFromInputStream(getBellInputStream);
        if (bytes == null) {
            downloader.closeCurrentConnection();
            try {
                getBellInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result[0] = null;
            return result;
        }
        String makeCallData = new String(bytes);
        try {
            Log.i("WebService", "makeCallcenterBell()..., received:{" + makeCallData + "}");
            JSONObject jb = new JSONObject(makeCallData);
            int status = jb.getInt("status");
            result[0] = status + "";
            if (status == 0) {
                String data = jb.getString("data");
                JSONObject jo = new JSONObject(data);
                String execTime = jo.getString("execTime");
                result[1] = execTime;
            } else {
                result[1] = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                downloader.closeCurrentConnection();
                getBellInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

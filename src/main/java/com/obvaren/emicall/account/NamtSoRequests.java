/*
 * Builds form parameters for two file-service requests, directory creation and file deletion, and
 * posts them through WebService.openStream. Each returns the response body decoded with the
 * platform default charset, or an empty string when no stream comes back or, for deletion, no
 * account is found.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 文件 http 请求
 */
public final class NamtSoRequests {
    // 创建文件夹
    public static String createDir2(String usrname, String pwd, boolean isRoot, String... filePaths) {
        // The password is MD5-hashed over its default-charset bytes before sending, whereas
        // deleteRemoteFile sends the stored password unchanged.
        String newPwd = Md5Util.md5Hex(pwd.getBytes());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair param1 = new BasicNameValuePair("un", usrname);
        NameValuePair param2 = new BasicNameValuePair("pwd", newPwd);
        // For a root directory eid is the username read as hexadecimal, so '1f' sends '31', and a
        // non-hex username throws NumberFormatException; otherwise the enterprise id from
        // WebUrlManager is sent.
        String eidStr = isRoot ? "" + Integer.parseInt(usrname, 16) : WebUrlManager.getInstance()
                .getEnterpriseId();
        NameValuePair param3 = new BasicNameValuePair("eid", eidStr);
        params.add(param1);
        params.add(param2);
        params.add(param3);
        // Each path becomes its own repeated path[] field in the given order; with no paths only
        // un, pwd and eid are sent.
        for (int i = 0; i < filePaths.length; i++) {
            params.add(new BasicNameValuePair("path[]", filePaths[i]));
        }

        InputStream inputStream = WebService.openStream(WebUrlManager.getInstance().getCreateDirUrl(), params);
        String strJson = "";
        if (inputStream != null)
            strJson = new String(FileDownloadTask.readStream(inputStream));

        Logger.info("NamtSoFile", "createDir()...,, usrname:" + usrname + ", pwd:***" + ", eid:" + eidStr + ", strJson:"
                + strJson);

        return strJson;
    }

    // 删除文件
    public static String deleteRemoteFile(FileInfo fi) {
        InputStream inputStream = null;
        // A sender with no account makes webAcc null, and an empty string is returned.
        WebMeetingNamtsoAccount webAcc = DBHelper.getInstance().getAccountByMid(fi.getSender());
        if (webAcc == null)
            return "";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair param1 = new BasicNameValuePair("un", webAcc.getUsername());
        NameValuePair param2 = new BasicNameValuePair("pwd", webAcc.getPassword());
        NameValuePair param3 = new BasicNameValuePair("port", webAcc.getPort());
        params.add(param1);
        params.add(param2);
        params.add(param3);
        String[] values = CommonUtils.splitPath(fi.getLink());
        // Every split element except the last is sent, so a link split into three parts sends the
        // first two and a single element sends no path at all.
        for (int i = 0; i < values.length - 1; i++) {
            params.add(new BasicNameValuePair("path[]", values[i]));
        }
        WebService.getInstance();
        WebUrlManager urlManager = WebUrlManager.getInstance();
        webAcc.getIp();
        WebUrlManager.getInstance();
        inputStream = WebService.openStream(urlManager.getDeleteFileUrl(), params);
        String returnData = "";
        byte[] buffer = FileDownloadTask.readStream(inputStream);
        if (inputStream != null && buffer != null) {
            returnData = new String(buffer);
        }
        if (inputStream != null) {
            // A failure to close is printed and the method still returns the data already read.
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        WebService.getInstance().closeCurrentConnection();
        Logger.info("NamtSoFile", "delete file return data：" + returnData);
        return returnData;

    }

}

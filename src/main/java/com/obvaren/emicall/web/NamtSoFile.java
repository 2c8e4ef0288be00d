/*
 * Builds credential-bearing form posts for a remote file service to create, delete, list and
 * rename directories, and returns each JSON reply as a raw string. Credentials come from the
 * WebURlUtil singleton, from a stored account looked up by file sender, or from the caller. Each
 * method sends repeated "path[]" style fields, posts through DownLoadUtil or WebService, and turns
 * the response stream into a String with DownLoader.
 */
package com.obvaren.emicall.web;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.utils.CommonsUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NamtSoFile {
	private static final String TAG = "NamtSoFile";
	// 创建目录
	public static String createDir(String paramIp, String paramPort, String ext_Num,
			String usrname, String pwd, boolean isNationalGroup,
									  String... filePath) throws Exception {
		// The password is sent as its MD5 hash, computed from the default-charset bytes of pwd.
		String pwdEncryption = MD5Utils.getMD5(pwd.getBytes());
		List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
		NameValuePair paramUsrname = new BasicNameValuePair("un", usrname);
		NameValuePair paramPwd = new BasicNameValuePair("pwd", pwdEncryption);
		String eid;
		if (isNationalGroup) {
			// For a national group the username is read as hex, e.g. "1f" gives eid "31"; a
			// non-hex username throws NumberFormatException out of this method.
			eid = Integer.parseInt(usrname, 16) + "";
		} else {
			eid = WebURlUtil.getInstance().getEid();
		}
		NameValuePair paramEid = new BasicNameValuePair("eid", eid);
		paramsLst.add(paramUsrname);
		paramsLst.add(paramPwd);
		paramsLst.add(paramEid);
		// Each path becomes its own "path[]" field, so several directories can be created in one
		// request.
		for (int i = 0; i < filePath.length; i++) {
			NameValuePair paramPath = new BasicNameValuePair("path[]",
					filePath[i]);
			paramsLst.add(paramPath);
		}
		InputStream is = DownLoadUtil.getInstance().doPost(WebURlUtil.getInstance().getNamtsoCreateDirUrl(paramIp,paramPort), paramsLst);// 以post的形式发送数据到服务器
		String strJson = "";
		// A null stream leaves strJson empty, so callers get "" rather than an exception.
		if (is != null) {
			strJson = new String(DownLoader.getBytesFromInputStream(is));
		}
		Log.i(TAG,"createDir()...,, usrname:"+usrname+", eid:"+eid+", strJson:"+strJson);

		return strJson;
	}

	// 删除目录
	public static String delDir(final FileInfo fileInfo,
			final boolean isToDeleteDir) {
		WebMeetingNamtsoAccount namtsoAccount = DBHelper.getInstance().getAccountByMid(fileInfo.getSender());
		// The stored password is sent unchanged, with no MD5 step as in createDir.
		String pwdEncryption = namtsoAccount.getPassword();
		List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
		NameValuePair paramUsrname = new BasicNameValuePair("un", namtsoAccount.getUsername());
		NameValuePair paramPwd = new BasicNameValuePair("pwd", pwdEncryption);
		NameValuePair paramPort = new BasicNameValuePair("port", namtsoAccount.getPort());
		paramsLst.add(paramUsrname);
		paramsLst.add(paramPwd);
		paramsLst.add(paramPort);
		String[] strs = CommonsUtils.strSpit(fileInfo.getLink());
		// Every element of the split link except the last is sent as a path; when isToDeleteDir is
		// false no path field is added at all.
		for (int i = 0; i < strs.length - 1; i++) {
			if (isToDeleteDir) {
				NameValuePair paramPath = new BasicNameValuePair("path[]",
						strs[i]);
				paramsLst.add(paramPath);
			}
		}
		// The URL always uses WebURlUtil.HTTP_PORT; the account's own port travels only as the
		// "port" form field.
		InputStream is = WebService.getInstance().DownloadByPost(WebURlUtil.getInstance().getNamtsoDeleteFile(namtsoAccount.getIp(), WebURlUtil.HTTP_PORT),
				paramsLst);
		String strJson = "";
		byte[] byteJson = DownLoader.getBytesFromInputStream(is);
		if (is != null && byteJson != null) {
			strJson = new String(byteJson);
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Closed after the stream so the shared WebService connection is not left open for the
		// next call.
		WebService.getInstance().closeCurrentConnection();// 关闭链接
		Log.i(TAG, "delete file return data："+strJson);
		return strJson;
	}

	// 遍历目录
	public static String lstDir(String fileToLstPath) {
		List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
		NameValuePair paramUsrname = new BasicNameValuePair("un",
				WebURlUtil.getInstance().getUserName());
		NameValuePair paramPwd = new BasicNameValuePair("pwd",
				WebURlUtil.getInstance().getPassWord());
		NameValuePair paramPort = new BasicNameValuePair("port",
				WebURlUtil.getInstance().getPort());
		NameValuePair paramPath = new BasicNameValuePair("path[]",
				fileToLstPath);
		paramsLst.add(paramUsrname);
		paramsLst.add(paramPwd);
		paramsLst.add(paramPort);
		paramsLst.add(paramPath);
		InputStream is = DownLoadUtil.getInstance().doPost(
				WebURlUtil.getInstance().getNamtsoListFileUrl(), paramsLst);
		String strJson = new String(DownLoader.getBytesFromInputStream(is));
		System.out.println("罗列文件：" + strJson);
		// The JSON is parsed only to reach data.files; a parse failure is printed and the raw
		// string is still returned.
		try {
			// 取得数据
			JSONObject object = new JSONObject(strJson);
			JSONObject data = object.getJSONObject("data");
			JSONArray files = data.getJSONArray("files");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strJson;
	}

	// 重命名目录
	public static String renameDir(String oldPath, String newPath) {
		List<NameValuePair> paramsLst = new ArrayList<NameValuePair>();
		NameValuePair paramUsrname = new BasicNameValuePair("un",
				WebURlUtil.getInstance().getUserName());
		NameValuePair paramPwd = new BasicNameValuePair("pwd",
				WebURlUtil.getInstance().getPassWord());
		NameValuePair paramPort = new BasicNameValuePair("port",
				WebURlUtil.getInstance().getPort());
		// One old/new pair is sent, using array-style names so the server receives lists of length
		// one.
		NameValuePair paramOldPath = new BasicNameValuePair("opath[]", oldPath);
		NameValuePair paramNewPath = new BasicNameValuePair("npath[]", newPath);
		paramsLst.add(paramUsrname);
		paramsLst.add(paramPwd);
		paramsLst.add(paramPort);
		paramsLst.add(paramOldPath);
		paramsLst.add(paramNewPath);
		InputStream is = DownLoadUtil.getInstance().doPost(
				WebURlUtil.getInstance().getNamtsoRenameFileUrl(), paramsLst);
		String strJson = new String(DownLoader.getBytesFromInputStream(is));
		// Shuts down the DownLoadUtil client after the body has been read into strJson.
		DownLoadUtil.getInstance().shutDownClient();// 关闭链接
		System.out.println("重命名文件：" + strJson);
		return strJson;
	}
}

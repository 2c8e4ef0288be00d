package com.obvaren.emicall.web;

import android.content.Context;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipProfile;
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
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	private static HttpDownloader downloader = null;
	private Context _context = null;
	static PreferencesProviderWrapper prefWrapper ;
	
    public int getEnterPriseDetail(String serverUrl, String pbxNo, String p){
		int result = -1;
	    HttpDownloader downloader = new HttpDownloader();
	    String s = WebURlUtil.getInstance().getEnterpriseDetailUrl(serverUrl + ":" + "1046");
	    List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
	    String pwd = MD5Utils.getMD5(p.getBytes());
	    GetcontactParams.add(new BasicNameValuePair("switchNumber", pbxNo));
	    GetcontactParams.add(new BasicNameValuePair("pwd", pwd));
	    InputStream in = null;
		try {
			in = downloader.DownloadByPost(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(in == null){
			result = -1;
			if(downloader != null){
				downloader.closeCurrentConnection();
			}
			return result;
		}
		
		Log.i("WebService", "getEnterPriseDetail()..., url:" + s);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuilder builder = new StringBuilder();
		
		try {
			line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}

			Log.i("WebService", "getEnterPriseDetail received:{"+builder+"}");
			JSONObject jsonObject = new JSONObject(builder.toString());
			int status = jsonObject.getInt("status");
			if (status!=0) {
				result = status * -1;
				if(downloader != null){
					downloader.closeCurrentConnection();
				}
				return result;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				if(downloader != null){
					downloader.closeCurrentConnection();
				}
				return result;
			}
			
			result = OperationWithJson.getEnterpriseDetail(json_data);
			
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return result;
		}
		
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		if(downloader != null){
			downloader.closeCurrentConnection();
		}

		return result;
	}
    
	public int getAccountFromWeb(SipProfile account, String serverUrl, String url, List<NameValuePair> GetcontactParams){
    	int result = 0;
        
        InputStream in = null;
		try {
			in = downloader.DownloadByPost(url, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountFromWeb()..., url:" + url);
		if(in == null){
			result = -1;
			downloader.closeCurrentConnection();
			
			return result;
		}
		
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuilder builder = new StringBuilder();
		
		try {
			line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}

			Log.i("WebService", "getAccountFromWeb received, length:" + builder.length());
			JSONObject jsonObject = new JSONObject(builder.toString());
			int status = jsonObject.getInt("status");
			if (status!=0) {
				downloader.closeCurrentConnection();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.closeCurrentConnection();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid = json_data.getInt("eid");
				String enterpriseIdHex = String.format("%08x", eid);
				PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(this._context);
				prefWrapper.setPreferenceStringValue("server_port", http_port);
				WebURlUtil.setHTTP_PORT(http_port);
				
				JSONObject user = json_data.getJSONObject("user");
				userName = user.getString("number") + "_" + enterpriseIdHex;
				String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
				if(emi_account!=null&&!userName.equals(emi_account)){
					//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
					prefWrapper.setPreferenceStringValue("max_local_cursor_msg_id", "0");
				}
				password = user.getString("password");
 
				this.buildAccount(account, domain, port, userName, password);
			}else{
				// Legacy reply: "|"-separated fields, user name at 3 and password at 4
				String user = json_data.getString("user");
				String[] users = user.split("\\|");
				if (users.length<5) {
					return -1;
				}
				userName = users[3];
				password = users[4];
 
				this.buildAccount(account, serverUrl, port, userName, password);
			}
			
			//企业名称的获取
			if(json_data.has("epName")){
	    		String enterpriseName = json_data.getString("epName");
	    		EmiCallApplication app = (EmiCallApplication)_context.getApplicationContext();
	    		app.setEnterpriseName(enterpriseName,false);
	    	}
		} catch (IOException e1) {
			e1.printStackTrace();
			
			return -1;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return -1;
		}
		
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		downloader.closeCurrentConnection();

		return result;
		
    }
	public int getAccountFromWeb2(SipProfile account, String serverUrl, String url,String mobile,
			String registerKey, String cFlag, String registerHttpPort) {
		int result;
		HttpURLConnection conn = null;
		String valid_url = url + "?mobile=" + mobile + "&registerKey=" + registerKey + "&cFlag=" +cFlag;
    	InputStream in = null;

		try {
			URL host = new URL(valid_url);
			conn = (HttpURLConnection)host.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			 
			conn.connect();
			in = conn.getInputStream();
			
			String userName = null;
			String password = null;
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder builder = new StringBuilder();
			if (conn.getResponseCode() == 200) {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.i("WebService", "getAccountFromWeb2()..., enter, url:" + url + "\n, respCode=" + conn.getResponseCode() + ", received length:" + builder.length());
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = jsonObject.getInt("status");
				if (status!=0) {
					return status;
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if (json_data==null) {
					return -1;
				}

				String port = json_data.getString("port");
				if (json_data.has("domain")) {
					String domain = json_data.getString("domain");
					String http_port = json_data.getString("http_port");
					WebURlUtil.setHTTP_PORT(http_port);
					int eid = json_data.getInt("eid");
					String enterpriseIdHex = String.format("%08x", eid);
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(this._context);
					prefWrapper.setPreferenceStringValue("server_port", http_port);

				    JSONObject user = json_data.getJSONObject("user");
					userName = user.getString("number") + "_" + enterpriseIdHex;
					int uid = user.getInt("uid");
					String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
					prefWrapper.setPreferenceStringValue("uid", String.valueOf(uid));
					if(emi_account!=null&&!userName.equals(emi_account)){
						//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
						prefWrapper.setPreferenceStringValue("max_local_cursor_msg_id", "0");
					}
					password = user.getString("password");
					
					//设置下载总表URL
					List<NameValuePair> Params = new ArrayList<NameValuePair>();
					NameValuePair m = new BasicNameValuePair("un", user.getString("number"));
					Params.add(m);
					NameValuePair p = new BasicNameValuePair("pwd", password);
					Params.add(p);
					NameValuePair eid_pair = new BasicNameValuePair("eid", String.valueOf(eid));
					Params.add(eid_pair);
					WebURlUtil.getInstance().setEid(String.valueOf(eid));
					WebURlUtil.getInstance().set_server(serverUrl);
					WebURlUtil.getInstance().setUserName(user.getString("number"));
					WebURlUtil.getInstance().setPassWord(password);
					WebURlUtil.getInstance().setUID(uid);
					downloadSuperEnterprise(Params);

					this.buildAccount(account, domain, port, userName, password);
					prefWrapper.setPreferenceStringValue("HAS_SET", "has_set");
				}else{
					String user = json_data.getString("user");
					String[] users = user.split("\\|");
					if (users.length<5) {
						return -1;
					}
					userName = users[3];
					password = users[4];

					this.buildAccount(account, serverUrl, port, userName, password);
				}
				
				//企业名称的获取
				if(json_data.has("epName")){
					String enterpriseName = json_data.getString("epName");
					EmiCallApplication app = (EmiCallApplication)_context.getApplicationContext();
					app.setEnterpriseName(enterpriseName,false);
				}
				
				if(in!=null){
					in.close();
				}
				
				result = 0;
			

			}else{
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		
		return result;
		
	}
	public int getAccountFromWeb3(SipProfile account, String serverUrl, String url,String username,
			String password, String teid, String cFlag, String registerHttpPort) {
		int result;
		HttpURLConnection conn = null;
		String valid_url = url + "?un=" + username + "&pwd=" + password + "&eid=" + teid + "&cFlag=" +cFlag;
    	InputStream in = null;

		try {
			URL host = new URL(valid_url);
			conn = (HttpURLConnection)host.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			 
			conn.connect();
			in = conn.getInputStream();
			
			String userName = null;
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder builder = new StringBuilder();
			if (conn.getResponseCode() == 200) {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.i("WebService", "getAccountFromWeb2()..., enter, url:" + url + "\n, respCode=" + conn.getResponseCode() + ", received length:" + builder.length());
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = jsonObject.getInt("status");
				if (status!=0) {
					return status;
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if (json_data==null) {
					return -1;
				}

				String port = json_data.getString("port");
				if (json_data.has("domain")) {
					String domain = json_data.getString("domain");
					String http_port = json_data.getString("http_port");
					WebURlUtil.setHTTP_PORT(http_port);
					String enterpriseIdHex = teid;
					PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(this._context);
					prefWrapper.setPreferenceStringValue("server_port", http_port);

				    JSONObject user = json_data.getJSONObject("user");
					userName = user.getString("number") + "_" + enterpriseIdHex;
					int uid = user.getInt("uid");
					String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
					prefWrapper.setPreferenceStringValue("uid", String.valueOf(uid));
					if(emi_account!=null&&!userName.equals(emi_account)){
						//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
						prefWrapper.setPreferenceStringValue("max_local_cursor_msg_id", "0");
					}
					password = user.getString("password");

					this.buildAccount(account, domain, port, userName, password);
				}else{
					String user = json_data.getString("user");
					String[] users = user.split("\\|");
					if (users.length<5) {
						return -1;
					}
					userName = users[3];
					password = users[4];

					this.buildAccount(account, serverUrl, port, userName, password);
				}
				
				//企业名称的获取
				if(json_data.has("epName")){
					String enterpriseName = json_data.getString("epName");
					EmiCallApplication app = (EmiCallApplication)_context.getApplicationContext();
					app.setEnterpriseName(enterpriseName,false);
				}
				
				if(in!=null){
					in.close();
				}
				
				result = 0;
			

			}else{
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		
		return result;
		
	}
	
	public int getAccountInfo(SipProfile account){
		int result = 0;
		
	    PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
		String serverUrl = prefWrapper.getPreferenceStringValue("download_server_url");
		
	    String s = WebURlUtil.getInstance().getUserInfoUrlNew(serverUrl + ":1046");
	    List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
	    String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
	    NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
	    GetcontactParams.add(m);
	    NameValuePair p = new BasicNameValuePair("pwd", pwd);
	    GetcontactParams.add(p);
	    NameValuePair eid = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
	    GetcontactParams.add(eid);
	    NameValuePair cFlag = new BasicNameValuePair("cFlag", "1");
	    GetcontactParams.add(cFlag);
        
        InputStream in = null;
		try {
			in = downloader.DownloadByPost(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountInfo()..., url:" + s);
		if(in == null){
			result = -1;
			downloader.closeCurrentConnection();
			
			return result;
		}
		
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuilder builder = new StringBuilder();
		
		try {
			line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}

			Log.i("WebService", "getAccountInfo received, length:" + builder.length());
			JSONObject jsonObject = new JSONObject(builder.toString());
			int status = jsonObject.getInt("status");
			if (status!=0) {
				downloader.closeCurrentConnection();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.closeCurrentConnection();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid_number = json_data.getInt("eid");
				String enterpariseIdHex = String.format("%08x", eid_number);
				
				prefWrapper.setPreferenceStringValue("server_port", http_port);
				WebURlUtil.setHTTP_PORT(http_port);
				JSONObject user = json_data.getJSONObject("user");
				userName = user.getString("number") + "_" + enterpariseIdHex;
				password = user.getString("password");

				this.buildAccount(account, domain, port, userName, password);
			}
			
			//企业名称的获取
			if(json_data.has("epName")){
	    		String enterpriseName = json_data.getString("epName");
	    		EmiCallApplication app = (EmiCallApplication)_context.getApplicationContext();
	    		app.setEnterpriseName(enterpriseName,false);
	    	}
		} catch (IOException e1) {
			e1.printStackTrace();
			
			return -1;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return -1;
		}
		
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		downloader.closeCurrentConnection();

		return result;
		
    }
	
    public int getAccountInfo(SipProfile account,String n,String pd, String id){
		int result = 0;
		
	    PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
		String serverUrl = prefWrapper.getPreferenceStringValue("download_server_url");
		
	    String s = WebURlUtil.getInstance().getUserInfoUrlNew(serverUrl + ":1046");
	    List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
	    String pwd = MD5Utils.getMD5(pd.getBytes());
	    NameValuePair m = new BasicNameValuePair("un",n );
	    GetcontactParams.add(m);
	    NameValuePair p = new BasicNameValuePair("pwd", pwd);
	    GetcontactParams.add(p);
	    NameValuePair eid = new BasicNameValuePair("eid", id);
	    GetcontactParams.add(eid);
	    NameValuePair cFlag = new BasicNameValuePair("cFlag", "1");
	    GetcontactParams.add(cFlag);
	    Log.i("WebService","account "+id+" "+n);
        
        InputStream in = null;
		try {
			in = downloader.DownloadByPost(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountInfo()..., url:" + s);
		if(in == null){
			result = -1;
			downloader.closeCurrentConnection();
			
			return result;
		}
		
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuilder builder = new StringBuilder();
		
		try {
			line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}

			Log.i("WebService", "getAccountInfo received, length:" + builder.length());
			JSONObject jsonObject = new JSONObject(builder.toString());
			int status = jsonObject.getInt("status");
			if (status!=0) {
				downloader.closeCurrentConnection();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.closeCurrentConnection();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid_number = json_data.getInt("eid");
				String enterpariseIdHex = String.format("%08x", eid_number);
				
				prefWrapper.setPreferenceStringValue("server_port", http_port);
				WebURlUtil.setHTTP_PORT(http_port);
				JSONObject user = json_data.getJSONObject("user");
				userName = user.getString("number") + "_" + enterpariseIdHex;
				password = user.getString("password");

				this.buildAccount(account, domain, port, userName, password);
			}
			
			//企业名称的获取
			if(json_data.has("epName")){
	    		String enterpriseName = json_data.getString("epName");
	    		EmiCallApplication app = (EmiCallApplication)_context.getApplicationContext();
	    		app.setEnterpriseName(enterpriseName,false);
	    	}
		} catch (IOException e1) {
			e1.printStackTrace();
			
			return -1;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return -1;
		}
		
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		downloader.closeCurrentConnection();

		return result;
		
    }
	
}

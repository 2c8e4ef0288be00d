package com.obvaren.emicall.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseInfo;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.reflect.TypeToken;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.Id;
import com.obvaren.emicall.models.ServerItem;
import com.obvaren.emicall.models.StatisticsGroup;
import com.obvaren.emicall.models.StatisticsMember;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.GsonUtils;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.obvaren.emicall.web.HttpUrlUtil;
import com.obvaren.emicall.web.UpLoadUtil;
import com.obvaren.emicall.web.WebURlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.obvaren.emicall.EmiCallApplication;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.utils.Enviroment;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import android.content.Intent;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.api.ContactManager;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import java.util.Iterator;
import java.util.Map;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.models.Activiness;
import com.obvaren.emicall.models.EnterpriseRings;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import com.obvaren.emicall.models.CRMEvent;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebCustomerInfo;
import java.io.ByteArrayOutputStream;
import org.json.JSONTokener;
import com.obvaren.emicall.service.EmiCallAgent;

public class WebService {
	private static final String TAG="WebService";
	public static final String CUSTOMER_GROUP = "gids[]";
	public static final String CUSTOMER_MOBILES = "mobiles[]";
	public static final String CUSTOMER_NO = "numbers[]";
	public static final String CUSTOMER_NAME = "displayNames[]";
	public static final String CUSTOMER_ROLE = "roles[]";
	private static final int LOAD_MEMBERS_NUM = 1000;

	private static HttpDownloader downloader = null;
	private static WebService instance = null;
	private Context _context = null;
	List<ContactItem> contactList = new ArrayList<ContactItem>();

	static PreferencesProviderWrapper prefWrapper;
	
	private WebService() {
		if (downloader == null) {
			downloader = new HttpDownloader();
		}
	}

	public static synchronized WebService getInstance() {
		if (instance == null) {
			instance = new WebService();
		}
		return instance;
	}

	public static synchronized WebService getInstance(Context c) {
		if (instance == null) {
			instance = new WebService();
		}
		instance.setContext(c);
		prefWrapper=new PreferencesProviderWrapper(c);
		return instance;
	}

	public void setContext(Context context) {
		_context = context;
	}
	
	/**
	 * add contact
	 * @return map of mobile number to register key
	 */
	public HashMap<String,String> createUsers( List<ContactItem> users,String group){
		HashMap<String,String> map=new HashMap<String,String>();
		List<NameValuePair> names = new ArrayList<NameValuePair>();
		
		for(ContactItem item:users){
			names.add(new BasicNameValuePair(CUSTOMER_NAME,item.displayname.trim()) );
			names.add(new BasicNameValuePair(CUSTOMER_NO,item.number.trim()) );
			names.add(new BasicNameValuePair(CUSTOMER_MOBILES,item.number.trim()) );
			names.add(new BasicNameValuePair(CUSTOMER_ROLE,""+item.roles) );
			
			if(!TextUtils.isEmpty(group))
				names.add(new BasicNameValuePair(CUSTOMER_GROUP,String.valueOf(Integer.valueOf(group)%10000)));
		}
		
		SipProfile account = getSelectAccount();
		String pwd = MD5Utils.getMD5(account.getSipUri().getBytes());

		names.add(new BasicNameValuePair(ACCOUNT_NAME,WebURlUtil.getInstance().getUserName()) );
		names.add(new BasicNameValuePair(ACCOUNT_PWD,pwd) );
		names.add(new BasicNameValuePair(ACCOUNT_EID,""+WebURlUtil.getInstance().getEid()) );
		
		
		 String url = WebURlUtil.getInstance().getCreateUserUrl();
		Log.i(TAG, "url:" + url);
		InputStream in=null;
		try {
			 in = downloader.postWithRetry(url, names);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (in == null) {
			downloader.releaseConnections();
		} else {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			String line;
			StringBuilder data = new StringBuilder();
			try {
				line = reader.readLine();
				while (line != null) {
					data.append(line);
					line = reader.readLine();
				}
				Log.i(TAG, "createUsers received:{" + data + "}");
				JSONObject result = new JSONObject(data.toString());
				int status = result.getInt("status");
				if (status != 0) {
					downloader.releaseConnections();
					return map;
				}

				JSONObject dataObj = result.getJSONObject("data");
				if (dataObj == null) {
					downloader.releaseConnections();
					return map;
				}

				JSONArray mobiles = dataObj.getJSONArray("mobiles");
				JSONArray registerKeys = dataObj.getJSONArray("registerKeys");
				JSONArray sendMsgFlag=null;
				if (dataObj.has("sendMsgFlag")) {
					sendMsgFlag= dataObj.getJSONArray("sendMsgFlag");
				}

				if (mobiles == null || registerKeys==null||mobiles.length()!=registerKeys.length()) {
					downloader.releaseConnections();
					Log.i(TAG,"downloader.closeCurrentConnection();");
					return map;
				}

				for (int i=0;i<mobiles.length();i++) {
					String mobile = mobiles.getString(i);
					String key =	registerKeys.getString(i);
					if(sendMsgFlag!=null)
						sendMsgFlag.getString(i);
					
					if(!TextUtils.isEmpty(key))
						map.put(mobile,key);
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

			downloader.releaseConnections();
		}	
		
		return map;
	}

	/**
	 * 获取呼叫中心最大成员数,默认99
	 * @return
	 */
	public int getCallCenterMaxMember() {
		int max = 99;
		List<NameValuePair> names = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		names.add(new BasicNameValuePair(ACCOUNT_NAME,WebURlUtil.getInstance().getUserName()) );
		names.add(new BasicNameValuePair(ACCOUNT_PWD,pwd) );
		names.add(new BasicNameValuePair(ACCOUNT_EID,""+WebURlUtil.getInstance().getEid()) );
		NameValuePair reqKey = new BasicNameValuePair(CUSTOMER_CIRCLE_REQUEST_KEY, "allow_callcenter_maxMember");
		names.add(reqKey);
		Log.i(TAG,"WebURlUtil.getInstance().getCallCenterMaxMember():"+WebURlUtil.getInstance().getEnterpiseProfile());
		String response = HttpUrlUtil.sendGetRequest(WebURlUtil.getInstance().getEnterpiseProfile(), names);
		Log.i(TAG, "getCallCenterMaxMember()..., received:{" + response + "}");
		try {
			JSONObject dataObj = new JSONObject(response).getJSONObject("data");
			if (dataObj.has("epProfile")) {
				JSONObject epProfile = dataObj.getJSONObject("epProfile");
				if (epProfile.has("allow_callcenter_maxMember")) {
					String maxStr = epProfile.getString("allow_callcenter_maxMember");
					if (maxStr != null) {
						max = Integer.parseInt(maxStr);
					}
					Log.i(TAG, "changeEnterpriseProfile  allow_callcenter_maxMember:" + max);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "e   " + e);
		}
		return max;
	}
	

	// 客户圈
	public static final String CUSTOMER_CIRCLE_REQUEST_KEY = "reqKey";
	
	public static final String ESN_HEAD = "esnhead";
	public static final String COMPANY_ID = "caId";

	public static final String COUNTS = "counts";
	
	public static final String SEND_TYPE = "sendType";
	public static final String TARGET_ESNHEAD = "target-esnhead";

	
	/**
	 * 获取当前的套餐功能
	 */
	public static String getCustomerCirclePermission(List<NameValuePair> GetcontactParams) {
		boolean isFresh = false;
		Log.i(TAG,"WebURlUtil.getInstance().getEnterpiseProfile():"+WebURlUtil.getInstance().getEnterpiseProfile()+GetcontactParams);
		InputStream in = downloader.postWithRetry(WebURlUtil.getInstance().getEnterpiseProfile(),GetcontactParams);
		byte[] b = new byte[]{};
		if (in == null) {
			downloader.releaseConnections();
		} else {
			b = FileUtils.readBytes(in);
			String jsonUpd = new String(b);
			isFresh = OperationWithJson.isDataNotNull(jsonUpd);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloader.releaseConnections();
		}

		return isFresh ? (new String(b)) : null;

	}
	
	/**
	 * 从web服务器获取图片文件
	 */
	public Bitmap syncWebContactImage(List<NameValuePair> GetcontactParams) {
		Bitmap bm = null;
		InputStream ism = downloader.postWithRetry(WebURlUtil.getInstance().getContactGetImage(),GetcontactParams);
		if (ism == null) {
			bm = null;
		} else {
			byte[] b = FileUtils.readBytes(ism);
			bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			try {
				ism.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloader.releaseConnections();
		}
		return bm;
	}
	
	
	/**
	 * 从web服务器获取图片文件返回输入流
	 */
	public InputStream syncWebContactImageToStream(List<NameValuePair> GetcontactParams) {
		InputStream ism = downloader.postWithRetry(WebURlUtil.getInstance().getContactGetImage(),GetcontactParams);
		if (ism == null) {
			ism = null;
		} 
		return ism;
	}
	
	// 获取用户信息用
	public static final String ACCOUNT_NAME = "un";
	public static final String ACCOUNT_EID = "eid";
	public static final String ACCOUNT_PWD = "pwd";
	public static final String ACCOUNT_CHANGE_FLAG = "cFlag";
	public static final String UID = "uid";
	public static final String TOKEN = "token";//token
	// 获取用户信息
	public static final String USER_FLAG = "cFlag";        //change lable
	public static final String USER_ID = "uid";            //user id
	public static final String USER_MOBLIE = "mobile";        //user mobile number
	public static final String USER_INFO = "info";            //user info details
	public static final String USER_PHOTO_LINK = "photo";    //user portrait
	public static final String PBX_NAME="switchNumber";
	public static final String REGISTER_KEY="registerKey";
	public static final String START_TIME="starttime";//起始时间
	public static final String END_TIME="endtime";//终止时间
	//位置
	public static final String USER_LOCATION="location";
	 //纬度
	public static final String USER_LATITUDE="latitude";
	 //经度
	public static final String USER_LONGTITUDE="longtitude";
	
	public static final String USER_RANDOMKEY="randkey";
	
	public static String wait="wait";
	public static String wait1="wait1";
	  
	public SipProfile getUserInfo(String smsDetail) {
		SipProfile editAccount = null;
		Log.i(TAG,"SMS detail:"+smsDetail);
		
		String[] temp = smsDetail.split(";");
		
		String[] servers=_context.getResources().getStringArray(R.array.default_server_list);
		String mServerUrl = servers[Common.getProvinceNo(_context)];
		String url = WebURlUtil.getInstance().getUserInfoUrlNew(mServerUrl+":1046");
		Log.i(TAG,"url:"+url);
	
		
		String[] keyString = temp[0].split(":");
		if(keyString.length>=2) {
			String epStr = keyString[1];//url有分号	端口
			if(keyString[1].indexOf("http")>=0) {
				keyString = temp[3].split(":");
				if (keyString.length != 2) {
					return null;
				}
				epStr = keyString[1].split(" ")[0];
			}
			
			keyString = temp[1].split(":");
			if(keyString.length==2) {
				String mobile = keyString[1];
				// keep at most 11 digits of the mobile number
				if(mobile.length()>11){
					mobile=mobile.substring(0,11);
				}
				keyString = temp[2].split(":");
				if (keyString.length != 2) {
					return null;
				}
				String key = keyString[1];
				
				editAccount = new SipProfile();
				int ret = getAccountFromWeb2(editAccount, mServerUrl,url, mobile, key, "1","1046");
				
				if (ret != 0) {
					editAccount = null;
				}
			}
		}
			
		return editAccount;
	}
	
	/**
	 * 获取注册Key
	 * @param serverUrl
	 * @param mobile
	 * @param pbxNo
	 * @return
	 */
	public int getRegKeyFromWeb(String serverUrl, String mobile, String pbxNo, String sendType){
		int status=-1;//初值未知错误
		String url = WebURlUtil.getInstance().getRegKeyUrlNew(serverUrl+":1046");
		List<NameValuePair> names = new ArrayList<NameValuePair>();
		names.add(new BasicNameValuePair(USER_MOBLIE, mobile));
		if (!TextUtils.isEmpty(pbxNo)) {
			names.add(new BasicNameValuePair(PBX_NAME, pbxNo));
		}
		names.add(new BasicNameValuePair(SEND_TYPE,sendType));
		
		Log.i(TAG, "getRegKeyFromWeb()..., get SMS:" + url+",mobile:"+mobile+",pbxNo:"+pbxNo+",sendType:"+sendType);
		InputStream in = null;
		try{
			in = downloader.postWithRetry(url, names);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(in==null){
			downloader.releaseConnections();
			Log.i(TAG,"getRegKeyFromWeb(), ... in == null");
			return status;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		String line;
		StringBuilder data = new StringBuilder();
		try {
			line = reader.readLine();
			while (line != null) {
				data.append(line);
				line = reader.readLine();
			}

			Log.i(TAG, "getRegKeyFromWeb()..., received:{" + data + "}");
			JSONObject result = new JSONObject(data.toString());
			status = result.getInt("status");

			in.close();
			downloader.releaseConnections();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	
	public int getRegKeyFromWeb2(String serverUrl, String mobile, String pbxNo, String sendType) {
		int status = -1;
		HttpURLConnection conn = null;
		String url = WebURlUtil.getInstance().getRegKeyUrlNew(serverUrl+":1046");
		
		String getUrl=url+"?mobile="+mobile+"&switchNumber="+pbxNo+"&sendType="+sendType;
		
		try {
			URL httpUrl = new URL(getUrl);
			conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			
			InputStream in=conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			final StringBuilder data = new StringBuilder();
			if (conn.getResponseCode() == 200) {		// 正常返回

				try {
					line = reader.readLine();
					while (line != null) {
						data.append(line);
						line = reader.readLine();
					}

					Log.i(TAG, "getRegKeyFromWeb2()..., enter, url:" + getUrl + "\n"
							+ ", respCode=" + conn.getResponseCode() + 
							", received:{" + data.toString() + "}");
					
					JSONObject result = new JSONObject(data.toString());
					status = result.getInt("status");
					
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}

		return status;
	}
	
	/**
	 * 获取指定账号的相应企业信息
	 * @param serverUrl
	 * @param mobile
	 * @return
	 */
	public List<EnterpriseInfo> getEnterPrises(String serverUrl,String mobile) {
		List<EnterpriseInfo> list = null;
		HttpDownloader httpDown=new HttpDownloader();
		String url = WebURlUtil.getInstance().getEnterpriseInfoUrl(serverUrl+":1046");
		
		List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
		GetcontactParams.add(new BasicNameValuePair("mobile", mobile));

		InputStream in=null;
		Log.i(TAG,"getEnterPrises()..., enter, url:"+url);
		try{
			in = httpDown.postWithRetry(url, GetcontactParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (in == null) {
			if(httpDown!=null)
				httpDown.releaseConnections();
			return list;
		} else {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String line;
			final StringBuilder data = new StringBuilder();
			try {
				line = reader.readLine();
				while (line != null) {
					data.append(line);
					line = reader.readLine();
				}

				Log.i(TAG, "getEnterPrises()..., url:"+url+" received:{" + data.toString() + "}");
				JSONObject result = new JSONObject(data.toString());
				int status = result.getInt("status");
				if (status != 0) {
					if(httpDown!=null)
						httpDown.releaseConnections();
					return list;
				}

				JSONObject dataObj = result.getJSONObject("data");
				if (dataObj == null) {
					if(httpDown!=null)
						httpDown.releaseConnections();
					return list;
				}
				
				list = OperationWithJson.getEnterpriseList(dataObj);
				
			} catch (IOException e) {
				e.printStackTrace();
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
				return list;
			}
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(httpDown!=null)
				httpDown.releaseConnections();
			
		}

		return list;
	}
	
	/**
	 * 获取指定账号的相应企业信息
	 * @param serverUrl
	 * @param mobile
	 * @return
	 */
	public List<EnterpriseInfo> getEnterPrises2(String serverUrl,String mobile) {
		List<EnterpriseInfo> list = null;
		HttpURLConnection conn = null;
		
		String url = WebURlUtil.getInstance().getEnterpriseInfoUrl(serverUrl+":1046");
		String getUrl =url+"?mobile="+mobile;
		
		try {
			URL httpUrl = new URL(getUrl);
			conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			
			InputStream in=conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line;
			final StringBuilder data = new StringBuilder();
			if (conn.getResponseCode() == 200) {		// 正常返回
				try {
					line = reader.readLine();
					while (line != null) {
						data.append(line);
						line = reader.readLine();
					}

					Log.i(TAG, "getEnterPrises2()..., enter, url:"+getUrl+"\n"
							+ ", respCode=" + conn.getResponseCode() + 
							", received:{" + data.toString() + "}");
					JSONObject result = new JSONObject(data.toString());
					int status = result.getInt("status");
					if (status != 0) {
						return list;
					}

					JSONObject dataObj = result.getJSONObject("data");
					if (dataObj == null) {
						return list;
					}
					
					list = OperationWithJson.getEnterpriseList(dataObj);
					
				} catch (IOException e) {
					e.printStackTrace();
					return list;
				} catch (JSONException e) {
					e.printStackTrace();
					return list;
				}
				
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return list;
	}
	
	public static final String ENTERPRISE_STRING = "epStr";
	public static final String ENTERPRISE_NAME = "ep";
	public static final String SUPENT_ID="supent_id";
	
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
			in = downloader.postWithRetry(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(in == null){
			result = -1;
			if(downloader != null){
				downloader.releaseConnections();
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
					downloader.releaseConnections();
				}
				return result;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				if(downloader != null){
					downloader.releaseConnections();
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
			downloader.releaseConnections();
		}

		return result;
	}
    
	public int getAccountFromWeb(SipProfile account, String serverUrl, String url, List<NameValuePair> GetcontactParams){
    	int result = 0;
        
        InputStream in = null;
		try {
			in = downloader.postWithRetry(url, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountFromWeb()..., url:" + url);
		if(in == null){
			result = -1;
			downloader.releaseConnections();
			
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
				downloader.releaseConnections();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.releaseConnections();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid = json_data.getInt("eid");
				String enterpriseIdHex = String.format("%08x", eid);
				PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(this._context);
				prefWrapper.put("server_port", http_port);
				WebURlUtil.setHTTP_PORT(http_port);
				
				JSONObject user = json_data.getJSONObject("user");
				userName = user.getString("number") + "_" + enterpriseIdHex;
				String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
				if(emi_account!=null&&!userName.equals(emi_account)){
					//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
					prefWrapper.put("max_local_cursor_msg_id", "0");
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

		downloader.releaseConnections();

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
					prefWrapper.put("server_port", http_port);

				    JSONObject user = json_data.getJSONObject("user");
					userName = user.getString("number") + "_" + enterpriseIdHex;
					int uid = user.getInt("uid");
					String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
					prefWrapper.put("uid", String.valueOf(uid));
					if(emi_account!=null&&!userName.equals(emi_account)){
						//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
						prefWrapper.put("max_local_cursor_msg_id", "0");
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
					prefWrapper.put("HAS_SET", "has_set");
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
					prefWrapper.put("server_port", http_port);

				    JSONObject user = json_data.getJSONObject("user");
					userName = user.getString("number") + "_" + enterpriseIdHex;
					int uid = user.getInt("uid");
					String emi_account = prefWrapper.getPreferenceStringValue("emi_account");
					prefWrapper.put("uid", String.valueOf(uid));
					if(emi_account!=null&&!userName.equals(emi_account)){
						//重置情况下登录的帐号不一致时候，设置最大本地消息id为0
						prefWrapper.put("max_local_cursor_msg_id", "0");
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
			in = downloader.postWithRetry(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountInfo()..., url:" + s);
		if(in == null){
			result = -1;
			downloader.releaseConnections();
			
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
				downloader.releaseConnections();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.releaseConnections();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid_number = json_data.getInt("eid");
				String enterpariseIdHex = String.format("%08x", eid_number);
				
				prefWrapper.put("server_port", http_port);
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

		downloader.releaseConnections();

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
			in = downloader.postWithRetry(s, GetcontactParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String userName = null;
		String password = null;
		Log.i("WebService", "getAccountInfo()..., url:" + s);
		if(in == null){
			result = -1;
			downloader.releaseConnections();
			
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
				downloader.releaseConnections();
				return status;
			}
			JSONObject json_data = jsonObject.getJSONObject("data");
			if (json_data==null) {
				result = -1;
				downloader.releaseConnections();
				return result;
			}

			String port = json_data.getString("port");
			
			if (json_data.has("domain")) {
				String domain = json_data.getString("domain");
				String http_port = json_data.getString("http_port");
				int eid_number = json_data.getInt("eid");
				String enterpariseIdHex = String.format("%08x", eid_number);
				
				prefWrapper.put("server_port", http_port);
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

		downloader.releaseConnections();

		return result;
		
    }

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
            in = downloader.postWithRetry(httpUrl, getEidParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("WebService", "getHttpEid()..., url:" + httpUrl + "");
        if (in == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
                return eid;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.releaseConnections();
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

        downloader.releaseConnections();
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
        // The new API's URLs (WebUrlManager.buildUrl) are built from these (in this context's settings).
        PreferenceStore prefs = _context != null ? new PreferenceStore(_context) : WebService.prefs;
        prefs.put("real_domain", strings[0].trim());
        if (TextUtils.isEmpty(prefs.getString("server_https_port"))) {
            prefs.put("server_https_port", "1047");
        }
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
            String company = prefProviderWrapper.getString("province", "Jiangsu");
            httpUrl += "?ep=" + company;
        }
        String version = "";
        InputStream in = null;
        try {
            in = downloader.getStream(httpUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (in == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
                return version;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.releaseConnections();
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
        downloader.releaseConnections();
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
            in = downloader.postWithRetry(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (in == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
                return null;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            if(data == null){
                downloader.releaseConnections();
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

        downloader.releaseConnections();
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
        InputStream contactAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getContactsAllUrl(), GetcontactParams);
        Log.i("WebService",  "getContactsAllUrl " + WebURlUtil.getInstance().getContactsAllUrl() + GetcontactParams);
        if (contactAllInputStream == null)
        {
            downloader.releaseConnections();
            return null;
        }
        Log.i("WebService", "HTTP Post Finished!");
        List<ContactItem> lst = new ArrayList<ContactItem>();
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
        int Total = OperationWithJson.getAllWebContactOld(contactAllInputStream, _context, lst, prefWrapper.getString("ep_id", null));
        if (lst.size() == 0) {
            downloader.releaseConnections();
            return null;
        }

        try {
            contactAllInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloader.releaseConnections();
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
        InputStream contactInputStream = downloader.postWithRetry(
                isLocalEnterprse ? WebURlUtil.getInstance().getContactsAllUrl()
                        : WebURlUtil.getInstance().getSipContactsAllUrl(), GetcontactParams);
        if (contactInputStream == null)
        {
            downloader.releaseConnections();
            return null;
        }
        Log.i("WebService", "downloadMember  uid " + WebURlUtil.getInstance().getContactsAllUrl() + " " + GetcontactParams);
        Log.i("WebService", "HTTP Post Finished!");

        byte[] returnBytes = FileUtils.readBytes(contactInputStream);
        if (returnBytes == null)
        {
            downloader.releaseConnections();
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
                contact = JsonOperations.parseContactItem(dataObject, _context);
                contact.esn = esn;
                if (!TextUtils.isEmpty(esn)) {
                    contact.UID = prefWrapper.getInt(esn, 0) * 10000 + contact.UID;
                }
                if (TextUtils.isEmpty(contact.groups)) {
                    if (prefWrapper.getBoolean("IS_SUPER_IP", false)) {
                        contact.groups = String.valueOf(prefWrapper.getInt(esn, 0) * 10000 + 9999);
                    } else {
                        contact.groups = "";
                    }
                } else {
                    String[] split = contact.groups.split(",");
                    StringBuilder builder = new StringBuilder();
                    for (String s : split) {
                        if (!TextUtils.equals(s,"") && !TextUtils.isEmpty(esn)) {
                            builder.append(String.valueOf(prefWrapper.getInt(esn, 0) * 10000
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
                downloader.releaseConnections();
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
            NameValuePair esn = new BasicNameValuePair("esnhead", prefWrapper.getString("ep_id", null));
            String superEsn = prefWrapper.getString("super_id", null);
            GetcontactParams.add(new BasicNameValuePair("supent_id", superEsn));
            GetcontactParams.add(uid);
            GetcontactParams.add(esn);
            NameValuePair target_esn = new BasicNameValuePair("target-esnhead", w.esn);
            GetcontactParams.add(target_esn);
            InputStream contactAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getSipContactsAllUrl(), GetcontactParams);
            if (contactAllInputStream == null)
            {
                downloader.releaseConnections();
                return null;
            }
            OperationWithJson.getAllWebContact(contactAllInputStream, _context, allContactLst, w.esn);
            if (allContactLst.size() == 0) {
                downloader.releaseConnections();
                return null;
            }

            try {
                contactAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            downloader.releaseConnections();
        }

        return allContactLst;
    }

    public List<WebGroup> downloadAllGroups(List<NameValuePair> GetcontactParams, String esn){
        InputStream groupsAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getGoupsAllUrl(), GetcontactParams);
        List<WebGroup> list;
        if (groupsAllInputStream == null){
            downloader.releaseConnections();
            list = null;
        }else {

            list =  OperationWithJson.getAllGroup(groupsAllInputStream,_context, esn);

            try {
                groupsAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.releaseConnections();
        }
        return list;
    }

    public List<WebGroup> downloadAllGroups(List<NameValuePair> GetcontactParams){
        InputStream groupsAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getGoupsAllUrl(), GetcontactParams);
        List<WebGroup> list;
        if (groupsAllInputStream == null){
            downloader.releaseConnections();
            list = null;
        }else {

            list =  OperationWithJson.getAllGroup(groupsAllInputStream, _context);

            try {
                groupsAllInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.releaseConnections();
        }
        return list;
    }

    public List<WebGroup> downloadEpGroups(List<NameValuePair> GetcontactParams, WebGroup wg){
        InputStream groupsAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getEpGoupsAllUrl(), GetcontactParams);
        List<WebGroup> lsts;
        if (groupsAllInputStream == null){
            downloader.releaseConnections();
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
            downloader.releaseConnections();
        }
        return lsts;
    }


  /**
   * Downloads the contacts of the groups from the server.
   * 
   * @param GetcontactParams
   */
  public List<ContactGroup> downloadGroupContacts(
      List<NameValuePair> GetcontactParams) {

    List<ContactGroup> cgs = null;

    InputStream groupsAllInputStream = downloader.postWithRetry(
        WebURlUtil.getInstance().getGroupContactsUrl(), GetcontactParams);
    if (null == groupsAllInputStream) {
        downloader.releaseConnections();
        cgs = null;
    } else {

      cgs = OperationWithJson.getAllGroupContacts(groupsAllInputStream,
          _context);
      try {
        groupsAllInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.releaseConnections();
    }

    return cgs;
  }

  public InputStream DownloadByPost(String httpUrl,
      List<NameValuePair> GetcontactParams) {
    InputStream groupsAllInputStream = downloader.postWithRetry(httpUrl,
        GetcontactParams);

    if (null == groupsAllInputStream) {
      downloader.releaseConnections();
      groupsAllInputStream = null;
    }
    return groupsAllInputStream;
  }

  public void closeCurrentConnection() {
    downloader.releaseConnections();
  }

  public Bitmap downloadImage(List<NameValuePair> GetImageParams) {
    Bitmap mBitmap = null;
    InputStream webContactImageInputStream = downloader.postWithRetry(
        WebURlUtil.getInstance().getContactGetImage(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.releaseConnections();
    } else {
      byte[] bitArr = FileUtils.readBytes(webContactImageInputStream);
      if (bitArr != null) {
        mBitmap = BitmapFactory.decodeByteArray(bitArr, 0, bitArr.length);
      }
      try {
        webContactImageInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.releaseConnections();

      int width_height = Common.getScale(_context, 2);

      // 调整第二个参数,即可调整图片的大小
      mBitmap = FileUtils.scaleBitmap(mBitmap, width_height, width_height);
    }
    return mBitmap;
  }

  public InputStream downloadImageToStream(List<NameValuePair> GetImageParams) {
    InputStream webContactImageInputStream = downloader.postWithRetry(
        WebURlUtil.getInstance().getContactGetImage(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.releaseConnections();
      webContactImageInputStream = null;
    }
    return webContactImageInputStream;
  }

  public InputStream downloadSuperImageToStream(List<NameValuePair> GetImageParams) {
    InputStream webContactImageInputStream = downloader.postWithRetry(
        WebURlUtil.getInstance().getSipContactsAllPhotoUrl(), GetImageParams);
    if (null == webContactImageInputStream) {
      downloader.releaseConnections();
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
        .postWithRetry(WebURlUtil.getInstance().getContactUpdateUrl(),
            GetcontactParams);
    String jsonUpd = null;
    boolean IsFresh = false;
    Log.i("WebService", "SyncData " + WebURlUtil.getInstance().getContactUpdateUrl()
        + " " + GetcontactParams);
    if (null == groupsAllInputStream) {
      IsFresh = false;
      downloader.releaseConnections();
    } else {
      byte[] b = FileUtils.readBytes(groupsAllInputStream);
      jsonUpd = new String(b);
      IsFresh = OperationWithJson.isDataNotNull(jsonUpd);
      try {
        groupsAllInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      downloader.releaseConnections();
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
    GetcontactParams.add(new BasicNameValuePair("supent_id", prefWrapper.getString("super_id", null)));
    GetcontactParams.add(port);
    GetcontactParams.add(tok);
    GetcontactParams.add(esn);
    InputStream groupsAllInputStream = downloader.postWithRetry(
        WebURlUtil.getInstance().getEnterprisesAllUrl(), GetcontactParams);
    if (null == groupsAllInputStream) {
        downloader.releaseConnections();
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
          GetGroupParams.add(new BasicNameValuePair("supent_id", prefWrapper.getString("super_id", null)));
          downloadEpGroups(GetGroupParams, w);
        }
        try {
          groupsAllInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        downloader.releaseConnections();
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
    InputStream groupsAllInputStream = downloader.postWithRetry(
            WebURlUtil.getInstance().getSuperEnterpriseUrl(), params);
    if (null == groupsAllInputStream) {
      downloader.releaseConnections();
    } else {
      try {
        byte[] returnBytes = FileUtils.readBytes(groupsAllInputStream);
        if (null == returnBytes) {
          downloader.releaseConnections();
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
            prefWrapper.put("super_ip", sup_ip);
            prefWrapper.put("ep_id", ep_id);
            prefWrapper.put("super_id", sup_id);
            prefWrapper.put("super_port", sup_port);
            prefWrapper.put("super_name", name);

            WebMeeting n_all = DBHelper.getInstance().getWebMeetingByMid("n_all");
            if (n_all != null) {
              n_all.setMname(name);
            }

            WebURlUtil.getInstance().setSup_server(
                    prefWrapper.getPreferenceStringValue("super_ip"));
            WebURlUtil.getInstance().setSup_port(
                    prefWrapper.getPreferenceStringValue("super_port"));
            getToken(ep_id);
            prefWrapper.put("IS_SUPER_IP", true);
            prefWrapper.put("HAS_SET", "has_set");
          } else {
            prefWrapper.put("IS_SUPER_IP", false);
            prefWrapper.put("HAS_SET", "has_set");
          }
          EmiCallApplication.getInstance().sendBroadcast(
              new Intent("CLEAR_MESSAGE_ACCOUT"));
        }
      } catch (Exception e) {
        // the connection and the stream are closed in finally
      } finally {
        try {
          downloader.releaseConnections();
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
    InputStream groupsAllInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getUpgradeUrl(), GetcontactParams);
    boolean isFresh = false;
    if (null == groupsAllInputStream) {
      downloader.releaseConnections();
    } else {
      try {
        PreferencesProviderWrapper prefWrapper = new PreferencesProviderWrapper(_context);
        byte[] returnBytes = FileUtils.readBytes(groupsAllInputStream);
        String resultStrData = new String(returnBytes);
        JSONObject jsonObject = new JSONObject(resultStrData);
        Log.i("WebService", "sync..., received:{" + resultStrData + "}");
        String status = jsonObject.getString("status");
        if (status.equals("0")) {
          String data = jsonObject.getString("data");
          JSONObject dataObject = new JSONObject(data);
          if (dataObject.has("supent_name")) {
            String supent_name = dataObject.getString("supent_name");
            prefWrapper.put("super_name", supent_name);
          }
          String sub_eps = dataObject.getString("sub_eps");
          JSONArray array = new JSONArray(sub_eps);
          String syncId = "";
          String syncTime = "";
          List<WebGroup> localSubGroups = ContactDao.queryWebGroups(_context, null, null);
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

              DBHelper.getInstance().openTransaction();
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
              GetGroupParams.add(new BasicNameValuePair("supent_id", prefWrapper.getString("super_id", null)));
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
              if (webContactLst != null) {
                WebContactInfo.getInstance().addContactList(webContactLst);
                DBHelper.getInstance().insertWebContacts(webContactLst);
                for (ContactItem contact : webContactLst) {
                  DBHelper.getInstance().saveContactGroups(contact);
                }
              }
              DBHelper.getInstance().closeDatabase();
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
            int GID = prefWrapper.getInt(key, 0);
            _context.getContentResolver().delete(ContactManager.GROUPS_ID_URI_BASE, " GID = ? ", new String[] { String.valueOf(GID) });
            List<WebGroup> groups = ContactDao.queryWebGroups(_context, " GID like ? ", new String[] { String.valueOf(GID) + "____" });
            _context.getContentResolver().delete(ContactManager.GROUPS_ID_URI_BASE, " GID like ? ", new String[] { String.valueOf(GID) + "____" });
            for (WebGroup group : groups) {
              DBHelper.getInstance().syncWebContactOfGroup(group.GID);
            }
            List<ContactItem> contactItems = ContactDao.queryContactsWithWhere(_context, " UID like ? ", new String[] { String.valueOf(GID) + "____" });
            _context.getContentResolver().delete(ContactManager.CONTACTS_URI, " UID like ? ", new String[] { String.valueOf(GID) + "____" });
            for (ContactItem contactItem : contactItems) {
              DBHelper.getInstance().deleteContactDataByUid("contactgroup", contactItem.UID);
            }
          }
          prefWrapper.put("SYNC_ID", syncId);
          prefWrapper.put("SYNC_TIME", syncTime);
          groupsAllInputStream.close();
          isFresh = true;
        } else {
          groupsAllInputStream.close();
        }

      } catch (Exception e) {
        e.printStackTrace();
        isFresh = false;
      }
      downloader.releaseConnections();
    }

    return isFresh ? true : false;
  }

  public CheckInResult checkin2(double longtitude, double latitude, String location, String randkey, String photoLink, String info) {
    return checkinInternal(longtitude, latitude, location, randkey, photoLink, info, null);
  }

  /** Outdoor check-in; a customer id links it to that customer. */
  public CheckInResult checkinInternal(double longtitude, double latitude, String location, String randkey, String photoLink, String info, String customerId) {
    CheckInResult ciResult = new CheckInResult();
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
    if (!TextUtils.isEmpty(customerId)) {
      GetcontactParams.add(new BasicNameValuePair("cid", customerId));
    }
    InputStream groupsAllInputStream = null;
    try {
      groupsAllInputStream = downloader.postWithRetry(httpUrl, GetcontactParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (null == groupsAllInputStream) {
      downloader.releaseConnections();
      ciResult = null;
    } else {
      byte[] returnBytes = FileUtils.readBytes(groupsAllInputStream);
      if (null == returnBytes) {
        downloader.releaseConnections();
        ciResult = null;
      } else {
        String resultData = new String(returnBytes);
        Log.i("WebService", "checkin()..., received:" + resultData);
        try {
          JSONObject jb = new JSONObject(resultData);
          ciResult.status = jb.getString("status");
          ciResult.info = jb.getString("info");
          ciResult.timestamp = ciResult.info;
          JSONObject jbData = jb.getJSONObject("data");
          ciResult.sStatus = jbData.getString("s_status");
          ciResult.randKey = jbData.getString("randkey");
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


    /**
     * Fetches attendance records for uid. Returns null on a failed request, a non-"0" status, a
     * parse error, or a missing or empty "records". Otherwise returns the records that parsed,
     * which can be fewer than the server sent.
     */
    public List<AttendanceRecord> getCheckinRecord(String uid, String starttime, String endtime) {
        List<AttendanceRecord> recordList = new ArrayList<AttendanceRecord>();
        String httpUrl = WebURlUtil.getInstance().getCheckinRecUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());

        // Concatenating with "" sends the text "null" when uid is null, rather than omitting the
        // parameter.
        NameValuePair uidPair = new BasicNameValuePair("uid", "" + uid);

        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);
        GetcontactParams.add(uidPair);
        // A null or empty start or end time is left out entirely, so the server receives no bound
        // on that side.
        if (!TextUtils.isEmpty(starttime)) {
            NameValuePair startPair = new BasicNameValuePair("starttime", starttime);
            GetcontactParams.add(startPair);
        }
        if (!TextUtils.isEmpty(endtime)) {
            NameValuePair endPair = new BasicNameValuePair("endtime", endtime);
            GetcontactParams.add(endPair);
        }
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = downloader.postWithRetry(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.readBytes(in);
            if (returnBytes != null) {
                // The bytes are decoded with the platform default charset.
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinRecord()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    // Only the status string "0" counts as success. Any other value yields null,
                    // and a missing "status" throws into the catch, which also yields null.
                    if (!status.equals("0")) {
                        downloader.releaseConnections();
                        return null;
                    }
                    JSONObject jbData = jb.getJSONObject("data");
                    if (jbData.isNull("records")) {
                        downloader.releaseConnections();
                        return null;
                    }
                    JSONArray jbRecords = jbData.getJSONArray("records");
                    if (jbRecords == null) {
                        downloader.releaseConnections();
                        return null;
                    }
                    if (jbRecords.length() == 0) {
                        downloader.releaseConnections();
                        return null;
                    }
                    // Entries are added in the order the server lists them.
                    for (int i = 0; i < jbRecords.length(); i++) {
                        // Each record is parsed in its own try, so one malformed entry is skipped
                        // and the rest are still returned.
                        try {
                            AttendanceRecord rec = OperationWithJson.getAttendanceRecord(jbRecords.getJSONObject(i));
                            recordList.add(rec);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("WebService", "getCheckinRecord()..., Exception:" + e.toString());
                    return null;
                } finally {
                    // The finally block also runs on the early returns above, so the stream is
                    // closed on every path after it was read.
                    Log.i("WebService", "getCheckinRecord()..., finally:, size:" + recordList.size());
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinRecord()..., finally...IOException: " + endtime.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                downloader.releaseConnections();
                recordList = null;
            }
        } else {
            downloader.releaseConnections();
            recordList = null;
        }
        return recordList;
    }

    /**
     * 获取考勤记录 .
     *
     * @param uid        the uid
     * @param starttime  the starttime
     * @param endtime    the endtime
     * @param longtitude the longtitude
     * @param latitude   the latitude
     * @return the checkin record
     */
    public List<AttendanceRecord> getCheckinRecord(String uid, String starttime, String endtime, double longtitude, double latitude, int counts) {
        List<AttendanceRecord> recordList = new ArrayList<AttendanceRecord>();
        String httpUrl = WebURlUtil.getInstance().getCheckinRecUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());
        // Coordinates are sent as Double.toString text, e.g. 116.4 becomes "116.4". Very small
        // values switch to exponent form, such as 1.0E-4.
        NameValuePair longPair = new BasicNameValuePair("longtitude", "" + longtitude);
        NameValuePair latiPair = new BasicNameValuePair("latitude", "" + latitude);
        NameValuePair uidPair = new BasicNameValuePair("uid", "" + uid);

        NameValuePair countPair = new BasicNameValuePair("counts", "" + counts);

        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);
        GetcontactParams.add(uidPair);
        GetcontactParams.add(longPair);
        GetcontactParams.add(latiPair);
        GetcontactParams.add(countPair);

        if (!TextUtils.isEmpty(starttime)) {
            NameValuePair startPair = new BasicNameValuePair("starttime", starttime);
            GetcontactParams.add(startPair);
        }
        if (!TextUtils.isEmpty(endtime)) {
            NameValuePair endPair = new BasicNameValuePair("endtime", endtime);
            GetcontactParams.add(endPair);
        }
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = downloader.postWithRetry(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.readBytes(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinRecord()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    if (!status.equals("0")) {
                        downloader.releaseConnections();
                        return null;
                    }
                    JSONObject jbData = jb.getJSONObject("data");
                    // The presence check is on the top-level object, but cktype and distance are
                    // read from "data". If either is missing, the exception goes to the catch
                    // below, which does not return null, so the caller gets whatever records were
                    // collected before the failure.
                    if (jb.has("info")) {
                        // The status flag is derived from "cktype": a cktype of "-1" gives
                        // s_status "1" and any other value gives "0". The raw cktype is also kept
                        // as the record's info.
                        String s = jbData.getString("cktype").equals("-1") ? "1" : "0";
                        AttendanceRecord rec = new AttendanceRecord();
                        rec.setUID(uid);
                        rec.setS_status(s);
                        // The time of this summary record is taken from the top-level "info"
                        // string, not from "data".
                        rec.setS_time(jb.getString("info"));
                        rec.setInfo(jbData.getString("cktype"));
                        rec.setDistance(jbData.getString("distance"));
                        recordList.add(rec);
                    }
                    // Returns the list holding only the "info" record, if one was added, or an
                    // empty list otherwise.
                    if (jbData.isNull("records")) {
                        downloader.releaseConnections();
                        return recordList;
                    }
                    JSONArray jbRecords = jbData.getJSONArray("records");
                    if (jbRecords == null) {
                        downloader.releaseConnections();
                        return recordList;
                    }
                    // An empty "records" array returns null, which discards the summary record
                    // added above. A missing or null "records" returns the list with only that
                    // record.
                    if (jbRecords.length() == 0) {
                        downloader.releaseConnections();
                        return null;
                    }
                    for (int i = 0; i < jbRecords.length(); i++) {
                        try {
                            AttendanceRecord rec = OperationWithJson.getAttendanceRecord(jbRecords.getJSONObject(i));
                            recordList.add(rec);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // This overload logs the error and falls through to return the partly filled
                    // list instead of null.
                    Log.e("WebService", "getCheckinRecord()..., Exception:" + e.toString());
                } finally {
                    Log.i("WebService", "getCheckinRecord()..., finally:, size:" + recordList.size());
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinRecord()..., finally...IOException: " + endtime.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                downloader.releaseConnections();
                recordList = null;
            }
        } else {
            downloader.releaseConnections();
            recordList = null;
        }
        return recordList;
    }

    /**
     * Loads the company check-in addresses. Returns null on a failed request, a non-"0" status, or
     * an empty "data" or "companyAddr". Entries that fail to parse, or that the parser maps to
     * null, are dropped, so the list can come back empty.
     */
    public List<CheckInAddr> getCheckinAddrs() {
        // A new downloader is created for each call, and it is closed in the finally block and on
        // the failure branches.
        HttpDownloader addrDownloader = new HttpDownloader();
        List<CheckInAddr> addrsList = new ArrayList<CheckInAddr>();
        String httpUrl = WebURlUtil.getInstance().getCompanyAddrUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());


        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);

        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = addrDownloader.postWithRetry(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.readBytes(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinAddrs()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    if (!status.equals("0")) {
                        addrDownloader.releaseConnections();
                        return null;
                    }

                    JSONObject data = jb.getJSONObject("data");
                    // getJSONObject throws rather than returning null, so the null test only
                    // covers a result that parsed. The length test rejects an empty object.
                    if ((data == null) || (data.length() == 0)) {
                        addrDownloader.releaseConnections();
                        return null;
                    }
                    // optJSONArray gives null instead of throwing when "companyAddr" is absent or
                    // not an array.
                    JSONArray company = data.optJSONArray("companyAddr");
                    // No explicit close is needed here, because the finally block below closes the
                    // connection and the stream.
                    if ((company == null) || (company.length() == 0)) {
                        return null;
                    }
                    for (int i = 0; i < company.length(); i++) {
                        try {
                            CheckInAddr addr = OperationWithJson.getCheckinAddrs(company.getJSONObject(i));
                            if (addr != null)
                                addrsList.add(addr);
                        } catch (Exception e) {
                            Log.e("WebService", "getCheckinAddrs()..., Exception:" + e.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("WebService", "getCheckinAddrs()..., Exception:" + e.toString());
                    return null;
                } finally {
                    Log.i("WebService", "getCheckinAddrs()..., finally:" + addrsList.size());
                    try {
                        if (addrDownloader != null)
                            addrDownloader.releaseConnections();
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinAddrs()..., finally...IOException: ");
                        e.printStackTrace();
                    }
                }
            } else {
                addrDownloader.releaseConnections();
                addrsList = null;
            }
        } else {
            addrDownloader.releaseConnections();
            addrsList = null;
        }

        return addrsList;
    }

    /**
     * Modify checkin addrs.
     *
     * @param epStr the ep str
     * @return 服务器返回的status，出错时为null
     */
    public String modifyCheckinAddrs(String epStr) {
        HttpDownloader modifyDownloader = new HttpDownloader();
        String httpUrl = WebURlUtil.getInstance().modifyCompanyAddr();
        List<NameValuePair> modifyParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());
        NameValuePair epStrPair = new BasicNameValuePair("epStr", epStr);
        modifyParams.add(unPair);
        modifyParams.add(pwdPair);
        modifyParams.add(eidPair);
        modifyParams.add(epStrPair);
        // The password is masked in this log line, and only the user name, port and payload are
        // written.
        Log.i("WebService", "modifyCheckinAddrs()..., user:" + WebURlUtil.getInstance().getUserName()
                + ", pwd:***"
                + ", port:" + WebURlUtil.getInstance().getPort()
                + ", epStr:" + epStr);
        String result = null;
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = modifyDownloader.postWithRetry(httpUrl, modifyParams);
        } catch (Exception e) {
            e.printStackTrace();


        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.readBytes(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "modifyCheckinAddrs()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    // A reply without "status" throws here and is turned into a null result.
                    String s = jb.getString("status");
                    result = s;
                } catch (Exception e) {
                    result = null;
                    Log.e("WebService", "modifyCheckinAddrs()..., Exception:" + e.toString());
                } finally {
                    Log.i("WebService", "modifyCheckinAddrs()..., finally:");
                    try {
                        // The connection is closed before the stream, on both the success and the
                        // parse-failure paths.
                        if (modifyDownloader != null)
                            modifyDownloader.releaseConnections();
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "modifyCheckinAddrs()..., finally...IOException: ");
                        e.printStackTrace();
                    }
                }

            } else {
                modifyDownloader.releaseConnections();
                result = null;
            }
        } else {
            modifyDownloader.releaseConnections();
            result = null;
        }

        return result;
    }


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
            contactInputStream = httpDownloader.postWithRetry(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (contactInputStream == null) {
            httpDownloader.releaseConnections();
            return null;
        }
        byte[] bytes = FileUtils.readBytes(contactInputStream);
        if (bytes == null) {
            httpDownloader.releaseConnections();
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
                    httpDownloader.releaseConnections();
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
            contactInputStream = downloader.postWithRetry(WebURlUtil.getInstance().getMeetingBridgeUrl(),
                    GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (null == contactInputStream) {
            downloader.releaseConnections();
            return null;
        }
        byte[] bytes = FileUtils.readBytes(contactInputStream);
        if (bytes == null) {
            downloader.releaseConnections();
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
        downloader.releaseConnections();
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
            contactInputStream = downloader.postWithRetry(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        boolean result = false;
        if (contactInputStream == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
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
        downloader.releaseConnections();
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

            String jsonStr = JsonOperations.buildContactJson(contact, list);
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
            contactInputStream = downloader.postWithRetry(url, GetcontactParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            contactInputStream = null;
        }
        if (contactInputStream == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
                return null;
            }
            JSONObject data = jb.getJSONObject("data");
            if (data == null) {
                downloader.releaseConnections();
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
        downloader.releaseConnections();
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
            getBellInputStream = downloader.postWithRetry(bellUrl, getCallBellParams);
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
            // the answer is now in the file: the ring itself, or the server's JSON error
            getBellInputStream = new FileInputStream(file);
        } catch (Exception e2) {
            e2.printStackTrace();
            getBellInputStream = null;
        }
        if (getBellInputStream == null) {
            downloader.releaseConnections();
            return null;
        }
        byte[] bytes = FileUtils.readBytes(getBellInputStream);
        if (bytes == null) {
            downloader.releaseConnections();
            return null;
        }
        String getStrData = new String(bytes);

        try {

            Log.i("WebService", "getCallcenterBell()..., received:{" + getStrData + "}");
            // "-1" is what the callers take for a downloaded ring: any answer but a JSON status
            if (!getStrData.startsWith("{"))
                return "-1";
            JSONObject jb = new JSONObject(getStrData);
            int status = jb.getInt("status");
            result = status + "";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                downloader.releaseConnections();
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
            getBellInputStream = downloader.postWithRetry(bellUrl, makeCallBellParams);
        } catch (Exception e2) {
            e2.printStackTrace();
            getBellInputStream = null;
        }
        if (getBellInputStream == null) {
            downloader.releaseConnections();
            result[0] = null;
            return result;
        }
        byte[] bytes = FileUtils.readBytes(getBellInputStream);
        if (bytes == null) {
            downloader.releaseConnections();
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
                downloader.releaseConnections();
                getBellInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

	public String[] applyCallcenter(String applyTime, String treeNodes) {
		String[] result = {null,""};
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		
		List<NameValuePair> applyParams = new ArrayList<NameValuePair>();
		NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
		NameValuePair p = new BasicNameValuePair("pwd", pwd);
		NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
		NameValuePair at = new BasicNameValuePair("applyTime", applyTime);
		
		NameValuePair treeStr = new BasicNameValuePair("treeStr", treeNodes);
		applyParams.add(m);
		applyParams.add(p);
		applyParams.add(port);
		applyParams.add(at);
		applyParams.add(treeStr);

		Log.i("WebService","applyCallcenter()..., "
				+ "mobile:{"+ WebURlUtil.getInstance().getUserName()
				+ "}, pwd :{"+ "******"
				+ "}, port:{"+ WebURlUtil.getInstance().getPort()
				+ "}, bId :{" + "0"
				+ "}, applyTime:{" + applyTime
				+ "} url "+WebURlUtil.getInstance().makeCallCenterBell()
				+" treeStr " + treeNodes);
		
		InputStream loginInputStream = null;
		try {
			loginInputStream = downloader.postWithRetry(
					WebURlUtil.getInstance().applyCallcenter(), applyParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loginInputStream == null) {
			downloader.releaseConnections();
			result[0] = "3";
			return result;
		}
		
		byte[]returnBytes = FileUtils.readBytes(loginInputStream);
		if (returnBytes == null){
			downloader.releaseConnections();
			result[0] = "3";
			return result;
		}
		
		String loginStrData = new String(returnBytes);
		try {
			JSONObject jsonObject = new JSONObject(loginStrData);
			Log.i("WebService", "applyCallcenter()..., received:{" + loginStrData + "}");
			int status = jsonObject.getInt("status");
			result[0] = status+"";
			if (status == 0) {
				String data = jsonObject.getString("data");
				JSONObject dataObject = new JSONObject(data);
				result[1] = dataObject.getString("execTime");
			} else {
				result[1] = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				downloader.releaseConnections();
				loginInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public int getCallCenterResult(String applyTime,String execTime){
		int result = -1;
		List<NameValuePair> getResultParams = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
		NameValuePair p = new BasicNameValuePair("pwd", pwd);
		NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
		
		getResultParams.add(m);
		getResultParams.add(p);
		getResultParams.add(port);
		NameValuePair at = new BasicNameValuePair("applyTime", applyTime);
		getResultParams.add(at);
		NameValuePair exectime = new BasicNameValuePair("execTime", execTime);
		getResultParams.add(exectime);
		
		InputStream resultInputStream = null;
		try {
			resultInputStream = downloader.postWithRetry(
					WebURlUtil.getInstance().getCallCenterResult(), getResultParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resultInputStream == null) {
			downloader.releaseConnections();
		}
		byte[]returnBytes = FileUtils.readBytes(resultInputStream);
		if (returnBytes == null){
			downloader.releaseConnections();
		}else{
			String resultStrData = new String(returnBytes);
			try {
				JSONObject jsonObject = new JSONObject(resultStrData);
				Log.i("WebService","getCallCenterResult()..., received:{" + resultStrData
						+ "}");
				result = jsonObject.getInt("status");
				String info = jsonObject.getString("info");
				Log.i("WebService", "info " + info);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					downloader.releaseConnections();
					resultInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	public String uploadCallcenterBell(File file,String applyTime) {
		String result = "0";
		StringBuffer bf = null;

		ArrayList<String[]> uploadBellParams = new ArrayList<String[]>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		uploadBellParams.add(new String[] { "un",
				WebURlUtil.getInstance().getUserName() });
		uploadBellParams.add(new String[] { "pwd", pwd });
		uploadBellParams.add(new String[] { "eid",WebURlUtil.getInstance().getEid() });
		uploadBellParams.add(new String[] { "bId","0" });
		uploadBellParams.add(new String[]{"applyTime",applyTime});
		
		Log.i("WebService","uploadCallcenterBell()..., "
				+ "mobile:{"+ WebURlUtil.getInstance().getUserName()
				+ "}, pwd :{"+ "******"
				+ "}, port:{"+ WebURlUtil.getInstance().getPort()
				+ "}, bId :{" + "0"
				+ "}, applyTime:{" + applyTime
				+ "}");

		try {
			String httpUrl = WebURlUtil.getInstance().uploadCallcenterBell();
			byte[] data = null;
			try {
				int fileSize = FileUtils.readStream(new FileInputStream(file)).length;
				data = Arrays.copyOf(FileUtils.readStream(new FileInputStream(file)), fileSize);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e("WebService", "exception :"+e1.toString());
			}
			bf = UpLoadUtil.uploadFileGetInputStream(httpUrl,data , uploadBellParams, file.getName());
			Log.i("WebService", "uploadCallcenterBell()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
			result = "3";
		} 
		
		if (bf == null || bf.length() == 0) {
			downloader.releaseConnections();
			result = "3";
			return result;
		}
		String uploadBellStrData = new String(bf);
		try {
			JSONObject jsonObject = new JSONObject(uploadBellStrData);
			Log.i("WebService", "uploadCallcenterBell()..., received:{" + uploadBellStrData + "}");
			int status = jsonObject.getInt("status");
			result = status + "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			downloader.releaseConnections();
		}
		return result;
	}
	
	public String cancelCallcenterBell(File wav,String applyTime) {
		String result = "0";
		StringBuffer bf = null;

		ArrayList<String[]> uploadBellParams = new ArrayList<String[]>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		uploadBellParams.add(new String[] { "un",
				WebURlUtil.getInstance().getUserName() });
		uploadBellParams.add(new String[] { "pwd", pwd });
		uploadBellParams.add(new String[] { "eid",WebURlUtil.getInstance().getEid() });
		uploadBellParams.add(new String[] { "bId","0" });
		uploadBellParams.add(new String[]{"applyTime",applyTime});
		
		Log.i("WebService","cancelCallcenterBell()..., "
				+ "mobile:{"+ WebURlUtil.getInstance().getUserName()
				+ "}, pwd :{"+ "******"
				+ "}, port:{"+ WebURlUtil.getInstance().getPort()
				+ "}, bId :{" + "0"
				+ "}, applyTime:{" + applyTime
				+ "}");

		try {
			String httpUrl = WebURlUtil.getInstance().uploadCallcenterBell();
			// a one-byte placeholder upload cancels the bell
			byte[] data = new byte[] { 0 };
			bf = UpLoadUtil.uploadFileGetInputStream(httpUrl, data,
					uploadBellParams, "bell.wav");
			Log.i("WebService", "cancelCallcenterBell()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
			result = "3";
		} 
		
		if (bf == null || bf.length() == 0) {
			downloader.releaseConnections();
			result = "3";
			return result;
		}
		String uploadBellStrData = new String(bf);
		try {
			JSONObject jsonObject = new JSONObject(uploadBellStrData);
			Log.i("WebService", "cancelCallcenterBell()..., received:{" + uploadBellStrData + "}");
			int status = jsonObject.getInt("status");
			result = status + "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			downloader.releaseConnections();
		}
		return result;
	}
	
	public String getJifen(){
		List<NameValuePair> getResultParams = new ArrayList<NameValuePair>();
		NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
		NameValuePair p = new BasicNameValuePair("pwd", MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes()));
		NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
		
		getResultParams.add(m);
		getResultParams.add(p);
		getResultParams.add(port);
		
		InputStream bf = null;
		
		Log.i("WebService", "un:" + m.getValue() + ",pwd:" + "******" + ",eid:"
				+ port.getValue());
		
		try {
			bf = downloader.postWithRetry(WebURlUtil.getInstance().getJifen(),getResultParams);
			Log.i("WebService", "getJifen()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (bf == null) {
			downloader.releaseConnections();
			return null;
		}
		byte[] returnBytes = FileUtils.readBytes(bf);
		if (returnBytes == null) {
			downloader.releaseConnections();
		} else {
			String resultStrData = new String(returnBytes);
			try {
				JSONObject jsonObject = new JSONObject(resultStrData);
				Log.i("WebService",
						"getJifen..., received:{" + resultStrData
								+ "}");
				int status = jsonObject.getInt("status");
				String data = jsonObject.getString("data");
				JSONObject dataObject = new JSONObject(data);
				String profiles = dataObject.getString("profiles");
				JSONObject profilesObejct = new JSONObject(profiles);
				if (status == 0) {
					// the profile is only returned when it holds a total_integral entry
					profilesObejct.getString("total_integral");
					return profiles;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					downloader.releaseConnections();
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public StringRequest getToken(final String ep_id){
		List<NameValuePair> getResultParams = new ArrayList<NameValuePair>();
		PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(_context);
		NameValuePair m = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
		NameValuePair p = new BasicNameValuePair("pwd", MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes()));
		NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
		NameValuePair supent_id = new BasicNameValuePair("supent_id",prefProviderWrapper.getString("super_id", null));
		NameValuePair esnhead = new BasicNameValuePair("esnhead",ep_id);
		
		getResultParams.add(m);
		getResultParams.add(p);
		getResultParams.add(port);
		getResultParams.add(supent_id);
		getResultParams.add(esnhead);
		
		InputStream bf = null;
		
		try {
			bf = downloader.postWithRetry(WebURlUtil.getInstance().getToken(),getResultParams);
			Log.i("WebService", "getToken()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (bf == null) {
			downloader.releaseConnections();
			return null;
		}
		byte[] returnBytes = FileUtils.readBytes(bf);
		if (returnBytes == null) {
			downloader.releaseConnections();
		} else {
			String resultStrData = new String(returnBytes);
			try {
				JSONObject jsonObject = new JSONObject(resultStrData);
				Log.i("WebService",
						"getJifen..., received:{" + resultStrData
								+ "}");
				int status = jsonObject.getInt("status");
				if (status == 0) {
					String data = jsonObject.getString("data");
					JSONObject dataObject = new JSONObject(data);
					String token = dataObject.getString("token");
					prefProviderWrapper.put("emicall_token", token);
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							EmiCallApplication application = (EmiCallApplication)_context.getApplicationContext();
							
							getToken(ep_id);
						}
					};
					// refresh the token again after two hours
					timer.schedule(task, 2*3600*1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					downloader.releaseConnections();
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public List<String> getAvailableCallintype(){
		List<String> result = new ArrayList<String>();
		List<NameValuePair> getResultParams = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord().getBytes());
		NameValuePair u = new BasicNameValuePair("un", WebURlUtil.getInstance().getUserName());
		NameValuePair m = new BasicNameValuePair("mobile", WebURlUtil.getInstance().getAccountItem().mobile);
		NameValuePair p = new BasicNameValuePair("pwd", pwd);
		NameValuePair port = new BasicNameValuePair("eid", WebURlUtil.getInstance().getEid());
		
		getResultParams.add(u);
		getResultParams.add(m);
		getResultParams.add(p);
		getResultParams.add(port);
		Log.i("WebService"," "+ WebURlUtil.getInstance().getUserName() 
				+ " "+ WebURlUtil.getInstance().getAccountItem().mobile
				+ " "+ "******" 
				+ " "+ WebURlUtil.getInstance().getPort() 
				+ " "+ WebURlUtil.getInstance().getAvailableCallintype());
		
		InputStream resultInputStream = null;
		try {
			resultInputStream = downloader.postWithRetry(
					WebURlUtil.getInstance().getAvailableCallintype(), getResultParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		if (resultInputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(resultInputStream));
		        StringBuilder sb = new StringBuilder();
		        String line = reader.readLine();
		        while (line != null) {
		            sb.append(line);
		            line = reader.readLine();
		        }
		        Log.i("WebService", "getAvailableCallintype" +" received:{" + (sb)+"}");
				JSONObject jsonObject = new JSONObject(sb.toString());
				Log.i("WebService", "getAvailableCallintype()..., received:{" + sb.toString() + "}");
				jsonObject.getInt("status");
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (dataObject != null) {
					JSONArray callintypes = dataObject.getJSONArray("available_callintype");
					for (int i = 0; i < callintypes.length(); i++) {
						result.add(callintypes.getString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					downloader.releaseConnections();
					resultInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			downloader.releaseConnections();
		}
		return result;
	}
	public ArrayList<CRMItem> getCustomers() {
		List<NameValuePair> nameValuePairs = null;
		InputStream is = null;
		ArrayList<CRMItem> customers = null;
		nameValuePairs = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
				.getBytes());
		// Add username and pass
		NameValuePair nvp1 = new BasicNameValuePair("un", WebURlUtil
				.getInstance().getUserName());
		NameValuePair nvp2 = new BasicNameValuePair("pwd", pwd);
		NameValuePair nvp3 = new BasicNameValuePair("eid", WebURlUtil
				.getInstance().getEid());
		nameValuePairs.add(nvp1);
		nameValuePairs.add(nvp2);
		nameValuePairs.add(nvp3);

		HttpDownloader httpDownloader = new HttpDownloader();
		try {
			is = httpDownloader.postWithRetry(WebURlUtil.getInstance()
					.getCustomers(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomers url "
				+ WebURlUtil.getInstance().getCustomers());
		if (is == null){
			httpDownloader.releaseConnections();
			return null;
		}
		try {
			byte[] customersdata = readStream(is);
			String customersStrjson = new String(customersdata);
			Log.i("WebService", "getCustomers received:{" + customersStrjson + "}");
			JSONObject customersJsonObject = new JSONObject(customersStrjson);
			JSONObject datas = customersJsonObject.getJSONObject("data");
			if (datas != null) {
				JSONArray customerjsonArray = datas.getJSONArray("customers");
				if (customerjsonArray.length() > 0) {
					customers = new ArrayList<CRMItem>();
					for (int i = 0; i < customerjsonArray.length(); i++) {
						String eventjsonArrayString = customerjsonArray
								.optString(i);
						JSONTokener jsonParser = new JSONTokener(
								eventjsonArrayString);
						try {
							JSONObject customerString = (JSONObject) jsonParser
									.nextValue();
							CRMItem customer = new CRMItem();
							customer.cid = customerString.optInt("id");
							customer.eid = customerString.optInt("eid");
							customer.pbxid = customerString.optInt("pbxid");
							customer.cm_name = customerString.optString("cm_name");
							customer.cm_mobile = customerString
									.optString("cm_mobile");
							customer.cm_type = customerString.optInt("cm_type");
							customer.cm_status = customerString.optInt("cm_status");
							customer.uids = customerString.optString("uids");
							customer.cm_detail = customerString
									.optString("cm_detail");
							customer.cm_contact = customerString
									.optString("cm_contact");
							customer.cm_addr = customerString.optString("cm_addr");
							customer.address = customerString.optString("address");
							if(customer.uids != null && customer.uids.equals("null")){
								customer.uids = null;
							}
							if(customer.address != null && customer.address.equals("null")){
								customer.address = null;
							}
							customer.isContainsSelf = false;
							String uid = Enviroment.get().getUid();
							Log.i("WebService","isContainsSelf uid:" + uid);
							if(!TextUtils.isEmpty(customer.uids)){
								if(customer.uids.contains(",")){
									String[] uids = customer.uids.split(",");
									for(String str: uids){
										if(str.equals(uid)){
											Log.i("WebService", "\tis isContainsSelf");
											customer.isContainsSelf = true;
											break;
										}
									}
								}else{
									if(customer.uids.equals(uid)){
										Log.i("WebService", "\telse isContainsSelf");
										customer.isContainsSelf = true;
									}
								}
							}
							customers.add(customer);
						} catch (JSONException e) {
							Log.e("WebService", "getCustomers e " + e);
							e.printStackTrace();
						}
					}
				}

			}
			try{
				PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(_context);
				prefProviderWrapper.put("customers_downloaded", true);
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			httpDownloader.releaseConnections();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return customers;
	}
	
	public  byte[] readStream(InputStream inputStream) throws Exception{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while((len=inputStream.read(buffer)) != -1){
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		byte[] data = bout.toByteArray();
		return data;
	}
	
	
	public void getCustomerEvents(CRMItem customer) {
		List<NameValuePair> nameValuePairs = null;
		InputStream is = null;
		nameValuePairs = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
				.getBytes());
		// Add username and pass
		NameValuePair nvp1 = new BasicNameValuePair("un", WebURlUtil
				.getInstance().getUserName());
		NameValuePair nvp2 = new BasicNameValuePair("pwd", pwd);
		NameValuePair nvp3 = new BasicNameValuePair("eid", WebURlUtil
				.getInstance().getEid());
		NameValuePair nvp4 = new BasicNameValuePair("cid", "" + customer.cid);
		nameValuePairs.add(nvp1);
		nameValuePairs.add(nvp2);
		nameValuePairs.add(nvp3);
		nameValuePairs.add(nvp4);

		HttpDownloader httpDownloader = new HttpDownloader();
		try {
			is = httpDownloader.postWithRetry(WebURlUtil.getInstance()
					.getCustomerEvents(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomerEvents url "
				+ WebURlUtil.getInstance().getCustomerEvents());
		if (is == null) {
			httpDownloader.releaseConnections();
			return;
		}
		try {
			byte[] eventsdata = readStream(is);
			String eventsStrjson = new String(eventsdata);
			Log.i("WebService", "getCustomer event received:{" + eventsStrjson + "}");
			JSONObject eventsJsonObject = new JSONObject(eventsStrjson);

			JSONObject datas = eventsJsonObject.getJSONObject("data");
			if (datas != null) {
				JSONArray eventjsonArray = datas.getJSONArray("customerEvents");
				if (eventjsonArray.length() > 0) {
					ArrayList<CRMEvent> events = new ArrayList<CRMEvent>();
					for (int i = 0; i < eventjsonArray.length(); i++) {
						String eventjsonArrayString = eventjsonArray.optString(i);
						JSONTokener jsonParser = new JSONTokener(eventjsonArrayString);
						try {
							JSONObject eventString = (JSONObject) jsonParser.nextValue();
							CRMEvent event = new CRMEvent();
							event.cid = customer.cid;
							event.id = eventString.optInt("id");
							event.eid = eventString.optInt("eid");
							event.modify_time = eventString
									.optString("modify_time");
							event.type = eventString.optInt("type");
							event.desc = eventString.optString("desc");
							JSONObject descString = new JSONObject(event.desc);
							event.call_type = descString.optInt("call_type");
							event.call_state = descString.optInt("call_state");
							event.dialing = descString.optString("dialing");
							event.incoming = descString.optString("incoming");
							event.e_name = descString.optString("e_name");
							event.e_detail = descString.optString("e_detail");
							event.incoming_member = descString
									.optString("incoming_member");
							event.dialing_member = descString
									.optString("dialing_member");
							event.call_tag = 0;
							if (event.type == 1) {
								if(event.incoming.equals("server")){
									continue;
								}
								String dialing = event.dialing;
								if (event.dialing.startsWith("9")) {
									dialing = event.dialing.substring(1);
								}

								Log.i("WebService", "dialing:" + dialing);
								String incoming = event.incoming;
								if (event.incoming.startsWith("9")) {
									incoming = event.incoming.substring(1);
								}
								Log.i("WebService", "incoming:" + incoming);
								String callName = LocalContactDBHelper
										.getInstance()
										.getLocalNameByPhoneNumber1(_context,
												dialing);
								if (callName != null && !callName.equals("")) {
									event.e_detail = callName
											+ _context.getResources().getString(
													R.string.customer_called);
									event.call_tag = 0;
								} else {

									ContactItem crmContact = WebCustomerInfo
											.getInstance().getContactFromCrm(
													_context, dialing);
									if (crmContact != null
											&& !TextUtils.isEmpty(crmContact.displayname)) {
										String name = LocalContactDBHelper
												.getInstance()
												.getLocalNameByPhoneNumberUsingByCRM(
														_context, incoming);
										if (name != null && !name.equals("")) {
											if (event.call_state == 1) {
												event.e_detail = name
														+ _context.getResources()
																.getString(
																		R.string.received_customer_call);
												event.call_tag = 1;
											} else {
												event.e_detail = name
														+ _context.getResources()
																.getString(
																		R.string.missed_customer_call);
												event.call_tag = 2;
											}
										} else {
											continue;
										}
									} else {
										Log.i("WebService", "incoming");
										crmContact = WebCustomerInfo
												.getInstance().getContactFromCrm(
														_context, incoming);
										if (crmContact != null
												&& !TextUtils.isEmpty(crmContact.displayname)) {
											event.e_detail = event.dialing
													+ _context.getResources()
															.getString(
																	R.string.customer_called);
										}
									}
								}
								if (event.e_detail == null
										|| event.e_detail.equals("")) {
									continue;
								}
							}

							events.add(event);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					DBHelper.getInstance().updateCRMEvents(events);
					DBHelper.getInstance().updateCustomerEvent(customer.cid);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpDownloader.releaseConnections();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getCustomerEvents(int cid, int first, int limit) {
		List<NameValuePair> nameValuePairs = null;
		InputStream is = null;
		int status = -1;
		nameValuePairs = new ArrayList<NameValuePair>();
		String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
				.getBytes());
		// Add username and pass
		NameValuePair nvp1 = new BasicNameValuePair("un", WebURlUtil
				.getInstance().getUserName());
		NameValuePair nvp2 = new BasicNameValuePair("pwd", pwd);
		NameValuePair nvp3 = new BasicNameValuePair("eid", WebURlUtil
				.getInstance().getEid());
		NameValuePair nvp4 = new BasicNameValuePair("cid", cid + "");
		NameValuePair nvp5 = new BasicNameValuePair("first", first + "");
		NameValuePair nvp6 = new BasicNameValuePair("limit", limit + "");
		nameValuePairs.add(nvp1);
		nameValuePairs.add(nvp2);
		nameValuePairs.add(nvp3);
		nameValuePairs.add(nvp4);
		nameValuePairs.add(nvp5);
		nameValuePairs.add(nvp6);

		HttpDownloader httpDownloader = new HttpDownloader();
		try {
			is = httpDownloader.postWithRetry(WebURlUtil.getInstance()
					.getCustomerEvents(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomerEvents url "
				+ WebURlUtil.getInstance().getCustomerEvents());
		if (is == null) {
			httpDownloader.releaseConnections();
			return status;
		}
		try {
			byte[] eventsdata = readStream(is);
			String eventsStrjson = new String(eventsdata);
			Log.i("WebService", "getCustomer event received:{" + eventsStrjson + "}");
			JSONObject eventsJsonObject = new JSONObject(eventsStrjson);
			status = eventsJsonObject.optInt("status");
			JSONObject datas = eventsJsonObject.getJSONObject("data");
			if (datas != null) {
				JSONArray eventjsonArray = datas.getJSONArray("customerEvents");
				if (eventjsonArray.length() > 0) {
					ArrayList<CRMEvent> events = new ArrayList<CRMEvent>();
					for (int i = 0; i < eventjsonArray.length(); i++) {
						String eventjsonArrayString = eventjsonArray
								.optString(i);
						JSONTokener jsonParser = new JSONTokener(
								eventjsonArrayString);
						try {
							JSONObject eventString = (JSONObject) jsonParser
									.nextValue();
							CRMEvent event = new CRMEvent();
							event.cid = cid;
							event.id = eventString.optInt("id");
							event.eid = eventString.optInt("eid");
							event.modify_time = eventString
									.optString("modify_time");
							event.type = eventString.optInt("type");
							event.e_clock = "0";
							event.desc = eventString.optString("desc");
							JSONObject descString = new JSONObject(event.desc);
							event.call_type = descString.optInt("call_type");
							event.call_state = descString.optInt("call_state");
							event.dialing = descString.optString("dialing");
							event.incoming = descString.optString("incoming");
							event.e_name = descString.optString("e_name");
							event.e_detail = descString.optString("e_detail");
							event.incoming_member = descString
									.optString("incoming_member");
							event.dialing_member = descString
									.optString("dialing_member");
							event.call_tag = 0;
							if (event.type == 1) {
								if(event.incoming.equals("server")){
									continue;
								}
								String dialing = event.dialing;
								if (event.dialing.startsWith("9")) {
									dialing = event.dialing.substring(1);
								}

								Log.i("WebService", "dialing:" + dialing);
								String incoming = event.incoming;
								if (event.incoming.startsWith("9")) {
									incoming = event.incoming.substring(1);
								}
								Log.i("WebService", "incoming:" + incoming);
								String callName = LocalContactDBHelper
										.getInstance()
										.getLocalNameByPhoneNumber1(_context,
												dialing);
								if (callName != null && !callName.equals("")) {
									event.e_detail = callName
											+ _context.getResources().getString(
													R.string.customer_called);
									event.call_tag = 0;
								} else {
									ContactItem crmContact = WebCustomerInfo
											.getInstance().getContactFromCrm(
													_context, dialing);
									if (crmContact != null
											&& !TextUtils.isEmpty(crmContact.displayname)) {
										String name = LocalContactDBHelper
												.getInstance()
												.getLocalNameByPhoneNumberUsingByCRM(
														_context, incoming);
										if (name != null && !name.equals("")) {
											if (event.call_state == 1) {
												event.e_detail = name
														+ _context.getResources()
																.getString(
																		R.string.received_customer_call);
												event.call_tag = 1;
											} else {
												event.e_detail = name
														+ _context.getResources()
																.getString(
																		R.string.missed_customer_call);
												event.call_tag = 2;
											}
										} else {
											continue;
										}
									} else {
										Log.i("WebService", "incoming");
										crmContact = WebCustomerInfo
												.getInstance().getContactFromCrm(
														_context, incoming);
										if (crmContact != null
												&& !TextUtils.isEmpty(crmContact.displayname)) {
											event.e_detail = event.dialing
													+ _context.getResources()
															.getString(
																	R.string.customer_called);
										}
									}
								}
								if (event.e_detail == null
										|| event.e_detail.equals("")) {
									continue;
								}
							}
							events.add(event);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					DBHelper.getInstance().updateCRMEvents(events);
					DBHelper.getInstance().updateCustomerEvent(cid);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpDownloader.releaseConnections();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	public int createCustomers(CRMItem customer, int addflag, ArrayList<String> uids) {
		int status = -1;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
					.getBytes());
			// Add username and pass
			map.put("un", WebURlUtil.getInstance().getUserName());
			map.put("pwd", pwd);
			map.put("eid", WebURlUtil.getInstance().getEid());
			String jsonNode = JsonOperations.buildCreateCustomerJson(customer, addflag, uids);
			Log.i("WebService", "createCustomers json " + jsonNode + " "
					+ WebURlUtil.getInstance().uploadCustomerJson());
			if (jsonNode != null) {
				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						jsonNode.getBytes(), map, (new Date()).getTime()
								+ ".txt");
				Log.i("WebService", "createCustomers Return:" + result);
				JSONObject eventsJsonObject = new JSONObject(result.toString());
				status = eventsJsonObject.getInt("status");
				Log.i("WebService", "createCustomers Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	
	public int modifyCustomers(CRMItem item, ArrayList<String> memoIds) {
		int status = -1;
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = JsonOperations.buildModifyCustomerJson(item, memoIds);
			Log.i("WebService", "modifyCustomers json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "modifyCustomers Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "modifyCustomers Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;

	}

	public int deleteCustomers(ArrayList<CRMItem> items) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.deleteCustomerJson(items);
			Log.i("WebService", "deleteCustomers json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "deleteCustomers Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "deleteCustomers Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int createCustomerMemoJson(ArrayList<Integer> cids, String contactid,
			String content) {

		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.createCustomerMemoJson(cids,
					contactid, content);
			Log.i("WebService", "createCustomerMemoJson json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "createCustomerMemo Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "createCustomerMemo Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int modifyCustomerMemoJson(String contactid, String content,
			Integer id) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.modifyCustomerMemoJson(contactid,
					content, id);
			Log.i("WebService", "modifyCustomerMemoJson  json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "modifyCustomerMemoJson Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "modifyCustomerMemoJson Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public int deleteCustomerMemoJson(Integer id) {
		int status = -1;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String pwd = MD5Utils.getMD5(WebURlUtil.getInstance()
					.getPassWord().getBytes());
			params.put("un", WebURlUtil.getInstance().getUserName());
			params.put("pwd", pwd);
			params.put("eid", WebURlUtil.getInstance().getEid());
			String json = OperationWithJson.deleteCustomerMemoJson(id);
			Log.i("WebService", "deleteCustomerMemoJson  json " + json);
			if (json != null) {

				StringBuffer result = UpLoadUtil.uploadFileGetInputStream(
						WebURlUtil.getInstance().uploadCustomerJson(),
						json.getBytes(), params, new Date().getTime() + ".txt");
				Log.i("WebService", "deleteCustomerMemoJson Return:" + result);
				JSONObject obj = new JSONObject(result.toString());
				status = obj.getInt("status");
				Log.i("WebService", "deleteCustomerMemoJson Status:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public boolean syncDeleteSuperContact(String esn, JSONArray ja) {
		List<String> delcontactlst = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				if (ja.getString(i) != null) {
					String oneid = String.valueOf(Integer.valueOf(
							prefWrapper.getString(esn, null))
							* 10000
							+ Integer.valueOf(ja.getString(i)));
					delcontactlst.add(oneid);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		boolean isRefresh = true;
		if (delcontactlst != null && delcontactlst.size() > 0) {
			// 删除联系人

			for (int i = 0; i < delcontactlst.size(); i++) {
				ContactItem deletedContactItem = DBHelper.getInstance()
						.getContactByUId(delcontactlst.get(i));

				if (deletedContactItem != null) {
					Intent intent = new Intent("contact_deleted");
					// 如果被删除的这个联系人是所在的国家会议中的成员，则需删除国家会议中的这一个人
					removeNationalDeletedGroupMembers(deletedContactItem);
					intent.putExtra("esnhead",
							deletedContactItem.n_esnhead);
					intent.putExtra("NUMBER",
							deletedContactItem.number);
					_context.sendBroadcast(intent);
					// 重新搜索该号码所在的群
					EmiCallAgent.removeUserFromMeetings(
							deletedContactItem.number);

				}
				DBHelper.getInstance().deleteContactDataByUid(
						"webcontacts",
						Long.parseLong(delcontactlst.get(i)));
				DBHelper.getInstance().deleteContactDataByUid(
						"contactgroup",
						Long.parseLong(delcontactlst.get(i)));
			}
		} else {
			isRefresh = false;
		}
		return isRefresh;
	}

	private void removeNationalDeletedGroupMembers(ContactItem deletedContactItem) {
		/** 如果被删除的这个联系人是所在的国家会议中的成员，则需删除国家会议中的这一个人 以及相关数据库 **/
		String where = "quantity = ? and uid like ?";
		String key = "id = ?";
		if (TextUtils.isEmpty(deletedContactItem.n_esnhead))
			deletedContactItem.n_esnhead = "";
		String[] selectionArgs = {10 + "",
				"%" + deletedContactItem.n_esnhead + deletedContactItem.number
						+ "%" };
		Cursor query = _context.getContentResolver().query(
				ContactManager.MEETINGS_URI,
				new String[] { "uid",
						"id" }, where, selectionArgs,
				null);
		while (query.moveToNext()) {
			String uid = query.getString(query
					.getColumnIndex("uid"));
			String conferenceId = query.getString(query
					.getColumnIndex("id"));
			uid = uid.replace(deletedContactItem.n_esnhead
					+ deletedContactItem.number, "");
			if (uid.startsWith(",")) {
				uid = uid.substring(1);
			} else if (uid.endsWith(",")) {
				uid = uid.substring(0, uid.length() - 1);
			} else {
				uid = uid.replace(",,", ",");
			}
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			_context.getContentResolver().update(
					ContactManager.MEETINGS_URI, values, key,
					new String[] { conferenceId });
		}
		if (null != query) {
			query.close();
		}
	}

	public boolean syncDeleteSuperGroups(String esn, JSONArray ja) {

		List<String> delgrouplst = new ArrayList<String>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				if (ja.getString(i) != null) {
					String onegroupid = String.valueOf(Integer.valueOf(
							prefWrapper.getString(esn, null))
							* 10000
							+ Integer
									.valueOf(ja.getString(i)));
					delgrouplst.add(onegroupid);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		boolean isRefresh = true;
		if (delgrouplst != null && delgrouplst.size() > 0) {
			// 删除群组
			for (int i = 0; i < delgrouplst.size(); i++) {
				DBHelper.getInstance().deleteGroupDataByGid(
						"webgroup",
						Integer.parseInt(delgrouplst.get(i)));
				// 联动更新群组和webcontact表
				DBHelper.getInstance()
						.syncWebContactOfGroup(delgrouplst.get(i));
			}
		} else {
			isRefresh = false;
		}
		return isRefresh;
	}

	public boolean syncSuperGroups(String esn, String domainId, JSONArray ja) {
		List<WebGroup> webGroupUpdateLst = new ArrayList<WebGroup>();
		boolean isRefresh = false;
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jsonObject = ja.getJSONObject(i);
				if (jsonObject == null)
					continue;
				WebGroup w = new WebGroup();
				w.n_gid = Integer.valueOf(jsonObject.getString("gid"));
				w.n_esnhead = esn;
				w.GID = String
						.valueOf(Integer.valueOf(prefWrapper
								.getString(esn, null))
								* 10000
								+ Integer.valueOf(jsonObject
										.getString("gid")));
				w.Name = jsonObject.getString("name");
				w.PID = jsonObject.getString("pid");
				w.level = jsonObject.getString("level");
				w.oid = jsonObject.getString("oid");
				w.esn = esn;
				w.Description = "";
				if ("0".equals(w.PID)) {
					// 如果里面的群的PID为0,就将该群设置为国家群
					w.PID = String.valueOf(-Integer.valueOf(domainId));
				}
				webGroupUpdateLst.add(w);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 更新群组
		if (webGroupUpdateLst != null && webGroupUpdateLst.size() > 0) {
			isRefresh = true;
			for (int i = 0; i < webGroupUpdateLst.size(); i++) {

				// 如果要添加的群已存在,则update,否则insert
				Cursor cc = DBHelper.getInstance().fetchData(
						"webgroup",
						webGroupUpdateLst.get(i).GID,
						3);
				if (cc.getCount() > 0) {
					DBHelper.getInstance().updateData(
							Long.parseLong(webGroupUpdateLst.get(i).GID),
							webGroupUpdateLst.get(i));
				} else {
					DBHelper.getInstance().insertWebGroup(webGroupUpdateLst.get(i));

				}
				cc.close();
			}
		}
		return isRefresh;
	}

	private boolean syncSuperContacts(String esn, JSONArray ja) {
		List<ContactItem> contactLst = new ArrayList<ContactItem>();
		boolean isRefresh = false;
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jsonObject = ja.getJSONObject(i);
				if (jsonObject == null) {
					continue;
				}
				ContactItem contact = OperationWithJson.getSingleContact(
						jsonObject, _context);
				contact.n_esnhead = esn;
				contact.esn = esn;
				contactLst.add(contact);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (contactLst != null && contactLst.size() > 0) {
			isRefresh = true;
			for (int i = 0; i < contactLst.size(); i++) {
				// 如果新加的ID已经存在,则更新,否则新增
				Cursor cc = DBHelper.getInstance().fetchData(
						"webcontacts",
						String.valueOf(Integer.valueOf(contactLst.get(i).UID)
								+ Integer.valueOf(prefWrapper
										.getString(esn, null))
								* 10000),
						2);
				ContactItem item = contactLst.get(i);
				item.UID = Integer.valueOf(contactLst.get(i).UID)
						+ Integer.valueOf(prefWrapper.getString(
								esn, null))
						* 10000;
				if (contactLst.get(i).groups.equals("")) {
					// 如果联系人的群组为空,则设置为默认群

					contactLst.get(i).groups = String
							.valueOf(prefWrapper.getInt(
									esn, 0)
									* 10000
									+ 9999);
				} else {
					// 针对每一个群id加个offset

					String[] tempgrouparray = contactLst.get(i).groups
							.split(",");
					StringBuilder groupbuilder = new StringBuilder();

					for (String oneid : tempgrouparray) {
						if (!oneid.equals("") && esn != null) {
							String lastgroupid = String.valueOf(Integer
									.valueOf(prefWrapper
											.getString(esn, null))
									* 10000
									+ Integer.valueOf(oneid));
							groupbuilder.append(lastgroupid).append(",");
						}
					}
					contactLst.get(i).groups = groupbuilder.toString();
				}
				String imagefilename = "";
				if (cc.getCount() > 0) {
					if (cc.moveToFirst()) {
						imagefilename = cc
								.getString(cc
										.getColumnIndex("imagefilename"));
					}
					item.imageFileName = imagefilename;
					DBHelper.getInstance().updateData(Integer.valueOf(item.UID).intValue(),
							item);
				} else {

					DBHelper.getInstance().insertData(contactLst.get(i));
				}
				DBHelper.getInstance().syncGroupsOfWebcontact(contactLst);
				cc.close();
			}
		}
		return isRefresh;
	}

	// ---- Access under the names the app's screens and tasks use ----

	/** Main-thread handler the callbacks are posted to. */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Runs the requests of the callback-style calls below. */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/** The HTTP client of the callback-style calls. */
	public static final HttpDownloader httpClient = new HttpDownloader();
	public static final PreferenceStore prefs = new PreferenceStore(EmiCallApplication.getInstance());

	/** Callback of a server call whose result is posted to the main thread. */
	public interface FetchCallback extends Callback {
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Form POST of params plus the account (un, pwd = MD5 of the SIP password, eid) where the
	 * caller did not give them; the reply envelope {status, info, data}, or status -1 when the
	 * server could not be reached.
	 */
	public static JsonResponse post(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		WebUrlManager account = WebUrlManager.getInstance();
		if (!params.containsKey("un")) {
			pairs.add(new BasicNameValuePair("un", account.getUserName()));
		}
		if (!params.containsKey("pwd") && account.getSipUri() != null) {
			pairs.add(new BasicNameValuePair("pwd", Md5Util.md5Hex(account.getSipUri().getBytes())));
		}
		if (!params.containsKey("eid")) {
			pairs.add(new BasicNameValuePair("eid", account.getEnterpriseId()));
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return JsonResponse.parse2(readBody(httpClient.postWithRetry(url, pairs)));
	}

	/** POST with the account and the session token of the enterprise (super mode calls). */
	public static JsonResponse postWithToken(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(UserSession.getInstance().getUid()));
		params.put("token", String.valueOf(UserSession.getInstance().getToken()));
		params.put("esnhead", String.valueOf(UserSession.getInstance().getEsnHead()));
		params.put("supent_id", String.valueOf(UserSession.getInstance().getSuperId()));
		return post(url, params);
	}

	private static String readBody(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			byte[] bytes = FileUtils.readBytes(in);
			return bytes == null ? null : new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// closes this request's own stream (its connection goes back to the pool); the shared
			// client's releaseConnections would consume another thread's response
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Posts the outcome to the callback on the main thread: onSuccess(value) or onFailture(status, info). */
	@SuppressWarnings("unchecked")
	public static void notifyCallback(final Callback callback, final JsonResponse response, final Object value) {
		if (callback == null) {
			return;
		}
		final boolean success = response != null && response.isSuccess();
		final Integer status = response != null ? response.getStatus() : Integer.valueOf(-1);
		final String info = response != null ? response.getInfo() : "";
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callback.onSuccess(value);
				} else {
					callback.onFailture(status, info);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static void notifyCallback(final Callback callback, final boolean value) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(Boolean.valueOf(value));
			}
		});
	}

	public static InputStream openStream(String url, List<NameValuePair> params) {
		return httpClient.postWithRetry(url, params);
	}



	/** The photo of a contact, from the enterprise server or, in super mode, the super server. */
	public InputStream openSwitchStream(List<NameValuePair> params) {
		if (prefs.getBoolean("IS_SUPER_IP", false)) {
			return downloadSuperImageToStream(params);
		}
		return downloadImageToStream(params);
	}

	// registration and account



	public int getAccount(SipProfile account, String serverUrl, String url, String mobile, String registerKey,
			String cFlag) {
		return getAccountFromWeb2(account, serverUrl, url, mobile, registerKey, cFlag, WebURlUtil.HTTP_PORT);
	}

	/** Reads the account of a token the server pushed (getinfo by token) into the profile. */
	public static void fetchAccountDetails(SipProfile account, String token, String userName, String domain,
			int httpsPort) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("un", userName));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cFlag", "1"));
		getInstance().getAccountFromWeb(account, domain,
				"https://" + domain + ":" + httpsPort + "/Api/Client/getinfo", params);
	}



	/** The sign key for the server list request (getSignKey); the callback gets the key. */
	public static void requestAuthorization(final String ver, final String ts, final String platform,
			final String sign, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ver", ver);
				params.put("ts", ts);
				params.put("platform", platform);
				params.put("sign", sign);
				JsonResponse response = post(WebUrlManager.getSignKeyUrl(), params);
				notifyCallback(callback, response, response.getData());
			}
		});
	}

	/** The server of each province (getMtServerList); the callback gets a List of ServerItem. */
	public static void fetchServers(final String ver, final String ts, final String platform, final String sign,
			final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ver", ver);
				params.put("ts", ts);
				params.put("platform", platform);
				params.put("sign", sign);
				JsonResponse response = post(WebUrlManager.getMtServerListUrl(), params);
				List<ServerItem> servers = null;
				if (response.isSuccess()) {
					servers = GsonUtils.getGson().fromJson(response.getData(),
							new TypeToken<List<ServerItem>>() { }.getType());
				}
				notifyCallback(callback, response, servers);
			}
		});
	}

	// contacts and groups

	public ContactItem fetchContact(List<NameValuePair> params, String eid, boolean isLocalEnterprise,
			String esnhead, String uid) {
		// DBHelper.downloadWebContact's one caller (ContactDetailActivity) hands the member's uid in first
		return downloadMember(params, eid, isLocalEnterprise, esnhead);
	}

	/** The enterprises under the super enterprise, as groups. */
	public List<WebGroup> getSuperGroups(String eid, String token, String esnhead) {
		return downloadAllEnterprises(String.valueOf(UserSession.getInstance().getUid()), eid, token, esnhead);
	}

	/** The groups of each of the given enterprises. */
	public static List<WebGroup> getSubGroups(List<WebGroup> enterprises, String eid, String token, String esnhead) {
		List<WebGroup> groups = new ArrayList<WebGroup>();
		if (enterprises == null) {
			return groups;
		}
		for (WebGroup enterprise : enterprises) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", String.valueOf(UserSession.getInstance().getUid())));
			params.add(new BasicNameValuePair("eid", eid));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("esnhead", esnhead));
			params.add(new BasicNameValuePair("supent_id", String.valueOf(UserSession.getInstance().getSuperId())));
			params.add(new BasicNameValuePair("target-esnhead", enterprise.n_esnhead));
			List<WebGroup> list = getInstance().downloadEpGroups(params, enterprise);
			if (list != null) {
				groups.addAll(list);
			}
		}
		return groups;
	}

	/** The members of the given enterprises. */
	public List<ContactItem> getSuperContacts(String eid, String token, List<WebGroup> enterprises) {
		return downloadAllSipMembers(String.valueOf(UserSession.getInstance().getUid()), eid, token, "0", enterprises);
	}


	/** Downloads the hidden contacts the last full download left out, then reloads them. */
	public static void refreshData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				EmiCallApplication app = EmiCallApplication.getInstance();
				WebUrlManager account = WebUrlManager.getInstance();
				if (DBHelper.getInstance().sync(app, account.getUserName(), account.getSipUri(),
						account.getEnterpriseId())) {
					app.sendBroadcast(new Intent("refresh_web_group"));
				}
			}
		});
	}

	/** Renews the display names of the enterprises (super mode). */
	public void refreshEnterprise() {
		executor.execute(new EsnDisplaySyncTask());
	}

	// check-in


	/** The latest record near the given place (its kind and distance). */
	public static List<AttendanceRecord> getNearbyCheckInRecords(String uid, String starttime, String endtime,
			double longtitude, double latitude) {
		return getInstance().getCheckinRecord(uid, starttime, endtime, longtitude, latitude, 1);
	}

	public void queryOutsideCheckInCount(String userId, String startTime, Callback callback) {
		executor.execute(new RecordCountTask(this, userId, startTime, callback));
	}

	// attendance

	public static void fetchAttendanceGroups(String uid, Callback callback) {
		executor.execute(new GetAttendanceGroupTask(uid, callback));
	}

	public static void addAttendanceRule(String agid, String agName, String memberUids, String effectiveTime,
			AttendanceWorkPlan workPlan, List<AttendanceLocation> locations, List<AttendanceAddr> wifis,
			String leaderUid, Callback callback) {
		updateAttendanceRule(agid, agName, memberUids, effectiveTime, workPlan, locations, wifis, leaderUid, null,
				null, callback);
	}

	public static void updateAttendanceRule(String agid, String agName, String memberUids, String effectiveTime,
			AttendanceWorkPlan workPlan, List<AttendanceLocation> locations, List<AttendanceAddr> wifis,
			String leaderUid, List<Id> deletedLocations, List<Id> deletedWifis, Callback callback) {
		AttendanceGroup group = new AttendanceGroup();
		group.agid = agid;
		group.agName = agName;
		group.uid = memberUids;
		group.generate_time = effectiveTime;
		group.work_plan = workPlan;
		group.location = locations;
		group.mac_addr = wifis;
		group.leader_uid = leaderUid;
		group.del_location_id = deletedLocations;
		group.del_wifi_id = deletedWifis;
		executor.execute(new SetAttendanceGroupTask(group, callback));
	}

	public static void removeAttendanceGroup(String agid, Callback callback) {
		executor.execute(new DeleteAttendanceGroupTask(agid, callback));
	}

	public static void submitAttendanceSign(int type, int isAuto, AttendanceLocation location, AttendanceAddr wifi,
			String randKey, Callback callback) {
		executor.execute(new AttendanceSignTask(type, isAuto, location, wifi, randKey, callback));
	}

	public static void fetchCheckInStatus(String uid, String startTime, String endTime, Callback callback) {
		executor.execute(new WorkHistoryTask(uid, startTime, endTime, callback));
	}

	/** The attendance statistics of each rule group on a day; the callback gets a List of StatisticsGroup. */
	public static void fetchStatisticsGroups(final long date, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonResponse response = post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getAttendanceStatistics"),
						Collections.singletonMap("date", String.valueOf(date)));
				List<StatisticsGroup> groups = new ArrayList<StatisticsGroup>();
				if (response.isSuccess()) {
					List<StatisticsGroup> list = GsonUtils.getGson().fromJson(response.getData(),
							new TypeToken<List<StatisticsGroup>>() { }.getType());
					if (list != null) {
						for (StatisticsGroup group : list) {
							group.timestamp = date;
							groups.add(group);
						}
					}
				}
				notifyCallback(callback, response, groups);
			}
		});
	}

	/** One rule group's statistics of a day with its members; the callback gets the StatisticsGroup. */
	public static void fetchStatisticsGroup(final long agid, final long date, final String agName,
			final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("agid", String.valueOf(agid));
				params.put("date", String.valueOf(date));
				JsonResponse response = post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getAttendanceStatistics"),
						params);
				StatisticsGroup group = null;
				if (response.isSuccess()) {
					List<StatisticsGroup> list = GsonUtils.getGson().fromJson(response.getData(),
							new TypeToken<List<StatisticsGroup>>() { }.getType());
					group = list != null && !list.isEmpty() ? list.get(0) : new StatisticsGroup();
					group.agid = agid;
					group.agName = agName;
					group.timestamp = date;
					if (group.statistics_member == null) {
						group.statistics_member = new ArrayList<StatisticsMember>();
					}
				}
				notifyCallback(callback, response, group);
			}
		});
	}

	/** Asks the server whether the user's attendance rule changed; the callback gets the reply data. */
	public static void updateFlag(final String uid, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonResponse response = post(WebUrlManager.getInstance().buildUrl("/Talk/Api/updateFlag"),
						Collections.singletonMap("uid", uid));
				notifyCallback(callback, response, response.getData());
			}
		});
	}

	// customers


	public int modifyCustomerMemo(String content, String userName, int id) {
		return modifyCustomerMemoJson(content, userName, Integer.valueOf(id));
	}

	public int deleteCustomerMemo(int id) {
		return deleteCustomerMemoJson(Integer.valueOf(id));
	}

	// telemarketing

	public static void syncTeleMarket(Callback callback) {
		executor.execute(new TeleCustomerSyncTask(callback));
	}

	public static void refreshTeleMarket() {
		// as the telemarketing screen does: the whole list once, afterwards only the changes since
		// (a second whole sync would insert the rows already held again)
		String lastUpdate = prefs.getString("tele_market_last_update_time", "-1");
		if (lastUpdate.equalsIgnoreCase("-1")) {
			syncTeleMarket(null);
		} else {
			deleteTeleCustomer(lastUpdate, null);
		}
	}

	public static void deleteTeleCustomer(String lastUpdate, Callback callback) {
		executor.execute(new UpgradeSyncTask(lastUpdate, callback));
	}

	public static void saveTeleCustomer(TeleCustomerItem item, Callback callback) {
		executor.execute(new TeleCustomerUploadTask(item, callback));
	}

	public static void fetchTeleMarketResult(Callback callback) {
		executor.execute(new TeleMarketResultTask(callback));
	}

	public static void fetchTeleMarketCallLogs(String cid, Callback callback) {
		executor.execute(new CustomerCallLogTask(cid, callback));
	}

	public static void fetchTeleMarketCallRecord(String start, String end, Callback callback) {
		executor.execute(new CallRecordStatsTask(start, end, callback));
	}

	public static void fetchTeleMarketText(Callback callback) {
		executor.execute(new WavRecordSettingTask(callback));
	}

	public static void fetchTeleMarketValue(String number, Callback callback) {
		executor.execute(new AccessUrlTask(number, callback));
	}

	public static void updateTeleMarketStatus(String url, String path, Callback callback) {
		executor.execute(new UrlToFileTask(url, path, callback));
	}

	// call centre and meetings



}

package com.obvaren.emicall.web;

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
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;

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
		String pwd = MD5Utils.getMD5(account.getPassword().getBytes());

		names.add(new BasicNameValuePair(ACCOUNT_NAME,WebURlUtil.getInstance().getUserName()) );
		names.add(new BasicNameValuePair(ACCOUNT_PWD,pwd) );
		names.add(new BasicNameValuePair(ACCOUNT_EID,""+WebURlUtil.getInstance().getEid()) );
		
		
		 String url = WebURlUtil.getInstance().getCreateUserUrl();
		Log.i(TAG, "url:" + url);
		InputStream in=null;
		try {
			 in = downloader.DownloadByPost(url, names);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (in == null) {
			downloader.closeCurrentConnection();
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
					downloader.closeCurrentConnection();
					return map;
				}

				JSONObject dataObj = result.getJSONObject("data");
				if (dataObj == null) {
					downloader.closeCurrentConnection();
					return map;
				}

				JSONArray mobiles = dataObj.getJSONArray("mobiles");
				JSONArray registerKeys = dataObj.getJSONArray("registerKeys");
				JSONArray sendMsgFlag=null;
				if (dataObj.has("sendMsgFlag")) {
					sendMsgFlag= dataObj.getJSONArray("sendMsgFlag");
				}

				if (mobiles == null || registerKeys==null||mobiles.length()!=registerKeys.length()) {
					downloader.closeCurrentConnection();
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

			downloader.closeCurrentConnection();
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
	public String getCustomerCirclePermission(List<NameValuePair> GetcontactParams) {
		boolean isFresh = false;
		Log.i(TAG,"WebURlUtil.getInstance().getEnterpiseProfile():"+WebURlUtil.getInstance().getEnterpiseProfile()+GetcontactParams);
		InputStream in = downloader.DownloadByPost(WebURlUtil.getInstance().getEnterpiseProfile(),GetcontactParams);
		byte[] b = new byte[]{};
		if (in == null) {
			downloader.closeCurrentConnection();
		} else {
			b = FileUtils.getBytesFromInputStream(in);
			String jsonUpd = new String(b);
			isFresh = OperationWithJson.isDataNotNull(jsonUpd);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloader.closeCurrentConnection();
		}

		return isFresh ? (new String(b)) : null;

	}
	
	/**
	 * 从web服务器获取图片文件
	 */
	public Bitmap syncWebContactImage(List<NameValuePair> GetcontactParams) {
		Bitmap bm = null;
		InputStream ism = downloader.DownloadByPost(WebURlUtil.getInstance().getContactGetImage(),GetcontactParams);
		if (ism == null) {
			bm = null;
		} else {
			byte[] b = FileUtils.getBytesFromInputStream(ism);
			bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			try {
				ism.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloader.closeCurrentConnection();
		}
		return bm;
	}
	
	
	/**
	 * 从web服务器获取图片文件返回输入流
	 */
	public InputStream syncWebContactImageToStream(List<NameValuePair> GetcontactParams) {
		InputStream ism = downloader.DownloadByPost(WebURlUtil.getInstance().getContactGetImage(),GetcontactParams);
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
			in = downloader.DownloadByPost(url, names);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(in==null){
			downloader.closeCurrentConnection();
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
			downloader.closeCurrentConnection();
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
			in = httpDown.DownloadByPost(url, GetcontactParams);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (in == null) {
			if(httpDown!=null)
				httpDown.closeCurrentConnection();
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
						httpDown.closeCurrentConnection();
					return list;
				}

				JSONObject dataObj = result.getJSONObject("data");
				if (dataObj == null) {
					if(httpDown!=null)
						httpDown.closeCurrentConnection();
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
				httpDown.closeCurrentConnection();
			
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

}

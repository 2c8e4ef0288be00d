package com.obvaren.emicall.web;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

	private static HttpDownloader downloader = null;
	private Context _context = null;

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
			loginInputStream = downloader.DownloadByPost(
					WebURlUtil.getInstance().applyCallcenter(), applyParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loginInputStream == null) {
			downloader.closeCurrentConnection();
			result[0] = "3";
			return result;
		}
		
		byte[]returnBytes = FileUtils.getBytesFromInputStream(loginInputStream);
		if (returnBytes == null){
			downloader.closeCurrentConnection();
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
				downloader.closeCurrentConnection();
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
			resultInputStream = downloader.DownloadByPost(
					WebURlUtil.getInstance().getCallCenterResult(), getResultParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resultInputStream == null) {
			downloader.closeCurrentConnection();
		}
		byte[]returnBytes = FileUtils.getBytesFromInputStream(resultInputStream);
		if (returnBytes == null){
			downloader.closeCurrentConnection();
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
					downloader.closeCurrentConnection();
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
			downloader.closeCurrentConnection();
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
			downloader.closeCurrentConnection();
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
			downloader.closeCurrentConnection();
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
			downloader.closeCurrentConnection();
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
			bf = downloader.DownloadByPost(WebURlUtil.getInstance().getJifen(),getResultParams);
			Log.i("WebService", "getJifen()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (bf == null) {
			downloader.closeCurrentConnection();
			return null;
		}
		byte[] returnBytes = FileUtils.getBytesFromInputStream(bf);
		if (returnBytes == null) {
			downloader.closeCurrentConnection();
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
					downloader.closeCurrentConnection();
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
		NameValuePair supent_id = new BasicNameValuePair("supent_id",prefProviderWrapper.getPreferenceStringValue("super_id", null));
		NameValuePair esnhead = new BasicNameValuePair("esnhead",ep_id);
		
		getResultParams.add(m);
		getResultParams.add(p);
		getResultParams.add(port);
		getResultParams.add(supent_id);
		getResultParams.add(esnhead);
		
		InputStream bf = null;
		
		try {
			bf = downloader.DownloadByPost(WebURlUtil.getInstance().getToken(),getResultParams);
			Log.i("WebService", "getToken()..., bf:{" + bf.toString() + "}");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if (bf == null) {
			downloader.closeCurrentConnection();
			return null;
		}
		byte[] returnBytes = FileUtils.getBytesFromInputStream(bf);
		if (returnBytes == null) {
			downloader.closeCurrentConnection();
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
					prefProviderWrapper.setPreferenceStringValue("emicall_token", token);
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
					downloader.closeCurrentConnection();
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
			resultInputStream = downloader.DownloadByPost(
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
					downloader.closeCurrentConnection();
					resultInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			downloader.closeCurrentConnection();
		}
		return result;
	}
}

package com.obvaren.emicall.web;
import android.content.Context;
import android.text.TextUtils;
import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CRMEvent;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.utils.Enviroment;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebService {
	private static HttpDownloader downloader = null;

	private Context _context = null;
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
			is = httpDownloader.DownloadByPost(WebURlUtil.getInstance()
					.getCustomers(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomers url "
				+ WebURlUtil.getInstance().getCustomers());
		if (is == null){
			httpDownloader.closeCurrentConnection();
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
				prefProviderWrapper.setPreferenceBooleanValue("customers_downloaded", true);
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			httpDownloader.closeCurrentConnection();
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
			is = httpDownloader.DownloadByPost(WebURlUtil.getInstance()
					.getCustomerEvents(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomerEvents url "
				+ WebURlUtil.getInstance().getCustomerEvents());
		if (is == null) {
			httpDownloader.closeCurrentConnection();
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
			httpDownloader.closeCurrentConnection();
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
			is = httpDownloader.DownloadByPost(WebURlUtil.getInstance()
					.getCustomerEvents(), nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("WebService", "getCustomerEvents url "
				+ WebURlUtil.getInstance().getCustomerEvents());
		if (is == null) {
			httpDownloader.closeCurrentConnection();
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
			httpDownloader.closeCurrentConnection();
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
			String jsonNode = OperationWithJson.createCustomerJson(customer, addflag, uids);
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
}

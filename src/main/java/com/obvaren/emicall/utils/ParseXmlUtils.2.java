package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.SipNotifications;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.web.WebURlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Dispatches server XML messages by root tag name and stores the sync state in preferences.
 */
public class ParseXmlUtils {
	
	
	/**
	 * Holds the host part of the sender of the last XML message. It is overwritten on each call.
	 */
	private static String server = "";
	
	static SipNotifications notificationManager;

	/**
	 * Broadcasts an estimated server clock once per second. The offset to the server is measured
	 * once, when the thread starts, and then added to the local clock on every tick. For example,
	 * if sec is 1000 and the local clock reads 990, then sub is 10, and a later local reading of
	 * 995 is broadcast as 1005.
	 */
	static class MyThread extends Thread
	{
		public boolean go = true;
		public Context c;
		public Element r;
		public MyThread(Context context,Element root){
			c = context;
			r = root;
		}
		@Override
		public void run() {
			
			// If the sec attribute is not a number, parseLong throws here and the thread ends
			// before it sends any broadcast.
			long serverTime = Long.parseLong(r.attributeValue("sec"));
			
            long time = System.currentTimeMillis() / 1000;
            
            final long sub = serverTime - time;
			
			// The loop runs until go is set to false. An interrupt does not end it; the exception
			// is only printed and the loop keeps going.
			while(go)
                  {
						long t =System.currentTimeMillis() / 1000;
						long ti = t + sub;
						Intent i = new Intent("update_time");
						i.putExtra("time", ti);
						c.sendBroadcast(i);
                        try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}   
                  }
			
		}
	}
	
	static MyThread thread;
	
	/**
	 * Handles XML bodies received by the service. Bodies that are empty or do not start with
	 * "<?xml" are ignored.
	 */
	public static void parseServerXmlMessageByDom(String bodyStr, String fromStr, String toStr, String identity, long timeStamp, SipService service, SipProfile account) {
		
		if(!TextUtils.isEmpty(bodyStr) && bodyStr.startsWith("<?xml")){
			// Drops the first and last characters of fromStr, then any ":" suffix. For example,
			// "<host:5060>" becomes "host:5060" and then "host". fromStr must be at least two
			// characters long, or substring throws.
			server = fromStr.substring(1, fromStr.length() - 1);
			if(server.contains(":")){
				String[] strs = server.split(":");
				server = strs[0];
			}
			Log.i("ParseXmlUtils", "parseServerXmlMessageByDom, fromStr:" + fromStr + ", toStr:" + toStr + ", identity:" + identity 
					+ ", account.username:" + account.username + ", server: " + server + ", msg body:" + bodyStr);
			
			notificationManager = new SipNotifications(service);
			
			SAXReader reader = new SAXReader();
			// external entities are resolved to empty content
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			try {
	
				// The body is encoded as UTF-8 bytes before parsing.
				InputStream inputStream = new ByteArrayInputStream(trimXmlString(bodyStr).getBytes("UTF-8"));
			
				Document dom = reader.read(inputStream);
				
				Element root = dom.getRootElement();
				
				if("rs".equals(root.getName())){
					
					Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ",[ROOT_TAG]:" + root.getName());
					
					// do the synchronization of message.
					String gid = "";
					String msgValue = "";
					// Both ids default to "0" so that the parseInt calls under "continue" still
					// work when no m element came before it.
					String synLocalResourceId = "0";
					String synNationalResourceId = "0";
					// Children are handled in document order. This order matters because
					// "continue" uses the gid, v and k values taken from the last m element before
					// it.
					for(Iterator i = root.elementIterator(); i.hasNext();){
						Element item = (Element)i.next();
						if("fs".equals(item.getName())){
							// set ftp info.
							parseFtpInfoXmlMessage(item, service);
						} else if("nfs".equals(item.getName())){
							parseNationalFtpInfoXmlMessage(item, service);
						} else if("m".equals(item.getName())){
							
							gid = item.attributeValue("g");
							msgValue = item.attributeValue("v"); 
							if(!CommonsUtils.isNationalGroup(msgValue)){
								
								// A missing k attribute leaves null here. parseInt then throws at
								// the "continue" step, and the outer catch abandons the rest of
								// the message.
								synLocalResourceId = item.attributeValue("k");
								Log.i("ParseXmlUtils", "synLocalResourceId:+" + synLocalResourceId);
								
							} else{
								
								synNationalResourceId = item.attributeValue("k");
								Log.i("ParseXmlUtils", "synNationalResourceId:+" + synNationalResourceId);
								
							}
							
							parseIMXmlMsg(item, fromStr, toStr, bodyStr, service, account.username);
							
						} else if("finish".equals(item.getName())) {

							PreferencesProviderWrapper preProviderWrapper = new PreferencesProviderWrapper(service);
							
							preProviderWrapper.setPreferenceBooleanValue("load_msgs", true);
							
							Intent intent = new Intent("over");
							
							service.sendBroadcast(intent);
							
							// finish ends the sync. Any siblings that come after it are not
							// processed.
							break;
							
						} else if("continue".equals(item.getName())){

							Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], gid:" + gid);
							
							int minLocalRid = Integer.parseInt(synLocalResourceId);
							int minNationalRid = Integer.parseInt(synNationalResourceId);
							
							String maxLocalRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_msg_id");
							
							String maxNationalRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_msg_id");
							
							if(CommonsUtils.isNationalGroup(msgValue)){
								
								String maxNationalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_cursor_msg_id");
								String maxNationalCheckRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_check_msg_id");
								
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxNationalCursorRid:" + maxNationalCursorRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxNationalCheckRid:" + maxNationalCheckRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], minNationalRid:" + minNationalRid);
								
								if(maxNationalCursorRid != null && maxNationalCheckRid != null){
									
									// Stops requesting more national history once the saved cursor
									// is above the smallest id received in this batch. Both cursor
									// values must be stored before this check can apply.
									if((msgValue.equals("12") || gid.equals("n_all")) && Integer.parseInt(maxNationalCursorRid) > minNationalRid){
										
										Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], n_all return ");
										
										break;
										
									}
								}
								
								
							}else{
								
								String maxLocalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_cursor_msg_id");
								String maxLocalCheckRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_check_msg_id");
								
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxLocalCursorRid:" + maxLocalCursorRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], maxLocalCheckRid:" + maxLocalCheckRid);
								Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], minLocalRid:" + minLocalRid);
								
								if(maxLocalCursorRid != null && maxLocalCheckRid != null){
									
									// This is the same stop rule as above, applied to local
									// history.
									if((msgValue.equals("2") || gid.equals("w_all")) && Integer.parseInt(maxLocalCursorRid) > minLocalRid){
										
										Log.i("ParseXmlUtils", "parseIMXmlMsg()..." + ", tag:[continue], w_all return ");
										
										break;
										
									}
									
								}
								
								
							}
							
							String minLocalRid1 = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(service, "local");
							String minNationalRid1 = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(service, "national");
							Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..." + ",continue, minLocalRid1:" + minLocalRid1 + ", maxLocalRid:" + maxLocalRid 
									+ ", minNationalRid1:" + minNationalRid1 + ", maxNationalRid:" +maxNationalRid);
							// Asks for the next page, starting from the highest ids already stored
							// in the messages table.
							requestMoreMsgBroadcast(service, minLocalRid1, maxLocalRid, "", minNationalRid1, maxNationalRid, "", "10", "1");
						} else if("wc".equals(item.getName())|| "wm".equals(item.getName())
								|| "ww".equals(item.getName())|| "wf".equals(item.getName())){
							parseNotifyXmlMsg(item, service);
						}
					}
				} else if("m".equals(root.getName())){

					parseIMXmlMsg(root, fromStr, toStr, bodyStr, service, account.username);

				} else if("wc".equals(root.getName())|| "wm".equals(root.getName())
						|| "ww".equals(root.getName())|| "wf".equals(root.getName())){

					parseNotifyXmlMsg(root, service);

				}else if("pt".equals(root.getName())){

					parseCallLogXmlMsg(root, service);
				} else if("rg".equals(root.getName())) {
					
					parseSelfInGroupXmlMsg(root,service);
					
				} else if("mn".equals(root.getName())) {
					
					Log.i("ParseXmlUtils", "mn ...," + ", m:" + root.attributeValue("m") + ", n:" + root.attributeValue("n"));
					
					// emi_first_run defaults to true. So the first mn message stores the server
					// maxima as cursors and requests group membership, and this happens only once.
					boolean firstRun = new PreferencesProviderWrapper(service).getPreferenceBooleanValue("emi_first_run",true);
					
					String clearAll = new PreferencesProviderWrapper(service).getPreferenceStringValue("EMI_CLEAR_ALL",null);
					
					if(firstRun){
						
						Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mx]: request local group " + " firstRun = " + firstRun);
						
						new PreferencesProviderWrapper(service).setPreferenceStringValue("max_local_cursor_msg_id", root.attributeValue("m"));
						
						new PreferencesProviderWrapper(service).setPreferenceBooleanValue("emi_first_run", false);
						
						String xml = BuildXmlUtils.requestQuerySelfInGroupXml("x","0");
						
						service.sendOrderMessage(xml,WebURlUtil.getInstance().getAccount().id);
						
						if(root.attributeValue("n") != null){
							
							Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., [mn]: request national group " + " firstRun");
							
							new PreferencesProviderWrapper(service).setPreferenceStringValue("max_national_cursor_msg_id", root.attributeValue("n"));
							
							xml = BuildXmlUtils.requestQuerySelfInGroupXml("m","0");

							service.sendOrderMessage(xml,WebURlUtil.getInstance().getAccount().id);

						}
						
					}
					
					
					new PreferencesProviderWrapper(service).setPreferenceStringValue("max_msg_id", root.attributeValue("m"));
					
					if(root.attributeValue("n") != null){
						
						// EMI_CLEAR_ALL holds the mode seen last: "n" when national ids are
						// present, "m" when they are not. If it flips from the other mode, account
						// and message data are cleared with broadcasts.
						if(clearAll != null&& clearAll.equals("m")){
							
							new PreferencesProviderWrapper(service).setPreferenceStringValue("max_national_cursor_msg_id", root.attributeValue("n"));
							
							Intent i= new Intent("CLEAR_ACCOUNT");
							
							Intent accountIntent= new Intent("CLEAR_MESSAGE_ACCOUT");
							
							service.sendBroadcast(i);
							
							service.sendBroadcast(accountIntent);
							
							String xml = BuildXmlUtils.requestQuerySelfInGroupXml("m","0");
							
							service.sendOrderMessage(xml,WebURlUtil.getInstance().getAccount().id);
						}
						
						// Records the current mode, so the next mn message can detect a change.
						new PreferencesProviderWrapper(service).setPreferenceStringValue("EMI_CLEAR_ALL", "n");	
						new PreferencesProviderWrapper(service).setPreferenceBooleanValue("national_group", true);
						new PreferencesProviderWrapper(service).setPreferenceStringValue("max_national_msg_id", root.attributeValue("n"));
					}else{
						if(clearAll != null&& clearAll.equals("n")){
							
							Intent i= new Intent("CLEAR_ACCOUNT");
							
							Intent accountIntent= new Intent("CLEAR_MESSAGE_ACCOUT");
							
							service.sendBroadcast(i);
							
							service.sendBroadcast(accountIntent);
						}
						new PreferencesProviderWrapper(service).setPreferenceStringValue("EMI_CLEAR_ALL", "m");
						new PreferencesProviderWrapper(service).setPreferenceBooleanValue("national_group", false);
						
					}
					
					String maxLocalDbRid = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(service, "local");
					
					String maxLocalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_local_cursor_msg_id");
					
					// With no cursor stored, the start point falls back to the largest id in the
					// database.
					if(maxLocalCursorRid == null){
						
						maxLocalCursorRid = "0";
						
					}
					
					String maxLocalRid = root.attributeValue("m");
					
					// Remaining local count is m minus the larger of the database id and the
					// cursor. For example, m=120, db=100 and cursor=90 give remain 20, and the
					// fetch starts after 100. Every value must be numeric, or parseInt throws and
					// handling stops.
					int remainLocal = Integer.parseInt(maxLocalRid) - Math.max(Integer.parseInt(maxLocalDbRid), Integer.parseInt(maxLocalCursorRid));
					
					maxLocalDbRid = Math.max(Integer.parseInt(maxLocalDbRid), Integer.parseInt(maxLocalCursorRid)) + "";
					
					Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., local" + ", maxLocalDbRid:" +maxLocalDbRid 
						+ ", maxLocalRid:" + maxLocalRid + ", remainLocal:" +remainLocal);
					
					new PreferencesProviderWrapper(service).setPreferenceStringValue("max_local_check_msg_id", maxLocalRid);
					
					// Both stay "0" when the message carries no n attribute, so no national range
					// is requested.
					String maxNationDbRid = "0";
					String maxNationalRid = "0";
					if(root.attributeValue("n") != null){
						
						maxNationDbRid = DBHelper.getInstance().getMaxResourceIdFromMessagesTable(service, "national");
						
						String maxNationalCursorRid = new PreferencesProviderWrapper(service).getPreferenceStringValue("max_national_cursor_msg_id");
						
						if(maxNationalCursorRid == null){
							
							Log.i("ParseXmlUtils", "set national cursor rid");
							
							// With no national cursor, it falls back to the server maximum n.
							// remainNational is then at most 0 from the cursor side.
							maxNationalCursorRid = root.attributeValue("n");
							
						}
						
						maxNationalRid = root.attributeValue("n");
						
						int remainNational = Integer.parseInt(maxNationalRid) - Math.max(Integer.parseInt(maxNationDbRid), Integer.parseInt(maxNationalCursorRid));
						
						maxNationDbRid = Math.max(Integer.parseInt(maxNationDbRid), Integer.parseInt(maxNationalCursorRid)) + "";
						
						Log.i("ParseXmlUtils", "requestMoreMsgBroadcast()..., national" + ", maxNationDbRid:" + maxNationDbRid 
								+ ", maxNationalRid:" +maxNationalRid + ", remainNational:" +remainNational);
						
						new PreferencesProviderWrapper(service).setPreferenceStringValue("max_national_check_msg_id", root.attributeValue("n"));
						
					}
					
					Log.i("ParseXmlUtils", "mx fetch more message..., maxLocalDbRid:" +maxLocalDbRid + "maxLocalRid:" + maxLocalRid);
					
					// Fetches up to the server maxima, starting from the higher of the stored id
					// and the cursor for each scope.
					requestMoreMsgBroadcast(service, maxLocalDbRid, maxLocalRid, "", maxNationDbRid, maxNationalRid, "", "10", "1");
					
				} else if("se".equals(root.getName())){
					
					String st = root.attributeValue("st");
					
					if("0".equals(st)){
						
						Intent i = new Intent("SYNC_ACCOUNT");
						
						service.sendBroadcast(i);
						
					}
					
				}
			} catch (Exception e) {
				
				Log.i("ParseXmlUtils", "\te.printStackTrace():" + e.toString());
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses a server xml message that is handled in the main UI.
	 */
	public static void parseServerXmlMessageInMainUi(String bodyStr, String fromStr, String toStr, String identity, long timeStamp, Context context, SipProfile account) {
		
		if(!TextUtils.isEmpty(bodyStr) && bodyStr.startsWith("<?xml")){
			
			Log.i("ParseXmlUtils", "parseServerXmlMessageInMainUi, fromStr:" + fromStr + ", toStr:" + toStr + ", identity:" + identity 
					+ ", msg body:" + bodyStr + ",account.username:" + account.username);
			
			notificationManager = new SipNotifications(context);
			
			SAXReader reader = new SAXReader();
			// external entities are resolved to empty content
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			
			try {
				
				InputStream inputStream = new ByteArrayInputStream(trimXmlString(bodyStr).getBytes());
				
				Document dom = reader.read(inputStream);
				
				Element root = dom.getRootElement();
				
				if("pn".equals(root.getName())){
					
					parsePbxNoXmlMsg(root,context);
					
				}
				
			
				
				if("tc".equals(root.getName())){
					
					// A tc element without n throws here, and the catch skips the whole element.
					// When n is "0", the lists are emptied before the new entries are parsed.
					if(root.attributeValue("n").equals("0")){
						ServerInfo.getInstance().allList.clear();
						ServerInfo.getInstance().controlList.clear();
						Intent i = new Intent("calllogs_update");
						context.sendBroadcast(i);
					}
					
					parseTeleConferenceXmlMsg(root,context);
				}
				
				if("tm".equals(root.getName())){
					
					// A tm element is acted on only when it has exactly two attributes.
					if(root.attributeCount() == 2){
						
						// Only one clock thread is ever started, because thread is static and is
						// not reset here. Later tm messages with sec are ignored while it is set.
						if(root.attributeValue("sec") != null && thread == null){
							
							thread = new MyThread(context, root);
							thread.start();
							
						}
						
					}
					
					
				}
				
				// Each child of o is passed on in turn.
				if("o".equals(root.getName())){
					
					Iterator<?> iterator = root.elementIterator();
					
					while(iterator.hasNext()){
						
						Element next = (Element) iterator.next();
						
						if(next != null){
							
							parseOnlineINfoXmlMsg(next, context);
							
						}
					}
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		
	}

	/**
	 * Stores the file server address and credentials from the a, u and p attributes. A missing
	 * attribute is passed on as null.
	 */
	public static void parseFtpInfoXmlMessage(Element item,Context c){
		String address = item.attributeValue("a");
		String username = item.attributeValue("u");
		String password = item.attributeValue("p");
		
		Log.i("ParseXmlUtils", "parseFtpInfoXmlMessage(), fs address:" + address + ", username:" + username);
		
		PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(c);
		
		prefsWrapper.setPreferenceStringValue("fileaddress", address);
		
		prefsWrapper.setPreferenceStringValue("fileusername", username);
		
		prefsWrapper.setPreferenceStringValue("filepassword", password);

	}

}

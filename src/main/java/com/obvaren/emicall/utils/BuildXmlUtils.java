/*
 * Builds the small XML payloads the client sends for chat messages, receipts, history queries,
 * file transfers, group management, presence, and the conference commands on the "tc" element.
 * Each public builder makes a new DOM Document, adds one root element with fixed and
 * caller-supplied attributes and any children, then turns it into text with toXmlString. The
 * builders share no mutable state; the public static strings are only labels callers may read.
 * Nearly every builder catches its own exceptions and returns the empty string in that case, so
 * callers must treat "" as "nothing built".
 */
package com.obvaren.emicall.utils;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.account.WebUrlManager;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers go through the
 * class name and no instance state exists.
 */
public final class BuildXmlUtils {

	/**
	 * These are public and non-final, so an assignment anywhere in the program changes the value
	 * every other reader sees.
	 */
	public static String pidfContentType = "application/pidf+xml";
	public static String plainTextType = "text/plain";
	public static String notifyPlainType = "notify/plain";
	public static String notifyTipsType = "notify/tips";			// 系统提示消息
	public static String gpsPlainType = "gps/plain";
	public static String meetingXmlType = "meeting/xml";
	public static String commonFileType = "common_file";
	public static String webviewPlainType = "webview/plain";
	public static String checkinFileType = "checkin_file";
	public static String overlayType = "ov";
	public static String shareType = "application/share";
	
	public static String sessionPrefix = "s_";
	/**
	 * Computed once, when the class is first initialised, by appending the fixed subfolder to
	 * whatever ExternalStoragePaths returns at that moment; later changes to that root are not
	 * picked up.
	 */
	private static final String thumbnailDir  = ExternalStoragePaths.getExternalStoragePath() +"TeleCall/thumbnail/";
		
	
	/**
	 * Returns the text before the first underscore, e.g. "205_00000001" gives "205". A string with
	 * no underscore comes back whole, and "" gives "". A string made only of underscores splits
	 * into an empty array, so str[0] throws ArrayIndexOutOfBoundsException. A null argument throws
	 * NullPointerException.
	 */
	public static String extractUsername(String s) {
		String[] str = s.split("_");
		Logger.info(TAG, "removeEid2()..., account:" + s + ", username:" + str[0]);
		return str[0];
	}
	
	/**
	 * Tag passed to every Logger.info call in this class. Being a compile-time constant, it can be
	 * read by extractUsername even though it is declared below it.
	 */
	private final static String TAG = "BuildXmlUtils";
	
	
	/**
	 * Root "m" with t fixed at "27". Unlike the message builders, username goes into u exactly as
	 * given, without passing through CommonUtils.extractUserId.
	 */
	public static String buildAllowMembersXml(
			String username, 
			String version, 
			String isAllow, 
			String mid)
	{
		// Starts as "" so that any exception inside the try, which the empty catch swallows, makes
		// the method return an empty string rather than null.
		String xml = "";
		Logger.info(TAG, "allowMembersNotify()..., , isAllow:" + isAllow + 
				", mid:" + mid);

		try {
		      // A new factory and builder are made on every call, so concurrent callers never
		      // share a parser instance.
		      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		     Document doc = dBuilder.newDocument();

		     Element root = doc.createElement("m");
		     root.setAttribute("u", username);
		     root.setAttribute("g", mid);
		     root.setAttribute("v", version);
		     root.setAttribute("t", "27");
		     root.setAttribute("n", isAllow);
		     
		     doc.appendChild(root);

		     
		     xml = toXmlString(doc);

		  } catch (Exception e) {
		  }

		Logger.info(TAG, "allowMembersNotify(), ... xml: \n" + xml);
		return xml;
	}
	
	
	/**
	 * The attributes depend on which group id is present, so only the rid values for that scope
	 * are sent. n and q are always set.
	 */
	public static String buildMoreMessageXml(
			String account, 
			String maxLocalDbRid,
			String maxLocalRid,
			String localId,
			String maxNationalDbRid, 
			String maxNationalRid, 
			String nationalId, 
			String number, 
			String queryType) {

		String xml = "";


		Logger.info(
				TAG,
				"requestMoreMessage(), ... sender:" + account + ", mLocalid:"
						+ localId + ", maxLocalDbRid:" + maxLocalDbRid
						+ ", maxLocalRid:" + maxLocalRid + ", mNationalid:"
						+ nationalId + ", maxNationalDbRid:" + maxNationalDbRid
						+ ", maxNationalRid:" + maxNationalRid
						+ "number:" + number);
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = dBuilder.newDocument();

			Element root = doc.createElement("mq");

			root.setAttribute("q", queryType);
			root.setAttribute("u", CommonUtils.extractUserId(account));

			// 1. 国家群, 2. 本地群, 3, 点对点
			if (nationalId != null && !nationalId.equals("")) {
				// The national id wins when both ids are non-empty. For example, nationalId "n1"
				// with localId "l1" gives g="n1", r and y, and no x or m.
				root.setAttribute("g", nationalId);
				root.setAttribute("r", maxNationalDbRid);
				root.setAttribute("y", maxNationalRid);
			} else if (localId != null && !localId.equals("")) {
				// Reached only when nationalId is null or empty. The local pair is sent as x and
				// m, and r and y are left out.
				root.setAttribute("g", localId);
				root.setAttribute("x", maxLocalDbRid);
				root.setAttribute("m", maxLocalRid);
			} else {
				// With neither id present, no g attribute is written and all four rid values are
				// sent together.
				root.setAttribute("x", maxLocalDbRid);
				root.setAttribute("m", maxLocalRid);
				root.setAttribute("r", maxNationalDbRid);
				root.setAttribute("y", maxNationalRid);
			}

			root.setAttribute("n", number);

			doc.appendChild(root);

			xml = toXmlString(doc);

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestMoreMessage(), ... xml:" + xml);
		return xml;
	}
	

	/**
	 * Sets ack="a" only when isDeliver is true. Builds a single "t" child that holds the text.
	 */
	public static String buildGroupMessageXml(
			String text,
			String userId, 
			String mid,
			String version,
			String messageType,
			String imageSize,
			String imageHeight,
			String imageWidth,
			boolean isDeliver) {

		String xml = "";

		Logger.info(TAG, "requestSendGroupMessage(), ... text:" + text + ", sender:" + userId + ", mid:" + mid);

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			rootElement.setAttribute("u", CommonUtils.extractUserId(userId));
			rootElement.setAttribute("g", mid);
			rootElement.setAttribute("v", version);
			rootElement.setAttribute("t", messageType);
			if(isDeliver){
				rootElement.setAttribute("ack", "a");
			}

			Element te = doc.createElement("t");
			// The serializer escapes markup in text content, so a "<" in the message arrives as
			// "&lt;" and cannot break the envelope.
			te.setTextContent(text);
			// Only imageSize decides whether this is an image. Height goes to y and width to ad on
			// the child, not on the root.
			if (imageSize != null) {		// add image message
				te.setAttribute("x", imageSize);
				te.setAttribute("y", imageHeight);
				te.setAttribute("ad", imageWidth);

				// Replaces the messageType set above. For example, messageType "0" with imageSize
				// "2048" ends up as t="1".
				rootElement.setAttribute("t", "1");
			}

			rootElement.appendChild(te);
			doc.appendChild(rootElement);

			xml = toXmlString(doc);

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestSendGroupMessage(), ... xml: \n" + xml);
		return xml;

	}

	/**
	 * The version string picks the root attributes. For versions "1", "11" and "100", g is a
	 * conversation key made from both ids, ordered so that either side produces the same key. For
	 * version "3", g is the peer id alone. Any other version sets no g, t or r unless an image is
	 * attached.
	 */
	public static String buildP2PMessageXml(
			String text,
			String userId, 
			String msgId,
			String version, 
			String messageType, 
			String imageSize,
			String imageHeight, 
			String imageWidth,
			boolean isDeliver) {

		String xml = "";

		Logger.info(TAG, "requestSendP2PMessage(), ... text:" + text
				+ ", sender:" + userId + ", to:" + msgId);

		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			// The sender and peer are both normalised through CommonUtils.extractUserId before
			// use. The peer value also goes into r for the paired versions.
			String  username = CommonUtils.extractUserId(userId);  // username
			String  localId = CommonUtils.extractUserId(msgId);
			rootElement.setAttribute("u", username);
			rootElement.setAttribute("v", version);
			if(isDeliver){
				rootElement.setAttribute("ack", "a");
			}

			// A null version throws NullPointerException here; the outer catch absorbs it and the
			// method returns "".
			if (version.equals("1")) {//Point to Point
				// The numeric part before the first underscore orders the pair. For example,
				// username "205_00000001" and localId "37_00000001" compare 205 with 37, giving
				// g="g_37_00000001_205_00000001". Equal numbers fall to the else branch, which
				// puts localId first. A non-numeric prefix throws NumberFormatException, which
				// yields "".
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				// Only version "1" passes a messageType through, and only the value "102". Every
				// other type under this version becomes "0".
				if(messageType!=null && messageType.equals("102")){
					rootElement.setAttribute("t",messageType);
				}else{
					rootElement.setAttribute("t", "0");	
				}
				rootElement.setAttribute("r", localId);
			} else if (version.equals("11")) {
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "0");	
				rootElement.setAttribute("r", localId);
			} else if (version.equals("3")) {

				// Version "3" sends t="8" and the peer id as g, with no r attribute and no paired
				// key.
				rootElement.setAttribute("t", "8");
				rootElement.setAttribute("g", localId);

			} else if (version.equals("100")) {
				// Version "100" uses the same ordered key and r as version "1", but with t fixed
				// at "6".
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "6");	
				rootElement.setAttribute("r", localId);
			}

			Element te = doc.createElement("t");
			te.setTextContent(text);
			if (imageSize != null) {		// add image message
				te.setAttribute("x", imageSize);
				te.setAttribute("y", imageHeight);
				te.setAttribute("ad", imageWidth);
				// An image overrides whatever t the version branch chose, including "8" and "6".
				rootElement.setAttribute("t", "1");		// add image message
			}

			rootElement.appendChild(te);
			doc.appendChild(rootElement);

			xml = toXmlString(doc);
			
			Logger.info(TAG, "sendP2PMessage...xml:\n"+xml);
			

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestSendP2PMessage(), ... xml: \n" + xml);
		return xml;

	}
	
	/**
	 * @desp 点对点 回执
	 */
	public static String buildReceiptMessageXml(
			String text,
			String userId, //发送方Id
			String msgId,  //接收方Id
			String messageId) {
		// The version comes from the message id, not from the caller: conference messages get
		// "11", all others "1". That is why only the first two branches below can run.
		String version;
		if (CommonUtils.isConferenceMsg(messageId)) {
			version = "11";
		} else {
			version = "1";
		}

		Logger.info(TAG, "requestSendReceiptMessage(), ... text:" + text
				+ ", sender:" + userId + ", to:" + msgId);

		String xml = "";

		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			String  username = CommonUtils.extractUserId(userId);  // username
			String  localId = CommonUtils.extractUserId(msgId);
			// Unlike the send builders, a receipt never carries an ack attribute.
			rootElement.setAttribute("u", username);
			rootElement.setAttribute("v", version);

			if (version.equals("1")) {//Point to Point
				// The same ordered pair key as in buildP2PMessageXml, so a receipt lands in the
				// same conversation as the message it answers. Non-numeric prefixes make the
				// method return "".
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				// Both branches write t="103" and the same g and r. The receipt differs between
				// conference and plain chat only in v.
				rootElement.setAttribute("t", "103");	
				rootElement.setAttribute("r", localId);
			} else if (version.equals("11")) {
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "103");	
				rootElement.setAttribute("r", localId);
			} 
			
			// The receipt text goes into an "r" child, not the "t" child used by ordinary
			// messages.
			Element te = doc.createElement("r");
			te.setTextContent(text);
			
			rootElement.appendChild(te);
			doc.appendChild(rootElement);

			xml = toXmlString(doc);
			
			Logger.info(TAG, "requestSendReceiptMessage...xml:\n"+xml);

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestSendReceiptMessage(), ... xml: \n" + xml);
		return xml;
	}

	/**
	 * Uses the same version rules as buildP2PMessageXml, except that messageType "102" is not
	 * passed through and there is no image override. The content type and name are carried as ct
	 * and cn on the text child.
	 */
	public static String buildTcP2PMessageXml(
			String text,
			String userId, 
			String msgId,
			String version,
			String contentType,
			String contentName,
			boolean isDeliver) {

		String xml = "";

		Logger.info(TAG, "requestSendP2PMessage(), ... text:" + text + ", sender:" + userId + ", to:" + msgId);

		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			String  username = CommonUtils.extractUserId(userId);  // username
			String  localId = CommonUtils.extractUserId(msgId);
			rootElement.setAttribute("u", username);
			rootElement.setAttribute("v", version);
			if(isDeliver){
				rootElement.setAttribute("ack", "a");
			}

			// Same ordered key rule as the other P2P builders. For example, user ids with leading
			// parts 12 and 9 give g="g_<9 id>_<12 id>".
			if (version.equals("1")) {//Point to Point
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "0");	
				rootElement.setAttribute("r", localId);
			} else if (version.equals("11")) {
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "0");	
				rootElement.setAttribute("r", localId);
			} else if (version.equals("3")) {
				rootElement.setAttribute("t", "8");
				rootElement.setAttribute("g", localId);
			} else if (version.equals("100")) {
				if(Long.parseLong(extractUsername(username)) < Long.parseLong(extractUsername(localId))){
					rootElement.setAttribute("g", "g_" + username + "_" + localId);
				} else {
					rootElement.setAttribute("g", "g_" + localId + "_" + username);
				}
				rootElement.setAttribute("t", "6");	
				rootElement.setAttribute("r", localId);
			}

			Element te = doc.createElement("t");
			te.setAttribute("ct", contentType);
			te.setAttribute("cn", contentName);
			te.setTextContent(text);

			rootElement.appendChild(te);
			doc.appendChild(rootElement);

			xml = toXmlString(doc);
			

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestSendTcP2PMessage(), ... xml: \n" + xml);
		return xml;

	}
	/**
	 * Builds the notice for an uploaded file. The root names the receiver in u and always requests
	 * ack="a". The file details travel on a single "p" child.
	 */
	public static String buildUploadFileXml(
			String v, 
			String originalName,
			String n, 
			String conferenceImageName, 
			String size,
			String end, 
			String g, 
			String user, 
			String location,
			String receiver, 
			String sender, 
			String session
			) {

		String xml = "";
		Logger.info(TAG, "requestUploadFile(), ...enter");
		// This check runs before the try block, so a null originalName or n throws
		// NullPointerException straight to the caller instead of producing "". replaceAll treats
		// the prefix as a regular expression and removes every match, not just a leading one.
		if(!originalName.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)&& n.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)){
			n = n.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			rootElement.setAttribute("u", CommonUtils.extractUserId(receiver));
			rootElement.setAttribute("g", session);
			rootElement.setAttribute("ack", "a");
			
			// Input "30" is sent as v="1" with r, the same as "1". "11" also carries r. "0", "10"
			// and "4" pass through without r. Any other value leaves v unset, and a null v throws
			// inside the try, giving "".
			if (v.equals("1") || v.equals("30")) {
				rootElement.setAttribute("r", CommonUtils.extractUserId(sender));
				rootElement.setAttribute("v", "1");
			} else if (v.equals("0")) {
				rootElement.setAttribute("v", "0");
			} else if (v.equals("10")) {
				rootElement.setAttribute("v", "10");
			}  else if (v.equals("4")) {
				rootElement.setAttribute("v", "4");
			} else if (v.equals("11")) {
				rootElement.setAttribute("r", CommonUtils.extractUserId(sender));
				rootElement.setAttribute("v", "11");
			}
			// Decided on n after any prefix stripping. For example, "clip.emi" gives t="3" and
			// "photo.jpg" gives t="4".
			if (n.endsWith("emi")) {
				rootElement.setAttribute("t", "3");
			} else {
				rootElement.setAttribute("t", "4");
			}

			Element pe = doc.createElement("p");
			// Parameter names and attribute names differ: originalName goes to n, n goes to d, g
			// goes to l, location goes to p, and conferenceImageName goes to dl.
			pe.setAttribute("n", originalName);
			pe.setAttribute("d", n);
			pe.setAttribute("l", g);
			pe.setAttribute("s", size);
			pe.setAttribute("e", end);
			pe.setAttribute("u", user);
			pe.setAttribute("p", location);
			pe.setAttribute("dl", conferenceImageName);
	
			rootElement.appendChild(pe);

			doc.appendChild(rootElement);

			xml = toXmlString(doc);
		} catch (Exception e) {
		}

		Logger.info(TAG, "requestUploadFile(), ... xml: \n" + xml);
		return xml;
	}
	
	
	/**
	 * Produces the same output as buildUploadFileXml plus the byte range as os and oe on the "p"
	 * child. The offsets are passed through as text and are not checked.
	 */
	public static String buildUploadFileWithOffsetXml(
			String v, 
			String originalName,
			String n, 
			String conferenceImageName, 
			String size,
			String end, 
			String g, 
			String user, 
			String location,
			String receiver, 
			String sender, 
			String session,
			String offsetStart,
			String offsetEnd
			) {

		String xml = "";
		// As in buildUploadFileXml, this runs outside the try, so null names throw to the caller.
		// The prefix is matched as a regular expression, and every occurrence is removed.
		if(!originalName.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)&& n.startsWith(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX)){
			n = n.replaceAll(GroupXmlUtils.ORIGINAL_PICTURE_PREFIX, "");
		}
		Logger.info(TAG, "requestUploadFile(), ...enter");
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			rootElement.setAttribute("u", CommonUtils.extractUserId(receiver));
			rootElement.setAttribute("g", session);
			rootElement.setAttribute("ack", "a");
			
			if (v.equals("1")  || v.equals("30")) {
				rootElement.setAttribute("r", CommonUtils.extractUserId(sender));
				rootElement.setAttribute("v", "1");
			} else if (v.equals("0")) {
				rootElement.setAttribute("v", "0");
			} else if (v.equals("10")) {
				rootElement.setAttribute("v", "10");
			}  else if (v.equals("4")) {
				rootElement.setAttribute("v", "4");
			} else if (v.equals("11")) {
				rootElement.setAttribute("r", CommonUtils.extractUserId(sender));
				rootElement.setAttribute("v", "11");
			}
			if (n.endsWith("emi")) {
				rootElement.setAttribute("t", "3");
			} else {
				rootElement.setAttribute("t", "4");
			}

			Element pe = doc.createElement("p");
			pe.setAttribute("n", originalName);
			pe.setAttribute("d", n);
			pe.setAttribute("l", g);
			pe.setAttribute("s", size);
			pe.setAttribute("e", end);
			pe.setAttribute("u", user);
			pe.setAttribute("p", location);
			pe.setAttribute("os", offsetStart);
			pe.setAttribute("oe", offsetEnd);
			pe.setAttribute("dl", conferenceImageName);
			rootElement.appendChild(pe);

			doc.appendChild(rootElement);

			xml = toXmlString(doc);
		} catch (Exception e) {
		}

		Logger.info(TAG, "requestUploadFile(), ... xml: \n" + xml);
		return xml;
	}

	
	/**
	 * This and the next three builders differ only in the t and a values on the "ft" root. Here
	 * a="r" is paired with t="r".
	 */
	public static String buildFileTransferReadXml(String n) {
		
		String xml = ""; 
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("ft");
			rootElement.setAttribute("t", "r");
			rootElement.setAttribute("a", "r");
			rootElement.setAttribute("n", n);
			
			
			doc.appendChild(rootElement);
			
			xml = toXmlString(doc);
		} catch (Exception e) {
		}
		
		return xml;
	}

	public static String buildFileTransferCancelXml(String name) {
		
		String xml = ""; 
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("ft");
			rootElement.setAttribute("t", "r");
			// Identical to buildFileTransferReadXml except a="c".
			rootElement.setAttribute("a", "c");
			rootElement.setAttribute("n", name);
			
			
			doc.appendChild(rootElement);
			
			xml = toXmlString(doc);
		} catch (Exception e) {
		}
		
		return xml;
	}

	public static String buildFileTransferDeleteXml(String name, String session) {
		
		String xml = ""; 
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("ft");
			rootElement.setAttribute("t", "r");
			rootElement.setAttribute("a", "d");
			rootElement.setAttribute("n", name);
			// The only "ft" builder that also sends the session as g.
			rootElement.setAttribute("g", session);
			
			
			doc.appendChild(rootElement);
			
			xml = toXmlString(doc);
		} catch (Exception e) {
		}
		
		return xml;
	}

	public static String buildFileTransferOverlayDeleteXml(String name) {
		
		String xml = ""; 
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("ft");
			// The literal "ov" matches the starting value of overlayType, but the field is not
			// read here, so reassigning overlayType does not change this output.
			rootElement.setAttribute("t", "ov");
			rootElement.setAttribute("a", "de");
			rootElement.setAttribute("n", name);
			
			
			doc.appendChild(rootElement);
			
			xml = toXmlString(doc);
		} catch (Exception e) {
		}
		
		return xml;
	}

	/**
	 * Creates a group with t="20". The title is run through Base64Utils.encode before it is stored
	 * in n. Each map entry becomes a "u" child with e set to the key and n set to the value.
	 */
	public static String buildCreateGroupXml(String userId, String feedId, String title, HashMap<String, String> array, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			root.setAttribute("t", "20");
			root.setAttribute("n", Base64Utils.encode(title));
			
			// HashMap iteration order is unspecified, so the same members can be written in a
			// different child order from one run to the next. An empty map produces no children. A
			// null map throws; the stack trace is printed and "" is returned.
			Iterator<String> it = array.keySet().iterator();
			while(it.hasNext())
			{
				Element node = doc.createElement("u");
				String key = it.next();
				String val = array.get(key);
				node.setAttribute("e", key);
				node.setAttribute("n", val);
				root.appendChild(node);
			}
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestCreateGroupXml(), ... xml: " + xml);
		return xml;
	}

	/**
	 * Same t="20" envelope as buildCreateGroupXml, but with exactly one "u" child that has n and
	 * no e attribute.
	 */
	public static String buildCreateGroupSingleXml(String userId, String feedId, String title, String name, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			root.setAttribute("t", "20");
			root.setAttribute("n", Base64Utils.encode(title));
			
			Element node = doc.createElement("u");
			node.setAttribute("n", name);
			root.appendChild(node);
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Logger.info(TAG, "requestCreateGroupXml(), ... xml: " + xml);
		return xml;
	}
	
	public static String buildDeleteGroupXml(String userId, String feedId, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Deletion sends t="25" and no children.
			root.setAttribute("t", "25");

			doc.appendChild(root);
			
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestDeleteGroupXml(), ... xml: " + xml);
		return xml;
	}

	public static String buildUpdateGroupNameXml(String userId, String feedId, String title, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			root.setAttribute("t", "24");
			// Renaming sends t="24" with the new title Base64-encoded, just as when the group is
			// created.
			root.setAttribute("n", Base64Utils.encode(title));

			doc.appendChild(root);
			
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestUpdateGroupNameXml(), ... xml: " + xml);
		return xml;
	}
	
	/**
	 * Sends a "gq" query whose u is the current user name joined to the enterprise id written as
	 * eight lowercase hex digits.
	 */
	public static String buildQuerySelfInGroupXml(String key, String value) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("gq");
			// For example, an enterprise id of "26" becomes "0000001a", giving u="user1_0000001a".
			// A negative id prints in two's complement, so -1 gives "ffffffff". A non-numeric id
			// throws NumberFormatException, which is printed, and "" is returned.
			int iTmp = Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId());
			String strTmp = String.format("%08x", Integer.valueOf(iTmp));
			root.setAttribute("u", WebUrlManager.getInstance().getUserName() + "_" + strTmp);
			// Set after u and before n, so a key of "u" replaces the computed user, while a key of
			// "n" is overwritten by "10". A key that is not a legal XML name makes the DOM throw,
			// which yields "".
			root.setAttribute(key, value);
			root.setAttribute("n", "10");

			doc.appendChild(root);
			
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestQuerySelfInGroupXml(), ... xml: " + xml);
		return xml;
	}

	public static String buildAddGroupMembersXml(String userId, String feedId, HashMap<String, String> array, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Adding members uses t="21" with the same unordered map-to-children scheme as group
			// creation.
			root.setAttribute("t", "21");
			
			Iterator<String> it = array.keySet().iterator();
			while(it.hasNext())
			{
				Element node = doc.createElement("u");
				String key = it.next();
				String val = array.get(key);
				node.setAttribute("e", key);
				node.setAttribute("n", val);
				root.appendChild(node);
			}
			
			doc.appendChild(root);
			
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestAddGroupMemberXml(), ... xml: " + xml);
		return xml;
	}
	
	public static String buildAddGroupMemberXml(String userId, String feedId, String name, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Adds a single member as one "u" child with only n, under the same t="21".
			root.setAttribute("t", "21");

			Element node = doc.createElement("u");
			node.setAttribute("n", name);
			root.appendChild(node);
			
			doc.appendChild(root);
			
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "requestAddGroupMemberXml(), ... xml: " + xml);
		return xml;
	}
	
	public static String buildRemoveGroupMembersXml(String userId, String feedId, HashMap<String, String> array, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Removal uses t="23". This and the next removal builder log nothing, so failures show
			// only as a printed stack trace and an "" result.
			root.setAttribute("t", "23");
			
			Iterator<String> it = array.keySet().iterator();
			while(it.hasNext())
			{
				Element node = doc.createElement("u");
				String key = it.next();
				String val = array.get(key);
				node.setAttribute("e", key);
				node.setAttribute("n", val);
				root.appendChild(node);
			}
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}
	
	public static String buildRemoveGroupMemberXml(String userId, String feedId, String name, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Removes a single member: one "u" child with n, under t="23".
			root.setAttribute("t", "23");

			Element node = doc.createElement("u");
			node.setAttribute("n", name);
			root.appendChild(node);
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}

	public static String buildUpdateGroupMembersXml(String userId, String feedId, HashMap<String, String> array, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Updating members uses t="22". Children follow the same unordered HashMap iteration
			// as the other bulk member builders.
			root.setAttribute("t", "22");
			
			Iterator<String> it = array.keySet().iterator();
			while(it.hasNext())
			{
				String key = it.next();
				String val = array.get(key);
				Element node = doc.createElement("u");
				node.setAttribute("e", key);
				node.setAttribute("n", val);
				root.appendChild(node);
			}
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}

	public static String buildUpdateGroupMemberXml(String userId, String feedId, String name, String version) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("m");
			root.setAttribute("u", userId);
			root.setAttribute("g", feedId);
			root.setAttribute("v", version);
			// Single-member update: one "u" child with n only, under t="22".
			root.setAttribute("t", "22");

			Element node = doc.createElement("u");
			node.setAttribute("n", name);
			root.appendChild(node);
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}

	public static String buildRegSuccessXml() {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("st");
			// A fixed payload with no inputs; it changes only if building or serialising fails.
			root.setAttribute("s", "reg-success");

			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}



	public static String buildOnlineStatusXml() {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("cc");
			// Same "cc" root as buildMobileSitesXml; only the a value ("1" here, "51" there) tells
			// the two requests apart.
			root.setAttribute("a", "1");

			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "sendOnLineStatus:"+xml);
		return xml;
	}
	public static String buildMobileSitesXml() {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("cc");
			root.setAttribute("a", "51");

			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		Logger.info(TAG, "sendMobileSites:"+xml);
		return xml;
	}
	public static String buildPingXml() {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("pn");
			// Fixed "pn" payload with a="q"; it takes no arguments.
			root.setAttribute("a", "q");

			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}
	public static String buildTimeMarkXml() {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("tm");

			// The root has no attributes or children, so the serializer writes it as a
			// self-closing element.
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}

	public static String buildDeleteXml(String name) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element root = doc.createElement("d");
			// The root "d" carries only the caller's name; nothing about it is checked.
			root.setAttribute("n", name);
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return xml;
	}
	
	public static String buildWatermarkXml(String watermark) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = createDocument();
			// root element
			Element rootElement = doc.createElement("wm");
			// A new SimpleDateFormat is made on each call, so threads never share one formatter.
			// The time uses the device's default zone and locale, to the millisecond.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			rootElement.setAttribute("t", sdf.format(new Date()));
			// The watermark text becomes escaped element content, so special characters are safe
			// inside the element.
			rootElement.setTextContent(watermark);
			doc.appendChild(rootElement);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildSetSizeXml(String name, String x, boolean swidth) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(3));
			// A resize command with t="3" and a="sz". The width is sent as given, with no parsing
			// or range check.
			root.setAttribute("a", "sz");
			//属性事务关联的文件名.
			root.setAttribute("n", name);
			//属性为对应需要改变的宽度
			root.setAttribute("w", x);
			// The boolean becomes "1" for true and "0" for false.
			root.setAttribute("x", String.valueOf(swidth?1:0));
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	public static String buildSetSizeYXml(String name, String y, boolean sheight) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(3));
			root.setAttribute("a", "sz");
			//属性事务关联的文件名.
			root.setAttribute("n", name);
			root.setAttribute("w", y);
			// sheight true gives y="1", false gives y="0". No x attribute is written, which is how
			// this output differs from buildSetSizeXml.
			root.setAttribute("y", String.valueOf(sheight?1:0));
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	public static String buildTcPhotoXml(String strUrl, int nIdx) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", "1");
			// t="1" and w="16" are fixed, and the index is written in decimal. For example, nIdx 3
			// gives n="3".
			root.setAttribute("w", "16");
			root.setAttribute("n", String.valueOf(nIdx));
			//属性对应的图片链接
			root.setAttribute("p", strUrl);
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	public static String buildTcUsersXml(String name, ArrayList<String> users, String t, String w) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			// Each user becomes a "u" child with a="a" and p set to the name with "9" in front;
			// for example, "1001" gives p="91001". An empty list gives no children. A null list
			// throws inside the try, giving "". Root attributes are set after the children, which
			// does not affect the output.
			for(String username : users) {
				Element ip = doc.createElement("u");
				ip.setAttribute("p", "9" + username);
				ip.setAttribute("a", "a");
				root.appendChild(ip);
			}
			root.setAttribute("t", t);
			root.setAttribute("n", name);
			root.setAttribute("w", w);
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	public static String buildTcDeleteUserXml(String name, String username, String t, String w) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			Element ip = doc.createElement("u");
			// Unlike buildTcUsersXml, the user is written to p exactly as given, with no "9" in
			// front. a="d" marks the deletion.
			ip.setAttribute("p", username);
			ip.setAttribute("a", "d");
			root.appendChild(ip);
			root.setAttribute("t", t);
			root.setAttribute("n", name);
			root.setAttribute("w", w);
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildReserveXml(String l, String s, String x, String w, String p, int n, boolean o) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(3));
			// Parameter names and attributes are crossed: l goes to z and x goes to l. The int n
			// is written in decimal, o becomes "1" or "0", and y and x are always "0".
			root.setAttribute("a", "u");
			root.setAttribute("z", l);
			root.setAttribute("s", s);
			root.setAttribute("l", x);
			root.setAttribute("w", w);
			root.setAttribute("n", String.valueOf(n));
			root.setAttribute("p", p);
			
			root.setAttribute("o", String.valueOf(o?1:0));
			

			root.setAttribute("y", "0");
			root.setAttribute("x", "0");
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			Logger.info(TAG, "reuqestToReserve...,xml:"+xml); 
		} catch(Exception e)
		{
		}

		return xml;
	}
	/**
	 * Same as buildReserveXml, but with a="a" and no z attribute. x still goes to l, and y and x
	 * are fixed at "0".
	 */
	public static String buildReserveSimpleXml(String s, String x, String w, String p, int n, boolean o){
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(3));
			root.setAttribute("w", w);
			root.setAttribute("a", "a");
			root.setAttribute("s", s);
			root.setAttribute("n", String.valueOf(n));
			root.setAttribute("p", p);
			root.setAttribute("l", x);
			root.setAttribute("o", String.valueOf(o?1:0));
			

			root.setAttribute("y", "0");
			root.setAttribute("x", "0");
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			Logger.info(TAG, "reuqestToReserve...,xml:"+xml);  
		} catch(Exception e)
		{
		}

		return xml;
	}
	
	public static String buildTcMemberXml(String name, String username, String t, String w) {
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			Element ip = doc.createElement("u");
			ip.setAttribute("p", username);
			// The same single-user "tc" shape as buildTcDeleteUserXml, with a="m" and the user in
			// p exactly as given.
			ip.setAttribute("a", "m");
			root.appendChild(ip);
			root.setAttribute("t", t);
			root.setAttribute("n", name);
			root.setAttribute("w", w);
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildTcRemoveMemberXml(String name, String username, String t, String w) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			Element ip = doc.createElement("u");
			ip.setAttribute("p", username);
			// Same shape again, with a="rm".
			ip.setAttribute("a", "rm");
			root.appendChild(ip);
			root.setAttribute("t", t);
			root.setAttribute("n", name);
			root.setAttribute("w", w);
			doc.appendChild(root);			
			xml = toXmlString(doc);
		} catch(Exception e)
		{
		}
		return xml;
	}

	public static String buildTcAcceptXml(String s, String l, String w, String x, int n) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(4));
			root.setAttribute("w", w);
			root.setAttribute("a", "a");
			root.setAttribute("s", s);
			root.setAttribute("n", String.valueOf(n));
			root.setAttribute("p", x);
			root.setAttribute("l", l);
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildTcDeleteXml(String w, String m, String t) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", t);
			root.setAttribute("w", w);
			root.setAttribute("n", m);
			root.setAttribute("a", "d");
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildTcQueryXml(String w, String m, String t) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", t);
			root.setAttribute("n", m);
			// Same caller-supplied t and m-to-n mapping as buildTcDeleteXml, but a="qs".
			root.setAttribute("a", "qs");
			root.setAttribute("w", w);
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildTcQueryCountXml(String m) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(3));
			root.setAttribute("n", m);
			// A count query with t fixed at "3". buildTcQueryCountAltXml is identical except for
			// t="4".
			root.setAttribute("a", "qc");
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	public static String buildTcQueryCountAltXml(String m) {
		
		String xml = "";
		try
		{
			// xml document
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// root element
			Element root = doc.createElement("tc");
			//属性与事务有关，各种操作的标识符
			root.setAttribute("t", String.valueOf(4));
			// Identical to buildTcQueryCountXml except t="4".
			root.setAttribute("n", m);
			root.setAttribute("a", "qc");
			
			doc.appendChild(root);
			
			xml = toXmlString(doc);
			
		} catch(Exception e)
		{
		}
		
		return xml;
	}
	
	/**
	 * A group message with the digest in its own "d" child. There is no image handling, so
	 * messageType always goes through unchanged.
	 */
	public static String buildGroupMessageWithDigestXml(
			String text,
			String userId, 
			String mid,
			String version,
			String messageType,
			String digest, 
			boolean isDeliver) {

		String xml = "";

		Logger.info(TAG, "requestSendGroupMessage(), ... text:" + text + ", sender:" + userId + ", mid:" + mid);

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			org.w3c.dom.Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("m");
			rootElement.setAttribute("u", CommonUtils.extractUserId(userId));
			rootElement.setAttribute("g", mid);
			rootElement.setAttribute("v", version);
			rootElement.setAttribute("t", messageType);
			if(isDeliver){
				rootElement.setAttribute("ack", "a");
			}

			Element de = doc.createElement("d");
			de.setTextContent(digest);
			
			Element te = doc.createElement("t");
			te.setTextContent(text);
			
			// The text child is appended before the digest child, so the serialized order is "t"
			// then "d".
			rootElement.appendChild(te);
			rootElement.appendChild(de);
			doc.appendChild(rootElement);

			xml = toXmlString(doc);

		} catch (Exception e) {
		}
		Logger.info(TAG, "requestSendGroupMessage(), ... xml: \n" + xml);
		return xml;

	}

	/**
	 * The same three steps the earlier builders write inline. ParserConfigurationException is
	 * passed up to the caller's catch rather than handled here.
	 */
	private static Document createDocument() throws ParserConfigurationException 
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.newDocument();
		
		return doc;
	}

	/**
	 * Returns null only when doc is null. INDENT adds line breaks between elements. The XML
	 * declaration is emitted because OMIT_XML_DECLARATION is not set, and it names utf-8, while
	 * the result itself is a Java String.
	 */
	private static String toXmlString(Document doc)
	{
		String xml = null;
		if (doc != null)
		{
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			TransformerFactory tf = TransformerFactory.newInstance();
			try
			{
				// Any failure from creating the transformer or running it is swallowed here, so
				// the method still reads whatever the writer holds afterward.
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				
				DOMSource source = new DOMSource(doc);
				 transformer.transform(source, result);
			} catch (Exception ex)
			{
			}
			// getWriter returns the StringWriter made above. Its text is whatever the transform
			// wrote before any failure, which is "" if nothing was written.
			xml = result.getWriter().toString();
		}
		
		return xml;
	}
	


	/** Starts a conference again for the given members (tc a="a", o=0). */
	public static String reuqestToReserve(String s, String x, String w, String p, int n) {
		// Arguments are forwarded in the same order, so x ends up in the l attribute and p in p.
		// The callee also fixes y and x at "0".
		return buildReserveSimpleXml(s, x, w, p, n, false);
	}

	/** Starts a multi-talk again for the given members (tc a="a", o=1). */
	public static String reuqestToReserveMulti(String s, String x, String w, String p, int n) {
		// Differs from reuqestToReserve only in the flag passed, which the callee writes as o="1".
		return buildReserveSimpleXml(s, x, w, p, n, true);
	}
}

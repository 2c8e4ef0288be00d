package com.obvaren.emicall.utils;

import android.content.Context;
import android.util.Xml;
import java.io.IOException;
import java.io.StringReader;
import org.dom4j.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseXmlUtils{
	
	/**
	 * Reads the "a", "u" and "p" attributes of rootNode and stores them under the nationfile*
	 * preference keys. An absent attribute is passed on as null. The password is stored but left
	 * out of the log line.
	 */
	public static void parseNationalFtpInfoXmlMessage(Element rootNode,Context context){
			String address = rootNode.attributeValue("a");
			String username = rootNode.attributeValue("u");
			String password = rootNode.attributeValue("p");
			Log.i("ParseXmlUtils","parseNationalFtpInfoXmlMessage(), fs address:"+address+", username:"+username);
			PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);
			mPreferencesProviderWrapper.setPreferenceStringValue("nationfileaddress", address);
			mPreferencesProviderWrapper.setPreferenceStringValue("nationfileusername", username);
			mPreferencesProviderWrapper.setPreferenceStringValue("nationfilepassword", password);
	}
	
	/**
	 * The input must be at least 8 characters, or delete throws StringIndexOutOfBoundsException.
	 * Inputs shorter than 17 characters lose everything from index 8 onward. A 20-character input
	 * comes back with 11 characters.
	 */
	public static String removeEid(String sip){
		// drops the fixed-position id segment (characters 8 to 16) from the address
		StringBuffer sipBuffer=new StringBuffer(sip);
		sipBuffer.delete(8,17);
		String deleted=sipBuffer.toString();
	  	Log.i("ParseXmlUtils","removeEid()..., sip:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	/**
	 * The input must be at least 12 characters, or delete throws StringIndexOutOfBoundsException.
	 * Inputs shorter than 21 characters lose everything from index 12 onward.
	 */
	public static String removeSuperEid(String sip){
		// drops the fixed-position id segment (characters 12 to 20) from the address
		StringBuffer sipBuffer=new StringBuffer(sip);
		sipBuffer.delete(12,21);
		String deleted=sipBuffer.toString();
	  	Log.i("ParseXmlUtils","removeSuperEid()..., sip:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	public static String removeOB(String sip){
		String deleted=sip;
		// replaceAll takes a regex, but ";ob" has no special characters, so every literal ";ob" is
		// removed. That includes the start of longer segments: ";obx" becomes "x".
		deleted=deleted.replaceAll(";ob", "");
		Log.i("ParseXmlUtils","removeOB()..., before:"+sip+", deleted:"+deleted);
		return deleted;
	}
	
	/**
	 * The three parts must come in this exact order. Fewer than three parts throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric seconds value throws
	 * NumberFormatException.
	 */
	public static String[] parseResponseKey(String key){
		// key has the form "s=<seconds>;k=<mrid>;l=<lrid>"
		long now = System.currentTimeMillis();
		String[] keys=key.split(";");
		long lstimeInSecond=Long.parseLong(keys[0].replace("s=", ""));
		// Converts seconds to milliseconds, so "s=1500" gives "1500000".
		String lstime=(lstimeInSecond*1000)+"";
		String mrid=keys[1].replace("k=", "");
		String lrid=keys[2].replace("l=", "");
		String[] parsed= new String[]{lstime,mrid,lrid};
		Log.i("ParseXmlUtils","parseResponseKey()..., key:"+key+", timestamp:"+parsed[0]+", mrid:"+parsed[1]+", lrid:"+parsed[2]);
		return parsed;
	}
	
	/**
	 * Returns the "v" attribute of the last "m" element, matched case-insensitively. It returns
	 * null if the input does not start with "<?xml", if there is no "m" element, or if the
	 * attribute is absent. A null xmlStr throws NullPointerException.
	 */
	public  static String parseMessagePattern(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			// The loop does not stop at the first match, so a later "m" element overwrites an
    			// earlier one.
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "v");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessagePattern()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", pattern:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Same rules as parseMessagePattern, but this reads the "t" attribute of the last "m" element.
	 */
	public  static String parseMessageType(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "t");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessageType()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", type:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Reads the same "v" attribute as parseMessagePattern, so the two always return the same
	 * result for the same input.
	 */
	public  static String parseMessageValue(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "v");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMessageType()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", msgValue:"+text);
    	}
	  
    	return text;
	}
	
	/**
	 * Returns the "dl" attribute of the last "p" element, matched case-insensitively, or null
	 * under the same conditions as the other parsers.
	 */
	public  static String parseFileName(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("p")) {
    						value = parser.getAttributeValue(null, "dl");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseFileName()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", name:"+text);
    	}
	  
    	return text;
	}
	
	public  static String parseMessageXML(final String xmlStr){
		String content="";
		String name="";
		String text=null;
    	// Non-XML input returns null without being parsed or logged.
    	if(!xmlStr.startsWith("<?xml")){
    		return text;
    	}
    	XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(trimXmlString(xmlStr)));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("t")) {
						// nextText consumes the element's text and leaves the parser on its
						// END_TAG. The next() call then moves past it, so the "t" text is never
						// seen by the TEXT case. If there are several "t" elements, the last one
						// wins.
						text=  parser.nextText();
					}
					break;
				case XmlPullParser.TEXT:
					content = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ParseXmlUtils","parseMessageXML()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", text:"+text);
	  
    	return text;
	}
	
	/**
	 * Returns the "i" attribute of the last "m" element, or null under the same conditions as
	 * parseMessagePattern.
	 */
	public static String parseMsgIdentity(final String xmlStr){
		String content="";
		String name="";
		String text=null;
		String value="";
    	if(xmlStr.startsWith("<?xml")){
    		XmlPullParser parser = Xml.newPullParser();
    		try {
    			parser.setInput(new StringReader(trimXmlString(xmlStr)));
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("m")) {
    						value = parser.getAttributeValue(null, "i");
    						text = value;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					content = parser.getText();
    					break;
    				case XmlPullParser.END_TAG:
    					break;
    				}
    				eventType = parser.next();
    			}
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		Log.i("ParseXmlUtils","parseMsgIdentity()..., xmlStr:"+xmlStr+", body:"+content+", tag:"+name+", identity:"+text);
    	}
	  
    	return text;
	}
	

}

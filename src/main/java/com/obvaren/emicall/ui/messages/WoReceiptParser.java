package com.obvaren.emicall.ui.messages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Iterator;

import org.dom4j.Element;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.utils.Logger;

/**
 * Stores receipt messages and read receipts through the content resolver.
 */
public final class WoReceiptParser implements ReceiptParser {
	private Context context;
	
	/**
	 * This constructor leaves context null. The parse methods call context.getContentResolver(),
	 * so use the Context constructor.
	 */
	public WoReceiptParser(){
		
	}
	
	public WoReceiptParser(Context context){
		this.context=context;
	}
	@Override
	public   final boolean isReceipt(Element root) {
		// Only t="103" is a receipt. A missing attribute gives false.
		String from = root.attributeValue("t");
		return "103".equals(from);
	}

	@SuppressWarnings("unchecked")
     @Override
	public final void parseReceipt2(Element e,String domain ,String body ,String value) {
		// Example: body "100" and domain "d" give "sip:100@d".
		String canonicFromStr = "sip:" + body + "@" + domain;
		String receiver="sip:" + value + "@" + domain;
		// s is in seconds and is stored in milliseconds: "1500" becomes 1500000. A missing s makes
		// parseLong throw.
		long s = Long.parseLong(e.attributeValue("s")) * 1000;
		String k = e.attributeValue("k");
		String l = e.attributeValue("l");
		
		String msgValue=e.attributeValue("v");
		Iterator i = e.elementIterator();
		boolean valid = true;
		String uuid = "",groupId="";
		while (i.hasNext() && valid) {
			e = (Element) i.next();
			String tag = e.getName();
			// Only "r" children become messages. Other tags are skipped.
			if ("r".equals(tag)) {
				String text = e.getText();
				ChatMessage Message = new ChatMessage(canonicFromStr,receiver,uuid,text,groupId,s,
						1,canonicFromStr,canonicFromStr,"");
				
				Message.setKey(k);
				Message.setLabel(l);
				Message.setType("103");	
				Message.setMsgValue(msgValue);
				ContentResolver cr=context.getContentResolver();
				Cursor c = cr.query(ChatMessage.MESSAGE_URI, new String[] { "resource_id" }, "resource_id =? ",
						new String[] {Message.getResourceId()}, null);
				Logger.info("WoReceiptsParsePolicey","parseReceipt()..., insert the message to the DB..., tag:"+tag+", text:"+text+", canonicFromStr:"
						+canonicFromStr+", receiver:"+value+", msgValue:"+msgValue+", isDuplicated:"+c);

				// A stored row with the same resource id stops the whole element. Later "r"
				// children are not inserted.
				if (c.getCount() != 0) {
					
					c.close();
					valid = false;
					break;
				}
				cr.insert(ChatMessage.MESSAGE_URI, Message.toContentValues());
				
				c.close();
				
			}


		}

	}
     @SuppressWarnings("unchecked")
	@Override
	public final void analyzeReceipt2(Element e  ,String from) {
		Logger.info("WoReceiptsParsePolicey","analyzeReceipt()...");
		long s = Long.parseLong(e.attributeValue("s")) * 1000;
		
		Iterator i = e.elementIterator();
		while (i.hasNext()) {
			e = (Element) i.next();
			String tag = e.getName();
			Logger.info("WoReceiptsParsePolicey","analyzeReceipt()...,tag:"+ tag );
			if ("r".equals(tag)) {
				String text = e.getText();
				// Text without a comma is ignored.
				if(!TextUtils.isEmpty(text)&&text.contains(",")){
					
					Logger.info("WoReceiptsParsePolicey","content:"+ text);
					
					// Example: "x,a,b" stores a and b. The first field is always skipped, because
					// j starts at 1.
					String[] ids = text.split(",");
					// "," alone splits to zero fields, and the loop then stops at the break below.
					if (ids.length > 0) {
						ContentResolver resolver = context.getContentResolver();
						for (int j = 1; j < ids.length; j++) {
							ContentValues values = new ContentValues();
							Logger.info("WoReceiptsParsePolicey","analyzeReceipt()...,rid:"+ids[j]+",member:"+from);
							values.put("resource_id", ids[j]);
							values.put("member", from);
							values.put("date", s);

							Cursor cursor = null;

							cursor = context.getContentResolver().query(ChatMessage.RECEIPT_URI,
									new String[] { "resource_id" }, "resource_id = ? and member = ?",
									new String[] { ids[j], from }, null);
							// This is an upsert keyed by resource_id and member: an existing pair
							// gets its date updated.
							if ((cursor != null) && (cursor.getCount() > 0))
								resolver.update(ChatMessage.RECEIPT_URI, values, "resource_id = ? and member = ?",
										new String[] { ids[j], from });
							else {
								resolver.insert(ChatMessage.RECEIPT_URI, values);
							}
							if (cursor != null)
								cursor.close();
						}
					} else {
						break;
					}
				}
			}
			

		}
	
	}
 }

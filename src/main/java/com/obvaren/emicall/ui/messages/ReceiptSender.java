package com.obvaren.emicall.ui.messages;

/**
 * Sends one receipt for resource id rid to the peer talkfrom.
 */
public interface ReceiptSender {
	public void sendSingleReceipt(String rid,String talkfrom);
	
}

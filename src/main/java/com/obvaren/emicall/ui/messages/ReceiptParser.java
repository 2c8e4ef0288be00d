package com.obvaren.emicall.ui.messages;

import org.dom4j.Element;

/**
 * isReceipt classifies a root element; the other two methods read the receipt's child elements.
 */
public interface ReceiptParser {

	
	public void parseReceipt2(Element e,String from ,String body ,String value);
	public void analyzeReceipt2(Element e ,String from);
	public boolean isReceipt(Element root);
}

/*
 * Converts text to and from Base64 with commons-codec, encoding the string's UTF-8 bytes; for
 * example, ab encodes to YWI=.
 */
package com.obvaren.emicall.utils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public final class Base64Utils {
	
	public static String encode(String str){
		Base64 base64 = new Base64();
		String result = "";
		try {
			byte[] encode = base64.encode(str.getBytes("UTF-8"));
			result = new String(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String decode(String str){
		try {
			byte[] bytes = str.getBytes("UTF-8");
			Base64 base64 = new Base64();
			byte[] decode = null;
			try {
				decode = base64.decode(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				// If the decoder throws, the input string is returned unchanged rather than null.
				return str;
			}
			// The decoded bytes are read with the platform default charset, not explicitly as
			// UTF-8.
			str = new String(decode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}
}

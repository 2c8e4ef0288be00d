package com.obvaren.emicall.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP address helpers. Addresses come as {@code "Name" <sip:1001_000000ff@host:5060;params>},
 * {@code sip:1001@host} or a plain number; the user part ("1001_000000ff") is what the app keys
 * contacts, conversations and call logs by. A text that is no SIP address is its own user part.
 * The callers know the user part under several names (extractUserName, getUserName, getUserPart,
 * getAccount, toAccountId, normalizeAddress, normalize, parseNumber, getNumber, extractPhoneNumber).
 */
public final class AddressUtil {

	/** optional display name, optional "<", scheme, user, "@", host[:port], rest */
	private static final Pattern SIP_URI = Pattern.compile(
			"^(?:\"?([^<\"]*)\"?\\s*)?<?(sips?):([^@>]*)@([^>;]*)[^>]*>?.*$", Pattern.CASE_INSENSITIVE);

	private AddressUtil() {
	}

	/** The user part of a SIP address, or the text itself. */
	public static String extractUserName(CharSequence address) {
		if (address == null) {
			// Null gives "", never null.
			return "";
		}
		Matcher m = SIP_URI.matcher(address.toString().trim());
		// Matching runs on the trimmed text, but a non-match returns the text untrimmed.
		return m.matches() ? m.group(3) : address.toString();
	}

	/** The bare URI of an address: "sip:user@host:port" (no display name, brackets or parameters). */
	public static String extractSipUri(String address) {
		if (address == null) {
			return "";
		}
		Matcher m = SIP_URI.matcher(address.trim());
		return m.matches() ? m.group(2) + ":" + m.group(3) + "@" + m.group(4) : address;
	}

	/** "sip:user@host" (no port). */
	public static String getCanonicalSipUri(String address) {
		String uri = extractSipUri(address);
		// The bare URI matches the pattern again, so group 4 is the host with its port.
		Matcher m = SIP_URI.matcher(uri);
		if (!m.matches()) {
			return uri;
		}
		String host = m.group(4);
		int colon = host.indexOf(':');
		// Cut at the first colon: "sip:1001@host:5060" gives "sip:1001@host".
		return m.group(2) + ":" + m.group(3) + "@" + (colon >= 0 ? host.substring(0, colon) : host);
	}

	/** The user part of an address as a dialable number: separators (space - ( ) .) dropped. */
	public static String normalizeNumber(CharSequence address) {
		// "sip:(010) 555-1234@host" becomes "0105551234".
		return extractUserName(address).replaceAll("[\\s\\-().]", "");
	}

	public static String normalizeNumber(String address) {
		// The cast picks the CharSequence overload; without it this method would call itself
		// forever.
		return normalizeNumber((CharSequence) address);
	}

}

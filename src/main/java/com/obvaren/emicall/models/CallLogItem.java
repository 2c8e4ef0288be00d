/*
 * Serializable call log entry with an id, web phone number, participants, a checked flag, duration
 * text, call time, type, count, display name and display number. getWebPhoneNumber trims the
 * number at its first underscore. getDefaultImageRes maps that trimmed number to one of seven
 * default head drawables, so the same digits always get the same picture.
 */
package com.obvaren.emicall.models;

import android.text.TextUtils;

import com.obvaren.emicall.R;

import java.io.Serializable;
import java.math.BigInteger;

public class CallLogItem implements Serializable {
	private static final long serialVersionUID = -6977960532584729498L;
	public CallLogItem(String callLogId, String webPhoneNumber, String participants, boolean isChecked, String callDuration, long callTime, int type, int count, String displayName, String displayNumber ) {
		this.callLogId = callLogId;
		this.webPhoneNumber = webPhoneNumber;
		this.participants = participants;
		this.isChecked = isChecked;
		CallDuration = callDuration;
		CallTime = callTime;
		this.type = type;
		this.count = count;
		this.displayName = displayName;
		this.displayNumber = displayNumber;
	}
	
	public String getParticipants() {
		return participants;
	}
	public void setParticipants(String participants) {
		this.participants = participants;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	private String callLogId = null;
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	private String webPhoneNumber = null;
	private String participants = null;
	private boolean isChecked;
	private int type = 0;
	private String CallDuration = null;
	private long CallTime;
	private int count;
	/**
	 * Seven drawables, so the index from getDefaultImageRes (0 to 6) always stays in range.
	 */
	private int[] DEFALUT_HEAD = new int []{R.drawable.head_icon_d1, R.drawable.head_icon_d2, R.drawable.head_icon_d3, R.drawable.head_icon_d4, R.drawable.head_icon_d5, R.drawable.head_icon_d6, R.drawable.head_icon_d7};

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCallDuration() {
		return CallDuration;
	}
	public void setCallDuration(String callDuration) {
		CallDuration = callDuration;
	}
	public long getCallTime() {
		return CallTime;
	}
	public void setCallTime(long callTime) {
		CallTime = callTime;
	}
	public void setCallLogId(String callLogId) {
		this.callLogId = callLogId;
	}
	public String getCallLogId() {
		return callLogId;
	}
	public void setWebPhoneNumber(String phoneNumber) {
		this.webPhoneNumber = phoneNumber;
	}
	/**
	 * The trim is written back into the field, so after the first call the stored value itself has
	 * lost the suffix; for example, "8001_2" becomes "8001" and stays that way. Null or empty
	 * values are returned as they are.
	 */
	public String getWebPhoneNumber() {
		if (!TextUtils.isEmpty(webPhoneNumber)) {
			// keep only the part before the first underscore
			if (webPhoneNumber.contains("_")) {
				webPhoneNumber = webPhoneNumber.substring(0, webPhoneNumber.indexOf("_"));
			}
		}
		return webPhoneNumber;
	}
	public String displayName = "";
	public String displayNumber = "";

    public int getDefaultImageRes(){
        // webPhoneNumber must be non-null here, since getWebPhoneNumber returns a null as is and
        // replaceAll is called on the result. Every non-digit is stripped, so "+86 138" gives
        // "86138". If no digits remain, the value stays zero and the first drawable is picked.
        String pureNumber = getWebPhoneNumber().replaceAll("[^\\d]", "");
        BigInteger bload = BigInteger.ZERO;
        if(!TextUtils.isEmpty(pureNumber)){
            bload = new BigInteger(pureNumber);
        }
        // BigInteger copes with digit strings longer than a long. The remainder mod 7 is 0 to 6;
        // for example, 86138 mod 7 = 86138 - 86135 = 3, which picks head_icon_d4.
        BigInteger num = bload.mod(BigInteger.valueOf(7));//直接返回除以7的余数
        int loca = num.intValue();

        return DEFALUT_HEAD[loca];
    }
}

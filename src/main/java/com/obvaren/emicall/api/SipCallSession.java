package com.obvaren.emicall.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call as the service reports it (extra "call_info" of com.service.CALL_CHANGED and of the
 * in-call screen). Call states follow the INVITE session: 0 null, 1 calling, 2 incoming, 3 early,
 * 4 connecting, 5 confirmed (connected), 6 disconnected.
 */
public class SipCallSession implements Parcelable {

	public static final int INVALID_CALL_ID = -1;

	public static final int STATE_NULL = 0;
	public static final int STATE_CALLING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_EARLY = 3;
	public static final int STATE_CONNECTING = 4;
	public static final int STATE_CONFIRMED = 5;
	public static final int STATE_DISCONNECTED = 6;

	/** Media: 0 none, 1 active, 2 held by us. */
	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_ACTIVE = 1;
	public static final int MEDIA_LOCAL_HOLD = 2;

	/**
	 * The call id stays -1 until the call is known. connectStart stays 0 until the call connects.
	 */
	int callId = INVALID_CALL_ID;
	int callState = STATE_NULL;
	long accountId = -1;
	String remoteUri = "";
	String remoteContact = "";
	int statusCode;
	String statusText = "";
	boolean incoming;
	int mediaStatus = MEDIA_NONE;
	long connectStart;

	public SipCallSession() {
	}

	public SipCallSession(int callId) {
		this.callId = callId;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Changing one side alone
	 * shifts every later field.
	 */
	SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		accountId = in.readLong();
		// A null string written to the Parcel comes back as null, so the "" defaults hold only for
		// values never set to null.
		remoteUri = in.readString();
		remoteContact = in.readString();
		statusCode = in.readInt();
		statusText = in.readString();
		// The incoming flag travels as an int, 1 for true and 0 for false.
		incoming = in.readInt() == 1;
		mediaStatus = in.readInt();
		connectStart = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeLong(accountId);
		dest.writeString(remoteUri);
		dest.writeString(remoteContact);
		dest.writeInt(statusCode);
		dest.writeString(statusText);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeInt(mediaStatus);
		dest.writeLong(connectStart);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};

	/** A copy that later changes of this session don't touch (what a broadcast carries). */
	public SipCallSession copy() {
		// A Parcel round trip yields an independent object; the Parcel is recycled once read.
		Parcel p = Parcel.obtain();
		writeToParcel(p, 0);
		// Reading must start at the beginning of what was just written.
		p.setDataPosition(0);
		SipCallSession c = new SipCallSession(p);
		p.recycle();
		return c;
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public int getState() {
		return callState;
	}

	public void setState(int state) {
		this.callState = state;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	/** Display form of the other side, e.g. {@code <sip:1001@host>}. */
	public String getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

	/** Contact address of the other side. */
	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	/** Last SIP status code of the call (200 answered, 603 declined, 487 cancelled...). */
	public int getStatusCode() {
		return statusCode;
	}

	public void setLastStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean isInbound() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	/**
	 * Whether the call-log code should start from "missed": true for every call that came in; the
	 * log code turns it into "incoming" when the call was answered (start time set) or declined.
	 */
	public boolean isMissed() {
		return incoming;
	}

	public boolean isLocalHeld() {
		return mediaStatus == MEDIA_LOCAL_HOLD;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	/** Time (ms) the call was connected, 0 while it never was. */
	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public boolean isActive() {
		// isActive and isAfterEnded are exact complements: states 1 to 5 are active, and 0 and 6
		// are ended.
		return callState != STATE_NULL && callState != STATE_DISCONNECTED;
	}

	public boolean isAfterEnded() {
		return callState == STATE_DISCONNECTED || callState == STATE_NULL;
	}
}

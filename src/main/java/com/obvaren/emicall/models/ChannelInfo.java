package com.obvaren.emicall.models;

/**
 * A PTT channel or meeting room the server lists (ServerInfo.PTT_TYPE / MEETING_TYPE): its number,
 * display name and kind.
 */
public class ChannelInfo {

	private String channelNo;
	private String channelName;
	/**
	 * Which server list the entry belongs to, the PTT value or the meeting value.
	 */
	private int type;

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Plain holder for one meeting's storage account. All values, the password included, are kept as
 * plain strings. Unlike WebMeeting, it does not implement Serializable.
 */
package com.obvaren.emicall.models;

/**
 * The file-storage account of a meeting: one row of the meetingaccount table.
 */
public class WebMeetingNamtsoAccount {

	private String id;
	private String mid;
	private String username;
	private String password;
	private String ip;
	/**
	 * The port is text, so a caller must parse it before opening a connection.
	 */
	private String port;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}

package com.obvaren.emicall.models;

import java.io.Serializable;

/**
 * The id of a rule place or Wi-Fi network to delete (sent as {"id": ...}).
 */
public class Id implements Serializable {

	/**
	 * A fixed version, so serialized ids stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

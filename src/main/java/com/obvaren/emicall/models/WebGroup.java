/*
 * Model for one contact group, identified by its esn head and n_gid, with an expanded flag and a
 * count kept for display.
 */
package com.obvaren.emicall.models;

public class WebGroup
{
    public static final int GID_NO_GROUP = -2;
	public static final int	GID_ROOT_GROUP		= 0;
	public static final int	GID_SUPER_GROUP		= -1;
	public static final String	NUMBER_SERVICE = "api4100";

    public String Name;
    public String PID;
    public String level;
    public String oid;

    public int n_gid;
    /** Older names of the group id and esn head, used by the older web service code. */
    public String GID;
    public String esn = "";
    public String Description = "";
    public String n_esnhead = "";
    public String n_eid = "";
    public String esndisplay = "";

	private boolean isExpanded;
	private int count;


	public WebGroup(){
	}
	/**
	 * Copies most fields, but GID, esn and Description are not copied and keep their defaults of
	 * null, "" and "".
	 */
	public WebGroup(WebGroup group){
		this.Name = group.Name;
		this.PID = group.PID;
		this.level = group.level;
		this.oid = group.oid;
		this.n_gid = group.n_gid;
		this.n_esnhead = group.n_esnhead;
		this.n_eid = group.n_eid;
		this.esndisplay = group.esndisplay;
		this.isExpanded = group.isExpanded;
		this.count = group.count;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * Two groups are equal when n_esnhead and n_gid match, and names, counts and expanded state
	 * are ignored.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof WebGroup)
		{
			WebGroup g = (WebGroup) o;
			return n_esnhead.equals(g.n_esnhead) && n_gid == g.n_gid;
		}
		return false;
	}
}

/*
 * Serializable attendance summary for one group: a company name, group id and timestamp, the
 * member rows, a head count and per-category values held as strings. The static constants give the
 * table name, column names and a content Uri for storage, and NORMAL to WORK name the database
 * fields for the per-category values. Neither full constructor sets rest, work or worktimeFlag, so
 * those keep their defaults unless assigned directly.
 */
package com.obvaren.emicall.models;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

public class StatisticsGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_STATISTICS_GROUP = "StatisticsGroup";
	public static final String LEADER_UID = "leader_uid";
	public static final String	NAME	=	"name";
	public static final String STATISTICS_ID = "statistics_id";
	public static final String WORKTIME_FLAG = "worktime_flag";
	public static final String SUM = "sum";
	//公司名称
	public String agName;
	//群组id
	public long agid;
	//时间戳
	public long timestamp;
	//数据库对应字段
	public static final String NORMAL = "normal";
	public static final String LATE = "late";
	public static final String EARLY = "early";
	public static final String NO_ON = "noOn";
	public static final String NO_OFF = "onOff";
	public static final String REST = "rest";
	public static final String WORK = "work";
	//团队统计列表
	public	List<StatisticsMember>	statistics_member;
	//总人数
	public int sum = 0;
	//正常
	public String normal = "";
	//晚到
	public String late = "";
	//早到
	public String early = "";
	//未签到
	public String noOn = "";
	//未签退
	public String noOff = "";
	//休息
	public String	rest	=	"";
	//上班
	public String	work	=	"";

	/**
	 * Stays 0 unless assigned directly, since no constructor takes it.
	 */
	public short worktimeFlag = 0;

	public static final Uri STATISTICS_GROUP_URI = Uri
			.parse("content://com.obvaren.emicall.db/StatisticsGroup");
	

	public StatisticsGroup(){
		
	}
	
	/**
	 * Leaves agid and timestamp at 0 and statistics_member null, so an object built this way
	 * carries only the summary figures.
	 */
	public StatisticsGroup(String agName, int sum, String normal,
			String late, String early, String noOn, String noOff) {
		this.agName = agName;
		this.sum = sum;
		this.normal = normal;
		this.late = late;
		this.early = early;
		this.noOn = noOn;
		this.noOff = noOff;
	}

	/**
	 * agid, timestamp and statistics_member are the three fields this form adds over the shorter
	 * constructor; statistics_member keeps the caller's list rather than a copy.
	 */
	public StatisticsGroup(long agid,String agName,long timestamp, List<StatisticsMember> statistics_member,
			int sum, String normal, String late, String early, String noOn,
			String noOff) {
		super();
		this.agid	=	agid;
		this.agName = agName;
		this.timestamp	=	timestamp;
		this.statistics_member	=	statistics_member;
		this.sum = sum;
		this.normal = normal;
		this.late = late;
		this.early = early;
		this.noOn = noOn;
		this.noOff = noOff;
	}

	public long getAgid() {
		return agid;
	}

	public void setAgid(long agid) {
		this.agid = agid;
	}

	public String getAgName() {
		return agName;
	}

	public void setAgName(String agName) {
		this.agName = agName;
	}

	public List<StatisticsMember> getStatistics_member() {
		return statistics_member;
	}

	public void setStatistics_member(List<StatisticsMember> statistics_member) {
		this.statistics_member = statistics_member;
	}

	/**
	 * Covers every field, including those no constructor sets; a missing member list or category
	 * value prints as "null" through string concatenation.
	 */
	@Override
	public String toString() {
		return "StatisticsGroup [agid=" + agid + ", agName=" + agName
				+ ", timestamp=" + timestamp + ", statistics_member="
				+ statistics_member + ", sum=" + sum + ", normal=" + normal
				+ ", late=" + late + ", early=" + early + ", noOn=" + noOn
				+ ", noOff=" + noOff + ", rest="+rest+", work="+work+", worktimeFlag=" + worktimeFlag +  "]";
	}

}

/*
 * Plain holder for one video meeting entry, whose five string fields start empty rather than null.
 */
package com.obvaren.emicall.models;

public class VideoMeetingData {
	public String	number	=	"";
	public	String	roomURL		=	"";
	public	String	date		=	"";
	public	String	name		=	"";
	public	String	participants		=	"";

	//构造函数
	public VideoMeetingData(){

	}
	/**
	 * Stores the five values exactly as given, so passing null here replaces an empty default with
	 * null.
	 */
	public VideoMeetingData(String	number, String	roomURL, String	date, String	name, String	participants){
		this.number = number;
		this.roomURL = roomURL;
		this.date = date;
		this.name = name;
		this.participants = participants;
	}


	//设置变量
	public void setNumber(String number){
		this.number	=	number;
	}
	public void setRoomURL(String roomURL){
		this.roomURL	=	roomURL;
	}
	public void setDate(String date){
		this.date	=	date;
	}

	public void setName(String name){
		this.name	=	name;
	}
	public void setParticipants(String participants){
		this.participants	=	participants;
	}
}

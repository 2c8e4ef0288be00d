/*
 * Serializable result option: call type, eid, id and cm_result label.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class TeleMarketResultInfo implements Serializable{
	
	public String call_type;
	public int eid;
	public int id;
	public String cm_result;
	
	public TeleMarketResultInfo(){
		
	}
}

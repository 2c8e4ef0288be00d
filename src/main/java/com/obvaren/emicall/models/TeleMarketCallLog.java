/*
 * Serializable telemarketing call-log entry; item_type tells apart ITEM_TYPE_DATE and
 * ITEM_TYPE_CALL entries.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class TeleMarketCallLog implements Serializable {
	
	public static final String TELEMARKET_CALLLOG = "telemarket_calllog";

	public static final int CALL_IN = 0; // 主叫
	public static final int CALL_OUT = 1;// 被叫
	public static final int CALL_REDIRECT = 2;// 前转 转接
	
	public static final int ITEM_TYPE_DATE = 0;
	public static final int ITEM_TYPE_CALL = 1;
	
	public String date;     // 日期
	public String time;     // 时间
	
	public int id;
	
	public long disconnect_timestamp;
	public long duration_timestamp;
	public long incoming_timestamp;
	
	public int  type;
	/**
	 * Defaults to 1, which is ITEM_TYPE_CALL.
	 */
	public int item_type = 1;
	
	public TeleMarketCallLog(){
		
	}
}

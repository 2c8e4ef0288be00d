/*
 * Serializable pair of counters, both 0 until set.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class TeleMarketCallRecord  implements Serializable {
	
	public int all_outcall_count;
	public int outcall_time;
	
	public TeleMarketCallRecord(){
		
	}
}

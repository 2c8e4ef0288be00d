/*
 * Serializable record of one telemarketing customer: contact fields, a customer type from the
 * TYPE_ constants, a result id and whether the number was called.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class TeleCustomerItem implements Serializable
{
	public static final int TYPE_IDLE = -1;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_VIP = 2;
	public  static final int TYPE_UNKNOW = -99;
	
	public static final int NOT_CALLED = 0;
	public static final int HAS_CALLED = 1;
	
	 public static final String INTENT_TELE_CUSTOMER = "intent_tele_customer";
	
	public int cm_type = TYPE_NORMAL;
	/**
	 * Starts at TYPE_IDLE (-1) rather than any result id, until one is assigned.
	 */
	public int cm_result_id = TeleCustomerItem.TYPE_IDLE;
	
	public int id;
	public int eid;
	public String uid;
	public long pbxid;
	
	public String cm_name;
	public String cm_mobile;
	public String cm_company;
	public String cm_company_site;
	
	public String address;
	public String cm_email;
	public String cm_result;
	public String number;
	
	/**
	 * Starts as NOT_CALLED (0), and HAS_CALLED is 1.
	 */
	public int is_called = NOT_CALLED;
}

/*
 * Holds one row of the message_excel table as strings and turns it into ContentValues keyed by the
 * column-name constants, ready for a SQLite insert or update. Fields can be filled by the full
 * constructor or by the setters in any order, and getContentValues reads whatever they hold at the
 * moment it is called.
 */
package com.obvaren.emicall.models;

import android.content.ContentValues;

public class ExcelData {
	
    /**
     * Table name; the FIELD_ constants beneath are its column names, and getContentValues pairs
     * each of them with the matching instance field.
     */
    public static final String MESSAGE_EXCEL_TABLE_NAME    = "message_excel";
    
    public static final String FIELD_EXCEL_TABLE_ID       = "excel_table_id";
    public static final String FIELD_EXCEL_SENDER 		= "excel_sender";
    public static final String FIELD_EXCEL_NAME        	= "excel_name";	
    public static final String FIELD_EXCEL_ROW       		= "excel_row";
    public static final String FIELD_EXCEL_COLUMN    		= "excel_column";
    public static final String FIELD_EXCEL_CONTENT       = "excel_content";
    public static final String FIELD_EXCEL_TOTAL       	= "excel_total";
    public static final String FIELD_EXCEL_ORDER       	= "excel_order";
    public static final String FIELD_EXCEL_TIMESTAMP     = "excel_timestamp";
    public static final String FIELD_EXCEL_RAND          = "excel_rand";
    public static final String FIELD_EXCEL_MODE          = "excel_mode";
    public static final String FIELD_EXCEL_STATUS        = "excel_status";
	
    /**
     * Every field defaults to "" rather than null, so a record built with the no-arg constructor
     * and never set still puts a non-null string into each of the twelve columns.
     */
    public String tableId    = "";
    public String sender     = "";
    public String name       = "";	
    public String row        = "";
    public String column     = "";
    public String content    = "";
    public String total      = "";
    public String order      = "";
    public String timestamp  = "";
    public String rand       = "";
    public String mode       = "";
    public String status     = "";
    
    public ExcelData() {
	}
    
	/**
	 * Arguments are assigned in the same order as the column constants; because all twelve are
	 * strings, two swapped arguments still compile and would land in the wrong columns.
	 */
	public ExcelData(String tableId,String sender,String name,String row, String column,String content,String total,String order,String timestamp,String rand,String mode,String status) {
		super();
		this.tableId = tableId;
		this.sender = sender;
		this.name = name;
		this.row = row;
		this.column = column;
		this.content = content;
		this.total = total;
		this.order = order;
		this.timestamp = timestamp;
		this.rand = rand;
		this.mode = mode;
		this.status = status;
	}

	/**
	 * Builds a new ContentValues on each call with exactly one entry per field, so setters called
	 * afterwards do not change a map already returned. The keys are the FIELD_ constants, which
	 * must match the table's real column names for an insert to succeed.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		values.put(FIELD_EXCEL_TABLE_ID, tableId);
		values.put(FIELD_EXCEL_SENDER, sender);
		values.put(FIELD_EXCEL_NAME, name);
		values.put(FIELD_EXCEL_ROW, row);
		values.put(FIELD_EXCEL_COLUMN, column);
		values.put(FIELD_EXCEL_CONTENT, content);
		values.put(FIELD_EXCEL_TOTAL, total);
		values.put(FIELD_EXCEL_ORDER, order);
		values.put(FIELD_EXCEL_TIMESTAMP, timestamp);
		values.put(FIELD_EXCEL_RAND, rand);
		values.put(FIELD_EXCEL_MODE, mode);
		values.put(FIELD_EXCEL_STATUS, status);
		
		return values;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setRand(String rand) {
		this.rand = rand;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

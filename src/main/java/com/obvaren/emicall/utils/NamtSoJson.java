/*
 * Reads the "status" field of a JSON server reply as an int and defines the codes that callers
 * compare the result with. Several operations use 0 for success, and several failure codes share
 * the value 4. A reply that is missing, empty or unreadable gives -1.
 */
package com.obvaren.emicall.utils;

import org.json.JSONObject;

public class NamtSoJson {
	public static final int paramError = 1;//参数错误
	public static final int portnotExist = 3;//端口不存在
	public static final int loginfaield=2;//登录失败
	public static final int faield =4 ;
	
	public static final int createdirnotexist =4 ;//创建文件夹不存在
	public static final int createdirexist =4 ;//创建文件夹已存在
	public static final int createdirsuccess =0 ;//创建文件夹成功
	
	public static final int deletedirsuccess =0 ;//删除文件夹成功
	public static final int deletedirfilenotexist =4 ;//删除文件路径不存在
	
	public static final int lstdirnotexist =4 ;//查询文件夹不存在
	public static final int lstdirsuccess =0 ;//查询文件夹成功
	
	public static final int uploadfilesuccess =0 ;//上传文件成功
	
	public static final int success = 0;
	
	/**
	 * A null or "" reply returns -1 before any parsing. For example, {"status":"3"} gives 3. A
	 * missing key or a non-numeric value throws inside the try, so the result stays -1.
	 */
	public static Integer isSucc(String strjson){
		int status = -1;
		if(strjson == null){
			return status;
		}
		if("".equals(strjson)){
			return status;
		}
		try{
			JSONObject object = new JSONObject(strjson);
			String state = object.getString("status");
			status = Integer.parseInt(state);
		}catch(Exception e){
			// unparsable response keeps status at -1
		}
		return status;
	}
}

/*
 * Parses one server response string into status, info and data, defaulting to -1, "" and "" when a
 * field is missing or parsing fails. parse2 builds a new result and keeps it in a static slot that
 * getInstance returns, so callers see only the most recent parse. ErrorMessages holds display
 * texts loaded from the app's resources.
 */
package com.obvaren.emicall.utils;

import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析服务端返回的JSON字符串, 提取status/info/data.
 */
public final class JsonResponse {

    /** 错误提示文本 */
    public static interface ErrorMessages {
        /**
         * Interface fields are implicitly static and final, resolved from EmiCallApplication's
         * resources when the interface is first initialized, so the application instance must
         * exist by then.
         */
        final String serverErrorText      = EmiCallApplication.getInstance().getString(R.string.errorcode_server);
        final String networkTimeoutText   = EmiCallApplication.getInstance().getString(R.string.errorcode_network_timeout);
        final String networkErrorText     = EmiCallApplication.getInstance().getString(R.string.errorcode_network_error);
        final String unknownErrorText     = EmiCallApplication.getInstance().getString(R.string.errorcode_unknow);
    }

    private static JsonResponse instance;

    public static final Integer SUCCESS_STATUS = 0;

    private Integer status;
    
    //包含接口返回的详细信息,既可能是错误提示,也可能是提示的确认
  	private String info;  	

    private String data;

    private JsonResponse(String src) {
        Logger.debug("Json", "from json = " + src);
        try {
            // Defaults are set before parsing, so an exception below leaves -1, "" and "" in any
            // field not yet read; a non-object root throws at getAsJsonObject and keeps all
            // defaults.
            this.status = -1;
            this.info = "";
            this.data = "";

            if(!TextUtils.isEmpty(src)){
                final JsonElement jsonRoot = new JsonParser().parse(src);
                if (jsonRoot != null && !jsonRoot.isJsonNull()) {

                    final JsonObject root = jsonRoot.getAsJsonObject();
                    if (root.has("status")) {
                        status = root.get("status").getAsInt();
                    }
                    if (root.has("info")) {
                    	if (root.get("info").isJsonNull()) {
    	            		info = "";
    	            	}  else {
    	            		info = root.get("info").getAsString();
    	            	}
                    }
                    if (root.has("data")) {
                        // Primitives are stored as their string value, arrays and objects as JSON
                        // text. Example: {"status":0,"info":null,"data":{"a":1}} gives status 0,
                        // info "" and data {"a":1}.
                        final JsonElement jdata = root.get("data");
                        if (jdata.isJsonNull()) {
                            data = "";
                        } else if (jdata.isJsonPrimitive()) {
                            data = jdata.getAsString();
                        } else if (jdata.isJsonArray()) {
                            data = jdata.getAsJsonArray().toString();
                        } else if (jdata.isJsonObject()) {
                            data = jdata.getAsJsonObject().toString();
                        } else {
                            data = jdata.getAsString();
                        }
                    }
                } else {
                    Logger.error("Json", "please check the json data format.");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
        }

    }
   
    public final static synchronized JsonResponse parse2(String src) {
        instance = new JsonResponse(src);
        return instance;
    }
    
    /**
     * Returns null until parse2 has run once.
     */
    public final static synchronized JsonResponse getInstance() {
        return instance;
    }
    
    public final Integer getStatus() {
        return status;
    }
    
    public final String getData() {
        return data;
    }
    
    public final String getInfo() {
        return info;
    }

    /**
     * status is never null after construction, so only a parsed 0 counts as success.
     */
    public final boolean isSuccess() {
        return JsonResponse.SUCCESS_STATUS.equals(status);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("JsonParams ");
        sb.append("status").append(":").append(status).append(" ");
        sb.append("info").append(":").append(info).append(" ");
        sb.append("data").append(":").append(data);
        return sb.toString();
    }
}

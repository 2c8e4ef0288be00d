/*
 * Returns the integer status field of a JSON string, or -1 for null or empty input, a missing
 * field or a non-integer value.
 */
package com.obvaren.emicall.utils;

import org.json.JSONObject;

public final class StatusParser {

    public static Integer parseStatus(String src){
        if (src == null) {
            return -1;
        }
        else if ("".equals(src)) {
            return -1;
        }
        int status = -1;
        try {
            String result = new JSONObject(src).getString("status");
            status = Integer.parseInt(result);
        }
        catch (Exception e) {
            status = -1;
        }
        return status;
    }
}

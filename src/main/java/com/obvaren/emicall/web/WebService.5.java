package com.obvaren.emicall.web;

import android.text.TextUtils;
import com.obvaren.emicall.models.AttendanceRecord;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.MD5Utils;
import com.obvaren.emicall.utils.OperationWithJson;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {
    private static HttpDownloader downloader = null;


    /**
     * Fetches attendance records for uid. Returns null on a failed request, a non-"0" status, a
     * parse error, or a missing or empty "records". Otherwise returns the records that parsed,
     * which can be fewer than the server sent.
     */
    public List<AttendanceRecord> getCheckinRecord(String uid, String starttime, String endtime) {
        List<AttendanceRecord> recordList = new ArrayList<AttendanceRecord>();
        String httpUrl = WebURlUtil.getInstance().getCheckinRecUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());

        // Concatenating with "" sends the text "null" when uid is null, rather than omitting the
        // parameter.
        NameValuePair uidPair = new BasicNameValuePair("uid", "" + uid);

        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);
        GetcontactParams.add(uidPair);
        // A null or empty start or end time is left out entirely, so the server receives no bound
        // on that side.
        if (!TextUtils.isEmpty(starttime)) {
            NameValuePair startPair = new BasicNameValuePair("starttime", starttime);
            GetcontactParams.add(startPair);
        }
        if (!TextUtils.isEmpty(endtime)) {
            NameValuePair endPair = new BasicNameValuePair("endtime", endtime);
            GetcontactParams.add(endPair);
        }
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = downloader.DownloadByPost(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.getBytesFromInputStream(in);
            if (returnBytes != null) {
                // The bytes are decoded with the platform default charset.
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinRecord()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    // Only the status string "0" counts as success. Any other value yields null,
                    // and a missing "status" throws into the catch, which also yields null.
                    if (!status.equals("0")) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    JSONObject jbData = jb.getJSONObject("data");
                    if (jbData.isNull("records")) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    JSONArray jbRecords = jbData.getJSONArray("records");
                    if (jbRecords == null) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    if (jbRecords.length() == 0) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    // Entries are added in the order the server lists them.
                    for (int i = 0; i < jbRecords.length(); i++) {
                        // Each record is parsed in its own try, so one malformed entry is skipped
                        // and the rest are still returned.
                        try {
                            AttendanceRecord rec = OperationWithJson.getAttendanceRecord(jbRecords.getJSONObject(i));
                            recordList.add(rec);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("WebService", "getCheckinRecord()..., Exception:" + e.toString());
                    return null;
                } finally {
                    // The finally block also runs on the early returns above, so the stream is
                    // closed on every path after it was read.
                    Log.i("WebService", "getCheckinRecord()..., finally:, size:" + recordList.size());
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinRecord()..., finally...IOException: " + endtime.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                downloader.closeCurrentConnection();
                recordList = null;
            }
        } else {
            downloader.closeCurrentConnection();
            recordList = null;
        }
        return recordList;
    }

    /**
     * 获取考勤记录 .
     *
     * @param uid        the uid
     * @param starttime  the starttime
     * @param endtime    the endtime
     * @param longtitude the longtitude
     * @param latitude   the latitude
     * @return the checkin record
     */
    public List<AttendanceRecord> getCheckinRecord(String uid, String starttime, String endtime, double longtitude, double latitude, int counts) {
        List<AttendanceRecord> recordList = new ArrayList<AttendanceRecord>();
        String httpUrl = WebURlUtil.getInstance().getCheckinRecUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());
        // Coordinates are sent as Double.toString text, e.g. 116.4 becomes "116.4". Very small
        // values switch to exponent form, such as 1.0E-4.
        NameValuePair longPair = new BasicNameValuePair("longtitude", "" + longtitude);
        NameValuePair latiPair = new BasicNameValuePair("latitude", "" + latitude);
        NameValuePair uidPair = new BasicNameValuePair("uid", "" + uid);

        NameValuePair countPair = new BasicNameValuePair("counts", "" + counts);

        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);
        GetcontactParams.add(uidPair);
        GetcontactParams.add(longPair);
        GetcontactParams.add(latiPair);
        GetcontactParams.add(countPair);

        if (!TextUtils.isEmpty(starttime)) {
            NameValuePair startPair = new BasicNameValuePair("starttime", starttime);
            GetcontactParams.add(startPair);
        }
        if (!TextUtils.isEmpty(endtime)) {
            NameValuePair endPair = new BasicNameValuePair("endtime", endtime);
            GetcontactParams.add(endPair);
        }
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = downloader.DownloadByPost(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.getBytesFromInputStream(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinRecord()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    if (!status.equals("0")) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    JSONObject jbData = jb.getJSONObject("data");
                    // The presence check is on the top-level object, but cktype and distance are
                    // read from "data". If either is missing, the exception goes to the catch
                    // below, which does not return null, so the caller gets whatever records were
                    // collected before the failure.
                    if (jb.has("info")) {
                        // The status flag is derived from "cktype": a cktype of "-1" gives
                        // s_status "1" and any other value gives "0". The raw cktype is also kept
                        // as the record's info.
                        String s = jbData.getString("cktype").equals("-1") ? "1" : "0";
                        AttendanceRecord rec = new AttendanceRecord();
                        rec.setUID(uid);
                        rec.setS_status(s);
                        // The time of this summary record is taken from the top-level "info"
                        // string, not from "data".
                        rec.setS_time(jb.getString("info"));
                        rec.setInfo(jbData.getString("cktype"));
                        rec.setDistance(jbData.getString("distance"));
                        recordList.add(rec);
                    }
                    // Returns the list holding only the "info" record, if one was added, or an
                    // empty list otherwise.
                    if (jbData.isNull("records")) {
                        downloader.closeCurrentConnection();
                        return recordList;
                    }
                    JSONArray jbRecords = jbData.getJSONArray("records");
                    if (jbRecords == null) {
                        downloader.closeCurrentConnection();
                        return recordList;
                    }
                    // An empty "records" array returns null, which discards the summary record
                    // added above. A missing or null "records" returns the list with only that
                    // record.
                    if (jbRecords.length() == 0) {
                        downloader.closeCurrentConnection();
                        return null;
                    }
                    for (int i = 0; i < jbRecords.length(); i++) {
                        try {
                            AttendanceRecord rec = OperationWithJson.getAttendanceRecord(jbRecords.getJSONObject(i));
                            recordList.add(rec);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // This overload logs the error and falls through to return the partly filled
                    // list instead of null.
                    Log.e("WebService", "getCheckinRecord()..., Exception:" + e.toString());
                } finally {
                    Log.i("WebService", "getCheckinRecord()..., finally:, size:" + recordList.size());
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinRecord()..., finally...IOException: " + endtime.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                downloader.closeCurrentConnection();
                recordList = null;
            }
        } else {
            downloader.closeCurrentConnection();
            recordList = null;
        }
        return recordList;
    }

    /**
     * Loads the company check-in addresses. Returns null on a failed request, a non-"0" status, or
     * an empty "data" or "companyAddr". Entries that fail to parse, or that the parser maps to
     * null, are dropped, so the list can come back empty.
     */
    public List<CheckInAddr> getCheckinAddrs() {
        // A new downloader is created for each call, and it is closed in the finally block and on
        // the failure branches.
        HttpDownloader addrDownloader = new HttpDownloader();
        List<CheckInAddr> addrsList = new ArrayList<CheckInAddr>();
        String httpUrl = WebURlUtil.getInstance().getCompanyAddrUrl();
        List<NameValuePair> GetcontactParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());


        GetcontactParams.add(unPair);
        GetcontactParams.add(pwdPair);
        GetcontactParams.add(eidPair);

        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = addrDownloader.DownloadByPost(httpUrl, GetcontactParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.getBytesFromInputStream(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "getCheckinAddrs()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    String status = jb.getString("status");
                    if (!status.equals("0")) {
                        addrDownloader.closeCurrentConnection();
                        return null;
                    }

                    JSONObject data = jb.getJSONObject("data");
                    // getJSONObject throws rather than returning null, so the null test only
                    // covers a result that parsed. The length test rejects an empty object.
                    if ((data == null) || (data.length() == 0)) {
                        addrDownloader.closeCurrentConnection();
                        return null;
                    }
                    // optJSONArray gives null instead of throwing when "companyAddr" is absent or
                    // not an array.
                    JSONArray company = data.optJSONArray("companyAddr");
                    // No explicit close is needed here, because the finally block below closes the
                    // connection and the stream.
                    if ((company == null) || (company.length() == 0)) {
                        return null;
                    }
                    for (int i = 0; i < company.length(); i++) {
                        try {
                            CheckInAddr addr = OperationWithJson.getCheckinAddrs(company.getJSONObject(i));
                            if (addr != null)
                                addrsList.add(addr);
                        } catch (Exception e) {
                            Log.e("WebService", "getCheckinAddrs()..., Exception:" + e.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("WebService", "getCheckinAddrs()..., Exception:" + e.toString());
                    return null;
                } finally {
                    Log.i("WebService", "getCheckinAddrs()..., finally:" + addrsList.size());
                    try {
                        if (addrDownloader != null)
                            addrDownloader.closeCurrentConnection();
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "getCheckinAddrs()..., finally...IOException: ");
                        e.printStackTrace();
                    }
                }
            } else {
                addrDownloader.closeCurrentConnection();
                addrsList = null;
            }
        } else {
            addrDownloader.closeCurrentConnection();
            addrsList = null;
        }

        return addrsList;
    }

    /**
     * Modify checkin addrs.
     *
     * @param epStr the ep str
     * @return 服务器返回的status，出错时为null
     */
    public String modifyCheckinAddrs(String epStr) {
        HttpDownloader modifyDownloader = new HttpDownloader();
        String httpUrl = WebURlUtil.getInstance().modifyCompanyAddr();
        List<NameValuePair> modifyParams = new ArrayList<NameValuePair>();
        // 添加要传递的参数
        String pwd = MD5Utils.getMD5(WebURlUtil.getInstance().getPassWord()
                .getBytes());
        NameValuePair unPair = new BasicNameValuePair("un", WebURlUtil
                .getInstance().getUserName());
        NameValuePair pwdPair = new BasicNameValuePair("pwd", pwd);
        NameValuePair eidPair = new BasicNameValuePair("eid", WebURlUtil
                .getInstance().getEid());
        NameValuePair epStrPair = new BasicNameValuePair("epStr", epStr);
        modifyParams.add(unPair);
        modifyParams.add(pwdPair);
        modifyParams.add(eidPair);
        modifyParams.add(epStrPair);
        // The password is masked in this log line, and only the user name, port and payload are
        // written.
        Log.i("WebService", "modifyCheckinAddrs()..., user:" + WebURlUtil.getInstance().getUserName()
                + ", pwd:***"
                + ", port:" + WebURlUtil.getInstance().getPort()
                + ", epStr:" + epStr);
        String result = null;
        InputStream in = null;
        // 调用HttpDownloader中的DownloadByPost函数去请求Server
        try {
            in = modifyDownloader.DownloadByPost(httpUrl, modifyParams);
        } catch (Exception e) {
            e.printStackTrace();


        }
        // 判断流是否为空
        if (null != in) {
            byte[] returnBytes = FileUtils.getBytesFromInputStream(in);
            if (returnBytes != null) {
                String resultData = new String(returnBytes);
                Log.i("WebService", "modifyCheckinAddrs()..., received:" + resultData);
                try {
                    JSONObject jb = new JSONObject(resultData);
                    // A reply without "status" throws here and is turned into a null result.
                    String s = jb.getString("status");
                    result = s;
                } catch (Exception e) {
                    result = null;
                    Log.e("WebService", "modifyCheckinAddrs()..., Exception:" + e.toString());
                } finally {
                    Log.i("WebService", "modifyCheckinAddrs()..., finally:");
                    try {
                        // The connection is closed before the stream, on both the success and the
                        // parse-failure paths.
                        if (modifyDownloader != null)
                            modifyDownloader.closeCurrentConnection();
                        in.close();
                    } catch (IOException e) {
                        Log.e("WebService", "modifyCheckinAddrs()..., finally...IOException: ");
                        e.printStackTrace();
                    }
                }

            } else {
                modifyDownloader.closeCurrentConnection();
                result = null;
            }
        } else {
            modifyDownloader.closeCurrentConnection();
            result = null;
        }

        return result;
    }



}

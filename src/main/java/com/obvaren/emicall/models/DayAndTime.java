/*
 * Holds one check-in record for a single date. It keeps the day and time, flags for the first and
 * last entry of that day, location text and coordinates, photo paths on the device and on the
 * server, remark, type, and a bound customer name and id. Values are only stored and returned;
 * nothing is checked or derived.
 */
package com.obvaren.emicall.models;

import com.obvaren.emicall.utils.Logger;

/**
 * 单个日期的签到信息
 */
public class DayAndTime {
    /**
     * Tag for the log line the constructor writes.
     */
    private final static String TAG = "DayAndTime";
    /**
     * The timestamp and both photo paths start as a single space rather than empty, so
     * TextUtils.isEmpty on an unset value returns false.
     */
    private String mTimestamp = " "; //时间戳
    private String mDay = null; // 签到日期
    private String mTime = null; // 签到时间
    private boolean mFirstOfDay = false; // 是否是每天的第一条数据
    /**
     * Location, customer, coordinates, remark and type stay null until they are set.
     */
    private String mLocation; // 签到地点
    private String customer;
    private String mLongtitude;
    private String mLatitude;
    private String mPhotoLocalUrl = " "; // 签到图片本地存放的路径
    private String mPhotoNamstoUrl = " "; // 签到图片服务器上的路径
    private String mRemark; // 签到备注信息
    /**
     * Starts as "0" when no customer is bound.
     */
    private String cid = "0";//绑定客户的ID
    private String mType; // 签到类型
    private boolean mLastOfDay = false; // 是否为当天的最后签到

    public boolean isLastOfDay() {
        return mLastOfDay;
    }

    public void setLastOfDay(boolean lastOfDay) {
        this.mLastOfDay = lastOfDay;
    }

    /**
     * Sets day, time and the first-of-day flag; the last-of-day flag stays false until
     * setLastOfDay is called. Each construction writes one log line.
     */
    public DayAndTime(String day, String time, boolean firstOfDay) {
        super();
        Logger.info(TAG, "DayAndTime()");
        this.mDay = day;
        this.mTime = time;
        this.mFirstOfDay = firstOfDay;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public String getDay() {
        return this.mDay;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getTime() {
        return this.mTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLongtitudeAndLatitude(String longtitude, String latitude) {
        this.mLongtitude = longtitude;
        this.mLatitude = latitude;
    }

    /**
     * Returns a new two-element array with longitude at index 0 and latitude at index 1; either
     * may be null if setLongtitudeAndLatitude was never called.
     */
    public String[] getLongtitudeAndLatitude() {
        return new String[]{mLongtitude, mLatitude};
    }

    public void setLocation(String mlocation) {
        this.mLocation = mlocation;
    }

    public String getPhotoLocalUrl() {
        return mPhotoLocalUrl;
    }

    public void setPhotoLocalUrl(String mlocalUrl) {
        this.mPhotoLocalUrl = mlocalUrl;
    }

    /**
     * 得到签到照片在服务器上的连接地址
     */
    public String getPhotoNamstoUrl() {
        return this.mPhotoNamstoUrl;
    }

    public void setPhotoNamstoUrl(String namstoUrl) {
        this.mPhotoNamstoUrl = namstoUrl;
    }

    public String getRemark() {
        return mRemark;
    }

    /**
     * 设置签到备注信息
     */
    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    /**
     * 是否每天第一条签到记录
     */
    public void setFirstOfDay(boolean bvalue) {
        this.mFirstOfDay = bvalue;
    }

    public boolean getFirstOfDay() {
        return this.mFirstOfDay;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return this.mType;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getTimestamp() {
        return this.mTimestamp;
    }
}

/*
 * Holds the uid, esn head and real phone of one hidden contact as strings. It turns them into a
 * ContentValues row whose keys reuse the n_uid, n_esnhead and real_phone names of ContactItem's
 * fields.
 */
package com.obvaren.emicall.models;

import android.content.ContentValues;

/**
 * 隐藏的联系人信息
 */
public class ContactItemHide {

    private String uid;
    private String esnhead;
    private String real_phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEsnhead() {
        return esnhead;
    }

    public void setEsnhead(String esnhead) {
        this.esnhead = esnhead;
    }

    public String getReal_phone() {
        return real_phone;
    }

    public void setReal_phone(String real_phone) {
        this.real_phone = real_phone;
    }

    /**
     * Each call builds a new ContentValues; a null field is stored as a null under its key.
     */
    public ContentValues convert() {
        ContentValues value = new ContentValues();
        value.put("n_uid", uid);
        value.put("n_esnhead", esnhead);
        value.put("real_phone", real_phone);
        return value;
    }
}

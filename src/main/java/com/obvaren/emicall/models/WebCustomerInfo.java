/*
 * Single shared instance that keeps CRM customers in memory once loaded and finds them by id or
 * phone, going to DBHelper while loadFinished is false. It can also turn a matched customer into a
 * ContactItem.
 */
package com.obvaren.emicall.models;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class WebCustomerInfo {

	private static final String TAG = "WebCustomerInfo";

	private static WebCustomerInfo instance = null;

	private ArrayList<CRMItem> customerList = new ArrayList<CRMItem>();
	private boolean loadFinished = false;

	public void setLoadFinished(boolean loadFinished) {
		this.loadFinished = loadFinished;
	}

	public static synchronized WebCustomerInfo getInstance() {
		if (instance == null)
			instance = new WebCustomerInfo();
		return instance;
	}

	private WebCustomerInfo() {
	}

	public List<CRMItem> getWebContactList() {
		if (!loadFinished)
			return new ArrayList<CRMItem>();
		else
			return (ArrayList<CRMItem>) customerList.clone();
	}

	public void addCustomerList(List<CRMItem> crmList) {
		customerList.addAll(crmList);
		loadFinished = true;
	}

	public void clear() {
		loadFinished = false;
		customerList.clear();
	}

	/**
	 * Once the list is loaded, a miss returns null without asking the database.
	 */
	public CRMItem getCRMItemById(int cId) {
		if (loadFinished) {
			ArrayList<CRMItem> list = (ArrayList<CRMItem>) customerList.clone();
			for (CRMItem item : list) {
				if (item != null && item.cid == cId)
					return item;
			}
			return null;
		} else
			return DBHelper.getInstance().getCustomer(cId);
	}

	/**
	 * Returns the first item whose cm_mobile equals number or whose cm_contact contains it; for
	 * example, "1234" matches cm_contact "012345". The scan stops and returns null at the first
	 * null entry.
	 */
	public CRMItem getCRMItemByPhone(Context context, String number) {
		if (loadFinished) {
			ArrayList<CRMItem> list = (ArrayList<CRMItem>) customerList.clone();
			for (CRMItem item : list) {
				if (item == null)
					return null;
				if ((!TextUtils.isEmpty(item.cm_mobile) && number
						.equals(item.cm_mobile))
						|| (!TextUtils.isEmpty(item.cm_contact) && item.cm_contact
								.contains(number)))
					return item;
			}
			return null;
		} else {
			return DBHelper.getInstance().getCrmItem(number);
		}
	}

	/**
	 * Returns null when no customer matches. Otherwise it returns a new ContactItem with the
	 * customer's name and mobile, roles 200, and the customer group label from resources.
	 */
	public ContactItem getContactFromCrm(Context context, String phone) {
		ContactItem item = null;
		CRMItem crm = getCRMItemByPhone(context, phone);
		if (null != crm) {
			item = new ContactItem();
			item.displayname = crm.cm_name;
			item.number = crm.cm_mobile;
			item.roles = 200;
			item.n_groups = context.getResources().getString(
					R.string.customer_group);
		}
		return item;
	}
}

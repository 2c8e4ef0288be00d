/*
 * Serializable wrapper around a list of result options.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeleMarketResultType implements Serializable {

	public List<TeleMarketResultInfo> data;
	
	public List<String> mResType = new ArrayList<String>();
	
	public TeleMarketResultType() {
	}

	/**
	 * Returns a new list holding the entries of data. When data is null or empty, the list holds a
	 * single placeholder whose id is TeleCustomerItem.TYPE_UNKNOW (-99) and whose cm_result is a
	 * fixed label, so the result is never empty.
	 */
	public List<TeleMarketResultInfo> getResultInfo() {
		List<TeleMarketResultInfo> result = new ArrayList<TeleMarketResultInfo>();
		if (null != data && !data.isEmpty()) {
			for (TeleMarketResultInfo info : data) {
				result.add(info);
			}
		} else {
			TeleMarketResultInfo info = new TeleMarketResultInfo();
			info.id = TeleCustomerItem.TYPE_UNKNOW;
			info.cm_result = "未分类";
			result.add(info);
		}
		return result;
	}
}

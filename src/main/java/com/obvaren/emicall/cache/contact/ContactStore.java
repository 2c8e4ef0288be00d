/*
 * Contract the contact cache uses for its backing store: get, put, single removal and clearing all
 * entries.
 */
package com.obvaren.emicall.cache.contact;

import com.obvaren.emicall.models.ContactItem;

public interface ContactStore {
	 abstract ContactItem get(String key);
	
	 abstract boolean put(String key, ContactItem value);
	
	 abstract ContactItem remove(String key);

	 abstract void evictAll();

}

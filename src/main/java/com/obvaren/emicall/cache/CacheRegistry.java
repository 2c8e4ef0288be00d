package com.obvaren.emicall.cache;

import com.obvaren.emicall.models.ContactItem;

import java.util.List;

/**
 * Access point to the app's caches. The contact cache itself is cache.contact.ContactCache;
 * CacheRegistry.ContactCache gives its instance and the static lookups and SQL fragments.
 */
public final class CacheRegistry {

	/**
	 * Created eagerly. It holds no state, and every lookup goes through the static members.
	 */
	private static final CacheRegistry INSTANCE = new CacheRegistry();

	private CacheRegistry() {
	}

	public static CacheRegistry getInstance() {
		return INSTANCE;
	}

	/** Contacts of the current enterprise having the given phone number. */
	public static List<ContactItem> getContactsByNumber(String phone) {
		// The enterprise filtering is done by the contact cache, not here.
		return com.obvaren.emicall.cache.contact.ContactCache.queryContactsByAnyPhone(phone);
	}

	public static final class ContactCache {

		private ContactCache() {
		}

		public static com.obvaren.emicall.cache.contact.ContactCache getInstance() {
			return com.obvaren.emicall.cache.contact.ContactCache.getInstance();
		}

		/** Selection on the enterprise (esn head) column; binds the esn head first. */
		public static String getEsnheadSelection() {
			return com.obvaren.emicall.cache.contact.ContactCache.getHeadWhereClause();
		}

		/** Selection of the group membership rows of one enterprise; binds the esn head first. */
		public static String getGroupMemberFilter() {
			// This is the same clause as getEsnheadSelection, so group member rows are filtered on
			// the same head column, and the head is bound first.
			return com.obvaren.emicall.cache.contact.ContactCache.getHeadWhereClause();
		}

		public static ContactItem getContactByNumber(String number) {
			return getInstance().getContactByNumber(number);
		}

		/**
		 * This looks up by number, not by name: the argument goes to getContactByNumber.
		 */
		public static ContactItem getByName(String number) {
			return getInstance().getContactByNumber(number);
		}

		public static ContactItem getByUid(int uid) {
			return getInstance().getContactByUid(uid);
		}
	}
}

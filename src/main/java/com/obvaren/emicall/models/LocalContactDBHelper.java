/*
 * Keeps an in-memory list of device phone contacts and resolves phone numbers, accounts and ids to
 * contacts, names and images. createContactList reads every phone row from the system contacts
 * provider, normalizes each number with getNumber and FileNameUtils, and folds consecutive rows
 * with the same display name into one ContactItem. It also builds mIndexSections, which maps each
 * index letter to the position of its first contact. Lookups check ContactCache or WebContactInfo
 * first and scan the list only when loadFinished is true. While a load is running,
 * getLocalContactByPhone queries the provider directly instead.
 */
package com.obvaren.emicall.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.FileNameUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalContactDBHelper {
	private final String TAG = LocalContactDBHelper.class.getSimpleName();
    /**
     * Contacts in provider sort-key order, except that the "#" section is moved to the front after
     * loading; each item holds up to five numbers.
     */
    private ArrayList<ContactItem> contactsList = new ArrayList<ContactItem>();
    
    /**
     * Index letter to the list position of the first contact under that letter; it is rebuilt
     * together with contactsList.
     */
    private Map<String, Integer> mIndexSections = new HashMap<String, Integer>();
    private static LocalContactDBHelper instance = null;
    /**
     * False while createContactList is rebuilding the list, so lookups do not scan a half-filled
     * list.
     */
    private boolean loadFinished = false;

    /**
     * Column order here must match the PHONES_*_INDEX constants below, which read the cursor by
     * position.
     */
    private static final String[] PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME,
            Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID, Phone.STARRED};

    /** 联系人显示名称 **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 1;

    /** 头像ID **/
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    /** 联系人的ID **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /** 星标联系人 **/
    private static final int PHONES_STARRED_ID_INDEX = 4;
    
    /**
     * Progress is reported after every 500 contacts that are added.
     */
    private static final int UPDATE_NUM = 500;
    
    /**
     * Seven default avatars; getDefaultImageRes picks one by account number modulo 7.
     */
    private int[] DEFALUT_HEAD={R.drawable.head_icon_d1,R.drawable.head_icon_d2,
    	R.drawable.head_icon_d3,R.drawable.head_icon_d4,
    	R.drawable.head_icon_d5,R.drawable.head_icon_d6,R.drawable.head_icon_d7};

    private LocalContactDBHelper() {
        
    }
    
    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls create
     * only one.
     */
    public synchronized static LocalContactDBHelper getInstance() {
        // instance == null那就说明instance未实例化，反之已经实例化
        if (instance == null) {
            instance = new LocalContactDBHelper();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ContactItem> getLocalContactList() {
        // ArrayList.clone gives a shallow copy: callers can reorder their list freely, but the
        // ContactItem objects are shared with this helper.
        return (ArrayList<ContactItem>) contactsList.clone();
    }

    @SuppressWarnings("unchecked")
	public ArrayList<ContactItem> getLocalSelectContactList() {
		return getLocalContactList();
	}
    
    /**
     * Looks up a contact by uid, either among the loaded local contacts or among the web contacts.
     */
    public ContactItem getContactById(String account, int uid, boolean isLocal) {
        ContactItem ret = null;
        if (isLocal) {
            if (loadFinished) {
                for (ContactItem item : contactsList) {
                    if (item.n_uid == uid && item.isFromLocalContacts == isLocal) {
                        return item;
                    }
                }
            }
        } else {
            return WebContactInfo.getInstance().getContactById(account, uid);
        }

        return ret;
    }
    
    
    public ContactItem getContactByAccount(String accout) {
    	// ContactCache is checked first, and the local list is scanned only when the cache has no
    	// match and a load has finished.
    	ContactItem ret = ContactCache.getInstance().getContactByNumber(accout);
        if (ret == null && loadFinished) {
            for (ContactItem item : contactsList) {
                if (item.number.equals(accout)) {
                    return item;
                }
            }
        }

        return ret;
    }
    
    public ContactItem getContactByAccount(String org, String accout) {
    	// Same as the single-argument form, but the cache lookup is scoped by org; the list
    	// fallback compares only the account.
    	ContactItem ret = ContactCache.getInstance().findContact(org, accout);
        if (ret == null && loadFinished) {
            for (ContactItem item : contactsList) {
                if (item.number.equals(accout)) {
                    return item;
                }
            }
        }

        return ret;
    }
    
    public ContactItem getContactByPhone(Context context, String phone) {
        return getContactByPhone(phone);
    }

    public ContactItem getContactByPhone(String phone) {
    	// The input is normalized the same way as the stored numbers, so "+86 138-0013-8000" and
    	// "13800138000" both match.
    	String mPhone = getNumber(phone);
      
    	ContactItem ret = ContactCache.getInstance().getContactByPhone(mPhone);
        if (ret == null && loadFinished) {
	        for (ContactItem item : contactsList) {
	            // A contact matches if any of its five number slots equals the normalized number;
	            // empty slots are skipped.
	            if ((!TextUtils.isEmpty(item.telephone) && mPhone.equals(item.telephone))
	            || (!TextUtils.isEmpty(item.mobile) && mPhone.equals(item.mobile))
	            || (!TextUtils.isEmpty(item.real_phone) && mPhone.equals(item.real_phone))
	            || (!TextUtils.isEmpty(item.office_phone) && mPhone.equals(item.office_phone))
	            || (!TextUtils.isEmpty(item.other_phone) && mPhone.equals(item.other_phone))) {
	                return item;
	            }
	        }
        }
        
        return ret;
    }
    
    
    // Searches only the local contacts.
    public ContactItem getLocalContactByPhone(String phone) {
    	String mPhone = getNumber(phone);
        ContactItem ret = null;
    	// Before the first load has finished, the provider is queried directly so that callers
    	// still get a result.
    	if (loadFinished) {
	        for (int i = 0; i < contactsList.size(); i++) {
	            ContactItem item = contactsList.get(i);
	            if ((!TextUtils.isEmpty(item.telephone) && mPhone.equals(item.telephone))
	            || (!TextUtils.isEmpty(item.mobile) && mPhone.equals(item.mobile))
	            || (!TextUtils.isEmpty(item.real_phone) && mPhone.equals(item.real_phone))
	            || (!TextUtils.isEmpty(item.office_phone) && mPhone.equals(item.office_phone))
	            || (!TextUtils.isEmpty(item.other_phone) && mPhone.equals(item.other_phone))) {
	                return item;
	            }
	        }
    	}else {
    		ret = getContactItemFromDb(mPhone);
    	}
        
        return ret;
    }
    
    /**
     * Scans every named phone row in the provider and returns a new item for the first row whose
     * normalized number equals phone, or null when nothing matches or the query returns no cursor.
     */
    private ContactItem getContactItemFromDb(String phone) {
        ContactItem retItem = null;
        Cursor phoneCursor = EmiCallApplication.getInstance().getContentResolver()
                .query(Phone.CONTENT_URI, PHONES_PROJECTION,
                        "((" + Phone.DISPLAY_NAME + " NOTNULL) AND (" + Phone.DISPLAY_NAME
                                + " != '' ))", null, Phone.SORT_KEY_PRIMARY);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String displayname = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                String number = phoneCursor.getString(PHONES_NUMBER_INDEX);
                int uid = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
                int hasImage = phoneCursor.getInt(PHONES_PHOTO_ID_INDEX);
                int star_id = phoneCursor.getInt(PHONES_STARRED_ID_INDEX);

                // Same two-step normalization as createContactList, so numbers compare the same
                // way in both paths.
                number = getNumber(number);    
                number = FileNameUtils.normalizeNumber(number, FileNameUtils.PHONE_PATTERN);
                // 当手机号码为空的或者全部是空格的时候,忽略
                if (!TextUtils.isEmpty(number) && number.equals(phone)){
                    retItem = new ContactItem();
                    createObject(retItem, displayname, number, uid, hasImage, star_id);
                    break;
                }
            }
            phoneCursor.close();
        } else {
            retItem = null;
        }

        return retItem;
    }

    public int getSize() {
        return contactsList.size();
    }

    /**
     * Rebuilds the contact list and section index from the contacts provider; mListener must be
     * non-null once 500 contacts have been added, because progress is reported through it.
     */
    public void createContactList(Context ctx, SyncServiceHelper.ProgressListener mListener) {
    	Logger.info(TAG, "Refresh Contact List!");
        // The list and index are cleared before the query, so lookups see loadFinished false until
        // the rebuild is complete.
        loadFinished = false;
        contactsList.clear();
        mIndexSections.clear();
        // 得到手机通讯录联系人信息
        if (ctx != null) {
	        Cursor phoneCursor = ctx.getContentResolver()
	                .query(Phone.CONTENT_URI, PHONES_PROJECTION,
	                        "((" + Phone.DISPLAY_NAME + " NOTNULL) AND (" + Phone.DISPLAY_NAME
	                                + " != '' ))", null, Phone.SORT_KEY_PRIMARY);
	
	        if (phoneCursor != null) {
	        	int pos = 0;
	        	String firstSortKey = "#";
	        	// The total counts every cursor row, including rows that are skipped or merged, so
	        	// the percentage can stay below 100.
	        	int totalItem = phoneCursor.getCount();
	        	ContactItem preItem = null;
	        	String number = "";
				while (phoneCursor.moveToNext()) {
					
					String displayname = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					number = phoneCursor.getString(PHONES_NUMBER_INDEX);
					int uid = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
					int hasImage = phoneCursor.getInt(PHONES_PHOTO_ID_INDEX);
					int star_id = phoneCursor.getInt(PHONES_STARRED_ID_INDEX);

					number = getNumber(number);
					number = FileNameUtils.normalizeNumber(number, FileNameUtils.PHONE_PATTERN);
					// 当手机号码为空的或者全部是空格的时候,忽略
					if (!TextUtils.isEmpty(number)) {
						ContactItem item = null;

						// Rows come sorted by sort key, so rows for the same person usually arrive
						// together; a row whose name equals the last added item's name is merged
						// into that item instead of becoming a new one.
						if (contactsList.size() > 0) {
							preItem = contactsList.get(contactsList.size() - 1);
							if (displayname.equals(preItem.displayname)) {
								// Mobile-pattern numbers fill mobile first and other numbers fill
								// telephone first. Further distinct numbers go to office_phone,
								// then other_phone, and numbers beyond that are dropped.
								if (FileNameUtils.matches(number,FileNameUtils.MOBILE_PATTERN)) {
									if (TextUtils.isEmpty(preItem.mobile)) {
										preItem.mobile = number;
									} else {
										if (TextUtils.isEmpty(preItem.office_phone) && !preItem.mobile.equals(number)) {
											preItem.office_phone = number;
										} else if (TextUtils.isEmpty(preItem.other_phone) && 
												!preItem.mobile.equals(number) && !preItem.office_phone.equals(number)) {
											preItem.other_phone = number;
										}
									}
								} else {
									if (TextUtils.isEmpty(preItem.telephone)) {
										preItem.telephone = number;
									} else {
										if (TextUtils.isEmpty(preItem.office_phone) && !preItem.telephone.equals(number)) {
											preItem.office_phone = number;
										} else if (TextUtils.isEmpty(preItem.other_phone) && 
												!preItem.telephone.equals(number) && !preItem.office_phone.equals(number)) {
											preItem.other_phone = number;
										}
									}
								}
								// A merged row adds no list entry, so pos and the section index
								// stay unchanged.
								continue;
							}
						}

						item = new ContactItem();
						createObject(item, displayname, number, uid, hasImage,
								star_id);
						contactsList.add(item);

						String sortKey = CommonUtils.getIndexLetter(item.pinyin);
						// Only the first contact under a letter is recorded, so each value is the
						// start of that letter's section.
						if (!mIndexSections.containsKey(sortKey)) {
							mIndexSections.put(sortKey, pos);
							firstSortKey = sortKey;
							Logger.verbose(TAG, "firstSortKey:"
									+ firstSortKey + " pos:" + pos);
						}

						pos++;

						if (pos % UPDATE_NUM == 0) {
							Logger.verbose(TAG, "update pos:" + pos);
							// Integer percentage: with 2000 rows, reaching pos 500 reports
							// 500*100/2000 = 25.
							mListener.onProgress((int) (pos * 100 / totalItem));
						}
					}
				}
				phoneCursor.close();
	        	// A "#" section at position 0 is already first and needs no move.
	        	Integer pos1 = mIndexSections.get("#");
	        	
	        	// Move the "#" section to the front of the list
	        	if (pos1 != null && pos1 > 0) {
	        		int i = pos1;
	        		List<ContactItem> tmpList = new ArrayList<ContactItem>();
	        		// Every item from the first "#" position to the end is moved. With 10 items
	        		// and "#" starting at 7, the 3 items at positions 7 to 9 move to the front.
	        		while (i < contactsList.size()) {
	        			tmpList.add(contactsList.remove(i));
	        		}
	        		
	        		pos1 = tmpList.size();
	        		
	        		contactsList.addAll(0, tmpList);
	        		Set<String> keys = mIndexSections.keySet();
	        		for (String key : keys) {
	        			if (mIndexSections.get(key) != null) {
	        				// Each section start shifts by the number of moved items; in the
	        				// example above, "A" at 0 becomes 3.
	        				mIndexSections.put(key, mIndexSections.get(key).intValue()+pos1);
	        			}
	        		}
	        		// The loop above also shifted "#", so it is reset to 0 here.
	        		mIndexSections.put("#", 0);
	        	}
	        }
        }
        
        Logger.info(TAG, "Refresh Contact List contactsList size " + contactsList.size());
        // Set even when ctx or the cursor is null, in which case lookups scan an empty list.
        loadFinished = true;
    }

    /**
     * Orders contacts by their pinyin string with String.compareTo, which is case-sensitive.
     */
    static class MyComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem arg0, ContactItem arg1) {
            return arg0.pinyin.compareTo(arg1.pinyin);
        }
    }

    /**
     * Fills a fresh item for a local contact. The number goes to mobile or telephone depending on
     * the mobile pattern, and number is set to "". Name-derived search fields are computed, or set
     * to "" when the name is empty.
     */
    private void createObject(ContactItem ri, String displayname, String number, int uid,
            int hasImage, int star_id) {
        number = FileNameUtils.normalizeNumber(number, FileNameUtils.PHONE_PATTERN);
        ri.number = "";
        
        // STARRED is 0 for unstarred contacts, and any other value counts as favorite.
        if (star_id == 0) {
            ri.isFavorite = false;
        } else {
            ri.isFavorite = true;
        }

        // A photo id above 0 means the contact has a stored photo; rows without one read as 0 from
        // the cursor.
        if (hasImage > 0) {
            ri.hasImage = true;
        } else {
            ri.hasImage = false;
        }

        if (FileNameUtils.matches(number, FileNameUtils.MOBILE_PATTERN)) {
            ri.mobile = number;
        } else {
        	ri.telephone = number;
        }

        ri.displayname = displayname;
        ri.n_uid = uid;

        if (!TextUtils.isEmpty(ri.displayname)) {
            // The pinyin is trimmed before shortName and pinYinToNum are derived from it, so they
            // carry no stray edge whitespace.
            ri.pinyin = FileUtils.toPinyin(ri.displayname);
            ri.pinyin = ri.pinyin.trim();
            ri.shortName = FileUtils.removeLowercase(ri.pinyin);
            ri.pinYinToNum = FileUtils.toDigitString(ri.pinyin.toLowerCase());
        } else {
            ri.displayname = "";
            ri.pinyin = "";
            ri.shortName = "";
            ri.pinYinToNum = "";
        }
        
        ri.isFromLocalContacts = true;
        ri.isChecked = false;
        ri.isFromSearch = false;
        ri.isInMeeting = false;
        ri.isOnLine = false;

    }

    /**
     * Normalizes a raw number. Dashes, spaces and the text "null" are removed, a leading "+86" is
     * stripped, and a leading "86" is stripped when more than 8 characters remain. A leading "01"
     * not followed by "0" loses its 0. A null input gives "".
     */
    public String getNumber(String number) {
        String number1 = "";
        if (number != null) {
            number1 = number.replaceAll("-", "");
            number1 = number1.replaceAll(" ", "");
            number1 = number1.replaceAll("null", "");

            if (number1.startsWith("+86")) {
                number1 = number1.substring(3);
            } else {
                if (number1.startsWith("86")) {
                    // Short numbers such as "86123" keep their "86", because here it is part of
                    // the number rather than a country code.
                    if (number1.length() > 8) { //skip 电话尾号
                        number1 = number1.substring(2);
                    }
                }
            }
        }
        // Example: "0123456" becomes "123456", while "0101234567" keeps its leading 0.
        if (number1.startsWith("01") && !number1.startsWith("010")) {
			number1 = number1.substring(1);
		}
        return number1;
    }

    public Bitmap getContactImage(String account, Context ctx, int defImageId) {
    	ContactItem item = getContactByPhone(account);
    	return getContactImage(item, ctx, defImageId);
    }
    
    /**
     * Returns null when item is null. Local contacts load their photo from the device, and other
     * contacts load a stored image through FileUtils.
     */
    public Bitmap getContactImage(ContactItem item, Context ctx,
            int defImageId) {
        Bitmap retImg = null;
        if (item != null) {
            if (item.isFromLocalContacts) {
                retImg = FileUtils.loadContactPhoto(item, ctx);
            } else {
                retImg = FileUtils.loadContactImage(item);
            }
        }

        return retImg;
    }

    /**
     * Maps a numeric account to one of the seven default avatars. Example: "12345" mod 7 is 4,
     * which selects head_icon_d5. BigInteger.mod never returns a negative value, and a non-numeric
     * account falls back to index 0.
     */
    public int getDefaultImageRes (String acc){
    	int idx=0;
    	try{
    		BigInteger bg = new BigInteger(acc);
    		BigInteger mod = bg.mod(BigInteger.valueOf(7));
    		idx = mod.intValue();	
    	}catch(NumberFormatException e){
    		Logger.info(TAG, "e:"+e.getMessage());
    	}
    	return DEFALUT_HEAD[idx];
    }
    
    /**
     * Same image logic as the ContactItem overload, but the contact is resolved by uid, with local
     * ids found only after a load has finished.
     */
    public Bitmap getContactImage(String account, int uid, boolean isLocal, Context ctx,
            int defImageId) {
        Bitmap retImg = null;
        ContactItem item = getContactById(account, uid, isLocal);
        if (item != null) {
            if (item.isFromLocalContacts) {
                retImg = FileUtils.loadContactPhoto(item, ctx);
            } else {
                retImg = FileUtils.loadContactImage(item);
            }
        }

        return retImg;
    }
    
    // Like getLocalNameByPhoneNumber, but returns an empty string when no name is found
    public String getLocalNameByPhoneNumberUsingByCRM(Context context, String number01) {
        String name = "";
        ContactItem ri = getContactByPhone(number01);
        if (ri != null) {
            name = ri.displayname;
        }
 
        if (TextUtils.isEmpty(name)) {
        	name = "";
        }
        return name;
    }

    /**
     * Falls back to the normalized number rather than the raw input when no contact or name is
     * found.
     */
    public String getLocalNameByPhoneNumber(Context context, String number01) {
        String name = "";
        ContactItem ri = getContactByPhone(number01);
        if (ri != null) {
            name = ri.displayname;
        }

        if (TextUtils.isEmpty(name)) {
            name = getNumber(number01);
        }
        return name;
    }    
    
    /**
     * Returns the contact's name exactly as stored, and "" only when no contact is found.
     */
    public String getLocalNameByPhoneNumber1(Context context, String number01) {
        ContactItem ri = getContactByPhone(number01);
        if (ri != null) {
            return ri.displayname;
        }
        return "";
    }   
    public Map<String, Integer> getIndexSections() {
        // Returns the live map rather than a copy; it is cleared and refilled by each
        // createContactList call.
        return mIndexSections;
    }
}

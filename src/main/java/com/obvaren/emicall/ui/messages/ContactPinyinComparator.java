/*
 * Sorts ContactItem objects by their pinyin field, ignoring case.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.models.ContactItem;

import java.util.Comparator;

/**
 * 比较拼音排序
 * 
 */
final class ContactPinyinComparator implements Comparator {

	final LoadMembersTask task;

	ContactPinyinComparator(LoadMembersTask loadMembersTask) {
		task = loadMembersTask;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int result = 0;
		ContactItem c1 = (ContactItem) o1;
		ContactItem c2 = (ContactItem) o2;
		// When either item is null the pair compares as equal (0), so null entries keep no defined
		// position.
		if (c1 != null && c2 != null) {
			result = c1.pinyin.compareToIgnoreCase(c2.pinyin);
		}
		return result;
	}
}

/*
 * Builds the call-log list on a background thread. It queries the "calllogs" table and skips
 * service numbers. For each row it resolves a display name and display number, either from a local
 * contact or from the fragment's getWebName. It then sorts the rows and merges adjacent rows for
 * the same number, and posts the merged list to the fragment's syncHandler as message 5. It shares
 * the fragment's exitCallLog flag, which is polled at several points so a running load can be
 * abandoned. It also shares isGetttingCallLog, which is true while loading and set back to false
 * on every exit path.
 */
package com.obvaren.emicall.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

final class CallLogLoadThread extends Thread {
	final DialerFragment fragment;

	CallLogLoadThread(DialerFragment dialerFragment, String string) {
		super(string);
		fragment = dialerFragment;
	}

	public final void run() {
		// An exit request made before the thread starts only clears the loading flag; no query
		// runs.
		if (fragment.exitCallLog) {
			fragment.isGetttingCallLog = false;
		} else {
			// The selection below has no "?" placeholders, so an empty argument array is enough.
			String[] calllogselectionArgs = new String[0];
			// Excludes every row whose number contains any of these six substrings anywhere,
			// because each pattern has a leading and trailing "%".
			final String selection = " number  not like  '%voicetest%'  "
					+ "and  number  not like  '%ptt%'  "
					+ "and  number  not like  '%instant%'  "
					+ "and  number  not like  '%teleconf%'  "
					+ "and  number  not like  '%cloudconf%'  "
					+ "and  number  not like  '%videoconf%' ";

			fragment.isGetttingCallLog = true;
			ArrayList<CallLogItem> tempLogList = new ArrayList<CallLogItem>();
			tempLogList.clear();
			Cursor cursor = DBHelper.getInstance().queryTable("calllogs",
					selection, calllogselectionArgs);
			Logger.info("DialerFragment", "cusor cursor.count:"
					+ cursor.getCount());
			// An empty result skips the loop, so an empty list is still sorted, stored and posted.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// exitCallLog is checked at the top and bottom of each row, so an abort closes
					// the cursor and stops without posting anything.
					if (fragment.exitCallLog) {
						fragment.isGetttingCallLog = false;
						cursor.close();
						return;
					}
					String callLogId = cursor.getString(cursor
							.getColumnIndex("_id"));
					String duration = cursor.getString(cursor
							.getColumnIndex("duration"));
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					int calltype = cursor.getInt(cursor.getColumnIndex("type"));
					String participants = cursor.getString(cursor
							.getColumnIndex("participants"));
					String number = cursor.getString(cursor
							.getColumnIndex("number"));
					String phoneNumber = "";
					String phoneName = "";
					String tmpNumber = "";

					// Type 3 rows and rows with no participants take this branch. Inside it, a
					// non-empty participants value can only belong to a type 3 row, which then
					// gets the same member handling as the else branch.
					if (calltype == 3 || participants == null
							|| participants.length() == 0) {
						if (participants != null && participants.length() != 0) {
							// Participants are comma-separated, and the user's own SIP name is
							// skipped. Three strings grow in step: phoneNumber holds the raw
							// members, phoneName the names, and tmpNumber the display numbers.
							// Example: with own name "me", "me,101,102", 101 a local contact "A"
							// and 102 unknown, this gives phoneNumber "101,102", phoneName "A,"
							// plus getWebName of 102, and tmpNumber getDisplayNumber of 101 plus
							// "," and checkNumber of 102.
							String[] getNumbers = participants.split(",");
							int count = getNumbers.length;
							int j = 0;
							while (j < count) {
								String menber = getNumbers[j];
								if (menber
										.equals(EmiCallApplication
												.getCurrentSipProfile().userName)) {
									// do nothing
								} else {
									phoneNumber += (menber + ",");
									menber = fragment.checkNumber(menber);
									ContactItem localContact = LocalContactDBHelper
											.getInstance().getContactByPhone(
													menber);
									if (localContact != null) {
										phoneName += (localContact.displayname + ",");
										tmpNumber += fragment
												.getDisplayNumber(localContact,
														menber);
										tmpNumber += ",";
									} else {
										phoneName += fragment
												.getWebName(menber);
										phoneName += ",";
										tmpNumber += menber;
										tmpNumber += ",";
									}

								}
								j++;
							}
							// Each member appended a trailing comma, so the last character is cut.
							// The guard covers the case where every member was the user's own name
							// and nothing was appended.
							if (phoneNumber.length() != 0) {
								phoneNumber = phoneNumber.substring(0,
										phoneNumber.length() - 1);
							}
							if (phoneName.length() != 0) {
								phoneName = phoneName.substring(0,
										phoneName.length() - 1);
							}
							if (tmpNumber.length() != 0) {
								tmpNumber = tmpNumber.substring(0,
										tmpNumber.length() - 1);
							}
						} else {
							if (number != null && number.length() != 0) {
								// phoneNumber keeps the extracted user name even when it lacks
								// "conf". Only the name and display number are blanked then.
								phoneNumber = AddressUtil
										.extractUserName((CharSequence) number);
								if (phoneNumber.contains("conf")) {
									// Cuts phoneNumber to the prefix before the first character
									// with code 99, then resolves a contact or web name for the
									// checked number.
									phoneNumber = phoneNumber.subSequence(0,
											phoneNumber.indexOf(99)).toString();

									String checkNum = fragment
											.checkNumber(phoneNumber);
									tmpNumber = checkNum;
									ContactItem contact = LocalContactDBHelper
											.getInstance()
											.getContactByPhone(checkNum);
									if (contact != null) {
										phoneName = contact.displayname;
										tmpNumber = fragment.getDisplayNumber(
												contact, checkNum);
									} else {
										phoneName = fragment.getWebName(checkNum);
									}
								} else {
									tmpNumber = "";
									phoneName = "";
								}
							} else {
								// With no number, phoneNumber stays empty, so the row is dropped
								// by the check at the end of the row.
								tmpNumber = "";
								phoneName = "";
							}
						}
					} else {
						// Non-type-3 rows with participants use the same member loop and
						// trailing-comma trimming as the type 3 branch above.
						String[] getNumbers = participants.split(",");
						int count = getNumbers.length;
						int j = 0;
						while (j < count) {
							String menber = getNumbers[j];
							if (menber
									.equals(EmiCallApplication
											.getCurrentSipProfile().userName)) {
								// do nothing
							} else {
								phoneNumber += (menber + ",");
								menber = fragment.checkNumber(menber);
								ContactItem localContact = LocalContactDBHelper
										.getInstance().getContactByPhone(menber);
								if (localContact != null) {
									phoneName += (localContact.displayname + ",");
									tmpNumber += fragment.getDisplayNumber(
											localContact, menber);
									tmpNumber += ",";
								} else {
									phoneName += fragment.getWebName(menber);
									phoneName += ",";
									tmpNumber += menber;
									tmpNumber += ",";
								}

							}
							j++;
						}
						if (phoneNumber.length() != 0) {
							phoneNumber = phoneNumber.substring(0,
									phoneNumber.length() - 1);
						}
						if (phoneName.length() != 0) {
							phoneName = phoneName.substring(0,
									phoneName.length() - 1);
						}
						if (tmpNumber.length() != 0) {
							tmpNumber = tmpNumber.substring(0,
									tmpNumber.length() - 1);
						}
					}
					// Rows are kept only when a number was found and it is not the user's own SIP
					// name.
					if (!TextUtils.isEmpty(phoneNumber)
							&& !phoneNumber.equals(EmiCallApplication
									.getCurrentSipProfile().userName)) {
						CallLogItem item = new CallLogItem(callLogId,
								phoneNumber, participants, false, duration,
								date, calltype, 1, phoneName, tmpNumber);
						tempLogList.add(item);
					}
					if (fragment.exitCallLog) {
						fragment.isGetttingCallLog = false;
						cursor.close();
						return;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// CallLogTimeComparator is an inner class of the fragment, so it must be created
			// through the fragment instance.
			DialerFragment.CallLogTimeComparator cmp = fragment.new CallLogTimeComparator();
			Collections.sort(tempLogList, cmp);
			fragment.subLoglist.clear();
			Logger.info("DialerFragment",
					"DialerFragment list.size:" + tempLogList.size());
			// Merges only neighbours in sorted order that share getWebPhoneNumber. The first kept
			// item gains count and comma-joined ids. Example: sorted numbers A, A, B with ids 1,
			// 2, 3 yield A (count 2, ids "1,2") and B (count 1). The order A, B, A stays three
			// items.
			if (tempLogList.size() > 0)
				for (int i = 0; i < tempLogList.size(); i++) {
					// Aborting here leaves subLoglist partly rebuilt, and no message is sent.
					if (fragment.exitCallLog) {
						fragment.isGetttingCallLog = false;
						return;
					}

					CallLogItem logItem = (CallLogItem) tempLogList.get(i);
					if (i == 0) {
						logItem.setCount(1);
						fragment.subLoglist.add(logItem);
					} else {
						String phones = ((CallLogItem) tempLogList.get(i))
								.getWebPhoneNumber();
						String phones2 = ((CallLogItem) tempLogList.get(i - 1))
								.getWebPhoneNumber();
						if (phones.equals(phones2)) {
							if (fragment.subLoglist.size() > 0) {
								CallLogItem item = (CallLogItem) fragment.subLoglist
										.get(fragment.subLoglist.size() - 1);
								if (item != null) {
									item.setCount(item.getCount() + 1);
									item.setCallLogId(item.getCallLogId() + ","
											+ logItem.getCallLogId());
								}
							}
						} else {
							logItem.setCount(1);
							fragment.subLoglist.add(logItem);
						}
					}
				}
			// The merged list object itself is the message payload for what 5; it is the same list
			// the fragment holds.
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(
					5, fragment.subLoglist));
			fragment.isGetttingCallLog = false;
			Logger.info("DialerFragment", "callLog thread end");
		}
	}
}

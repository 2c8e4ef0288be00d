/*
 * Checks DBHelper's storage of group chats and call logs, with DBProvider registered in the test
 * application and the helper given that application as its context before each test. One test
 * updates and then removes a group chat by its mid, and the other saves two call logs for one room
 * number and reads back a single merged row.
 */
package com.obvaren.emicall.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.WebMeeting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DBProvider.class, DBProvider.AUTHORITY);
        DBHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void groupChat_isStoredUpdatedAndRemovedByItsMid() {
        WebMeeting meeting = new WebMeeting();
        meeting.setMid("g_1001_1002");
        meeting.setMname("Team");
        meeting.setUid("1001,1002");
        DBHelper.getInstance().insertWebMeeting(meeting);

        meeting.setMname("Team A");
        DBHelper.getInstance().updateWebMeeting(meeting);
        // The members are read back as well as the new name, so the update is shown to keep the
        // fields it did not change.
        assertEquals("Team A", DBHelper.getWebMeetingByMid("g_1001_1002").getMname());
        assertEquals("1001,1002", DBHelper.getWebMeetingByMid("g_1001_1002").getUid());

        // The delete is keyed by the mid alone, and a later lookup by that mid returns null.
        DBHelper.getInstance().deleteWebMeeting("g_1001_1002");
        assertNull(DBHelper.getWebMeetingByMid("g_1001_1002"));
    }

    @Test
    public void meetingCallLog_isUpsertedByRoomNumber() {
        // Both logs share the number "teleconf8001", so the second replaces the first instead of
        // adding a row: the query returns duration "120", both members and the recorded flag true.
        DBHelper.saveCallLog(new PttCallLogItem(0, "teleconf8001", "1001", "1001", "60", 1000L, false, "Weekly",
                "10:00", "8001", "", "200", "", false));
        DBHelper.saveCallLog(new PttCallLogItem(0, "teleconf8001", "1001;1002", "1001;1002", "120", 2000L, false,
                "Weekly", "10:00", "8001", "", "200", "", true));

        PttCallLogItem log = DBHelper.queryCallLogByNumber("teleconf8001");
        assertEquals("120", log.getCallDuration());
        assertEquals("1001;1002", log.getPhoneNumber());
        assertEquals(true, log.isRecord());
    }
}

/*
 * Checks UserSession's number handling in super and normal mode, and its web password. Each test
 * sets IS_SUPER_IP and ep_id on the shared singleton's store itself, so the results do not depend
 * on test order.
 */
package com.obvaren.emicall.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvaren.emicall.account.WebUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final UserSession session = UserSession.getInstance();

    @Test
    public void superMode_prefixesOtherEnterprises_andLeavesTheOwnAlone() {
        PreferenceStore prefs = session.getPreferenceStore();
        prefs.put("IS_SUPER_IP", true);
        prefs.put("ep_id", "0571");
        // Head "0755" is stored with the value 3. The expected ids fit 3 × 10000 plus the id, so
        // 25 gives 30025 and 0 gives 30000.
        prefs.put("0755", 3);

        assertTrue(session.isLocalEsn("0571"));
        assertFalse(session.isLocalEsn("0755"));
        assertEquals("8001", session.getFullNumber("8001", "0571"));
        assertEquals("07558001", session.getFullNumber("8001", "0755"));
        assertEquals("0755-8001", session.formatNumber("8001", "0755", "-"));
        // In super mode the four-digit head is split off. In normal mode the number stays whole.
        assertArrayEquals(new String[]{"0755", "8001"}, session.splitHeadAndNumber("07558001"));
        assertEquals(30025, session.convertId(25, "0755"));
        assertEquals(30000, session.convertId(0, "0755"));
    }

    @Test
    public void normalMode_treatsEveryEnterpriseAsOwn() {
        PreferenceStore prefs = session.getPreferenceStore();
        prefs.put("IS_SUPER_IP", false);
        prefs.put("ep_id", "0571");

        assertTrue(session.isLocalEsn("0755"));
        assertEquals("8001", session.getFullNumber("8001", "0755"));
        assertArrayEquals(new String[]{"07558001"}, session.splitHeadAndNumber("07558001"));
        assertEquals(25, session.convertId(25, "0755"));
    }

    @Test
    public void webPassword_isTheMd5OfTheSipPassword() {
        WebUrlManager.getInstance().setSipUri("abc");

        // The expected value is the MD5 of "abc" in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", session.getPwdMd5());
    }
}

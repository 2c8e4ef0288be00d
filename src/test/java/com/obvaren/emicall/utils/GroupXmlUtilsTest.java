/*
 * Checks that XML built by BuildXmlUtils is read back by GroupXmlUtils, and that meeting notices
 * and result documents are parsed.
 */
package com.obvaren.emicall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupXmlUtilsTest {

    @Test
    public void chatMessage_asBuiltForSending_isReadBackByTheParser() {
        // The text holds angle brackets, so reading back "hello <all>" unchanged shows that markup
        // inside the text survives the round trip.
        String xml = BuildXmlUtils.buildP2PMessageXml("hello <all>", "1002_0000000a", "1001_0000000a", "1",
                null, null, null, null, true);

        assertEquals("hello <all>", GroupXmlUtils.parseMessageText(xml));
        assertEquals("1", GroupXmlUtils.parseMessageValue(xml));
        assertEquals("0", GroupXmlUtils.parseMessageType2(xml));
    }

    @Test
    public void groupAction_typesAreWrittenAsTheParserExpects() {
        String remove = BuildXmlUtils.buildRemoveGroupMemberXml("1001_0000000a", "g_1", "1003", "2");
        String rename = BuildXmlUtils.buildUpdateGroupNameXml("1001_0000000a", "g_1", "Sales", "2");

        // Removing a member and renaming a group must carry types 23 and 24. The last argument "2"
        // is read back as the message value.
        assertEquals("23", GroupXmlUtils.parseMessageType2(remove));
        assertEquals("24", GroupXmlUtils.parseMessageType2(rename));
        assertEquals("2", GroupXmlUtils.parseMessageValue(rename));
    }

    @Test
    public void meetingNotice_isRecognisedAndItsTextExtracted() {
        String notice = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wm t=\"1700000000\">Meeting at 10</wm>";

        assertTrue(GroupXmlUtils.isWmXml(notice));
        assertEquals("Meeting at 10", GroupXmlUtils.extractWmText(notice));
        // Without the XML declaration the same element is not taken for a notice.
        assertFalse(GroupXmlUtils.isWmXml("<wm>no prologue</wm>"));
        // The dc element's r attribute comes back as the number 4.
        assertEquals(4, GroupXmlUtils.parseDcResult("<?xml version=\"1.0\"?><rs><dc r=\"4\"/></rs>"));
    }
}

/*
 * Robolectric tests of ContactManager's contact and call-log storage. Each test clears the
 * DbManager and ContactManager singletons, writes through the manager and reads the rows back
 * through its query methods. Small builders make the PengContact and ContactRecord values used as
 * input.
 */
package com.quamelio.pengchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.setting.DbManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    private ContactManager manager;

    @Before
    public void setUp() throws Exception {
        // A new process: the singletons open this test's database.
        for (Class<?> c : new Class<?>[] {DbManager.class, ContactManager.class}) {
            // Nulling the private static "instance" field of both classes makes the getInstance
            // call below build new objects, so rows written by an earlier test are not seen.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        manager = ContactManager.getInstance();
    }

    /**
     * The sort letter comes from PinyinUtil.getSortKey(name), so list order follows the pinyin key
     * of the name. The expected friend order puts "007" after "Al" and "Bo".
     */
    private static PengContact contact(String mobile, String friendName, String name, int type) {
        PengContact c = new PengContact();
        c.setMobile(mobile);
        c.setFriendName(friendName);
        c.setName(name);
        c.setSortLetter(PinyinUtil.getSortKey(name));
        c.setType(type);
        return c;
    }

    /**
     * Keeps the list order, so assertEquals on the result also checks how the manager sorted the
     * contacts.
     */
    private static ArrayList<String> names(ArrayList<PengContact> contacts) {
        ArrayList<String> names = new ArrayList<String>();
        for (PengContact c : contacts) {
            names.add(c.getName());
        }
        return names;
    }

    /**
     * time is in epoch milliseconds; the call-log test gives each record a different one to check
     * ordering.
     */
    private static ContactRecord record(String callId, long time) {
        ContactRecord r = new ContactRecord();
        r.setCallId(callId);
        r.setTime(new Date(time));
        return r;
    }

    @Test
    public void contactsInsertedOrReplacedReadBackAsFriendsAndNonFriends() {
        // The friend list read back includes 102, which has type 1 but no friend name, so in these
        // expectations type 1 against type 0 decides friend or non-friend.
        manager.insertOrReplaceContacts(new ArrayList<PengContact>(Arrays.asList(
                contact("101", "8001", "Bo", 1), contact("102", null, "007", 1),
                contact("103", "8003", "Al", 1), contact("104", null, "Cy", 0))));
        // The phone book renamed the non-friend: its row is replaced, not added.
        manager.insertOrReplaceContacts(new ArrayList<PengContact>(Arrays.asList(contact("104", null, "Di", 0))));

        // Sorted by key: "al" before "bo", with the key of "007" last.
        assertEquals(Arrays.asList("Al", "Bo", "007"), names(manager.getFriendContacts()));
        assertEquals(Arrays.asList("Di"), names(manager.getNonFriendContacts()));
        // Still 1 after the second batch, because the row for mobile 104 was replaced rather than
        // added.
        assertEquals(1, manager.countNonFriendContacts());
    }

    @Test
    public void storedRowWithoutTypeDoesNotFailTheBatch() {
        PengContact untyped = contact("105", null, "Ed", 0);
        // Stores a row whose type is null, the case the next batch must get past.
        untyped.setType(null);
        manager.insertOrReplaceContacts(new ArrayList<PengContact>(Arrays.asList(untyped)));
        manager.insertOrReplaceContacts(new ArrayList<PengContact>(Arrays.asList(
                contact("105", null, "Eddy", 0), contact("106", null, "Fay", 0))));
        // Only "Fay" is expected, so this checks that mobile 106 was still stored after the batch
        // met the untyped row for 105.
        assertEquals(Arrays.asList("Fay"), names(manager.getNonFriendContacts()));
    }

    @Test
    public void callLogComesBackNewestFirstAndDeletedRecordIsGone() {
        // Times are inserted out of order (1000, 3000, 2000) so the read-back order must come from
        // sorting by time.
        manager.insertOrUpdateCallLog(record("c1", 1000));
        manager.insertOrUpdateCallLog(record("c2", 3000));
        manager.insertOrUpdateCallLog(record("c3", 2000));
        // A record with no call id is rejected with false and must not appear in the log.
        assertFalse(manager.insertOrUpdateCallLog(record(null, 4000)));

        ArrayList<ContactRecord> log = manager.getCallLogs();
        // Newest first: c2 (3000), c3 (2000), c1 (1000).
        assertEquals("c2", log.get(0).getCallId());
        assertEquals("c3", log.get(1).getCallId());
        assertEquals("c1", log.get(2).getCallId());

        // Deleting c2 leaves c3 and c1, so c3 becomes the newest.
        manager.deleteCallLog(log.get(0));
        log = manager.getCallLogs();
        assertEquals(2, log.size());
        assertEquals("c3", log.get(0).getCallId());
    }

    @Test
    public void updateMatchedByFriendNameKeepsStoredMobile() {
        manager.insertOrReplaceContacts(new ArrayList<PengContact>(Arrays.asList(contact("101", "8001", "Bo", 1))));

        // The update has no mobile and is matched on friend name "8001"; the name changes while
        // the stored mobile "101" remains.
        manager.updateContact(contact(null, "8001", "Bob", 1));
        assertEquals("Bob", manager.getContactByFriend("8001").getName());
        assertEquals("101", manager.getContactByFriend("8001").getMobile());

        // The batch update follows the same friend-name matching as updateContact.
        manager.updateContacts(new ArrayList<PengContact>(Arrays.asList(contact(null, "8001", "Rob", 1))));
        assertEquals("Rob", manager.getContactByFriend("8001").getName());
        assertEquals("101", manager.getContactByFriend("8001").getMobile());
    }
}

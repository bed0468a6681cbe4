/*
 * Robolectric tests of the Room database that DatabaseClass builds, driven through RoomDao. Before
 * each test the singleton is closed and forgotten and the "DATABASE" file is deleted, so every
 * test starts from an empty file and fresh row keys. Two tests reopen over a file whose
 * room_master_table was dropped, so Room must accept the tables as they stand. The live-query test
 * pumps the main looper in waitFor until the LiveData has delivered.
 */
package org.linphone.xmpp.roomdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.xmpp.roomdatabase.dao.RoomDao;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseClassTest {
    private RoomDao dao;

    /** A new process: the next getInstance opens the database file again. */
    static void forgetInstance() throws Exception {
        // getDeclaredField throws NoSuchFieldException if DatabaseClass has no static field named
        // exactly instance, and then every test fails in setup.
        Field instance = DatabaseClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseClass open = (DatabaseClass) instance.get(null);
        // Closing first releases the open file before a test deletes it or opens it again.
        if (open != null) open.close();
        // The null receiver works because the field is static; after this the next getInstance
        // builds a new database.
        instance.set(null, null);
    }

    @Before
    public void open() throws Exception {
        // Forgetting must come first so the file is no longer held open when it is deleted.
        forgetInstance();
        // Deleting the file here is what makes keys start over, which the tests that read
        // getUserByKey(1) to (4) rely on.
        RuntimeEnvironment.getApplication().deleteDatabase("DATABASE");
        dao = DatabaseClass.getInstance(RuntimeEnvironment.getApplication()).roomDao();
    }

    /**
     * Every field the queries filter on is set; the body is "hi " plus ts, e.g. "hi 100".
     */
    private static UserMessage message(String father, String delivery, String online, long ts, String stanzaId) {
        UserMessage m = new UserMessage();
        m.setFatherJid(father);
        m.setBody("hi " + ts);
        m.setDelivery(delivery);
        m.setIsOnline(online);
        m.setTs(ts);
        m.setStanzaId(stanzaId);
        return m;
    }

    @Test
    public void insertedMessageReadsBackByKeyWithItsNulls() {
        UserMessage m = new UserMessage();
        m.setBody("hello");
        // insertUser gives the new row's id as a long; it is cast to fit the int key.
        int key = (int) dao.insertUser(m);
        UserMessage read = dao.getUserByKey(key);
        assertEquals("hello", read.getBody());
        // Fields that were never set stay null through the round trip, so ts is a boxed value
        // here.
        assertNull(read.getTs());
        assertNull(read.getFatherJid());
        assertNull(read.getStanzaId());
        // A key with no row gives null rather than throwing.
        assertNull(dao.getUserByKey(key + 1));
    }

    @Test
    public void offlineListDeliveryByStanzaIdAndReadMarking() {
        // These four rows take keys 1 to 4 in this order, which the loop below depends on.
        dao.insertUser(message("bob@localhost", "offline", "0", 100, "s1"));
        dao.insertUser(message("bob@localhost", "sending", "1", 200, "s2"));
        dao.insertUser(message("bob@localhost", "sent", "1", 300, "s3"));
        dao.insertUser(message("eve@localhost", "sent", "1", 100, "s4"));

        // Despite its name, only the one row stored as "offline" (s1) comes back of the four.
        List<UserMessage> offline = dao.getAllUserMessages();
        assertEquals(1, offline.size());
        assertEquals("s1", offline.get(0).getStanzaId());

        // The returned count is the number of rows changed: 1 for a known stanza id, 0 for an
        // unknown one, with no exception.
        assertEquals(1, dao.updateDeliveryByStanzaId("sent", "s2"));
        assertEquals(0, dao.updateDeliveryByStanzaId("sent", "nothing"));

        dao.markReadBefore(300L, "bob@localhost");
        List<String> states = new ArrayList<>();
        // Reads the delivery states back in insertion order: s1, s2, s3, s4.
        for (int key = 1; key <= 4; key++) states.add(dao.getUserByKey(key).getDelivery());
        // s2 is read (sent, before 300); s3 is at 300, not before; s1 was never sent; eve is another chat.
        assertEquals("[offline, read, sent, sent]", states.toString());
    }

    @Test
    public void liveQueryDeliversAgainAfterAnInsert() throws Exception {
        final List<Integer> sizes = new ArrayList<>();
        // observeForever needs no lifecycle owner, so the observer is active at once; the first
        // delivery is the empty list for bob (size 0).
        dao.observeUsersByFatherJid("bob@localhost").observeForever(list -> sizes.add(list.size()));
        // Room runs the query off the main thread and posts the result to the main looper, which
        // waitFor has to idle.
        waitFor(sizes, 1);
        dao.insertUser(message("bob@localhost", "sent", "1", 1, "s1"));
        waitFor(sizes, 2);
        assertEquals("[0, 1]", sizes.toString());
    }

    @Test
    public void opensAgainOverTheExistingFile() throws Exception {
        dao.insertUser(message("bob@localhost", "sent", "1", 1, "s1"));
        // Without Room's master table the open has to validate every table against the schema.
        DatabaseClass.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DROP TABLE room_master_table");
        // This closes the database; the file stays, so the row written above is still there on
        // reopen.
        forgetInstance();
        dao = DatabaseClass.getInstance(RuntimeEnvironment.getApplication()).roomDao();
        assertEquals("s1", dao.getUserByKey(1).getStanzaId());
    }

    @Test
    public void migrationTo2MakesTheReadMessageTableThatTheSchemaExpects() throws Exception {
        SupportSQLiteDatabase db = DatabaseClass.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
        // Removes the table so that the migration below has to create it again on the live
        // database.
        db.execSQL("DROP TABLE read_message");
        DatabaseClass.migration1To2.migrate(db);
        // Dropping the master table makes the reopen check the tables, so a read_message table
        // shaped unlike its entity would fail the open.
        db.execSQL("DROP TABLE room_master_table");
        forgetInstance();
        dao = DatabaseClass.getInstance(RuntimeEnvironment.getApplication()).roomDao();
        // The recreated table is empty, so the lookup gives null.
        assertNull(dao.getReadMessageByFatherJid("bob@localhost"));
    }

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // Gives up after five seconds without failing; the assertion that follows then reports the
        // missing delivery.
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main thread, such as a LiveData delivery; the sleep
            // lets the background query thread move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

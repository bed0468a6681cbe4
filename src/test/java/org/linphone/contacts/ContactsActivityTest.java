/*
 * Tests ContactsActivity against a fake contacts provider registered under the ContactsContract
 * authority and a local account directory, started by AccountDirectory from a properties stub on
 * the port of the app's account_directory_url. The tests cover the list with account extensions
 * and the chat it opens, how directory answers are stored, calling from the home entry and the
 * explanation dialog shown without the contacts permission.
 */
package org.linphone.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestSupport.app;
import static org.linphone.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import directory.AccountDirectory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.call.CallActivity;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;
import org.linphone.xmpp.views.activity.ChatDashbaord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    private HttpServer directory;

    /** The phone's contacts: names and numbers, and the lookup of a name by number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Two contacts whose numbers are written differently; stripped to digits they become
         * 5551234 and 5559999.
         */
        private static final String[][] CONTACTS = {{"Alice Smith", "555-1234"}, {"Bob Jones", "(555) 9999"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Phone-lookup URIs filter by number; any other URI returns every contact.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            for (String[] contact : CONTACTS) {
                // Compares digits only, so a lookup of 5559999 matches "(555) 9999".
                if (!lookup || contact[1].replaceAll("[^0-9]", "").equals(uri.getLastPathSegment())) {
                    // A one-column projection gets only the name; otherwise the projection must
                    // have exactly two columns, or MatrixCursor.addRow throws.
                    cursor.addRow(projection.length == 1 ? new Object[]{contact[0]} : contact);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored; the tests only read contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The process is reset first, so the database and singletons start empty for this test.
        TestSupport.newProcess();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The port is read from the app's own directory URL, so the app reaches this server.
        directory = AccountDirectory.start(Uri.parse(app().getString(R.string.account_directory_url)).getPort(),
                "stubs/directory/accounts.properties");
    }

    @After
    public void tearDown() {
        // stop(0) frees the port for the next test at once.
        directory.stop(0);
    }

    private static ContactsActivity open(boolean fromHome) {
        // The tests show isFromHome choosing the tap action: false opens a chat and true places a
        // call.
        PreferenceHelper.getEditor().putBoolean("isFromHome", fromHome).commit();
        return Robolectric.buildActivity(ContactsActivity.class).setup().get();
    }

    private static Intent tap(ContactsActivity contacts, int position) {
        ((ListView) contacts.findViewById(R.id.contacts_list)).performItemClick(null, position, 0);
        // Null when the tap started nothing.
        return shadowOf(contacts).getNextStartedActivity();
    }

    @Test
    public void listsTheContactsStoresWhoHasAnAccountAndOpensTheirChatFromTheDashboard() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestSupport.loggedInAs("carol");
        ContactsActivity contacts = open(false);
        ListView list = contacts.findViewById(R.id.contacts_list);
        // Waits because the directory answer arrives asynchronously; Alice's row shows her name,
        // her number's digits and her extension 101.
        waitUntil(() -> "Alice Smith\n5551234 · 101".equals(list.getAdapter().getItem(0)));
        assertEquals("Bob Jones\n5559999", list.getAdapter().getItem(1));
        // The latest dialog is expected to be closed once permission is granted and the list is
        // loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Bob has no account, so tapping him starts nothing.
        assertNull(tap(contacts, 1));
        Intent chat = tap(contacts, 0);
        assertEquals(ChatDashbaord.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice Smith", chat.getStringExtra("name"));
        // Extension 101 joined with the XMPP domain "localhost" that loggedInAs saved.
        assertEquals("101@localhost", chat.getStringExtra("extension"));

        ChatDashbaord dashboard = Robolectric.buildActivity(ChatDashbaord.class, chat).setup().get();
        // The dashboard's fragment shows the name passed in the intent extra.
        TextView name = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.TextViewUserName);
        assertEquals("Alice Smith", name.getText().toString());
    }

    @Test
    public void answerRowsAreStoredOnceAndWithoutANumberGetThePlaceholder() throws Exception {
        AppSettings.storeContactsFromJson(new JSONObject("{\"map\":{\"101\":{\"phone_number\":\"5551234\"}}}"), app());
        // The second answer repeats 101 and adds 103 with no phone_number: 101 stays stored once,
        // giving 2 rows, and 103 gets the placeholder.
        AppSettings.storeContactsFromJson(new JSONObject("{\"map\":{\"101\":{\"phone_number\":\"5551234\"},\"103\":{}}}"), app());
        List<ExtensionMapping> stored = DatabaseClass.getInstance(app()).roomDao().getAllExtensions();
        assertEquals(2, stored.size());
        // Index 1 relies on getAllExtensions returning rows in the order they were stored.
        assertEquals("103", stored.get(1).getExtension());
        assertEquals("not_found_mobile_number", stored.get(1).getMobileNumber());
    }

    @Test
    public void fromHomeATapCallsTheNumber() {
        // Logging in through the form sets up the SIP core that the call needs.
        TestSupport.logIn("alice", "alicepass", "localhost");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent call = tap(open(true), 1);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // Bob's "(555) 9999" is dialled as the digits 5559999 at the login domain.
        assertEquals("sip:5559999@localhost", CoreManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
    }

    @Test
    public void withoutThePermissionTheExplanationShows() {
        ContactsActivity contacts = open(false);
        // Without READ_CONTACTS an explanation dialog shows; its text is read from
        // android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Telephone numbers from contacts are used"));
        // No adapter is set, so the list was never loaded.
        assertNull(((ListView) contacts.findViewById(R.id.contacts_list)).getAdapter());
    }
}

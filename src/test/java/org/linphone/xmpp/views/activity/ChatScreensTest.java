/*
 * Robolectric tests that drive ChatDashbaord as the logged-in app user: the conversation list, a
 * chat opened from extras or from a notification, sending while offline, refusing one's own
 * address, and the background-time bookkeeping. Each test starts from TestSupport's fresh process
 * state. Tests that need the network connect the app and bring dave up as a peer whose received
 * bodies collect in daveReceived. Messages, Room queries and stanzas arrive on other threads, so
 * checks poll with waitUntil; tearDown disconnects both sides.
 */
package org.linphone.xmpp.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestSupport.app;
import static org.linphone.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.graystork.wowitelphone.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.linphone.TestSupport;
import org.linphone.enhancements.WelcomeMenuActivity;
import org.linphone.support.AppSettings;
import org.linphone.support.NotificationHelper;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.dao.RoomDao;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app logged in as carol on the test XMPP server, dave a plain Smack client. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Stays null in tests that never call daveOnline, which is why tearDown checks it.
     */
    private XMPPTCPConnection dave;
    /**
     * Filled by the peer's message handling and read inside waitUntil, so it has to tolerate
     * concurrent reads and writes without locking.
     */
    private final List<String> daveReceived = new CopyOnWriteArrayList<>();
    private RoomDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.loggedInAs("carol");
        dao = DatabaseClass.getInstance(app()).roomDao();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.disconnectApp();
        if (dave != null) dave.disconnect();
    }

    private void daveOnline() throws Exception {
        dave = TestSupport.peer("dave", daveReceived);
    }

    private static ChatDashbaord dashboard(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the first fragment is
        // attached before this returns.
        return Robolectric.buildActivity(ChatDashbaord.class, intent).setup().get();
    }

    private static Intent chatWith(String name, String extension) {
        // The "name" and "extension" extras choose the chat to open; here the extension is a bare
        // JID.
        return new Intent(app(), ChatDashbaord.class).putExtra("name", name).putExtra("extension", extension);
    }

    private static Fragment shown(ChatDashbaord dashboard) {
        // Whichever fragment currently fills the container: the conversation list or a chat.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static RecyclerView messages(ChatDashbaord dashboard) {
        return shown(dashboard).getView().findViewById(R.id.contact_list_recycler_view);
    }

    private static void send(ChatDashbaord dashboard, String text) {
        ((EditText) shown(dashboard).getView().findViewById(R.id.EditTextSentMesage)).setText(text);
        shown(dashboard).getView().findViewById(R.id.ImageViewSendMesage).performClick();
    }

    @Test
    public void conversationListShowsTheRosterWithLastMessagesAndUnreadCountsAndOpensAChat() throws Exception {
        TestSupport.connectApp();
        // Without extras the dashboard opens on the conversation list.
        ChatDashbaord dashboard = dashboard(new Intent(app(), ChatDashbaord.class));
        assertEquals("authenticated", ((TextView) dashboard.findViewById(R.id.TextViewMessageShow)).getText().toString());
        daveOnline();
        // nanoTime makes the body unique, so a row left from another run cannot satisfy the wait
        // below.
        String body = "hey " + System.nanoTime();
        Message chat = new Message(JidCreate.from("carol@localhost"), Message.Type.chat);
        chat.setBody(body);
        dave.sendStanza(chat);

        ListView list = dashboard.findViewById(R.id.conversation_list);
        // Rows are maps keyed "jid", "last" and "unread"; the wait ends once dave's row carries
        // this body as its last message.
        waitUntil(() -> list.getAdapter().getCount() == 1 && body.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("last")));
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("dave@localhost", row.get("jid"));
        // The unread count is held as the string "1", not a number.
        assertEquals("1", row.get("unread"));
        list.performItemClick(null, 0, 0);
        // The click starts a fragment transaction that runs only when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof ChatFragment);
    }

    @Test
    public void chatFromTheExtrasShowsTheStoredMessagesAndSendsOnline() throws Exception {
        // Stored before the screen opens, with dave as fatherJid, so the chat loads it as its one
        // message.
        UserMessage stored = new UserMessage();
        stored.setFatherJid("dave@localhost");
        stored.setEntityBareJidFrom("dave@localhost");
        stored.setBody("stored");
        stored.setTs(System.currentTimeMillis());
        dao.insertUser(stored);
        TestSupport.connectApp();
        daveOnline();
        ChatDashbaord dashboard = dashboard(chatWith("Dave", "dave@localhost"));
        waitUntil(() -> messages(dashboard).getAdapter() != null && messages(dashboard).getAdapter().getItemCount() == 1);

        String body = "yo " + System.nanoTime();
        send(dashboard, body);
        // Key 2 assumes the sent message is stored as the second row, right after the stored one;
        // its delivery turns to "sent" once the send succeeds.
        waitUntil(() -> daveReceived.contains(body) && "sent".equals(dao.getUserByKey(2).getDelivery()));
        // The message's details line ends with its delivery state after a middle dot, e.g. "... ·
        // sent".
        waitUntil(() -> messages(dashboard).getChildCount() == 2
                && ((TextView) messages(dashboard).getChildAt(1).findViewById(R.id.message_details)).getText().toString().endsWith(" · sent"));
        LinearLayout partner = (LinearLayout) messages(dashboard).getChildAt(0);
        LinearLayout own = (LinearLayout) messages(dashboard).getChildAt(1);
        // The mask keeps only the horizontal part with its relative bit: END|CENTER_VERTICAL is
        // 0x800015, and & 0x800007 gives 0x800005, which is END.
        assertEquals(Gravity.START, partner.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, own.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void sendingWhileDisconnectedStoresTheMessageOffline() throws Exception {
        // connectApp is never called, so the app has no connection here.
        ChatDashbaord dashboard = dashboard(chatWith("Dave", "dave@localhost"));
        waitUntil(() -> messages(dashboard).getAdapter() != null);
        send(dashboard, "later");
        // There is no wait, so the offline row must already be written when the click returns.
        UserMessage offline = dao.getAllUserMessages().get(0);
        assertEquals("later", offline.getBody());
        assertEquals("offline", offline.getDelivery());
        assertEquals("dave@localhost", offline.getFatherJid());
    }

    @Test
    public void notificationTapOpensThatChatAndABlankSendCancelsItsNotifications() throws Exception {
        new NotificationHelper(app()).showMessageNotification(7, "dave@localhost", "hi");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 7; its content intent is what the dashboard below is
        // built from.
        Notification notification = shadowOf(manager).getNotification(7);
        ChatDashbaord dashboard = dashboard(shadowOf(notification.contentIntent).getSavedIntent());
        waitUntil(() -> shown(dashboard) instanceof ChatFragment && messages(dashboard).getAdapter() != null);
        // The header shows "dave", the JID's local part, not a display name.
        assertEquals("dave", ((TextView) shown(dashboard).getView().findViewById(R.id.TextViewUserName)).getText().toString());

        new NotificationHelper(app()).showMessageNotification(8, "dave@localhost", "again");
        // A second message from dave still leaves one notification in the manager, not two.
        assertEquals(1, shadowOf(manager).size());
        // A blank send cancels dave's notifications and clears the ids stored under "dave", the
        // extension without its domain.
        send(dashboard, "  ");
        assertEquals(0, shadowOf(manager).size());
        assertTrue(dao.getNotificationIdsByExtension("dave").isEmpty());
    }

    @Test
    public void ownNumberIsRefusedAndBackFromTheListReturnsHome() {
        TestSupport.loggedInAs("carol");
        ChatDashbaord dashboard = dashboard(chatWith("Me", "carol@localhost"));
        assertEquals("Sorry this is your contact number.", ShadowToast.getTextOfLatestToast());
        // Opening a chat with one's own address shows the toast and stays on the conversation
        // list.
        assertTrue(shown(dashboard) instanceof ChatConversationFragment);

        // Back from the list finishes the dashboard and starts WelcomeMenuActivity.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
        assertEquals(WelcomeMenuActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatWhoseMessagesHaveNotLoadedWithinASecondStaysOpen() {
        // The database's background queries never run, so no list reaches the chat.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
            }
        });
        try {
            ChatDashbaord dashboard = dashboard(chatWith("Dave", "dave@localhost"));
            // Two seconds of main-looper time, past the one second in the test's name, with no
            // message list ever arriving.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(shown(dashboard) instanceof ChatFragment);
        } finally {
            // Restores the default executor so later tests in the same JVM run their queries
            // again.
            ArchTaskExecutor.getInstance().setDelegate(null);
        }
    }

    @Test
    public void goingToTheBackgroundSavesTheTimeAndComingBackReadsIt() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Counted now so the end can check the activity removed its process-lifecycle observer.
        int observers = process.getObserverCount();
        ActivityController<ChatDashbaord> controller = Robolectric.buildActivity(ChatDashbaord.class).setup();
        controller.pause().stop();
        // ProcessLifecycleOwner sends ON_STOP only after a short delay, so the looper is advanced
        // a second to let it fire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(111, AppSettings.getBackgroundTime());
        controller.restart();
        assertEquals(111, AppSettings.getBackgroundTime());

        // Sets the saved time 61 minutes back (61 × 60000 = 3,660,000 ms), which is past the limit
        // that isBackgroundTimeExceeded checks.
        PreferenceHelper.getEditor().putLong("setBackgroundTime", System.currentTimeMillis() - 61 * 60000L).commit();
        assertTrue(AppSettings.isBackgroundTimeExceeded());

        // The receiver is read before destroy so that its unregistration can be checked
        // afterwards.
        ChatDashbaord.MessageReceiver receiver = controller.get().messageReceiver;
        controller.stop().destroy();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == receiver));
        // Destroy must remove the observer the activity added, returning the count to where it
        // started.
        assertEquals(observers, process.getObserverCount());
    }
}

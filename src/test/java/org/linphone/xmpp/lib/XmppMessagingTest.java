/*
 * Tests the XMPP messaging layer. Messages are sent through XmppHandler over the connection held
 * by Wowitel, and a second account runs as a separate Smack client, in bob, whose received bodies
 * are collected in bobReceived. Each message's state is read back through RoomDao, where the
 * delivery column takes values such as offline, sending_AK and sent. Delivery happens on other
 * threads, so the checks poll with waitUntil. Further tests cover reconnecting, a refused login,
 * connecting without a network, notifications for incoming chat, and MyService's foreground start,
 * its restart after destruction, its reconnect when the network returns, and its start through the
 * periodic worker.
 */
package org.linphone.xmpp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestSupport.app;
import static org.linphone.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.graystork.wowitelphone.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.linphone.TestSupport;
import org.linphone.activities.MainActivity;
import org.linphone.enhancements.Wowitel;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.dao.RoomDao;
import org.linphone.xmpp.roomdatabase.entity.UserMessage;
import org.linphone.xmpp.views.activity.ChatDashbaord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The app logged in as alice on the test XMPP server, bob a plain Smack client. */
@RunWith(RobolectricTestRunner.class)
public class XmppMessagingTest {
    /**
     * Created only by tests that call bobOnline and null in all others, which is why tearDown
     * checks it.
     */
    private XMPPTCPConnection bob;
    /**
     * Copy-on-write because the peer's listener adds bodies from another thread while waitUntil
     * reads the list on the test thread.
     */
    private final List<String> bobReceived = new CopyOnWriteArrayList<>();
    /**
     * Taken after newProcess, so every test works on a fresh database in which the first inserted
     * row has key 1.
     */
    private RoomDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.loggedInAs("alice");
        dao = DatabaseClass.getInstance(app()).roomDao();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects the app and then the peer. This also runs for tests that never connected.
        TestSupport.disconnectApp();
        if (bob != null) bob.disconnect();
    }

    private void bobOnline() throws Exception {
        bob = TestSupport.peer("bob", bobReceived);
    }

    @Test
    public void sentMessageReachesThePeerAndTurnsSentOnItsReceipt() throws Exception {
        bobOnline();
        TestSupport.connectApp();
        // nanoTime makes the body unique, so a message left over from another run cannot satisfy
        // the contains check.
        String body = "hello " + System.nanoTime();
        XmppHandler handler = XmppHandler.getInstance(app());
        handler.sendMessage(handler.buildJsonMessage(body, "alice@localhost", "bob@localhost").toString(),
                "bob@localhost", Wowitel.getInstance().getConnection());
        // sendMessage stores the row before delivery, as key 1, already marked online "1".
        UserMessage stored = dao.getUserByKey(1);
        assertEquals(body, stored.getBody());
        assertEquals("1", stored.getIsOnline());
        // The row becomes sent only when the peer's receipt arrives, after the peer already has
        // the body.
        waitUntil(() -> bobReceived.contains(body) && "sent".equals(dao.getUserByKey(1).getDelivery()));
    }

    @Test
    public void serverAcknowledgementOfAMessageToAnOfflineUserMarksItSendingAk() throws Exception {
        TestSupport.connectApp();
        // Stream management must be enabled, because the server's acknowledgement is what updates
        // the row here.
        assertTrue(Wowitel.getInstance().getConnection().isSmEnabled());
        XmppHandler handler = XmppHandler.getInstance(app());
        handler.sendMessage(handler.buildJsonMessage("to dave", "alice@localhost", "dave@localhost").toString(),
                "dave@localhost", Wowitel.getInstance().getConnection());
        // This target has no client online, so no receipt ever comes, and the server
        // acknowledgement alone moves the row to sending_AK.
        waitUntil(() -> "sending_AK".equals(dao.getUserByKey(1).getDelivery()));
    }

    @Test
    public void serverAcknowledgementAfterThePeersReceiptKeepsTheMessageSent() {
        UserMessage sent = new UserMessage();
        sent.setStanzaId("s1");
        sent.setDelivery("sent");
        dao.insertUser(sent);
        // Calls the acknowledgement handler directly, with no connection. A late acknowledgement
        // must not move a row that is already sent back to sending_AK.
        Wowitel.getInstance().saveSendingAck("s1");
        assertEquals("sent", dao.getUserByKey(1).getDelivery());
    }

    @Test
    public void incomingChatMessageIsStoredNotifiedAndItsNotificationIdKept() throws Exception {
        TestSupport.connectApp();
        bobOnline();
        String body = "hi alice " + System.nanoTime();
        Message chat = new Message(JidCreate.from("alice@localhost"), Message.Type.chat);
        chat.setBody(body);
        bob.sendStanza(chat);
        // Two separate waits, because the message row can be stored before the notification id is
        // saved.
        waitUntil(() -> body.equals(dao.getLastBodyByFatherJid("bob@localhost")));
        waitUntil(() -> dao.getNotificationIdsByExtension("bob").size() == 1);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the chat screen with an item_id extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatDashbaord.class.getName(), tap.getComponent().getClassName());
        assertNotNull(tap.getStringExtra("item_id"));
        String id = dao.getNotificationIdsByExtension("bob").get(0).getNotificationId();
        // The saved id is the decimal number the notification was posted under.
        assertNotNull(shadowOf(manager).getNotification(Integer.parseInt(id)));
    }

    @Test
    public void emptyNormalMessageRecordsThenUpdatesWhenThePartnerRead() throws Exception {
        TestSupport.connectApp();
        bobOnline();
        // An empty message of type normal is treated as a read marker, not as chat text.
        Message marker = new Message(JidCreate.from("alice@localhost"), Message.Type.normal);
        marker.setBody("");
        bob.sendStanza(marker);
        waitUntil(() -> dao.getReadMessageByFatherJid("bob@localhost") != null);
        long first = dao.getReadMessageByFatherJid("bob@localhost").getTs();
        // The pause gives the second marker a later timestamp than the first.
        Thread.sleep(10);
        Message second = new Message(JidCreate.from("alice@localhost"), Message.Type.normal);
        second.setBody("");
        bob.sendStanza(second);
        waitUntil(() -> dao.getReadMessageByFatherJid("bob@localhost").getTs() > first);
        // The second marker updates the existing record instead of adding one, so the count stays
        // 1.
        assertEquals(1, dao.countReadMessagesByFatherJid("bob@localhost"));
    }

    @Test
    public void messageStoredOfflineIsSentAfterLogin() throws Exception {
        bobOnline();
        String body = "queued " + System.nanoTime();
        // A row queued while logged out: delivery offline and isOnline "0", under a unique stanza
        // id.
        UserMessage offline = new UserMessage();
        offline.setBody(body);
        offline.setFatherJid("bob@localhost");
        offline.setEntityBareJidTo("bob@localhost");
        offline.setDelivery("offline");
        offline.setIsOnline("0");
        offline.setStanzaId("q" + System.nanoTime());
        dao.insertUser(offline);

        // Connecting flushes the queue. The peer comes online before this so the message has
        // somewhere to arrive.
        TestSupport.connectApp();
        waitUntil(() -> bobReceived.contains(body));
        // After sending, the row is marked online "1", and getAllUserMessages then returns
        // nothing.
        assertEquals("1", dao.getUserByKey(1).getIsOnline());
        assertTrue(dao.getAllUserMessages().isEmpty());
        // The thread that sent it ends.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(XmppHandler.class.getName() + "$")));
    }

    @Test
    public void connectingAgainClosesTheFirstConnectionAndEndsItsThread() throws Exception {
        TestSupport.connectApp();
        XMPPTCPConnection first = Wowitel.getInstance().getConnection();
        // connectionThread is private and read by reflection, so renaming the field breaks this
        // test.
        Field field = Wowitel.class.getDeclaredField("connectionThread");
        field.setAccessible(true);
        Thread firstThread = (Thread) field.get(Wowitel.getInstance());
        // A second connect must close the first connection, let its thread end and leave a new
        // authenticated connection.
        Wowitel.getInstance().connectXmpp("test");
        waitUntil(() -> !first.isConnected() && !firstThread.isAlive() && Wowitel.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void refusedLoginIsReported() throws Exception {
        // A wrong stored password makes the server refuse the login, which is reported as
        // connectionClosedOnError.
        PreferenceHelper.getEditor().putString("XMPP_Password_Name", "wrong").commit();
        Wowitel.getInstance().connectXmpp("test");
        waitUntil(() -> "connectionClosedOnError".equals(Wowitel.getInstance().getXmppStatus()));
    }

    @Test
    public void withoutNetworkConnectOnlyReportsTheConnectionClosed() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, connectXmpp sets connectionClosed and creates no connection
        // before it returns, so no waiting is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Wowitel.getInstance().connectXmpp("test");
        assertEquals("connectionClosed", Wowitel.getInstance().getXmppStatus());
        assertNull(Wowitel.getInstance().getConnection());
    }

    @Test
    public void serviceRunsInTheForegroundConnectsAndIsStartedAgainAfterItsDestruction() throws Exception {
        // Starting the service posts a foreground notification whose tap intent opens MainActivity
        // showing the dialer field.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        Intent tapped = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertNotNull(Robolectric.buildActivity(MainActivity.class, tapped).setup().get().findViewById(R.id.dialer_address));
        waitUntil(() -> "authenticated".equals(Wowitel.getInstance().getXmppStatus()));

        // Destroying the service cancels its timer and leads to the service being started again.
        service.destroy();
        // The timer is private. Scheduling on a cancelled Timer throws IllegalStateException,
        // which proves the cancel happened.
        Field timer = MyService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Cancelled: it takes no more tasks.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(service.get())).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        // The restart may come later and from another thread, so the next started service is
        // polled.
        waitUntil(() -> {
            Intent started = shadowOf(app()).getNextStartedService();
            return started != null && started.getComponent().getClassName().equals(MyService.class.getName());
        });
    }

    @Test
    public void serviceConnectsAgainWhenTheNetworkReturns() throws Exception {
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // The timer is cancelled first, so only the connectivity broadcast can bring the
        // connection back.
        Field timer = MyService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(service.get())).cancel();
        waitUntil(() -> "authenticated".equals(Wowitel.getInstance().getXmppStatus()));
        // Dropping the connection gives the broadcast something to restore.
        TestSupport.disconnectApp();

        // A connectivity broadcast alone must bring the status back to authenticated.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "authenticated".equals(Wowitel.getInstance().getXmppStatus()));
    }

    @Test
    public void periodicWorkerStartsTheService() throws Exception {
        // The worker route must end in a start of MyService, which is observed by polling.
        Wowitel.getInstance().startMyServiceViaWorker();
        waitUntil(() -> {
            Intent started = shadowOf(app()).getNextStartedService();
            return started != null && started.getComponent().getClassName().equals(MyService.class.getName());
        });
    }
}

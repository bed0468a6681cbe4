/*
 * Helpers the app's tests call in order. newProcess resets static singletons and sets WorkManager
 * and the process lifecycle up again. loggedInAs, logIn or loggedInWithSip then provide
 * credentials, each using the password user + "pass". peer, connectApp and disconnectApp work with
 * the XMPP server on localhost, and waitUntil pumps the main looper while polling a condition.
 */
package org.linphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.graystork.wowitelphone.R;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.linphone.enhancements.LoginActivity;
import org.linphone.enhancements.Wowitel;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: a new process's state, the test XMPP server's users, waiting. */
public class TestSupport {

    /**
     * The app's statics outlive a test: clear them as a new process would have them, and give
     * WorkManager and the process lifecycle the providers that Robolectric does not create.
     */
    public static void newProcess() throws Exception {
        // Each pair is a class and the name of one of its static fields; a misspelt or renamed
        // field makes getDeclaredField throw and the test fail.
        for (Object[] field : new Object[][]{{DatabaseClass.class, "instance"}, {CoreManager.class, "core"},
                {LinphoneService.class, "instance"}, {AppSettings.class, "contactManager"},
                {WorkManagerImpl.class, "sDefaultInstance"}, {WorkManagerImpl.class, "sDelegatedInstance"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            // The receiver is null because the fields are static.
            f.set(null, null);
        }
        // What the manifest's androidx.startup provider does (its initializers run once per JVM).
        WorkManager.initialize(app(), new Configuration.Builder().build());
        // The process lifecycle still counts the started activities of earlier tests.
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
            f.setAccessible(true);
            // Both counters go back to 0, as in a process with no started or resumed activity.
            f.set(process, 0);
        }
        // Creating the initializer provider attaches the process lifecycle to this test's
        // application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** The preferences that login saves, for a user of the test XMPP server. */
    public static void loggedInAs(String user) {
        // commit, unlike apply, has written the values before it returns; "carol" gets the
        // password "carolpass" for both XMPP and voice.
        PreferenceHelper.getEditor()
                .putString("XMPP_User_Name", user).putString("XMPP_Password_Name", user + "pass")
                .putString("XMPP_XmppDomain_Name", "localhost").putString("XMPP_Host_Name", "localhost")
                .putString("VOICE_extension", user).putString("VOICE_Password_Name", user + "pass")
                .putString("VOICE_Domain_Name", "localhost").commit();
    }

    /** Logs in through the launcher's form, as a user types and taps. */
    public static LoginActivity logIn(String user, String password, String domain) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_domain)).setText(domain);
        // The click runs the login handler; nothing here waits for work it starts in the
        // background.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** A new process, logged in through the form, with the SIP service running and no screen pending. */
    public static void loggedInWithSip(String user) throws Exception {
        newProcess();
        logIn(user, user + "pass", "localhost");
        // Only the service's onCreate runs here.
        Robolectric.buildService(LinphoneService.class).create();
        // Drops activities started during login and service setup, so the next
        // getNextStartedActivity shows only what the test itself started.
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * A plain Smack client of the test server, logged in: it answers every receipt request and
     * puts the body of each message it receives into received.
     */
    public static XMPPTCPConnection peer(String user, List<String> received) throws Exception {
        // With security mode required, the connection fails unless TLS can be set up with the
        // server.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("localhost").setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        // Runs on Smack's thread and adds to a list that the test thread reads; String.valueOf
        // stores a message without a body as "null".
        connection.addSyncStanzaListener(stanza -> received.add(String.valueOf(((Message) stanza).getBody())), StanzaTypeFilter.MESSAGE);
        // Logs in with the same name + "pass" rule as the app's helpers.
        connection.connect().login(user, user + "pass");
        return connection;
    }

    /** Connects the app and waits until it is logged in. */
    public static void connectApp() throws Exception {
        Wowitel.getInstance().connectXmpp("test");
        // Polls the app's status string until it reads "authenticated".
        waitUntil(() -> "authenticated".equals(Wowitel.getInstance().getXmppStatus()));
    }

    /** Ends the app's XMPP session so that it cannot touch the next test. */
    public static void disconnectApp() throws Exception {
        XMPPTCPConnection connection = Wowitel.getInstance().getConnection();
        if (connection != null) {
            Wowitel.getInstance().disconnectXmpp();
            // The connection is taken before disconnecting, so the wait checks that same object.
            waitUntil(() -> !connection.isConnected());
            Thread.sleep(200);
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails with "timed out" once 15 seconds have passed; a condition that already holds
            // returns without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread tasks, so callbacks can change the state the condition
            // reads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}

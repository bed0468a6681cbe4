/*
 * Application subclass that owns the app's XMPP connection (Smack) and a lazily built Volley
 * request queue. connectXmpp reads the saved XMPP settings, closes any earlier connection through
 * disconnectXmpp, then runs connect and login on a dedicated HandlerThread. The chat, receipt and
 * ping listeners report back into this object. Each connection event goes through
 * setConnectionStatus, which broadcasts the status and stores it under "xmpp_status". Incoming
 * chat messages are handed to XmppHandler and the Room database, while other message types only
 * refresh a per-sender timestamp. onCreate sets the instance that getInstance returns.
 */
package org.linphone.enhancements;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import l.net.VolleyManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.lib.MyService;
import org.linphone.xmpp.lib.MyWorker;
import org.linphone.xmpp.lib.XmppHandler;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.ReadMessage;

public class Wowitel extends Application implements ConnectionListener, IncomingChatMessageListener, PingFailedListener, MessageEventNotificationListener{
    /**
     * Used as the log tag and as the tag set on every request passed to addToRequestQueue.
     */
    public static final String TAG = Wowitel.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static Wowitel mInstance;
    /**
     * The current connection: replaced by connectXmpp and set to null by disconnectXmpp, so
     * getConnection returns null in between.
     */
    private XMPPTCPConnection xmppConnection;
    /**
     * Receipt manager of the most recently built connection.
     */
    private DeliveryReceiptManager dm = null;
    private RequestQueue mRequestQueue;

    @Override
    public void composingNotification(Jid bareJid, String s) {

    }

    @Override
    public void offlineNotification(Jid bareJid, String s) {

    }

    @Override
    public void deliveredNotification(Jid bareJid, String s) {

    }

    @Override
    public void displayedNotification(Jid bareJid, String s) {

    }

    @Override
    public void cancelledNotification(Jid bareJid, String s) {

    }

    public static synchronized Wowitel getInstance() {
        return mInstance;
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        setConnectionStatus("authenticated");
        logError("authenticated");
        XmppHandler.getInstance(getApplicationContext()).onConnectionChanged(Wowitel.this.xmppConnection,true);
        AppSettings.sendBroadcastWithValue(Wowitel.this, "action_refresh_chat", "");
        XmppHandler.getInstance(getApplicationContext()).resendUnsent(getConnection(), getApplicationContext());

    }

    @Override
    public void connected(XMPPConnection connection) {
        setConnectionStatus("connected");
        logError("connected");
    }

    @Override
    public void connectionClosed() {
        setConnectionStatus("connectionClosed");
        logError("connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        logError("connectionClosedOnError " + e.getMessage());
        setConnectionStatus("connectionClosedOnError");
        logError("connectionClosedOnError");
    }

    @Override
    public void reconnectingIn(int seconds) {
        logError("reconnectingIn : " + String.valueOf(seconds));
        setConnectionStatus("reconnectingIn...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        logError("reconnectionFailed : " + e.getMessage());
        setConnectionStatus("reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        logError("reconnectionSuccessful");
        setConnectionStatus("reconnectionSuccessful");
    }

    /**
     * Every request gets the same tag, so all requests from here can be addressed as one group on
     * the shared queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Marks the stored message with this stanza id "sending_AK" while it is still "sending": the
     * server has acknowledged it. A message the peer's receipt already made "sent" keeps that.
     */
    public void saveSendingAck(String data) {
        DatabaseClass.getInstance(Wowitel.this.getApplicationContext()).roomDao().updateDeliveryByStanzaIdFrom("sending_AK", data, "sending");
    }

    @Override
    public void newIncomingMessage(EntityBareJid jidAddress, Message message, Chat chat) {
        logError("Handle " + message.getBody().toString() + " " + chat.getXmppAddressOfChatPartner().toString() + " " + message.getType() + " " + message.toXML());
        Log.d(TAG, jidAddress.asBareJid().toString() + " " + message.getBody().toString());
        if (message.getType().toString().equalsIgnoreCase(Message.Type.chat.toString())) {
            // The bare JID drops the resource part, so messages from any of the peer's devices
            // land in the same conversation.
            XmppHandler.getInstance(Wowitel.this).saveIncomingMessage(message.getBody().toString(), message.getFrom().asBareJid().toString());
            XmppHandler.getInstance(getApplicationContext()).addContact(message.getFrom().asBareJid().toString(), message.getFrom().asBareJid().toString(),Wowitel.this.xmppConnection);
            XmppHandler.getInstance(Wowitel.this).showNotification(message.getFrom().asBareJid().toString(),message.getBody().toString());
            AppSettings.sendBroadcastWithValue(getApplicationContext(), "action_refresh_chat", "");
        } else {
            // Non-chat messages only record when the sender was last seen
            if (DatabaseClass.getInstance(Wowitel.this.getApplicationContext()).roomDao().countReadMessagesByFatherJid(message.getFrom().asBareJid().toString()) == 0) {
                getInstance().logError("now enter here");
                ReadMessage readMessage = new ReadMessage();
                readMessage.setFatherJid(message.getFrom().asBareJid().toString());
                readMessage.setTs(System.currentTimeMillis());
                DatabaseClass.getInstance(Wowitel.this.getApplicationContext()).roomDao().insertReadMessage(readMessage);
            } else {
                getInstance().logError("now update here");
                DatabaseClass.getInstance(Wowitel.this.getApplicationContext()).roomDao().updateReadMessageTs(System.currentTimeMillis(),message.getFrom().asBareJid().toString());
            }
        }
    }

    public String getVoicePassword(){
        // Reads as an empty string when no voice password is saved.
        return PreferenceHelper.getPreferences().getString("VOICE_Password_Name", "");
    }

    public XMPPTCPConnection getConnection() {
        // Returns the current field, which is null before the first connectXmpp and after
        // disconnectXmpp.
        if(xmppConnection!=null){
            return xmppConnection;
        }
        return null;
    }

    public String getXmppStatus() {
        // The last status written by setConnectionStatus, or an empty string if none has been
        // written.
        return PreferenceHelper.getPreferences().getString("xmpp_status", "");
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    @Override
    public void pingFailed() {
        // Only records the failure through AppSettings. setupPing and disconnectXmpp clear that
        // record again.
        logError("pingFailed");
        AppSettings.savePingServerStatus(true);
    }

    /**
     * The handler posts to connectionThread's looper. connectXmpp creates a new pair for each
     * connection, and disconnectXmpp ends the thread behind the current handler.
     */
    private Handler handler = null;
    private HandlerThread connectionThread = null;

    /**
     * The posted task runs on the connection thread after its connect and login task, so the
     * disconnect cannot overtake them; it then ends that thread. With no thread yet, only the
     * field is cleared.
     */
    public void disconnectXmpp() {
        AppSettings.removePingServerStatus();
        // Kept in a final local so that the posted task closes this connection, even after
        // connectXmpp has put a new one in the field.
        final XMPPTCPConnection connection = xmppConnection;
        // Cleared at once, so getConnection and setupPing no longer see the old connection while
        // its disconnect is still queued.
        xmppConnection = null;
        // Disconnect on the connection thread's looper if it is running
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.disconnect();
                        // After the disconnect, whose close is still reported, so that a discarded
                        // connection reports nothing more.
                        connection.removeConnectionListener(Wowitel.this);
                    }
                    // The task runs on the connection thread, so this is that thread's looper.
                    // Quitting it ends the HandlerThread, and later posts to this handler are not
                    // run.
                    Looper.myLooper().quit();
                }
            });
    }

    /**
     * Called on the connection thread after login. The interval is in seconds, so the server is
     * pinged every 5 seconds, and failures come back to pingFailed.
     */
    public void setupPing(){
        AppSettings.removePingServerStatus();
        if (xmppConnection != null) {
            PingManager pingManager = PingManager.getInstanceFor(xmppConnection);
            pingManager.setPingInterval(5);
            pingManager.registerPingFailedListener(this);
        }
    }

    /**
     * Runs on whichever thread fires the event. apply writes the status asynchronously, while the
     * broadcast goes out at once.
     */
    public void setConnectionStatus(String status) {
        AppSettings.sendBroadcastWithValue(Wowitel.this, "action_protocal", status);
        Log.d(TAG, "setCurrentConnectionStatus : " + status);
        PreferenceHelper.getEditor().putString("xmpp_status", status).apply();
    }

    public void logError(String msg) {
        Log.e(TAG, msg);
    }

    public void connectXmpp(String whichUI) {
        // whichUI is only logged to show which caller asked for the connection.
        logError("connection come from : " + whichUI);
        if (AppSettings.isNetworkAvailable(Wowitel.this.getApplicationContext())) {
            try {
                String mServiceName = PreferenceHelper.getPreferences().getString("XMPP_XmppDomain_Name", "");
                String mHostName = PreferenceHelper.getPreferences().getString("XMPP_Host_Name", "");
                getInstance().logError("mServiceName : " + mServiceName);
                getInstance().logError("mHostName : " + mHostName);
                String username = PreferenceHelper.getPreferences().getString("XMPP_User_Name", "");
                String password = PreferenceHelper.getPreferences().getString("XMPP_Password_Name", "");
                getInstance().logError("mUsername : " + username);
                getInstance().logError("mPassword : ****");
                // With no saved domain nothing happens, and any existing connection is left as it
                // is.
                if (!mServiceName.equalsIgnoreCase("")) {
                    // A connection made earlier is closed first, with its thread.
                    disconnectXmpp();
                    // The required security mode makes the connection fail unless TLS is
                    // negotiated.
                    XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(mServiceName)
                            .setHost(mHostName)
                            .setResource("Wowitel")
                            .setKeystoreType(null)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                    // Connect timeout of 120000 ms, which is two minutes.
                    XMPPTCPConnectionConfiguration conf = builder.setConnectTimeout(120000).setCompressionEnabled(true).build();
                    // The same object goes into the field and into a final local that the
                    // connection thread's task captures.
                    final XMPPTCPConnection connection = xmppConnection = new XMPPTCPConnection(conf);
                    xmppConnection.setReplyTimeout(6000);
                    xmppConnection.addConnectionListener(Wowitel.this);
                    // This call sets the same reply timeout as setReplyTimeout above, so 120000 ms
                    // is the value that applies.
                    xmppConnection.setPacketReplyTimeout(120000);
                    // connect() and login() block, so they run on their own thread rather than the
                    // caller's, as the first task of its looper.
                    connectionThread = new HandlerThread("xmpp");
                    connectionThread.start();
                    handler = new Handler(connectionThread.getLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Connect to the server
                                Log.d(TAG, "Calling connect() ");
                                // The same status is set again after connect succeeds, so
                                // listeners see "connecting...." until the connected or
                                // authenticated callback replaces it.
                                setConnectionStatus("connecting....");
                                try {
                                    connection.connect();
                                    setConnectionStatus("connecting....");
                                    try {
                                        // Log into the server
                                        if (username != null && password != null) {
                                            // A successful login fires authenticated on this
                                            // object before setupPing starts the pings.
                                            connection.login(username, password);
                                            Wowitel.this.setupPing();
                                        }
                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    } catch (SmackException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (SmackException e) {
                                    Wowitel.this.logError("SmackException : " + e.getMessage());
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    Wowitel.this.logError("IOException : " + e.getMessage());
                                    e.printStackTrace();
                                } catch (XMPPException e) {
                                    Wowitel.this.logError("XMPPException : " + e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d(TAG, " login() Called ");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // A failed connect or login is reported, so the service tries again.
                            if (!connection.isAuthenticated()) {
                                setConnectionStatus("connectionClosedOnError");
                            }
                        }
                    });
                    // Run on the caller's thread just after the task is posted, possibly while
                    // connect is already under way. These managers are per connection, so they
                    // attach to the new connection only.
                    ChatManager.getInstanceFor(xmppConnection).addIncomingListener(Wowitel.this);
                    dm = DeliveryReceiptManager.getInstanceFor(xmppConnection);
                    // Outgoing messages ask for delivery receipts, and with mode always every
                    // receipt request from a peer is answered.
                    dm.autoAddDeliveryReceiptRequests();
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(Jid bareJid, Jid jid, String receiptId, Stanza stanza) {
                            Wowitel.this.logError("DeliveryReceiptManager : " + stanza.getStanzaId() + " " + receiptId);
                            // The receipt id is the stanza id of the message sent earlier. Its row
                            // becomes "sent" whatever its state was, including "sending_AK".
                            DatabaseClass.getInstance(Wowitel.this.getApplicationContext()).roomDao().updateDeliveryByStanzaId("sent",receiptId);
                        }
                    });
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
                Wowitel.this.logError(e.getMessage());
            }
        } else {
            // Without a network the existing connection is left alone, and only the status
            // changes.
            getInstance().setConnectionStatus("connectionClosed");
        }
    }

    public void startMyService() {
        Log.d(TAG, "startService called");
        // Skips the start while MyService reports itself running, so repeated calls do not start
        // it again.
        if (!MyService.running) {
            Intent serviceIntent = new Intent(this, MyService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 a service started from the background must be started as a
                // foreground service and must call startForeground soon after.
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so that code run by the later setup steps can already reach getInstance.
        mInstance = this;
        Fabric.with(this, new Crashlytics());
        // Initialised before anything that reads PreferenceHelper, including connectXmpp and
        // setConnectionStatus.
        PreferenceHelper.init(getApplicationContext());
        VolleyManager.getInstance().init(getApplicationContext());

        d.f.a.b_2 fontSetup = d.f.a.a_2.a(getApplicationContext());

        fontSetup.b("fonts/Poppins-Regular.otf");
        fontSetup.a();
    }


    public void startMyServiceViaWorker() {
        Log.d(TAG, "startServiceViaWorker called");
        String UNIQUE_WORK_NAME = "StartMyServiceViaWorker";
        WorkManager workManager = WorkManager.getInstance(this);
        // WorkManager raises periodic intervals below 15 minutes to 15 minutes, so the one-minute
        // request runs no more often than that.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.MINUTES).build();
        // With KEEP, a request under this name that is already enqueued stays, and the new one is
        // dropped, so repeated calls do not add more workers.
        workManager.enqueueUniquePeriodicWork(UNIQUE_WORK_NAME,ExistingPeriodicWorkPolicy.KEEP, myWorkRequest);
    }

    /**
     * Logout: ends the XMPP session and removes the saved XMPP and VOICE credentials, so that
     * MyService's timer does not log back in, and the login flag.
     */
    public void clearSession() {
        // The connection is dropped before the credentials are removed, so its queued disconnect
        // no longer depends on them.
        disconnectXmpp();
        // commit writes synchronously, so the keys are gone before this method returns.
        PreferenceHelper.getEditor()
                .remove("XMPP_User_Name").remove("XMPP_Password_Name").remove("XMPP_XmppDomain_Name").remove("XMPP_Host_Name")
                .remove("VOICE_extension").remove("VOICE_Password_Name").remove("VOICE_Domain_Name")
                .commit();
        // The login flag lives in the separate "Wowitel" preferences file, so it is cleared
        // through PrefsManager.
        PrefsManager.getInstance(this).clearLoginSuccess();
    }

    public void stopMyService() {
        Log.d(TAG, "stopService called");
        // Stops MyService whether or not it was running.
        stopService(new Intent(this, MyService.class));
    }
}

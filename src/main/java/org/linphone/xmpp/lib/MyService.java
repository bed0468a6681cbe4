/*
 * Foreground service that keeps the XMPP connection up. onCreate registers the network receiver,
 * connects once, and starts a timer that checks the connection every two minutes. The timer
 * reconnects when flags from AppSettings report a failed ping or a disconnect. onStartCommand
 * posts the persistent notification and asks to be restarted if killed. onDestroy undoes this: it
 * drops the notification, unregisters the receiver, broadcasts to MyReceiver, disconnects and
 * cancels the timer.
 */
package org.linphone.xmpp.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.graystork.wowitelphone.R;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.activities.MainActivity;
import org.linphone.enhancements.Wowitel;
import org.linphone.support.AppSettings;

public class MyService extends Service {
    private String logTag = "MyService";
    private String channelId = "NOTIFICATION_CHANNEL";

    private BroadcastReceiver receiver;
    /**
     * Static so other code can test it without an instance. It is true from onCreate until
     * onDestroy.
     */
    public static boolean running;
    private Timer timer;

    public MyService() {
        Log.d(logTag, "constructor called");
        running = false;
        this.timer = new Timer();
        receiver = new ConnectivityReceiver();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 26 and later, notifications need a channel, so this must run before onStartCommand
     * posts one on channelId. Creating an existing channel again with the same id does not add a
     * second one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel serviceChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * The catch covers the case where the receiver was never registered, as below API 23, where
     * onCreate registers nothing.
     */
    protected void unregisterConnectivityReceiver(){
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate called");
        this.createNotificationChannel();

        this.running = true;

        // As of Android 7.0 (API level 24), apps won't receive the
        // CONNECTIVITY_ACTION broadcast if they declare their broadcast receivers
        // in their manifest. Apps will still receive broadcasts if they register their
        // BroadcastReceiver with Context.registerReceiver() and that context is still valid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(receiver, intentFilter);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter filter = new IntentFilter();
            registerReceiver(receiver, filter);
        }

        Wowitel.getInstance().connectXmpp("[Service Side]");

      
        // Runs on the Timer's own thread, first immediately and then every 120000 ms, which is two
        // minutes.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Log.d(logTag, "run called inside scheduleAtFixedRate1");

                Wowitel.getInstance().logError("ping status:" + AppSettings.isPingServerStatus());

                // A true ping status is treated as a failed connection and triggers a reconnect.
                if (AppSettings.isPingServerStatus()) {
                    Wowitel.getInstance().logError("ping : connection status : faild");

                    Wowitel.getInstance().connectXmpp("[ping Side]");
                } else {
                    Wowitel.getInstance().logError("ping : connection status : connected");

                }

                Wowitel.getInstance().logError("final:  " + Wowitel.getInstance().getXmppStatus());

                // Checked independently of the ping flag, so a single run can call connectXmpp
                // twice.
                if (AppSettings.isXmppDisconnected()) {
                    Wowitel.getInstance().logError("Now xmpp connection start");
                    Wowitel.getInstance().connectXmpp("[Now xmpp connection start]");
                } else {
                    Wowitel.getInstance().logError("connection status : connected");

                }
            }
        }, 0, 120000);


    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy called");
        this.running = false;
        // Passing true also removes the foreground notification.
        stopForeground(true);
        this.unregisterConnectivityReceiver();


        Intent receiverIntent = new Intent(this, MyReceiver.class);
        sendBroadcast(receiverIntent);

        Wowitel.getInstance().disconnectXmpp();
        // Cancelling stops future runs, but a run already in progress finishes.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand called");
        // The same id is used on every start, so repeated start commands replace the notification
        // instead of adding another.
        int NOTIFICATION_ID = 1000;

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("Texting Service is Running")
                .setSmallIcon(com.graystork.wowitelphone.R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(com.graystork.wowitelphone.R.color.colorPrimary));

        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
}

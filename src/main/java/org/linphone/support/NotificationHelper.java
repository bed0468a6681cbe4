/*
 * Builds a high-importance notification titled with the sender, keyed by the caller's id, and
 * records that id in the Room table against the sender's extension. The same id serves as
 * notification id, PendingIntent request code and stored value. A later message with the same id
 * therefore replaces the earlier notification and its intent extras.
 */
package org.linphone.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.graystork.wowitelphone.R;

import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.NotificationId;
import org.linphone.xmpp.views.activity.ChatDashbaord;

/**
 * Posts the notification of an incoming chat message. Its tap opens ChatDashbaord, which opens the
 * chat of the "from_notification_jid" preference; the stored NotificationId lets ChatFragment
 * cancel it.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "MESSAGES";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showMessageNotification(int id, String from, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on each call; creating a channel that already exists does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, ChatDashbaord.class);
        // Needed to start an activity from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("item_id", String.valueOf(id));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // One preference holds only the latest sender; it is overwritten before the notification
        // is posted.
        PreferenceHelper.getEditor().putString("from_notification_jid", from).commit();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(from)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());

        NotificationId notificationId = new NotificationId();
        // The extension is the part before "@": "1001@d" gives "1001", and a sender without "@" is
        // stored whole.
        notificationId.setExtensionRef(from.split("@")[0]);
        notificationId.setNotificationId(String.valueOf(id));
        DatabaseClass.getInstance(context).roomDao().insertNotificationId(notificationId);
    }
}

/*
 * Reacts to broadcasts by reconnecting XMPP through the shared Wowitel instance, but only when the
 * network is available and the XMPP state reports disconnected at the same time.
 */
package org.linphone.xmpp.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.linphone.enhancements.Wowitel;
import org.linphone.support.AppSettings;

/** MyService's network receiver: when the network is back and XMPP is down, it connects again. */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isNetworkAvailable(context) && AppSettings.isXmppDisconnected()) {
            Wowitel.getInstance().connectXmpp("[ConnectivityReceiver]");
        }
    }
}

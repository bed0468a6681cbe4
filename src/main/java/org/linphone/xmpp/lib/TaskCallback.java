/*
 * Callback with one method, which XmppConnectTask calls when it finishes.
 */
package org.linphone.xmpp.lib;

public interface TaskCallback {
    void remove();
}

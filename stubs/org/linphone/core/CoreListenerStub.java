// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** Listener of a Core: override what you need. */
public class CoreListenerStub {
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }

    public void onNotifyReceived(Core core, Event event, String eventName, Content content) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}

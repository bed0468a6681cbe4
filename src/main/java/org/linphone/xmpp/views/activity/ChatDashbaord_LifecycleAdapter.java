/*
 * Routes lifecycle events to ChatDashbaord: ON_START calls onMoveToForeground and ON_STOP calls
 * onMoveToBackground, each once per event if the logger is absent or approves it.
 */
package org.linphone.xmpp.views.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ChatDashbaord_LifecycleAdapter implements GeneratedAdapter { final ChatDashbaord mReceiver; ChatDashbaord_LifecycleAdapter(ChatDashbaord receiver) { mReceiver = receiver; }  @Override public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) 
{ boolean hasLogger = logger != null; 
	// Neither method is bound to ON_ANY, so that pass does nothing.
	if (onAny) { return; } 
	if (event == Lifecycle.Event.ON_START) { if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) { mReceiver.onMoveToForeground(); } return; } if (event == Lifecycle.Event.ON_STOP) { if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) { mReceiver.onMoveToBackground(); } return; } } }

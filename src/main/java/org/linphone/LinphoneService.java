/*
 * Publishes itself through a static field only after the Core has started, so isReady() and
 * getContext() (null otherwise) tell other code whether the service is running. onBind returns
 * null: the service is only started, never bound.
 */
package org.linphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the SIP Core: it starts it (the accounts register) when the service is created. isReady()
 * is true from then until the service is destroyed.
 */
public class LinphoneService extends Service {
    private static LinphoneService instance;

    public static boolean isReady() {
        return instance != null;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.getCore().start();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so isReady() turns false as teardown begins; the Core
        // itself stays held by CoreManager.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

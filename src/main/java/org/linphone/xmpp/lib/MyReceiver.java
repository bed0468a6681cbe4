/*
 * Enqueues a one-time MyWorker job through WorkManager whenever a broadcast reaches it. MyService
 * sends it an explicit broadcast from onDestroy.
 */
package org.linphone.xmpp.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class MyReceiver extends BroadcastReceiver {
    private String tag = "MyReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive called");

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .build();

        // WorkManager keeps the request and runs it even if this receiver's process ends.
        WorkManager mWorkManager = WorkManager.getInstance(context);
        mWorkManager.enqueue(workRequest);

    }
}

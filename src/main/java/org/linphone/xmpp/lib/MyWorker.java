/*
 * A WorkManager job whose only work is to ask the shared Wowitel instance to start MyService; it
 * reports success every time, so WorkManager never retries it.
 */
package org.linphone.xmpp.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.linphone.enhancements.Wowitel;

/** Starts MyService again; MyReceiver and Wowitel.startMyServiceViaWorker enqueue it. */
public class MyWorker extends Worker {
    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Wowitel.getInstance().startMyService();
        return Result.success();
    }
}

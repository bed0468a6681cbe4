/*
 * AsyncTask whose background step does no work and returns null. Afterwards, onPostExecute runs on
 * the main thread and calls the TaskCallback's remove. The constructor stores the callback, which
 * must be non-null.
 */
package org.linphone.xmpp.lib;

import android.app.Activity;
import android.os.AsyncTask;

import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectTask extends AsyncTask<XMPPConnection, Integer, Void> {
    private TaskCallback listener;
    private Activity activity;



    public XmppConnectTask(Activity _activity, TaskCallback _listener) {
        this.listener = _listener;
        activity = _activity;
    }

    @Override
    protected Void doInBackground(XMPPConnection... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs only after doInBackground returns, and not at all if the task was cancelled.
        this.listener.remove();
    }
}

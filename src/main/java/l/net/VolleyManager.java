/*
 * Holds a single Volley RequestQueue, created on first use from the context given to init, plus
 * the shared JSON array that ApiRequest appends history to.
 */
package l.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

public class VolleyManager {
    public static final String TAG = "c";

    private static final VolleyManager INSTANCE = new VolleyManager();
    public static final JSONArray history = new JSONArray();
    public static RequestQueue requestQueue = null;
    private Context context;

    private VolleyManager() {
    }

    public static synchronized VolleyManager getInstance() {
        return INSTANCE;
    }

    public <T> void add(Request<T> request) {
        if (request != null) {
            // The fixed tag lets all queued requests be cancelled together with cancelAll(TAG).
            // Null requests, as returned by ApiRequest.send, are ignored.
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the context stored by init, so init has to run before the first add.
            requestQueue = Volley.newRequestQueue(this.context);
        }
        return requestQueue;
    }

    public VolleyManager init(Context context) {
        this.context = context;
        AppPrefs.getInstance(context);
        return this;
    }
}

package l.net;

import android.content.Context;

import d.a.a.n;
import d.a.a.o;

import org.json.JSONArray;

public class VolleyManager {
    public static final String TAG = "c";

    private static final VolleyManager INSTANCE = new VolleyManager();
    public static final JSONArray history = new JSONArray();
    public static o requestQueue = null;
    private Context context;

    private VolleyManager() {
    }

    public static synchronized VolleyManager getInstance() {
        return INSTANCE;
    }

    public <T> void add(n<T> request) {
        if (request != null) {
            // Every added request gets the same tag, "c".
            request.q0(TAG);
            getRequestQueue().a(request);
        }
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            // Built once from the context given to init. Call init before the first add; later
            // init calls never rebuild it.
            requestQueue = d.a.a.w.n.a(this.context);
        }
        return requestQueue;
    }

    public VolleyManager init(Context context) {
        this.context = context;
        AppPrefs.getInstance(context);
        return this;
    }
}

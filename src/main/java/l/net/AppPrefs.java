/*
 * Keeps one shared instance and opens the app's SharedPreferences, named after the package in mode
 * 0, on the first call with a context. Each call also replaces the stored context, and a null
 * context throws.
 */
package l.net;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private static final AppPrefs appPrefs = new AppPrefs();
    private static SharedPreferences prefs;
    public static Context appContext;

    private AppPrefs() {
    }

    public static AppPrefs getInstance(Context context) {
        appContext = context;
        if (context != null) {
            if (prefs == null) {
                prefs = context.getSharedPreferences(context.getPackageName(), 0);
            }
            return appPrefs;
        }
        throw new IllegalStateException("context == null");
    }
}

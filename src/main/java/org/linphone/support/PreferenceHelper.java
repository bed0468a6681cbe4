/*
 * Holds one process-wide SharedPreferences, opened in private mode under the package name, and
 * hands out both it and fresh editors on it.
 */
package org.linphone.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file (the one l.net.AppPrefs opens too). init must run first;
 * Wowitel.onCreate calls it.
 */
public class PreferenceHelper {
    /**
     * Null until init runs, so getPreferences returns null before then and getEditor throws a
     * NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /** A new editor on each call: end each chain with apply or commit. */
    public static SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }
}

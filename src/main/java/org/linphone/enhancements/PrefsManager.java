/*
 * Keeps a single lazily created PrefsManager over the "Wowitel" SharedPreferences file. The
 * preferences and editor are static, so getInstance and the public constructor both replace them
 * from the context they are given, and every instance works on the same pair. Each put or remove
 * is committed synchronously at once.
 */
package org.linphone.enhancements;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    /**
     * Created only by getInstance through the private constructor; the public constructor does not
     * set it.
     */
    private static PrefsManager instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static int mode = Context.MODE_PRIVATE;

    public PrefsManager(final Context context){
        preferences = context.getSharedPreferences("Wowitel", mode);
        editor = preferences.edit();
        editor.commit();
    }

    public static PrefsManager getInstance(final Context context){
        preferences = context.getSharedPreferences("Wowitel", mode);
        editor = preferences.edit();
        editor.commit();
        if(instance == null)
            instance = new PrefsManager();
        return instance;
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return preferences.getString(key, "");
    }

    public void clearLoginSuccess(){
        editor.remove("loginSuccess");
        editor.commit();
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    private PrefsManager() {}
}

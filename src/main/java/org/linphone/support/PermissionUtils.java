/*
 * Stores a per-permission "asked" flag in the private GENERIC_PREFERENCES file and combines it
 * with the system's rationale state to detect a permanently blocked permission.
 */
package org.linphone.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PermissionUtils {

    public static void setPermissionFlag(Context context, String permission) {
        SharedPreferences genPrefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = genPrefs.edit();
        editor.putBoolean(permission, true);
        editor.commit();
    }

    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // Returns true when the flag and the rationale differ. For example, flag true with no
        // rationale gives true, while both true or both false give false.
        return getPermissionFlag(activity, permission) != activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean getPermissionFlag(Context context, String permission) {
        SharedPreferences genPrefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        return genPrefs.getBoolean(permission, false);
    }
}

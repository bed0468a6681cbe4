/*
 * Static helpers that keep small app flags and values in the shared preference store from
 * PreferenceHelper, such as call status, background time, contact search text, mute and speaker
 * state and whether the permission explanation was shown. Most values come as save, read and
 * remove methods that write straight away. Other helpers check network and XMPP connection state,
 * ask for contacts and microphone permissions, and fall back to the app's settings screen when
 * PermissionUtils reports a permanent denial. The rest copy extension mappings from JSON into the
 * database, count messages since a stored per-contact marker, send and receive broadcasts tagged
 * with a category, hide the keyboard and crop bitmaps to circles. The class keeps no instance
 * state, so callers share data only through preferences, the database and the static contact
 * manager field.
 */
package org.linphone.support;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.contacts.ContactsManager;
import org.linphone.enhancements.Wowitel;
import org.linphone.xmpp.roomdatabase.DatabaseClass;
import org.linphone.xmpp.roomdatabase.entity.ExtensionMapping;

public class AppSettings {
    /**
     * Static, so every caller shares one reference; it stays null until some caller assigns it.
     */
    public static ContactsManager contactManager;

    /**
     * Builds "@" plus the stored XMPP_Host_Name. With no host saved it returns just "@", so a user
     * name with this suffix appended becomes "user@".
     */
    public static final String getXmppDomainSuffix() {
        return "@" + PreferenceHelper
                .getPreferences()
                .getString("XMPP_Host_Name", "");
    }

    /**
     * Fixed fallback that getMessageCount passes to Long.parseLong when a contact has no stored
     * marker, so it must stay a plain decimal long or that parse throws.
     */
    public static final String getDefaultKeySuffix() {
        return "1627381665445";
    }

    /**
     * Stores the current wall-clock millis, which isBackgroundTimeExceeded reads and then removes;
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public static void saveBackgroundTime() {
        PreferenceHelper
                .getEditor()
                .putLong("setBackgroundTime", System.currentTimeMillis())
                .commit();
    }

    public static void saveCallStatus(String callStatus) {
        PreferenceHelper
                .getEditor()
                .putString("setCallStatus", callStatus)
                .commit();
    }

    /**
     * Check is network available
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // A null context returns false instead of throwing.
        if (ctx != null) {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case falls
            // through to false.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null) {
                // Only Wi-Fi and mobile count as available, so any other active type, such as
                // Ethernet, also returns false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Store extension mappings from the "map" JSON object into the database
     */
    public static void storeContactsFromJson(JSONObject jsonObject, Context curActivity) {
        // Collects only the extensions not yet in the database and inserts them in one batch;
        // input with no "map" key inserts nothing.
        List<ExtensionMapping> extensionList = new ArrayList<>();
        if (jsonObject.has("map")) {
            try {
                JSONObject map = jsonObject.getJSONObject("map");
                String jsonStr = map.toString();
                JsonParser jsonParser = new JsonParser();
                // Gson parses a string copy of the map only to walk its keys, while each value is
                // still read from the org.json object. Example:
                // {"map":{"101":{"phone_number":"5"},"102":{}}} gives 101 -> "5" and 102 ->
                // "not_found_mobile_number".
                for (Map.Entry<String, JsonElement> object : jsonParser.parse(jsonStr).getAsJsonObject().entrySet()) {
                    System.out.println(object.getKey());
                    Log.d("dfd", object.getKey());
                    ExtensionMapping extensionMapping = new ExtensionMapping();
                    extensionMapping.setExtension(object.getKey());

                    // getJSONObject throws JSONException when a value is not an object, and the
                    // catch then ends the loop; mappings gathered before that point are still
                    // inserted below.
                    JSONObject entry = map.getJSONObject(object.getKey());
                    if (entry.has("phone_number"))
                        extensionMapping.setMobileNumber(entry.getString("phone_number"));
                    else
                        extensionMapping.setMobileNumber("not_found_mobile_number");

                    // One count query per key, where 0 means the extension is new. An extension
                    // that is already stored is skipped rather than updated, so a changed
                    // phone_number for it is never written.
                    int count = DatabaseClass.getInstance(curActivity).roomDao().getExtensionCount(extensionMapping.getExtension());
                    if (count == 0)
                        extensionList.add(extensionMapping);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When nothing new was found, both the insert and the log are skipped.
        if (extensionList.size() != 0) {
            DatabaseClass.getInstance(curActivity).roomDao().insertExtensions(extensionList);
            Wowitel.getInstance().logError("Extenstion store into db.");
        }
    }

    /**
     * Get message count for the given contact
     */
    public static int getMessageCount(String contactId, Context activityContext) {
        // The key is user@host with contactId appended and no separator between them; for example,
        // user "u", host "h" and contact "c" give "u@hc".
        String mapKey = PreferenceHelper.getPreferences().getString("XMPP_User_Name", "") + "@" + PreferenceHelper.getPreferences().getString("XMPP_Host_Name", "");
        mapKey += contactId;
        Log.d("holder_make_key", mapKey);

        String pop;
        // If the stored marker is missing or empty, the fallback from getDefaultKeySuffix is used;
        // a stored value that is not numeric makes Long.parseLong throw NumberFormatException.
        if (PreferenceHelper.getPreferences().getString(mapKey, "").length() != 0) {
            pop = PreferenceHelper.getPreferences().getString(mapKey, "");
        } else {
            pop = AppSettings.getDefaultKeySuffix();
        }

        // The result is whatever countMessagesSince returns for the parsed marker and this
        // contactId.
        int count = DatabaseClass.getInstance(activityContext).roomDao().countMessagesSince(Long.parseLong(pop), contactId);
        Wowitel.getInstance().logError("Message_COUNT : " + count);
        return count;
    }

    /**
     * Returns {"ts":"<millis>"} for the moment five days before now, with the millis stored as a
     * string rather than a number. Calendar.add crosses month and year boundaries, so on January
     * 3rd the result falls in late December.
     */
    public static String buildTimestampJson() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -5);
        String timeStamp = null;
        JSONObject jsonObject = new JSONObject();
        try {
            timeStamp = String.valueOf(calendar.getTimeInMillis());
            jsonObject.put("ts", timeStamp);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if put throws JSONException, in which case callers get an empty string.
        return "";
    }

    /**
     * Explains why a permission is needed and offers to open this app's page in system settings,
     * where the user can grant a permission the system no longer asks for.
     */
    public static void showPermanentlyDeniedDialog(String permissionName, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Callers pass names with a trailing space, such as "Contacts " and "Microphone ". The
        // equals check relies on that space, and so does the plain concatenation, which gives
        // "Microphone permission is needed."
        builder.setMessage((permissionName.equals("Contacts ") ? "Telephone numbers from contacts are used to initiate voice calls and are checked to see if they are linked to an existing TALKWAVE account to allow for texting. The contact information is not used beyond these functions and checks." : permissionName + "permission is needed.") + "\n\nSettings screen -> Select Permissions -> Enable permission");
        // The dialog cannot be dismissed with Back or an outside tap, so the user must pick a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI "package:<this app's package>" points the details screen at this app.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Check Contact Permission
     */
    public static boolean checkContactsPermission(Activity activity) {
        // Returns true only if the permission is already granted. Otherwise it starts a request or
        // shows the settings dialog and returns false, and the grant arrives later through the
        // activity's permission result with request code 1000.
        try {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // isPermanentlyDenied compares the stored "asked" flag with the system's rationale
                // state to spot a blocked permission.
                if (PermissionUtils.isPermanentlyDenied(activity, Manifest.permission.READ_CONTACTS)) {
                    showPermanentlyDeniedDialog("Contacts ", activity);
                } else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1000);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1000);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The flow depends on a preference that is set once. The first call only shows the explanation
     * and records that it was shown, without requesting anything. Later calls do nothing if the
     * permission is granted, show the explanation and request with code 1 if the system wants a
     * rationale, and otherwise request with code 1000 or send the user to settings.
     */
    public static void showContactsPermissionDialog(final Activity activity) {
        if (!isPopMessageForPermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Telephone numbers from contacts are used to initiate voice calls and are checked to see if they are linked to an existing TALKWAVE account to allow for texting. The contact information is not used beyond these functions and checks.");
            builder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(activity.getResources().getString(android.R.string.cancel), null);
            builder.show();
            // Recorded right after show() rather than on a button, so the first explanation
            // appears only once whichever button is tapped.
            AppSettings.savePopMessageForPermission();
        } else if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            Wowitel.getInstance().logError("checkSelfPermission");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
            Wowitel.getInstance().logError("shouldShowRequestPermissionRationale");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Telephone numbers from contacts are used to initiate voice calls and are checked to see if they are linked to an existing TALKWAVE account to allow for texting. The contact information is not used beyond these functions and checks.");
            builder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Records that the permission has been asked, which isPermanentlyDenied needs
                    // in order to tell a blocked permission from a first request.
                    PermissionUtils.setPermissionFlag(activity, Manifest.permission.READ_CONTACTS);
                    // This path uses request code 1 while the others use 1000, so result handlers
                    // see a different code depending on the path taken.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(android.R.string.cancel), null);
            builder.show();
        } else {
            Wowitel.getInstance().logError("other");
            if (Build.VERSION.SDK_INT >= 23) {
                if (PermissionUtils.isPermanentlyDenied(activity, Manifest.permission.READ_CONTACTS)) {
                    showPermanentlyDeniedDialog("Contacts ", activity);
                } else {
                    Wowitel.getInstance().logError("request");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1000);
                }
            } else {
                Wowitel.getInstance().logError("request");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1000);
            }
        }
    }

    /**
     * 111 marks "not recorded", and isBackgroundTimeExceeded compares against it.
     */
    public static long getBackgroundTime() {
        return PreferenceHelper
                .getPreferences()
                .getLong("setBackgroundTime", 111);
    }

    public static void removeBackgroundTime() {
        PreferenceHelper
                .getEditor()
                .remove("setBackgroundTime")
                .commit();
    }

    public static String getCallStatus() {
        return PreferenceHelper
                .getPreferences()
                .getString("setCallStatus", "");
    }

    public static boolean checkMicrophonePermission(Activity activity) {
        try {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else if (Build.VERSION.SDK_INT >= 23) {
                if (PermissionUtils.isPermanentlyDenied(activity, Manifest.permission.RECORD_AUDIO)) {
                    showPermanentlyDeniedDialog("Microphone ", activity);
                } else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 999);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 999);
        } catch (Exception e) {

        }
        return false;
    }


    public static String getContactNumberOnly() {
        return PreferenceHelper
                .getPreferences()
                .getString("setContactNumberOnly", "");
    }

    /**
     * Can be read only once: it returns the saved search and then clears it, so a second call
     * returns "".
     */
    public static String popContactSearch() {
        String search = PreferenceHelper
                .getPreferences()
                .getString("ContactSearch", "");
        clearContactSearch();
        return search;
    }


    public static String getCountryCodeIso() {
        return PreferenceHelper
                .getPreferences()
                .getString("setCountryCodeIso", "");
    }

    public static void removeContactNumberOnly() {
        PreferenceHelper
                .getEditor()
                .remove("setContactNumberOnly")
                .commit();
    }

    public static void saveContactNumberOnly(String contactNumberOnly) {
        PreferenceHelper
                .getEditor()
                .putString("setContactNumberOnly", contactNumberOnly)
                .commit();
    }

    /**
     * Stores "" instead of removing the key; readers see the same empty default either way.
     */
    public static void clearContactSearch() {
        PreferenceHelper
                .getEditor()
                .putString("ContactSearch", "")
                .commit();
    }

    public static void saveContactSearch(String contactNumberOnly) {
        PreferenceHelper
                .getEditor()
                .putString("ContactSearch", contactNumberOnly)
                .commit();
    }

    public static void saveCountryCodeIso(String countryCodeIso) {
        PreferenceHelper
                .getEditor()
                .putString("setCountryCodeIso", countryCodeIso)
                .commit();
    }

    public static boolean isBackFromCallLog() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("setBackFromCallLog", false);
    }

    public static void removeBackFromCallLog() {
        PreferenceHelper
                .getEditor()
                .remove("setBackFromCallLog")
                .commit();
    }

    public static void saveBackFromCallLog(boolean backFromCallLog) {
        PreferenceHelper
                .getEditor()
                .putBoolean("setBackFromCallLog", backFromCallLog)
                .commit();
    }

    public static boolean isContactDetailsPage() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("setIsContactDetailsPage", false);
    }

    public static void removeIsContactDetailsPage() {
        PreferenceHelper
                .getEditor()
                .remove("setIsContactDetailsPage")
                .commit();
    }

    /**
     * Can only set true; removeIsContactDetailsPage is the only way back to false.
     */
    public static void saveIsContactDetailsPage() {
        PreferenceHelper
                .getEditor()
                .putBoolean("setIsContactDetailsPage", true)
                .commit();
    }

    public static final boolean isMessageHasSent() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("messageHasSent", false);
    }

    /**
     * apply() writes to disk asynchronously, unlike the commit() used by most setters here, but
     * isMessageHasSent sees the new value at once because the in-memory copy is updated first.
     */
    public static final void markMessageSent() {
        PreferenceHelper
                .getEditor()
                .putBoolean("messageHasSent", true)
                .apply();
    }

    /**
     * Sends an implicit broadcast with the string in the "value" extra. CATEGORY_DEFAULT is added
     * because receivers registered through registerActionReceiver use filters that require it.
     */
    public static void sendBroadcastWithValue(Context activity, String action, String value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("value", value);
        activity.sendBroadcast(intent);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 puts neither the HIDE_IMPLICIT_ONLY nor the HIDE_NOT_ALWAYS limit on the hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The filter matches the action plus CATEGORY_DEFAULT, which is what sendBroadcastWithValue
     * sends.
     */
    public static void registerActionReceiver(BroadcastReceiver broadcastReceiver,
                                              Activity activity,
                                              String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application context, so the receiver outlives the activity until it is
        // unregistered through that same application context.
        activity.getApplicationContext().registerReceiver(broadcastReceiver, filter);
    }

    public static boolean isMuteCall() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("isMuteCall", false);
    }

    public static String getActiveJsiNotification() {
        return PreferenceHelper
                .getPreferences()
                .getString("active_jsi_notification", "");
    }

    public static void removeActiveJsiNotification() {
        PreferenceHelper
                .getEditor()
                .remove("active_jsi_notification")
                .apply();
    }

    /**
     * Like the other ping and notification setters, this uses apply(), so the disk write happens
     * in the background.
     */
    public static void removePingServerStatus() {
        PreferenceHelper
                .getEditor()
                .remove("setPingServerStatus")
                .apply();
    }

    public static void saveIsMuteCall(boolean isMuteCall) {
        PreferenceHelper
                .getEditor()
                .putBoolean("isMuteCall", isMuteCall)
                .commit();
    }

    public static void saveActiveJsiNotification(String active_jsi_notification) {
        PreferenceHelper
                .getEditor()
                .putString("active_jsi_notification", active_jsi_notification)
                .apply();
    }

    public static void savePingServerStatus(boolean ping_server_status) {
        PreferenceHelper
                .getEditor()
                .putBoolean("setPingServerStatus", ping_server_status)
                .apply();
    }

    public static boolean isPingServerStatus() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("setPingServerStatus", false);
    }

    public static boolean isPopMessageForPermission() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("setPopMessageForPermission", false);
    }

    /**
     * Once set, showContactsPermissionDialog skips its first-time explanation; no method in this
     * class sets it back to false.
     */
    public static void savePopMessageForPermission() {
        PreferenceHelper
                .getEditor()
                .putBoolean("setPopMessageForPermission", true)
                .commit();
    }

    public static boolean isSpeaker() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("isSpeaker", false);
    }

    public static void saveIsSpeaker(boolean isSpeaker) {
        PreferenceHelper
                .getEditor()
                .putBoolean("isSpeaker", isSpeaker)
                .commit();
    }

    public static void saveAppIsBackground(boolean appIsBackground) {
        PreferenceHelper
                .getEditor()
                .putBoolean("appIsBackground", appIsBackground)
                .commit();
    }

    /**
     * Reads the saved background time and removes it, so only the first call after a stored time
     * can return true. Example: 200,000 ms elapsed gives 3 minutes and true, while 179,999 ms
     * gives 2 minutes and false.
     */
    public static boolean isBackgroundTimeExceeded() {
        long startTime = AppSettings.getBackgroundTime();
        // With the sentinel 111, meaning no time was recorded, the result is false and nothing is
        // removed.
        if (startTime != 111) {
            long today = (System.currentTimeMillis());
            long mills = today - startTime;

            // Integer division drops partial minutes.
            long Minutes = mills / (60 * 1000);
            // The time is removed before the threshold check, whatever the result.
            AppSettings.removeBackgroundTime();
            if (Minutes >= 3)
                return true;
        }
        return false;
    }

    /**
     * Returns true only when a connection object exists and the status matches one of the two
     * closed values, ignoring case. With no connection it returns false.
     */
    public static boolean isXmppSessionClosed() {
        if (Wowitel.getInstance().getConnection() != null)
            return Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("connectionClosed") ||
                    Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("connectionClosedOnError");
        return false;
    }

    public static void saveIsOneTimeRun(boolean isOneTimeRun) {
        PreferenceHelper
                .getEditor()
                .putBoolean("setisOneTimeRun", isOneTimeRun)
                .commit();
    }

    public static boolean isOneTimeRun() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("setisOneTimeRun", false);
    }

    public static boolean isAppBackground() {
        return PreferenceHelper
                .getPreferences()
                .getBoolean("appIsBackground", false);
    }

    /**
     * Unlike isXmppSessionClosed, a missing connection counts as disconnected here, and the status
     * strings are checked only when a connection exists.
     */
    public static boolean isXmppDisconnected() {
        return Wowitel.getInstance().getConnection() == null ||
                Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("connectionClosed") ||
                Wowitel.getInstance().getXmppStatus().equalsIgnoreCase("connectionClosedOnError");
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which pixels outside the circle are
     * transparent; the source bitmap is not changed.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Cut a circle
        canvas.drawARGB(0, 0, 0, 0);
        // Any opaque colour would work, because SRC_IN uses only the circle's alpha as the mask
        // and this grey never appears in the output.
        paint.setColor(0xff424242);
        // The circle is centred with a radius of half the width. For a 200x100 source the radius
        // of 100 goes past the top and bottom, so the output is a circle with its top and bottom
        // cut off. For odd sizes, integer division drops the half pixel.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        // Draw source bitmap using circle as mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used for source and destination, so the image is drawn 1:1 without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}

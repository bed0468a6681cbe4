// Stand-in for the Crashlytics kit of the Fabric SDK (not served): see io.fabric.sdk.android.Fabric.
package com.crashlytics.android;

/**
 * No members here, unlike the real Crashlytics kit, which has static logging calls.
 */
public class Crashlytics {
}

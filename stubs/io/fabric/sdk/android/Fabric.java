// Stand-in for the Fabric crash-reporting SDK (not served): it only lets the app's code run; no
// report leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Does nothing here; the real Fabric.with starts each given kit and returns the Fabric
     * instance.
     */
    public static void with(Context context, Object... kits) {
    }
}

// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core.tools;

import java.util.Arrays;

/** The engine's logger: writes its arguments to the Android log. */
public class Log {
    public static void e(Object... objects) {
        android.util.Log.e("Linphone", Arrays.toString(objects));
    }
}

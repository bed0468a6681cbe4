/*
 * Creates the process's single SIP Core lazily under a class lock. Its config file is linphonerc
 * in the app's files directory, and Wowitel's instance is its context. It does not start the Core;
 * LinphoneService does that.
 */
package org.linphone;

import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.enhancements.Wowitel;

/**
 * Holds the one SIP Core of the process. It is created from the application's context on first
 * use, so a screen resumed before LinphoneService runs finds it too.
 */
public class CoreManager {
    private static Core core;

    public static synchronized Core getCore() {
        if (core == null) {
            core = Factory.instance().createCore(Wowitel.getInstance().getFilesDir() + "/linphonerc", null, Wowitel.getInstance());
        }
        return core;
    }
}

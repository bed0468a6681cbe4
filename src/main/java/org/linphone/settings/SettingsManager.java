/*
 * Stateless singleton whose every call re-reads the Core's proxy config list, so an index is valid
 * only while that list is unchanged.
 */
package org.linphone.settings;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

/** The SIP accounts by index, in the core's list order. */
public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    private ProxyConfig getAccount(int index) {
        // An index outside the list throws ArrayIndexOutOfBoundsException; MySettingsActivity
        // checks getAccountCount first.
        return CoreManager.getCore().getProxyConfigList()[index];
    }

    public int getAccountCount() {
        return CoreManager.getCore().getProxyConfigList().length;
    }

    /** -1 when there is no default account. */
    public int getDefaultAccountIndex() {
        Core core = CoreManager.getCore();
        ProxyConfig[] accounts = core.getProxyConfigList();
        for (int i = 0; i < accounts.length; i++) {
            // Compares by reference: with list [A, B] and default B, it returns 1.
            if (accounts[i] == core.getDefaultProxyConfig()) return i;
        }
        return -1;
    }

    public String getUsername(int index) {
        return getAccount(index).getIdentityAddress().getUsername();
    }

    public String getDomain(int index) {
        return getAccount(index).getIdentityAddress().getDomain();
    }
}

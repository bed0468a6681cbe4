// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** Creates the engine's objects. */
public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    /** A core that keeps its accounts in configPath; factoryConfigPath and context are not read. */
    public Core createCore(String configPath, String factoryConfigPath, Object context) {
        return new Core(configPath);
    }

    public Address createAddress(String address) {
        return new Address(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        // userid, ha1 and realm are dropped here, while the real factory keeps all six fields.
        return new AuthInfo(username, passwd, domain);
    }
}

// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** The credentials of one account. */
public class AuthInfo {
    /**
     * No getters here, unlike the engine's AuthInfo.
     */
    final String username;
    final String password;
    final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }
}

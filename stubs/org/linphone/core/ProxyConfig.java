// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** One SIP account: its identity and its registration state. */
public class ProxyConfig {
    private Address identity;
    RegistrationState state = RegistrationState.None;

    ProxyConfig() {
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public RegistrationState getState() {
        return state;
    }
}

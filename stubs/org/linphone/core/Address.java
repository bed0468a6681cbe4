// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** A SIP address, written sip:username@domain or "Display name" <sip:username@domain>. */
public class Address {
    private final String displayName;
    private final String username;
    private final String domain;

    Address(String text) {
        String uri = text.trim();
        int open = uri.indexOf('<');
        String name = null;
        if (open >= 0) {
            name = uri.substring(0, open).replace("\"", "").trim();
            uri = uri.substring(open + 1, uri.indexOf('>', open));
        }
        displayName = name == null || name.isEmpty() ? null : name;
        if (uri.startsWith("sip:")) uri = uri.substring(4);
        int at = uri.indexOf('@');
        username = at < 0 ? null : uri.substring(0, at);
        // A port or ;parameters stay in the domain here, e.g. sip:bob@host:5060 gives host:5060,
        // whereas the engine's Address keeps the port apart.
        domain = uri.substring(at + 1);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        return "sip:" + (username == null ? "" : username + "@") + domain;
    }
}

// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** The body of a SIP message with its MIME type, e.g. application/simple-message-summary. */
public class Content {
    private final String type;
    private final String subtype;
    private final String body;

    public Content(String type, String subtype, String body) {
        this.type = type;
        this.subtype = subtype;
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public int getSize() {
        // Counts chars, while the engine counts bytes, so a non-ASCII body gives a different size.
        return body.length();
    }

    public String getStringBuffer() {
        return body;
    }
}

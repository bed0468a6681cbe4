// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** A SIP event subscription (e.g. message-summary) that a NOTIFY belongs to. */
public class Event {
    Event() {
    }
}

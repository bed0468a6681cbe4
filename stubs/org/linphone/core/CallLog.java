// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** The record of one ended call. */
public class CallLog {
    /**
     * Only these three; the engine's log also gives duration and start date.
     */
    private final Address remoteAddress;
    private final Call.Dir dir;
    private final Call.Status status;

    CallLog(Address remoteAddress, Call.Dir dir, Call.Status status) {
        this.remoteAddress = remoteAddress;
        this.dir = dir;
        this.status = status;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Call.Status getStatus() {
        return status;
    }
}

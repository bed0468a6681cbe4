// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/**
 * One call. No SIP peer can answer here: an outgoing call rings until it is terminated, then ends
 * and leaves an Aborted entry in the core's call logs.
 */
public class Call {
    /**
     * Only the states of an unanswered outgoing call; the engine's enum also has Connected,
     * StreamsRunning, Error and others.
     */
    public enum State {
        Idle,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        End,
        Released
    }

    public enum Dir {
        Outgoing,
        Incoming
    }

    public enum Status {
        Success,
        Aborted,
        Missed,
        Declined
    }

    private final Core core;
    private final Address remoteAddress;
    private final CallParams params = new CallParams();
    private State state = State.Idle;

    Call(Core core, Address remoteAddress) {
        this.core = core;
        this.remoteAddress = remoteAddress;
    }

    void setState(State state, String message) {
        this.state = state;
        core.callStateChanged(this, state, message);
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public void terminate() {
        if (state == State.End || state == State.Released) return;
        core.ended(this, new CallLog(remoteAddress, Dir.Outgoing, Status.Aborted));
    }
}

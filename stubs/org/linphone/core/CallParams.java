// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/**
 * A call's current parameters. The stand-in has no camera and no peer: it reports a 640x480
 * camera for the sent video and 640x480 for the received one.
 */
public class CallParams {
    /**
     * Fixed here, where the engine reports the negotiated sizes.
     */
    private final VideoDefinition sent = new VideoDefinition(640, 480);
    private final VideoDefinition received = new VideoDefinition(640, 480);

    public VideoDefinition getSentVideoDefinition() {
        return sent;
    }

    public VideoDefinition getReceivedVideoDefinition() {
        return received;
    }
}

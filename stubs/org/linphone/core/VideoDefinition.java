// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

/** A video size in pixels. */
public class VideoDefinition {
    private final int width;
    private final int height;

    VideoDefinition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

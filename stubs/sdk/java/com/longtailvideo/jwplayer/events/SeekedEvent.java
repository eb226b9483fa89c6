// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.events;

/**
 * A seek has finished at position, in seconds.
 */
public class SeekedEvent {

    private final double position;

    public SeekedEvent(double position) {
        this.position = position;
    }

    public double getPosition() {
        return position;
    }
}

// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.events;

/**
 * The item could not be played; the message says why.
 */
public class ErrorEvent {

    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.events;

/**
 * The first frame of the item is on screen.
 */
public class FirstFrameEvent {
}

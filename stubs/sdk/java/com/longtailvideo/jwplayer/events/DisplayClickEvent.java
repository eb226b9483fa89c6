// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.events;

/**
 * The user tapped the video area.
 */
public class DisplayClickEvent {
}

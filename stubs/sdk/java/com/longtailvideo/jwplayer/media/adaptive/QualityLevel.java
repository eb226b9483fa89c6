// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.media.adaptive;

/**
 * One rendition of an adaptive stream: a label such as "720p" and its bitrate in bits/s.
 */
public class QualityLevel {

    private final String label;
    private final int bitrate;

    public QualityLevel(String label, int bitrate) {
        this.label = label;
        this.bitrate = bitrate;
    }

    public String getLabel() {
        return label;
    }

    public int getBitrate() {
        return bitrate;
    }
}

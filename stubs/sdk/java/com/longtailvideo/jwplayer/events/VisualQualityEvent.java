// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;

/**
 * The rendition now playing, and whether the player chose it (AUTO) or the user did (MANUAL).
 */
public class VisualQualityEvent {

    public enum Mode {
        AUTO, MANUAL
    }

    private final QualityLevel qualityLevel;
    private final Mode mode;

    public VisualQualityEvent(QualityLevel qualityLevel, Mode mode) {
        this.qualityLevel = qualityLevel;
        this.mode = mode;
    }

    public QualityLevel getQualityLevel() {
        return qualityLevel;
    }

    public Mode getMode() {
        return mode;
    }
}

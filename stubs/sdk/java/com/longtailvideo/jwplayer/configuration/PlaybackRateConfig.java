// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.configuration;

/**
 * The playback speeds the player may offer, 1.0 being normal speed.
 */
public class PlaybackRateConfig {

    private final float[] playbackRates;

    private PlaybackRateConfig(float[] playbackRates) {
        this.playbackRates = playbackRates == null ? new float[]{1.0f} : playbackRates.clone();
    }

    public static class Factory {
        public static PlaybackRateConfig createPlaybackRateConfig(float[] playbackRates) {
            return new PlaybackRateConfig(playbackRates);
        }
    }
}

// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What JWPlayerView.setup plays: the playlist, the offered speeds, the skin and the surface choice.
 */
public class PlayerConfig {

    private final List<PlaylistItem> playlist;
    private final PlaybackRateConfig playbackRateConfig;
    private final SkinConfig skinConfig;
    private final boolean useTextureView;

    private PlayerConfig(Builder builder) {
        this.playlist = builder.playlist == null
                ? Collections.<PlaylistItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.playlist));
        this.playbackRateConfig = builder.playbackRateConfig;
        this.skinConfig = builder.skinConfig;
        this.useTextureView = builder.useTextureView;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public static class Builder {
        private List<PlaylistItem> playlist;
        private PlaybackRateConfig playbackRateConfig;
        private SkinConfig skinConfig;
        private boolean useTextureView;

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder playbackRates(PlaybackRateConfig playbackRateConfig) {
            this.playbackRateConfig = playbackRateConfig;
            return this;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder skinConfig(SkinConfig skinConfig) {
            this.skinConfig = skinConfig;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}

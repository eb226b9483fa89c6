// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves:
// only the members this app calls, so the player screens compile and run (see JWPlayerView).
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;

/**
 * One media entry: the file URL, its title, the media id and the DRM licence callback.
 */
public class PlaylistItem {

    private final String file;
    private final String title;
    private final String mediaId;
    private final MediaDrmCallback mediaDrmCallback;

    private PlaylistItem(Builder builder) {
        this.file = builder.file;
        this.title = builder.title;
        this.mediaId = builder.mediaId;
        this.mediaDrmCallback = builder.mediaDrmCallback;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String file;
        private String title;
        private String mediaId;
        private MediaDrmCallback mediaDrmCallback;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder mediaDrmCallback(MediaDrmCallback mediaDrmCallback) {
            this.mediaDrmCallback = mediaDrmCallback;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}

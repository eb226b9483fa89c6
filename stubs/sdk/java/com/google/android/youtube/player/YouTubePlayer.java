// Stand-in for the YouTube Android Player API, which no registry serves. A player is not rebuilt:
// this is the player interface as the app calls it (style and cueing a video by id), with the
// initialisation callbacks; YouTubePlayerSupportFragment hands out the stand-in implementation.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT
    }

    void setPlayerStyle(PlayerStyle style);

    /**
     * Loads the video's thumbnail and metadata without starting playback.
     */
    void cueVideo(String videoId);

    /**
     * Something that can initialise a player, such as YouTubePlayerSupportFragment.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        /**
         * wasRestored is true when the provider hands back the player it had already set up.
         */
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}

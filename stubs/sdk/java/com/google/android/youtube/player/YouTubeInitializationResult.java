// Stand-in for the YouTube Android Player API, which no registry serves: the outcome type handed to
// YouTubePlayer.OnInitializedListener.onInitializationFailure. The stand-in player always
// initialises, so no failure is ever reported with it.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}

// Stand-in for the YouTube player API's YouTubeInitializationResult.
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API's YouTubeInitializationResult: whether the YouTube app can
 * play videos here.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}

/*
 * The three playback states that PlaybackController tracks and reports.
 */
package dev.pritetra.tunebox.audio;

public enum PlaybackState {
    STOPPED,
    PLAYING,
    PAUSED
}

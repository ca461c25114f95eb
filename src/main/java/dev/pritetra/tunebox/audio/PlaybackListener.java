package dev.pritetra.tunebox.audio;

import dev.pritetra.tunebox.library.Track;

/**
 * Observes backend events. Implementations supplied through
 * {@link PlaybackController#addListener} should remain safe to invoke from both
 * the player control thread and the playback worker.
 */
public interface PlaybackListener {
    /**
     * All methods are no-op defaults, so implementations override only the events they need.
     */
    default void onTrackStarted(final Track track) {
    }

    default void onStateChanged(final Track track, final PlaybackState state) {
    }

    default void onTrackFinished(final Track track) {
    }

    default void onPlaybackFailed(final Track track, final Throwable error) {
    }
}

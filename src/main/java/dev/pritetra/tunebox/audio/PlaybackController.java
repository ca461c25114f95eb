/*
 * Keeps an immutable track list, a current index and track, and a playback state, and drives an
 * AudioBackend from them. Public mutators synchronize on the controller, and each start goes
 * through playSelected, which records the track, marks PLAYING, calls backend.play and notifies
 * listeners. Backend events arrive through an inner listener. It drops events for tracks that are
 * no longer current and forwards the rest. It also advances to the next track when one finishes
 * and marks the state STOPPED on failure.
 */
package dev.pritetra.tunebox.audio;

import dev.pritetra.tunebox.library.Track;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns track selection and fans backend events out to registered listeners.
 */
public final class PlaybackController implements AutoCloseable {
    /**
     * This is the outcome of togglePlayPause. EMPTY means the library had no tracks and nothing
     * changed.
     */
    public enum ToggleResult {
        EMPTY,
        STARTED,
        PAUSED,
        RESUMED
    }

    private final AudioBackend backend;

    /**
     * Copy-on-write lets addListener run without the controller lock and lets the worker iterate
     * while listeners are being added.
     */
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

    private List<Track> library = List.of();

    /**
     * -1 means no selection. The index survives stop, so a later toggle replays the last selected
     * track.
     */
    private int currentIndex = -1;

    private Track currentTrack;

    private PlaybackState state = PlaybackState.STOPPED;

    public PlaybackController(final AudioBackend backend) {
        this.backend = Objects.requireNonNull(backend, "backend");
        this.backend.setListener(new BackendListener());
    }

    /**
     * Replaces the playable library and keeps the current track selected when possible.
     */
    public synchronized void setLibrary(final List<Track> tracks) {
        // List.copyOf makes an unmodifiable snapshot and throws on a null list or null element.
        this.library = List.copyOf(tracks);
        if (this.currentTrack == null) {
            // With nothing current, the selection resets to the first track, or to -1 when the
            // list is empty.
            this.currentIndex = this.library.isEmpty() ? -1 : 0;
            return;
        }

        // Matching is by path, and the library's own instance replaces currentTrack, so a rebuilt
        // list keeps the playing file selected.
        final int index = this.indexOf(this.currentTrack);
        if (index >= 0) {
            this.currentIndex = index;
            this.currentTrack = this.library.get(index);
        } else {
            // The current file is gone, so playback stops and the first track is selected.
            this.stop();
            this.currentIndex = this.library.isEmpty() ? -1 : 0;
        }
    }

    public void addListener(final PlaybackListener listener) {
        this.listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /**
     * Starts the first track or toggles pause/resume for the current one.
     */
    public synchronized ToggleResult togglePlayPause() {
        if (this.library.isEmpty()) {
            return ToggleResult.EMPTY;
        }

        if (this.state == PlaybackState.PLAYING) {
            this.backend.pause();
            this.state = PlaybackState.PAUSED;
            this.fireStateChanged(this.currentTrack, this.state);
            return ToggleResult.PAUSED;
        }

        if (this.state == PlaybackState.PAUSED) {
            this.backend.resume();
            this.state = PlaybackState.PLAYING;
            this.fireStateChanged(this.currentTrack, this.state);
            return ToggleResult.RESUMED;
        }

        // An out-of-range index falls back to the first track.
        if (this.currentIndex < 0 || this.currentIndex >= this.library.size()) {
            this.currentIndex = 0;
        }
        // From STOPPED, the selected track is started from the beginning.
        this.playSelected(this.library.get(this.currentIndex));
        return ToggleResult.STARTED;
    }

    /**
     * Starts {@code track} only when it belongs to the active library.
     */
    public synchronized boolean play(final Track track) {
        Objects.requireNonNull(track, "track");
        final int selectedIndex = this.indexOf(track);
        // A track whose path is not in the library leaves all state unchanged.
        if (selectedIndex < 0) {
            return false;
        }
        this.currentIndex = selectedIndex;
        // The library's instance is played, not the argument, so the two are the same only by
        // path.
        this.playSelected(this.library.get(selectedIndex));
        return true;
    }

    public synchronized Optional<Track> next() {
        if (this.library.isEmpty()) {
            return Optional.empty();
        }
        // floorMod wraps the index. With 3 tracks, 2 goes to 0, and -1 (no selection) also goes to
        // 0.
        this.currentIndex = Math.floorMod(this.currentIndex + 1, this.library.size());
        final var selected = this.library.get(this.currentIndex);
        this.playSelected(selected);
        return Optional.of(selected);
    }

    public synchronized Optional<Track> previous() {
        if (this.library.isEmpty()) {
            return Optional.empty();
        }
        // With 3 tracks, 0 wraps to 2, and -1 becomes floorMod(-2, 3) = 1.
        this.currentIndex = Math.floorMod(this.currentIndex - 1, this.library.size());
        final var selected = this.library.get(this.currentIndex);
        this.playSelected(selected);
        return Optional.of(selected);
    }

    public synchronized void stop() {
        final var stoppedTrack = this.currentTrack;
        // This may block for up to the backend's join timeout while the controller lock is held.
        this.backend.stop();
        this.state = PlaybackState.STOPPED;
        if (stoppedTrack != null) {
            this.fireStateChanged(stoppedTrack, this.state);
        }
        // currentTrack is cleared only after the event, so listeners still receive the stopped
        // track. Once it is null, late backend events for that track are ignored.
        this.currentTrack = null;
    }

    public synchronized Optional<Track> currentTrack() {
        return Optional.ofNullable(this.currentTrack);
    }

    public synchronized PlaybackState state() {
        return this.state;
    }

    /**
     * Returns the current library snapshot.
     */
    public synchronized List<Track> library() {
        // The list is unmodifiable, so callers cannot change controller state through it.
        return this.library;
    }

    /**
     * The volume goes straight to the backend without taking the controller lock.
     */
    public void setVolume(final float value) {
        this.backend.setVolume(value);
    }

    @Override
    public synchronized void close() {
        // Unlike stop, this sends no state-change event.
        this.backend.close();
        this.state = PlaybackState.STOPPED;
        this.currentTrack = null;
    }

    private void playSelected(final Track selected) {
        this.currentTrack = selected;
        this.state = PlaybackState.PLAYING;
        // The backend starts before listeners hear about PLAYING.
        this.backend.play(selected);
        this.fireStateChanged(selected, this.state);
    }

    private int indexOf(final Track track) {
        for (int index = 0; index < this.library.size(); index++) {
            // Tracks are identified by file path only.
            if (this.library.get(index).path().equals(track.path())) {
                return index;
            }
        }
        return -1;
    }

    private void fireStateChanged(final Track track, final PlaybackState newState) {
        // When called from synchronized methods, listeners run while the controller lock is held.
        this.listeners.forEach(listener -> listener.onStateChanged(track, newState));
    }

    private final class BackendListener implements PlaybackListener {
        @Override
        public void onTrackStarted(final Track track) {
            // The lock is held only for the current-track check. Listeners run outside it.
            synchronized (PlaybackController.this) {
                if (!track.equals(PlaybackController.this.currentTrack)) {
                    return;
                }
            }
            PlaybackController.this.listeners.forEach(listener -> listener.onTrackStarted(track));
        }

        @Override
        public void onTrackFinished(final Track track) {
            synchronized (PlaybackController.this) {
                if (!track.equals(PlaybackController.this.currentTrack)) {
                    return;
                }
            }
            PlaybackController.this.listeners.forEach(listener -> listener.onTrackFinished(track));
            // This runs on the worker thread. The resulting backend.stop skips joining because it
            // is on the worker itself, and after the last track playback wraps to the first.
            PlaybackController.this.next();
        }

        @Override
        public void onPlaybackFailed(final Track track, final Throwable error) {
            synchronized (PlaybackController.this) {
                if (!track.equals(PlaybackController.this.currentTrack)) {
                    return;
                }
                // The state changes under the lock, and notification happens afterwards without
                // it.
                PlaybackController.this.state = PlaybackState.STOPPED;
            }
            PlaybackController.this.listeners.forEach(listener -> listener.onPlaybackFailed(track, error));
            PlaybackController.this.fireStateChanged(track, PlaybackState.STOPPED);
        }
    }
}

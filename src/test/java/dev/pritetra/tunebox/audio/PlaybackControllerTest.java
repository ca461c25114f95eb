/*
 * Tests PlaybackController on its own by giving it a RecordingBackend. That backend only logs each
 * call as text and keeps the listener the controller sets, so tests can fire backend callbacks by
 * hand. A second listener, added in the constructor, logs each state change as the file name plus
 * the state. Tests drive the controller through setLibrary, play, next, previous and
 * togglePlayPause, then compare both logs with exact lists.
 */
package dev.pritetra.tunebox.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.pritetra.tunebox.library.Track;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class PlaybackControllerTest {
    private final Track a = new Track(Path.of("a.mp3"));
    private final Track b = new Track(Path.of("b.mp3"));
    private final Track c = new Track(Path.of("c.mp3"));
    /**
     * Initialised before the controller, because field initialisers run in order and the
     * controller takes this backend.
     */
    private final RecordingBackend backend = new RecordingBackend();
    private final PlaybackController controller = new PlaybackController(this.backend);
    private final List<String> events = new ArrayList<>();

    PlaybackControllerTest() {
        this.controller.addListener(new PlaybackListener() {
            @Override
            public void onStateChanged(final Track track, final PlaybackState state) {
                PlaybackControllerTest.this.events.add(track.fileName() + " " + state);
            }
        });
    }

    @Test
    void toggleStartsPausesAndResumes() {
        // With no library the toggle reports EMPTY and makes no backend call, as the call list
        // checked below shows.
        assertEquals(PlaybackController.ToggleResult.EMPTY, this.controller.togglePlayPause());
        this.controller.setLibrary(List.of(this.a, this.b));
        // The first toggle with tracks starts the first library track, a.mp3.
        assertEquals(PlaybackController.ToggleResult.STARTED, this.controller.togglePlayPause());
        assertEquals(PlaybackController.ToggleResult.PAUSED, this.controller.togglePlayPause());
        assertEquals(PlaybackController.ToggleResult.RESUMED, this.controller.togglePlayPause());
        assertEquals(List.of("play a.mp3", "pause", "resume"), this.backend.calls);
        assertEquals(List.of("a.mp3 PLAYING", "a.mp3 PAUSED", "a.mp3 PLAYING"), this.events);
    }

    @Test
    void nextAndPreviousWrapAroundAndPlayTakesOnlyLibraryTracks() {
        this.controller.setLibrary(List.of(this.a, this.b, this.c));
        // previous with nothing playing wraps to the last track, c, and next from c wraps back to
        // a.
        assertEquals(Optional.of(this.c), this.controller.previous());
        assertEquals(Optional.of(this.a), this.controller.next());
        // A track outside the library is refused: play returns false, and the current track and
        // backend calls stay as they were.
        assertFalse(this.controller.play(new Track(Path.of("elsewhere.mp3"))));
        assertEquals(Optional.of(this.a), this.controller.currentTrack());
        assertEquals(List.of("play c.mp3", "play a.mp3"), this.backend.calls);
    }

    @Test
    void newLibraryKeepsTheCurrentTrackOrStopsWhenItIsGone() {
        this.controller.setLibrary(List.of(this.a, this.b));
        this.controller.play(this.b);
        // b is in the new library, so it stays current, and next moves to the track after it
        // there, c.
        this.controller.setLibrary(List.of(this.b, this.c));
        assertEquals(Optional.of(this.c), this.controller.next());

        // The current track c is missing from this library, so the controller stops the backend
        // and clears the current track.
        this.controller.setLibrary(List.of(this.a));
        assertEquals(PlaybackState.STOPPED, this.controller.state());
        assertEquals(Optional.empty(), this.controller.currentTrack());
        assertEquals("stop", this.backend.calls.getLast());
    }

    @Test
    void backendEventsOfAnOldTrackAreDropped() {
        this.controller.setLibrary(List.of(this.a, this.b, this.c));
        this.controller.play(this.a);
        this.controller.play(this.b);
        // Callbacks for a, which b has replaced, must change nothing: there is no state change and
        // no further backend call.
        this.backend.listener.onTrackFinished(this.a);
        this.backend.listener.onPlaybackFailed(this.a, new Exception("old"));
        assertEquals(PlaybackState.PLAYING, this.controller.state());
        assertEquals(List.of("play a.mp3", "play b.mp3"), this.backend.calls);

        // The current track finishing makes the controller play the next one, c.
        this.backend.listener.onTrackFinished(this.b);
        assertEquals("play c.mp3", this.backend.calls.getLast());
        // A failure of the current track stops playback and reaches listeners as STOPPED.
        this.backend.listener.onPlaybackFailed(this.c, new Exception("broken"));
        assertEquals(PlaybackState.STOPPED, this.controller.state());
        assertEquals("c.mp3 STOPPED", this.events.getLast());
    }

    /**
     * Records what the controller asks of its backend.
     */
    private static final class RecordingBackend implements AudioBackend {
        /**
         * Each play, pause, resume and stop call as text, in call order, for example "play a.mp3".
         */
        private final List<String> calls = new ArrayList<>();
        /**
         * The listener the controller registered; tests call it to act as the backend reporting
         * events.
         */
        private PlaybackListener listener;

        @Override
        public void setListener(final PlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public void play(final Track track) {
            this.calls.add("play " + track.fileName());
        }

        @Override
        public void pause() {
            this.calls.add("pause");
        }

        @Override
        public void resume() {
            this.calls.add("resume");
        }

        @Override
        public void stop() {
            this.calls.add("stop");
        }

        /**
         * Volume and close are left out of the log, so call lists hold only play, pause, resume
         * and stop.
         */
        @Override
        public void setVolume(final float value) {
        }

        @Override
        public void close() {
        }
    }
}

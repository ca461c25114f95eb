/*
 * Exercises the real javax.sound backend with short generated wav files. A listener set in the
 * constructor turns each started, finished or failed callback into a string on a queue, and each
 * test polls that queue with timeouts to check which events arrive and when. The backend is closed
 * after every test.
 */
package dev.pritetra.tunebox.audio;

import static dev.pritetra.tunebox.TestAudio.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.pritetra.tunebox.library.Track;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaxAudioBackendTest {
    @TempDir
    Path music;

    /**
     * Callbacks are added on whatever thread the backend uses and read on the test thread, so a
     * blocking queue carries them between the two.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final JavaxAudioBackend backend = new JavaxAudioBackend();

    JavaxAudioBackendTest() {
        this.backend.setListener(new PlaybackListener() {
            @Override
            public void onTrackStarted(final Track track) {
                JavaxAudioBackendTest.this.events.add("started " + track.fileName());
            }

            @Override
            public void onTrackFinished(final Track track) {
                JavaxAudioBackendTest.this.events.add("finished " + track.fileName());
            }

            @Override
            public void onPlaybackFailed(final Track track, final Throwable error) {
                JavaxAudioBackendTest.this.events.add("failed " + track.fileName());
            }
        });
    }

    @AfterEach
    void close() {
        this.backend.close();
    }

    @Test
    void pausedTrackFinishesOnlyAfterResume() throws IOException, InterruptedException {
        final Track track = new Track(wav(this.music.resolve("short.wav"), 300));
        this.backend.play(track);
        // poll returns null after the timeout, which fails this assertion just as a wrong event
        // would.
        assertEquals("started short.wav", this.events.poll(5, TimeUnit.SECONDS));
        // By now the whole track is written and the line drains what it holds.
        Thread.sleep(100L);
        // After 100 ms of a 300 ms track there is still sound left to play when the pause takes
        // effect.
        this.backend.pause();
        // No event for 1.5 s, well past the track's length, shows that a paused track does not
        // report finished.
        assertNull(this.events.poll(1500, TimeUnit.MILLISECONDS));
        this.backend.resume();
        assertEquals("finished short.wav", this.events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void stoppedOrReplacedTrackNeverReportsFinished() throws IOException, InterruptedException {
        final Track first = new Track(wav(this.music.resolve("first.wav"), 300));
        final Track second = new Track(wav(this.music.resolve("second.wav"), 300));
        this.backend.play(first);
        // The second play replaces the first, so the first event seen must be the second track's
        // start and never the first's.
        this.backend.play(second);
        assertEquals("started second.wav", this.events.poll(5, TimeUnit.SECONDS));
        this.backend.stop();
        // After stop, neither track may report finished or failed.
        assertNull(this.events.poll(1500, TimeUnit.MILLISECONDS));
    }
}

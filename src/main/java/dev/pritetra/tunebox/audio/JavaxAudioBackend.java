/*
 * Plays one track at a time by streaming it through javax.sound.sampled. Each play stops any
 * earlier playback, bumps a generation counter and starts a daemon worker that decodes the file to
 * 16-bit signed little-endian PCM and writes it to a source line. One monitor guards every mutable
 * field. The worker registers its streams and line there, so stop on another thread can close them
 * and unblock a pending read or write. Every worker checks its own generation and quits once it is
 * superseded or stopped. Pause and resume flip a flag and stop or start the line, and the paused
 * worker waits on the monitor.
 */
package dev.pritetra.tunebox.audio;

import dev.pritetra.tunebox.library.Track;

import java.io.IOException;
import java.util.Objects;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Streaming {@code javax.sound.sampled} backend.
 * <p>
 * A single worker thread owns decoding and line writes.
 */
public final class JavaxAudioBackend implements AudioBackend {
    /**
     * Each read and write moves up to 16 KiB, which is about 93 ms of 44.1 kHz stereo 16-bit audio
     * (16384 / 176400 bytes per second).
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final Object monitor = new Object();

    /**
     * A no-op default means the worker never needs a null check. It is volatile because
     * setListener may run on a different thread from the worker that reads it.
     */
    private volatile PlaybackListener listener = new PlaybackListener() {
    };

    private Thread worker;
    private AudioInputStream encodedStream;
    private AudioInputStream pcmStream;
    private SourceDataLine line;
    private boolean stopRequested;
    private boolean paused;
    /**
     * The volume is remembered so that openLine can apply it to each newly opened line, not just
     * the current one.
     */
    private float volume = 0.8F;
    /**
     * Incremented once per play. A worker whose captured value no longer matches has been
     * superseded and must leave the shared fields alone.
     */
    private long playbackGeneration;

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = Objects.requireNonNull(listener, "listener");
    }

    @Override
    public void play(Track track) {
        Objects.requireNonNull(track, "track");
        // The old worker's resources are closed and it is joined before the new one starts. stop
        // leaves stopRequested true, so it is reset under the monitor below.
        stop();
        synchronized (this.monitor) {
            this.stopRequested = false;
            this.paused = false;
            final long generation = ++this.playbackGeneration;
            this.worker = Thread.ofPlatform()
                    .name("tunebox-playback")
                    .daemon(true)
                    .start(() -> this.stream(track, generation));
        }
    }

    @Override
    public void pause() {
        synchronized (this.monitor) {
            // This is ignored when nothing is playing, when already paused, or while a stop is in
            // progress.
            if (this.worker == null || this.paused || this.stopRequested) {
                return;
            }
            this.paused = true;
            if (this.line != null) {
                // Stopping the line halts output but keeps its buffered data. The worker then
                // parks in awaitIfPaused on its next loop pass.
                this.line.stop();
            }
        }
    }

    @Override
    public void resume() {
        synchronized (this.monitor) {
            if (this.worker == null || !this.paused || this.stopRequested) {
                return;
            }
            this.paused = false;
            if (this.line != null) {
                this.line.start();
            }
            // Wakes a worker waiting in awaitIfPaused.
            this.monitor.notifyAll();
        }
    }

    @Override
    public void stop() {
        final Thread threadToJoin;
        final AudioInputStream encodedToClose;
        final AudioInputStream pcmToClose;
        final SourceDataLine lineToClose;
        synchronized (this.monitor) {
            // stopRequested stays true until the next play, so pause and resume after a stop do
            // nothing.
            this.stopRequested = true;
            // Clearing paused and notifying lets a paused worker leave its wait and see the stop.
            this.paused = false;
            this.monitor.notifyAll();
            threadToJoin = this.worker;
            encodedToClose = this.encodedStream;
            pcmToClose = this.pcmStream;
            lineToClose = this.line;
        }

        // Close while still holding no locks so a blocked read/write unwinds quickly.
        closeLine(lineToClose);
        closeStream(pcmToClose);
        closeStream(encodedToClose);

        // The join is skipped when stop runs on the worker itself, for example through a
        // finished-track callback that starts the next track, because a thread joining itself can
        // only time out.
        if (threadToJoin != null && threadToJoin != Thread.currentThread()) {
            try {
                // The wait is limited to one second. If the worker is still alive after that, its
                // generation check keeps it away from the next play's state.
                threadToJoin.join(1_000L);
            } catch (final InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void setVolume(float value) {
        // Out-of-range values are pinned, for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
        final float clampedVolume = Math.clamp(value, 0.0F, 1.0F);
        synchronized (this.monitor) {
            this.volume = clampedVolume;
            // This runs under the monitor so it cannot race with registerResources swapping the
            // line.
            applyVolume(this.line, clampedVolume);
        }
    }

    @Override
    public void close() {
        this.stop();
    }

    private void stream(final Track track, final long generation) {
        boolean completed = false;
        Throwable failure = null;
        // An unsupported file type or unreadable file throws here, and the catch below reports
        // that as a playback failure.
        try (final var encoded = AudioSystem.getAudioInputStream(track.path().toFile())) {
            final var pcmFormat = pcmFormat(encoded.getFormat());
            try (final var pcm = AudioSystem.getAudioInputStream(pcmFormat, encoded)) {
                final var output = this.openLine(pcmFormat);
                try {
                    // If a stop or a newer play happened while the line was opening, the worker
                    // returns without registering. The finally block and try-with-resources then
                    // close everything it opened.
                    if (!this.registerResources(encoded, pcm, output, generation)) {
                        return;
                    }
                    // The start event fires only after registration, so stop can already reach
                    // this run's resources.
                    this.listener.onTrackStarted(track);

                    final var buffer = new byte[BUFFER_SIZE];
                    while (!this.isStopRequested(generation)) {
                        this.awaitIfPaused(generation);
                        // This is re-checked after waking, because stop also wakes a paused
                        // worker.
                        if (this.isStopRequested(generation)) {
                            break;
                        }
                        // This read can block. stop closes the stream under it, and the resulting
                        // exception is discarded because a stop was requested.
                        final int bytesRead = pcm.read(buffer, 0, buffer.length);
                        // A negative count means end of stream, which is the only path that marks
                        // natural completion.
                        if (bytesRead < 0) {
                            completed = true;
                            break;
                        }
                        // A zero-byte read just loops again.
                        if (bytesRead > 0) {
                            output.write(buffer, 0, bytesRead);
                        }
                    }
                    // Drain only on natural end, so the buffered tail plays before
                    // onTrackFinished fires; a pause also ends drain(), so the tail then waits
                    // for resume instead of finishing the track.
                    while (completed && !this.isStopRequested(generation)) {
                        output.drain();
                        // A false result means drain returned with no pause in effect, so the tail
                        // has played. A true result means a pause cut drain short, so it is
                        // repeated after resume.
                        if (!this.awaitIfPaused(generation)) {
                            break;
                        }
                    }
                } finally {
                    // The line is closed even when the loop throws.
                    closeLine(output);
                }
            }
        } catch (final InterruptedException exception) {
            Thread.currentThread().interrupt();
        } catch (final Throwable error) {
            // Errors that arrive after a stop request are expected from resources being closed
            // under the worker, so they are dropped.
            if (!this.isStopRequested(generation)) {
                failure = error;
            }
        } finally {
            // clearResources reports a stop or supersession, which suppresses the finished event
            // even after a natural end.
            final boolean stopped = this.clearResources(generation);
            if (failure != null) {
                this.listener.onPlaybackFailed(track, failure);
            } else if (completed && !stopped) {
                this.listener.onTrackFinished(track);
            }
        }
    }

    private SourceDataLine openLine(final AudioFormat format) throws LineUnavailableException {
        final var lineInfo = new DataLine.Info(SourceDataLine.class, format);
        final var output = (SourceDataLine) AudioSystem.getLine(lineInfo);
        output.open(format);
        // The volume is set before start so the first samples already play at the chosen level.
        applyVolume(output, this.volume);
        output.start();
        return output;
    }

    private boolean registerResources(
            final AudioInputStream encoded,
            final AudioInputStream pcm,
            final SourceDataLine output,
            final long generation
    ) {
        synchronized (this.monitor) {
            // A stale or stopped worker is refused here, so it never overwrites the fields of the
            // current one.
            if (this.stopRequested || generation != this.playbackGeneration) {
                return false;
            }
            this.encodedStream = encoded;
            this.pcmStream = pcm;
            this.line = output;
            return true;
        }
    }

    private boolean clearResources(final long generation) {
        synchronized (this.monitor) {
            // This is computed before the early return, so a superseded worker always counts as
            // stopped.
            final boolean stopped = this.stopRequested || generation != this.playbackGeneration;
            if (generation != this.playbackGeneration) {
                // A newer worker owns the resource fields. Preserve its references while
                // letting this superseded worker finish its cleanup and event dispatch.
                return true;
            }

            this.line = null;
            this.pcmStream = null;
            this.encodedStream = null;
            // Clearing worker makes pause and resume no-ops once a track has ended.
            this.worker = null;
            return stopped;
        }
    }

    /**
     * Returns whether it had to wait.
     */
    private boolean awaitIfPaused(final long generation) throws InterruptedException {
        synchronized (this.monitor) {
            boolean waited = false;
            // The loop guards against spurious wakeups and ends on resume, stop or supersession.
            while (this.paused && !this.stopRequested && generation == this.playbackGeneration) {
                this.monitor.wait();
                waited = true;
            }
            return waited;
        }
    }

    private boolean isStopRequested(final long generation) {
        synchronized (this.monitor) {
            // This one test covers both an explicit stop and a newer play.
            return this.stopRequested || generation != this.playbackGeneration;
        }
    }

    /**
     * Frames are channels × 2 bytes and the frame rate equals the sample rate. For example, stereo
     * at 44100 Hz gives 4-byte frames at 44100 frames per second.
     */
    private static AudioFormat pcmFormat(final AudioFormat source) {
        return new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                source.getSampleRate(),
                16,
                source.getChannels(),
                source.getChannels() * 2,
                source.getSampleRate(),
                false
        );
    }

    private static void applyVolume(final SourceDataLine line, final float volume) {
        if (line == null || !line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            return;
        }
        final var gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
        // Linear volume becomes decibels as 20·log10(v), so 0.8 gives about -1.94 dB and 0.5 about
        // -6.02 dB. Zero has no logarithm, so the control's minimum is used instead.
        final float decibels = volume == 0.0F
                ? gain.getMinimum()
                : (float) (20.0 * Math.log10(volume));
        // The value is kept within the range this line's control accepts.
        gain.setValue(Math.clamp(decibels, gain.getMinimum(), gain.getMaximum()));
    }

    private static void closeLine(final SourceDataLine line) {
        if (line == null) {
            return;
        }
        // Stopping and flushing discards buffered audio, so closing does not wait for the tail to
        // play.
        line.stop();
        line.flush();
        line.close();
    }

    private static void closeStream(final AudioInputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (final IOException ignored) {
        }
    }
}

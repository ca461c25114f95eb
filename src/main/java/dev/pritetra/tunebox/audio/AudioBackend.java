package dev.pritetra.tunebox.audio;

import dev.pritetra.tunebox.library.Track;

/**
 * Playback backend used by {@link PlaybackController}.
 * <p>
 * Implementations should keep all decoding and audio-device I/O off the
 * calling thread.
 */
public interface AudioBackend extends AutoCloseable {
    /**
     * Backends deliver events to exactly one listener; the controller registers itself here and
     * fans out further.
     */
    void setListener(PlaybackListener listener);

    void play(Track track);

    void pause();

    void resume();

    void stop();

    /**
     * Applies playback volume to the currently open output, if any.
     *
     * @param value normalized playback volume from {@code 0.0} to {@code 1.0}
     */
    void setVolume(float value);

    /**
     * Narrowed to throw no checked exception, so callers need no try/catch when releasing the
     * backend.
     */
    @Override
    void close();
}

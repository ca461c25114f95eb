/*
 * Generates test audio and measures what the sound device plays. wav writes a 440 Hz sine tone as
 * 16-bit signed little-endian stereo PCM at 44.1 kHz. sinkLevel runs parec under timeout to record
 * the default output monitor as mono 8 kHz samples, and returns their root mean square.
 */
package dev.pritetra.tunebox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test audio: tones written as wav files, and the level of what the sound device plays.
 */
public final class TestAudio {
    /**
     * Sample rate in frames per second, used both for the frame count and for the sine's phase
     * step.
     */
    private static final float RATE = 44_100F;

    private TestAudio() {
    }

    /**
     * Writes a 440 Hz stereo tone, creating the file's folder.
     */
    public static Path wav(Path file, int millis) throws IOException {
        Files.createDirectories(file.getParent());
        // The frame count comes from the duration: 300 ms gives 44100 * 300 / 1000 = 13230 frames,
        // and the cast drops any fraction.
        int frames = (int) (RATE * millis / 1000);
        // Four bytes a frame, two channels of 16-bit samples, so 13230 frames take 52920 bytes.
        ByteBuffer samples = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < frames; frame++) {
            // The phase advances 2π·440/44100 radians per frame, and an amplitude of 12000 stays
            // below the 16-bit peak of 32767.
            short sample = (short) (Math.sin(frame * 2 * Math.PI * 440 / RATE) * 12_000);
            // The same sample goes to left and then right, matching the interleaved stereo layout
            // the format declares.
            samples.putShort(sample).putShort(sample);
        }
        // Signed, little-endian 16-bit stereo, which agrees with the buffer's byte order.
        AudioFormat format = new AudioFormat(RATE, 16, 2, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples.array()), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    /**
     * Root mean square of what the sound device plays in the next {@code millis}.
     */
    public static double sinkLevel(int millis) throws IOException {
        // timeout takes seconds, so 200 ms becomes "0.2". readAllBytes returns only once parec's
        // output closes, which happens when timeout ends it.
        Process recorder = new ProcessBuilder("timeout", millis / 1000.0 + "", "parec", "-d", "@DEFAULT_MONITOR@",
                "--format=s16le", "--channels=1", "--rate=8000", "--latency-msec=20").start();
        ShortBuffer samples = ByteBuffer.wrap(recorder.getInputStream().readAllBytes())
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double sum = 0;
        // Taken before the loop drains the buffer. An odd trailing byte falls outside
        // asShortBuffer.
        int count = samples.remaining();
        while (samples.hasRemaining()) {
            double sample = samples.get();
            sum += sample * sample;
        }
        // With no samples the result is 0 instead of a division by zero.
        return count == 0 ? 0 : Math.sqrt(sum / count);
    }
}

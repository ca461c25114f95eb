/*
 * Tests that LibraryWatcher calls back only for audio changes in the watched folder, and stops
 * once closed. A queue records each callback. A text file must produce none within half a second,
 * an ogg file must produce one within five seconds, and a new ogg after close must produce none.
 */
package dev.pritetra.tunebox.library;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryWatcherTest {
    @TempDir
    Path music;

    @Test
    void reportsAudioChangesUntilClosed() throws IOException, InterruptedException {
        final BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        final LibraryWatcher watcher = new LibraryWatcher(this.music, () -> changes.add("changed"));
        watcher.start();
        Files.writeString(this.music.resolve("notes.txt"), "not music");
        // Half a second gives a change event time to arrive, so silence here means the text file
        // was ignored.
        assertNull(changes.poll(500, TimeUnit.MILLISECONDS));
        Files.writeString(this.music.resolve("song.ogg"), "");
        assertNotNull(changes.poll(5, TimeUnit.SECONDS));

        watcher.close();
        // Drops any extra callbacks left from earlier writes, so only those after close count.
        changes.clear();
        Files.writeString(this.music.resolve("other.ogg"), "");
        assertNull(changes.poll(500, TimeUnit.MILLISECONDS));
    }
}

/*
 * Checks how the library reads music files. LibraryScanner.scan runs over a folder tree of tagged
 * resource files, a generated wav and a text file; isSupported is checked on file names; and
 * MetadataReader reads a file that is not audio. Scan results are flattened to display line, album
 * and formatted duration, so one list comparison covers order, tags and lengths.
 */
package dev.pritetra.tunebox.library;

import static dev.pritetra.tunebox.TestAudio.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryScannerTest {
    @TempDir
    Path music;

    @Test
    void scanReadsTagsOfSupportedFilesInSubfoldersSortedByName() throws IOException, URISyntaxException {
        Files.createDirectories(this.music.resolve("albums"));
        for (String file : List.of("morning.mp3", "blue.ogg", "cold.flac")) {
            Files.copy(Path.of(getClass().getResource("/music/" + file).toURI()), this.music.resolve("albums/" + file));
        }
        // A one-second untagged tone gives 0:01, with its file stem as the line and an empty
        // album.
        wav(this.music.resolve("apple.wav"), 1000);
        // A .txt file has no supported extension, so it must not appear in the result.
        Files.writeString(this.music.resolve("notes.txt"), "not music");

        final List<String> tracks = new LibraryScanner(this.music).scan().stream()
                .map(track -> track.displayLine() + " | " + track.album() + " | " + track.formattedDuration())
                .toList();

        // The order apple, Blue, Cold, Morning holds whatever each file's folder depth.
        assertEquals(List.of(
                "apple |  | 0:01",
                "Blue Hour — Nightjar | Dusk | 0:02",
                "Cold River — Ferns | Stream | 0:02",
                "Morning Light — The Larks | Dawn | 0:02"), tracks);
    }

    @Test
    void supportedFilesGoByTheirExtensionInAnyCase() {
        assertTrue(LibraryScanner.isSupported(Path.of("a.MP3")));
        assertTrue(LibraryScanner.isSupported(Path.of("b.Flac")));
        // Only the extension counts, even for a name that is nothing but one. "wav" without a dot
        // and a name ending in a bare dot are rejected.
        assertTrue(LibraryScanner.isSupported(Path.of(".ogg")));
        assertFalse(LibraryScanner.isSupported(Path.of("notes.txt")));
        assertFalse(LibraryScanner.isSupported(Path.of("wav")));
        assertFalse(LibraryScanner.isSupported(Path.of("song.")));
    }

    @Test
    void unreadableFileGivesATrackWithItsPathOnly() throws IOException {
        final Path file = Files.writeString(this.music.resolve("broken.mp3"), "not audio");
        final Track track = new MetadataReader().read(file);
        // Equality goes by path alone, so the unreadable file's track equals a track made from its
        // path with no tags.
        assertEquals(new Track(file), track);
        assertEquals("broken", track.displayLine());
        // An unknown duration formats as --:--.
        assertEquals("--:--", track.formattedDuration());
    }
}

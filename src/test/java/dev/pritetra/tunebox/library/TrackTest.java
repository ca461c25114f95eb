/*
 * Checks Track's display and equality rules. A blank title falls back to the file name, titles are
 * trimmed and joined to the artist with an em dash, and negative durations format as --:--.
 * Equality and hash codes depend on the normalised absolute path alone, not on tags.
 */
package dev.pritetra.tunebox.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TrackTest {
    @Test
    void namesFallBackToTheFileStemAndDurationsFormat() {
        // A blank title falls back to the file name minus only its last extension, so My.Song.mp3
        // gives My.Song.
        assertEquals("My.Song", new Track(Path.of("music/My.Song.mp3"), " ", "", "", 0).displayName());
        // A name that is only an extension stays whole.
        assertEquals(".ogg", new Track(Path.of(".ogg")).displayName());
        assertEquals("Title — Artist", new Track(Path.of("a.mp3"), " Title ", "Artist", "", 0).displayLine());
        assertEquals("Title", new Track(Path.of("a.mp3"), "Title", null, "", 0).displayLine());

        assertEquals("--:--", new Track(Path.of("a.mp3"), "", "", "", -5).formattedDuration());
        // 125 s is 2 min 5 s, and 3725 s is 1 h 2 min 5 s, which adds an hour field.
        assertEquals("2:05", new Track(Path.of("a.mp3"), "", "", "", 125).formattedDuration());
        assertEquals("1:02:05", new Track(Path.of("a.mp3"), "", "", "", 3725).formattedDuration());
    }

    @Test
    void tracksAreTheSameByTheirNormalisedPathAlone() {
        // x/.. normalises away and the relative path is made absolute, so both tracks name the
        // same file.
        final Track tagged = new Track(Path.of("music/x/../a.mp3"), "Title", "Artist", "Album", 10);
        final Track plain = new Track(Path.of("music/a.mp3").toAbsolutePath());
        assertEquals(plain, tagged);
        assertEquals(plain.hashCode(), tagged.hashCode());
        assertNotEquals(plain, new Track(Path.of("music/b.mp3")));
    }
}

/*
 * Immutable description of one audio file: its path, its tag fields and its length, cleaned in the
 * compact constructor, plus helpers that turn them into display text. Identity is the normalized
 * path alone, so two tracks for the same file are equal whatever their tags.
 */
package dev.pritetra.tunebox.library;

import java.nio.file.Path;
import java.util.Objects;

public record Track(
        Path path,
        String title,
        String artist,
        String album,
        int durationSeconds
) {
    public Track {
        // equals and hashCode use the absolute normalized path, so relative and absolute forms of
        // one file match.
        path = Objects.requireNonNull(path, "path").toAbsolutePath().normalize();
        title = normalize(title);
        artist = normalize(artist);
        album = normalize(album);
        // Negative lengths clamp to 0, which formattedDuration shows as "--:--".
        durationSeconds = Math.max(0, durationSeconds);
    }

    public Track(Path path) {
        this(path, "", "", "", 0);
    }

    public String fileName() {
        return this.path.getFileName().toString();
    }

    public String displayName() {
        if (!this.title.isBlank()) return this.title;
        return fileStem();
    }

    public String displayLine() {
        return this.artist.isBlank() ? displayName() : displayName() + " — " + this.artist;
    }

    public String formattedDuration() {
        if (this.durationSeconds <= 0) return "--:--";

        // For example, 3725 seconds gives 1 h, 2 min, 5 s and prints "1:02:05", while 185 seconds
        // prints "3:05".
        int hours = this.durationSeconds / 3600;
        int minutes = (this.durationSeconds % 3600) / 60;
        int seconds = this.durationSeconds % 60;

        if (hours > 0) {
            return "%d:%02d:%02d".formatted(hours, minutes, seconds);
        }

        return "%d:%02d".formatted(minutes, seconds);
    }

    private String fileStem() {
        String name = fileName();
        int extensionIndex = name.lastIndexOf('.');
        // Requiring index > 0 keeps a name that starts with a dot, such as ".ogg", whole;
        // "a.b.mp3" gives "a.b".
        return extensionIndex > 0 ? name.substring(0, extensionIndex) : name;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.strip();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Track track && this.path.equals(track.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }
}

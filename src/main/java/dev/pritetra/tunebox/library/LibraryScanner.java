/*
 * Builds the music library by walking the music folder and every subfolder. It keeps regular files
 * with one of four audio extensions, reads each one through MetadataReader, and returns them in a
 * fixed order. LibraryWatcher also uses the extension test to filter single paths.
 */
package dev.pritetra.tunebox.library;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

public final class LibraryScanner {
    private static final Set<String> SUPPORTED_EXTENSIONS = Set.of("mp3", "ogg", "wav", "flac");

    private final Path musicDirectory;
    private final MetadataReader metadataReader;

    public LibraryScanner(Path musicDirectory) {
        this.musicDirectory = musicDirectory.toAbsolutePath().normalize();
        this.metadataReader = new MetadataReader();
    }

    public Path musicDirectory() {
        return musicDirectory;
    }

    public List<Track> scan() throws IOException {
        // Creating the folder first means a fresh setup scans an empty folder instead of
        // Files.walk failing on a missing one.
        Files.createDirectories(musicDirectory);

        // try-with-resources closes the directory handles that the walk keeps open.
        try (Stream<Path> paths = Files.walk(musicDirectory)) {
            return paths
                    .filter(Files::isRegularFile)
                    .filter(LibraryScanner::isSupported)
                    .map(metadataReader::read)
                    .sorted(Comparator
                            .comparing(Track::displayName, String.CASE_INSENSITIVE_ORDER)
                            .thenComparing(track -> track.path().toString()))
                    .toList();
        }
    }

    public static boolean isSupported(Path path) {
        String fileName = path.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        // Rejects names with no dot and names ending in a dot, such as "song."; ".mp3" passes
        // because its extension is "mp3".
        if (dot < 0 || dot == fileName.length() - 1) {
            return false;
        }

        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return SUPPORTED_EXTENSIONS.contains(extension);
    }
}

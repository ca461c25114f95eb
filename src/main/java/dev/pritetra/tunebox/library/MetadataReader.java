/*
 * Reads title, artist, album and length from an audio file's tags through jaudiotagger. When the
 * file can't be read, it falls back to a bare Track built from the path alone.
 */
package dev.pritetra.tunebox.library;

import dev.pritetra.tunebox.TuneBox;

import java.nio.file.Path;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public final class MetadataReader {
    public Track read(Path path) {
        try {
            AudioFile audioFile = AudioFileIO.read(path.toFile());
            Tag tag = audioFile.getTag();

            return new Track(
                    path,
                    field(tag, FieldKey.TITLE),
                    field(tag, FieldKey.ARTIST),
                    field(tag, FieldKey.ALBUM),
                    audioFile.getAudioHeader().getTrackLength());
        } catch (Exception | LinkageError exception) {
            TuneBox.LOGGER.warn("Could not read metadata from {}: {}", path, exception.toString());
            return new Track(path);
        }
    }

    private static String field(Tag tag, FieldKey key) {
        // A file with no tag gives empty fields, as does a field the tag can't return.
        if (tag == null) {
            return "";
        }

        try {
            return tag.getFirst(key);
        } catch (RuntimeException exception) {
            return "";
        }
    }
}

package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the game's language table: English texts from every assets/NAMESPACE/lang/en_us.json
 * in the class folders on the classpath, as the stand-in runs from Maven's build folders.
 */
public final class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void loadDefault() throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
            // Assets inside jars are skipped; the game reads them from every resource pack.
            if (!"file".equals(assets.getProtocol())) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        texts.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {
                        }.getType()));
                    }
                }
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
        }
        instance = new Language(Map.copyOf(texts));
    }

    public String getOrDefault(String key) {
        return this.texts.getOrDefault(key, key);
    }

    /**
     * Fills %s and %1$s arguments; an unknown key shows as itself, and a text that does not fit
     * its arguments shows as its key, as in the game.
     */
    public String format(String key, Object... args) {
        try {
            return String.format(Locale.ROOT, this.getOrDefault(key), args);
        } catch (IllegalFormatException exception) {
            return key;
        }
    }
}

package net.minecraft.client.sounds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Stand-in for the game's sound engine: it plays nothing, and only knows which sounds are on.
 */
public class SoundManager {
    private final Map<Identifier, SoundSource> playing = new ConcurrentHashMap<>();

    public void play(Identifier sound, SoundSource source) {
        // Sounds here never end by themselves, unlike the game's.
        this.playing.put(sound, source);
    }

    public boolean isActive(Identifier sound) {
        return this.playing.containsKey(sound);
    }

    /**
     * A null sound or source matches every one.
     */
    public void stop(Identifier sound, SoundSource source) {
        this.playing.entrySet().removeIf(entry -> (sound == null || entry.getKey().equals(sound))
                && (source == null || entry.getValue() == source));
    }
}

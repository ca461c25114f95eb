package net.minecraft.sounds;

import java.util.Locale;

/**
 * Stand-in for the game's sound categories, each with its own volume option.
 */
public enum SoundSource {
    /**
     * The game has many more categories than these two.
     */
    MASTER,
    MUSIC;

    public String getName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}

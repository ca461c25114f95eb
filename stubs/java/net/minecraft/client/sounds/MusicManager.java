package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Stand-in for the game's background music: like the game's, it starts a song by itself a few
 * seconds after the last one stopped.
 */
public class MusicManager {
    private static final Identifier GAME_MUSIC = Identifier.fromNamespaceAndPath("minecraft", "music.game");
    /**
     * Three seconds, shorter than the game's wait, so that music kept silent can be seen.
     */
    private static final int DELAY_TICKS = 60;

    private final SoundManager soundManager;
    private int nextSongDelay = DELAY_TICKS;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void tick() {
        if (!this.isPlayingMusic() && --this.nextSongDelay <= 0) {
            this.soundManager.play(GAME_MUSIC, SoundSource.MUSIC);
            this.nextSongDelay = DELAY_TICKS;
        }
    }

    /**
     * The next song comes a few seconds after this.
     */
    public void stopPlaying() {
        this.soundManager.stop(GAME_MUSIC, SoundSource.MUSIC);
        this.nextSongDelay = DELAY_TICKS;
    }

    public boolean isPlayingMusic() {
        return this.soundManager.isActive(GAME_MUSIC);
    }
}

/*
 * Silences vanilla background music while this mod's player has a track and is not stopped, and
 * makes the player follow the game's music volume on every client tick.
 */
package dev.pritetra.tunebox.client.audio;

import dev.pritetra.tunebox.audio.PlaybackController;
import dev.pritetra.tunebox.audio.PlaybackState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

public final class MinecraftMusicBridge {
	private static final int SUPPRESSION_INTERVAL_TICKS = 20;

	private final PlaybackController controller;
	private int ticksUntilSuppression;
	private boolean wasActive;

	public MinecraftMusicBridge(PlaybackController controller) {
		this.controller = controller;
	}

	public void register() {
		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
	}

	private void onEndTick(Minecraft client) {
		controller.setVolume(client.options.getFinalSoundSourceVolume(SoundSource.MUSIC));

		// Paused counts as active, so vanilla music stays silenced during a pause as well.
		boolean active = controller.state() != PlaybackState.STOPPED && controller.currentTrack().isPresent();
		if (!active) {
			wasActive = false;
			ticksUntilSuppression = 0;
			return;
		}

		// Stop vanilla music as soon as playback becomes active, then again at a fixed tick interval.
		if (!wasActive || ticksUntilSuppression-- <= 0) {
			client.getMusicManager().stopPlaying();
			client.getSoundManager().stop(null, SoundSource.MUSIC);
			ticksUntilSuppression = SUPPRESSION_INTERVAL_TICKS;
		}

		wasActive = true;
	}
}

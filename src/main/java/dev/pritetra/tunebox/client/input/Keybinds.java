/*
 * Registers five keys under one TuneBox category (F6 previous, F7 play/pause, F8 next, F9 reload,
 * J open library) and polls them at the end of each client tick. Each press calls the playback
 * controller or one of the two actions passed in, and all but the library key report the outcome
 * as a chat line prefixed with [TuneBox]. register() must run before the first tick, because the
 * tick handler reads the key fields it sets.
 */
package dev.pritetra.tunebox.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import dev.pritetra.tunebox.TuneBox;
import dev.pritetra.tunebox.audio.PlaybackController;
import dev.pritetra.tunebox.library.Track;

import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Keybinds {
	private final PlaybackController controller;
	private final Runnable reloadLibrary;
	private final Runnable openLibrary;

	private KeyMapping previous;
	private KeyMapping playPause;
	private KeyMapping next;
	private KeyMapping reload;
	private KeyMapping library;

	public Keybinds(PlaybackController controller, Runnable reloadLibrary, Runnable openLibrary) {
		this.controller = controller;
		this.reloadLibrary = reloadLibrary;
		this.openLibrary = openLibrary;
	}

	public void register() {
		KeyMapping.Category category = KeyMapping.Category.register(TuneBox.id("player"));
		previous = register("previous", InputConstants.KEY_F6, category);
		playPause = register("play_pause", InputConstants.KEY_F7, category);
		next = register("next", InputConstants.KEY_F8, category);
		reload = register("reload_library", InputConstants.KEY_F9, category);
		library = register("open_library", InputConstants.KEY_J, category);

		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
	}

	private void onEndTick(Minecraft client) {
		// Each loop drains every press queued since the last tick, so two quick presses of next
		// advance twice; within a tick the keys are handled in this fixed order.
		while (previous.consumeClick()) {
			announceTrack(client, "message.tunebox.previous", controller.previous());
		}
		while (playPause.consumeClick()) {
			announceToggle(client, controller.togglePlayPause());
		}
		while (next.consumeClick()) {
			announceTrack(client, "message.tunebox.next", controller.next());
		}
		while (reload.consumeClick()) {
			// The reload finishes later, so this message only confirms that it was requested.
			send(client, Component.translatable("message.tunebox.reloading"));
			reloadLibrary.run();
		}
		while (library.consumeClick()) {
			openLibrary.run();
		}
	}

	private void announceToggle(Minecraft client, PlaybackController.ToggleResult result) {
		switch (result) {
			case STARTED, RESUMED -> send(client, Component.translatable("message.tunebox.playing", currentTrackName()));
			case PAUSED -> send(client, Component.translatable("message.tunebox.paused", currentTrackName()));
			case EMPTY -> send(client, Component.translatable("message.tunebox.empty"));
		}
	}

	/**
	 * An empty result gets the same message.tunebox.empty text as an EMPTY toggle result.
	 */
	private void announceTrack(Minecraft client, String translationKey, Optional<Track> track) {
		if (track.isEmpty()) {
			send(client, Component.translatable("message.tunebox.empty"));
			return;
		}
		send(client, Component.translatable(translationKey, track.orElseThrow().displayName()));
	}

	/**
	 * Falls back to an empty string when nothing is current, so the translated message still
	 * receives an argument.
	 */
	private String currentTrackName() {
		return controller.currentTrack().map(Track::displayName).orElse("");
	}

	/**
	 * The translation key becomes key.tunebox.<name>, and KEYSYM binds to a keyboard key code.
	 */
	private static KeyMapping register(String name, int keyCode, KeyMapping.Category category) {
		return KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.tunebox." + name,
				InputConstants.Type.KEYSYM,
				keyCode,
				category
		));
	}

	private static void send(Minecraft client, Component message) {
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal("[TuneBox] ").append(message));
		}
	}
}

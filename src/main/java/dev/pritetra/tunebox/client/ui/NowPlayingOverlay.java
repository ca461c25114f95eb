/*
 * Shows a HUD card in the top-right corner for four seconds each time the playback controller
 * reports a new track, fading in and out over 350 ms. The listener callbacks only write the two
 * volatile fields, and the HUD callback, drawn just before the chat layer, reads them each frame,
 * so the two sides share no lock. A stop or finish of the shown track hides the card early.
 */
package dev.pritetra.tunebox.client.ui;

import dev.pritetra.tunebox.TuneBox;
import dev.pritetra.tunebox.audio.PlaybackListener;
import dev.pritetra.tunebox.audio.PlaybackState;
import dev.pritetra.tunebox.library.Track;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * A lightweight HUD overlay that briefly shows the currently playing track.
 */
public final class NowPlayingOverlay implements PlaybackListener {
	private static final long DISPLAY_TIME_MILLIS = 4_000L;
	private static final long FADE_TIME_MILLIS = 350L;

	/**
	 * Null while nothing should be shown; cleared by the listener callbacks or once the card
	 * expires.
	 */
	private volatile Track activeTrack;
	private volatile long shownAtMillis;

	public void register() {
		HudElementRegistry.attachElementBefore(
				VanillaHudElements.CHAT,
				TuneBox.id("now_playing"),
				this::extractRenderState
		);
	}

	@Override
	public void onTrackStarted(Track track) {
		// The time is written first, so a frame that reads the new track also reads its time.
		shownAtMillis = Util.getMillis();
		activeTrack = track;
	}

	@Override
	public void onStateChanged(Track track, PlaybackState state) {
		// Only the shown track is cleared, so a stop event for an older track cannot hide a newer
		// card.
		if (state == PlaybackState.STOPPED && track.equals(activeTrack)) {
			activeTrack = null;
		}
	}

	@Override
	public void onTrackFinished(Track track) {
		if (track.equals(activeTrack)) {
			activeTrack = null;
		}
	}

	private void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		// Reads the track before the time, the reverse of the write order in onTrackStarted.
		Track track = activeTrack;
		long shownAt = shownAtMillis;
		if (track == null) {
			return;
		}

		long age = Util.getMillis() - shownAt;
		// Any age outside 0 to 4000 ms ends the card.
		if (age < 0 || age >= DISPLAY_TIME_MILLIS) {
			// Clears only if no new track has been started since this frame read the fields;
			// otherwise the newer card would be lost.
			if (activeTrack == track && shownAtMillis == shownAt) {
				activeTrack = null;
			}
			return;
		}

		float appearance = Math.min(1.0F, age / (float) FADE_TIME_MILLIS);
		float disappearance = Math.min(1.0F, (DISPLAY_TIME_MILLIS - age) / (float) FADE_TIME_MILLIS);
		// Peak alpha is 230, scaled by whichever fade is nearer. At 175 ms in, appearance is 0.5
		// and alpha is round(115.0) = 115, and the same value appears 175 ms before the end.
		int alpha = Math.round(230.0F * Math.min(appearance, disappearance));
		render(graphics, track, alpha);
	}

	private static void render(GuiGraphicsExtractor graphics, Track track, int alpha) {
		Minecraft client = Minecraft.getInstance();
		Font font = client.font;
		Component heading = Component.translatable("overlay.tunebox.now_playing");
		int maxTextWidth = Math.min(260, graphics.guiWidth() - 40);
		String title = font.plainSubstrByWidth(track.displayName(), maxTextWidth);
		String artist = font.plainSubstrByWidth(track.artist(), maxTextWidth);
		int contentWidth = Math.max(font.width(heading), font.width(title));
		if (!artist.isBlank()) {
			contentWidth = Math.max(contentWidth, font.width(artist));
		}

		int width = contentWidth + 20;
		// 34 pixels for the heading and title, and 13 more when there is an artist line.
		int height = artist.isBlank() ? 34 : 47;
		int x = graphics.guiWidth() - width - 10;
		int y = 10;
		// Alpha fills the top byte of each ARGB color, and the background is capped at 190 so it
		// stays more transparent than the text.
		int background = (Math.min(alpha, 190) << 24) | 0x10141A;
		int accent = (alpha << 24) | 0xD99A36;
		int headingColor = (alpha << 24) | 0xD99A36;
		int titleColor = (alpha << 24) | 0xFFFFFF;
		int artistColor = (alpha << 24) | 0xB8BEC7;

		graphics.fill(x, y, x + width, y + height, background);
		graphics.fill(x, y, x + 3, y + height, accent);
		graphics.text(font, heading, x + 10, y + 6, headingColor, false);
		graphics.text(font, title, x + 10, y + 19, titleColor, false);
		if (!artist.isBlank()) {
			graphics.text(font, artist, x + 10, y + 32, artistColor, false);
		}
	}
}

/*
 * Shows the playback controller's library as a paged list of buttons under a now-playing panel,
 * with page arrows, the vanilla music volume slider and a row of six transport controls. init()
 * lays everything out from a snapshot of the library and runs again through rebuildWidgets after
 * most actions, keeping the current page. tick() rebuilds when the controller's library no longer
 * equals that snapshot, and otherwise only refreshes the play/pause label. Drawing adds the panel
 * text and labels around the widgets, and closing returns to the parent screen.
 */
package dev.pritetra.tunebox.client.ui;

import dev.pritetra.tunebox.audio.PlaybackController;
import dev.pritetra.tunebox.audio.PlaybackState;
import dev.pritetra.tunebox.library.Track;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public final class LibraryScreen extends Screen {
	private static final int ROW_HEIGHT = 22;

	private final Screen parent;
	private final PlaybackController controller;
	private final Runnable reloadLibrary;

	/**
	 * The library as of the last init(); paging and the track count use this copy, not the live
	 * list.
	 */
	private List<Track> displayedLibrary = List.of();
	/**
	 * Kept across rebuilds, so reloading or clicking a track leaves the user on the same page.
	 */
	private int page;
	private int pageSize;
	private int panelLeft;
	private int panelWidth;
	private int tracksTop;
	private Button playPauseButton;

	public LibraryScreen(Screen parent, PlaybackController controller, Runnable reloadLibrary) {
		super(Component.translatable("screen.tunebox.title"));
		this.parent = parent;
		this.controller = controller;
		this.reloadLibrary = reloadLibrary;
	}

	@Override
	protected void init() {
		displayedLibrary = controller.library();
		panelWidth = Math.min(540, width - 24);
		panelLeft = (width - panelWidth) / 2;
		tracksTop = 108;
		// The number of rows that fit between the list top and the controls, never less than one.
		// A 300-pixel-high screen gives (300 - 108 - 92) / 22 = 4 rows.
		pageSize = Math.max(1, (height - tracksTop - 92) / ROW_HEIGHT);
		// pageSize must be set before pageCount() runs, because it divides by it. The clamp pulls
		// the page back when the library shrinks, down to page 0 of 1 for an empty library.
		page = Math.clamp(page, 0, pageCount() - 1);

		int firstTrack = page * pageSize;
		int lastTrack = Math.min(displayedLibrary.size(), firstTrack + pageSize);
		for (int index = firstTrack; index < lastTrack; index++) {
			Track track = displayedLibrary.get(index);
			// The prefix marks whichever track the controller reports as current.
			boolean selected = controller.currentTrack().filter(track::equals).isPresent();
			String prefix = selected ? "> " : "  ";
			String line = font.plainSubstrByWidth(prefix + track.displayLine(), panelWidth - 16);
			int y = tracksTop + (index - firstTrack) * ROW_HEIGHT;
			addRenderableWidget(Button.builder(Component.literal(line), button -> {
				controller.play(track);
				// Rebuilding moves the > marker onto the newly played track.
				rebuildWidgets();
			}).bounds(panelLeft, y, panelWidth, 20).build());
		}

		int pageButtonY = 84;
		Button previousPage = Button.builder(Component.literal("<"), button -> changePage(-1))
				.bounds(panelLeft + panelWidth - 46, pageButtonY, 20, 20)
				.build();
		previousPage.active = page > 0;
		addRenderableWidget(previousPage);

		Button nextPage = Button.builder(Component.literal(">"), button -> changePage(1))
				.bounds(panelLeft + panelWidth - 22, pageButtonY, 20, 20)
				.build();
		nextPage.active = page + 1 < pageCount();
		addRenderableWidget(nextPage);

		addRenderableWidget(minecraft.options.getSoundSourceOptionInstance(SoundSource.MUSIC).createButton(
				minecraft.options,
				panelLeft,
				height - 76,
				Math.min(240, panelWidth)
		));

		int controlsY = height - 50;
		int gap = 4;
		// Six equal buttons with five 4-pixel gaps; at the full 540-pixel panel each is (540 - 20)
		// / 6 = 86 pixels wide.
		int buttonWidth = (panelWidth - gap * 5) / 6;
		int x = panelLeft;
		addRenderableWidget(Button.builder(Component.translatable("screen.tunebox.previous"), button -> {
			controller.previous();
			rebuildWidgets();
		}).bounds(x, controlsY, buttonWidth, 20).build());
		x += buttonWidth + gap;
		// This button only relabels itself instead of rebuilding, and tick() keeps the label in
		// step with state changes made elsewhere.
		playPauseButton = addRenderableWidget(Button.builder(playPauseLabel(), button -> {
			controller.togglePlayPause();
			button.setMessage(playPauseLabel());
		}).bounds(x, controlsY, buttonWidth, 20).build());
		x += buttonWidth + gap;
		addRenderableWidget(Button.builder(Component.translatable("screen.tunebox.stop"), button -> {
			controller.stop();
			rebuildWidgets();
		}).bounds(x, controlsY, buttonWidth, 20).build());
		x += buttonWidth + gap;
		addRenderableWidget(Button.builder(Component.translatable("screen.tunebox.next"), button -> {
			controller.next();
			rebuildWidgets();
		}).bounds(x, controlsY, buttonWidth, 20).build());
		x += buttonWidth + gap;
		// No rebuild here: the reload completes later, and tick() notices the changed library.
		addRenderableWidget(Button.builder(Component.translatable("screen.tunebox.reload"), button -> reloadLibrary.run())
				.bounds(x, controlsY, buttonWidth, 20)
				.build());
		x += buttonWidth + gap;
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
				.bounds(x, controlsY, buttonWidth, 20)
				.build());
	}

	@Override
	public void tick() {
		super.tick();
		List<Track> currentLibrary = controller.library();
		// Returns after rebuilding because init() has already created a fresh play/pause button
		// with the current label.
		if (!currentLibrary.equals(displayedLibrary)) {
			rebuildWidgets();
			return;
		}
		if (playPauseButton != null) {
			playPauseButton.setMessage(playPauseLabel());
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		graphics.centeredText(font, title, width / 2, 14, 0xFFFFFFFF);

		// ARGB colors: a translucent dark panel with a 3-pixel accent stripe on its left edge.
		graphics.fill(panelLeft, 32, panelLeft + panelWidth, 78, 0xCC10141A);
		graphics.fill(panelLeft, 32, panelLeft + 3, 78, 0xFFD99A36);
		Track current = controller.currentTrack().orElse(null);
		if (current == null) {
			graphics.text(font, Component.translatable("screen.tunebox.nothing_playing"), panelLeft + 10, 42, 0xFFB8BEC7, false);
		} else {
			// Title and artist lines are cut 90 pixels short of the panel width, leaving room for
			// the duration and state text on the right.
			String title = font.plainSubstrByWidth(current.displayName(), panelWidth - 90);
			graphics.text(font, title, panelLeft + 10, 38, 0xFFFFFFFF, false);
			// A blank artist is replaced by the translated unknown-artist text, and a non-blank
			// album is appended after a dash.
			String artist = current.artist().isBlank()
					? Component.translatable("screen.tunebox.unknown_artist").getString()
					: current.artist();
			if (!current.album().isBlank()) {
				artist = artist + " — " + current.album();
			}
			graphics.text(font, font.plainSubstrByWidth(artist, panelWidth - 90), panelLeft + 10, 52, 0xFFB8BEC7, false);
			graphics.text(font, current.formattedDuration(), panelLeft + panelWidth - 55, 38, 0xFFD99A36, false);
			graphics.text(font, stateLabel(), panelLeft + panelWidth - 75, 52, 0xFFB8BEC7, false);
		}

		graphics.text(font, Component.translatable("screen.tunebox.library", displayedLibrary.size()), panelLeft, 90, 0xFFFFFFFF, false);
		String pageLabel = Component.translatable("screen.tunebox.page", page + 1, pageCount()).getString();
		graphics.text(font, pageLabel, panelLeft + panelWidth - 98, 90, 0xFFB8BEC7, false);

		if (displayedLibrary.isEmpty()) {
			graphics.centeredText(font, Component.translatable("screen.tunebox.empty"), width / 2, tracksTop + 8, 0xFFB8BEC7);
		}
		graphics.text(font, Component.translatable("screen.tunebox.help"), panelLeft + panelWidth - 230, height - 70, 0xFF9EA6B0, false);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	private void changePage(int offset) {
		page = Math.clamp(page + offset, 0, pageCount() - 1);
		rebuildWidgets();
	}

	private int pageCount() {
		// Ceiling division with at least one page: 9 tracks at 4 per page give (9 + 3) / 4 = 3
		// pages, and 0 tracks give 1.
		return Math.max(1, (displayedLibrary.size() + pageSize - 1) / pageSize);
	}

	private Component playPauseLabel() {
		// Offers pause only while playing, so a paused or stopped player shows play.
		return Component.translatable(controller.state() == PlaybackState.PLAYING ? "screen.tunebox.pause" : "screen.tunebox.play");
	}

	private Component stateLabel() {
		return Component.translatable(switch (controller.state()) {
			case PLAYING -> "screen.tunebox.state_playing";
			case PAUSED -> "screen.tunebox.state_paused";
			case STOPPED -> "screen.tunebox.state_stopped";
		});
	}
}

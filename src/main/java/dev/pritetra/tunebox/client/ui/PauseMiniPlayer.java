/*
 * Adds a small playback panel to the game's pause menu. After any screen finishes initialising,
 * only a PauseScreen gets a wide title button that opens the library screen, plus a row of four
 * transport buttons wired to the shared PlaybackController. A tick hook on that screen keeps the
 * title and play/pause labels in step with the controller. register must run before the pause menu
 * opens for the panel to appear.
 */
package dev.pritetra.tunebox.client.ui;

import dev.pritetra.tunebox.audio.PlaybackController;
import dev.pritetra.tunebox.audio.PlaybackState;
import dev.pritetra.tunebox.library.Track;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PauseMiniPlayer {
    private static final int PANEL_WIDTH = 180;

    private final PlaybackController controller;
    private final Runnable reloadLibrary;

    public PauseMiniPlayer(PlaybackController controller, Runnable reloadLibrary) {
        this.controller = controller;
        this.reloadLibrary = reloadLibrary;
    }

    public void register() {
        ScreenEvents.AFTER_INIT.register(this::afterInit);
    }

    private void afterInit(Minecraft client, Screen screen, int width, int height) {
        if (!(screen instanceof PauseScreen)) {
            return;
        }

        // Right-aligns the panel 10 pixels from the edge, but keeps it at least 6 from the left.
        // For example, width 320 gives 320-180-10 = 130, and width 150 gives max(6, -40) = 6.
        int panelX = Math.max(6, width - PANEL_WIDTH - 10);
        Button openButton = Button.builder(miniTitle(screen), button -> openLibrary(client, screen))
                .bounds(panelX, 10, PANEL_WIDTH, 20)
                .build();

        int gap = 4;
        // Four buttons share the panel with three 4-pixel gaps: (180-12)/4 = 42 each, so the row
        // spans 4*42 + 3*4 = 180 exactly.
        int buttonWidth = (PANEL_WIDTH - (gap * 3)) / 4;

        Button previous = Button.builder(Component.translatable("screen.tunebox.mini_previous"), button -> controller.previous())
                .bounds(panelX, 34, buttonWidth, 20)
                .build();
        Button playPause = Button.builder(miniPlayPauseLabel(), button -> {
                    controller.togglePlayPause();
                    // The label is refreshed right after the toggle, so the click shows the new
                    // state without waiting for the next tick.
                    button.setMessage(miniPlayPauseLabel());
                })
                .bounds(panelX + buttonWidth + gap, 34, buttonWidth, 20)
                .build();
        Button stop = Button.builder(Component.translatable("screen.tunebox.mini_stop"), button -> controller.stop())
                .bounds(panelX + ((buttonWidth + gap) * 2), 34, buttonWidth, 20)
                .build();
        Button next = Button.builder(Component.translatable("screen.tunebox.mini_next"), button -> controller.next())
                .bounds(panelX + ((buttonWidth + gap) * 3), 34, buttonWidth, 20)
                .build();

        Screens.getWidgets(screen).add(openButton);
        Screens.getWidgets(screen).add(previous);
        Screens.getWidgets(screen).add(playPause);
        Screens.getWidgets(screen).add(stop);
        Screens.getWidgets(screen).add(next);

        // Labels are rebuilt every tick rather than cached, so they follow playback changes made
        // outside these buttons.
        ScreenEvents.afterTick(screen).register(ignored -> {
            openButton.setMessage(miniTitle(screen));
            playPause.setMessage(miniPlayPauseLabel());
        });
    }

    public void openLibrary(Minecraft client, Screen parent) {
        // The current screen goes in as the parent, together with the reload callback that this
        // class only forwards.
        client.setScreen(new LibraryScreen(parent, controller, reloadLibrary));
    }

    private Component miniTitle(Screen screen) {
        // Shows the current track's display line or, with no track, a translated placeholder given
        // the library size. The text is then cut to 168 pixels so it fits inside the 180-wide
        // button.
        String text = controller.currentTrack()
                .map(Track::displayLine)
                .orElseGet(() -> Component.translatable("screen.tunebox.mini_empty", controller.library().size()).getString());
        // Trimmed to fit inside the button with some padding
        return Component.literal(screen.getFont().plainSubstrByWidth(text, PANEL_WIDTH - 12));
    }

    private Component miniPlayPauseLabel() {
        // Offers pause only while PLAYING; every other state offers play.
        return Component.translatable(controller.state() == PlaybackState.PLAYING
                ? "screen.tunebox.mini_pause"
                : "screen.tunebox.mini_play");
    }
}

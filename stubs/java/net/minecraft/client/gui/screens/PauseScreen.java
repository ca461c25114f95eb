package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's pause screen: only its title; mods add the rest.
 */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }
}

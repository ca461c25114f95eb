package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's font: every character is 6 px wide, about the width of the game's
 * letters.
 */
public class Font {
    private static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return this.width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / GLYPH_WIDTH, 0, text.length()));
    }
}

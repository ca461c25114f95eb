package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's draw list. There is no renderer: it records the text drawn, one entry a
 * call, so that the stand-in game can print it; filled boxes leave no record.
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth) {
        this.guiWidth = guiWidth;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.text(font, text.getString(), x, y, color, shadow);
    }

    /**
     * Position, colour and shadow are dropped; only the string is kept.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        this.drawn.add(text);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        this.drawn.add(text.getString());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public List<String> drawn() {
        return this.drawn;
    }
}

package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's screen: a title and a list of widgets, built by init() each time the
 * screen is opened.
 */
public class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Called by the stand-in game when the screen is opened.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.rebuildWidgets();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void rebuildWidgets() {
        this.children.clear();
        this.init();
    }

    public void tick() {
    }

    /**
     * Draws each widget as its label in brackets, marking inactive ones and labels wider than
     * their widget.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : this.children) {
            String label = widget.getMessage().getString();
            String marks = (widget.active ? "" : " (inactive)") + (this.font.width(label) > widget.getWidth() - 8 ? " (too wide)" : "");
            graphics.text(this.font, "[" + label + "]" + marks, 0, 0, 0xFFFFFFFF, true);
        }
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public Font getFont() {
        return this.font;
    }

    public Component getTitle() {
        return this.title;
    }

    public List<AbstractWidget> children() {
        return this.children;
    }
}

package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's widget: a labelled box that the stand-in game lists and clicks.
 */
public abstract class AbstractWidget {
    public boolean active = true;
    protected final int width;
    private Component message;

    protected AbstractWidget(int width, Component message) {
        this.width = width;
        this.message = message;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Called by the stand-in game for a click on an active widget.
     */
    public abstract void onClick();
}

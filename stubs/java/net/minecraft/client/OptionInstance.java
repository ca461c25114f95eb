package net.minecraft.client;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for one of the game's options: a volume from 0.0 to 1.0.
 */
public final class OptionInstance {
    private final Component caption;
    private double value = 1.0;

    public OptionInstance(Component caption) {
        this.caption = caption;
    }

    public double get() {
        return this.value;
    }

    public void set(double value) {
        this.value = Math.clamp(value, 0.0, 1.0);
    }

    /**
     * A slider whose label shows the current value, such as "Music: 50%".
     */
    public AbstractWidget createButton(Options options, int x, int y, int width) {
        return new AbstractWidget(width, this.caption) {
            @Override
            public Component getMessage() {
                return Component.translatable("options.percent_value", OptionInstance.this.caption, Math.round(OptionInstance.this.value * 100));
            }

            @Override
            public void onClick() {
                // A slider is dragged; the stand-in has no mouse, so its volume command sets it.
            }
        };
    }
}

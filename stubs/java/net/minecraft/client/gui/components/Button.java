package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's button: a click calls its press action.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int width, Component message, OnPress onPress) {
        super(width, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick() {
        this.onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Only the width matters to the stand-in, which has no mouse and draws nothing.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.width = width;
            return this;
        }

        public Button build() {
            return new Button(this.width, this.message, this.onPress);
        }
    }
}

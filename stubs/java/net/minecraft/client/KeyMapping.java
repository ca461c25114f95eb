package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's key mapping: each press of its key queues a click that consumeClick
 * takes back, one at a time.
 */
public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    /**
     * The name and category only label the key in the game's controls, which the stand-in lacks.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        // The type is ignored, so a mouse code matches the same key code.
        this.keyCode = keyCode;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /**
     * Called by the stand-in game for a key press.
     */
    public void click(int pressedKeyCode) {
        if (pressedKeyCode == this.keyCode) {
            this.clickCount++;
        }
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}

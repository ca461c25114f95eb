package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's key codes (GLFW's); the stand-in's "key NAME" command presses KEY_NAME.
 */
public final class InputConstants {
    public static final int KEY_J = 74;
    public static final int KEY_F6 = 295;
    public static final int KEY_F7 = 296;
    public static final int KEY_F8 = 297;
    public static final int KEY_F9 = 298;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}

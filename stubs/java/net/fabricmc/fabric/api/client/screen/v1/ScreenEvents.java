package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for Fabric API's screen events: AFTER_INIT fires after the stand-in game initialises a
 * screen, and each screen's afterTick event after that screen's tick.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) ->
            listeners.forEach(listener -> listener.afterInit(client, screen, scaledWidth, scaledHeight)));

    private static final Map<Screen, Event<AfterTick>> AFTER_TICK = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static synchronized Event<AfterTick> afterTick(Screen screen) {
        return AFTER_TICK.computeIfAbsent(screen, ignored -> new Event<>(listeners -> tickedScreen -> listeners.forEach(listener -> listener.afterTick(tickedScreen))));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterTick {
        void afterTick(Screen screen);
    }
}

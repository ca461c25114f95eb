package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's HUD registry. The stand-in game draws none of the game's own HUD, so
 * there is nothing to place an element before: elements are drawn in registration order.
 */
public final class HudElementRegistry {
    private static final Event<HudElement> ELEMENTS = new Event<>(elements -> (graphics, deltaTracker) ->
            elements.forEach(element -> element.extractRenderState(graphics, deltaTracker)));

    private HudElementRegistry() {
    }

    /**
     * Both ids are ignored; Fabric API places the element before beforeThis.
     */
    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        ELEMENTS.register(element);
    }

    /**
     * Called by the stand-in game when it draws the HUD.
     */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.invoker().extractRenderState(graphics, deltaTracker);
    }
}

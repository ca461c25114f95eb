package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Stand-in for Fabric API's key mapping registration: the mapping joins the game's key list, which
 * the stand-in game presses.
 */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Unlike Fabric API, nothing here rejects a mapping registered twice or a reused name.
        Minecraft.getInstance().options.keyMappings.add(keyMapping);
        return keyMapping;
    }
}

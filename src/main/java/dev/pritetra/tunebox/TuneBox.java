/*
 * Registers the mod entry point, whose startup only logs a message, and provides a shared logger
 * plus a helper that builds identifiers in the mod's own namespace.
 */
package dev.pritetra.tunebox;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TuneBox implements ModInitializer {
    public static final String MOD_ID = "tunebox";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing TuneBox");
    }

    /**
     * Creates a mod-owned identifier for resources shipped by TuneBox.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

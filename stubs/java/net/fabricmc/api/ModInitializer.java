package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's main entrypoint: the stand-in start calls it for each "main" entry
 * of a fabric.mod.json.
 */
public interface ModInitializer {
    void onInitialize();
}

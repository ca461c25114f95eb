package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint: the stand-in start calls it for each "client"
 * entry of a fabric.mod.json, after every main entrypoint.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}

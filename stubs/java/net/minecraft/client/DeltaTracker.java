package net.minecraft.client;

/**
 * Stand-in for the game's frame timing, which the stand-in's HUD hands on and nobody reads.
 */
public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}

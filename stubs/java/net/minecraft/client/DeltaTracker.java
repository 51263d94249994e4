// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client;

public interface DeltaTracker {
    /** The stand-in draws each frame right after a tick, so the partial tick is always 1. */
    DeltaTracker ONE = (runsNormally) -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

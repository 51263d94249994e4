// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.Mth;

/** Sixteen rotation steps of 22.5 degrees each; yaw 180 is segment 8. */
public final class RotationSegment {
    private RotationSegment() {
    }

    public static int convertToSegment(float yaw) {
        return Mth.floor(yaw / 22.5F + 0.5F) & 15;
    }
}

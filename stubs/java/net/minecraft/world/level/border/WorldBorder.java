// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Vanilla's default border: 59,999,968 blocks wide around 0, 0. */
public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        double half = MAX_SIZE / 2.0;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}

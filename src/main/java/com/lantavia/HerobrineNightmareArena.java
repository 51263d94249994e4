package com.lantavia;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public final class HerobrineNightmareArena {
    private static final int ARENA_SPACING = 4096;
    private static final double FLOOR_Y = 65.0;

    private HerobrineNightmareArena() {}

    // Maps each player to a fixed cell on a 1024x1024 grid of arenas
    public static Vec3 destination(UUID playerId) {
        int hash = playerId.hashCode();
        int gridX = Math.floorMod(hash, 1024) - 512;
        // Rotating by 16 takes Z from hash bits 16 to 25, while X uses bits 0 to 9.
        int gridZ = Math.floorMod(Integer.rotateLeft(hash, 16), 1024) - 512;
        return new Vec3(gridX * ARENA_SPACING + 0.5, FLOOR_Y, gridZ * ARENA_SPACING + 0.5);
    }
}

/*
 * Defines the identifier and the dimension registry key for the nightmare level, so other code can
 * look that level up through the server by this key.
 */
package com.lantavia;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class HerobrineDimensions {
    public static final ResourceLocation NIGHTMARE_ID = ResourceLocation.fromNamespaceAndPath(LantaVia.MOD_ID, "nightmare");
    public static final ResourceKey<Level> NIGHTMARE = ResourceKey.create(Registries.DIMENSION, NIGHTMARE_ID);

    private HerobrineDimensions() {}
}

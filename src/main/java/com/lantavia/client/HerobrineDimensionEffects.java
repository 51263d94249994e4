/*
 * Registers custom sky and fog effects for the nightmare dimension on the mod event bus, on the
 * client only. The sky is drawn with no clouds and no sky type, with black fog reported over every
 * column.
 */
package com.lantavia.client;

import com.lantavia.HerobrineDimensions;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

@EventBusSubscriber(modid = "lantavia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HerobrineDimensionEffects {
    private HerobrineDimensionEffects() {
    }

    @SubscribeEvent
    public static void registerEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(HerobrineDimensions.NIGHTMARE_ID, new NightmareEffects());
    }

    private static final class NightmareEffects extends DimensionSpecialEffects {
        private NightmareEffects() {
            // NaN cloud height means no clouds, SkyType.NONE draws no sky, and the last flag gives
            // constant ambient light.
            super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, true);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            // Fog is pure black whatever the incoming colour or brightness.
            return Vec3.ZERO;
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            // Every column counts as foggy, giving thick fog everywhere.
            return true;
        }
    }
}

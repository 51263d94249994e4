package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** Loads the mod as a dedicated server would (this class runs in its own JVM). */
class LoaderTest {
    @Test
    void aServerLoadsOnlyTheModsOwnEntryLeavesClientSubscribersOutAndRegistersTheEightPayloads() {
        ModLoader.load(Dist.DEDICATED_SERVER);
        assertEquals(List.of("lantavia"), ModLoader.mods().stream().map(ModContainer::getModId).toList(), "dependencies are not mods to load");

        Map<ResourceLocation, DimensionSpecialEffects> effects = new HashMap<>();
        ModLoader.postModBusEvent(new RegisterDimensionSpecialEffectsEvent(effects));
        assertTrue(effects.isEmpty(), "the client-only mod-bus subscriber is not registered on a server");

        ModLoader.postModBusEvent(new RegisterPayloadHandlersEvent());
        assertEquals(8, PayloadRegistrar.registrations().size());
        assertTrue(PayloadRegistrar.registrations().values().stream().allMatch(registration -> registration.version().equals("7")));

        assertThrows(IllegalArgumentException.class, () -> NeoForge.EVENT_BUS.addListener((RegisterPayloadHandlersEvent event) -> { }),
                "the game bus refuses mod-bus events");
    }
}

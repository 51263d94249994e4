/*
 * Loads the mod for a dedicated server, fires payload registration, and expects eight registered
 * payloads, all at version "7".
 */
package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class LoaderTest {
    @Test
    void constructingTheModRegistersItsEightPayloadsUnderNetworkVersionSeven() {
        // The registration event must follow loading, so the mod's listener exists when the event
        // fires.
        ModLoader.load(Dist.DEDICATED_SERVER);
        ModLoader.postModBusEvent(new RegisterPayloadHandlersEvent());
        assertEquals(8, PayloadRegistrar.registrations().size());
        assertTrue(PayloadRegistrar.registrations().values().stream().allMatch(registration -> registration.version().equals("7")));
    }
}

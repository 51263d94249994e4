/*
 * Mod entry point. The constructor subscribes HerobrineNetwork's payload-registration handler to
 * the mod event bus, then logs that initialization ran. MOD_ID also serves as the logger name.
 */
package com.lantavia;

import com.lantavia.network.HerobrineNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(LantaVia.MOD_ID)
public class LantaVia {
    public static final String MOD_ID = "lantavia";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public LantaVia(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(HerobrineNetwork::registerPayloadHandlers);
        LOGGER.info("Herobrine Horror initialized");
    }
}

/*
 * On every client tick, looks up the tab-list entry for one fixed player UUID and replaces its
 * skin lookup with a fixed texture. patchedNullEntry remembers the last patched PlayerInfo by
 * identity, so an entry is patched once and a newly created entry for the same UUID is patched
 * again. The remembered entry is cleared whenever there is no connection.
 */
package com.lantavia.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "lantavia", value = Dist.CLIENT)
public final class NullClientSkinEvents {
    private static final UUID NULL_UUID = UUID.fromString("0f1a6432-6a78-4d5d-a217-d44a6e61c108");
    private static final ResourceLocation NULL_TEXTURE = ResourceLocation.fromNamespaceAndPath("lantavia", "textures/entity/null.png");
    private static final PlayerSkin NULL_SKIN = new PlayerSkin(NULL_TEXTURE, null, null, null, PlayerSkin.Model.WIDE, false);
    /**
     * Compared by reference only; read and written only from the client tick handler.
     */
    private static PlayerInfo patchedNullEntry;

    private NullClientSkinEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = client.getConnection();
        if (connection == null) {
            // Dropping it while disconnected releases the old session's entry.
            patchedNullEntry = null;
            return;
        }

        PlayerInfo nullEntry = connection.getPlayerInfo(NULL_UUID);
        // Nothing to do when the player isn't listed or this exact entry object was already
        // patched.
        if (nullEntry == null || nullEntry == patchedNullEntry) {
            return;
        }

        // Swap the tab-list entry's skin once per new entry
        nullEntry.skinLookup = () -> NULL_SKIN;
        // Recording the entry stops the lookup from being reassigned on every later tick.
        patchedNullEntry = nullEntry;
    }
}

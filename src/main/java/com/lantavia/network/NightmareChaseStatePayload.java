/*
 * Reports a client's nightmare-chase progress to the server as a single action code.
 * HerobrineNetwork.sendNightmareState sends it, and HerobrineNightmareSessions.handle receives it
 * with the sending player.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NightmareChaseStatePayload(int action) implements CustomPacketPayload {
    /**
     * Action codes carried in the one field: 0 when the chase starts, 1 on escape, 2 on a hit.
     */
    public static final int STARTED = 0;
    public static final int ESCAPED = 1;
    public static final int HIT = 2;

    public static final Type<NightmareChaseStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "nightmare_chase_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NightmareChaseStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, NightmareChaseStatePayload::action,
                    NightmareChaseStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

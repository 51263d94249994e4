/*
 * Tells a client whether the active state is on and the game time it started. The client handler
 * passes both values straight to HerobrineClientState.setActive. sendShrineActivated sends it with
 * true to every online player.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HerobrineActivePayload(boolean active, long activationGameTime) implements CustomPacketPayload {
    public static final Type<HerobrineActivePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "active"));
    /**
     * The start time is written as a variable-length long, so small non-negative tick counts take
     * fewer than eight bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HerobrineActivePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, HerobrineActivePayload::active,
                    ByteBufCodecs.VAR_LONG, HerobrineActivePayload::activationGameTime,
                    HerobrineActivePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

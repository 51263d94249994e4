/*
 * Tells a client whether a nightmare save succeeded. The server sends it through
 * sendNightmareSaveComplete, and the client passes the flag to
 * HerobrineClientEvents.onNightmareSaveComplete inside enqueueWork.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NightmareSaveCompletePayload(boolean saved) implements CustomPacketPayload {
    public static final Type<NightmareSaveCompletePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "nightmare_save_complete"));
    /**
     * The whole payload is one boolean, encoded as a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NightmareSaveCompletePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    NightmareSaveCompletePayload::saved,
                    NightmareSaveCompletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Describes an activated shrine: its dimension, centre block and start time. sendShrineActivated
 * sends it only to players in that dimension within 64 blocks of the centre. The client passes the
 * three fields to HerobrineClientState.onShrineActivated.
 */
package com.lantavia.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShrineActivatedPayload(ResourceLocation shrineDimension,
        BlockPos shrineCenter,
        long activationGameTime)
        implements CustomPacketPayload {
    public static final Type<ShrineActivatedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "shrine_activated"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShrineActivatedPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, ShrineActivatedPayload::shrineDimension,
                    BlockPos.STREAM_CODEC, ShrineActivatedPayload::shrineCenter,
                    ByteBufCodecs.VAR_LONG, ShrineActivatedPayload::activationGameTime,
                    ShrineActivatedPayload::new);

    /**
     * Stores an immutable copy of the centre. A mutable position passed in by the caller can then
     * change later without altering the payload. Both the codec's decoder and direct construction
     * pass through here, and a null centre throws.
     */
    public ShrineActivatedPayload {
        shrineCenter = shrineCenter.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

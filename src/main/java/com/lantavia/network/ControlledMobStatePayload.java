/*
 * Carries a server-to-client notice that one entity, identified by its numeric id within a given
 * dimension, has become controlled or is no longer controlled. HerobrineNetwork sends it through
 * sendControlledMobState, and the client passes the whole record to
 * HerobrineClientEvents.onControlledMobState inside enqueueWork.
 */
package com.lantavia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ControlledMobStatePayload(ResourceLocation dimension,
        int entityId,
        boolean controlled)
        implements CustomPacketPayload {
    public static final Type<ControlledMobStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lantavia", "controlled_mob_state"));
    /**
     * Fields go on the wire in this order: dimension id, entity id as a variable-length int, then
     * the flag. The decoder rebuilds the record in the same order, so both ends must keep it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ControlledMobStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC,
                    ControlledMobStatePayload::dimension,
                    ByteBufCodecs.VAR_INT,
                    ControlledMobStatePayload::entityId,
                    ByteBufCodecs.BOOL,
                    ControlledMobStatePayload::controlled,
                    ControlledMobStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
